/*
 * Room audio and video parameters, copied one by one from the JSON keys that have the same names
 * as the fields.
 */
package com.telvivex.sdk.sockets;

import org.json.JSONObject;

/**
 * 房间音视频参数.
 */
public class RoomAVSetting {

	public int m_btVideoType;
	public int m_nVideoWide;
	public int m_nVideoHeight;
	public int m_btVideoframe;
	public int m_btVideoQuality;
	public int m_btAudioType;
	public int m_nAudioSample;
	public int m_btAudioChannels;
	public int m_nAudioBitRate;

	public RoomAVSetting() {
	}

	/**
	 * optInt turns every absent or non-numeric key into 0, so an incomplete setting gives zero
	 * sizes and rates instead of an exception.
	 */
	public RoomAVSetting(JSONObject jo) {
		m_btVideoType = jo.optInt("m_btVideoType");
		m_nVideoWide = jo.optInt("m_nVideoWide");
		m_nVideoHeight = jo.optInt("m_nVideoHeight");
		m_btVideoframe = jo.optInt("m_btVideoframe");
		m_btVideoQuality = jo.optInt("m_btVideoQuality");
		m_btAudioType = jo.optInt("m_btAudioType");
		m_nAudioSample = jo.optInt("m_nAudioSample");
		m_btAudioChannels = jo.optInt("m_btAudioChannels");
		m_nAudioBitRate = jo.optInt("m_nAudioBitRate");
	}
}
