package com.pellatra.adapter;

/**
 * The adapter of a row's horizontal image strip; MoreTypeListAdapter only holds a field of this type.
 */
public class HorizontalScrollViewAdapter {
}
