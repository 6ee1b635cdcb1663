/*
 * Holds one user's winning tally for a gift, with counts for five payout tiers and a total. It
 * turns the tally into an HTML fragment for a web view. The display name comes from the room user
 * list in SocketsServer, or is replaced by fixed labels for hidden users and for the current user.
 * The gift's cached image path and stage name fill in the middle of the sentence.
 */
package com.telvivex.sdk.sockets;

import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.util.Utility;

import android.text.TextUtils;

import org.json.JSONObject;

public class WinTotalInfo {
    public int totalMoney;
    public int win10Times;   // 赔率10的盘数
    public int win50Times;
    public int win100Times;
    public int win500Times; // 500倍中奖次数
    public int win1000Times;
    public int stageID;
    public int stageNum;
    public int userId;
    public int isHiden;

    public WinTotalInfo() {
        Init();
    }

    /**
     * getInt throws when a key is missing or not an int. The empty catch then stops parsing, and
     * every later field keeps its default 0. Init is not called here, but Java's zero defaults
     * match it. For example, if "win500Times" is missing, totalMoney, win10Times and win50Times
     * are set, while win500Times, win1000Times, stageID, stageNum, userId, isHiden and
     * win100Times, which is read last, all stay 0.
     */
    public WinTotalInfo(JSONObject jObj) {
        try {
            totalMoney = jObj.getInt("totalMoney");
            win10Times = jObj.getInt("win10Times");
            win50Times = jObj.getInt("win50Times");
            win500Times = jObj.getInt("win500Times");
            win1000Times = jObj.getInt("win1000Times");
            stageID = jObj.getInt("stageID");
            stageNum = jObj.getInt("stageNum");
            userId = jObj.getInt("userId");
            isHiden = jObj.getInt("isHiden");
            win100Times = jObj.getInt("win100Times");
        } catch (Exception e) {

        }
    }

    /**
     * Resets every field to 0. The no-argument constructor relies on this.
     */
    public void Init() {
        totalMoney = 0;
        win10Times = 0;
        win50Times = 0;
        win100Times = 0;
        win500Times = 0;
        win1000Times = 0;
        stageID = 0;
        stageNum = 0;
        userId = 0;
        isHiden = 0;
    }

    /**
     * The user lookup runs every time, but its result is read only in the branch for a visible
     * name that is not the current user.
     */
    public String getWinningWebViewMessage(Gift gift) {
        UserInfoEx userInfoEx = SocketsServer.getInstance().getUserInfoByid(userId);
        StringBuilder sb = new StringBuilder();
        // Only the exact value 1 hides the name. Any other value shows it. Either way, the link
        // keeps the real userId in android_user_id.
        if (isHiden == 1) {
            sb.append("<a class=\"person\" android_user_id=\"" + userId + "\">神秘人</a>");
        } else {
            // The current user's own id shows a fixed second-person label. Any other id shows the
            // looked-up name, HTML-encoded so that markup in a name displays as text.
            sb.append("<a class=\"person\" android_user_id=\"" + userId + "\">"
                            + (userId == Utility.user.getUserid() ? "您" : TextUtils.htmlEncode(userInfoEx.m_nUserInfo.m_strUserName))
                            + "</a>"
            );
        }
        sb.append(" 送出 ");
        // The gift image source is the gift's local cache path.
        sb.append("<img class=\"imggift\" src=\"" + gift.getCachePath() + "\">");
        sb.append(gift.getStagename());
        sb.append("，喜中");
        // Tiers are appended in fixed order 10, 50, 100, 500, 1000, each only when its count is
        // positive. For example, win10Times 2 and win500Times 1 give the 10 image followed by
        // "x2,", then the 500 image followed by "x1,", then the total.
        if (win10Times > 0) {
            sb.append("<img src=\"file:///android_res/drawable/gg_room_winning_10.png\">");
            sb.append("x" + win10Times + ",");
        }
        if (win50Times > 0) {
            sb.append("<img src=\"file:///android_res/drawable/gg_room_winning_50.png\">");
            sb.append("x" + win50Times + ",");
        }
        if (win100Times > 0) {
            sb.append("<img src=\"file:///android_res/drawable/gg_room_winning_100.png\">");
            sb.append("x" + win100Times + ",");
        }
        if (win500Times > 0) {
            sb.append("<img src=\"file:///android_res/drawable/gg_room_winning_500.png\">");
            sb.append("x" + win500Times + ",");
        }
        if (win1000Times > 0) {
            sb.append("<img src=\"file:///android_res/drawable/gg_room_winning_1000.png\">");
            sb.append("x" + win1000Times + ",");
        }
        // totalMoney is appended as a plain integer, whatever the tiers show.
        sb.append("获得");
        sb.append(totalMoney);
        sb.append("点券");

        return sb.toString();
    }
}
