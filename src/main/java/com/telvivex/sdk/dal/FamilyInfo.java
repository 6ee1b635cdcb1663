/*
 * Holds a family record parsed from JSON: identity, room, member and host counts, join state, and
 * badge state with its expiry. Only medaladmire can be changed after parsing.
 */
package com.telvivex.sdk.dal;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 家族对象.
 */
public class FamilyInfo implements Serializable {

	private static final long serialVersionUID = 4467805861757916153L;
	private int familyId;
	private String familyName;
	private String familyLogo; // 家族徽章文字
	private String familyPic;
	private int familyRoomid;
	private int familyHostcount; // 主播数
	private int familyUsercount; // 成员数
	private long createTime; // 创建时间(毫秒)
	private boolean isJoin; // 是否已加入
	private int bedge; // 是否已购买徽章
	private int medaladmire; // 是否佩戴徽章
	private long n64MatureTime; // 徽章到期时间(毫秒)

	public FamilyInfo() {
	}

	public FamilyInfo(JSONObject obj) {
		familyId = obj.optInt("familyId");
		familyName = obj.optString("familyName", null);
		familyLogo = obj.optString("familyLogo", null);
		familyPic = obj.optString("familyPic", null);
		familyRoomid = obj.optInt("familyRoomid");
		familyHostcount = obj.optInt("familyHostcount");
		familyUsercount = obj.optInt("familyUsercount");
		createTime = obj.optLong("createTime");
		// optBoolean gives false when "isJoin" is missing, so an absent key reads as not joined.
		isJoin = obj.optBoolean("isJoin");
		// bedge and medaladmire are kept as ints, 0 when their keys are absent, rather than as
		// booleans.
		bedge = obj.optInt("bedge");
		medaladmire = obj.optInt("medaladmire");
		// Both times are read as long, so millisecond values beyond the int range fit; missing
		// keys give 0.
		n64MatureTime = obj.optLong("n64MatureTime");
	}

	public int getFamilyId() {
		return familyId;
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getFamilyLogo() {
		return familyLogo;
	}

	public String getFamilyPic() {
		return familyPic;
	}

	public int getFamilyRoomid() {
		return familyRoomid;
	}

	public int getFamilyHostcount() {
		return familyHostcount;
	}

	public int getFamilyUsercount() {
		return familyUsercount;
	}

	public long getCreateTime() {
		return createTime;
	}

	public boolean getIsJoin() {
		return isJoin;
	}

	public int getBedge() {
		return bedge;
	}

	public int getMedaladmire() {
		return medaladmire;
	}

	/**
	 * This is the class's only setter, so the worn-badge state can be updated locally without
	 * reparsing.
	 */
	public void setMedaladmire(int medaladmire) {
		this.medaladmire = medaladmire;
	}

	public long getN64MatureTime() {
		return n64MatureTime;
	}

}
