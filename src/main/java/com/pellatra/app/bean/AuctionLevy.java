/*
 * A serializable bean for an auction levy entry, holding an id, name, remarks and the pictures as
 * JSON text. It has plain getters and setters.
 */
package com.pellatra.app.bean;

import java.io.Serializable;

/**
 * 拍卖征集
 */
public class AuctionLevy implements Serializable {

	private static final long serialVersionUID = 456200494606748983L;

	/**
	 * A primitive int, so an id absent from the data reads as 0.
	 */
	private int id;

	private String name;

	private String remarks;

	/** 图片列表的json文本，如[{"pic_path":..}] */
	private String pics;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getPics() {
		return pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}
}
