/*
 * Mutable holder for one room card; isLiving marks rooms currently broadcasting.
 */
package com.zenlanor.mobileshow.bean;

/**
 * 直播间列表项
 */
public class ShowRoomBean {
	public String roomId;
	/** 主播靓号 */
	public String masterNo;
	public String picUrl;
	public String nickName;
	public String tagName;
	/** 在线人数 */
	public long userCount;
	public boolean isLiving;
}
