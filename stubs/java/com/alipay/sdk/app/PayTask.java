// Stand-in for Alipay's PayTask (a pay service, not served): pay answers unpaid (resultStatus 6001) unless a test set another status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String testResultStatus;

	public PayTask(Activity activity) {
	}

	public static void testSetResultStatus(String resultStatus) {
		testResultStatus = resultStatus;
	}

	public String pay(String orderInfo) {
		if (testResultStatus != null) {
			return "resultStatus={" + testResultStatus + "};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={支付未完成};result={}";
	}
}
