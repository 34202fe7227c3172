/*
 * Wraps a string in a SpannableString with a foreground color span, either over the whole text or
 * over a given range.
 */
package com.zenlanor.mobileshow.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 文字着色工具
 */
public class TextStringUtils {

	/**
	 * 整段文字着色，color 形如 "#FFFFFF"
	 */
	public static SpannableString getColorSpan(String text, String color) {
		return getColorSpan(text, 0, text.length(), color);
	}

	/**
	 * 只给 [start, end) 着色
	 */
	public static SpannableString getColorSpan(String text, int start, int end, String color) {
		SpannableString span = new SpannableString(text);
		// Color.parseColor throws IllegalArgumentException on an unrecognized color string.
		// setSpan throws when start or end falls outside the text, for example end 6 on a
		// 5-character string.
		span.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
