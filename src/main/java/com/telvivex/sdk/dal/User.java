/*
 * Holds the app's user record, filled in one of three ways: empty, as a guest with only an id, or
 * from a follow or fan list entry in JSON. Besides profile and level data, it carries a return
 * code and message, login values such as token and sign, and per-room state that only setters
 * fill. setHideFlag keeps hideFlag and bit 0x80 of flag in step, so a later direct setFlag call
 * can overwrite that bit.
 */
package com.telvivex.sdk.dal;

import com.telvivex.sdk.gaoqingenum.UserKindEnum;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户对象.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 4467805861757916137L;
	/**
	 * returnCode and message are never read from JSON here; they stay 0 and null until set.
	 */
	private int returnCode;
	private String message;

	private int userid;
	private String userKind; // 用户类型(UserKindEnum)
	private String username;
	private String password;
	private String nickname;
	private String avarter; // 头像地址
	private int amount; // 余额
	private int grade; // VIP等级
	private int starlevel; // 主播星级
	private int richLevel; // 土豪等级
	private long exp; // 经验值
	private int level;
	private int flag;
	private int sex;
	private int fansNum;
	private int attentionNum;
	private int isadd; // 是否已关注
	private int isonline;
	private int hdflag;
	private String token;
	private String sign;
	private String imKey;
	private String openId;
	/**
	 * Car, profileList, roomInfo and levelInfo are set only through setters; the JSON constructor
	 * fills none of them.
	 */
	private Car carInfo;
	private List<String> profileList; // 资料图片
	private Room roomInfo;
	private LevelInfo levelInfo;

	private int mUserid; // 房间内用户ID
	private int roomFlag; // 房间内用户标志
	private int roomExFlag; // 房间内用户扩展标志
	private int hideFlag; // 隐身标志
	private int inHostId; // 当前所在房间主播ID

	public User() {
	}

	// 未登录用户
	public User(int userid) {
		this.userid = userid;
		// Every other field keeps its default, so the nickname, avatar and token are null and all
		// counters are 0.
		this.username = "游客";
		// The kind string is taken from UserKindEnum's current partner entry once, at
		// construction, and is not refreshed afterwards.
		this.userKind = UserKindEnum.getCurrentParter().getKindStr();
	}

	// 关注、粉丝列表中的用户
	public User(JSONObject obj) {
		// Keys are case-sensitive and mixed. "UserId", "UserName", "Nick", "PicUrl", "Grade",
		// "FansNum" and "AttentionNum" are capitalised and the rest are lower case, so a key sent
		// with different case reads as missing and gives 0 or null.
		userid = obj.optInt("UserId");
		username = obj.optString("UserName", null);
		nickname = obj.optString("Nick", null);
		avarter = obj.optString("PicUrl", null);
		grade = obj.optInt("Grade");
		starlevel = obj.optInt("starlevel");
		sex = obj.optInt("sex");
		flag = obj.optInt("flag");
		fansNum = obj.optInt("FansNum");
		attentionNum = obj.optInt("AttentionNum");
		isonline = obj.optInt("isonline");
		// The richLevel field is filled from the all-lower-case key "richlevel".
		richLevel = obj.optInt("richlevel");
		// Experience is read as a long and is 0 when absent. Fields such as isadd, token and
		// amount are left unset by this constructor.
		exp = obj.optLong("exp");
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

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUserKind() {
		return userKind;
	}

	public void setUserKind(String userKind) {
		this.userKind = userKind;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvarter() {
		return avarter;
	}

	public void setAvarter(String avarter) {
		this.avarter = avarter;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getStarlevel() {
		return starlevel;
	}

	public void setStarlevel(int starlevel) {
		this.starlevel = starlevel;
	}

	public int getRichLevel() {
		return richLevel;
	}

	public void setRichLevel(int richLevel) {
		this.richLevel = richLevel;
	}

	public long getExp() {
		return exp;
	}

	public void setExp(long exp) {
		this.exp = exp;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getFansNum() {
		return fansNum;
	}

	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}

	public int getAttentionNum() {
		return attentionNum;
	}

	public void setAttentionNum(int attentionNum) {
		this.attentionNum = attentionNum;
	}

	public int getIsadd() {
		return isadd;
	}

	public void setIsadd(int isadd) {
		this.isadd = isadd;
	}

	public int getIsonline() {
		return isonline;
	}

	public void setIsonline(int isonline) {
		this.isonline = isonline;
	}

	public void setHdflag(int hdflag) {
		this.hdflag = hdflag;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getImKey() {
		return imKey;
	}

	public void setImKey(String imKey) {
		this.imKey = imKey;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public Car getCarInfo() {
		return carInfo;
	}

	public void setCarInfo(Car carInfo) {
		this.carInfo = carInfo;
	}

	public List<String> getProfileList() {
		return profileList;
	}

	public void setProfileList(List<String> profileList) {
		this.profileList = profileList;
	}

	public Room getRoomInfo() {
		return roomInfo;
	}

	public void setRoomInfo(Room roomInfo) {
		this.roomInfo = roomInfo;
	}

	public LevelInfo getLevelInfo() {
		return levelInfo;
	}

	public void setLevelInfo(LevelInfo levelInfo) {
		this.levelInfo = levelInfo;
	}

	public int getmUserid() {
		return mUserid;
	}

	public void setmUserid(int mUserid) {
		this.mUserid = mUserid;
	}

	public int getRoomFlag() {
		return roomFlag;
	}

	public void setRoomFlag(int roomFlag) {
		this.roomFlag = roomFlag;
	}

	public int getRoomExFlag() {
		return roomExFlag;
	}

	public void setRoomExFlag(int roomExFlag) {
		this.roomExFlag = roomExFlag;
	}

	/**
	 * A hideFlag of 1 sets bit 0x80 of flag, and any other value clears it. For example, flag 0x05
	 * with hideFlag 1 becomes 0x85, and it returns to 0x05 with hideFlag 0 or 2.
	 */
	public void setHideFlag(int hideFlag) {
		this.hideFlag = hideFlag;
		// The ~0x80 mask clears only that bit and keeps every other bit: 0x85 & ~0x80 gives 0x05.
		this.flag = hideFlag == 1 ? flag | 0x80 : flag & ~0x80;
	}

	public int getInHostId() {
		return inHostId;
	}

	public void setInHostId(int inHostId) {
		this.inHostId = inHostId;
	}

}
