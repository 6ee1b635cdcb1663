/*
 * Four partner constants whose kind equals their id; getCurrentParter always returns parter55, so
 * the app runs as kind 55 and partner 55.
 */
package com.telvivex.sdk.util;

/**
 * 合作商: 客户端类型、合作商ID
 */
public enum ParterEnum {

	parter11(11, 11),
	parter51(51, 51),
	parter55(55, 55),
	parter98(98, 98);

	private final int kind;
	private final int parterId;

	private ParterEnum(int kind, int parterId) {
		this.kind = kind;
		this.parterId = parterId;
	}

	// 当前使用的合作商
	public static ParterEnum getCurrentParter() {
		return parter55;
	}

	public int getKind() {
		return kind;
	}

	public int getParterId() {
		return parterId;
	}
}
