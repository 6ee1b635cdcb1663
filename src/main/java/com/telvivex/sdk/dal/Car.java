/*
 * Data object for one car, filled either by setters or from a JSON object in one of two key
 * layouts. The list adapter reads its name, image URL, state and end time to build its rows.
 */
package com.telvivex.sdk.dal;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 汽车对象.
 */
public class Car implements Serializable {

	/**
	 * @Fields serialVersionUID : 序列化id
	 */
	private static final long serialVersionUID = 4467805861747806136L;
	private int CarID; // 汽车标识符
	private String CarName; // 汽车名称
	private int CarPrice; // 汽车价格
	private String CarImage; // 汽车图片地址
	private int CarState; // 当前汽车状态（3代表正在使用）
	private int carimageid; // 汽车图片标识符
	private String endTime; // 汽车截至时间

	private int ItemID; // 道具标识符
	private String carPngImage1; // 汽车图片地址



	public Car() {

	}

	/**
	 * Reads the six keys in order. A missing key throws, the exception is printed, and that field
	 * and every later one stay at 0 or null. endTime and ItemID are not read here, so they remain
	 * null and 0.
	 */
	public Car(JSONObject obj) {
		try {
			CarID = obj.getInt("CarID");
			CarName = obj.getString("CarName");
			CarPrice = obj.getInt("CarPrice");
			CarImage = obj.getString("CarImage");
			CarState = obj.getInt("CarState");
			carimageid = obj.getInt("carimageid");
			if(obj.has("carPngImage1"))
				carPngImage1 = obj.getString("carPngImage1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 按kind（0或1）解析不同格式的汽车信息
	public Car(JSONObject obj, int kind) {
		try {
			if (kind == 0) {
				CarID = obj.getInt("CarID");
				CarName = obj.getString("CarName");
				CarImage = obj.getString("CarImage");
				carimageid = obj.getInt("carimageid");
			} else if (kind == 1) {
				CarID = obj.getInt("CarID");
				CarName = obj.getString("CarName");
				CarPrice = obj.getInt("Price");
				if(obj.has("carPngImage1"))
					carPngImage1 = obj.getString("carPngImage1");
				if(obj.has("ItemID"))
					ItemID = obj.getInt("ItemID");
				CarImage = obj.getString("CarImage");
				CarState = obj.getInt("CarState");
				carimageid = obj.getInt("carimageid");
				endTime = obj.getString("endTime");
			}
		} catch (JSONException e) {
		}
	}

	public int getCarID() {
		return CarID;
	}

	public void setCarID(int carID) {
		CarID = carID;
	}

	public String getCarName() {
		return CarName;
	}

	public void setCarName(String carName) {
		CarName = carName;
	}

	public int getCarPrice() {
		return CarPrice;
	}

	public void setCarPrice(int carPrice) {
		CarPrice = carPrice;
	}

	public String getCarImage() {
		return CarImage;
	}

	public void setCarImage(String carImage) {
		CarImage = carImage;
	}

	public int getCarState() {
		return CarState;
	}

	public void setCarState(int carState) {
		CarState = carState;
	}

	public int getCarimageid() {
		return carimageid;
	}

	public void setCarimageid(int carimageid) {
		this.carimageid = carimageid;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getCarPngImage1() {
		return carPngImage1;
	}

	public void setCarPngImage1(String carPngImage1) {
		this.carPngImage1 = carPngImage1;
	}

	public int getItemID() {
		return ItemID;
	}

	public void setItemID(int itemID) {
		ItemID = itemID;
	}


}
