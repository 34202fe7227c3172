/*
 * Grid adapter for emoticons: each cell is a centered TextView whose text FaceTextUtils renders
 * from one FaceText; getItem returns that FaceText and the item id is the position.
 */
package com.zenlanor.mobileshow.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.mobileshow.chat.FaceText;
import com.zenlanor.mobileshow.chat.FaceTextUtils;

import java.util.List;

/**
 * 表情面板的网格：每格显示一个表情，getItem 返回它的 FaceText。
 */
public class RoomEmoteAdapter extends BaseAdapter {
	private Context mContext;
	private List<FaceText> mFaces;

	public RoomEmoteAdapter(Context context, List<FaceText> faces) {
		mContext = context;
		mFaces = faces;
	}

	@Override
	public int getCount() {
		return mFaces.size();
	}

	@Override
	public Object getItem(int position) {
		return mFaces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is, so gravity and padding are set only for new cells,
		// while the text is reset on every call.
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(mContext);
			cell.setGravity(Gravity.CENTER);
			// Converts 6 dp of vertical padding to pixels; e.g. density 2.0 gives 12 px, and the
			// int cast truncates fractions.
			int padding = (int) (6 * mContext.getResources().getDisplayMetrics().density);
			cell.setPadding(0, padding, 0, padding);
		}
		cell.setText(FaceTextUtils.toSpannableString(mContext, mFaces.get(position).text));
		return cell;
	}
}
