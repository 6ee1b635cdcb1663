/*
 * Turns the server's JSON response strings into the SDK's model objects and lists. Each public
 * method parses the raw text with org.json and reads its "info" member, which is an array or an
 * object depending on the call. It then builds one model per element by handing that JSON to the
 * model's constructor, or fills a User or ReturnMessage field by field. Parse errors and missing
 * keys are caught and swallowed, so callers get an empty or partly filled list, a default object,
 * a number or null instead of an exception. Several methods treat a top-level "code" of 0 as
 * success, and two also write shared static fields on Utility.
 */
package com.telvivex.sdk.data;

import com.telvivex.sdk.bo.CommentBo;
import com.telvivex.sdk.bo.PackageBo;
import com.telvivex.sdk.bo.ShareBo;
import com.telvivex.sdk.bo.ShareGiftBo;
import com.telvivex.sdk.dal.ActiveEvent;
import com.telvivex.sdk.dal.AdsItem;
import com.telvivex.sdk.dal.BaseInfo;
import com.telvivex.sdk.dal.Car;
import com.telvivex.sdk.dal.Channel;
import com.telvivex.sdk.dal.FamilyInfo;
import com.telvivex.sdk.dal.FamilyInsideRank;
import com.telvivex.sdk.dal.FamilyManager;
import com.telvivex.sdk.dal.Game;
import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.dal.HostStarInfo;
import com.telvivex.sdk.dal.LevelInfo;
import com.telvivex.sdk.dal.ReturnMessage;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.dal.RoomRich;
import com.telvivex.sdk.dal.Task;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.dal.UserHonor;
import com.telvivex.sdk.util.MyLog;
import com.telvivex.sdk.util.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接口数据解析类
 */
public class ApiData {
	/**
	 * Holds the one instance handed out by getInstance; it stays null until the first call.
	 */
	private static ApiData apiData = null;

	/**
	 * Private, so instances come only from getInstance; the class keeps no per-instance state, and
	 * every method works only from its argument.
	 */
	private ApiData() {

	}

	public static ApiData getInstance() {
		// The instance is created on the first call, and later calls return that same object.
		if (apiData == null) {
			apiData = new ApiData();
		}
		return apiData;
	}
	/**
	 * 获取APP基本配置信息
	 */
	public BaseInfo getAppBaseInfo(String respone){
		// This default BaseInfo is returned if the text is not JSON or has no "info" object, so
		// this method never returns null.
		BaseInfo baseInfo = new BaseInfo();
		try {
			JSONObject json = new JSONObject(respone);
			JSONObject jsonInfo = json.getJSONObject("info");
			baseInfo = new BaseInfo(jsonInfo);
		} catch (Exception e) {
		}
		return baseInfo;
	}
	
