/*
 * Holds one user's identity and merchant verification data as a serializable bean: contact
 * details, an ID card number with three picture values, organization and license details, a
 * certificate, an application note and a shop name, plus the fields type, refuseReason, status and
 * adminId. Every member is a plain getter or setter pair with no checks, so any value, including
 * null, is stored exactly as given.
 */
package com.pellatra.app.bean;

import java.io.Serializable;
import java.util.Date;

public class UserAuthInfo implements Serializable {

	/**
	 * Fixed version number checked by Java serialization; changing it makes previously serialized
	 * instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 8202989027540L;

	/**
	 * Primitive, so an unset user id reads as 0 rather than null.
	 */
	private int userId;// 关联用户ID

	private String connectName;// 联系人姓名

	private String connectMobile;// 联系人手机号码

	private String connectEmail;// 联系人邮箱

	/**
	 * Kept as a String, so its characters are stored exactly as given, with no format check.
	 */
	private String idcard;// 身份证

	/**
	 * The three picture fields hold whatever string the caller sets; nothing in this class loads
	 * or checks them.
	 */
	private String idcardPic1;// 身份证图片-正

	private String idcardPic2;// 身份证图片-反

	private String idcardPic3;// 手持身份证图片

	private String address;// 地址

	private String orgName;// 商户（经营/加工/设计单位）名称

	private String orgType;// 商户类型：单位、个人

	private String orgLegalName;// 法人代表姓名

	/**
	 * The setter stores and the getter returns the same Date reference, so a caller that mutates
	 * the returned Date changes the value held here.
	 */
	private Date businessLimitDate;// 营业执照到期日

	private String businessLicensePic;// 营业执照

	private String certificate;// 资质证书

    private String intro;//申请说明
    
    private String shopName;//店铺名称


    public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}


	/**
	 * These four ints default to 0 until set; this class gives no meaning to particular values of
	 * type or status.
	 */
	private int type;
	private String refuseReason;
	private int status;
	private int adminId;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}

	public void setConnectName(String connectName) {
		this.connectName = connectName;
	}

	public String getConnectName() {
		return connectName;
	}

	public void setConnectMobile(String connectMobile) {
		this.connectMobile = connectMobile;
	}

	public String getConnectMobile() {
		return connectMobile;
	}

	public void setConnectEmail(String connectEmail) {
		this.connectEmail = connectEmail;
	}

	public String getConnectEmail() {
		return connectEmail;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcardPic1(String idcardPic1) {
		this.idcardPic1 = idcardPic1;
	}

	public String getIdcardPic1() {
		return idcardPic1;
	}

	public void setIdcardPic2(String idcardPic2) {
		this.idcardPic2 = idcardPic2;
	}

	public String getIdcardPic2() {
		return idcardPic2;
	}

	public void setIdcardPic3(String idcardPic3) {
		this.idcardPic3 = idcardPic3;
	}

	public String getIdcardPic3() {
		return idcardPic3;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgType(String orgType) {
		this.orgType = orgType;
	}

	public String getOrgType() {
		return orgType;
	}

	public void setOrgLegalName(String orgLegalName) {
		this.orgLegalName = orgLegalName;
	}

	public String getOrgLegalName() {
		return orgLegalName;
	}

	public void setBusinessLimitDate(Date businessLimitDate) {
		this.businessLimitDate = businessLimitDate;
	}

	public Date getBusinessLimitDate() {
		return businessLimitDate;
	}

	public void setBusinessLicensePic(String businessLicensePic) {
		this.businessLicensePic = businessLicensePic;
	}

	public String getBusinessLicensePic() {
		return businessLicensePic;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getIntro() {
		return intro;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setRefuseReason(String refuseReason) {
		this.refuseReason = refuseReason;
	}

	public String getRefuseReason() {
		return refuseReason;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setAdminId(int adminId) {
		this.adminId = adminId;
	}

	public int getAdminId() {
		return adminId;
	}

}
