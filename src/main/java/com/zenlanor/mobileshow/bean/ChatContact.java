/*
 * Plain holder for a chat target: an id, a nickname and a selection flag.
 */
package com.zenlanor.mobileshow.bean;

/**
 * 聊天对象：masterId 为空串表示"大家"
 */
public class ChatContact {
	public String masterId;
	public String nickName;
	public boolean isSelected;
}
