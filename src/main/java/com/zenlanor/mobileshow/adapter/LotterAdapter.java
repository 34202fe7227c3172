/*
 * Shows each rule string of the given list as one row, inflating the rule item layout and reusing
 * recycled views.
 */
package com.zenlanor.mobileshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;

import java.util.List;

/**
 * 幸运抽奖规则列表，每行一条规则。
 */
public class LotterAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The list is kept by reference, not copied, so the caller's later changes appear after
	 * notifyDataSetChanged.
	 */
	private List<String> mRules;

	public LotterAdapter(Context context, List<String> rules) {
		mContext = context;
		mRules = rules;
	}

	@Override
	public int getCount() {
		return mRules.size();
	}

	@Override
	public Object getItem(int position) {
		return mRules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mshow_lotter_rule_item, parent, false);
		}
		((TextView) convertView).setText(mRules.get(position));
		return convertView;
	}
}
