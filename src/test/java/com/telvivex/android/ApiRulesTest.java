/*
 * Checks two API rules without the UI or the stub servers: how ApiClient signs a parameter map and
 * how ApiData turns a user reply into a User. The expected signature is rebuilt here with
 * MessageDigest, so the test does not depend on any shared helper.
 */
package com.telvivex.android;

import static org.junit.Assert.assertEquals;

import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.util.Utility;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {

	@Test
	public void signIsMd5OfSortedNonEmptyParamsAndToken() throws Exception {
		// Two entries carry a blank and an empty value; the expected string below leaves both out,
		// so getSignParam must drop them and join only "clientKind=2" and "userId=7".
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", "7");
		params.put("nickname", " ");
		params.put("invCode", "");
		params.put("clientKind", "2");
		// Keys come in sorted order, and Utility.TOKEN is appended with no separator; "%032x"
		// zero-pads the unsigned digest to 32 lowercase hex digits.
		String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
				.digest(("clientKind=2&userId=7" + Utility.TOKEN).getBytes(StandardCharsets.UTF_8))));
		assertEquals(expected, ApiClient.getInstance().getSignParam(params));
	}

	@Test
	public void parseUserOnSuccessAndFailure() {
		User ok = ApiData.getInstance().doParseUser("{\"code\":0,\"info\":{\"UserId\":12,\"UserName\":\"anna\",\"Nick\":\"Anna\","
				+ "\"Grade\":3,\"FansNum\":1,\"AttentionNum\":2,\"starlevel\":0,\"sex\":1,\"flag\":0,\"token\":\"t\","
				+ "\"PicUrl\":\"\",\"exp\":5,\"car\":\"\",\"sign\":\"s\",\"Account\":40}}");
		assertEquals(0, ok.getReturnCode());
		assertEquals(12, ok.getUserid());
		assertEquals("Anna", ok.getNickname());
		assertEquals("s", ok.getSign());
		// "Account" in the reply ends up in getAmount().
		assertEquals(40, ok.getAmount());

		// On a non-zero code, the server's message is kept on the returned User.
		User bad = ApiData.getInstance().doParseUser("{\"code\":1,\"message\":\"密码错误!\"}");
		assertEquals(1, bad.getReturnCode());
		assertEquals("密码错误!", bad.getMessage());
		// Text that is not JSON still yields a User, with return code 1.
		assertEquals(1, ApiData.getInstance().doParseUser("not json").getReturnCode());
	}
}
