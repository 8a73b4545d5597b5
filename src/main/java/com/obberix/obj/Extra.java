/*
 * Holds the rotation delay; 30 remains only if parsing never sets cycleTime.
 */
package com.obberix.obj;

//广告配置信息中的extra信息
public class Extra {
	// 轮播周期（秒）
	public int cycleTime = 30;

	public String toString() {
		return "Extra: \tCycleTime: " + cycleTime;
	}
}
