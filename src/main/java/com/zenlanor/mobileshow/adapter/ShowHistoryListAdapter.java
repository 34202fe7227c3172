/*
 * Lists history entries, each with an image, a room name, a last-seen time and a live indicator,
 * and supports an edit mode for multi-selection. Each row's ViewHolder is also its click listener.
 * In normal mode a tap is forwarded as onItemClick; in edit mode it toggles the row's bean in
 * mSelectedItems and reports the new set size through onSelectedChanged. Entering or leaving edit
 * mode clears the set and redraws, so a selection never carries over between edit sessions.
 */
package com.zenlanor.mobileshow.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.bean.ShowHistory;
import com.zenlanor.mobileshow.util.DateUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashSet;

public class ShowHistoryListAdapter extends BaseAdapter {
	private ArrayList<ShowHistory> mList;
	private Context mContext;
	private OnItemClickListener mListener;
	private boolean mEditStatus = false;
	/**
	 * Because this is a set, membership follows ShowHistory's equals and hashCode, and adding the
	 * same bean twice leaves the count unchanged.
	 */
	private HashSet<ShowHistory> mSelectedItems;

	public ShowHistoryListAdapter(Context context, ArrayList<ShowHistory> list) {
		super();
		this.mContext = context;
		this.mList = list;
		mSelectedItems = new HashSet<ShowHistory>();

	}

	/**
	 * Returns the live set, so a caller's changes show up in the next fillData.
	 */
	public HashSet<ShowHistory> getSelectedItems() {
		return mSelectedItems;
	}

	/**
	 * The listener gets the set size after the add, which can be unchanged if the bean was already
	 * present.
	 */
	void addSelectedItem(ShowHistory item) {
		mSelectedItems.add(item);
		if (mListener != null) {
			mListener.onSelectedChanged(mSelectedItems.size());
		}
	}

	void performItemClick(ShowHistory data) {
		if (mListener != null) {
			mListener.onItemClick(data);
		}
	}

	void removeSelectedItem(ShowHistory item) {
		mSelectedItems.remove(item);
		if (mListener != null) {
			mListener.onSelectedChanged(mSelectedItems.size());
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	public boolean isEditMode() {
		return mEditStatus;
	}

	public void enterEditMode() {
		mSelectedItems.clear();
		mEditStatus = true;
		notifyDataSetChanged();
	}

	public void exitEditMode() {
		mSelectedItems.clear();
		mEditStatus = false;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.mshow_item_lv_show_history, null);
			// The holder is built once per inflated row and registers itself as the row's click
			// listener in its constructor, so getView only needs to rebind it.
			convertView.setTag(new ViewHolder(convertView, this));
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// fillData replaces the holder's data, which makes a recycled row's clicks act on the bean
		// now shown.
		holder.fillData(mList.get(position));
		return convertView;
	}

	public interface OnItemClickListener {
		void onSelectedChanged(int count);

		void onItemClick(ShowHistory item);
	}

	private final class ViewHolder implements View.OnClickListener {
		public ShowHistory data;
		public SimpleDraweeView mILVPic;
		public TextView mTVRoomName;
		public TextView mTVDate;
		private final View mLiving;
		private final ShowHistoryListAdapter mAdapter;
		private View mSelectView;

		private ViewHolder(View view, ShowHistoryListAdapter adapter) {
			this.mAdapter = adapter;
			mILVPic = (SimpleDraweeView) view.findViewById(R.id.iv_item_pic);
			mTVRoomName = (TextView) view
					.findViewById(R.id.tv_item_live_room_name);
			mTVDate = (TextView) view.findViewById(R.id.tv_item_date);
			mSelectView = view.findViewById(R.id.btn_select);
			mLiving = view.findViewById(R.id.iv_item_living);
			view.setOnClickListener(this);

		}

		private void fillData(ShowHistory bean) {
			data = bean;
			// The checkmark is recomputed from the set on every bind because a recycled row's
			// select view may still show another bean's state.
			if (mAdapter.isEditMode()) {
				mSelectView.setSelected(mAdapter.getSelectedItems().contains(
						this.data));
				mSelectView.setVisibility(View.VISIBLE);
			} else {
				mSelectView.setVisibility(View.GONE);
			}

			mILVPic.getHierarchy().setPlaceholderImage(
					R.drawable.mshow_def_gray_normal);
			mILVPic.setImageURI(Uri.parse(bean.getLogo()));
			mTVRoomName.setText(bean.getRoomName());
			// The last-seen time is formatted to the minute with the given date-time pattern.
			mTVDate.setText(DateUtil.dateToString(bean.latestTimeDate,
					"yyyy-MM-dd HH:mm"));
			// INVISIBLE rather than GONE keeps the indicator's space, so rows keep the same layout
			// whether the room is live or not.
			this.mLiving.setVisibility(bean.getLiveStatus() ? View.VISIBLE
					: View.INVISIBLE);
		}

		@Override
		public void onClick(View v) {
			if (mAdapter.isEditMode()) {
				// The toggle follows the select view's current state, which fillData keeps in step
				// with the selected set.
				if (this.mSelectView.isSelected()) {
					mAdapter.removeSelectedItem(this.data);
					mSelectView.setSelected(false);
				} else {
					mAdapter.addSelectedItem(this.data);
					mSelectView.setSelected(true);
				}
			} else {
				mAdapter.performItemClick(this.data);
			}
		}

	}
}
