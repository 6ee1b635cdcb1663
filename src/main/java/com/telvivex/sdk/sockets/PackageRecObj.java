/*
 * Holds one gift-send result read from a JSON message and turns it into HTML lines for a web view.
 * The JSON constructor fills the int fields from same-named keys, and the prize fields from an
 * optional nested "wininfo" object. getWebViewMessage combines those numbers with sender and
 * receiver details from the SocketsServer singleton. It also uses the signed-in user from
 * Utility.user and the gift's picture, name and unit from a PackageBo. The accessors only read and
 * write fields and do no checking.
 */
package com.telvivex.sdk.sockets;

import android.text.TextUtils;
import android.util.Log;

import com.telvivex.sdk.bo.PackageBo;
import com.telvivex.sdk.util.RoomUtils;
import com.telvivex.sdk.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PackageRecObj {
//    "errorno": <undefine>, 错误号
    private int errorno;
//    "userid": <undefine>, 赠送人
    private int userid;
	//    "touserid": <undefine>, 被支持人
    private int touserid;
    
// 	  "packageid": <undefine>, 礼物ID 
    private int packageid;
//    "realpackagenum": <undefine>, 礼物个数 
    private int realpackagenum;
    /**
     * Filled from the same-named JSON keys and exposed only through accessors; getWebViewMessage
     * reads none of these.
     */
    private int packagenumleft;
    private int valuerealpresent;
    private int valueresult;
    private int valueflag;
    private int opflag;
    private int allpoint;
    private int allscore;
//    "sendhide": <undefine>, 赠送人隐身标志
    private int sendhide;
//    "recvhide": <undefine>, 被支持人隐身标志
    private int recvhide;
    /**
     * The constructor never assigns this; it stays null unless setWininfo is called.
     */
    private String wininfo;
	/**
	 * Read from the nested "wininfo" object; all seven stay 0 when that key is absent.
	 */
	private int money10win;
	private int money50win;
	private int money500win;
	private int money10times;
	private int money50times;
	private int money500times;
	private int moneyleft;

	public PackageRecObj() {
	}

	/**
	 * Every top-level key is required. The first missing or non-int key throws, and the exception
	 * is logged. That field and every later one then stay 0, while earlier fields keep their
	 * values. A missing "wininfo" causes no error.
	 */
	public PackageRecObj(JSONObject jo) {
		try {
			this.errorno = jo.getInt("errorno");
			this.userid = jo.getInt("userid");
			this.touserid = jo.getInt("touserid");
			this.packageid = jo.getInt("packageid");
			this.realpackagenum = jo.getInt("realpackagenum");
			this.packagenumleft = jo.getInt("packagenumleft");
			this.valuerealpresent = jo.getInt("valuerealpresent");
			this.valueresult = jo.getInt("valueresult");
			this.valueflag = jo.getInt("valueflag");
			this.opflag = jo.getInt("opflag");
			this.allpoint = jo.getInt("allpoint");
			this.allscore = jo.getInt("allscore");
			this.sendhide = jo.getInt("sendhide");
			this.recvhide = jo.getInt("recvhide");
			if (jo.has("wininfo")) {
				JSONObject wininfoObj = jo.getJSONObject("wininfo");
				this.money10win = wininfoObj.getInt("money10win");
				this.money50win = wininfoObj.getInt("money50win");
				this.money500win = wininfoObj.getInt("money500win");
				this.money10times = wininfoObj.getInt("money10times");
				this.money50times = wininfoObj.getInt("money50times");
				this.money500times = wininfoObj.getInt("money500times");
				this.moneyleft = wininfoObj.getInt("moneyleft");
			}
		} catch (Exception e) {
			Log.v("PackageRecObj JSONObject", e.getMessage());
		}
	}

	/**
	 * The gift line is always added first. A prize line follows only when a win count or moneyleft
	 * is positive. Both user lookups are dereferenced without a null check, so both ids must
	 * resolve.
	 */
	public List<String> getWebViewMessage(PackageBo bo) {
		List<String> results = new ArrayList<String>();

		SocketsServer socketThread = SocketsServer.getInstance();
		StringBuilder result = new StringBuilder();
		UserInfoEx infoEx = socketThread.getUserInfoByid(userid);
		UserInfoEx infoExTo = socketThread.getUserInfoByid(touserid);

		// 送人
		if (RoomUtils.isHideMan(infoEx.m_nUserInfo.m_nUserFlag) == 1 && !UserHasAuth.canSeeHideman(infoEx.m_nUserInfo.m_nUserFlag, Utility.user.getRoomExFlag(), Utility.user.getRoomFlag(), Utility.user.getmUserid())) {
			result.append("<a class=\"person\" android_user_id=\"" + userid + "\">" + (userid == Utility.user.getmUserid() ? "您" : "神秘人") + "</a>");

		} else {
			result.append("<a class=\"person\" android_user_id=\"" + userid + "\">" + (userid == Utility.user.getmUserid() ? "您" : htmlText(infoEx.m_nUserInfo.m_strUserName)) + "</a>");
		}
		result.append(" 向 ");
		result.append("<a class=\"person\" android_user_id=\"" + touserid + "\">" + (touserid == Utility.user.getmUserid() ? "您" : htmlText(infoExTo.m_nUserInfo.m_strUserName)) + "</a>");
		result.append(" 送 ");
		result.append("<img height=\"40\" width=\"40\" src=\"" + bo.getPackagePic() + "\">");
		result.append(bo.getPackageName());
		result.append("，共");
		result.append(realpackagenum);
		result.append(bo.getPackageUnit());

		results.add(result.toString());

		// 送出
		if (moneyleft > 0 || money10times > 0 || money50times > 0 || money500times > 0) {
			StringBuilder result2 = new StringBuilder();
			// Unlike the first line, masking here follows only the message's sendhide flag, with
			// no check of the viewer's rights.
			if (sendhide == 1) {
				result2.append("<a class=\"person\" android_user_id=\"" + userid + "\">" + (userid == Utility.user.getmUserid() ? "您" : "神秘人") + "</a>");
			} else {
				result2.append("<a class=\"person\" android_user_id=\"" + userid + "\">" + (userid == Utility.user.getmUserid() ? "您" : htmlText(infoEx.m_nUserInfo.m_strUserName)) + "</a>");
			}
			result2.append(" 送出 ");
			result2.append("<img height=\"40\" width=\"40\" src=\"" + bo.getPackagePic() + "\">");
			result2.append(bo.getPackageName());
			result2.append("，喜中");
			// Example: money10times 2, money500times 1, money10win 20 and money500win 500 give
			// 喜中[10 icon]x2,[500 icon]x1,获得520 plus the unit. Each shown count keeps its trailing
			// comma, and moneyleft alone gives 喜中获得0.
			if (money10times > 0) {
				result2.append("<img src=\"file:///android_res/drawable/gg_room_winning_10.png\">");
				result2.append("x" + money10times + ",");
			}
			if (money50times > 0) {
				result2.append("<img src=\"file:///android_res/drawable/gg_room_winning_50.png\">");
				result2.append("x" + money50times + ",");
			}
			if (money500times > 0) {
				result2.append("<img src=\"file:///android_res/drawable/gg_room_winning_500.png\">");
				result2.append("x" + money500times + ",");
			}
			result2.append("获得");
			result2.append(money10win + money50win + money500win);
			result2.append(bo.getPackageUnit());
			results.add(result2.toString());
		}

		return results;
	}

	/**
	 * Escapes HTML special characters in user names. A null name passes through, and string
	 * concatenation then writes it as "null".
	 */
	private static String htmlText(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	public int getErrorno() {
		return errorno;
	}

	public void setErrorno(int errorno) {
		this.errorno = errorno;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getTouserid() {
		return touserid;
	}

	public void setTouserid(int touserid) {
		this.touserid = touserid;
	}

	public int getRealpackagenum() {
		return realpackagenum;
	}

	public void setRealpackagenum(int realpackagenum) {
		this.realpackagenum = realpackagenum;
	}

	public int getPackagenumleft() {
		return packagenumleft;
	}

	public void setPackagenumleft(int packagenumleft) {
		this.packagenumleft = packagenumleft;
	}

	public int getValuerealpresent() {
		return valuerealpresent;
	}

	public void setValuerealpresent(int valuerealpresent) {
		this.valuerealpresent = valuerealpresent;
	}

	public int getValueresult() {
		return valueresult;
	}

	public void setValueresult(int valueresult) {
		this.valueresult = valueresult;
	}

	public int getValueflag() {
		return valueflag;
	}

	public void setValueflag(int valueflag) {
		this.valueflag = valueflag;
	}

	public int getOpflag() {
		return opflag;
	}

	public void setOpflag(int opflag) {
		this.opflag = opflag;
	}

	public int getAllpoint() {
		return allpoint;
	}

	public void setAllpoint(int allpoint) {
		this.allpoint = allpoint;
	}

	public int getAllscore() {
		return allscore;
	}

	public void setAllscore(int allscore) {
		this.allscore = allscore;
	}

	public int getSendhide() {
		return sendhide;
	}

	public void setSendhide(int sendhide) {
		this.sendhide = sendhide;
	}

	public int getRecvhide() {
		return recvhide;
	}

	public void setRecvhide(int recvhide) {
		this.recvhide = recvhide;
	}

	public int getPackageid() {
		return packageid;
	}

	public void setPackageid(int packageid) {
		this.packageid = packageid;
	}

	/**
	 * Returns the string field, not the nested JSON object the constructor reads.
	 */
	public String getWininfo() {
		return wininfo;
	}

	public void setWininfo(String wininfo) {
		this.wininfo = wininfo;
	}

	public int getMoney10win() {
		return money10win;
	}

	public void setMoney10win(int money10win) {
		this.money10win = money10win;
	}

	public int getMoney50win() {
		return money50win;
	}

	public void setMoney50win(int money50win) {
		this.money50win = money50win;
	}

	public int getMoney500win() {
		return money500win;
	}

	public void setMoney500win(int money500win) {
		this.money500win = money500win;
	}

	public int getMoney10times() {
		return money10times;
	}

	public void setMoney10times(int money10times) {
		this.money10times = money10times;
	}

	public int getMoney50times() {
		return money50times;
	}

	public void setMoney50times(int money50times) {
		this.money50times = money50times;
	}

	public int getMoney500times() {
		return money500times;
	}

	public void setMoney500times(int money500times) {
		this.money500times = money500times;
	}

	/**
	 * A positive moneyleft by itself is enough for getWebViewMessage to emit the prize line.
	 */
	public int getMoneyleft() {
		return moneyleft;
	}

	public void setMoneyleft(int moneyleft) {
		this.moneyleft = moneyleft;
	}

}
