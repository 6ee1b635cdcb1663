/*
 * Holds a live room parsed from JSON: room identity, host, online count, flags, a chat-server list
 * string and two ports. The JSON constructor fills fourteen fields. srvlist and hasDetail are
 * never read from JSON and change only through their setters, so they stay null and 0 until set.
 * Every field has a setter, so a Room shared between holders shows each holder's changes.
 */
package com.telvivex.sdk.dal;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 房间对象.
 */
public class Room implements Serializable {

	private static final long serialVersionUID = 4467805861757916138L;
	private int roomid;
	private String roomname;
	private int mngerid; // 主播ID
	private String mngeridname; // 主播名称
	private int level; // 主播星级
	private int onlineuser; // 在线人数
	private int isonline; // 是否在直播
	private String image; // 房间图片
	private int roomflag; // 房间类型（6为主播房间）
	private int stagestartype;
	private int parterid;
	private String agentsrvlist; // 聊天服务器列表 ip:port,...;ip:port,...
	private int port_ctc;
	private int port_cnc;
	/**
	 * Parsed server entries, kept apart from the raw agentsrvlist string; this class never
	 * converts one into the other.
	 */
	private List<TsIpAndPort> srvlist;
	/**
	 * Stays 0 until setHasDetail is called.
	 */
	private int hasDetail;

	public Room() {
	}

	/**
	 * Missing string keys give null and missing numeric keys give 0.
	 */
	public Room(JSONObject obj) {
		roomid = obj.optInt("roomid");
		roomname = obj.optString("roomname", null);
		mngerid = obj.optInt("mngerid");
		mngeridname = obj.optString("mngeridname", null);
		level = obj.optInt("level");
		onlineuser = obj.optInt("onlineuser");
		isonline = obj.optInt("isonline");
		image = obj.optString("image", null);
		// A missing "roomflag" reads as 0, not as the host-room value 6.
		roomflag = obj.optInt("roomflag");
		stagestartype = obj.optInt("stagestartype");
		parterid = obj.optInt("parterid");
		// Kept as the raw string from JSON, or null when absent; no splitting happens here.
		agentsrvlist = obj.optString("agentsrvlist", null);
		// Missing port keys read as 0.
		port_ctc = obj.optInt("port_ctc");
		port_cnc = obj.optInt("port_cnc");
	}

	public int getRoomid() {
		return roomid;
	}

	public void setRoomid(int roomid) {
		this.roomid = roomid;
	}

	public String getRoomname() {
		return roomname;
	}

	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}

	public int getMngerid() {
		return mngerid;
	}

	public void setMngerid(int mngerid) {
		this.mngerid = mngerid;
	}

	public String getMngeridname() {
		return mngeridname;
	}

	public void setMngeridname(String mngeridname) {
		this.mngeridname = mngeridname;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getOnlineuser() {
		return onlineuser;
	}

	public void setOnlineuser(int onlineuser) {
		this.onlineuser = onlineuser;
	}

	public int getIsonline() {
		return isonline;
	}

	public void setIsonline(int isonline) {
		this.isonline = isonline;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getRoomflag() {
		return roomflag;
	}

	public void setRoomflag(int roomflag) {
		this.roomflag = roomflag;
	}

	public int getStagestartype() {
		return stagestartype;
	}

	public void setStagestartype(int stagestartype) {
		this.stagestartype = stagestartype;
	}

	public int getParterid() {
		return parterid;
	}

	public void setParterid(int parterid) {
		this.parterid = parterid;
	}

	public String getAgentsrvlist() {
		return agentsrvlist;
	}

	public void setAgentsrvlist(String agentsrvlist) {
		this.agentsrvlist = agentsrvlist;
	}

	public int getPort_ctc() {
		return port_ctc;
	}

	public void setPort_ctc(int port_ctc) {
		this.port_ctc = port_ctc;
	}

	public int getPort_cnc() {
		return port_cnc;
	}

	public void setPort_cnc(int port_cnc) {
		this.port_cnc = port_cnc;
	}

	public List<TsIpAndPort> getSrvlist() {
		return srvlist;
	}

	public void setSrvlist(List<TsIpAndPort> srvlist) {
		this.srvlist = srvlist;
	}

	public int getHasDetail() {
		return hasDetail;
	}

	public void setHasDetail(int hasDetail) {
		this.hasDetail = hasDetail;
	}

}
