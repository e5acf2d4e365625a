/*
 * Holds one goods listing as a serializable JavaBean: identity and owner, shop display data,
 * shipping size, visit counters, and a block of auction settings and live auction state. Each
 * value is read and written only through a getter and setter that return or assign the field, with
 * no checks, conversion or derivation. No field is computed from another, so whoever fills the
 * object has to keep related fields consistent, such as the visit totals, the three picture forms
 * and the several price fields.
 */
package com.pellatra.app.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class Goods implements Serializable {

    /**
     * Fixed serialization id. Changing it makes previously serialized Goods instances fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 31599739317558L;

    /**
     * A primitive int, so an unset id reads as 0 and cannot be told apart from an explicit 0. The
     * same holds for userId, stock, the counters and the other int fields.
     */
    private int id;
    private String goodsSerial;
    private int userId;
    private String name;
    /**
     * iosPrice is a String, while price is a BigDecimal and the auction prices are ints. None of
     * them is converted from another here, so each must be set on its own.
     */
    private String iosPrice;
    private String wxImage;
    public String getIosPrice() {
        return iosPrice;
    }

    public void setIosPrice(String iosPrice) {
        this.iosPrice = iosPrice;
    }

    public String getWxImage() {
        return wxImage;
    }

    public void setWxImage(String wxImage) {
        this.wxImage = wxImage;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Declared below the accessors that use it. Java field order does not affect member access, so
     * getPlatform and setPlatform above already refer to this field.
     */
    private String platform;
    /**
     * The only decimal amount in the class. The other price-like fields are whole ints, so
     * comparing or mixing them needs an explicit conversion by the caller.
     */
    private BigDecimal price;
    private String category;
    private String receiveUserMobile;
    private String receiveUserEmail;
    public String getReceiveUserMobile() {
        return receiveUserMobile;
    }

    public void setReceiveUserMobile(String receiveUserMobile) {
        this.receiveUserMobile = receiveUserMobile;
    }

    public String getReceiveUserEmail() {
        return receiveUserEmail;
    }

    public void setReceiveUserEmail(String receiveUserEmail) {
        this.receiveUserEmail = receiveUserEmail;
    }

    public void setGoodsSerial(String goodsSerial) {
        this.goodsSerial = goodsSerial;
    }

    public String getGoodsSerial() {
        return goodsSerial;
    }

    public int getSaleQuantity() {
        return saleQuantity;
    }

    public void setSaleQuantity(int saleQuantity) {
        this.saleQuantity = saleQuantity;
    }

    /**
     * saleQuantity and stock are separate counters. Neither setter adjusts the other, so recording
     * a sale here changes nothing in stock.
     */
    private int saleQuantity;

    private String levels;
    private String channel;
    private String mobile;
    private String mainPic;
    private String des;

    private int status;
    private int stock;
    /**
     * visitCount is stored on its own and is not the sum of pcVisitCount, appVisitCount and
     * auctionVisitCount. Setting the per-channel counts leaves it unchanged.
     */
    private int visitCount;
    private int adminId;
    private String refuseReason;

    /**
     * Shipping dimensions and weight are plain ints with no unit or range check. Zero or negative
     * values are accepted as given.
     */
    private int lengths;
    private int width;
    private int height;
    private int weight;

    private int freight;
    private int bill;
    private String returnsType;

    private String shopLogo;
    private String shopName;
    private String categoryName;
    private int pcVisitCount;
    private int appVisitCount;
    private int auctionVisitCount;
    /**
     * Auction settings: priceStart, priceMax, priceRange, priceGuarantee, delayTime and
     * priceReserve, all ints. No setter checks how they relate, for example that priceStart stays
     * below priceMax or that priceRange is positive.
     */
    private int priceStart;
    private int priceMax;
    private int priceRange;
    private int priceGuarantee;//一口价
    private int delayTime;//延迟时间
    private int priceReserve;
    /**
     * Live auction state kept beside the settings. auctionStatus, reservePriceStatus and the other
     * int flags carry codes whose meanings are not defined in this class; each reads 0 until set.
     */
    private int auctionStatus;
    private int maxPrice;
    private Date lastOperateTime;
    private int reservePriceStatus;
    /**
     * startTime, endTime and previewTime are independent Dates that default to null. No order
     * between them is enforced, so an end before the start is stored as is.
     */
    private Date startTime;
    private Date endTime;
    private Date previewTime;
    private int isCanAuction;
    private String orgName;
    private int auctionId;
    private int bidCount;
    private int isOrder;
    private int type;
    private int topUserId;
    private int myMaxBid;
    private int operationStatus;
    private String reason;
    private Date reserveAbortDate;//流拍时间
    /**
     * detailPicStr, detailPics and detailPicList hold detail pictures in three shapes: an array, a
     * single String and a list of ImageBean. None is filled from or synced with another here.
     */
    private String[] detailPicStr;
    private int isSuccess;//拍卖成功

    public String getDetailPics() {
        return detailPics;
    }

    public void setDetailPics(String detailPics) {
        this.detailPics = detailPics;
    }

    private String detailPics;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String[] getDetailPicStr() {
        return detailPicStr;
    }

    /**
     * Keeps the caller's array itself, not a copy. Later changes to that array show through
     * getDetailPicStr, which hands out the same reference.
     */
    public void setDetailPicStr(String[] detailPicStr) {
        this.detailPicStr = detailPicStr;
    }

    public Date getReserveAbortDate() {
        return reserveAbortDate;
    }

    public void setReserveAbortDate(Date reserveAbortDate) {
        this.reserveAbortDate = reserveAbortDate;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getOperationStatus() {
        return operationStatus;
    }

    public void setOperationStatus(int operationStatus) {
        this.operationStatus = operationStatus;
    }

    public int getMyMaxBid() {
        return myMaxBid;
    }

    public void setMyMaxBid(int myMaxBid) {
        this.myMaxBid = myMaxBid;
    }

    public int getAuctionId() {
        return auctionId;
    }

    public void setAuctionId(int auctionId) {
        this.auctionId = auctionId;
    }

    public int getBidCount() {
        return bidCount;
    }

    public void setBidCount(int bidCount) {
        this.bidCount = bidCount;
    }

    public int getIsOrder() {
        return isOrder;
    }

    public void setIsOrder(int isOrder) {
        this.isOrder = isOrder;
    }

    public int getTopUserId() {
        return topUserId;
    }

    public void setTopUserId(int topUserId) {
        this.topUserId = topUserId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public int getIsCanAuction() {
        return isCanAuction;
    }

    public void setIsCanAuction(int isCanAuction) {
        this.isCanAuction = isCanAuction;
    }

    public Date getPreviewTime() {
        return previewTime;
    }

    public void setPreviewTime(Date previewTime) {
        this.previewTime = previewTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public int getReservePriceStatus() {
        return reservePriceStatus;
    }

    public void setReservePriceStatus(int reservePriceStatus) {
        this.reservePriceStatus = reservePriceStatus;
    }

    public Date getLastOperateTime() {
        return lastOperateTime;
    }

    public void setLastOperateTime(Date lastOperateTime) {
        this.lastOperateTime = lastOperateTime;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public int getAuctionStatus() {
        return auctionStatus;
    }

    public void setAuctionStatus(int auctionStatus) {
        this.auctionStatus = auctionStatus;
    }

    public int getPriceReserve() {
        return priceReserve;
    }

    public void setPriceReserve(int priceReserve) {
        this.priceReserve = priceReserve;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getPriceGuarantee() {
        return priceGuarantee;
    }

    public void setPriceGuarantee(int priceGuarantee) {
        this.priceGuarantee = priceGuarantee;
    }

    public int getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(int priceRange) {
        this.priceRange = priceRange;
    }

    public int getPriceStart() {
        return priceStart;
    }

    public void setPriceStart(int priceStart) {
        this.priceStart = priceStart;
    }

    public int getAppVisitCount() {
        return appVisitCount;
    }

    public void setAppVisitCount(int appVisitCount) {
        this.appVisitCount = appVisitCount;
    }

    public int getPcVisitCount() {
        return pcVisitCount;
    }

    public void setPcVisitCount(int pcVisitCount) {
        this.pcVisitCount = pcVisitCount;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    private List<ImageBean> detailPicList;

    public List<ImageBean> getDetailPicList() {
        return detailPicList;
    }

    /**
     * Keeps the given list reference. A caller that later adds to or clears that list changes this
     * object's pictures too, and null is stored as is.
     */
    public void setDetailPicList(List<ImageBean> detailPicList) {
        this.detailPicList = detailPicList;
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Kept exactly as passed, scale included, so 1.0 and 1.00 stay distinct BigDecimals under
     * equals. null is accepted and returned later by getPrice.
     */
    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMainPic(String mainPic) {
        this.mainPic = mainPic;
    }

    public String getMainPic() {
        return mainPic;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getDes() {
        return des;
    }

    /**
     * Takes any int, with no check against a set of allowed codes. status is kept separate from
     * auctionStatus and operationStatus; setting one leaves the others as they were.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getStock() {
        return stock;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setAdminId(int adminId) {
        this.adminId = adminId;
    }

    public int getAdminId() {
        return adminId;
    }

    /**
     * refuseReason and reason are separate strings. Setting one leaves the other untouched, so
     * readers must pick the field the writer used.
     */
    public void setRefuseReason(String refuseReason) {
        this.refuseReason = refuseReason;
    }

    public String getRefuseReason() {
        return refuseReason;
    }

    public void setLengths(int lengths) {
        this.lengths = lengths;
    }

    public int getLengths() {
        return lengths;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getWeight() {
        return weight;
    }

    public void setLevels(String levels) {
        this.levels = levels;
    }

    public String getLevels() {
        return levels;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setFreight(int freight) {
        this.freight = freight;
    }

    public int getFreight() {
        return freight;
    }

    public void setBill(int bill) {
        this.bill = bill;
    }

    public int getBill() {
        return bill;
    }

    public void setReturnsType(String returnsType) {
        this.returnsType = returnsType;
    }

    public String getReturnsType() {
        return returnsType;
    }

    public int getPriceMax() {
        return priceMax;
    }

    public void setPriceMax(int priceMax) {
        this.priceMax = priceMax;
    }

    /**
     * Returns the flag as stored, or 0 when it was never set. It is not derived from
     * auctionStatus, bidCount or reserveAbortDate.
     */
    public int getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(int isSuccess) {
        this.isSuccess = isSuccess;
    }

    public int getAuctionVisitCount() {
        return auctionVisitCount;
    }

    /**
     * Fields are private, so a new field needs its own accessor pair like this one before other
     * code can read or write it.
     */
    public void setAuctionVisitCount(int auctionVisitCount) {
        this.auctionVisitCount = auctionVisitCount;
    }
}
