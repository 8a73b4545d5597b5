package com.obberix;

/**
 * 接收广告返回结果的回调接口
 * 
 */
public interface HiProxyListener {

	/**
	 * 成功接收广告返回时调用本方法
	 * 
	 * @param network
	 *            返回的字符串
	 */
	public void onReceiveAd(String network);

	/**
	 * 接收广告返回失败时调用本方法
	 * 
	 * @param network
	 *            失败时返回的字符串
	 */
	public void onFailedReceiveAd(String network);
}
