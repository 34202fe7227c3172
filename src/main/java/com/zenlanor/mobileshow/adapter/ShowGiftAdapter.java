/*
 * Renders one page of gift cells and handles choosing a gift. Each cell shows a name, either a
 * stock count or a price depending on isKucun, and an icon loaded by URI. Tapping a cell marks the
 * beans in this adapter's list whose id matches as selected and records the choice in static
 * fields of ShowGiftPopupWindow and ShowRoomActivity, together with this adapter's page number.
 * The cells then redraw and the listener is notified. Selection lives in the beans themselves,
 * which is why resetDataSelectedStatus clears it there.
 */
package com.zenlanor.mobileshow.adapter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.act.ShowRoomActivity;
import com.zenlanor.mobileshow.bean.ShowGiftBean;
import com.zenlanor.mobileshow.view.ShowGiftPopupWindow;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ShowGiftAdapter extends BaseAdapter {

	/**
	 * setList may replace this with null, which getCount treats as zero cells.
	 */
	List<ShowGiftBean> list = new ArrayList<ShowGiftBean>();
	Activity context;
	/**
	 * Copied into ShowRoomActivity.mGiftSelectedPageNum when a gift here is tapped; stays 0 until
	 * setPageNum is called.
	 */
	private int pageNum = 0;
	private onItemSelectListener mOnItemSelectListener;

	public ShowGiftAdapter(Activity ctext) {
		context = ctext;
	}

	public List<ShowGiftBean> getList() {
		return list;
	}

	public void setList(List<ShowGiftBean> list) {
		// No notifyDataSetChanged here, so the caller must refresh after swapping lists.
		this.list = list;
	}

	public void setOnItemSelectListener(onItemSelectListener mItemSelectListener) {
		mOnItemSelectListener = mItemSelectListener;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ShowGiftBean mShowGiftBean = list.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.mshow_item_gift, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_icon = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_icon);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHolder.giftItemLayout = (LinearLayout) convertView
					.findViewById(R.id.gift_item_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// An empty gift id marks a blank cell: text is cleared, the icon is hidden and it is never
		// drawn selected. The tag and click listener a recycled cell had are dropped.
		if (TextUtils.isEmpty(mShowGiftBean.getGiftId())) {
			viewHolder.tv_name.setText("");
			viewHolder.tv_price.setText("");
			viewHolder.iv_icon.setVisibility(View.GONE);
			viewHolder.giftItemLayout.setSelected(false);
			viewHolder.giftItemLayout.setTag(null);
			viewHolder.giftItemLayout.setOnClickListener(null);
		} else {
			viewHolder.giftItemLayout.setTag(mShowGiftBean);
			viewHolder.tv_name.setText(mShowGiftBean.getGiftName());
			// Items with isKucun true show their stock from getGiftNumber, others their price from
			// getGiftPrice, each behind a fixed label.
			if(mShowGiftBean.isKucun()){
				viewHolder.tv_price.setText("数量:" + mShowGiftBean.getGiftNumber());
			}else{
				viewHolder.tv_price.setText("乐币:" + mShowGiftBean.getGiftPrice());
			}
			viewHolder.iv_icon.setVisibility(View.VISIBLE);
			// A transparent placeholder and an aspect ratio of 1 keep the icon square and empty
			// while the image loads.
			viewHolder.iv_icon.getHierarchy().setPlaceholderImage(R.drawable.mshow_transparent);
			viewHolder.iv_icon.setAspectRatio(1.0f);
			viewHolder.iv_icon.setImageURI(Uri.parse(mShowGiftBean.getGiftIcon()));

			
			// Both branches are needed because a recycled cell may still carry another gift's
			// selected state.
			if(mShowGiftBean.isSelected()){
				viewHolder.giftItemLayout.setSelected(true);
			}else{
				viewHolder.giftItemLayout.setSelected(false);
			}

			viewHolder.giftItemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The bean is read back from the tag set during binding.
					ShowGiftBean tGiftBean = (ShowGiftBean) v.getTag();
					ShowGiftPopupWindow.mSelectedGift = tGiftBean;
					boolean	isKucun = tGiftBean.isKucun();
					// Selection goes by id, so every non-blank bean sharing the tapped id becomes
					// selected and all others are cleared, while blank cells are always cleared.
					// Only this adapter's list changes; beans held by other pages' adapters keep
					// their flags.
					for (ShowGiftBean mShowGiftBean1 : list) {
						if(TextUtils.isEmpty(mShowGiftBean1.getGiftId())){
							mShowGiftBean1.setSelected(false);
						}else{
							if(mShowGiftBean1.getGiftId().equals(tGiftBean.getGiftId())){
								mShowGiftBean1.setSelected(true);
							}else{
								mShowGiftBean1.setSelected(false);
							}
						}
					}

					// These static fields keep the chosen page, gift id and stock flag beyond the
					// life of this adapter.
					ShowRoomActivity.mGiftSelectedPageNum = pageNum;
					ShowRoomActivity.mSelectedGiftId = tGiftBean.getGiftId();
					ShowRoomActivity.isSelectedKuCun = isKucun;
					// The redraw shows the new flags; the listener runs only after the beans and
					// static fields are already updated.
					notifyDataSetChanged();
					if(mOnItemSelectListener!=null){
						mOnItemSelectListener.onItemSelected();
					}
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		SimpleDraweeView iv_icon;
		TextView tv_name, tv_price;
		LinearLayout giftItemLayout;
	}
	/**
	 * Clears every bean, blank ones included, but leaves the static selection fields untouched.
	 */
	public void resetDataSelectedStatus(){
		for(ShowGiftBean mShowGiftBean:list){
			mShowGiftBean.setSelected(false);
		}
		notifyDataSetChanged();
	}
	
	public interface onItemSelectListener{
		public void onItemSelected();
	}
}
