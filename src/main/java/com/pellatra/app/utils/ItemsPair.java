/*
 * Immutable key and label pair, where toString returns the label.
 */
package com.pellatra.app.utils;

/**
 * 下拉框选项，key为编码，显示value
 */
public class ItemsPair {

	private final String key;

	private final String value;

	public ItemsPair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Spinner用toString显示
	 */
	@Override
	public String toString() {
		return value;
	}
}
