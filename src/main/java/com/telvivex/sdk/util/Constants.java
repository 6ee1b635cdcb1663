/*
 * Resource and value tables for levels, ranks and gifts, whose indices pair up across tables;
 * thresholds are decimal strings that callers must parse. Star level n shows STAR_URLS_COLOR[n-1]
 * and needs STAR_LEVELS[n-1] to rise, so level 3 shows the third icon and needs "480000"; with 30
 * thresholds for 31 icons, level 31 has none. Rich level n shows RICH_URLS[n] with threshold
 * RICH_LEVELS[n]; 27 thresholds cover levels 0 to 26.
 */
package com.telvivex.sdk.util;

import com.telvivex.sdk.R;

/**
 * The array fields are final but their elements are not, so any caller can change a shared table
 * in place.
 */
public class Constants {

	// 主播星级图标(1-31级), 按颜色档位: 1-5红 6-10绿 11-20蓝 21-30紫 31黄
	public static final int[] STAR_URLS_COLOR = {
			R.drawable.xiu_star_1, R.drawable.xiu_star_2, R.drawable.xiu_star_3, R.drawable.xiu_star_4, R.drawable.xiu_star_5, R.drawable.xiu_star_6,
			R.drawable.xiu_star_7, R.drawable.xiu_star_8, R.drawable.xiu_star_9, R.drawable.xiu_star_10, R.drawable.xiu_star_11, R.drawable.xiu_star_12,
			R.drawable.xiu_star_13, R.drawable.xiu_star_14, R.drawable.xiu_star_15, R.drawable.xiu_star_16, R.drawable.xiu_star_17, R.drawable.xiu_star_18,
			R.drawable.xiu_star_19, R.drawable.xiu_star_20, R.drawable.xiu_star_21, R.drawable.xiu_star_22, R.drawable.xiu_star_23, R.drawable.xiu_star_24,
			R.drawable.xiu_star_25, R.drawable.xiu_star_26, R.drawable.xiu_star_27, R.drawable.xiu_star_28, R.drawable.xiu_star_29, R.drawable.xiu_star_30,
			R.drawable.xiu_star_31 };
	/**
	 * STAR_URLS and STAR_URLS_PARTER refer to the same array object as STAR_URLS_COLOR, so a
	 * change through one name shows through all three.
	 */
	public static final int[] STAR_URLS = STAR_URLS_COLOR;
	public static final int[] STAR_URLS_PARTER = STAR_URLS_COLOR;

	// 升到下一星级所需积分, 下标为当前星级-1
	public static final String[] STAR_LEVELS = {
			"50000", "240000", "480000", "800000", "1600000", "3200000", "5600000", "8800000",
			"12800000", "20000000", "25000000", "35000000", "48000000", "80000000", "128000000", "192000000",
			"288000000", "400000000", "538000000", "656000000", "810000000", "960000000", "1120000000", "1280000000",
			"1440000000", "1600000000", "1760000000", "2000000000", "2400000000", "2800000000" };

	// 富豪等级图标(0-27级)
	public static final int[] RICH_URLS = {
			R.drawable.xiu_rich_0, R.drawable.xiu_rich_1, R.drawable.xiu_rich_2, R.drawable.xiu_rich_3, R.drawable.xiu_rich_4, R.drawable.xiu_rich_5,
			R.drawable.xiu_rich_6, R.drawable.xiu_rich_7, R.drawable.xiu_rich_8, R.drawable.xiu_rich_9, R.drawable.xiu_rich_10, R.drawable.xiu_rich_11,
			R.drawable.xiu_rich_12, R.drawable.xiu_rich_13, R.drawable.xiu_rich_14, R.drawable.xiu_rich_15, R.drawable.xiu_rich_16, R.drawable.xiu_rich_17,
			R.drawable.xiu_rich_18, R.drawable.xiu_rich_19, R.drawable.xiu_rich_20, R.drawable.xiu_rich_21, R.drawable.xiu_rich_22, R.drawable.xiu_rich_23,
			R.drawable.xiu_rich_24, R.drawable.xiu_rich_25, R.drawable.xiu_rich_26, R.drawable.xiu_rich_27 };

	// 升到下一富豪等级所需点数, 下标为当前等级
	public static final String[] RICH_LEVELS = {
			"40000", "140000", "360000", "600000", "1200000", "3000000", "6000000", "9000000",
			"14000000", "20000000", "40000000", "100000000", "160000000", "200000000", "300000000", "440000000",
			"520000000", "680500000", "900000000", "1040000000", "1200000000", "1400000000", "1640000000", "1900000000",
			"2400000000", "5000000000", "5000000000" };

	// VIP图标(1-5级)
	public static final int[] VIP_URLS = {
			R.drawable.xiu_vip_1, R.drawable.xiu_vip_2, R.drawable.xiu_vip_3, R.drawable.xiu_vip_4, R.drawable.xiu_vip_5 };

	// 排行榜前十名次图标
	public static final int[] VIP_NOS = {
			R.drawable.xiu_rank_no1, R.drawable.xiu_rank_no2, R.drawable.xiu_rank_no3, R.drawable.xiu_rank_no4, R.drawable.xiu_rank_no5, R.drawable.xiu_rank_no6,
			R.drawable.xiu_rank_no7, R.drawable.xiu_rank_no8, R.drawable.xiu_rank_no9, R.drawable.xiu_rank_no10 };

	// 麦序图标(1-3麦)
	public static final int[] HOST_MAI_URLS = {
			R.drawable.xiu_host_mai_1, R.drawable.xiu_host_mai_2, R.drawable.xiu_host_mai_3 };

	// 送给房间的礼物ID
	public static final int[] ROOM_GIFT_IDS = { 1001, 1002, 1003 };

	// 礼物数量选择
	public static final String[] GIFT_DES = { "1 一心一意", "10 十全十美", "30 想你", "66 一切顺利",
			"99 天长地久", "188 要抱抱", "520 我爱你", "1314 一生一世" };
	/**
	 * Matches GIFT_DES by index, so index 6 is 520 for "520 我爱你"; both arrays hold 8 entries and
	 * must keep the same order.
	 */
	public static final int[] GIFT_NUMS = { 1, 10, 30, 66, 99, 188, 520, 1314 };
}
