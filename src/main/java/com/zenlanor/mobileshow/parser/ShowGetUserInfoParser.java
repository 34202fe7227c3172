/*
 * Exposes the envelope's user only when the reply succeeds; otherwise showuserbean stays null.
 */
package com.zenlanor.mobileshow.parser;

import com.zenlanor.mobileshow.bean.ShowUserBean;

/**
 * 用户信息：obj 为当前用户；失败时 showuserbean 为 null
 */
public class ShowGetUserInfoParser extends ShowCommonParser {
	public ShowUserBean showuserbean;

	public ShowGetUserInfoParser(String content) {
		super(content);
		if (isSucc()) {
			showuserbean = showUserBean;
		}
	}
}
