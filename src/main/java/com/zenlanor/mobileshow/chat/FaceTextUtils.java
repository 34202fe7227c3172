/*
 * Keeps the fixed set of emoticons and turns their bracketed codes in text into image spans.
 * toSpannableString walks each face in list order and marks every occurrence of its code with an
 * ImageSpan covering exactly that range, leaving all other text as it was.
 */
package com.zenlanor.mobileshow.chat;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.zenlanor.mobileshow.R;

import java.util.Arrays;
import java.util.List;

/** 表情集合，以及把文字里的 [xx] 代码换成表情图片 */
public class FaceTextUtils {
	public static final List<FaceText> faceTexts = Arrays.asList(
			new FaceText("[微笑]", R.drawable.mshow_emo_1), new FaceText("[大笑]", R.drawable.mshow_emo_2),
			new FaceText("[害羞]", R.drawable.mshow_emo_3), new FaceText("[流泪]", R.drawable.mshow_emo_4),
			new FaceText("[生气]", R.drawable.mshow_emo_5), new FaceText("[惊讶]", R.drawable.mshow_emo_6),
			new FaceText("[爱心]", R.drawable.mshow_emo_7), new FaceText("[鼓掌]", R.drawable.mshow_emo_8));

	/** 已知的表情代码显示为图片，其余文字不变 */
	public static SpannableString toSpannableString(Context context, CharSequence text) {
		SpannableString result = new SpannableString(text);
		String str = text.toString();
		for (FaceText face : faceTexts) {
			// The search resumes just past each match, so "[微笑][微笑]" gets two spans, starting at 0
			// and at 4.
			for (int i = str.indexOf(face.text); i >= 0; i = str.indexOf(face.text, i + face.text.length())) {
				result.setSpan(new ImageSpan(context, face.icon), i, i + face.text.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return result;
	}
}
