/*
 * Lists lottery results, one row per date key. The left column shows the date with its
 * parenthesised part on a second line. The right column lists winners grouped by amount from
 * highest to lowest, with each group's names colored.
 */
package com.zenlanor.mobileshow.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.util.TextStringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class LotterResultAdapter extends BaseAdapter {

    private HashMap<String, HashMap<String, List<String>>> resultMap;
    private List<String> keys;
    private Context mContext;

    public LotterResultAdapter(Context context, HashMap<String, HashMap<String, List<String>>> map, List<String> key) {
        super();
        resultMap = map;
        mContext = context;
        keys = key;
    }

    @Override
    public int getCount() {
        // The count is the map's size, but rows are fetched through keys, so keys must hold at
        // least this many entries, each present in the map.
        return resultMap.size();
    }

    @Override
    public Object getItem(int position) {
        return resultMap.get(keys.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated against the parent but not attached, so the layout's own parameters apply;
            // the holder saves the two lookups on recycled rows.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lotter_result_listview_item, parent, false);
            viewHolder.leftView = (TextView) convertView.findViewById(R.id.looter_result_listview_left);
            viewHolder.rightView = (TextView) convertView.findViewById(R.id.looter_result_listview_right);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.leftView.setText(getLeftText(position));
        viewHolder.rightView.setText(getRightText(position));

        return convertView;
    }

    private String getLeftText(int position) {
        String date = keys.get(position);
        return getLeftBuilder(date);
    }

    private SpannableStringBuilder getRightText(int position) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        HashMap<String, List<String>> map = resultMap.get(keys.get(position));
        List<String> list = new ArrayList<String>(map.keySet());
        // Amount keys must be decimal integer strings; they are compared as numbers in descending
        // order, giving "500", "100", "20" rather than the string order "100", "20", "500".
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                int o1key = Integer.valueOf(o1);
                int o2key = Integer.valueOf(o2);
                return o2key - o1key;
            }

        });

        // 按金额从高到低拼接中奖名单
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i);
            List<String> names = map.get(key);
            StringBuilder name = new StringBuilder();
            // Names are joined with "、" and no trailing separator: [A, B, C] gives "A、B、C", and an
            // empty list gives an empty name string.
            for (int j = 0; j < names.size(); j++) {
                name.append(names.get(j));
                if (j + 1 < names.size()) {
                    name.append("、");
                }
            }
            sb.append(getRightBuilder(key, name.toString()));
        }

        return sb;
    }

    static class ViewHolder {
        public TextView leftView;
        public TextView rightView;
    }

    /**
     * The date must contain "(", or start is -1 and substring throws; "x(y)" becomes "x" and "(y)"
     * on two lines, with the bracket starting the second line.
     */
    public String getLeftBuilder(String date) {
        int start = date.indexOf("(");
        int end = date.length();
        return date.substring(0, start) + "\n" + date.substring(start, end);
    }

    public SpannableStringBuilder getRightBuilder(String money, String name) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String content = money + "乐币:" + name + "\n";
        // The amount key is numeric, so the first colon is the one after 乐币; for "500乐币:A、B\n" the
        // span covers exactly "A、B", leaving the amount and the newline uncolored.
        int namestart = content.indexOf(":") + 1;
        int nameend = content.indexOf("\n");
        SpannableString span = TextStringUtils.getColorSpan(content, namestart, nameend, "#EC3F70");
        builder.append(span);
        return builder;
    }

}
