/*
 * Serializable holder for one uploaded picture's path, type, original file name, order, width,
 * height and pic_bj value. Every field is a string with a plain getter and setter and no checks,
 * so null or non-numeric values pass through unchanged.
 */
package com.pellatra.app.bean;

import java.io.Serializable;

/**
 * 上传图片，接收后台返回的图片实体类
 * @ClassName ArtPicJSON
 */
public class ArtPicJSON implements Serializable {
	/**
	 * A fixed serialVersionUID lets serialized instances stay readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 7972578973117081503L;

	private String pic_path;

	private String pic_type;

	private String pic_original_name;

	private String pic_order;

	/**
	 * Width and height are strings, so callers must parse them before using them as numbers.
	 */
	private String pic_width;

	private String pic_height;

	
	private String pic_bj;

	public String getPic_path() {
		return pic_path;
	}

	public void setPic_path(String pic_path) {
		this.pic_path = pic_path;
	}

	public String getPic_type() {
		return pic_type;
	}

	public void setPic_type(String pic_type) {
		this.pic_type = pic_type;
	}

	public String getPic_original_name() {
		return pic_original_name;
	}

	public void setPic_original_name(String pic_original_name) {
		this.pic_original_name = pic_original_name;
	}

	public String getPic_order() {
		return pic_order;
	}

	public void setPic_order(String pic_order) {
		this.pic_order = pic_order;
	}

	public String getPic_width() {
		return pic_width;
	}

	public void setPic_width(String pic_width) {
		this.pic_width = pic_width;
	}

	public String getPic_height() {
		return pic_height;
	}

	public void setPic_height(String pic_height) {
		this.pic_height = pic_height;
	}

	public String getPic_bj() {
		return pic_bj;
	}

	public void setPic_bj(String pic_bj) {
		this.pic_bj = pic_bj;
	}
}
