/*
 * Holds the profile of a third-party login: image URL, open id, user name and platform name, each
 * set through its own setter.
 */
package com.pellatra.app.utils;

/**
 * 第三方登录用户信息
 */
public class ThirdUser {
	private String imageUrl;
	private String openId;
	private String userName;
	private String plateformName;

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPlateformName(String plateformName) {
		this.plateformName = plateformName;
	}
}
