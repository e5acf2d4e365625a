/*
 * A serializable search hit with a string id, a type code and display content.
 */
package com.pellatra.app.bean;

import java.io.Serializable;

/**
 * 搜索结果，type为1-5的类型编码
 */
public class SearchResult implements Serializable {

	private static final long serialVersionUID = 100090414712738008L;

	private String id;

	/**
	 * type is a String, so compare codes with equals, not ==.
	 */
	private String type;

	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
