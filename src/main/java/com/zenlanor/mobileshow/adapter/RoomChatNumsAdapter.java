/*
 * Feeds a list of NumItem entries (icon, label, count) into a list view and reports which one the
 * user tapped. getView binds each row from datalist and stores the item as the tag of the row's
 * clickable container. onClick reads that tag back and passes it to the registered
 * ItemSelectListener. The adapter never changes an item's isSelected flag; it only draws it, so
 * whoever owns the items must update the flags and cause a redraw.
 */
package com.zenlanor.mobileshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.view.ShowGiftPopupWindow.NumItem;

import java.util.ArrayList;

public class RoomChatNumsAdapter extends BaseAdapter implements OnClickListener {

	/**
	 * Starts empty so getCount is zero before setChatDataList is called.
	 */
	private ArrayList<NumItem> datalist = new ArrayList<NumItem>();
	private LayoutInflater mInflater;
	private ItemSelectListener mItemSelectListener;

	public RoomChatNumsAdapter(Context mContext) {

		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Replaces the list reference without calling notifyDataSetChanged, so the caller has to
	 * refresh the view.
	 */
	public void setChatDataList(ArrayList<NumItem> l) {
		datalist = l;
	}

	public int getCount() {
		return datalist.size();
	}

	public Object getItem(int position) {
		return datalist.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.mshow_gift_count_adapter, null);
			holder = new ViewHolder();

			holder.parentView = convertView
					.findViewById(R.id.gift_count_ll);
			holder.mCountTextView = (TextView) convertView
					.findViewById(R.id.gift_count_textview);
			holder.mCountImageView = (ImageView) convertView
					.findViewById(R.id.gift_count_imageview);
			holder.mCountView = (TextView) convertView
					.findViewById(R.id.gift_count_countview);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Selection is cleared first because a recycled row may still show the previous item's
		// selected state; it is set again only when this item's isSelected is true.
		holder.mCountTextView.setSelected(false);
		holder.mCountImageView.setSelected(false);
		holder.parentView.setSelected(false);
		holder.mCountImageView
				.setImageResource(datalist.get(position).drawableRes);
		holder.mCountTextView.setText(datalist.get(position).text);
		holder.mCountView.setText("(" + datalist.get(position).count + ")");
		// The item rides on the container's tag so the single shared onClick can tell which row
		// was tapped.
		holder.parentView.setTag(datalist.get(position));
		if (datalist.get(position).isSelected) {
			holder.mCountTextView.setSelected(true);
			holder.mCountImageView.setSelected(true);
			holder.parentView.setSelected(true);
		}

		// The adapter itself is the listener for every row.
		holder.parentView.setOnClickListener(this);
		return convertView;

	}

	class ViewHolder {
		TextView mCountTextView;
		View parentView;
		ImageView mCountImageView;
		TextView mCountView;
	}

	public interface ItemSelectListener {
		public void onItemSelect(NumItem mNumItem);
	}

	public void setItemSelectListener(ItemSelectListener ttemSelectListener) {
		mItemSelectListener = ttemSelectListener;
	}

	@Override
	public void onClick(View v) {
		// The tag holds the NumItem set in getView; with no listener registered the tap is dropped
		// silently.
		NumItem mNumItem = (NumItem) v.getTag();
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemSelect(mNumItem);
		}

	}

}
