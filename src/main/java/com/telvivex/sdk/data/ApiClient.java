/*
 * Builds and sends the app's HTTP calls to its backend through one shared loopj AsyncHttpClient,
 * with each reply delivered asynchronously to the handler the caller passes in. Most public
 * methods fill a parameter map, adding the client's kind, partner and id from Utility.report where
 * the call needs them, and pass it through getAsyncMap. That method adds the user's usersign and
 * an MD5 sign computed by getSignParam, then wraps the map as RequestParams. Private helpers join
 * a path onto one of three bases: the main API, its HTTPS twin used for passwords, or the share
 * host. The upload, egg and raw-URL calls send their params as given, with no usersign or sign
 * added.
 */
package com.telvivex.sdk.data;

import android.content.Context;
import android.util.Log;

import com.telvivex.sdk.common.Md5Encrypt;
import com.telvivex.sdk.gaoqingenum.UserKindEnum;
import com.telvivex.sdk.util.Utility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Declares no instance fields, so every instance behaves the same; all shared state sits in the
 * static client and constants.
 */
public class ApiClient {
	/**
	 * Lazily filled by getInstance and never reset.
	 */
	private static ApiClient apiClient = null;
	// Each request gets its own context: httpclient keeps a request's connection there, and requests running at once
	// in loopj's one shared context fail at random with "Connection has been shut down".
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest request,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// Passing the shared context as parent lets each request still read attributes set on
			// it, such as a cookie store, while anything the request writes stays in its own child
			// context.
			return super.sendRequest(httpClient, new BasicHttpContext(httpContext), request, contentType, responseHandler,
					context);
		}
	};
	/**
	 * Each URI_ constant starts with "/" and is appended with plain string concatenation, so a
	 * base must not end in "/"; for example, URI_BASE_INFO gives BASE_URL + "/latestSetting".
	 */
	private static final String BASE_URL = "http://api.videoportal.example/api";
	// Passwords travel only in the body of a POST over HTTPS, never in a URL or in clear
	private static final String SECURE_BASE_URL = "https://api.videoportal.example/api";
	/**
	 * Base for every call routed through get2 and post2: share, comment, like, gift, package,
	 * emoticon, IM upload and full room search.
	 */
	private static final String SHARE_BASE_URL = "http://mobile.videoportal.example/m";
	/**
	 * Unlike the other bases, this is a bare host name with no scheme or path; it is not used here
	 * and is handed out only through getImUrl.
	 */
	private static final String IM_URL = "im.chatserver.example";

	private static final String URI_LOGIN = "/user/login";
	private static final String URI_REGIST = "/user/register";
	private static final String URI_GET_USERDETAIL = "/user/usercardInfo";
	private static final String URI_SEARCH_ROOM = "/room/search";
	private static final String URI_ALL_CARLIST = "/car/carList";
	private static final String URI_SEARCH_ROOM_ALL = "/room2/searchRoom";

	private static final String URI_UPLOAD_PHOTO = "/user/uploadPhoto";
	private static final String URI_UPLOAD_ALBUM = "/user/uploadAlbum";
	private static final String URI_CHANGE_PASS = "/user/updatePass";

	private static final String URI_REPORT_START = "/report/start";
	private static final String URI_HostStar = "/active/getHostStar";

	/**
	 * Joined only to apiEggHost, not to any of the three bases, and used only by doEggBroken.
	 */
	private static final String URI_EGG = "/Ajax/zjd1.aspx";
	private static final String apiEggHost = "http://eggs.videoportal.example";

	private static final String URI_BASE_INFO = "/latestSetting";
	private static final String URI_ACTIVE = "/active/getActiveFlag";

	private static final String URI_UPDATE_INFO = "/user/updateInfo";

	private static final String URI_CHANNEL = "/room/channelListHome";

	private static final String URI_LIVING_ROOM = "/room/liveRoomList";
	private static final String URI_LIVING_ROOM_NEW = "/room/liveRoomListNew";
	private static final String URI_LIVING_ROOM_CHANEL = "/room/chnlRoom";
	private static final String URI_ALBUM = "/user/album";

	private static final String URI_GIFT_LIST = "/room/giftList";
	private static final String URI_GIFT_LIST_PARTER = "/room/giftListByParter";
	private static final String URI_USER_ACCOUNT = "/user/account";
	private static final String URI_GIFT_LIST_TV = "/tv/getAllstages";
	private static final String URI_USER_TASK = "/task/userTask";

	private static final String URI_RANK_LIST = "/rank/superstarList";
	private static final String URI_FANS = "/user/fansList";
	private static final String URI_RANK_FANS_LIST = "/rank/fansList";
	private static final String URI_USER_HONOR_LIST = "/user/honorList";
	private static final String URI_RANK_GIFT_LIST = "/rank/giftStarList";

	private static final String URI_BUY_CAR = "/car/buy";
	private static final String URI_USER_CARLIST = "/car/userCarList";
	private static final String URI_ADS = "/active/ads";
	private static final String URI_ADD_ATT = "/user/addAtt";
	private static final String URI_DEL_ATT = "/user/delAtt";
	private static final String URI_ATTENTS = "/user/attentions";

	private static final String URI_SET_CAR = "/car/setCar";
	private static final String URI_CAR_CARE = "/car/care";
	/**
	 * Same path as URI_ADD_ATT, and URI_delAttention matches URI_DEL_ATT, so doAddAttentionAction
	 * and doAddAttAction reach one endpoint, as do the two delete methods.
	 */
	private static final String URI_addAttention = "/user/addAtt";
	private static final String URI_delAttention = "/user/delAtt";
	private static final String URI_BILL_PAY = "/pay/fastBill";

	private static final String URI_SNS_LOGIN = "/user/thirdUserLogin";
	private static final String URI_SNS_BIND = "/user/thirdUserBind";

	private static final String URI_SHARE_SEARCH = "/mapi/search";
	private static final String URI_SHARE_LIST = "/mapi/shareList";
	private static final String URI_SHARE_COMMENT = "/mapi/comment";
	private static final String URI_SHARE_PLAY = "/mapi/play";
	private static final String URI_SHARE_LIKE = "/mapi/like";

	private static final String URI_SHARE_GET_BYID = "/mapi/getShareById";

	private static final String URI_GIFT_SEND = "/gift/send";

	private static final String URI_PACKAGE_SEND = "/gift/sendPackage";
	private static final String URI_PACKAGE_GET = "/gift/getPackage";
	private static final String URI_PACKAGE_ALL = "/gift/allPackage";

	private static final String URI_SOUND_UPLOAD = "/im/sound";
	private static final String URI_PIC_UPLOAD = "/im/pic";
	private static final String URI_EMO_LIST = "/emo/list";
	private static final String URI_EMO_DETAIL = "/emo/detail";

	private static final String URI_USER_SHARE_LIST = "/mapi/userShareList";

	private static final String URI_SHAREGIFT_LIST = "/mapi/shareGiftList";

	private static final String URI_LIVING_ROOM_INDEX = "/room/liveRoomIndex";

	private static final String URI_COMMENT_LIST = "/mapi/commentList";

	private static final String URI_GAME_LIST = "/game/gameList";

	private static final String URI_FAMILY_LIST = "/family/familyList";
	private static final String URI_FAMILY_ME_LIST = "/family/myFamilyList";
	private static final String URI_FAMILY_ROOM_LIST = "/family/roomList";
	private static final String URI_FAMILY_MANAGER_LIST = "/family/managerList";
	private static final String URI_FAMILY_DETAIL = "/family/detail";
	private static final String URI_FAMILY_JOIN = "/family/join";
	private static final String URI_FAMILY_QUIT = "/family/quit";
	private static final String URI_FAMILY_BUY = "/family/buyBadge";
	private static final String URI_FAMILY_WEAR = "/family/wearBadge";
	private static final String URI_FAMILY_HONOR = "/family/honor";
	private static final String URI_FAMILY_RANK = "/family/rankList";
	private static final String URI_FAMILY_INSIDE_RANK = "/family/insideRankList";

	private ApiClient() {
	}

	/**
	 * Check-then-set without locking, so two threads on the first call may each build an instance;
	 * since instances hold no state, either one works the same.
	 */
	public static ApiClient getInstance() {
		if (apiClient == null) {
			apiClient = new ApiClient();
		}
		return apiClient;
	}

	/**
	 * Share-host GET; the params must already carry their sign, because this helper adds nothing.
	 */
	private void get2(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl2(url), params, responseHandler);
	}

	private void post2(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl2(url), params, responseHandler);
	}

	private void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	private void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * Uses the full HTTPS base instead of getAbsoluteUrl; only login, register and password change
	 * go through here.
	 */
	private void postSecure(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(SECURE_BASE_URL + url, params, responseHandler);
	}

	private static String getAbsoluteUrl2(String relativeUrl) {
		return SHARE_BASE_URL + relativeUrl;
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}

	// 添加系统全局参数
	private RequestParams getAsyncMap(Map<String, String> orgParams) {
		// With null, the request carries only usersign and sign.
		if (null == orgParams) {
			orgParams = new HashMap<String, String>();
		}
		// Mutates the caller's map, so after the call it also holds usersign and sign; putting
		// usersign before signing makes it part of the signed string, and putting sign afterwards
		// keeps it out of its own input.
		orgParams.put("usersign", Utility.user.getSign());
		// A map reused for a second request still holds the earlier "sign" entry, which then goes
		// into the new signature, so each request needs a fresh map.
		String sign = this.getSignParam(orgParams);
		orgParams.put("sign", sign);
		RequestParams params = new RequestParams(orgParams);
		return params;
	}

	// 计算并返回sign参数
	public String getSignParam(Map<String, String> params) {
		@SuppressWarnings("unchecked")
		ArrayList<String> keys = new ArrayList(params.keySet());
		// Natural String order, which is case-sensitive: "Zone" sorts before "area", and "userId"
		// before "usersign" because 'I' comes before 's'.
		Collections.sort(keys);
		boolean firstFlag = true;
		String prestr = "";
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.get(i);
			String value = (String) params.get(key);
			// Null and whitespace-only values are left out of the signature only; getAsyncMap
			// still sends those keys with the request.
			if (value == null || value.trim().length() == 0) {
				continue;
			}

			if (firstFlag) {
				prestr = prestr + key + "=" + value;
				firstFlag = false;
			} else {
				prestr = prestr + "&" + key + "=" + value;
			}
		}
		// TOKEN is appended with no separator; for {userId="7", usersign="s"} the hashed string is
		// "userId=7&usersign=s" followed directly by TOKEN, and for an empty map it is TOKEN
		// alone.
		prestr = prestr + Utility.TOKEN;

		// MD5(a=1&b=2&c=3 + TOKEN)，键按字母排序，跳过空值
		return Md5Encrypt.md5(prestr);
	}

	public void getAppBaseInfo(AsyncHttpResponseHandler hander) {
		// Sends just usersign and sign, because the map is null.
		getInstance().get(URI_BASE_INFO, getAsyncMap(null), hander);
	}

	public void getActiveList(AsyncHttpResponseHandler hander) {
		getInstance().get(URI_ACTIVE, getAsyncMap(null), hander);
	}

	public void getLivingRoomList(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_LIVING_ROOM, getAsyncMap(params), hander);
	}

	public void getChannelList(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_CHANNEL, getAsyncMap(params), hander);
	}

	public void getLivingRoomListNew(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_LIVING_ROOM_NEW, getAsyncMap(params), hander);
	}

	public void getLivingRoomChannel(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_LIVING_ROOM_CHANEL, getAsyncMap(params), hander);
	}

	/**
	 * Username and password go in a POST body over SECURE_BASE_URL; both values are also part of
	 * the string hashed into sign.
	 */
	public void doLoginAction(AsyncHttpResponseHandler hander, String userName,
			String passWord) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", userName);
		params.put("password", passWord);
		params.put("clientKind",
				String.valueOf(Utility.report.getClientKind()));
		params.put("partnerId", String.valueOf(Utility.report.getPartnerId()));
		params.put("clientId", String.valueOf(Utility.report.getClientId()));
		// getAsyncMap runs before postSecure, so the signature already includes every field put
		// above.
		getInstance().postSecure(URI_LOGIN, getAsyncMap(params), hander);
	}

	/**
	 * Same fields and route as doLoginAction, plus invCode; a blank or null invCode is sent but
	 * left out of the signature.
	 */
	public void doRegistAction(AsyncHttpResponseHandler hander, String userName,
			String passWord, String invCode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", userName);
		params.put("password", passWord);
		params.put("invCode", invCode);
		params.put("clientKind",
				String.valueOf(Utility.report.getClientKind()));
		params.put("partnerId", String.valueOf(Utility.report.getPartnerId()));
		params.put("clientId", String.valueOf(Utility.report.getClientId()));
		getInstance().postSecure(URI_REGIST, getAsyncMap(params), hander);
	}

	public void doSnsLoginAction(AsyncHttpResponseHandler hander, String kind,
			String uid, String nickName) {
		// Passes a null snsUrl, which getSignParam skips, so it never enters the signature.
		doSnsLoginAction(hander, kind, uid, nickName, null);
	}

	public void doSnsLoginAction(AsyncHttpResponseHandler hander, String kind,
			String uid, String nickName, String snsUrl) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("snsType", kind);
		params.put("snsUsername", uid);
		params.put("nickname", nickName);
		params.put("snsUrl", snsUrl);
		params.put("clientKind",
				String.valueOf(Utility.report.getClientKind()));
		params.put("partnerId", String.valueOf(Utility.report.getPartnerId()));
		params.put("clientId", String.valueOf(Utility.report.getClientId()));
		// Uses the plain GET route on BASE_URL, and shares its endpoint with doWeChatLoginAction.
		getInstance().get(URI_SNS_LOGIN, getAsyncMap(params), hander);
	}

	// 微信登录: 服务器用微信给的code换取用户
	public void doWeChatLoginAction(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		// Calls put on the caller's map before anything else, so params must be non-null here,
		// unlike the methods that hand params straight to getAsyncMap.
		params.put("snsType", UserKindEnum.weChat.getKindStr());
		getInstance().get(URI_SNS_LOGIN, getAsyncMap(params), hander);
	}

	public void doSnsBindAction(AsyncHttpResponseHandler hander, String kind,
			String uid, String nickName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("snsType", kind);
		params.put("snsUsername", uid);
		// Takes the id of the signed-in user from Utility.user, so the third-party account is
		// bound to whoever is signed in when the call is made.
		params.put("userId", String.valueOf(Utility.user.getUserid()));
		params.put("clientKind",
				String.valueOf(Utility.report.getClientKind()));
		params.put("partnerId", String.valueOf(Utility.report.getPartnerId()));
		params.put("clientId", String.valueOf(Utility.report.getClientId()));
		getInstance().get(URI_SNS_BIND, getAsyncMap(params), hander);
	}

	public void doGetUserDetailAction(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_GET_USERDETAIL, getAsyncMap(params), hander);
	}

	public void searchRoomList(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_SEARCH_ROOM, getAsyncMap(params), hander);
	}

	public void getUserAccount(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_USER_ACCOUNT, getAsyncMap(params), hander);
	}

	/**
	 * Params must be non-null, since get is called on it before getAsyncMap.
	 */
	public void getGiftListByParter(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		// Chooses the endpoint by the text of parterId: "55" goes to URI_GIFT_LIST, "11" goes to
		// URI_GIFT_LIST_TV, and any other value, or a missing key, falls through to
		// URI_GIFT_LIST_PARTER; in each case the full map, parterId included, is signed and sent.
		if (params.get("parterId") != null) {
			// Compares exact text, so " 55" or "055" does not match and takes the fallback path.
			if (params.get("parterId").toString().equals("55")) {
				getInstance().get(URI_GIFT_LIST, getAsyncMap(params), hander);
				return;
			}
			if (params.get("parterId").toString().equals("11")) {
				getInstance().get(URI_GIFT_LIST_TV, getAsyncMap(params), hander);
				return;
			}
		}
		getInstance().get(URI_GIFT_LIST_PARTER, getAsyncMap(params), hander);
	}

	public void getFansRankList(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_RANK_FANS_LIST, getAsyncMap(params), hander);
	}

	public void getUserHonorList(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_USER_HONOR_LIST, getAsyncMap(params), hander);
	}

	public void getRankList(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_RANK_LIST, getAsyncMap(params), hander);
	}

	public void getGiftRankList(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_RANK_GIFT_LIST, getAsyncMap(params), hander);
	}

	/**
	 * Signed with usersign only, like the other no-argument list calls.
	 */
	public void getAllCarList(AsyncHttpResponseHandler hander) {
		getInstance().get(URI_ALL_CARLIST, getAsyncMap(null), hander);
	}

	/**
	 * The caller's RequestParams go out as given, with no usersign or sign added, so any fields
	 * the server checks must already be in them.
	 */
	public void doUploadAvatar(RequestParams params,
			AsyncHttpResponseHandler hander) {
		getInstance().post(URI_UPLOAD_PHOTO, params, hander);
	}

	/**
	 * The built-in handler only logs the success body at verbose level, so the caller gets no
	 * result and failures reach no code here.
	 */
	public void doUploadAvatar(RequestParams params) {
		getInstance().post(URI_UPLOAD_PHOTO, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						Log.v("doUploadAvatar", content);
					}
				});
	}

	/**
	 * Same pattern as the one-argument doUploadAvatar, posting to the album path instead.
	 */
	public void doUploadAlbum(RequestParams params) {
		getInstance().post(URI_UPLOAD_ALBUM, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						Log.v("doUploadAlbum", content);
					}
				});
	}

	public void doChangePassAction(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		// Whatever the caller put in the map, passwords included, goes in a POST body over
		// SECURE_BASE_URL, signed like every other mapped call.
		getInstance().postSecure(URI_CHANGE_PASS, getAsyncMap(params), hander);
	}

	public void doUpdateUserPost(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		// Plain POST to BASE_URL, so the fields travel in the body rather than the query string.
		getInstance().post(URI_UPDATE_INFO, getAsyncMap(params), hander);
	}

	// 提交客户端基本信息
	// userId: 用户ID
	// clientKind: 客户端种类
	// partnerId: 合作商ID
	// clientId: 客户端ID
	// productId: product ID
	// version: 版本号
	// isNew: 是否是新用户
	public void doReportStart() {
		// Every field comes from Utility.user or Utility.report, so these must hold current values
		// before the call.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(Utility.user.getUserid()));
		params.put("clientKind",
				String.valueOf(Utility.report.getClientKind()));
		params.put("partnerId", String.valueOf(Utility.report.getPartnerId()));
		params.put("clientId", String.valueOf(Utility.report.getClientId()));
		params.put("productId", String.valueOf(Utility.report.getProductId()));
		params.put("version", String.valueOf(Utility.report.getVersion()));
		params.put("isNew", String.valueOf(Utility.report.getIsNew()));
		// The reply goes to a new ApiHandler, not to any caller, since this method takes no
		// handler.
		getInstance().post(URI_REPORT_START, getAsyncMap(params),
				new ApiHandler());
	}

	/**
	 * Joins apiEggHost and URI_EGG directly and uses the shared client, so the host is separate
	 * from every base above and the params are sent unsigned.
	 */
	public void doEggBroken(AsyncHttpResponseHandler hander, RequestParams params) {
		String url = apiEggHost + URI_EGG;
		client.get(url, params, hander);
	}

	public void getUserCarList(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_USER_CARLIST, getAsyncMap(params), hander);
	}

	public void getAdsList(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_ADS, getAsyncMap(params), hander);
	}

	public void doBuyCarAction(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_BUY_CAR, getAsyncMap(params), hander);
	}

	public void doAddAttentionAction(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_addAttention, getAsyncMap(params), hander);
	}

	public void doDelAttentionAction(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_delAttention, getAsyncMap(params), hander);
	}

	public void doAddAttAction(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_ADD_ATT, getAsyncMap(params), hander);
	}

	public void doDelAttAction(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_DEL_ATT, getAsyncMap(params), hander);
	}

	public void getAttentions(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_ATTENTS, getAsyncMap(params), hander);
	}

	public void getFansList(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_FANS, getAsyncMap(params), hander);
	}

	// 设置座驾
	// userId: 用户ID
	// carId: 座驾ID
	public void doSetCarAction(AsyncHttpResponseHandler hander, String carId) {
		// Only userId and carId are set here, so the signature covers them and the usersign added
		// by getAsyncMap.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(Utility.user.getUserid()));
		params.put("carId", carId);
		getInstance().get(URI_SET_CAR, getAsyncMap(params), hander);
	}

	public void doCareCarAction(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_CAR_CARE, getAsyncMap(params), hander);
	}

	/**
	 * The URL must already be absolute; no base, no params and no sign are added.
	 */
	public void doGetJsonByUrl(AsyncHttpResponseHandler hander, String url) {
		client.get(url, null, hander);
	}

	public void getHostStarList(AsyncHttpResponseHandler hander) {
		getInstance().get(URI_HostStar, getAsyncMap(null), hander);
	}

	// 一键充值
	// payMoney: 充值金额
	// userId: 用户ID
	// clientKind: 客户端种类
	// roomId: 房间ID
	public void doBillAction(AsyncHttpResponseHandler hander, String amount,
			int roomId) {
		Map<String, String> params = new HashMap<String, String>();
		// amount is already a String, so valueOf only changes a null amount, which becomes the
		// four-letter text "null" and is signed and sent as that text.
		params.put("payMoney", String.valueOf(amount));
		params.put("userId", String.valueOf(Utility.user.getUserid()));
		params.put("clientKind",
				String.valueOf(Utility.report.getClientKind()));
		// The int roomId is turned into decimal text, so 0 is sent as "0" and is not skipped by
		// the blank-value rule.
		params.put("roomId", String.valueOf(roomId));
		getInstance().get(URI_BILL_PAY, getAsyncMap(params), hander);
	}

	public void getUserTaskList(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_USER_TASK, getAsyncMap(params), hander);
	}

	public void getShareList(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		// Goes to SHARE_BASE_URL but is signed by the same getAsyncMap as the main API calls.
		getInstance().get2(URI_SHARE_LIST, getAsyncMap(params), hander);
	}

	public void getCommentList(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get2(URI_COMMENT_LIST, getAsyncMap(params), hander);
	}

	// 点赞
	public void doLikeAction(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get2(URI_SHARE_LIKE, getAsyncMap(params), hander);
	}

	// 评论留言
	public void doCommentAction(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		// A POST, unlike the share reads above, so the comment text travels in the body.
		getInstance().post2(URI_SHARE_COMMENT, getAsyncMap(params), hander);
	}

	public void doPlayAction(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		// A null handler is replaced by a new ApiHandler, so callers may fire this without waiting
		// for a reply.
		getInstance().post2(URI_SHARE_PLAY, getAsyncMap(params), hander == null ? new ApiHandler() : hander);
	}

	public void doGiftSendAction(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		// Gift and package actions all POST to the share host, not to BASE_URL.
		getInstance().post2(URI_GIFT_SEND, getAsyncMap(params), hander);
	}

	public void doPackageGetAction(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().post2(URI_PACKAGE_GET, getAsyncMap(params), hander);
	}

	public void doPackageSendAction(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().post2(URI_PACKAGE_SEND, getAsyncMap(params), hander);
	}

	public void doPackageAllAction(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().post2(URI_PACKAGE_ALL, getAsyncMap(params), hander);
	}

	public void doUploadSoundAction(RequestParams params,
			AsyncHttpResponseHandler hander) {
		// Like the avatar upload, the params are sent unsigned, here to the share host.
		getInstance().post2(URI_SOUND_UPLOAD, params, hander);
	}

	public void doUploadPicAction(RequestParams params,
			AsyncHttpResponseHandler hander) {
		getInstance().post2(URI_PIC_UPLOAD, params, hander);
	}

	public void getShareById(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get2(URI_SHARE_GET_BYID, getAsyncMap(params), hander);
	}

	public void getEmoList(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get2(URI_EMO_LIST, getAsyncMap(params), hander);
	}

	public void getEmoDetailList(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get2(URI_EMO_DETAIL, getAsyncMap(params), hander);
	}

	public void getUserShareList(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get2(URI_USER_SHARE_LIST, getAsyncMap(params), hander);
	}

	public void getShareGiftList(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get2(URI_SHAREGIFT_LIST, getAsyncMap(params), hander);
	}

	public void searchRoomAllList(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		// Although its path begins with "/room2", this goes through get2 to the share host, not to
		// BASE_URL.
		getInstance().get2(URI_SEARCH_ROOM_ALL, getAsyncMap(params), hander);
	}

	public void getUserAlbum(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		// Album reads use BASE_URL, while album uploads go through doUploadAlbum unsigned.
		getInstance().get(URI_ALBUM, getAsyncMap(params), hander);
	}

	public void doShareSearchAction(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get2(URI_SHARE_SEARCH, getAsyncMap(params), hander);
	}

	public void getLivingRoomListIndex(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		// Main API base, like the other live-room list calls.
		getInstance().get(URI_LIVING_ROOM_INDEX, getAsyncMap(params), hander);
	}

	public void getGameList(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_GAME_LIST, getAsyncMap(params), hander);
	}

	public void getFamilyInfoList(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		// All family calls are signed GETs on BASE_URL, even the join, quit, buy and wear actions
		// that change state.
		getInstance().get(URI_FAMILY_LIST, getAsyncMap(params), hander);
	}

	public void getFamilyMeList(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_FAMILY_ME_LIST, getAsyncMap(params), hander);
	}

	public void getFamilyRoomList(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_FAMILY_ROOM_LIST, getAsyncMap(params), hander);
	}

	public void getFamilyHostManagerList(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_FAMILY_MANAGER_LIST, getAsyncMap(params), hander);
	}

	public void doGetFamilyDetailAction(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_FAMILY_DETAIL, getAsyncMap(params), hander);
	}

	public void doFamilyJoinAction(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_FAMILY_JOIN, getAsyncMap(params), hander);
	}

	public void doFamilyQuitAction(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_FAMILY_QUIT, getAsyncMap(params), hander);
	}

	public void doFamilyBuyAction(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_FAMILY_BUY, getAsyncMap(params), hander);
	}

	public void doFamilyWearAction(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_FAMILY_WEAR, getAsyncMap(params), hander);
	}

	public void doFamilyHornorAction(AsyncHttpResponseHandler hander,
			Map<String, String> params) {
		getInstance().get(URI_FAMILY_HONOR, getAsyncMap(params), hander);
	}

	// category: 榜单类别, 也在params中
	public void getFamilyRankList(AsyncHttpResponseHandler hander,
			Map<String, String> params, int category) {
		// Only the params map reaches the request, so the server receives whatever list type the
		// caller put there.
		getInstance().get(URI_FAMILY_RANK, getAsyncMap(params), hander);
	}

	// category: 榜单类别, 也在params中
	public void getFamilyInsideRankList(AsyncHttpResponseHandler hander,
			Map<String, String> params, int category) {
		getInstance().get(URI_FAMILY_INSIDE_RANK, getAsyncMap(params), hander);
	}

	/**
	 * Lets other code build share-host links with the same base used by get2 and post2.
	 */
	public static String getShareBaseUrl() {
		return SHARE_BASE_URL;
	}

	/**
	 * Returns the bare host with no scheme or port.
	 */
	public static String getImUrl() {
		return IM_URL;
	}
}
