package com.zc.molihealth.ui.request;

import com.zc.molihealth.ui.bean.MoliProductBean;

/**
 * View for a product page: detail, buy and share actions, and a loading indicator.
 */
public interface ProductView {
	/**
	 * 刷新详情
	 */
	void showDetail(MoliProductBean bean);
	
	/**
	 * 展示购买
	 */
	void showBuy(MoliProductBean bean);
	
	/**
	 * 展示分享
	 */
	void showShare(String mode, String goodsId);
	
	/**
	 * 显示产品详情
	 */
	void showProduct(MoliProductBean bean);
	
	/**
	 * 开始刷新
	 */
	void showLoading();
	
	/**
	 * 结束刷新
	 */
	void hideLoading();
}