	/**
	 * 获取活动列表
	 */
	public List<ActiveEvent> getActiveList(String respone){
		List<ActiveEvent> activeList = new ArrayList<ActiveEvent>();
		try{
			JSONObject json = new JSONObject(respone);
			// The cast expects "info" to be an array; anything else throws ClassCastException,
			// which is caught like a parse error.
			JSONArray jsons = (JSONArray) json.get("info");
			// One millisecond timestamp is taken before the loop and passed to every ActiveEvent,
			// so all items from one response share the same time value.
			String _time = String.valueOf(new Date().getTime());
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject _json = jsons.getJSONObject(i);
				ActiveEvent room = new ActiveEvent(_json, _time);
				activeList.add(room);
			}
			// If an element fails partway through, the catch falls through to the same list, so
			// the items built before that element are still returned.
			return activeList;
		}catch(Exception e){
		}
		return activeList;
	}
	
	/*
	 * 获取总个数
	 */
	public int doGetInfoListSize(String respone) {
		// Zero is returned both for a real total of zero and for any parse failure, so callers
		// cannot tell the two apart.
		int result = 0;
		try {
			JSONObject json = new JSONObject(respone);
			JSONObject jsonInfo=json.getJSONObject("info");
			result = jsonInfo.getInt("totalSize");
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 获取房间列表
	 */
	public List<Room> doParseRoomList(String respone) {
		List<Room> roomList = new ArrayList<Room>();
		try {
			JSONObject jsonObj = new JSONObject(respone);
			JSONObject infojson = jsonObj.getJSONObject("info");
			// The rooms sit one level down, under info.roomList, not directly under info.
			JSONArray jsons = (JSONArray) infojson.get("roomList");
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject _json = jsons.getJSONObject(i);
				Room room = new Room(_json);
				roomList.add(room);
			}
			 
		} catch (Exception e) {
		}
		return roomList;
	}

	/**
	 * 登入
	 */
	public User doParseUser(String respone) {
		User user = new User();
		// The code starts at 1, so text that is not JSON or has no "code" reads as a failure; the
		// server's code replaces it once it is parsed, and only 0 is success.
		user.setReturnCode(1);
		try {
			JSONObject jsonObj = new JSONObject(respone);
			user.setReturnCode(jsonObj.getInt("code"));
			if (user.getReturnCode() == 0) {
				JSONObject json = jsonObj.getJSONObject("info");
				// These keys are required: getInt or getString throws if one is missing, which
				// ends parsing with code 0 already set and only the earlier fields filled.
				user.setUserid(json.getInt("UserId"));
				user.setUsername(json.getString("UserName"));
				user.setNickname(json.getString("Nick"));
				user.setGrade(json.getInt("Grade"));
				user.setFansNum(json.getInt("FansNum"));
				user.setAttentionNum(json.getInt("AttentionNum"));
				user.setStarlevel(json.getInt("starlevel"));
				user.setSex(json.getInt("sex"));
				user.setFlag(json.getInt("flag"));
				user.setToken(json.getString("token"));
				user.setAvarter(json.getString("PicUrl"));
				user.setExp(json.getLong("exp"));//用户经验值
				// The car is read only when the key exists and its string form is not blank, so an
				// empty-string value is skipped instead of making getJSONObject throw.
				if(json.has("car") && json.get("car")!=null && !"".equals(json.getString("car").trim())){
					JSONObject carjson = json.getJSONObject("car");
					// Login uses the two-argument Car constructor with 0, while getUserCarList
					// passes 1 and getAllCarList uses the one-argument form.
					Car userCar = new Car(carjson,0);
					user.setCarInfo(userCar);
				}
				if(json.has("sign") && json.get("sign")!=null){
					user.setSign(json.getString("sign"));
				}
				if(json.has("imKey") && json.get("imKey")!=null){
					user.setImKey(json.getString("imKey"));
				}
				// The keys from here on are optional; when one is absent, the User keeps whatever
				// default its own class gives that field.
				if(json.has("openId")){
					user.setOpenId(json.getString("openId"));
				}
				if(json.has("hdflag")){
					user.setHdflag(json.getInt("hdflag"));
				}
				if(json.has("Account")){
					user.setAmount(json.getInt("Account"));
				}
				if(json.has("richlevel")){
					user.setRichLevel(json.getInt("richlevel"));//土豪等级
				}
			} else {
				// The message is read only on a nonzero code; if "message" is missing, getString
				// throws and the user keeps the server code with no message set.
				user.setMessage((jsonObj.getString("message")==null)?"出现错误!":jsonObj.getString("message"));
			}
		} catch (Exception e) {
		}
		return user;
	}
	
	/**
	 * 获取频道列表
	 */
	public List<Channel> getChannelList(String respone){
		List<Channel> channelList = new ArrayList<Channel>();
		try {
			JSONObject json = new JSONObject(respone);
			JSONObject jsonInfo = json.getJSONObject("info");
			JSONArray jsons = (JSONArray) jsonInfo.get("childList");
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject _json = jsons.getJSONObject(i);
				Channel room = new Channel(_json);
				channelList.add(room);
			}
			// The shared static Utility.onlineUser is set only after every channel has parsed; if
			// "totalNum" is missing, the full list is still returned through the catch path.
			Utility.onlineUser = jsonInfo.getInt("totalNum");
			return channelList;
		} catch (Exception e) {
		}
		return channelList;
	}
	
	/**
	 * 获取频道列表
	 */
	public List<Channel> getChannelList2(String respone){
		List<Channel> channelList = new ArrayList<Channel>();
		try {
			// A fixed first entry with id 0 and label 首页 always comes before the server's
			// channels, so even a failed parse returns a one-item list.
			Channel channel = new Channel(0,"首页");
			channelList.add(channel);
			JSONObject json = new JSONObject(respone);
			JSONObject jsonInfo = json.getJSONObject("info");
			JSONArray jsons = (JSONArray) jsonInfo.get("childList");
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject _json = jsons.getJSONObject(i);
				Channel room = new Channel(_json);
				// With server levels 1, 2, 2, only the two level-2 channels are added after the
				// fixed first entry.
				if(room.getChnllevel()!=1){//跳过chnllevel为1的频道
					channelList.add(room);
				}
			}
			return channelList;
		} catch (Exception e) {
		}
		return channelList;
	}
	
	/**
	 * 获取用户详情
	 */
	public User doGetUserDetailAction(String respone) {
		User user = new User();
		// Same failure default as doParseUser: 1 until the server's code is read.
		user.setReturnCode(1);
		try {
			JSONObject jsonObj = new JSONObject(respone);
			user.setReturnCode(jsonObj.getInt("code"));
			if (user.getReturnCode() == 0) {
				JSONObject json = jsonObj.getJSONObject("info");
				user.setUserid(json.getInt("UserId"));
				user.setUsername(json.getString("UserName"));
				user.setNickname(json.getString("Nick"));
				user.setGrade(json.getInt("Grade"));
				user.setFansNum(json.getInt("FansNum"));
				user.setAttentionNum(json.getInt("AttentionNum"));
				user.setStarlevel(json.getInt("starlevel"));
				user.setSex(json.getInt("sex"));
				user.setFlag(json.getInt("flag"));
				// Unlike login, token is optional here, and the user's token is replaced only when
				// the response carries one.
				if(json.has("token") && json.get("token")!=null){//更新token
					user.setToken(json.getString("token"));
				}
				user.setAvarter(json.getString("PicUrl"));
				// isadd and exp are required here: a missing key throws and leaves the later
				// optional sections unset.
				user.setIsadd(json.getInt("isadd"));
				user.setExp(json.getLong("exp"));//用户经验值
				
				if(json.has("isonline") && json.get("isonline")!=null){
					user.setIsonline(json.getInt("isonline"));//是否在线
				}
				
				if(json.has("ProfileList") && json.get("ProfileList")!=null){//资料图片列表
					// The profile list is set only for a non-empty array, and only after every
					// element has given a "url"; one bad element leaves the list unset.
					if(json.getJSONArray("ProfileList").length()>0){
						JSONArray jsons = json.getJSONArray("ProfileList");
						List<String> urls = new ArrayList<String>();
						for (int i = 0; i < jsons.length(); i++) {
							urls.add(jsons.getJSONObject(i).getString("url"));
						}
						user.setProfileList(urls);
					}
				}
				
				// Room and level details are built by their own constructors from the nested
				// objects, when those objects are present.
				if(json.has("roomInfo") && json.get("roomInfo")!=null){//房间信息
					JSONObject roomInfo = json.getJSONObject("roomInfo");
					Room room = new Room(roomInfo);
					user.setRoomInfo(room);
				}
				if(json.has("levelinfo") && json.get("levelinfo")!=null){
					JSONObject levelinfo = json.getJSONObject("levelinfo");
					LevelInfo levelInfo = new LevelInfo(levelinfo);
					user.setLevelInfo(levelInfo);
				}
			} else {
				// Unlike doParseUser, the message is read only when the key exists, so a missing
				// message leaves it unset without throwing.
				if(jsonObj.has("message")){
					user.setMessage((jsonObj.getString("message")==null)?"出现错误!":jsonObj.getString("message"));
				}
			}
		} catch (Exception e) {
		}
		return user;
	}

	/**
	 * 获取礼物信息
	 */
	public List<Gift> doParseGift(String respone) {
		List<Gift> giftList = new ArrayList<Gift>();
		try {
			JSONObject jsonObj = new JSONObject(respone);
			// Gifts are read straight from a top-level "info" array; the code member is not
			// checked.
			JSONArray jsons = (JSONArray) jsonObj.get("info");
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject _json = jsons.getJSONObject(i);
				Gift gift = new Gift(_json);
				giftList.add(gift);
			}
		} catch (Exception e) {
		}
		return giftList;
	}

	
	/**
	 * 获取主播荣誉列表
	 */
	public List<UserHonor> doParseUserHonorList(String respone) {
		List<UserHonor> honorList = new ArrayList<UserHonor>();
		try {
			// getJSONArray throws if "info" is not an array, and the catch then returns an empty
			// list.
			JSONArray jsons = new JSONObject(respone).getJSONArray("info");
			for (int i = 0; i < jsons.length(); i++) {
				honorList.add(new UserHonor(jsons.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
		return honorList;
	}

	/**
	 * 获取贡献榜列表
	 */
	public List<RoomRich> doParseRankFans(String respone) {
		List<RoomRich> rankList = new ArrayList<RoomRich>();
		try {
			JSONObject jsonObj = new JSONObject(respone);
			JSONArray jsons = (JSONArray) jsonObj.get("info");
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject _json = jsons.getJSONObject(i);
				// Fan contribution entries use the RoomRich constructor with 2; doParseRank uses
				// the one-argument form and doParseRankGift passes 1.
				RoomRich room = new RoomRich(_json,2);
				rankList.add(room);
			}
		} catch (Exception e) {
		}
		return rankList;
	}
	
	
	/**
	 * 获取排行榜列表
	 */
	public List<RoomRich> doParseRank(String respone) {
		List<RoomRich> rankList = new ArrayList<RoomRich>();
		try {
			JSONObject jsonObj = new JSONObject(respone);
			// The overall rank shares its array layout with doParseRankFans and differs only in
			// which RoomRich constructor it calls.
			JSONArray jsons = (JSONArray) jsonObj.get("info");
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject _json = jsons.getJSONObject(i);
				RoomRich room = new RoomRich(_json);
				rankList.add(room);
			}
		} catch (Exception e) {
		}
		return rankList;
	}
	
	/**
	 * 获取房间内，当前礼物排行榜
	 */
	public List<RoomRich> doParseRankGift(String respone) {
		List<RoomRich> rankList = new ArrayList<RoomRich>();
		try {
			JSONObject jsonObj = new JSONObject(respone);
			// A nonzero code gives an empty list; on success the array is read from info.giftList.
			if(jsonObj.getInt("code") == 0){
				JSONObject json = jsonObj.getJSONObject("info");
				JSONArray jsons = (JSONArray) json.get("giftList");
				for (int i = 0; i < jsons.length(); i++) {
					JSONObject _json = jsons.getJSONObject(i);
					RoomRich room = new RoomRich(_json,1);
					rankList.add(room);
				}
			}
		} catch (Exception e) {
		}
		return rankList;
	}
	
	
	/**
	 * 获取所有座驾信息
	 */
	public List<Car> getAllCarList(String respone){
		List<Car> carList = new ArrayList<Car>();
		try{
			JSONObject json = new JSONObject(respone);
			JSONObject jsonInfo = json.getJSONObject("info");
			JSONArray jsons = (JSONArray) jsonInfo.get("carList");
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject _json = jsons.getJSONObject(i);
				Car car = new Car(_json);
				carList.add(car);
			}
			return carList;
		}catch(Exception e){
		}
		return carList;
	}
	
	/**
	 * 修改密码
	 */
	public ReturnMessage doChangePassAction(String respone) {
		ReturnMessage msg = new ReturnMessage();
		// Starts as a failure so that unparseable text still reports code 1.
		msg.setReturnCode(1);
		try {
			JSONObject jsonObj = new JSONObject(respone);
			msg.setReturnCode(jsonObj.getInt("code"));
			if (msg.getReturnCode() != 0) {
				// On failure this parser reads the text from info.msg, not from the top-level
				// "message" that the other ReturnMessage parsers use.
				JSONObject infoJson = jsonObj.getJSONObject("info");
				msg.setMessage((infoJson.getString("msg")==null)?"出现错误!":infoJson.getString("msg"));
			}
		} catch (Exception e) {
		}
		return msg;
	}
	
	/**
	 * 获取用户余额，失败返回-1
	 */
	public int getUserAccount(String respone) {
		// Only a nonzero code gives -1; text that fails to parse, or a missing "code" or "amount",
		// leaves the starting 0.
		int result = 0;
		try {
			JSONObject jsonObj = new JSONObject(respone);
			if (jsonObj.getInt("code") != 0) {
				result = -1;
			}else{
				result = jsonObj.getJSONObject("info").getInt("amount");
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 获取开通的用户座驾
	 */
	public List<Car> getUserCarList(String respone){
		List<Car> carList = new ArrayList<Car>();
		try{
			JSONObject json = new JSONObject(respone);
			JSONObject jsonInfo = json.getJSONObject("info");
			// Owned cars come from info.userCarList and are built with Car's two-argument
			// constructor and flag 1.
			JSONArray jsons = (JSONArray) jsonInfo.get("userCarList");
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject _json = jsons.getJSONObject(i);
				Car car = new Car(_json,1);
				carList.add(car);
			}
			return carList;
		}catch(Exception e){
		}
		return carList;
	}
	
	/**
	 * 获取滚动内容
	 */
	public List<AdsItem> getAdsList(String respone){
		List<AdsItem> adsList = new ArrayList<AdsItem>();
		try{
			JSONObject json = new JSONObject(respone);
			// The lists are parsed only when "code" exists and equals 0; otherwise an empty list
			// is returned.
			if(json.has("code") && json.getInt("code") == 0){
				JSONObject adsInfo = json.getJSONObject("info");
				JSONArray roomAds = adsInfo.getJSONArray("roomAds");
				for(int i =0;i<roomAds.length();i++){
					AdsItem ads = new AdsItem(roomAds.getJSONObject(i),1);
					// Only room ads whose room status is 1 are kept; for statuses 1, 0, 1 two room
					// ads are added.
					if(ads.getRoom_status() == 1){
						adsList.add(ads);
					}
				}
				// Web ads follow the room ads and are all kept; if "webAds" is missing, the room
				// ads already added are still returned.
				JSONArray webAds = adsInfo.getJSONArray("webAds");
				for(int i =0;i<webAds.length();i++){
					AdsItem ads = new AdsItem(webAds.getJSONObject(i),2);
					adsList.add(ads);
				}
				return adsList;
			}
		}catch(Exception e){
		}
		return adsList;
	}
	
	/**
	 * 购买座驾
	 */
	public ReturnMessage doBuyCarAction(String respone) {
		ReturnMessage msg = new ReturnMessage();
		// Starts as a failure so that unparseable text still reports code 1.
		msg.setReturnCode(1);
		try {
			JSONObject jsonObj = new JSONObject(respone);
			msg.setReturnCode(jsonObj.getInt("code"));
			if (msg.getReturnCode() == 0) {
				// On success the message carries the balance as decimal text, so an amount of 1500
				// becomes "1500".
				msg.setMessage(String.valueOf(jsonObj.getJSONObject("info").getInt("amount")));				
			} else {
				msg.setMessage((jsonObj.getString("message")==null)?"出现错误!":jsonObj.getString("message"));
			}
		} catch (Exception e) {
			// Unlike the other parsers, any exception here sets the generic error text, while the
			// code keeps whatever value it had reached.
			msg.setMessage("出现错误!");
		}
		return msg;
	}
	
	/**
	 * 解析通用返回消息
	 */
	public ReturnMessage doGetReturnMessage(String respone) {
		ReturnMessage msg = new ReturnMessage();
		// The generic parser sets only the code, plus the message when the code is nonzero; a code
		// of 0 leaves the message unset.
		msg.setReturnCode(1);
		try {
			JSONObject jsonObj = new JSONObject(respone);
			msg.setReturnCode(jsonObj.getInt("code"));
			if (msg.getReturnCode() != 0) {
				msg.setMessage((jsonObj.getString("message")==null)?"出现错误!":jsonObj.getString("message"));
			}
		} catch (Exception e) {
		}
		return msg;
	}
	
	/**
	 * 获取某个人关注列表
	 */
	public List<User> getAttentionList(String respone){
		List<User> userList = new ArrayList<User>();
		try{
			JSONObject json = new JSONObject(respone);
			JSONObject jsonInfo = json.getJSONObject("info");
			// Each followed user sits inside a "friendinfo" object within one entry of
			// info.attentionList.
			JSONArray jsons = (JSONArray) jsonInfo.get("attentionList");
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject _json = jsons.getJSONObject(i);
				// Entries whose friendinfo is missing or an empty string are skipped, so the list
				// can be shorter than the array.
				if(_json.has("friendinfo") && !_json.getString("friendinfo").equals("")){
					JSONObject _user = _json.getJSONObject("friendinfo");
					User user = new User(_user);
					userList.add(user);
				}
			}
			return userList;
		}catch(Exception e){
		}
		return userList;
	}
	
	/**
	 * 获取某个人关注列表 转成房间
	 */
	public List<Room> getAttentions(String respone){
		List<Room> userList = new ArrayList<Room>();
		try{
			JSONObject json = new JSONObject(respone);
			JSONObject jsonInfo = json.getJSONObject("info");
			JSONArray jsons = (JSONArray) jsonInfo.get("attentionList");
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject _json = jsons.getJSONObject(i);
				// Each entry is turned into a Room field by field; username fills both the manager
				// name and the room name, and roomflag 6 and hasDetail 1 are fixed.
				Room roon = new Room();
				roon.setMngerid(_json.getInt("userid"));
				roon.setRoomid(_json.getInt("roomid"));
				roon.setLevel(_json.getInt("hostlevel"));
				roon.setOnlineuser(_json.getInt("onlineuser"));
				roon.setIsonline(_json.getInt("isonline"));
				roon.setMngeridname(_json.getString("username"));
				roon.setRoomname(_json.getString("username"));
				roon.setImage(_json.getString("roomimage"));
				roon.setRoomflag(6);
				roon.setHasDetail(1);
				userList.add(roon);
			}
			return userList;
		}catch(Exception e){
		}
		return userList;
	}
	/**
	 * 获取某个人关注列表 转成房间 只要在线的
	 */
	public List<Room> getAttentionsOnline(String respone){
		List<Room> userList = new ArrayList<Room>();
		try{
			JSONObject json = new JSONObject(respone);
			JSONObject jsonInfo = json.getJSONObject("info");
			JSONArray jsons = (JSONArray) jsonInfo.get("attentionList");
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject _json = jsons.getJSONObject(i);
				// Entries whose isonline is not exactly 1 are skipped, but all other fields are
				// filled the same way as in getAttentions.
				if(_json.getInt("isonline") == 1){ //只要在线主播
					Room roon = new Room();
					roon.setMngerid(_json.getInt("userid"));
					roon.setRoomid(_json.getInt("roomid"));
					roon.setLevel(_json.getInt("hostlevel"));
					roon.setOnlineuser(_json.getInt("onlineuser"));
					roon.setIsonline(_json.getInt("isonline"));
					roon.setMngeridname(_json.getString("username"));
					roon.setRoomname(_json.getString("username"));
					roon.setImage(_json.getString("roomimage"));
					roon.setRoomflag(6);
					roon.setHasDetail(1);
					userList.add(roon);
				}
			}
			return userList;
		}catch(Exception e){
		}
		return userList;
	}
	
	/**
	 * 获取某个人的粉丝列表
	 */
	public List<User> getFansList(String respone){
		List<User> userList = new ArrayList<User>();
		try{
			JSONObject json = new JSONObject(respone);
			JSONObject jsonInfo = json.getJSONObject("info");
			// Same layout as getAttentionList, but read from info.fansList.
			JSONArray jsons = (JSONArray) jsonInfo.get("fansList");
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject _json = jsons.getJSONObject(i);
				if(_json.has("friendinfo") && !_json.getString("friendinfo").equals("")){
					JSONObject _user = _json.getJSONObject("friendinfo");
					User user = new User(_user);
					userList.add(user);
				}
			}
			return userList;
		}catch(Exception e){
		}
		return userList;
	}
	
	/**
	 * 主播明星榜
	 */
	public List<HostStarInfo> getHostStarList(String respone){
		List<HostStarInfo> carList = new ArrayList<HostStarInfo>();
		try{
			JSONObject json = new JSONObject(respone);
			// Each star entry is built by HostStarInfo's own constructor from one element of the
			// top-level "info" array.
			JSONArray jsons = (JSONArray) json.get("info");
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject _json = jsons.getJSONObject(i);
				HostStarInfo car = new HostStarInfo(_json);
				carList.add(car);
			}
			return carList;
		}catch(Exception e){
		}
		return carList;
	}
	
	/**
	 * 获取用户任务列表
	 */
	public List<Task> doParseTaskList(final String respone) {
		List<Task> taskList = new ArrayList<Task>();
		try {
			JSONObject jsonObj = new JSONObject(respone);
			// The cast expects a top-level array; a response whose "info" is an object gives an
			// empty list.
			JSONArray jsons = (JSONArray) jsonObj.get("info");
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject _json = jsons.getJSONObject(i);
				Task task = new Task(_json);
				taskList.add(task);
			}
		} catch (Exception e) {
		}
		return taskList;
	}

	/**
	 * 获取游戏列表
	 */
	public List<Game> doParseGameList(final String respone) {
		List<Game> gameList = new ArrayList<Game>();
		try {
			JSONObject jsonObj = new JSONObject(respone);
			// A failing element stops the loop, and the games before it are kept.
			JSONArray jsons = (JSONArray) jsonObj.get("info");
			for (int i = 0; i < jsons.length(); i++) {
				gameList.add(new Game(jsons.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
		return gameList;
	}
	
	/**
	 * 获取所有的分享数据
	 */
	public List<ShareBo> doParseUserBoList(final String respone){
		List<ShareBo> userBoList = new ArrayList<ShareBo>();
		try {
			JSONObject jsonObj = new JSONObject(respone);
			// The shares are read from a top-level "info" array, one ShareBo per element.
			JSONArray jsons = (JSONArray) jsonObj.get("info");
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject _json = jsons.getJSONObject(i);
				ShareBo bo = new ShareBo(_json);
				userBoList.add(bo);
			}
		} catch (Exception e) {
		}
		return userBoList;
	}
	
	/**
	 * 获取某个分享的信息
	 */
	public ShareBo doParseUserBoById(final String respone){
		// Unlike the list parsers, this one returns null when the text cannot be parsed or "info"
		// is not an object.
		ShareBo bo = null;
		try {
			JSONObject json = new JSONObject(respone);
			JSONObject _json = (JSONObject) json.get("info");
			bo = new ShareBo(_json);
		} catch (Exception e) {
		}
		return bo;
	}
	/**
	 * 获取评论列表
	 */
	public List<CommentBo> doParseCommentBoList(final String respone){
		List<CommentBo> userBoList = new ArrayList<CommentBo>();
		try {
			JSONObject jsonObj = new JSONObject(respone);
			JSONArray jsons = (JSONArray) jsonObj.get("info");
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject _json = jsons.getJSONObject(i);
				CommentBo bo = new CommentBo(_json);
				userBoList.add(bo);
			}
		} catch (Exception e) {
			// This parser logs the exception through MyLog before returning whatever was built.
			MyLog.d("doParseCommentBoList", e.toString());
		}
		return userBoList;
	}
	
	/**
	 * 获取分享礼物列表
	 */
	public List<ShareGiftBo> doParseShareGiftList(final String respone){
		List<ShareGiftBo> userBoList = new ArrayList<ShareGiftBo>();
		try {
			JSONObject jsonObj = new JSONObject(respone);
			JSONArray jsons = (JSONArray) jsonObj.get("info");
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject _json = jsons.getJSONObject(i);
				ShareGiftBo bo = new ShareGiftBo(_json);
				userBoList.add(bo);
			}
		} catch (Exception e) {
			// Failures are logged the same way as in doParseCommentBoList.
			MyLog.d("doParseShareGiftList", e.toString());
		}
		return userBoList;
	}
	
	/**
	 * 发送礼物
	 */
	public ReturnMessage doGiftSendAction(String respone) {
		ReturnMessage msg = new ReturnMessage();
		// Starts as a failure so that unparseable text still reports code 1.
		msg.setReturnCode(1);
		try {
			JSONObject jsonObj = new JSONObject(respone);
			msg.setReturnCode(jsonObj.getInt("code"));
			if (msg.getReturnCode() == 0) {
				JSONObject infojson = jsonObj.getJSONObject("info");
				int account = infojson.getInt("account");
				// On success the new balance from info.account is written to the shared static
				// Utility.amount, and no message is set.
				Utility.amount = account;
			} else {
				msg.setMessage((jsonObj.getString("message")==null)?"出现错误!":jsonObj.getString("message"));
			}
		} catch (Exception e) {
		}
		return msg;
	}
	
	/**
	 * 获取背包内礼物
	 */
	public List<PackageBo> doParsePackageBoList(String respone) {
		List<PackageBo> packageBoList = new ArrayList<PackageBo>();
		try {
			JSONObject jsonObj = new JSONObject(respone);
			// Package items come from a top-level "info" array.
			JSONArray jsons = (JSONArray) jsonObj.get("info");
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject _json = jsons.getJSONObject(i);
				PackageBo bo = new PackageBo(_json);
				packageBoList.add(bo);
			}
		} catch (Exception e) {
		}
		return packageBoList;
	}
	
	/**
	 * 背包内礼物转发
	 */
	public ReturnMessage doPackageSendAction(String respone) {
		ReturnMessage msg = new ReturnMessage();
		// Starts as a failure so that unparseable text still reports code 1.
		msg.setReturnCode(1);
		try {
			JSONObject jsonObj = new JSONObject(respone);
			msg.setReturnCode(jsonObj.getInt("code"));
			if (msg.getReturnCode() == 0) {
				JSONObject infojson = jsonObj.getJSONObject("info");
				// On success the whole info object is handed back on the message for the caller to
				// read.
				msg.setInfo(infojson);
			} else {
				msg.setMessage((jsonObj.getString("message")==null)?"出现错误!":jsonObj.getString("message"));
			}
		} catch (Exception e) {
		}
		return msg;
	}
	
	/**
	 * 获取用户相册
	 */
	public List<String> doGetUserAlbumAction(String respone) {
		List<String> urls = new ArrayList<String>();
		try {
			JSONObject jsonObj = new JSONObject(respone);
			// URLs are read only for code 0 and a non-empty albumlist; every other case returns
			// the empty list.
			if(jsonObj.getInt("code") == 0){
				JSONObject json = jsonObj.getJSONObject("info");
				if(json.has("albumlist") && json.get("albumlist")!=null){//列表
					if(json.getJSONArray("albumlist").length()>0){
						JSONArray jsons = json.getJSONArray("albumlist");
						for (int i = 0; i < jsons.length(); i++) {
							urls.add(jsons.getJSONObject(i).getString("url"));
						}
						// This early return hands back the same list as the final return; it only
						// skips the remaining checks.
						return urls;
					}
				}
			}
		} catch (Exception e) {
		}
		return urls;
	}
	
	/**
	 * 获取频道详情
	 */
	public List<Channel> doParseChannelIndexList(String respone){
		List<Channel> roomList = new ArrayList<Channel>();
		try {
			JSONObject json = new JSONObject(respone);
			JSONObject jsonInfo = json.getJSONObject("info");
			JSONArray jsons = (JSONArray) jsonInfo.get("chnlRoomList");
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject _json = jsons.getJSONObject(i);
				// Channel entries come from info.chnlRoomList and use Channel's two-argument
				// constructor with 1, unlike the one-argument form in getChannelList.
				Channel room = new Channel(_json,1);
				roomList.add(room);
			}
		} catch (Exception e) {
		}
		return roomList;
	}
	
	/**
	 * 获取家族列表
	 */
	public List<FamilyInfo> doParseFamilyInfoList(String respone) {
		List<FamilyInfo> familyList = new ArrayList<FamilyInfo>();
		try {
			JSONArray jsons = new JSONObject(respone).getJSONArray("info");
			for (int i = 0; i < jsons.length(); i++) {
				// Each family is built by FamilyInfo's own constructor from one element of the
				// top-level "info" array.
				familyList.add(new FamilyInfo(jsons.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
		return familyList;
	}

	/**
	 * 获取我的家族列表
	 */
	public List<FamilyInfo> doParseFamilyMeList(String respone) {
		// My families share the family-list format, so parsing is delegated to
		// doParseFamilyInfoList.
		return doParseFamilyInfoList(respone);
	}

	/**
	 * 获取家族排行榜
	 */
	public List<FamilyInfo> doParseFamilyRankList(String respone) {
		// The family rank also shares the family-list format and is delegated the same way.
		return doParseFamilyInfoList(respone);
	}

	/**
	 * 获取家族主播房间列表
	 */
	public List<Room> doParseFamilyRoomList(String respone) {
		List<Room> roomList = new ArrayList<Room>();
		try {
			// Family rooms come straight from the "info" array, not from info.roomList as in
			// doParseRoomList.
			JSONArray jsons = new JSONObject(respone).getJSONArray("info");
			for (int i = 0; i < jsons.length(); i++) {
				roomList.add(new Room(jsons.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
		return roomList;
	}

	/**
	 * 获取家族管理者列表
	 */
	public List<FamilyManager> doParseFamilyManagerList(String respone) {
		List<FamilyManager> managerList = new ArrayList<FamilyManager>();
		try {
			// Each manager is built by FamilyManager's own constructor; a failing element stops
			// the loop and keeps the earlier ones.
			JSONArray jsons = new JSONObject(respone).getJSONArray("info");
			for (int i = 0; i < jsons.length(); i++) {
				managerList.add(new FamilyManager(jsons.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
		return managerList;
	}

	/**
	 * 获取家族内排行榜
	 */
	public List<FamilyInsideRank> doParseFamilyInsideRankList(String respone) {
		List<FamilyInsideRank> rankList = new ArrayList<FamilyInsideRank>();
		try {
			// Inside-family ranks follow the same top-level array layout as the other family
			// parsers.
			JSONArray jsons = new JSONObject(respone).getJSONArray("info");
			for (int i = 0; i < jsons.length(); i++) {
				rankList.add(new FamilyInsideRank(jsons.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
		return rankList;
	}

}
