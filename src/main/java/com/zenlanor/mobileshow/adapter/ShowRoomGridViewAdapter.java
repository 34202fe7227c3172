/*
 * Shows ShowRoomBean items two per grid row: getCount returns the number of rows, and getView maps
 * row n to list entries 2n and 2n+1 and hands both to a ViewHolder that binds the left and right
 * halves. The holder is also the click listener for both halves and passes the tapped bean to the
 * OnItemClickListener set through setOnItemClickListener. When a context name has been set, clicks
 * on items in the first ten places are also logged through ShowBIHelper with their 1-based place.
 */
package com.zenlanor.mobileshow.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.bean.ShowRoomBean;
import com.zenlanor.mobileshow.util.ShowBIHelper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Locale;

public class ShowRoomGridViewAdapter extends BaseAdapter {

    /**
     * Held by reference and read on every getCount and getView call, so it must not be null.
     */
    private ArrayList<ShowRoomBean> mList;

    private String mColor;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Event name for click logging; clicks are logged only when this is non-empty.
     */
    private String mContextName;

    public void setContextName(String contextName) {
        this.mContextName = contextName;
    }

    public ShowRoomGridViewAdapter(Context context, ArrayList<ShowRoomBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    public ShowRoomGridViewAdapter(Context context, ArrayList<ShowRoomBean> list, String color) {
        this.mContext = context;
        this.mList = list;
        mColor = color;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(ShowRoomBean roomBean);
    }

    @Override
    public int getCount() {
        // Rounds half the item count up to whole rows: 5 items give 2.5 + 0.5 = 3 rows, 4 items
        // give 2.5 truncated to 2, and 0 items give 0.
        return (int) (mList.size() * 1.0f / 2 + 0.5);
    }

    @Override
    public Object getItem(int position) {
        // Each row holds two beans, so no single item is returned for a position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(mContext, R.layout.mshow_item_lv_show_room, null);
            view.setTag(new ViewHolder(view));
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        // Row 2 shows list entries 4 and 5.
        int realPosition = position * 2;
        // The second bean is null on the last row of an odd-sized list, which hides the right
        // half.
        holder.fillData(mList.get(realPosition), realPosition + 1 < mList.size() ? mList.get(realPosition + 1) : null, realPosition);

        return view;
    }

    private final class ViewHolder implements View.OnClickListener {
        public SimpleDraweeView ivPic1;
        public TextView tvNickName1;
        public TextView tvUserCount1;
        public View vLeftView;
        public SimpleDraweeView ivPic2;
        public TextView tvNickName2;
        public TextView tvUserCount2;
        public View vRightView;
        /**
         * Beans from the latest bind, read by onClick so that a recycled row reports the beans it
         * currently shows.
         */
        private ShowRoomBean mBean1, mBean2;
        private View vFlagLiving1, vFlagLiving2;
        private final ImageView ivHP1;
        private final ImageView ivHP2;
        public TextView tagName1,tagName2;

        /**
         * List index of the left bean; the right bean sits at position + 1.
         */
        private int position ;

        public ViewHolder(View convertView) {
            ivPic1 = (SimpleDraweeView) convertView.findViewById(R.id.iv_item_cover1);
            ivPic2 = (SimpleDraweeView) convertView.findViewById(R.id.iv_item_cover2);
            tvNickName1 = (TextView) convertView.findViewById(R.id.tv_item_anchor_name1);
            tvNickName2 = (TextView) convertView.findViewById(R.id.tv_item_anchor_name2);
            tvUserCount1 = (TextView) convertView.findViewById(R.id.tv_item_show_online_count1);
            tvUserCount2 = (TextView) convertView.findViewById(R.id.tv_item_show_online_count2);
            vLeftView = convertView.findViewById(R.id.v_item_show_room_left);
            vRightView = convertView.findViewById(R.id.v_item_show_room_right);
            vFlagLiving1 = convertView.findViewById(R.id.v_item_show_flag_living1);
            vFlagLiving2 = convertView.findViewById(R.id.v_item_show_flag_living2);
            ivHP1 = (ImageView) convertView.findViewById(R.id.iv_item_hp1);
            ivHP2 = (ImageView) convertView.findViewById(R.id.iv_item_hp2);

            tagName1 = (TextView) convertView.findViewById(R.id.tv_item_anchor_type1);
            tagName2 = (TextView) convertView.findViewById(R.id.tv_item_anchor_type2);
        }

        public void fillData(ShowRoomBean bean1, ShowRoomBean bean2, int position) {
            this.position = position;
            mBean1 = bean1;
            mBean2 = bean2;
            // The placeholder is set before the URI so that the gray image shows while the cover
            // loads.
            ivPic1.getHierarchy().setPlaceholderImage(R.drawable.mshow_def_gray_normal);
            ivPic1.setImageURI(Uri.parse(bean1.picUrl));
            tvNickName1.setText(bean1.nickName == null ? "" : bean1.nickName);
            tvUserCount1.setText(adjustUserCountDisplay(bean1.userCount));
            vLeftView.setOnClickListener(this);
            vFlagLiving1.setVisibility(bean1.isLiving ? View.VISIBLE : View.GONE);
            tagName1.setText(bean1.tagName == null ? "" : bean1.tagName);
            if (bean2 == null) {
                // INVISIBLE keeps the right slot's space in the layout, so the left card keeps its
                // width.
                vRightView.setVisibility(View.INVISIBLE);
                tvNickName2.setVisibility(View.INVISIBLE);
            } else {
                vRightView.setVisibility(View.VISIBLE);
                tvNickName2.setVisibility(View.VISIBLE);
                ivPic2.getHierarchy().setPlaceholderImage(R.drawable.mshow_def_gray_normal);

                ivPic2.setImageURI(Uri.parse(bean2.picUrl));
                tvNickName2.setText(bean2.nickName);
                tvUserCount2.setText(adjustUserCountDisplay(bean2.userCount));
                vRightView.setOnClickListener(this);
                vFlagLiving2.setVisibility(bean2.isLiving ? View.VISIBLE : View.GONE);
                tagName2.setText(bean2.tagName == null ? "" : bean2.tagName);
            }
        }

        // Counts of ten thousand or more are shown in units of 万 with one decimal
        private String adjustUserCountDisplay(long userCount) {
            // 12345 gives 1.2345, formatted as "1.2" plus the unit, while 9999 stays "9999";
            // Locale.CHINA keeps the decimal separator as a dot.
            if (userCount >= 10000) {
                return String.format(Locale.CHINA, "%.1f", userCount / 10000.0) + "万";
            } else {
                return userCount + "";
            }
        }

        @Override
        public void onClick(View v) {
            // Both halves share this one listener, so the clicked view is identified by reference
            // comparison.
            if (vLeftView == v) {
                if (mBean1 != null && mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(mBean1);
                    // Logged places count from 1: with the left item at index 4, a left click logs
                    // 5 and a right click logs 6. The position < 10 check limits logging to the
                    // first five rows, places 1 to 10.
                    if (!TextUtils.isEmpty(mContextName) && position < 10) {
                        ShowBIHelper.beginSetEvent(mContextName).addParam("具体位置", (position + 1) + "").end();
                    }
                }
            } else if (vRightView == v) {
                if (mBean2 != null && mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(mBean2);
                    if (!TextUtils.isEmpty(mContextName) && position < 10) {
                        ShowBIHelper.beginSetEvent(mContextName).addParam("具体位置", (position + 2) + "").end();
                    }
                }
            }
        }
    }
}
