package com.pellatra.app.view;

/**
 * 检查视图是否可以手动设置上拉或下拉
 */
public interface Pullable {
	/**
	 * 判断是否可以下拉，如果不需要下拉功能可以直接return false
	 * 
	 * @return true如果可以下拉否则返回false
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以加载更多，如果不需要则可以直接返回 false
	 * 
	 * @return true如果可以上拉否则返回 false
	 */
	boolean canPullUp();
}
