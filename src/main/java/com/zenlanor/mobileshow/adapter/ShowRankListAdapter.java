/*
 * Binds ShowRankBean entries to the rows of a ranking list, picking a row style by comparing the
 * type field with ShowRankTabFragment's STARTYPE, CASHCOWTYPE, GIFTTYPE and POPULARITYTYPE. The
 * caller supplies the list through setData, which stores the reference and triggers a redraw; the
 * type comes from the constructor or from setType. getView inflates a row view once, caches its
 * subviews in a ViewHolder kept as the view's tag, and on every bind rewrites the badge, avatar
 * border, texts, level icon and the weights of the center and right blocks for the current type.
 * For the star, cash-cow and popularity types, the first three positions get a numbered colored
 * badge and a matching 2dp circular avatar border.
 */
package com.zenlanor.mobileshow.adapter;

import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.bean.ShowRankBean;
import com.zenlanor.mobileshow.chat.NativeSourceUtils;
import com.zenlanor.mobileshow.fragment.ShowRankTabFragment;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ShowRankListAdapter extends BaseAdapter{

	/**
	 * Read on every bind, so changing it affects rows only when they are next bound; a value
	 * matching none of the four constants falls through the if-chain, and the row is returned
	 * without being rebound.
	 */
	private int type;
	
	/**
	 * Shared with the caller by reference through setData; while it is null, getCount reports zero
	 * rows.
	 */
	private List<ShowRankBean> list;
	
	public ShowRankListAdapter(int type) {
		this.type = type;
	}
	
	@Override
	public int getCount() {
		// Returning 0 for a null list lets the adapter be attached to its list view before setData
		// is called.
		return list == null ? 0 : list.size();
	}

	@Override
	public ShowRankBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflation and the findViewById lookups below run only when no recycled view is
			// offered, so they happen once per row view and not once per bind.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mshow_fragment_rank_listview_adapter, null);
			holder = new ViewHolder();
			holder.rankTextView = (TextView) convertView.findViewById(R.id.mshow_rank_sum);
			holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.mshow_rank_image);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.mshow_rank_name);
			holder.userNumTextView = (TextView) convertView.findViewById(R.id.mshow_rank_user_num);
			holder.lineView = convertView.findViewById(R.id.mshow_rank_line);
			holder.levleImageView = (ImageView) convertView.findViewById(R.id.mshow_rank_level);
			holder.popularityTextView = (TextView) convertView.findViewById(R.id.mshow_rank_popularity);
			holder.centerLayout = convertView.findViewById(R.id.mshow_rank_center_layout);
			holder.rightLayout = convertView.findViewById(R.id.mshow_rank_right_layout);
			
			// Storing the holder as the tag makes later binds of this recycled view take the else
			// branch and skip the lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The position indexes the list directly, so each row shows exactly one bean.
		ShowRankBean bean = list.get(position);
		if (type == ShowRankTabFragment.STARTYPE) {
			
			// The hierarchy's current params are edited and then written back with
			// setRoundingParams in each position branch; the new border is applied by that
			// write-back.
			RoundingParams roundingParams = holder.imageView.getHierarchy().getRoundingParams();
			roundingParams.setRoundAsCircle(true);
			// Positions 0, 1 and 2 get a numbered badge and a 2dp border in their own color, e.g.
			// position 1 shows "2" with the 50C28E color; any later position gets a 1dp
			// darker_gray border and no badge.
			if (position == 0) {
				// Only the first row hides the line view; the other branches set it visible again
				// because a view recycled from the first row may be reused at any position.
				holder.lineView.setVisibility(View.GONE);

				roundingParams.setBorder(holder.imageView.getContext().getResources().getColor(R.color.color_EF5938), 
						holder.imageView.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_2dp));
				holder.imageView.getHierarchy().setRoundingParams(roundingParams);

				holder.rankTextView.setVisibility(View.VISIBLE);
				holder.rankTextView.setBackgroundResource(R.drawable.mshow_shape_oval_ef5938);
				holder.rankTextView.setText("1");
				holder.rankTextView.setTextColor(holder.rankTextView.getContext().getResources().getColor(R.color.color_EF5938));
			} else if (position == 1) {
				holder.lineView.setVisibility(View.VISIBLE);

				roundingParams.setBorder(holder.imageView.getContext().getResources().getColor(R.color.color_50C28E), 
						holder.imageView.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_2dp));
				holder.imageView.getHierarchy().setRoundingParams(roundingParams);

				holder.rankTextView.setVisibility(View.VISIBLE);
				holder.rankTextView.setBackgroundResource(R.drawable.mshow_shape_oval_50c28e);
				holder.rankTextView.setText("2");
				holder.rankTextView.setTextColor(holder.rankTextView.getContext().getResources().getColor(R.color.color_50C28E));
			} else if (position == 2) {
				holder.lineView.setVisibility(View.VISIBLE);
				
				roundingParams.setBorder(holder.imageView.getContext().getResources().getColor(R.color.color_FFCD72), 
						holder.imageView.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_2dp));
				holder.imageView.getHierarchy().setRoundingParams(roundingParams);

				holder.rankTextView.setVisibility(View.VISIBLE);
				holder.rankTextView.setBackgroundResource(R.drawable.mshow_shape_oval_ffcd72);
				holder.rankTextView.setText("3");
				holder.rankTextView.setTextColor(holder.rankTextView.getContext().getResources().getColor(R.color.color_FFCD72));
			} else {
				holder.lineView.setVisibility(View.VISIBLE);
				

				roundingParams.setBorder(holder.imageView.getContext().getResources().getColor(android.R.color.darker_gray), 
						holder.imageView.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_1dp));
				holder.imageView.getHierarchy().setRoundingParams(roundingParams);

				// The badge is hidden rather than cleared, so the number left from a recycled
				// top-three row is not shown.
				holder.rankTextView.setVisibility(View.GONE);
			}
			
			// Uri.parse throws on null, so a missing image clears the view's image instead.
			holder.imageView.setImageURI(bean.getImage() != null ? Uri.parse(bean.getImage()) : null);
		    // Names pass through Html.fromHtml, so any markup they contain is rendered as styled
		    // text rather than shown literally.
		    holder.nameTextView.setText(Html.fromHtml(bean.getName()));
			// The user count is wrapped in parentheses, e.g. 25 becomes "(25)".
			holder.userNumTextView.setText("("+bean.getUser_num()+")");

			holder.levleImageView.setVisibility(View.VISIBLE);
			// Star rows map the fan level through getResByMasterlevel, while cash-cow rows map the
			// same field through getResByFanlevel.
			holder.levleImageView.setImageResource(NativeSourceUtils.getResByMasterlevel(Integer.valueOf(bean.getFanLevel())));
			// Cleared because popularity rows write a value into this view and a row may be
			// recycled from one of them.
			holder.popularityTextView.setText("");
			
			// Here the right block wraps its content with weight 0 and the center block gets
			// weight 1, so the center stretches over the remaining width; the gift branch reverses
			// this, so every branch sets both blocks.
			LinearLayout.LayoutParams rightLp = (LinearLayout.LayoutParams) holder.rightLayout.getLayoutParams();
			rightLp.weight = 0;
			rightLp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			holder.rightLayout.setLayoutParams(rightLp);
			
			LinearLayout.LayoutParams centerLp = (LinearLayout.LayoutParams) holder.centerLayout.getLayoutParams();
			centerLp.weight = 1;
			holder.centerLayout.setLayoutParams(centerLp);
		} else if (type == ShowRankTabFragment.CASHCOWTYPE) {
			RoundingParams roundingParams = holder.imageView.getHierarchy().getRoundingParams();
			roundingParams.setRoundAsCircle(true);
			if (position == 0) {
				holder.lineView.setVisibility(View.GONE);

				roundingParams.setBorder(holder.imageView.getContext().getResources().getColor(R.color.color_EF5938), 
						holder.imageView.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_2dp));
				holder.imageView.getHierarchy().setRoundingParams(roundingParams);

				holder.rankTextView.setVisibility(View.VISIBLE);
				holder.rankTextView.setBackgroundResource(R.drawable.mshow_shape_oval_ef5938);
				holder.rankTextView.setText("1");
				holder.rankTextView.setTextColor(holder.rankTextView.getContext().getResources().getColor(R.color.color_EF5938));
			} else if (position == 1) {
				holder.lineView.setVisibility(View.VISIBLE);

				roundingParams.setBorder(holder.imageView.getContext().getResources().getColor(R.color.color_50C28E), 
						holder.imageView.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_2dp));
				holder.imageView.getHierarchy().setRoundingParams(roundingParams);

				holder.rankTextView.setVisibility(View.VISIBLE);
				holder.rankTextView.setBackgroundResource(R.drawable.mshow_shape_oval_50c28e);
				holder.rankTextView.setText("2");
				holder.rankTextView.setTextColor(holder.rankTextView.getContext().getResources().getColor(R.color.color_50C28E));
			} else if (position == 2) {
				holder.lineView.setVisibility(View.VISIBLE);
				
				roundingParams.setBorder(holder.imageView.getContext().getResources().getColor(R.color.color_FFCD72), 
						holder.imageView.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_2dp));
				holder.imageView.getHierarchy().setRoundingParams(roundingParams);

				holder.rankTextView.setVisibility(View.VISIBLE);
				holder.rankTextView.setBackgroundResource(R.drawable.mshow_shape_oval_ffcd72);
				holder.rankTextView.setText("3");
				holder.rankTextView.setTextColor(holder.rankTextView.getContext().getResources().getColor(R.color.color_FFCD72));
			} else {
				holder.lineView.setVisibility(View.VISIBLE);
				

				roundingParams.setBorder(holder.imageView.getContext().getResources().getColor(android.R.color.darker_gray), 
						holder.imageView.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_1dp));
				holder.imageView.getHierarchy().setRoundingParams(roundingParams);

				holder.rankTextView.setVisibility(View.GONE);
			}
			
			if (bean.getImage() != null) {
				holder.imageView.setImageURI(Uri.parse(bean.getImage()));
			}
		    holder.nameTextView.setText(Html.fromHtml(bean.getName()));
			holder.userNumTextView.setText("("+bean.getUser_num()+")");

			holder.levleImageView.setVisibility(View.VISIBLE);
			holder.levleImageView.setImageResource(NativeSourceUtils.getResByFanlevel(Integer.valueOf(bean.getFanLevel())));
			holder.popularityTextView.setText("");
			
			LinearLayout.LayoutParams rightLp = (LinearLayout.LayoutParams) holder.rightLayout.getLayoutParams();
			rightLp.weight = 0;
			rightLp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			holder.rightLayout.setLayoutParams(rightLp);
			
			LinearLayout.LayoutParams centerLp = (LinearLayout.LayoutParams) holder.centerLayout.getLayoutParams();
			centerLp.weight = 1;
			
			holder.centerLayout.setLayoutParams(centerLp);
		} else if (type == ShowRankTabFragment.GIFTTYPE) {
			RoundingParams roundingParams = holder.imageView.getHierarchy().getRoundingParams();
			roundingParams.setRoundAsCircle(false);
			

			roundingParams.setBorder(holder.imageView.getContext().getResources().getColor(android.R.color.darker_gray), 
					0);
			holder.imageView.getHierarchy().setRoundingParams(roundingParams);

			holder.rankTextView.setVisibility(View.GONE);
			
		    // Gift rows reuse the name and count views for the gift's name and quantity, and show
		    // the user's name in the popularity view.
		    holder.nameTextView.setText(Html.fromHtml(bean.getGiftName()));
			holder.userNumTextView.setText("("+bean.getGiftNum()+")");

			holder.levleImageView.setVisibility(View.VISIBLE);
			holder.levleImageView.setImageResource(NativeSourceUtils.getResByMasterlevel(Integer.valueOf(bean.getFanLevel())));
			holder.popularityTextView.setText(Html.fromHtml(bean.getName()));

			if (bean.getImage() != null) {
				holder.imageView.setImageURI(Uri.parse(bean.getImage()));
			}
			// Center weight 0 with right weight 1 and MATCH_PARENT width lets the right block,
			// holding the user's name, take the spare width of the row.
			LinearLayout.LayoutParams centerLp = (LinearLayout.LayoutParams) holder.centerLayout.getLayoutParams();
			centerLp.weight = 0;
			
			holder.centerLayout.setLayoutParams(centerLp);
			
			LinearLayout.LayoutParams rightLp = (LinearLayout.LayoutParams) holder.rightLayout.getLayoutParams();
			rightLp.weight = 1;
			rightLp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			holder.rightLayout.setLayoutParams(rightLp);
		} else if (type == ShowRankTabFragment.POPULARITYTYPE) {
			
			// Popularity rows use the same badges and borders as the star rows, but hide the level
			// icon and show the attractive value in the popularity view.
			RoundingParams roundingParams = holder.imageView.getHierarchy().getRoundingParams();
			roundingParams.setRoundAsCircle(true);
			if (position == 0) {
				holder.lineView.setVisibility(View.GONE);
				

				roundingParams.setBorder(holder.imageView.getContext().getResources().getColor(R.color.color_EF5938), 
						holder.imageView.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_2dp));
				holder.imageView.getHierarchy().setRoundingParams(roundingParams);

				holder.rankTextView.setVisibility(View.VISIBLE);
				holder.rankTextView.setBackgroundResource(R.drawable.mshow_shape_oval_ef5938);
				holder.rankTextView.setText("1");
				holder.rankTextView.setTextColor(holder.rankTextView.getContext().getResources().getColor(R.color.color_EF5938));
			} else if (position == 1) {
				holder.lineView.setVisibility(View.VISIBLE);
				

				roundingParams.setBorder(holder.imageView.getContext().getResources().getColor(R.color.color_50C28E), 
						holder.imageView.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_2dp));
				holder.imageView.getHierarchy().setRoundingParams(roundingParams);

				holder.rankTextView.setVisibility(View.VISIBLE);
				holder.rankTextView.setBackgroundResource(R.drawable.mshow_shape_oval_50c28e);
				holder.rankTextView.setText("2");
				holder.rankTextView.setTextColor(holder.rankTextView.getContext().getResources().getColor(R.color.color_50C28E));
			} else if (position == 2) {
				holder.lineView.setVisibility(View.VISIBLE);
				
				
				roundingParams.setBorder(holder.imageView.getContext().getResources().getColor(R.color.color_FFCD72), 
						holder.imageView.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_2dp));
				holder.imageView.getHierarchy().setRoundingParams(roundingParams);

				holder.rankTextView.setVisibility(View.VISIBLE);
				holder.rankTextView.setBackgroundResource(R.drawable.mshow_shape_oval_ffcd72);
				holder.rankTextView.setText("3");
				holder.rankTextView.setTextColor(holder.rankTextView.getContext().getResources().getColor(R.color.color_FFCD72));
			} else {
				holder.lineView.setVisibility(View.VISIBLE);
				

				roundingParams.setBorder(holder.imageView.getContext().getResources().getColor(android.R.color.darker_gray), 
						holder.imageView.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_1dp));
				holder.imageView.getHierarchy().setRoundingParams(roundingParams);

				holder.rankTextView.setVisibility(View.GONE);
			}
			
			if (bean.getImage() != null) {
				holder.imageView.setImageURI(Uri.parse(bean.getImage()));
			}
		    holder.nameTextView.setText(Html.fromHtml(bean.getName()));
			holder.userNumTextView.setText("("+bean.getUser_num()+")");

			holder.levleImageView.setVisibility(View.GONE);
			// Appending "" turns the value into a String before it reaches setText.
			holder.popularityTextView.setText(bean.getAttractive()+"");
			
			LinearLayout.LayoutParams rightLp = (LinearLayout.LayoutParams) holder.rightLayout.getLayoutParams();
			rightLp.weight = 0;
			rightLp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			holder.rightLayout.setLayoutParams(rightLp);
			
			LinearLayout.LayoutParams centerLp = (LinearLayout.LayoutParams) holder.centerLayout.getLayoutParams();
			centerLp.weight = 1;
			holder.centerLayout.setLayoutParams(centerLp);
		}
		return convertView;
	}

	/**
	 * Caches one row's subviews; created once per inflated view and reused through the view's tag.
	 */
	class ViewHolder {
		TextView rankTextView;
		SimpleDraweeView imageView;
		TextView nameTextView, userNumTextView, popularityTextView;
		View lineView, centerLayout, rightLayout;
		ImageView levleImageView;
	}

	/**
	 * Replaces the list reference and notifies observers so that the attached view rebinds its
	 * visible rows.
	 */
	public void setData(List<ShowRankBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Does not notify observers; rows take on the new type only when rebound, for example after
	 * the next setData call.
	 */
	public void setType(int type) {
		this.type = type;
	}
	
}
