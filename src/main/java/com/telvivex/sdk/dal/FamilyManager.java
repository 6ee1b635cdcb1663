/*
 * Holds a family manager parsed from JSON. It sorts by role, so a sorted list puts the smallest
 * role value first.
 */
package com.telvivex.sdk.dal;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 家族管理者.
 */
public class FamilyManager implements Serializable, Comparable<FamilyManager> {

	private static final long serialVersionUID = 4467805861757916151L;
	private int familyMngerId;
	private String familyMngerHeadUrl;
	private int familyMngerRole; // 管理角色，越小越靠前

	public FamilyManager() {
	}

	public FamilyManager(JSONObject obj) {
		familyMngerId = obj.optInt("familyMngerId");
		familyMngerHeadUrl = obj.optString("familyMngerHeadUrl", null);
		familyMngerRole = obj.optInt("familyMngerRole");
	}

	@Override
	public int compareTo(FamilyManager another) {
		// Subtraction gives the order: role 1 against role 3 returns -2, so role 1 sorts ahead,
		// and equal roles return 0.
		return familyMngerRole - another.familyMngerRole;
	}

	public int getFamilyMngerId() {
		return familyMngerId;
	}

	public String getFamilyMngerHeadUrl() {
		return familyMngerHeadUrl;
	}

}
