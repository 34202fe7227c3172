/*
 * Base adapter for a room's chat message list. It reports the count, item and position-based id
 * over a RoomMessage list and passes each row to the subclass's bindView. The remaining methods
 * help with that binding: they test for the current user and for visitors, and they append badge
 * images for fan level, agent, vip and user type to a SpannableStringBuilder. A ClickableSpan
 * shows the sender or receiver nickname in a toast. The badge helpers read mCtx, so it must be set
 * before any row is bound.
 */
package com.zenlanor.mobileshow.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.bean.message.GiftMessage;
import com.zenlanor.mobileshow.bean.message.RoomMessage;
import com.zenlanor.mobileshow.chat.NativeSourceUtils;

import java.util.ArrayList;

public abstract class RoomChatAdapter extends BaseAdapter {
    private ArrayList<RoomMessage> mDataCollection;
    protected LayoutInflater mInflater;
    private String mSelfUserId;
    protected Context mCtx;
    protected Resources mResources;

    public RoomChatAdapter() {

    }

    @Override
    public int getCount() {
        // A null collection reports zero rows, so getView, which assumes a list, is not reached
        // before setDataCollection.
        return (mDataCollection == null ? 0 : mDataCollection.size());
    }

    @Override
    public Object getItem(int position) {
        return (mDataCollection == null ? null : mDataCollection.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(mDataCollection.get(position), convertView, parent);
    }

    /**
     * Builds or refills the row for one message; convertView is a recycled row or null.
     */
    protected abstract View bindView(RoomMessage roomMessage, View convertView, ViewGroup parent);

    /**
     * The list is kept, not copied, so edits to it appear after notifyDataSetChanged.
     */
    public void setDataCollection(ArrayList<RoomMessage> dataCollection) {
        this.mDataCollection = dataCollection;
    }

    public void setSelfUserId(String selfUserId) {
        this.mSelfUserId = selfUserId;
    }

    public boolean checkMySelf(String masterId) {
        // An empty or unset own id matches no one.
        return TextUtils.isEmpty(mSelfUserId) ? false : mSelfUserId.equals(masterId);
    }

    public boolean checkVistor(String masterId) {
        return masterId.startsWith("-");
    }

    /**
     * Adds nothing for visitors or for a fan level of zero or less.
     */
    public void setUserFanLevelImgSpn(String masterId, int fanLevel, SpannableStringBuilder builder) {
        if (!checkVistor(masterId)) {
            if (fanLevel > 0 ) {
                Bitmap fanlevelBitmap = null;
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                fanlevelBitmap = BitmapFactory.decodeResource(mCtx.getResources(),
                        NativeSourceUtils.getResByFanlevel(fanLevel), bitmapOptions);
                ImageSpan fanlevelImgSpan = new ImageSpan(mCtx, fanlevelBitmap);
                // Each badge helper appends a one-character placeholder and lays the image span
                // over just that character, so "Tom" (length 3) becomes "Tom$" with the span on
                // 3..4; badges therefore appear in the order the helpers are called.
                setUpBuilder(builder);
                builder.setSpan(fanlevelImgSpan, builder.length() - 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public void setUserAgentImgSpan(int agent, SpannableStringBuilder builder) {
        if (agent == 1) {
            Bitmap agentBitmap = null;
            BitmapFactory.Options agentBitmapOptions = new BitmapFactory.Options();
            agentBitmap = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.mshow_room_chat_icon_agent,
                    agentBitmapOptions);
            ImageSpan agentImgSpn = new ImageSpan(mCtx, agentBitmap);
            setUpBuilder(builder);
            builder.setSpan(agentImgSpn, builder.length() - 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * A lookup result of -1 means the vip type has no badge, and the builder is left unchanged.
     */
    public void setUserVipImgSpn(int vipType, SpannableStringBuilder builder) {
        if (NativeSourceUtils.getResByVipType(vipType) != -1) {
            Bitmap vipBitmap = null;
            BitmapFactory.Options vipBitmapOptions = new BitmapFactory.Options();
            vipBitmap = BitmapFactory.decodeResource(mCtx.getResources(), NativeSourceUtils.getResByVipType(vipType),
                    vipBitmapOptions);
            ImageSpan vipImgSpn = new ImageSpan(mCtx, vipBitmap);
            setUpBuilder(builder);
            builder.setSpan(vipImgSpn, builder.length() - 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void setUserTypeImgSpan(int userType, SpannableStringBuilder builder) {
        // A null span means this user type has no badge.
        if (getUserTypeImgSpn(userType) != null) {
            setUpBuilder(builder);
            builder.setSpan(getUserTypeImgSpn(userType), builder.length() - 1, builder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void setUpBuilder(SpannableStringBuilder builder) {
        builder.append("$");
    }

    /**
     * Maps user types 10, 40 and 50 to their icons and returns null for any other type; each call
     * decodes a new bitmap.
     */
    public ImageSpan getUserTypeImgSpn(int userType) {
        Bitmap userTypeBitmap;
        BitmapFactory.Options bitmapOptions;
        int resId = -1;
        switch (userType) {
            case 10:
                resId = R.drawable.mshow_room_chat_icon_xun;
                break;
            case 40:
                resId = R.drawable.mshow_room_chat_icon_admin;

                break;
            case 50:
                resId = R.drawable.mshow_room_chat_icon_anchor;
                break;
        }
        if (resId == -1) {
            return null;
        }
        bitmapOptions = new BitmapFactory.Options();
        userTypeBitmap = BitmapFactory.decodeResource(mCtx.getResources(), resId, bitmapOptions);
        return new ImageSpan(mCtx, userTypeBitmap);
    }

    /**
     * Span whose click shows a nickname from the message stored as the clicked view's tag, so that
     * view must carry its RoomMessage as its tag.
     */
    class Clickable extends ClickableSpan {

        private int masterType = 0;  // 0:发言 ，1：收言

        public Clickable(int mastertype) {
            masterType = mastertype;
        }

        public void onClick(View v) {
            RoomMessage msg = (RoomMessage) v.getTag();
            String masterNick = null;
            String toMasterNick = null;
            switch (msg.mMsgType) {
                // Gift messages keep both names in the gift payload rather than in the message
                // fields.
                case GIFT:
                    GiftMessage giftMsg = (GiftMessage) msg;
                    masterNick = giftMsg.gift.userName;
                    toMasterNick = giftMsg.gift.toUserName;
                    break;
                default:
                    masterNick = msg.masterNick;
                    toMasterNick = msg.toMasterNick;
                    break;
            }
            // A type of 0 shows the sender; any other value shows the receiver.
            if (masterType == 0) {
                Toast.makeText(mCtx, masterNick, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mCtx, toMasterNick, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Does not call super, so the span keeps the surrounding text colour instead of the link
         * colour and draws no underline.
         */
        public void updateDrawState(TextPaint ds) {

            ds.setUnderlineText(false);
        }
    }

}
