/*
 * Holds a single server address and port, set field by field; Room keeps a list of these in
 * srvlist. A new instance has a null address and port 0.
 */
package com.telvivex.sdk.dal;

import java.io.Serializable;

/**
 * 服务器地址和端口.
 */
public class TsIpAndPort implements Serializable {

	private static final long serialVersionUID = 4467805861757916139L;
	private String ipaddress;
	private int port;

	public String getIpaddress() {
		return ipaddress;
	}

	public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

}
