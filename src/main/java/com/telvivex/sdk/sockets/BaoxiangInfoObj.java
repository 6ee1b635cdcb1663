/*
 * A box-opening result read from JSON. Each of the four counts reads 0 when its key is missing, so
 * a missing nResult does not count as success.
 */
package com.telvivex.sdk.sockets;

import org.json.JSONObject;

/**
 * 开宝箱结果.
 */
public class BaoxiangInfoObj {

	public int nResult; // 1为成功
	public int nDotMoney; // 获得点券
	public int nUserLuckyChestCount; // 用户剩余宝箱数
	public int nLuckyChestDotMoney; // 宝箱总数

	public BaoxiangInfoObj() {
	}

	public BaoxiangInfoObj(JSONObject jo) {
		nResult = jo.optInt("nResult");
		nDotMoney = jo.optInt("nDotMoney");
		nUserLuckyChestCount = jo.optInt("nUserLuckyChestCount");
		nLuckyChestDotMoney = jo.optInt("nLuckyChestDotMoney");
	}
}
