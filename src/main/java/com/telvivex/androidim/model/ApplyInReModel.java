/*
 * Reply to a join request: the reply text, which request and which applicant it answers, and the
 * operation kind, all added to the base fields.
 */
package com.telvivex.androidim.model;

/**
 * 管理员回复加入申请.
 */
public class ApplyInReModel extends BaseModel {
	private String content;
	private int applyId;
	private int applyUserId;
	private int opKind;

	public void setContent(String content) {
		this.content = content;
	}

	public void setApplyId(int applyId) {
		this.applyId = applyId;
	}

	public void setApplyUserId(int applyUserId) {
		this.applyUserId = applyUserId;
	}

	public void setOpKind(int opKind) {
		this.opKind = opKind;
	}

}
