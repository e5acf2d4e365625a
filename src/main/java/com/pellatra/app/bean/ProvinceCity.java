/*
 * A serializable node for a province or a city, holding an id, a name and a list of child nodes of
 * the same type. A province's cities are therefore ProvinceCity objects too.
 */
package com.pellatra.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 省份及其城市（城市的cityList为空）
 */
public class ProvinceCity implements Serializable {

	private static final long serialVersionUID = 109524553037123627L;

	private int id;

	private String name;

	/**
	 * Serializing a province also serializes every city in this list.
	 */
	private List<ProvinceCity> cityList;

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

	public List<ProvinceCity> getCityList() {
		return cityList;
	}

	public void setCityList(List<ProvinceCity> cityList) {
		this.cityList = cityList;
	}
}
