/*
 * Serializable record of one auction, covering its name, its preview, start and end times, a
 * picture and description, the ids of the admin and organizing user, a status with reason, visit,
 * item and signup counts, and two uploaded screenshot paths. Each accessor just reads or writes
 * its field with no validation. Numeric fields are primitive ints, so an unset id or count reads
 * as 0, not null. The Date and String fields stay null until set.
 */
package com.pellatra.app.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 艺拍实体类
 * @ClassName Auction
 */
public class Auction implements Serializable {
	// 序列化
	private static final long serialVersionUID = 4049863178054L;
	/**
	 * 编号
	 */
	private int id;
	/**
	 * 艺拍名称
	 */
	private String name;

	/**
	 * 预览开始时间
	 */
	private Date previewTime;

	/**
	 * 艺拍开始时间
	 */
	private Date startTime;

	/**
	 * 艺拍结束时间
	 */
	private Date endTime;

	/**
	 * 艺拍图片
	 */
	private String pic;

	/**
	 * 艺拍描述
	 */
	private String des;

	/**
	 * 管理员ID
	 */
	private int adminId;

	/**
	 * 主办机构
	 */
	private int orgUserId;

	/**
	 * 艺拍状态
	 */
	private int status;
	
	/**
	 * 理由
	 */
	private String reason;

	/**
	 * 浏览人数
	 */
	private int visitCount;
	
	/**
	 * 器物数量
	 */
	private int goodsCount;
	
	
	private int auctionDay;
	
	/**
	 * 报名人数
	 */
	private int bidCount;
	
	/**
	 * 艺拍报名截图
	 */
	private String picUpload1;
	
	/**
	 * 支付截图
	 */
	private String picUpload2;

	/**
	 * Like the other int getters, this returns 0 until a value is set.
	 */
	public int getAuctionDay() {
		return auctionDay;
	}

	public void setAuctionDay(int auctionDay) {
		this.auctionDay = auctionDay;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The setter stores the Date reference it is given without copying it, so later changes to
	 * that Date object show through getPreviewTime. The same holds for the start and end times.
	 */
	public void setPreviewTime(Date previewTime) {
		this.previewTime = previewTime;
	}

	public Date getPreviewTime() {
		return previewTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPic() {
		return pic;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getDes() {
		return des;
	}

	public void setAdminId(int adminId) {
		this.adminId = adminId;
	}

	public int getAdminId() {
		return adminId;
	}

	public int getOrgUserId() {
		return orgUserId;
	}

	public void setOrgUserId(int orgUserId) {
		this.orgUserId = orgUserId;
	}

	/**
	 * Any int is accepted; nothing in this class gives meaning to particular status values.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	public int getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}

	/**
	 * bidCount, visitCount and goodsCount are set independently; nothing here keeps them
	 * consistent with each other.
	 */
	public int getBidCount() {
		return bidCount;
	}

	public void setBidCount(int bidCount) {
		this.bidCount = bidCount;
	}

	public String getPicUpload1() {
		return picUpload1;
	}

	public void setPicUpload1(String picUpload1) {
		this.picUpload1 = picUpload1;
	}

	public String getPicUpload2() {
		return picUpload2;
	}

	/**
	 * Setting picUpload2 leaves picUpload1 unchanged; each screenshot path is stored on its own.
	 */
	public void setPicUpload2(String picUpload2) {
		this.picUpload2 = picUpload2;
	}
	
	
}
