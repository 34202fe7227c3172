/*
 * Shows a list of rank choices, each row a text with its item's icon on the left, and the adapter
 * itself is the click listener for every row's text view. A tap reads the item stored in that
 * view's tag and passes it to the listener set through setItemSelectListener, if any.
 */
package com.zenlanor.mobileshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.fragment.ShowRankTabFragment;

import java.util.ArrayList;
import java.util.List;

public class RankSelectAdapter extends BaseAdapter implements View.OnClickListener {
    public interface ItemSelectListener {
        void onItemSelect(ShowRankTabFragment.Item item);
    }

    class ViewHolder {
        TextView mSelectTextView;
    }

    private List<ShowRankTabFragment.Item> datalist = new ArrayList<ShowRankTabFragment.Item>();

    private LayoutInflater mInflater;
    private ItemSelectListener mItemSelectListener;

    public RankSelectAdapter(Context ctx) {
        mInflater = LayoutInflater.from(ctx);
    }

    public void setDataList(List<ShowRankTabFragment.Item> datalist) {
        // Keeps the caller's list itself rather than a copy and redraws at once; a null list would
        // make getCount throw.
        this.datalist = datalist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mshow_rank_select_adapter, null);

            holder = new ViewHolder();
            holder.mSelectTextView = (TextView) convertView.findViewById(R.id.select_textview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Clears any selected state left on a recycled view.
        holder.mSelectTextView.setSelected(false);
        holder.mSelectTextView.setText(datalist.get(position).getText());

        // The text view's tag carries the item for onClick, while the row's own tag keeps the
        // holder; the two tags must not be swapped.
        holder.mSelectTextView.setTag(datalist.get(position));
        holder.mSelectTextView.setCompoundDrawablesWithIntrinsicBounds(holder.mSelectTextView.getContext().getResources()
            .getDrawable(datalist.get(position).getLeftDraw()), null, null, null);
        holder.mSelectTextView.setOnClickListener(this);
        return convertView;
    }

    public void setItemSelectListener(ItemSelectListener ttemSelectListener) {
        this.mItemSelectListener = ttemSelectListener;
    }

    @Override
    public void onClick(View v) {
        // The item comes from the tag set in getView, so it is the one last bound to the tapped
        // view; with no listener set the tap is ignored.
        ShowRankTabFragment.Item item = (ShowRankTabFragment.Item) v.getTag();
        if (this.mItemSelectListener != null) {
            this.mItemSelectListener.onItemSelect(item);
        }
    }
}
