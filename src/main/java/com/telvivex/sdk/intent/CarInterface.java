package com.telvivex.sdk.intent;

import com.telvivex.sdk.dal.Car;

/**
 * 座驾列表的宿主: 点击一辆车时, 未过期则设为当前座驾, 已过期(effectDay < 0)则维护
 */
public interface CarInterface {

	/**
	 * An effectDay below 0 means expired, and the host maintains the car instead of selecting it.
	 */
	void setCarAction(Car car, int effectDay);
}
