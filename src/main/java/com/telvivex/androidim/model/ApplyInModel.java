/*
 * Join request for a fan group: the request text and a timestamp added to the base fields.
 */
package com.telvivex.androidim.model;

/**
 * 申请加入粉丝群.
 */
public class ApplyInModel extends BaseModel {
	private String content;
	private long timestap;

	public void setContent(String content) {
		this.content = content;
	}

	public void setTimestap(long timestap) {
		this.timestap = timestap;
	}

}
