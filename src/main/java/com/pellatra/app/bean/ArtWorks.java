package com.pellatra.app.bean;

import java.io.Serializable;

/**
 * 上传作品，作品实体类
 * @ClassName ArtWorks
 */
public class ArtWorks implements Serializable{
	//序列化
	private static final long serialVersionUID=17787326620047L;
	/*
	 * 上传作品实体类属性*/
	private String title;//作品名称
	/**
	 * Holds a single string; any splitting into several pictures is up to the callers.
	 */
	private String worksPic;//作品图片
	
	private String materialTypeParent;//作品分类
	private String des;//作品描述
	/**
	 * Wrapper types here stay null until set. Unboxing a null into an int throws
	 * NullPointerException.
	 */
	private Integer userId;//用户id
	/**
	 * Compare status with equals or check it for null first; == on Integer compares references
	 * outside the small cached range.
	 */
	private Integer status;//0保存1上传2上架3下架
	private String checkDes;//审核意见
	private String address;//作品详细信息页标识
	
	/**
	 * 点赞数
	 */
	private Integer praiseCount;
	/**
	 * 浏览数
	 */
	private Integer visitCount;
	/**
	 * 收藏数
	 */
	private Integer favoriteCount;
	// 需要删除的图片id
		private String deletePics;

		/**
		 * Setters store the value as given, with no checks; null is accepted for every field.
		 */
		public void setUserId(Integer userId){
			this.userId=userId;
		}
		public Integer getUserId(){
			return userId;
		}
		/**
		 * @return the materialTypeParent
		 */
		public String getMaterialTypeParent() {
			return materialTypeParent;
		}
		/**
		 * @param materialTypeParent the materialTypeParent to set
		 */
		public void setMaterialTypeParent(String materialTypeParent) {
			this.materialTypeParent = materialTypeParent;
		}
		/**
		 * @param title the title to set
		 */
		public void setTitle(String title) {
			this.title = title;
		}
		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}
		/**
		 * @param worksPic the worksPic to set
		 */
		public void setWorksPic(String worksPic) {
			this.worksPic = worksPic;
		}
		/**
		 * @return the worksPic
		 */
		public  String getWorksPic() {
			return  worksPic;
		}
		/**
		 * @param des the des to set
		 */
		public void setDes(String des) {
			this.des = des;
		}
		/**
		 * @return the des
		 */
		public String getDes() {
			return des;
		}
		/**
		 * @param status the status to set
		 */
		public void setStatus(Integer status) {
			this.status = status;
		}
		/**
		 * @return the status
		 */
		public Integer getStatus() {
			return status;
		}
		/**
		 * @param checkDes the checkDes to set
		 */
		public void setCheckDes(String checkDes) {
			this.checkDes = checkDes;
		}
		/**
		 * @return the checkDes
		 */
		public String getCheckDes() {
			return checkDes;
		}
		/**
		 * @param address the address to set
		 */
		public void setAddress(String address) {
			this.address = address;
		}
		/**
		 * @return the address
		 */
		public String getAddress() {
			return address;
		}
		
		/**
		 * 点赞数
		 * @param praiseCount
		 */
		public void setPraiseCount(Integer praiseCount) {
			this.praiseCount = praiseCount;
		}
		/**
		 * 点赞数
		 * @return
		 */
		public Integer getPraiseCount() {
			// Null when the value was never set, unlike Auction's int counts, which default to 0.
			return praiseCount;
		}
		/**
		 * 浏览数
		 * @param visitCount
		 */
		public void setVisitCount(Integer visitCount) {
			this.visitCount = visitCount;
		}
		/**
		 * 浏览数
		 * @return
		 */
		public Integer getVisitCount() {
			return visitCount;
		}
		/**
		 * 收藏数
		 * @param favoriteCount
		 */
		public void setFavoriteCount(Integer favoriteCount) {
			this.favoriteCount = favoriteCount;
		}
		/**
		 * 收藏数
		 * @return
		 */
		public Integer getFavoriteCount() {
			return favoriteCount;
		}
		/**
		 * Plain text with no parsing here; its format is set by whoever fills it.
		 */
		public String getDeletePics() {
			return deletePics;
		}
		public void setDeletePics(String deletePics) {
			this.deletePics = deletePics;
		}

}
