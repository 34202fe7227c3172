/*
 * Backs a list of room audience members, building one row per User with the nickname, an optional
 * number, level and badge icons, and a command strip for chat, whisper, kick and gift. Questions
 * about who the row is (the current user, kickable) and every command go to the listener passed at
 * construction, so the adapter holds no room rules of its own. Which row shows its command strip
 * is kept in each User's selected flag. A row click rewrites these flags across the whole list and
 * calls notifyDataSetChanged, so getView redraws every row from them.
 */
package com.zenlanor.mobileshow.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.bean.User;
import com.zenlanor.mobileshow.chat.MessageEngine;
import com.zenlanor.mobileshow.chat.NativeSourceUtils;

import java.util.ArrayList;

public class RoomAudienceListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mCtx;
    private ArrayList<User> mUserList = new ArrayList<User>();
    /**
     * Answers every question and takes every command from the rows; getView calls it on each bind,
     * so it must be non-null before the list is shown.
     */
    public MessageEngine.AudienceUserClickCallbackListener mAudienceUserClickCallbackListener;

    public RoomAudienceListAdapter(Context context, MessageEngine.AudienceUserClickCallbackListener audienceUserClickCallbackListener) {
        mCtx = context;
        mInflater = LayoutInflater.from(context);
        this.mAudienceUserClickCallbackListener = audienceUserClickCallbackListener;
    }

    /**
     * Keeps the given list itself rather than a copy, so edits to it appear after
     * notifyDataSetChanged; a null list makes getCount throw.
     */
    public void setChatDataList(ArrayList<User> chatDataList) {
        mUserList = chatDataList;
    }

    @Override
    public int getCount() {
        return mUserList.size();
    }

    @Override
    public Object getItem(int position) {
        return mUserList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled row reuses the holder
        // stored as its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mshow_room_audience_listview_adapter, null);
            holder = new ViewHolder();
            holder.mAudienceCMDLayout = (LinearLayout) convertView.findViewById(R.id.audience_cmd_list_layout);
            holder.mAudienceUserListLayout = (LinearLayout) convertView.findViewById(R.id.audience_user_list_layout);
            holder.mAudiencePublicChat = (TextView) convertView.findViewById(R.id.audience_talk);
            holder.mAudiencePrivateChat = (TextView) convertView.findViewById(R.id.audience_whisper);
            holder.mAudienceKick = (TextView) convertView.findViewById(R.id.audience_kick);
            holder.mAudienceGift = (TextView) convertView.findViewById(R.id.audience_gift);
            holder.mAudienceNickNameTextView = (TextView) convertView.findViewById(R.id.audience_nickname);
            holder.mAudienceNumberTextView = (TextView) convertView.findViewById(R.id.audience_number);
            holder.mAudienceLevelImageView = (ImageView) convertView.findViewById(R.id.audience_level);
            holder.mAudienceMasterLevelImageView = (ImageView) convertView.findViewById(R.id.audience_masterlevel);
            holder.mAudienceVipImageView = (ImageView) convertView.findViewById(R.id.audience_vip);
            holder.mAudienceXunImageView = (ImageView) convertView.findViewById(R.id.audience_xun);
            holder.mAudienceAgentImageView = (ImageView) convertView.findViewById(R.id.audience_agent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Badges are hidden first because a recycled row may still show the previous user's icons;
        // the checks below turn back on only the ones that apply.
        holder.mAudienceVipImageView.setVisibility(View.GONE);
        holder.mAudienceXunImageView.setVisibility(View.GONE);
        holder.mAudienceAgentImageView.setVisibility(View.GONE);
        final User user = mUserList.get(position);
        holder.mAudienceNickNameTextView.setText(user.masterNick);
        // Selection lives on the User, not the view, so the command strip follows the user when
        // rows are recycled.
        if (user.selected) {
            holder.mAudienceCMDLayout.setVisibility(View.VISIBLE);
        } else {
            holder.mAudienceCMDLayout.setVisibility(View.GONE);
        }
        boolean isSelf = mAudienceUserClickCallbackListener.onSelf(user);
        holder.mAudienceUserListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every flag so at most one row stays expanded, then toggles this row from
                // its current strip state; for example, tapping an already expanded row collapses
                // it and leaves no row selected.
                for (int i = 0; i < mUserList.size(); i++) {
                    mUserList.get(i).selected = false;
                }
                if (holder.mAudienceCMDLayout.getVisibility() == View.VISIBLE) {
                    holder.mAudienceCMDLayout.setVisibility(View.GONE);
                    mUserList.get(position).selected = false;
                } else {
                    holder.mAudienceCMDLayout.setVisibility(View.VISIBLE);
                    mUserList.get(position).selected = true;
                }
                // Redraws all rows so the strip of any previously selected row is hidden.
                notifyDataSetChanged();
            }
        });
        boolean canKick = mAudienceUserClickCallbackListener.onCanKick(user);
        // Kick is enabled only when the listener allows it and the row is not the current user;
        // otherwise the button is greyed and set not clickable.
        if (canKick && !isSelf) {
            holder.mAudienceKick.setClickable(true);
            holder.mAudienceKick.setTextColor(Color.WHITE);
            holder.mAudienceKick.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mAudienceUserClickCallbackListener.onKick(user);
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.mAudienceKick.setClickable(false);
            holder.mAudienceKick.setTextColor(Color.GRAY);
        }
        // Chat and whisper are offered only on other users' rows; the user's own row gets grey,
        // non-clickable buttons.
        if (!isSelf) {
            holder.mAudiencePublicChat.setTextColor(Color.WHITE);
            holder.mAudiencePrivateChat.setTextColor(Color.WHITE);
            holder.mAudiencePublicChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAudienceUserClickCallbackListener.onPublicChat(user);
                }
            });

            holder.mAudiencePrivateChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAudienceUserClickCallbackListener.onPrivateChat(user);
                }
            });
        } else {
            holder.mAudiencePublicChat.setClickable(false);
            holder.mAudiencePublicChat.setTextColor(Color.GRAY);
            holder.mAudiencePrivateChat.setClickable(false);
            holder.mAudiencePrivateChat.setTextColor(Color.GRAY);
        }
        // Gift is wired on every row, including the user's own.
        holder.mAudienceGift.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAudienceUserClickCallbackListener.onGift(user);
            }
        });
        // Visitors, whose ids start with a minus sign, show no number; other users show it in
        // brackets, so 1234 becomes (1234).
        if (!checkVistor(user.masterId)) {
            holder.mAudienceNumberTextView.setText("(" + user.masterNo + ")");
        } else {
            holder.mAudienceNumberTextView.setText("");
        }
        holder.mAudienceLevelImageView.setImageResource(NativeSourceUtils.getResByFanlevel(user.fanLevel));
        holder.mAudienceMasterLevelImageView.setImageResource(NativeSourceUtils.getResByMasterlevel(user.masterLevel));
        // A lookup result of -1 means this vip type has no badge.
        if (NativeSourceUtils.getResByVipType(user.vipType) != -1) {
            holder.mAudienceVipImageView.setImageResource(NativeSourceUtils.getResByVipType(user.vipType));
            holder.mAudienceVipImageView.setVisibility(View.VISIBLE);
        }
        if (user.userType == 10) {
            holder.mAudienceXunImageView.setImageResource(R.drawable.mshow_room_chat_icon_xun);
            holder.mAudienceXunImageView.setVisibility(View.VISIBLE);
        }
        // Shares the image view with the userType 10 icon and runs after it, so a userType 10 user
        // with roomRole 4 ends up showing the admin icon.
        if (user.userType == 40 || user.roomRole == 4) {
            holder.mAudienceXunImageView.setImageResource(R.drawable.mshow_room_chat_icon_admin);
            holder.mAudienceXunImageView.setVisibility(View.VISIBLE);
        }
        if (user.agent == 1) {
            holder.mAudienceAgentImageView.setImageResource(R.drawable.mshow_room_chat_icon_agent);
            holder.mAudienceAgentImageView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView mAudienceNickNameTextView;
        LinearLayout mAudienceCMDLayout;
        LinearLayout mAudienceUserListLayout;
        TextView mAudiencePublicChat;
        TextView mAudiencePrivateChat;
        TextView mAudienceKick;
        TextView mAudienceGift;
        TextView mAudienceNumberTextView;
        ImageView mAudienceLevelImageView;
        ImageView mAudienceMasterLevelImageView;
        ImageView mAudienceVipImageView;
        ImageView mAudienceXunImageView;
        ImageView mAudienceAgentImageView;
        boolean selected;
    }

    /**
     * Treats a masterId beginning with '-' as a visitor; a null id throws NullPointerException.
     */
    public boolean checkVistor(String masterId) {
        return masterId.startsWith("-");
    }
}
