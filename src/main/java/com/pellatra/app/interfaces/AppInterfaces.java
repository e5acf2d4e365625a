package com.pellatra.app.interfaces;

public interface AppInterfaces {
	/**
	 * 更新版本
	 */
	public abstract void goUpdate();

	/**
	 *  <b>转原生</b>
	 *  <br>例如：&nbsp&nbsp&nbsp&nbsp原生登陆界面 window.AppInterfaces.goNativeControllerView(-1,"");
	 * 
	 * @param type 类型
	 * @param data 入参
	 * 
	 */
	public abstract void goNativeControllerView(int type, String data);

	/**
	 *  <b>打开相册(单选)</b>
	 *  
	 */
	public abstract void openCamera(String which);
	
	/**
	 * 打开相机
	 * @param names 拍照的哪些项目
	 * @param uriList 原始文件路径uri
	 */
	public abstract void openGeneralCamera(String names,String uriList,int num);
	/**
	 * <b>返回方法 -1 1 2</b>
	 */
	public abstract void skipBackCount(int i);

	/**
	 * <b>改变 footer button</b>
	 * 
	 */
	public abstract void changeFooterButton(int i);

	/**
	 * <b>关闭webview</b>
	 */
	public abstract void close();

	/**
	 * <b>填写基本信息跳转登陆</b>
	 * 
	 */
	public abstract void enterLogin();

	/**
	 * <b>分享</b>
	 * 
	 */
	public abstract void enterShare(String shareTitle, String shareImage,
			String shareUrl);

	/**
	 * <b>原生跳原生</b>
	 */
	public abstract void loadWebView(String url);

	/**
	 * <b>呼出键盘</b>
	 * 
	 * @param content
	 *            内容
	 * @param type
	 *            类型
	 */
	public abstract void setFaceBarShow(String content, int type);

	public abstract void setFaceBarText(String content);

	/**
	 * <b>设定title</b>
	 * 
	 * @param title
	 *            标题
	 * @param titleA
	 *            触发事件
	 * @param titleTwo
	 *            以"default"显示
	 */
	public abstract void setTitle(String title, int titleA, String titleTwo);

	/**
	 *  设置最后界面是自己的设置<br>
	 *  例如返回-1，则不会 杀死当前的activity，直接返回上一个 例如1 则返回上上个activity
	 */
	public abstract void callBackData(String data);
	/**
	 * <b>安卓省略方法</b>
	 */
	public abstract void setShowType(String name,int value);
	
	/**
	 * <b>安卓省略方法</b>
	 */
	public abstract void setShow(String value);
	
	/**
	 * <b>安卓省略方法</b>
	 */
	public abstract void setPlaceholderText(String value);
	
	/**
	 * <b>安卓省略方法</b>
	 */
	public abstract void setAppRefresh(String name);
	
	/**
	 * <b>安卓省略方法</b>
	 */
	public abstract void bottomSetShow(String value);
	
	
	/**
	 * <b>测试查看大图</b>
	 */
	public abstract void browseImgs(String[] thumbs,int index,String[] seeIds,String[] seeDescs,String type);
	
	/**
	 * <b>测试查看大图</b>
	 */
	public abstract void browseImgsNews(String[] thumbs,int index,String[] seeIds,String[] seeDescs,String type,String[] newsIds,String[] newsTitles,String[] newsContents,String[] newsImages,String[] newsDates);
	
	/**
	 * <b>支付宝支付</b>
	 * 
	 * @param orderNo
	 *            订单号
	 * @param orderType
	 *            车订单类型
	 * @param subject
	 *            商品名称
	 * @param body
	 *            商品主要信息
	 */
	public abstract void aliPay(String orderNo, String orderType,
			String subject, String body, int totalFee, int goodThumb, String payType );

	/**
	 * <b>微信支付</b>
	 * 
	 * @param orderNo
	 *            订单号
	 * @param orderType
	 *            订单类型
	 * @param subject
	 *            商品名称
	 * @param body
	 *            商品主要信息
	 */
	public abstract void wxPay(String orderNo, String orderType,
			String subject, String body, int totalFee, int goodThumb, String payType );
	/**
	 * <b>快钱准快付支付</b>
	 * 
	 * @param orderNo
	 *            订单号
	 * @param orderType
	 *            订单类型
	 * @param subject
	 *            商品名称
	 * @param body
	 *            商品主要信息
	 */
	public abstract void lklPay(String orderNo, String orderType,
			String subject, String body, int totalFee, int goodThumb,
			String payType);
	
	public abstract void setPreferences(String key,String value);
	
	public abstract String getPreferences(String key);
	

	/**
	 * <b>提示语句</b>
	 * 
	 * @param content
	 *            内容
	 */
	public abstract void toastAlert(String content);

	/**
	 * <b>右按钮</b>
	 * 
	 */
	public abstract void rightAreaSet(int type, String rightTitle,
			String callbackFun);

	/**
	 * <b>左按钮-内页</b>
	 * 
	 */
	public abstract void leftAreaSetShow(String leftTitle);

	/**
	 * <b>右按钮-内页</b>
	 * 
	 */
	public abstract void rightAreaSetShow(String content);

	/**
	 * <b>是否有网络</b>
	 * 
	 * @return 是否有网络
	 */
	public abstract boolean isNetwork();

	/**
	 * 获取版本名称
	 * 
	 * @return 版本名称
	 */
	public abstract String getVersionName();
	
}
