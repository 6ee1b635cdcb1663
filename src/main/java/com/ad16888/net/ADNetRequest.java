/*
 * Holds what one HTTP request needs: its URL, method, optional body, headers, query parameters and
 * timeouts. It also declares the callbacks through which the result arrives. Subclasses implement
 * onResponse and onError, while the sender reads the read-only header and parameter views and
 * builds the final address with getUrlWithParas.
 */
package com.ad16888.net;

import com.ad16888.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * 请求信息抽象
 *  请求url
 *  请求参数
 *  请求头
 *  请求方式
 *  请求体
 */
public abstract class ADNetRequest {
	private String url;
	private Method method;
	private byte[] postdata;
	private Map<String, String> headers = new HashMap<String, String>();
	private Map<String, String> params = new HashMap<String, String>();
	private int connectiontimeout;
	private int scokettimeout;
	/**
	 * These views wrap the live maps, so they show later addHeader and addParam calls while
	 * readers cannot change them.
	 */
	private Map<String, String> readonlyHeaders = Collections
			.unmodifiableMap(headers);
	private Map<String, String> readonlyParams = Collections
			.unmodifiableMap(params);

	public enum Method {
		POST(1), GET(2);

		private final int value;

		Method(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public ADNetRequest(String url, Method method, byte[] post_data) {
		this.url = url;
		this.method = method;
		// The body is cloned, so later changes to the caller's array do not alter what is sent;
		// getPostData returns the internal copy itself.
		if (post_data == null) {
			this.postdata = null;
		} else {
			this.postdata = post_data.clone();
		}
	}
	
	public void addHeader(String name,String value){
		// A header whose name or value StringUtil.isEmpty rejects is dropped, and a repeated name
		// replaces the earlier value.
		if (StringUtil.isEmpty(name) || StringUtil.isEmpty(value)) {
			return;
		}
		headers.put(name, value);
	}
	
	public void addParam(String key,String value){
		// Keys and values are not checked here; a null is later encoded as the text "null".
		params.put(key, value);
	}

	public int getConnectionTimeOut() {
		return connectiontimeout;
	}

	public Map<String, String> getHeaders() {
		return readonlyHeaders;
	}

	public Method getMethod() {
		return method;
	}

	public Map<String, String> getParas() {
		return readonlyParams;
	}

	public byte[] getPostData() {
		return postdata;
	}

	public int getSocketTimeOut() {
		return scokettimeout;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * 带参数的访问地址
	 */
	public String getUrlWithParas() {
		String url = getUrl();
		if(getParas().isEmpty()){
			return url;
		}
		// Each pair is appended as key=value followed by "&", and the trailing "&" is cut when
		// joining. For example, "/p" with a → "x y" gives "/p?a=x+y"; a url that already has "?"
		// is joined with "&", and a null url yields only the query. The pair order follows HashMap
		// iteration.
		StringBuilder builder = new StringBuilder();
		for(Map.Entry<String, String> entry : getParas().entrySet()) {
		    builder.append(encodeParam(entry.getKey()));
		    builder.append("=");
		    builder.append(encodeParam(entry.getValue()));
		    builder.append("&");
		}
		if(url == null){
			url = builder.substring(0, builder.length()-1);
		}else{
			if(url.contains("?")){
				url = url+"&"+builder.substring(0, builder.length()-1);
			}else{
				url = url+"?"+builder.substring(0, builder.length()-1);
			}
		}
		return url;
	}

	private static String encodeParam(String s) {
		try {
			// The platform is required to support UTF-8, so this exception does not occur in
			// practice.
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	/**
	 * 请求结果响应
	 * @param response
	 */
	public abstract void onResponse(HttpResponse response);
	/**
	 * 请求异常响应
	 * @param throwable
	 */
	public abstract void onError(Exception throwable);
	/**
	 * 设置链接超时最大毫秒数
	 * @param connectiontimeout
	 */
	public void setConnectionTimeOut(int connectiontimeout) {
		// The sender ignores values of 0 or below.
		this.connectiontimeout = connectiontimeout;
	}
	/**
	 * 设置链接后Socket超时最大毫秒数
	 * @param scokettimeout
	 */
	public void setSocketTimeOut(int scokettimeout) {
		this.scokettimeout = scokettimeout;
	}

}
