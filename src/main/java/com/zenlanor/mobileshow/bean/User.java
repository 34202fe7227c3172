/*
 * Mutable room-user holder. RoomMessage.parseUser fills every field except selected, which stays
 * false until set.
 */
package com.zenlanor.mobileshow.bean;

/**
 * 房间内的用户（观众列表、消息的发送者/接收者）
 */
public class User {
	public String masterId;
	public String masterNick;
	public String masterNo;
	public int fanLevel;
	public int masterLevel;
	public int vipType;
	public int userType;
	public int roomRole;
	/** 1 为代理 */
	public int agent;
	/** 观众列表中是否展开操作栏 */
	public boolean selected;
}
