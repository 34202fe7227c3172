/*
 * Shows chat contacts as selectable text rows and reports a tapped contact to an optional
 * listener. Each row's TextView carries its ChatContact as its tag, and the adapter itself is the
 * click handler, so onClick recovers the contact from the tapped view. The selected state is read
 * from the contact's isSelected flag on each bind.
 */
package com.zenlanor.mobileshow.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.bean.ChatContact;

import java.util.ArrayList;

public class RoomChatContactAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater mInflater;
    private ArrayList<ChatContact> mContactDataList = new ArrayList<ChatContact>();
    private ItemSelectListener mItemSelectListener;

    public interface ItemSelectListener {
        public void onItemSelect(ChatContact chatContact);

    }

    public RoomChatContactAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setChatDataList(ArrayList<ChatContact> chatContactList) {
        mContactDataList = chatContactList;
    }

    @Override
    public int getCount() {
        return mContactDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mContactDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mshow_room_contact_adapter, null);
            holder = new ViewHolder();
            holder.mContactTextView = (TextView) convertView.findViewById(R.id.chat_contact_textview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Selected is reset first because the row may be recycled from a selected contact.
        holder.mContactTextView.setSelected(false);
        // onClick reads this tag back to find the tapped contact.
        holder.mContactTextView.setTag(mContactDataList.get(position));
        // The nickname is parsed as HTML, so any markup in it is rendered rather than shown as
        // text.
        holder.mContactTextView.setText(Html.fromHtml(mContactDataList.get(position).nickName));
        if (mContactDataList.get(position).isSelected) {
            holder.mContactTextView.setSelected(true);
        }
        holder.mContactTextView.setOnClickListener(this);
        return convertView;
    }

    public void setItemSelectListener(ItemSelectListener ttemSelectListener) {
        this.mItemSelectListener = ttemSelectListener;
    }

    @Override
    public void onClick(View v) {
        ChatContact selectedItem;
        selectedItem = (ChatContact) v.getTag();
        // With no listener set, taps are ignored.
        if (mItemSelectListener != null) {
            mItemSelectListener.onItemSelect(selectedItem);
        }
    }

    class ViewHolder {
        TextView mContactTextView;
    }
}
