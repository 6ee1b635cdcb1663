package com.telvivex.sdk.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvivex.sdk.dal.Car;
import com.telvivex.sdk.dal.User;

/**
 * 高清APP用户KEEPER
 */
public class TelvivexUserKeeper {

	/**
	 * File name shared by every method in this class; the key strings below must match between the
	 * writers and readLastUserInfo.
	 */
	private static final String PREFERENCES_NAME = "UserInfo";

	/**
	 * 保存用户所有信息
	 * 
	 * @param user
	 */
	public static void keepUserInfo(Context context, User user) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// Each put is committed immediately, so if a getter throws partway, the keys written
		// before it stay saved. The exception is caught and the final commit still runs; a null
		// user throws on the first line and writes nothing.
		try {

			editor.putInt("userId", user.getUserid()).commit();
			editor.putString("kind", user.getUserKind()).commit();
			editor.putString("username", user.getUsername()).commit();
			editor.putString("password", user.getPassword()).commit();
			editor.putInt("amount", user.getAmount()).commit();
			editor.putString("avarter", user.getAvarter()).commit();
			editor.putString("nickname", user.getNickname()).commit();
			editor.putInt("grade", user.getGrade()).commit();
			editor.putInt("starlevel", user.getStarlevel()).commit();
			editor.putLong("exp", user.getExp()).commit();
			editor.putString("token", user.getToken()).commit();
			editor.putString("sign", user.getSign()).commit();
			editor.putInt("level", user.getLevel()).commit();
			editor.putInt("flag", user.getFlag()).commit();
			// This is the flag that isLogin() and readLastUserInfo test. It is written after the
			// profile keys, so an exception above leaves it at its previous value.
			editor.putInt("isLogin", 1).commit(); // 标识已经登陆
			// 有爱车信息再保存
			if (user.getCarInfo() != null
					&& user.getCarInfo().getCarimageid() != 0) {

				// Car keys are written only when a car with a non-zero carimageid exists.
				// Otherwise carimageid is set to 0; the old CarID, CarName and CarImage remain,
				// but readLastUserInfo ignores them because it builds a Car only when carimageid >
				// 0.
				editor.putInt("CarID", user.getCarInfo().getCarID()).commit();
				editor.putString("CarName", user.getCarInfo().getCarName())
						.commit();
				editor.putString("CarImage", user.getCarInfo().getCarImage())
						.commit();
				editor.putInt("carimageid", user.getCarInfo().getCarimageid())
						.commit();
			} else {
				editor.putInt("carimageid", 0).commit();
			}

			// Skipped when null, so an imKey saved earlier survives a save of a user that has
			// none.
			if (user.getImKey() != null) {
				editor.putString("imKey", user.getImKey()).commit();
			}

		} catch (Exception e) {

		}
		editor.commit();
	}

	/**
	 * 保存用户小部分内容
	 * 
	 * @param kind
	 * @param username
	 * @param pass
	 */
	public static void keepUserTinyInfo(Context context, String kind,
			String username, String pass) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		try {
			editor.putString("kind", kind).commit();
			editor.putString("username", username).commit();
			editor.putString("password", pass).commit();
		} catch (Exception e) {

		}
		editor.commit();
	}

	/**
	 * 仅保存车辆信息
	 * 
	 * @param context
	 * @param car
	 */
	public static void updateCarInfo(Context context, Car car) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// A null car, or one whose carimageid is 0, changes nothing. Unlike keepUserInfo, this
		// method never resets carimageid to 0.
		if (car != null) {
			try {
				if (car.getCarimageid() != 0) {
					editor.putInt("CarID", car.getCarID()).commit();
					editor.putString("CarName", car.getCarName()).commit();
					editor.putString("CarImage", car.getCarImage()).commit();
					editor.putInt("carimageid", car.getCarimageid())
							.commit();
				}
			} catch (Exception e) {

			}
		}
		editor.commit();
	}

	/**
	 * 仅仅保存用户昵称
	 * 
	 * @param nickName
	 */
	public static void keepUserNick(Context context, String nickName) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString("nickname", nickName).commit();
		editor.commit();
	}

	/**
	 * 保存用户名
	 * 
	 * @param username
	 */
	public static void keepUserName(Context context, String username) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString("username", username);
		editor.commit();
	}

	/**
	 * 保存用户密码
	 * 
	 * @param password
	 */
	public static void keepPassword(Context context, String password) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString("password", password);
		editor.commit();

	}

	/**
	 * 返回上次用户
	 * 
	 * @param context
	 * @return
	 */
	public static User readLastUserInfo(Context context) {
		// Returned as-is when not logged in. Its userId, username, nickname and level also serve
		// as the defaults below, so those fallbacks follow whatever the User(int) constructor
		// sets.
		User user = new User(0);
		if (isLogin(context)) {
			try {
				SharedPreferences pref = context.getSharedPreferences(
						PREFERENCES_NAME, Context.MODE_PRIVATE);
				user.setUserid(pref.getInt("userId", user.getUserid()));
				// "51" is the same fallback kind that readUserKind uses.
				user.setUserKind(pref.getString("kind", "51")); // 设置类型
				user.setUsername(pref.getString("username", user.getUsername()));
				user.setPassword(pref.getString("password", ""));
				user.setAmount(pref.getInt("amount", 0));
				user.setAvarter(pref.getString("avarter", ""));
				user.setNickname(pref.getString("nickname", user.getNickname()));
				user.setGrade(pref.getInt("grade", 0));
				user.setStarlevel(pref.getInt("starlevel", 0));
				user.setExp(pref.getLong("exp", 0));
				user.setToken(pref.getString("token", "0000000000000000000000000000000000000000000000000000000000000000"));
				user.setSign(pref.getString("sign", ""));
				user.setLevel(pref.getInt("level", user.getLevel()));
				user.setFlag(pref.getInt("flag", 0));
				user.setImKey(pref.getString("imKey", ""));
				// A Car is attached only for a positive stored carimageid; otherwise getCarInfo
				// keeps whatever the new User holds.
				if (pref.getInt("carimageid", 0) > 0) {
					Car car = new Car();
					car.setCarID(pref.getInt("CarID", 0));
					car.setCarImage(pref.getString("CarImage", ""));
					car.setCarName(pref.getString("CarName", ""));
					car.setCarimageid(pref.getInt("carimageid", 0));
					user.setCarInfo(car);
				}
			} catch (Exception e) {

			}
		}
		return user;
	}

	/**
	 * 清空信息
	 * 
	 * @param context
	 */
	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Only the flag is reset. Username, password, id and the rest stay on disk, so readUserId
		// and readUserName still return the old values after clear().
		editor.putInt("isLogin", 0);
		editor.commit();
	}

	/**
	 * 检查是否已经登录
	 * 
	 * @param context
	 * @return
	 */
	public static Boolean isLogin(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		int isLogin = pref.getInt("isLogin", 0);
		// Any stored value other than 1, including the default 0 for a missing key, counts as
		// logged out.
		return isLogin == 1 ? true : false;
	}

	/**
	 * 返回ID
	 * 
	 * @param context
	 * @return
	 */
	public static int readUserId(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		int uid = pref.getInt("userId", 0);
		return uid;
	}
	
	/**
	 * 返回用户名
	 * 
	 * @param context
	 * @return
	 */
	public static String readUserName(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		String username = pref.getString("username", "");
		return username;
	}
	
	/**
	 * 返回昵称
	 * 
	 * @param context
	 * @return
	 */
	public static String readNickName(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		String username = pref.getString("nickname", "");
		return username;
	}

	/**
	 * 获取kind
	 * 
	 * @param context
	 * @return
	 */
	public static String readUserKind(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		String userKind = pref.getString("kind", "51");
		// An empty stored kind is treated the same as a missing one and replaced by "51".
		if (userKind.equals("")) {
			userKind = "51";
		}
		return userKind;
	}

}
