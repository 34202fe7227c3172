/*
 * A settings-and-profile fragment shows the logged-in user's name, number, levels, avatar and
 * balances, and offers login, logout, renaming, three on/off settings, navigation to other pages
 * and an app update check. onCreateView binds the views, registers this fragment as the click
 * listener for every button, and calls bindData, which first shows the user cached in the local
 * database and then asks the server for fresh data. onClick dispatches each tap by view id,
 * including the two buttons inside the rename popup. The update path runs from
 * checkAndUpdateVersion to createUpgradeAlertDialog to the dialog callback, which downloads,
 * checks the signature and installs the APK. The shared state is mShowUserBean, the lazily built
 * popup with its EditText, the static mApkUrl and mUpdateType, and mProgressDialog.
 */
package com.zenlanor.mobileshow.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.lib.net.Request;
import com.zenlanor.lib.net.RequestHttpClient;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.lib.util.CheckNetWorkStatus;
import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.mobileshow.PushInit;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.SyncUserData;
import com.zenlanor.mobileshow.bean.PPUserBean;
import com.zenlanor.mobileshow.bean.ShowUserBean;
import com.zenlanor.mobileshow.bean.VersionInfo;
import com.zenlanor.mobileshow.chat.NativeSourceUtils;
import com.zenlanor.mobileshow.logic.PageCtrl;
import com.zenlanor.mobileshow.parser.ShowGetUserInfoParser;
import com.zenlanor.mobileshow.parser.ShowRenameParser;
import com.zenlanor.mobileshow.parser.VersionInfoParser;
import com.zenlanor.mobileshow.request.RequestBuilder;
import com.zenlanor.mobileshow.util.EventReporter2;
import com.zenlanor.mobileshow.util.L;
import com.zenlanor.mobileshow.util.PPUtil;
import com.zenlanor.mobileshow.util.PhoneUtils;
import com.zenlanor.mobileshow.util.SharedPreferenceManager;
import com.zenlanor.mobileshow.util.ShowBIHelper;
import com.zenlanor.mobileshow.util.UIHelper;
import com.zenlanor.mobileshow.util.UpdateApkDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.DownloadHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;

