/*
 * Holds one backpack gift parsed from a JSON object. After construction only the remaining count
 * and the kind can change, since they are the only fields with setters.
 */
package com.telvivex.sdk.bo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 背包礼物.
 */
public class PackageBo implements Serializable {

	private static final long serialVersionUID = 4467805861757916154L;
	private int packageId;
	private int giftId;
	private String packageName;
	private String packagePic;
	private int packagePrice;
	private String packageUnit;
	private int packageNum; // 剩余个数
	private int orderNum;
	private int packageKind;

	public PackageBo() {
	}

	/**
	 * Each missing numeric key yields 0 and each missing string key yields null, so an empty JSON
	 * object gives an item with all counts and ids at 0 and a null name, picture and unit.
	 */
	public PackageBo(JSONObject obj) {
		packageId = obj.optInt("packageId");
		giftId = obj.optInt("giftId");
		packageName = obj.optString("packageName", null);
		packagePic = obj.optString("packagePic", null);
		packagePrice = obj.optInt("packagePrice");
		packageUnit = obj.optString("packageUnit", null);
		packageNum = obj.optInt("packageNum");
		orderNum = obj.optInt("orderNum");
		packageKind = obj.optInt("packageKind");
	}

	public int getPackageId() {
		return packageId;
	}

	public int getGiftId() {
		return giftId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPackagePic() {
		return packagePic;
	}

	public int getPackagePrice() {
		return packagePrice;
	}

	public String getPackageUnit() {
		return packageUnit;
	}

	public int getPackageNum() {
		return packageNum;
	}

	/**
	 * Stores the value exactly as given, with no range check against zero or the previous count.
	 */
	public void setPackageNum(int packageNum) {
		this.packageNum = packageNum;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public int getPackageKind() {
		return packageKind;
	}

	/**
	 * Kind is read from "packageKind" at parse time and can be overwritten here afterwards.
	 */
	public void setPackageKind(int packageKind) {
		this.packageKind = packageKind;
	}

}
