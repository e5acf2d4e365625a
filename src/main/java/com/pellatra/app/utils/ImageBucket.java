/*
 * Plain holder for one image folder: its name, its image count and its list of ImageItem, kept in
 * public fields that are set directly.
 */
package com.pellatra.app.utils;

import java.util.List;

/**
 * 封装一个文件夹所有的相关信息
 */
public class ImageBucket {

    /** 文件夹中图片的数量 **/
    public int count = 0;
    /** 文件夹的名字 **/
    public String bucketName;
    public List<ImageItem> imageList;
}
