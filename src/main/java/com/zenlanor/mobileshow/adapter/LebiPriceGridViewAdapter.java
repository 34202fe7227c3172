/*
 * Shows the VIP purchase options as a grid of cells, each giving an item's price, duration and
 * bonus, tinted yellow or purple by the VIP type fixed at construction. A tap logs a BI event,
 * then either asks the user to log in or opens a confirm dialog. Confirming calls loadDataBuyVip,
 * which shows a progress dialog, sends the buy request and reports the result by toast. The grid's
 * items come only from setShowPropItemList, and the tap handlers read them back by position when
 * the user confirms.
 */
package com.zenlanor.mobileshow.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.bean.ShowPropItemBean;
import com.zenlanor.mobileshow.bean.ShowUserBean;
import com.zenlanor.mobileshow.common.ShowUtil;
import com.zenlanor.mobileshow.parser.ShowCommonParser;
import com.zenlanor.mobileshow.request.RequestBuilder;
import com.zenlanor.mobileshow.util.DialogUtil;
import com.zenlanor.mobileshow.util.PPUtil;
import com.zenlanor.mobileshow.util.ShowBIHelper;
import com.zenlanor.mobileshow.util.UIHelper;

import java.util.ArrayList;

public class LebiPriceGridViewAdapter extends BaseAdapter {

    /**
     * 紫色vip和黄色vip
     * 
     */
    public enum VIP_TYPE {
        /**
         * 黄色vip
         */
        YELLOW_VIP,

        /**
         * 紫色vip
         */
        PURPLE_VIP
    }

    /**
     * Owned by the adapter: setShowPropItemList copies the caller's entries into it, so later
     * changes to the caller's list are not seen here.
     */
    private ArrayList<ShowPropItemBean> mShowPropItemList = new ArrayList<ShowPropItemBean>();

    private Context mCtx;
    /**
     * Chooses the text color, star image, cell background and BI event name; any value other than
     * YELLOW_VIP gets the purple look.
     */
    private VIP_TYPE mVipType;
    private Resources mResources;
    /**
     * Each loadDataBuyVip call replaces this dialog, and the request callbacks dismiss whichever
     * one is held when they run.
     */
    private Dialog mProgress;
    /**
     * Appended after the item name in both the confirm text and the purchase event name, joined by
     * "的" in the dialog.
     */
    private String mPropName;
    private ShowUserBean loginShowUser; //登录用户的

    public LebiPriceGridViewAdapter(Context ctx, VIP_TYPE type, String propName) {
        mCtx = ctx;
        mVipType = type;
        mResources = mCtx.getResources();
        mPropName = propName;
    }

