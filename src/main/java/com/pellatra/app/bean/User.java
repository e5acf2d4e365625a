/*
 * Holds one user account as a serializable JavaBean: login data, profile and contact details,
 * location, login-failure tracking, counters and timestamps. Most accessors plainly assign or
 * return their field. The four headPic getters differ: each turns the stored raw value into an
 * absolute address when read, while its setter stores whatever it is given. As a result, the field
 * and the getter's result can differ.
 */
package com.pellatra.app.bean;

import com.pellatra.app.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;

public class User implements Serializable {

    /**
     * Fixed serialization id. Changing it makes previously serialized User instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 18607674165625L;

    private String password;
    private String userName;
    private String userNick;
    private String registCode;//邀请码

    private String cityName;
    private String fax;
    private String fixTel;
    private String mobile;
    private String email;
    private int emailStatus;
    private String userAvatar;
    /**
     * Only headPic1, headPic2, headPic3 and headPic6 get address expansion in their getters.
     * userAvatar is returned exactly as stored.
     */
    private String headPic1;
    private String headPic2;
    private String headPic3;
    private String headPic6;
    private String showUserName;

    public String getShowUserName() {
        return showUserName;
    }

    public void setShowUserName(String showUserName) {
        this.showUserName = showUserName;
    }

    public String getProvinceCityName() {
        return provinceCityName;
    }

    public void setProvinceCityName(String provinceCityName) {
        this.provinceCityName = provinceCityName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * provinceCityName and cityName are plain strings set separately from provinceId and cityId.
     * No setter derives the names from the ids.
     */
    private String provinceCityName;


    private int sex;
    private int useType;
    private int provinceId;
    private int cityId;
    private String address;
    private Date birthday;
    private String job;
    private String org;
    private String qq;
    private String des;
    private String signature;
    /**
     * lockTime, errorLoginCount and firstErrorLoginTime are only stored here. No method in this
     * class counts failures or decides when an account is locked.
     */
    private Date lockTime;
    private int errorLoginCount;
    private Date firstErrorLoginTime;
    private String favorite;
    private int integral;
    private int grade;
    private int adorerCount;
    private int concernsCount;

    private String registerSrc;
    private String registerSrcItem;
    private String loginIp;
    private Date loginTime;
    private Date createTime;
    private int status;
    private Date updateTime;
    /**
     * Unlike the int fields, id is an Integer, so an unsaved user can carry null. Unboxing a null
     * id into an int throws NullPointerException.
     */
    private Integer id;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Plain assignment; the value is kept exactly as passed, with no transformation in this class.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getSex() {
        return sex;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    public int getUseType() {
        return useType;
    }

    public void setFixTel(String fixTel) {
        this.fixTel = fixTel;
    }

    public String getFixTel() {
        return fixTel;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getFax() {
        return fax;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getDes() {
        return des;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setEmailStatus(int emailStatus) {
        this.emailStatus = emailStatus;
    }

    public int getEmailStatus() {
        return emailStatus;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getQq() {
        return qq;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getOrg() {
        return org;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getJob() {
        return job;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * An int that defaults to 0. Its codes are not defined in this class.
     */
    public int getStatus() {
        return status;
    }

    public void setLockTime(Date lockTime) {
        this.lockTime = lockTime;
    }

    public Date getLockTime() {
        return lockTime;
    }

    public void setErrorLoginCount(int errorLoginCount) {
        this.errorLoginCount = errorLoginCount;
    }

    public int getErrorLoginCount() {
        return errorLoginCount;
    }

    public void setFirstErrorLoginTime(Date firstErrorLoginTime) {
        this.firstErrorLoginTime = firstErrorLoginTime;
    }

    public Date getFirstErrorLoginTime() {
        return firstErrorLoginTime;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getIntegral() {
        return integral;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getGrade() {
        return grade;
    }

    public void setRegisterSrc(String registerSrc) {
        this.registerSrc = registerSrc;
    }

    public String getRegisterSrc() {
        return registerSrc;
    }

    public void setRegisterSrcItem(String registerSrcItem) {
        this.registerSrcItem = registerSrcItem;
    }

    public String getRegisterSrcItem() {
        return registerSrcItem;
    }

    public void setLoginIp(String loginIp) {
        this.loginIp = loginIp;
    }

    public String getLoginIp() {
        return loginIp;
    }

    public void setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
    }

    public Date getLoginTime() {
        return loginTime;
    }

    public void setAdorerCount(int adorerCount) {
        this.adorerCount = adorerCount;
    }

    public int getAdorerCount() {
        return adorerCount;
    }

    public void setConcernsCount(int concernsCount) {
        this.concernsCount = concernsCount;
    }

    public int getConcernsCount() {
        return concernsCount;
    }

    public String getRegistCode() {
        return registCode;
    }

    public void setRegistCode(String registCode) {
        this.registCode = registCode;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Builds the address by checking in order. A value that StringUtils.isBlank reports as blank
     * yields an empty string, not null. One starting with http is returned unchanged, which also
     * covers https. One starting with a slash gets the image host prepended. Anything else gets
     * the personal-resources base path prepended. For example, avatar.png becomes that base plus
     * avatar.png, while /u/avatar.png becomes the image host plus /u/avatar.png.
     */
    public String getHeadPic3() {
        return StringUtils.isBlank(headPic3)?"":(headPic3.startsWith("http")?headPic3:(headPic3.startsWith("/")?("http://img.gallery.example"+headPic3):("http://res.gallery.example/rich/personal/" + headPic3)));
    }

    /**
     * Stores the raw value. Passing back a value read from getHeadPic3 stores the expanded
     * address, and a later read returns it unchanged because it now starts with http.
     */
    public void setHeadPic3(String headPic3) {
        this.headPic3 = headPic3;
    }

    /**
     * Same expansion as getHeadPic3. The hosts are written into each of the four getters
     * separately, so a change to them must be made in all four.
     */
    public String getHeadPic1() {
        return StringUtils.isBlank(headPic1)?"":(headPic1.startsWith("http")?headPic1:(headPic1.startsWith("/")?("http://img.gallery.example"+headPic1):("http://res.gallery.example/rich/personal/" + headPic1)));
    }

    public void setHeadPic1(String headPic1) {
        this.headPic1 = headPic1;
    }

    /**
     * Same rules as getHeadPic1. A stored null reaches only the blank check, so the startsWith
     * calls never run on null as long as StringUtils.isBlank treats null as blank.
     */
    public String getHeadPic2() {
        return StringUtils.isBlank(headPic2)?"":(headPic2.startsWith("http")?headPic2:(headPic2.startsWith("/")?("http://img.gallery.example"+headPic2):("http://res.gallery.example/rich/personal/" + headPic2)));
    }

    public void setHeadPic2(String headPic2) {
        this.headPic2 = headPic2;
    }

    /**
     * Same rules again. Because the http test runs first, a relative name such as httpfile.png is
     * returned as is, without any host prepended.
     */
    public String getHeadPic6() {
        return StringUtils.isBlank(headPic6)?"":(headPic6.startsWith("http")?headPic6:(headPic6.startsWith("/")?("http://img.gallery.example"+headPic6):("http://res.gallery.example/rich/personal/" + headPic6)));
    }

    /**
     * Stores the raw value. A value the blank check rejects is later read back as an empty string
     * rather than as stored.
     */
    public void setHeadPic6(String headPic6) {
        this.headPic6 = headPic6;
    }
}
