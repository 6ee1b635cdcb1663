/*
 * Holds app-wide settings received from the server: gift version numbers, an avatar path prefix,
 * several scale values, an IP type, a welcome image, an egg host and port, and a fan display flag.
 * The no-argument constructor fills every setting field with fixed defaults, while the JSON
 * constructor reads them from a response object. message and returnCode are set only through
 * setters. Getters and setters give plain access to each field.
 */
package com.telvivex.sdk.dal;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseInfo implements Serializable {

	private static final long serialVersionUID = 4467805861757916136L;
	private String message;

	private int returnCode;
	private int latestGiftVersion;
	private String avatarPath;
	private int rmbScale;
	private int handselScale;
	private int ipType;
	private int latestGiftVersion51;
	private int latestGiftVersion55;
	private int latestGiftVersion98;
	private String welcomeImgage;
	
	private String eggIp;
	private int eggPort;
	
	private int unionScale;
	private int isShowFan;
	

	/**
	 * Fallback values used when no server object is given; message and returnCode stay null and 0.
	 */
	public BaseInfo() {
		latestGiftVersion = 2;
		avatarPath = "http://avatars.example/";
		rmbScale = 2000;
		handselScale = 0;
		ipType = 0;
		latestGiftVersion51 = 1;
		latestGiftVersion55 = 1;
		latestGiftVersion98 = 1;
		welcomeImgage = "";
		
		eggIp = "203.0.113.10";
		eggPort = 9908;
		unionScale = 1200;
		isShowFan = 0;
		
	}

	/**
	 * Does not call the no-argument constructor, so any field not read here keeps the Java default
	 * of 0 or null.
	 */
	public BaseInfo(JSONObject obj) {
		try {

			// These five keys are required: getInt or getString throws JSONException on a missing
			// key, and the catch below then skips every later read. For example, without
			// "rmbScale" the avatar path is kept, but every field after it stays 0 or null,
			// including eggIp.
			latestGiftVersion = obj.getInt("latestGiftVersion"); // 礼物版本号
			avatarPath = obj.getString("avatarPath"); // 头像地址前缀
			rmbScale = obj.getInt("rmbScale");
			handselScale = obj.getInt("handselScale");
			ipType = obj.getInt("ipType");
			if(obj.has("latestGiftVersion51"))
				latestGiftVersion51 = obj.getInt("latestGiftVersion51"); // 礼物版本号
			if(obj.has("latestGiftVersion55"))
				latestGiftVersion55 = obj.getInt("latestGiftVersion55"); // 礼物版本号
			if(obj.has("latestGiftVersion98"))
				latestGiftVersion98 = obj.getInt("latestGiftVersion98"); // 礼物版本号
			if(obj.has("welcomeImgage"))
				welcomeImgage = obj.getString("welcomeImgage");
			// Set before the check so an object without "eggIp" still gets the same host and port
			// as the no-argument constructor.
			eggIp = "203.0.113.10";
			eggPort = 9908;
			if(obj.has("eggIp")){
				eggIp = obj.getString("eggIp");
				// The port is read only together with the host. If "eggPort" is missing after
				// "eggIp", the host from the object is kept, the port keeps the value set above,
				// and unionScale and isShowFan are skipped.
				eggPort = obj.getInt("eggPort");
			}
			if(obj.has("unionScale"))
				unionScale = obj.getInt("unionScale");
			if(obj.has("isShowFan"))
				isShowFan = obj.getInt("isShowFan");
			else
				isShowFan = 1;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getLatestGiftVersion() {
		return latestGiftVersion;
	}

	public void setLatestGiftVersion(int latestGiftVersion) {
		this.latestGiftVersion = latestGiftVersion;
	}

	public String getAvatarPath() {
		return avatarPath;
	}

	public void setAvatarPath(String avatarPath) {
		this.avatarPath = avatarPath;
	}

	public int getRmbScale() {
		return rmbScale;
	}

	public void setRmbScale(int rmbScale) {
		this.rmbScale = rmbScale;
	}

	public int getHandselScale() {
		return handselScale;
	}

	public void setHandselScale(int handselScale) {
		this.handselScale = handselScale;
	}

	public int getIpType() {
		return ipType;
	}

	public void setIpType(int ipType) {
		this.ipType = ipType;
	}

	public int getLatestGiftVersion51() {
		return latestGiftVersion51;
	}

	public void setLatestGiftVersion51(int latestGiftVersion51) {
		this.latestGiftVersion51 = latestGiftVersion51;
	}

	public int getLatestGiftVersion55() {
		return latestGiftVersion55;
	}

	public void setLatestGiftVersion55(int latestGiftVersion55) {
		this.latestGiftVersion55 = latestGiftVersion55;
	}

	public int getLatestGiftVersion98() {
		return latestGiftVersion98;
	}

	public void setLatestGiftVersion98(int latestGiftVersion98) {
		this.latestGiftVersion98 = latestGiftVersion98;
	}

	public String getWelcomeImgage() {
		return welcomeImgage;
	}

	public void setWelcomeImgage(String welcomeImgage) {
		this.welcomeImgage = welcomeImgage;
	}

	public String getEggIp() {
		return eggIp;
	}

	public void setEggIp(String eggIp) {
		this.eggIp = eggIp;
	}

	public int getEggPort() {
		return eggPort;
	}

	public void setEggPort(int eggPort) {
		this.eggPort = eggPort;
	}

	public int getUnionScale() {
		return unionScale;
	}

	public void setUnionScale(int unionScale) {
		this.unionScale = unionScale;
	}

	public int getIsShowFan() {
		return isShowFan;
	}

	public void setIsShowFan(int isShowFan) {
		this.isShowFan = isShowFan;
	}

}
