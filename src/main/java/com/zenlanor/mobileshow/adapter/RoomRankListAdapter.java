/*
 * Shows a ranking list from its fourth entry onward, each row with a rank number, an image loaded
 * from a URI, a name and a sum. setData swaps the list and redraws. View position p maps to list
 * index p + 3 in both getItem and getView, so the two stay consistent.
 */
package com.zenlanor.mobileshow.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.bean.RoomRankItemBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class RoomRankListAdapter extends BaseAdapter {

	private List<RoomRankItemBean> list;

	// the first three ranks are shown elsewhere, so the list starts at the fourth
	@Override
	public int getCount() {
		// Example: 10 entries give 7 rows; a null list or fewer than 3 entries give 0 rows.
		return list != null && (list.size() - 3) >= 0 ? (list.size() - 3) : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position + 3);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.mshow_room_rank_listview_adapter, null);
			holder = new ViewHolder();

			holder.rankTextView = (TextView) convertView
					.findViewById(R.id.mshow_rank_sum);
			holder.imageView = (SimpleDraweeView) convertView
					.findViewById(R.id.mshow_rank_image);
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.mshow_rank_name);
			holder.costTextView = (TextView) convertView
					.findViewById(R.id.mshow_rank_cost);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RoomRankItemBean roomrank = list.get(position + 3);
		// The shown rank is the list index plus one: position 0 reads index 3 and is labelled "4".
		holder.rankTextView.setText((position + 4) + "");
		holder.imageView.setImageURI(Uri.parse(roomrank.getImage()));
		holder.nameTextView.setText(roomrank.getName());
		// The sum is turned into text by string concatenation.
		holder.costTextView.setText(roomrank.getSum() + "");

		return convertView;
	}

	class ViewHolder {
		TextView rankTextView;
		SimpleDraweeView imageView;
		TextView nameTextView;
		TextView costTextView;
	}

	public void setData(List<RoomRankItemBean> list) {
		// notifyDataSetChanged makes the list view query getCount again against the new list.
		this.list = list;
		notifyDataSetChanged();
	}

}
