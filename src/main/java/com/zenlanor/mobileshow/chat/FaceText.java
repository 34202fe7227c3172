/*
 * Pairs an emoticon text code with its drawable; both fields are final.
 */
package com.zenlanor.mobileshow.chat;

/** 一个表情：文字代码（如 "[微笑]"）和图片资源 */
public class FaceText {
	public final String text;
	public final int icon;

	public FaceText(String text, int icon) {
		this.text = text;
		this.icon = icon;
	}
}
