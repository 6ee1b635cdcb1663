/*
 * Holds startup statistics for a client: device id, client id, kinds, partner and product ids,
 * version and a new-install flag. Everything is filled through setters, with no JSON parsing, and
 * unlike the JSON-backed types in this package it is not Serializable.
 */
package com.telvivex.sdk.dal;

/**
 * 客户端启动统计信息
 */
public class StartReport {

	private String deviceId;
	/**
	 * The client id is a long, while the other ids are ints.
	 */
	private long clientId;
	private int clientKind;
	private int partnerId;
	private int productId;
	private String version;
	private int isNew;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public long getClientId() {
		return clientId;
	}

	public void setClientId(long clientId) {
		this.clientId = clientId;
	}

	public int getClientKind() {
		return clientKind;
	}

	public void setClientKind(int clientKind) {
		this.clientKind = clientKind;
	}

	public int getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(int partnerId) {
		this.partnerId = partnerId;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}
}