    @Override
    public int getCount() {
        return mShowPropItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mShowPropItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled cell is reused as it is, because every text, color, image, background and
        // click listener is set again below, so nothing from the previous position carries over.
        if (convertView == null) {
            convertView = View.inflate(mCtx, R.layout.mshow_lebi_price_gridview_dapter_layout, null);
        }

        TextView lebiPriceTextView = (TextView)convertView.findViewById(R.id.tv_lebi);
        TextView lebiMonthTextView = (TextView)convertView.findViewById(R.id.tv_lebi_month);
        TextView lebiSongTextView = (TextView)convertView.findViewById(R.id.lebi_song_text);
        ImageView lebiStar = (ImageView)convertView.findViewById(R.id.star_img);

        // The price must be a decimal integer string, or Integer.valueOf throws. The cell shows the
        // price the confirm dialog quotes; the bonus has its own line.
        int price = Integer.valueOf(mShowPropItemList.get(position).getPrice()); //单价

        lebiPriceTextView.setText(price + "");
        // Shortens the duration before it is formatted, so an item named "3个月" is shown as "3月".
        lebiMonthTextView.setText(mCtx.getString(R.string.mshow_show_month, mShowPropItemList.get(position).getPropName().replace("个月", "月")));
        lebiSongTextView.setText(mResources.getString(R.string.mshow_show_lebi_song_text,
                mShowPropItemList.get(position).getPresentMoney()));
        if (mVipType == VIP_TYPE.YELLOW_VIP) {
            lebiPriceTextView.setTextColor(mResources.getColor(R.color.color_FFA633));
            lebiMonthTextView.setTextColor(mResources.getColor(R.color.color_FFA633));
            lebiSongTextView.setTextColor(mResources.getColor(R.color.color_FFA633));
            lebiStar.setImageResource(R.drawable.show_yellow_vip_star);
            convertView.setBackgroundResource(R.drawable.show_yellow_vip_bg);
        } else {
            lebiPriceTextView.setTextColor(mResources.getColor(R.color.color_F269DA));
            lebiMonthTextView.setTextColor(mResources.getColor(R.color.color_F269DA));
            lebiSongTextView.setTextColor(mResources.getColor(R.color.color_F269DA));
            lebiStar.setImageResource(R.drawable.show_purple_vip_star);
            convertView.setBackgroundResource(R.drawable.show_purple_vip_bg);
        }

        //显示对话框提示
        final String dialogtext = mCtx.getString(R.string.mshow_show_shop_buy_vip, price, mShowPropItemList.get(position)
            .getPropName() + "的" + mPropName);
        // The listener captures this position and the dialog text built above; each bind installs
        // a new listener, so a tap on a recycled cell uses the values of its current position.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mVipType == VIP_TYPE.YELLOW_VIP) {
                    ShowBIHelper.addEvent("商城购买金额-黄色VIP");
                } else
                    ShowBIHelper.addEvent("商城购买金额-紫色VIP");
                // Without a login the user only gets the login prompt and no request follows,
                // though the event above is already logged.
                if (!PPUtil.isLogined()) {
                    PPUtil.showLoginDialog(mCtx, null, "", "请登录后再购买", "", "");
                } else {
                    DialogUtil.createCommonDialog(mCtx, new DialogUtil.CustomDialogCallBack() {
                        // 确定
                        @Override
                        public void OkClick() {
                            // Looks the item up by position at the moment the user confirms, from
                            // whatever the list holds then.
                            loadDataBuyVip(mShowPropItemList.get(position));
                        }

                        // 取消
                        @Override
                        public void CancelClick() {
                        }

                    }, "提示", dialogtext, "确定", "取消").show();
                }
            }
        };
        convertView.setOnClickListener(listener);

        return convertView;
    }

    void loadDataBuyVip(final ShowPropItemBean propItem) {
        // Read at the purchase, since the user may log in after the grid is built. The purchase
        // event uses this value, and the event is skipped if it is null.
        loginShowUser = UserDBUtil.getLoginShowUser();
        // Shown before the request goes out and dismissed in both onSuccess and onFailure;
        // onCacheLoaded leaves it alone.
        mProgress = DialogUtil.createProgressDialog(mCtx);
        mProgress.show();

        RequestManager.DataLoadListener dataloadListner = new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                mProgress.dismiss();
                ShowCommonParser parser = new ShowCommonParser(content);

                // A reply counts as a purchase only when the parser reports success; a well-formed
                // reply that fails still arrives in onSuccess and takes the else branch.
                if (parser.isSucc()) {
                    UIHelper.toast(mCtx, "购买成功");

                    //增加对应的VIP购买行为日志
                    if (loginShowUser != null && propItem != null) {
                        ShowBIHelper.addShowMoudleGoodsEvent(mCtx, loginShowUser.getUserId(), "vip", propItem.getId(), mPropName
                            + propItem.getPropName());
                    }
                } else {
                    UIHelper.toast(mCtx, "购买失败：" + parser.getMsg());
                    // Besides the failure toast, the code "200000" also opens the recharge dialog;
                    // any other code only toasts.
                    if (parser.getCode().equals("200000")) {
                        ShowUtil.showRechargeDialog(mCtx);
                    }
                }

            }

            @Override
            public void onFailure(Throwable error, String errMsg) {
                mProgress.dismiss();
                // Transport failures end here with the error shown as a toast, and no retry is
                // made.
                UIHelper.toast(mCtx, error);
            }

            @Override
            public void onCacheLoaded(String content) {
                // nothing to do
            }
        };

        // The request is built from both the item's id and its prop id, so propItem must not be
        // null when this method is called.
        RequestManager.requestData(RequestBuilder.getShowBuyPropRequest(propItem.getId(), propItem.getPropId()),
            dataloadListner, 504);
    }

    /**
     * A null argument leaves the current items in place; otherwise the old items are dropped and
     * the new ones copied in.
     */
    public void setShowPropItemList(ArrayList<ShowPropItemBean> showPropItemList) {
        if (showPropItemList != null) {
            mShowPropItemList.clear();
            mShowPropItemList.addAll(showPropItemList);
        }
    }

}
