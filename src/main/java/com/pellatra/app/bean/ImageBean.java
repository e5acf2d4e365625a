/*
 * A serializable bean that holds one image path under pic_path, the same key shown in
 * AuctionLevy's pics text.
 */
package com.pellatra.app.bean;

import java.io.Serializable;

/**
 * 上传图片后返回的图片路径
 */
public class ImageBean implements Serializable {

	private static final long serialVersionUID = 3318720457786532941L;

	private String pic_path;

	public String getPic_path() {
		return pic_path;
	}

	public void setPic_path(String pic_path) {
		this.pic_path = pic_path;
	}
}