public class ShowMyActivity extends Fragment implements
        View.OnClickListener, PPUtil.LoginCallback {

    /**
     * Preference file and key under which both update dialog buttons store the time of the user's
     * choice, in milliseconds.
     */
    public static final String KEY_UPGRADE_APP_FRQ_TIME = "upgrade_app_frq_time";
    public static final String SHARED_PREFERENCES_UPGRADE_APP_TIME = "sp_upgrade_app_name";

    private ImageView bt_switch;
    private ImageView bt_net_warn_switch;
    private ImageView bt_accept_live_switch;

    private View bt_logout;
    private View btn_checkversion ;
    private View btn_focus;
    private View btn_feedback;
    private View btn_history;
    private ImageView btn_login;
    private TextView tv_nickname;
    private EditText edit_rename;
    private TextView tv_money;
    private TextView tv_ledou;
    private TextView tv_hao;
    private ImageView iv_edit;
    private ImageView iv_fan_level;
    private ImageView iv_master_level;
    private SimpleDraweeView iv_my_head;
    private PopupWindow popupWindow;
    private View layout_login;
    private View layout_notlogin;
    /**
     * Mirrors the stored "pref_key_push_warning_show" flag. readSetting refreshes it each time it
     * runs.
     */
    private boolean isSwitchSelected = false;
    /**
     * Mirrors "config_show_net_warning", which defaults to true. netWarnSetting may flip it
     * without writing the preference when the device is offline.
     */
    private boolean isNetWarnSwitchSelected = true;
    private static final String TAG = "ShowMyActivity";
    /**
     * Kept in a field so the listener for the profile request stays reachable while the request
     * runs.
     */
    private RequestManager.DataLoadListener dataloadListner;

    /**
     * The current user, or null when nobody is logged in. bindDataUserInfo treats null as the
     * logged-out state.
     */
    private ShowUserBean mShowUserBean = null;

    public Handler mHandler = null;
    protected Context mContext = null;
    /**
     * rename() compares this limit with the HTML-encoded length of the new name, not with the raw
     * length.
     */
    private int mNameLength = 16;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mHandler = bindHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Context context = getActivity();
        // The view is inflated with attachToRoot false because the fragment manager attaches the
        // returned view itself.
        View rootView = LayoutInflater.from(context).inflate(
                R.layout.mshow_activity_my, container, false);
        tv_nickname = (TextView) rootView.findViewById(R.id.tv_nickname);
        iv_edit = (ImageView) rootView.findViewById(R.id.iv_edit);
        iv_fan_level = (ImageView) rootView.findViewById(R.id.iv_fan_level);
        iv_master_level = (ImageView) rootView.findViewById(R.id.iv_master_level);
        tv_money = (TextView) rootView.findViewById(R.id.tv_money);
        tv_ledou = (TextView) rootView.findViewById(R.id.tv_ledou);
        tv_hao = (TextView) rootView.findViewById(R.id.tv_hao);
        bt_switch = (ImageView) rootView.findViewById(R.id.bt_switch);
        bt_net_warn_switch = (ImageView)rootView.findViewById(R.id.bt_net_warn_switch);
        bt_accept_live_switch = (ImageView)rootView.findViewById(R.id.bt_accept_live_switch);
        bt_logout = rootView.findViewById(R.id.bt_logout);
        layout_login = rootView.findViewById(R.id.layout_login);
        layout_notlogin = rootView
                .findViewById(R.id.layout_notlogin);
        iv_my_head = (SimpleDraweeView) rootView.findViewById(R.id.iv_my_head);
        btn_login = (ImageView) rootView.findViewById(R.id.btn_login);
        btn_checkversion = rootView.findViewById(R.id.btn_checkversion);
        btn_focus = rootView.findViewById(R.id.btn_focus);
        btn_feedback = rootView.findViewById(R.id.btn_feedback);
        btn_history = rootView.findViewById(R.id.btn_history);
        // The same listener serves every control, so each id handled in onClick must be registered
        // here or in initPopupWindow.
        iv_edit.setOnClickListener(this);
        bt_logout.setOnClickListener(this);
        bt_switch.setOnClickListener(this);
        bt_net_warn_switch.setOnClickListener(this);
        bt_accept_live_switch.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_checkversion.setOnClickListener(this);
        btn_focus.setOnClickListener(this);
        btn_feedback.setOnClickListener(this);
        btn_history.setOnClickListener(this);
        tv_money.setOnClickListener(this);
        tv_ledou.setOnClickListener(this);
        rootView.findViewById(R.id.btn_aboutus).setOnClickListener(this);
        rootView.findViewById(R.id.btn_money).setOnClickListener(this);
        rootView.findViewById(R.id.btn_ledou).setOnClickListener(this);
        // This runs after all fields are assigned, because bindDataUserInfo and the read*Setting
        // methods touch the views directly.
        bindData();

        EventReporter2.onPageStart(mContext, "秀场我的", null);
        return rootView;
    }

    void bindData() {
        // The cached user is drawn at once so the page is filled before the network request
        // returns.
        mShowUserBean = UserDBUtil.getLoginShowUser();
        bindDataUserInfo(mShowUserBean);
        // The server response may replace what the cache showed. The read*Setting calls that
        // follow do not depend on it.
        loadUserInfoData();
        readSetting();
        readNetWarnSetting();
        readAcceptLiveSetting();
    }

    Handler bindHandler() {
        return mHandler;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The popup is built only once, so its text box is prefilled with the nickname only on the
        // first open. After a successful rename the box is cleared.
        if (id == R.id.iv_edit) {
            initPopupWindow();
            popupWindow.showAtLocation(tv_nickname, Gravity.CENTER, 0, 0);
            // Dims the host window while the popup is open. The dismiss listener set in
            // initPopupWindow restores alpha to 1.
            backgroundAlpha(0.3f);

        } else if (id == R.id.bt_switch) {
            setting();

        } else if (id == R.id.bt_net_warn_switch) {
            netWarnSetting();

        } else if (id == R.id.bt_logout) {
            // The anchor id is cleared before PPUtil.logout. The login user is then re-read from
            // the database and the layout is redrawn from whatever that read returns.
            SyncUserData.getInstance().clearAnchorId(mContext);
            PPUtil.logout();
            mShowUserBean = UserDBUtil.getLoginShowUser();
            bindDataUserInfo(mShowUserBean);

        } else if (id == R.id.btn_login) {
            PPUtil.passportAuth(mContext, this);

        } else if (id == R.id.btn_cancel) {
            popupWindow.dismiss();

        } else if (id == R.id.btn_sure) {
            popupWindow.dismiss();
            // The popup is dismissed before rename runs, so validation errors show as toasts with
            // the dialog already closed.
            rename(edit_rename.getText().toString());
        } else if(id == R.id.btn_checkversion){
            checkAndUpdateVersion();
        } else if(id == R.id.btn_focus) {
            Intent intent = new Intent(getActivity(), ShowSubscribedActivity.class);
            startActivity(intent);
        } else if(id == R.id.btn_history) {
            Intent intent = new Intent(getActivity(), ShowHistoryActivity.class);
            startActivity(intent);
        } else if(id == R.id.btn_feedback){
            Intent intent = new Intent(getActivity(), ShowFeedbackActivity.class);
            startActivity(intent);
        } else if(id == R.id.btn_money) {
            PageCtrl.startShowRechargeActivity(mContext);
        } else if(id == R.id.btn_ledou) {
            PageCtrl.start(mContext, ShowLeDouRechargeActivity.class,false,null,null);
        } else if(id == R.id.btn_aboutus) {
            PageCtrl.start(mContext, ShowAboutUsActivity.class,false,null,null);
        } else if(id == R.id.bt_accept_live_switch) {
            acceptLiveSetting();
        }
    }

    public static void startPage(Context from, boolean finish) {

        // The start is delegated to PageCtrl, passing this class and the finish flag with no
        // extras.
        PageCtrl.start(from, ShowMyActivity.class, finish, null, null);

    }

    private void bindDataUserInfo(ShowUserBean showUserBean) {
        // A null user shows the not-logged-in block and hides logout. INVISIBLE on the other block
        // keeps its space in the layout.
        if (showUserBean == null) {
            layout_login.setVisibility(View.INVISIBLE);
            layout_notlogin.setVisibility(View.VISIBLE);
            bt_logout.setVisibility(View.GONE);
        } else {
            layout_login.setVisibility(View.VISIBLE);
            layout_notlogin.setVisibility(View.INVISIBLE);
            bt_logout.setVisibility(View.VISIBLE);
            // The name is parsed as HTML, so entities such as "&amp;" display as "&". The rename
            // popup copies this decoded text.
            tv_nickname.setText(Html.fromHtml(showUserBean.getUserName()));
            tv_hao.setText("(" + showUserBean.getMasterNo() + ")");
            // An empty or null balance string shows as "0".
            if (TextUtils.isEmpty(showUserBean.getJinbi())) {
                tv_money.setText("0");
            } else {
                tv_money.setText(showUserBean.getJinbi());
            }
            if (TextUtils.isEmpty(showUserBean.getJindou())) {
                tv_ledou.setText("0");
            } else {
                tv_ledou.setText(showUserBean.getJindou());
            }
            String fanLevel = showUserBean.getFanLevel();
            String masterLevel = showUserBean.getMasterLevel();
            // The level strings must be numeric because Integer.valueOf throws on other text. An
            // empty level leaves the previous image in place.
            if (!TextUtils.isEmpty(fanLevel)) {
                iv_fan_level.setImageResource(NativeSourceUtils
                        .getResByFanlevel(Integer.valueOf(fanLevel)));
            }
            if (!TextUtils.isEmpty(masterLevel)) {
                iv_master_level.setImageResource(NativeSourceUtils
                        .getResByMasterlevel(Integer.valueOf(masterLevel)));
            }
            // Fresco's SimpleDraweeView loads the avatar from the URI built from the icon string.
            iv_my_head.setImageURI(Uri.parse(showUserBean.getIcon()));
        }
    }

    void loadUserInfoData() {
        dataloadListner = new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                ShowGetUserInfoParser parser = new ShowGetUserInfoParser(content);
                // The screen and the database change only when the parser reports success and
                // returns a user. Otherwise the cached data stays on screen.
                if (parser.isSucc()) {
                    ShowUserBean showUserBean = parser.showuserbean;
                    if (showUserBean != null) {
                        mShowUserBean = showUserBean;
                        bindDataUserInfo(mShowUserBean);
                        // The fresh user is written back, so the next getLoginShowUser call, for
                        // example in onResume, sees the new balances.
                        UserDBUtil.addShowUser(mShowUserBean);
                    }
                }
            }

            @Override
            public void onCacheLoaded(String content) {
            }

            @Override
            public void onFailure(Throwable error, String errMsg) {
                // A failed request only shows a toast. The cached values already on screen are
                // kept.
                UIHelper.toast(mContext, error);
            }
        };
        Request req = RequestBuilder.getShowI_infoRequest();
        RequestManager
                .requestData(req, dataloadListner, 504);
    }

    private void rename(String newName) {
        // Checks run in order: empty name, then network, then length. The first one that fails
        // shows its toast and no request is sent.
        if (TextUtils.isEmpty(newName)) {
            UIHelper.toast(mContext, "昵称不能为空");
        } else if (!CheckNetWorkStatus.isNetworkAvailable(mContext)) {
            UIHelper.toast(mContext, "哎呀，手机好像是没连上网~");
        } else if (TextUtils.htmlEncode(newName).length() > mNameLength) {
            UIHelper.toast(mContext, "昵称的名字不能超过16个字符");
        } else {
            Request request = RequestBuilder.getShowI_renameRequest(newName);
            RequestManager.requestData(request, new RequestManager.DataLoadListener() {
                                           @Override
                                           public void onSuccess(int statusCode, String content) {
                                               ShowRenameParser showRenameParser = new ShowRenameParser(content);
                                               // On success the name returned by the server
                                               // replaces the local one, the user is saved with
                                               // addOrReplaceShowUser, and the views are redrawn.
                                               if (showRenameParser.isSucc()) {
                                                   UIHelper.toast(mContext, "改名成功");
                                                   mShowUserBean.setUserName(showRenameParser.name);
                                                   UserDBUtil.addOrReplaceShowUser(mShowUserBean);
                                                   bindDataUserInfo(mShowUserBean);
                                                   edit_rename.setText("");
                                               } else if (showRenameParser.getCode().equals("000006")) {
                                                   UIHelper.toast(mContext, "该昵称已被使用，请重新输入");
                                               } else {
                                                   UIHelper.toast(mContext, showRenameParser.getMsg());
                                               }
                                           }

                                           @Override
                                           public void onCacheLoaded(String content) {
                                           }

                                           @Override
                                           public void onFailure(Throwable error, String errMsg) {
                                               UIHelper.toast(mContext, error);

                                           }
                                       },
                    504);
        }
    }

    void readSetting() {
        // Reads the stored flag with a default of false, so a fresh install shows the switch off.
        isSwitchSelected = SharedPreferenceManager.read(mContext,
                "sp_name_default",
                "pref_key_push_warning_show", false);

        // Stored true removes the push tag "SHOW_N". Stored false adds it. Every call reapplies
        // the tag, including the one from bindData at page start.
        if(isSwitchSelected){
            bt_switch
                    .setBackgroundResource(R.drawable.mshow_my_setting_switch_true);
            PushInit.XGDeleteTag("SHOW_N");
        }else{
            bt_switch
                    .setBackgroundResource(R.drawable.mshow_my_setting_switch_false);
            PushInit.XGSetTag("SHOW_N");
        }
    }

    void setting() {
        boolean isOpen = SharedPreferenceManager.read(mContext,
                "sp_name_default",
                "pref_key_push_warning_show", false);
        // 没有网络时不保存，开关保持原样
        if (!CheckNetWorkStatus.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, "设置失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
        // Both branches store the opposite of the value read. They differ only in the event name
        // logged to ShowBIHelper.
        if (isOpen) {
            SharedPreferenceManager.write(mContext,
                    "sp_name_default",
                    "pref_key_push_warning_show", (!isOpen) ? true
                            : false);
            ShowBIHelper.addEvent("应用设置-夜间免打扰关");
        } else {
            SharedPreferenceManager.write(mContext,
                    "sp_name_default",
                    "pref_key_push_warning_show", (!isOpen) ? true
                            : false);
            ShowBIHelper.addEvent("应用设置-夜间免打扰开");
        }
        // Re-reading redraws the switch and updates the push tag to match the value just written.
        readSetting();
    }

    void readNetWarnSetting() {
        // The default is true, so the data-usage warning counts as on until the user turns it off.
        isNetWarnSwitchSelected = SharedPreferenceManager.read(mContext,
                "sp_name_default",
                "config_show_net_warning", true);

        if(isNetWarnSwitchSelected){
            bt_net_warn_switch
                    .setBackgroundResource(R.drawable.mshow_my_setting_switch_true);
        }else{
            bt_net_warn_switch
                    .setBackgroundResource(R.drawable.mshow_my_setting_switch_false);
        }
    }

    void netWarnSetting() {
        boolean isOpen = SharedPreferenceManager.read(mContext,
                "sp_name_default",
                "config_show_net_warning", true);
        // Offline, only the drawable and the in-memory flag are flipped and the preference is not
        // written, so the next readNetWarnSetting shows the stored state again.
        if (!CheckNetWorkStatus.isNetworkAvailable(mContext)) {
            if (isNetWarnSwitchSelected) {
                bt_net_warn_switch
                        .setBackgroundResource(R.drawable.mshow_my_setting_switch_false);
            } else {
                bt_net_warn_switch
                        .setBackgroundResource(R.drawable.mshow_my_setting_switch_true);
            }
            isNetWarnSwitchSelected = isNetWarnSwitchSelected ? false : true;
            Toast.makeText(mContext, "设置失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // Online, the stored value is inverted. Each direction has its own toast and event name.
        if (isOpen) {
            SharedPreferenceManager.write(mContext,
                    "sp_name_default",
                    "config_show_net_warning",
                    (isOpen) ? false : true);
            Toast.makeText(mContext, "流量提醒已关闭", Toast.LENGTH_SHORT).show();
            ShowBIHelper.addEvent("应用设置-2G3G4G提醒关");
        } else {
            SharedPreferenceManager.write(mContext,
                    "sp_name_default",
                    "config_show_net_warning",
                    (isOpen) ? false : true);
            Toast.makeText(mContext, "流量提醒已开启", Toast.LENGTH_SHORT).show();
            ShowBIHelper.addEvent("应用设置-2G3G4G提醒开");
        }
        readNetWarnSetting();
    }

    void readAcceptLiveSetting () {
        // The default is false. Unlike the other two settings, this one is changed with no network
        // check.
        boolean isOpen = SharedPreferenceManager.read(mContext,
                "sp_name_default",
                "config_show_accept_live", false);
        if(isOpen){
            bt_accept_live_switch
                    .setBackgroundResource(R.drawable.mshow_my_setting_switch_true);
        }else{
            bt_accept_live_switch
                    .setBackgroundResource(R.drawable.mshow_my_setting_switch_false);
        }
    }

    void acceptLiveSetting () {
        boolean isOpen = SharedPreferenceManager.read(mContext,
                "sp_name_default",
                "config_show_accept_live", false);
        // Both branches write the inverse of the stored value and differ only in the toast text.
        if(isOpen){
            SharedPreferenceManager.write(mContext, "sp_name_default",
                    "config_show_accept_live", (isOpen) ? false : true);
            Toast.makeText(mContext, "仅在wifi下接收音视频已关闭", Toast.LENGTH_SHORT).show();
        }else{
            SharedPreferenceManager.write(mContext, "sp_name_default",
                    "config_show_accept_live", (isOpen) ? false : true);
            Toast.makeText(mContext, "仅在wifi下接收音视频已开启", Toast.LENGTH_SHORT).show();
        }

        // The switch is redrawn from the stored value rather than from a field.
        readAcceptLiveSetting();
    }

    private void initPopupWindow() {
        // The popup and edit_rename are created on the first call only. Later calls reuse them, so
        // edit_rename is non-null in onClick's btn_sure branch only after iv_edit has been tapped
        // once.
        if (popupWindow == null) {
            DisplayMetrics dm = new DisplayMetrics();
            // 取得窗口属性
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            LayoutInflater inflater = LayoutInflater.from(mContext);
            View contentView = inflater.inflate(R.layout.mshow_my_rename_dialog, null);
            contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
            contentView.findViewById(R.id.btn_sure).setOnClickListener(this);
            edit_rename = (EditText) contentView.findViewById(R.id.edit_rename);
            edit_rename.setText(tv_nickname.getText());
            // The cursor goes after the last character of the prefilled name.
            edit_rename.setSelection(tv_nickname.getText().length());

            // 设置SelectPicPopupWindow的View
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(contentView);
            // 设置SelectPicPopupWindow弹出窗体可点击
            popupWindow.setFocusable(true);
            // 设置SelectPicPopupWindow弹出窗体的背景
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置软键盘弹出时，界面也随作适当调整
            popupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
            // The second call replaces the value set just before it, leaving ADJUST_RESIZE in
            // effect.
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // Restores full window alpha on every dismiss, whether it comes from cancel, confirm
            // or an outside touch.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
        }
    }

    @Override
    public void onLoginSuccess(PPUserBean ppUserBean) {
        UIHelper.toast(mContext, "登录成功");
        // The user is reloaded from the database instead of being built from ppUserBean, so the
        // page shows whatever the login flow stored.
        mShowUserBean = UserDBUtil.getLoginShowUser();
        bindDataUserInfo(mShowUserBean);
    }

    @Override
    public void onLoginFail(String msg) {
        UIHelper.toast(mContext, "登录失败");
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onResume () {
        super.onResume();
        // On each resume only the two balance texts are refreshed from the database, with "0" for
        // null or empty values. The name, levels and avatar are left unchanged.
        mShowUserBean = UserDBUtil.getLoginShowUser();
        if (mShowUserBean!=null && !TextUtils.isEmpty(mShowUserBean.getJinbi())) {
            tv_money.setText(mShowUserBean.getJinbi());
        } else {
            tv_money.setText("0");
        }
        if (mShowUserBean!=null && !TextUtils.isEmpty(mShowUserBean.getJindou())) {
            tv_ledou.setText(mShowUserBean.getJindou());
        } else {
            tv_ledou.setText("0");
        }
    }

    /** 设置添加屏幕的背景透明度 **/
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole host activity window, not only to this fragment's view.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    private ProgressDialog mProgressDialog = null;
    /**
     * The update type and APK URL are static, so they are shared by every instance. The dialog
     * callback reads them, which means a version check must complete before either button is
     * pressed.
     */
    private static String mUpdateType = "";
    private static String mApkUrl = "";

    /**
     * 检查并更新版本
     */
    private void checkAndUpdateVersion() {
        RequestManager.DataLoadListener listener = new RequestManager.DataLoadListener() {

            @Override
            public void onSuccess(int statusCode, String content) {

                try {
                    // Element 0 supplies the URL, info text and target version, and element 1
                    // supplies the update type and frequency. A list with fewer than two entries
                    // throws, and the catch turns that into the "check failed" toast.
                    ArrayList<VersionInfo> mVersioninfo = VersionInfoParser.parseToObjectList(content);
                    if (mVersioninfo != null) {
                        // 保存最新版本 的下载地址
                        mApkUrl = mVersioninfo.get(0).getUrl();
                        String mInfo = mVersioninfo.get(0).getInfo();
                        mUpdateType = mVersioninfo.get(1).getType();
                        String mFreq = mVersioninfo.get(1).getFreq();
                        String mTargerVer = mVersioninfo.get(0).getVer();
                        L.d("requestGetVersion get(0) mTargerVer： " + mVersioninfo.get(0).getVer());
                        L.d("requestGetVersion get(1) mruningVer： " + mVersioninfo.get(1).getVer());


                        String locVer = PhoneUtils.getCurrentAppVersionName(getActivity().getApplicationContext());
                        // A null local or target version is treated as "already latest" instead of
                        // as an error.
                        if (locVer != null && mTargerVer != null) {
                            // 逐段比较版本号
                            if (PhoneUtils.compareVersion(mTargerVer.trim(), locVer.trim()) > 0) {
                                // 显示新版本
                                createUpgradeAlertDialog(mApkUrl, mInfo, mUpdateType, mFreq);
                            } else {
                                UIHelper.toast(mContext, getString(R.string.youHavaTheLastestVersion));
                            }
                        } else {
                            UIHelper.toast(mContext, getString(R.string.youHavaTheLastestVersion));
                        }

                    } else {
                        UIHelper.toast(mContext, getString(R.string.youHavaTheLastestVersion));
                    }
                } catch (Exception e) {
                    UIHelper.toast(mContext, "检测版本失败，请您重试");
                    L.e("VersionInfoParser", e.getMessage());
                }
            }

            @Override
            public void onCacheLoaded(String content) {
                // Cached content is only logged, and no dialog is shown from it.
                L.d("requestGetVersion 缓存的状态码是：   内容是： " + content);
            }

            @Override
            public void onFailure(Throwable error, String errMsg) {
                UIHelper.toast(mContext, "检测版本失败，请您重试");
                if (error != null) {
                    L.d("requestGetVersion 失败的状态码是： " + error.getCause() + ", " +
                            " 内容是： " + errMsg);
                }
            }
        };

        Request request = RequestBuilder.getVersion(getActivity().getApplicationContext());

        RequestManager.requestData(request, listener, 504);

    }


    /**
     * 弹出版本更新提示框
     */
    private void createUpgradeAlertDialog(final String mUrl, String mInfo, String mType, String mFreq) {
        // Types "0", "8" and "9" get a dialog whose cancel button just closes it. Type "10" gets
        // an "exit" cancel button, and the callback then finishes the activity. Any other type
        // shows nothing.
        if (mType.equals("0") || mType.equals("8") || mType.equals("9")) {

            // 每次启动都提醒
            L.d("每次启动都提醒");

            UpdateApkDialog updateDialog = new UpdateApkDialog(mContext, R.style.Transparent_Dialog, mUpadateDialogButtonCallback);
            updateDialog.setShowText("\n" + mInfo);
            updateDialog.setShowCancelText("以后再说");
            updateDialog.setShowSureText("立即更新");
            updateDialog.setShowTitleText("检测到新版本");

            // The dialog cannot be dismissed with back, so one of the two buttons must be chosen.
            updateDialog.setCancelable(false);
            updateDialog.show();


        } else if (mType.equals("10")) {
            UpdateApkDialog updateDialog = new UpdateApkDialog(mContext, R.style.Transparent_Dialog, mUpadateDialogButtonCallback);
            updateDialog.setShowText("\n" + mInfo);
            updateDialog.setShowCancelText("退出");
            updateDialog.setShowSureText("立即更新");
            updateDialog.setShowTitleText("检测到新版本");
            updateDialog.setCancelable(false);
            updateDialog.show();

        }

    }

    /**
     * 提示用户版本更新的按钮回调函数
     */
    UpdateApkDialog.UpadateDialogButtonCallback mUpadateDialogButtonCallback = new UpdateApkDialog.UpadateDialogButtonCallback() {
        @Override
        public void positiveButton() {
            // 安装包放在应用自己的文件目录，别的应用无法替换
            String DIR = mContext.getFilesDir() + "/upgradeAPP/";
            String path = DIR + "秀场" + ".apk.temp";

            final File file = new File(path);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // A blocking progress dialog is made only for forced update type "10", and only if
            // none is already open, so repeated taps do not stack dialogs.
            if (mProgressDialog == null && mUpdateType.equals("10")) {
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setTitle("秀场");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setProgress(0);
                // A large placeholder maximum is used until the first progress update replaces it
                // with the real size.
                mProgressDialog.setMax(9999999);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }

            // Notification id 3568 is used for every download notification, so each update
            // replaces the previous one.
            UIHelper.showNotificationAppDownload(mContext, "秀场", "下载中", "",
                    R.drawable.mshow_ic_launcher, 3568, -1L, 0L, null, true);

            DownloadHttpResponseHandler downloadHttpResHandler = new DownloadHttpResponseHandler(file) {

                // mTotalSize starts at 1 and mCurrentSize at 0, so a failure before any progress
                // reports 0 of 1.
                long mTotalSize = 1;
                long mCurrentSize = 0;
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    // For forced type "10", a finished download also finishes the host activity.
                    if (mUpdateType.equals("10")) {
                        stopApp();   // 退出当前app
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);

                    UIHelper.showNotificationAppDownload(mContext, "秀场", "下载失败 ", "",
                            R.drawable.notification_download_icon, 3568, mTotalSize, mCurrentSize,null,true);
                    // The dialog is cleared on failure so the next positiveButton call can create
                    // a fresh one.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }

                }

                @Override
                public void onProgressUpdate(long totalSize, long currentSize) {
                    mTotalSize = totalSize;
                    mCurrentSize = currentSize;

                    L.d("文件总长是： " + totalSize + ",  当前返回过来的进度是： " + currentSize);

                    // Completion is detected here, when current equals total, and not in
                    // onSuccess. Rename, signature check and install all run from this branch.
                    if (totalSize == currentSize) {

                        File newFile = getFile("秀场");

                        if (file.exists()) {

                            // The result of renameTo is not checked. The signature check then runs
                            // on the target path.
                            file.renameTo(newFile);
                            // 包名和签名与本应用不一致的安装包删掉，不安装
                            if (!ShowHomePageActivity.isSignedLikeThisApp(mContext, newFile)) {
                                newFile.delete();
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                    mProgressDialog = null;
                                }
                                Toast.makeText(mContext,
                                        "下载的文件有问题，请重试", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Passing newFile in the final notification differs from the
                            // in-progress calls, which pass null.
                            UIHelper.showNotificationAppDownload(mContext, "秀场", "下载完成 ", "",
                                    R.drawable.mshow_ic_launcher, 3568, mTotalSize, mCurrentSize,newFile,true);
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }

                            installAPK(newFile);

                        } else {
                            Toast.makeText(mContext,
                                    "下载的文件有问题，请重试", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        UIHelper.showNotificationAppDownload(mContext, "秀场", "下载中 ", "",
                                R.drawable.mshow_ic_launcher, 3568, mTotalSize, mCurrentSize,null,false);

                        // Sizes are divided by 1000 before being passed to the progress dialog.
                        // For example, 25,000,000 of 50,000,000 bytes becomes 25000 of 50000. The
                        // cast applies to the byte count before the division.
                        int mTempCurrentSize = (int) mCurrentSize / 1000;
                        int mTempTotalSize = (int) mTotalSize / 1000;
                        if (mProgressDialog != null) {
                            mProgressDialog.setProgress(mTempCurrentSize);
                            mProgressDialog.setMax(mTempTotalSize);
                        }
                    }

                }
            };

            // The download URL is the static mApkUrl, so it always comes from the most recent
            // successful check.
            RequestHttpClient.requestGet(mApkUrl,
                    downloadHttpResHandler);

            long currentTime = System.currentTimeMillis();
            // The click time is stored whichever button is pressed, under the same file and key
            // that negativeButton uses.
            SharedPreferenceManager.write(mContext, SHARED_PREFERENCES_UPGRADE_APP_TIME, KEY_UPGRADE_APP_FRQ_TIME, currentTime);

            L.d("positiveButton_currentTime=" + currentTime);
        }

        @Override
        public void negativeButton() {
            long currentTime = System.currentTimeMillis();
            SharedPreferenceManager.write(mContext, SHARED_PREFERENCES_UPGRADE_APP_TIME, KEY_UPGRADE_APP_FRQ_TIME, currentTime);

            // Declining a forced update of type "10" exits the current activity.
            if (mUpdateType.equals("10")) {
                stopApp();   // 退出当前app
            }

        }
    };


    /**
     * 停止一个app
     */
    private void stopApp() {
        L.d("Stop the main activity!");
        // Finishes the host activity, not only this fragment.
        getActivity().finish();
    }

    /**
     * 获得安装包文件对象
     * @param appName  传入的名字
     */
    private File getFile(String appName) {
        // Builds the final APK path in the app's private files directory and creates the parent
        // directory if it is missing. The file itself is not created.
        String DIR = mContext.getFilesDir() + "/upgradeAPP/";
        String path = DIR + appName + ".apk";

        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }


    /**
     * 安装一个app
     */
    private void installAPK(File file) {

        Intent intent = new Intent();
        // NEW_TASK is required because the intent is started from the Application context, which
        // is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        // This flag lets the package installer read the URI that PhoneUtils.getApkUri returns for
        // the private file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(PhoneUtils.getApkUri(mContext, file), "application/vnd.android.package-archive");
        getActivity().getApplication().startActivity(intent);

    }
}
