/*
 * Holds one refund request as a serializable JavaBean: the order and goods relation it points to,
 * the amount, the reason and status, plus proof pictures. Each field has a plain getter and setter
 * with no checks or derivation.
 */
package com.pellatra.app.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class RefundInfo implements Serializable {

    /**
     * Fixed serialization id. Changing it makes previously serialized RefundInfo instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 29354625343579L;

    private int id;
    private int ordersGoodsRelationId;
    private String orderSerial;

    private String name;
    private String deliveryName;
    /**
     * Kept as passed, scale and null included. The int fields default to 0 when unset, so an id or
     * status of 0 cannot be told from a missing one.
     */
    private BigDecimal price;
    private int relationType;
    private int relationId;
    private int shopUserId;
    private int type;
    /**
     * Stored by reference: setDetailPicStr keeps the caller's array and getDetailPicStr returns
     * that same array, so edits on either side show through.
     */
    private String[] detailPicStr;

    private int status;
    /**
     * reasonCode and operationReason are independent strings; neither setter touches the other.
     */
    private String reasonCode;
    private String operationReason;
    private int isReceive;
    /**
     * imgUrl holds a single String beside the detailPicStr array. Neither is filled from the other
     * here.
     */
    private String imgUrl;
    private String info;

    public String getOrderSerial() {
        return orderSerial;
    }

    public void setOrderSerial(String orderSerial) {
        this.orderSerial = orderSerial;
    }

    public String[] getDetailPicStr() {
        return detailPicStr;
    }

    public void setDetailPicStr(String[] detailPicStr) {
        this.detailPicStr = detailPicStr;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setShopUserId(int shopUserId) {
        this.shopUserId = shopUserId;
    }

    public int getShopUserId() {
        return shopUserId;
    }

    public void setOrdersGoodsRelationId(int ordersGoodsRelationId) {
        this.ordersGoodsRelationId = ordersGoodsRelationId;
    }

    public int getOrdersGoodsRelationId() {
        return ordersGoodsRelationId;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationId(int relationId) {
        this.relationId = relationId;
    }

    public int getRelationId() {
        return relationId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setIsReceive(int isReceive) {
        this.isReceive = isReceive;
    }

    public int getIsReceive() {
        return isReceive;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfo() {
        return info;
    }

    public void setOperationReason(String operationReason) {
        this.operationReason = operationReason;
    }

    public String getOperationReason() {
        return operationReason;
    }

    public String getDeliveryName() {
        return deliveryName;
    }

    public void setDeliveryName(String deliveryName) {
        this.deliveryName = deliveryName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
