/*
 * Describes one gift, built from a JSON object or a Parcel, with a cache path that falls back to
 * the main image URL. The same class serves as a Comparator that orders gifts by ordernum from
 * highest to lowest. Only the eight server-provided fields travel through a Parcel. version,
 * packageKind, cachePath and num are set separately through setters.
 */
package com.telvivex.sdk.dal;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONObject;

public class Gift implements Serializable, Comparator, Parcelable {

	/**
	 * 
	 * stageid 礼物id stagename 礼物名称 stagetype 礼物类型 price 礼物价格 imageurl
	 * 礼物图片地址 imageurl2 礼物图片地址 unit 单位 ordernum 礼物排位显示
	 * 
	 */
	private static final long serialVersionUID = -8167433974499965405L;
	private int stageid;
	private String stagename;
	private int stagetype;
	private int price;
	private String imageurl;
	private String imageurl2;
	private String unit;
	private int ordernum;
	private int version;
	private int packageKind;
	private String cachePath; // 当前缓存路径，和原来的imageurl做区分，为空时取imageurl
	private int num;

	public Gift() {
	}

	public Gift(JSONObject obj) {
		try {
			stageid = obj.getInt("stageid");
			stagename = obj.getString("stagename");
			stagetype = obj.getInt("stagetype");
			price = obj.getInt("price");
			// The key names cross over: "imageurl4" fills imageurl and "imageurl" fills imageurl2.
			// Any exception is printed and stops parsing, leaving later fields at 0 or null.
			imageurl = obj.getString("imageurl4");
			imageurl2 = obj.getString("imageurl");
			unit = obj.getString("unit");
			ordernum = obj.getInt("ordernum");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getStageid() {
		return stageid;
	}

	public void setStageid(int stageid) {
		this.stageid = stageid;
	}

	public String getStagename() {
		return stagename;
	}

	public void setStagename(String stagename) {
		this.stagename = stagename;
	}

	public int getStagetype() {
		return stagetype;
	}

	public void setStagetype(int stagetype) {
		this.stagetype = stagetype;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public int getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(int ordernum) {
		this.ordernum = ordernum;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getImageurl2() {
		return imageurl2;
	}

	public void setImageurl2(String imageurl2) {
		this.imageurl2 = imageurl2;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getCachePath() {
		// An empty string counts as unset, so both null and "" return imageurl.
		return cachePath == null || cachePath.equals("") ? imageurl : cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		Gift a = (Gift) arg0;
		Gift b = (Gift) arg1;
		// Sorts in descending ordernum: with a at 2 and b at 5 the result is 3, so a sorts after
		// b. The comparing instance's own fields are not used.
		return b.getOrdernum() - a.getOrdernum();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of writes must match the reads in Gift(Parcel). version, packageKind,
		// cachePath and num are not written, so an unparcelled gift has them at 0 or null.
		dest.writeInt(stageid);
		dest.writeString(stagename);
		dest.writeInt(stagetype);
		dest.writeInt(price);
		dest.writeString(imageurl);
		dest.writeString(imageurl2);
		dest.writeString(unit);
		dest.writeInt(ordernum);
	}

	public static final Parcelable.Creator<Gift> CREATOR = new Creator<Gift>() {

		@Override
		public Gift createFromParcel(Parcel source) {
			return new Gift(source);
		}

		@Override
		public Gift[] newArray(int size) {
			return new Gift[size];
		}
	};

	/**
	 * Reads the fields in the same order writeToParcel wrote them; changing one side alone shifts
	 * every later value.
	 */
	public Gift(Parcel obj) {
		try {
			stageid = obj.readInt();
			stagename = obj.readString();
			stagetype = obj.readInt();
			price = obj.readInt();
			imageurl = obj.readString();
			imageurl2 = obj.readString();
			unit = obj.readString();
			ordernum = obj.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getPackageKind() {
		return packageKind;
	}

	public void setPackageKind(int packageKind) {
		this.packageKind = packageKind;
	}
}
