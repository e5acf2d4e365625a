/*
 * A serializable bean for one scene photo. It holds the id of the information item it belongs to,
 * the picture path, description, title, creation time, and the posting user's id, nickname and
 * headPic1.
 */
package com.pellatra.app.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 展讯现场照片
 */
public class InformationImg implements Serializable {

	private static final long serialVersionUID = 248530151542738677L;

	/**
	 * informationId and userId are primitive ints, so absent values read as 0.
	 */
	private int informationId;

	private String picPath;

	private String des;

	private String title;

	/**
	 * The stored Date reference is handed out as is, so callers that change it change this bean.
	 */
	private Date createTime;

	private int userId;

	private String userNick;

	private String headPic1;

	public int getInformationId() {
		return informationId;
	}

	public void setInformationId(int informationId) {
		this.informationId = informationId;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserNick() {
		return userNick;
	}

	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	public String getHeadPic1() {
		return headPic1;
	}

	public void setHeadPic1(String headPic1) {
		this.headPic1 = headPic1;
	}
}
