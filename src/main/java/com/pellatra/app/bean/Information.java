/*
 * A serializable bean for one exhibition information item. It holds an id, title, start and end
 * time, address, infoSpace, visit count and image paths as JSON array text. It only has getters
 * and setters; nothing here parses appImages or compares the two times.
 */
package com.pellatra.app.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 展讯
 */
public class Information implements Serializable {

	private static final long serialVersionUID = 672908830000302584L;

	private int id;

	private String title;

	/**
	 * Date is mutable, and the getters return the stored reference, so changing a returned Date
	 * changes this bean as well.
	 */
	private Date startTime;

	private Date endTime;

	private String address;

	private String infoSpace;

	/**
	 * A primitive int, so a missing count reads as 0 rather than null.
	 */
	private int visitCount;

	/** 图片路径的json数组文本，如["a.jpg","b.jpg"] */
	private String appImages;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getInfoSpace() {
		return infoSpace;
	}

	public void setInfoSpace(String infoSpace) {
		this.infoSpace = infoSpace;
	}

	public int getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	public String getAppImages() {
		return appImages;
	}

	public void setAppImages(String appImages) {
		this.appImages = appImages;
	}
}
