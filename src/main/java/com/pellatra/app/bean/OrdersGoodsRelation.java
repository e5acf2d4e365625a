/*
 * A serializable bean for one goods line in an order. It holds an id, the order serial, a unit
 * price, a count, an image URL and relateName.
 */
package com.pellatra.app.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 订单中的商品
 */
public class OrdersGoodsRelation implements Serializable {

	private static final long serialVersionUID = 56670462648394832L;

	private int id;

	private String ordersSerial;

	/**
	 * BigDecimal equals() compares scale as well, so 12.5 and 12.50 are not equal that way; use
	 * compareTo to compare prices.
	 */
	private BigDecimal price;

	/**
	 * A primitive int, so a missing count reads as 0.
	 */
	private int count;

	private String imgUrl;

	private String relateName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrdersSerial() {
		return ordersSerial;
	}

	public void setOrdersSerial(String ordersSerial) {
		this.ordersSerial = ordersSerial;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getRelateName() {
		return relateName;
	}

	public void setRelateName(String relateName) {
		this.relateName = relateName;
	}
}
