/*
 * Converts face codes in any text set on this EditText into image spans through FaceTextUtils.
 */
package com.zenlanor.mobileshow.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zenlanor.mobileshow.chat.FaceTextUtils;

/**
 * 输入框：设置文字时把其中的表情代码（如 [微笑]）显示成表情图片，getText() 仍是原文。
 */
public class EmoticonsEditText extends EditText {

	public EmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// 每次从纯文字重新生成，旧的表情图片不会叠加
		if (!TextUtils.isEmpty(text)) {
			text = FaceTextUtils.toSpannableString(getContext(), text.toString());
		}
		super.setText(text, type);
	}
}
