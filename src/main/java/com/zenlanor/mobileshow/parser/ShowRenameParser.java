/*
 * Takes the new name from obj's user; name stays null without one.
 */
package com.zenlanor.mobileshow.parser;

/**
 * 改昵称：obj 为改名后的用户，name 为新昵称
 */
public class ShowRenameParser extends ShowCommonParser {
	public String name;

	public ShowRenameParser(String content) {
		super(content);
		if (showUserBean != null) {
			name = showUserBean.getUserName();
		}
	}
}
