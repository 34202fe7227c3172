/*
 * Builds the gift-sending popup: it fetches the gift catalogue, sorts the gifts into up to four
 * categories by the server's type list, and lays each category out as consecutive eight-slot grid
 * pages in one ViewPager. After those pages come either one placeholder page (loading or login
 * prompt) or the user's kucun gift pages. Category tabs, the dot indicator, tab taps and selection
 * resets are all worked out from the cumulative page counts, as offsets into the same gv_list. The
 * popup is shown only once the catalogue arrives in onCacheLoaded; kucun pages are loaded after
 * that, again after a login, and updated from messages through refreshView. The send count and the
 * gift selection live in static fields here and in ShowRoomActivity, so they carry over from one
 * popup instance to the next.
 */
package com.zenlanor.mobileshow.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlanor.lib.net.Request;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.act.ShowRechargeActivity;
import com.zenlanor.mobileshow.act.ShowRoomActivity;
import com.zenlanor.mobileshow.adapter.RoomChatContactAdapter;
import com.zenlanor.mobileshow.adapter.RoomChatNumsAdapter;
import com.zenlanor.mobileshow.adapter.ShowGiftAdapter;
import com.zenlanor.mobileshow.bean.ChatContact;
import com.zenlanor.mobileshow.bean.GiftType;
import com.zenlanor.mobileshow.bean.KucunGiftBean;
import com.zenlanor.mobileshow.bean.PPUserBean;
import com.zenlanor.mobileshow.bean.ShowGiftBean;
import com.zenlanor.mobileshow.bean.ShowUserBean;
import com.zenlanor.mobileshow.bean.message.KucunGiftMessage;
import com.zenlanor.mobileshow.common.ShowUtil;
import com.zenlanor.mobileshow.parser.ShowCommonParser;
import com.zenlanor.mobileshow.parser.ShowGetUserInfoParser;
import com.zenlanor.mobileshow.parser.ShowGiftsParser;
import com.zenlanor.mobileshow.parser.ShowMyGiftsParser;
import com.zenlanor.mobileshow.request.RequestBuilder;
import com.zenlanor.mobileshow.util.DialogUtil;
import com.zenlanor.mobileshow.util.L;
import com.zenlanor.mobileshow.util.PPUtil;
import com.zenlanor.mobileshow.util.ShowBIHelper;
import com.zenlanor.mobileshow.util.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The class is its own listener for pager changes, clicks, login results and grid item selection,
 * so all of these callbacks share the fields below. The count and contact popups cast mContext to
 * ShowRoomActivity to get their anchor view, so they need that host.
 */
public class ShowGiftPopupWindow extends PopupWindow implements ViewPager.OnPageChangeListener, View.OnClickListener,
        PPUtil.LoginCallback, ShowGiftAdapter.onItemSelectListener {
    /**
     * Gift area container; onKeyboardShow hides it and onKeyboardHidden shows it again.
     */
    private LinearLayout giftLinearLayout;
    Button bt_recharge;
    Button bt_song;
    TextView tv_num;
    EditText edit_num;
    TextView tv_contact;
    TextView tv_jinbi;

    /**
     * Count to send, kept as text. It is static, so the last chosen count carries over to the next
     * popup in the same process; loadData refuses an empty value.
     */
    protected static String mNum = "1";
    /**
     * Last count committed from the custom input field; initListview loads it back into edit_num.
     */
    protected static String lastNum = "";
    /**
     * Gift chosen in the grids, shared statically with other code; the dismiss listener clears it
     * only when it is a kucun gift.
     */
    public static ShowGiftBean mSelectedGift;
    /**
     * Recipient of the gift. It is set by the constructor, initListview or the contact popup, and
     * loadData requires it.
     */
    protected ChatContact mSpeakToChatContact;
    /**
     * Every ViewPager page in order: regular category pages first, then either one loading or
     * not-logged-in placeholder, or the kucun pages. Pager positions index this list directly.
     */
    private ArrayList<View> gv_list = new ArrayList<View>();
    private ViewPager mViewPager;
    private GiftPagerAdapter giftPagerAdapter;
    private LinearLayout indicator;
    /**
     * Eight-bean pages of all regular categories, appended one category after another. A
     * category's first page is therefore the sum of the page counts before it.
     */
    private List<List<ShowGiftBean>> pagelist = new ArrayList<List<ShowGiftBean>>();
    /**
     * Eight-bean pages of kucun gifts; unlike pagelist, each initMyGridDatas call clears and
     * rebuilds it.
     */
    private List<List<ShowGiftBean>> myGiftPagelist = new ArrayList<List<ShowGiftBean>>();

    private Activity mContext;
    private PopupWindow giftCountPopupWindow;
    private PopupWindow contactPopupWindow;
    private ArrayList<ChatContact> mContactList = new ArrayList<ChatContact>();
    private RoomChatContactAdapter contactAdapter;
    private ShowUserBean loginShowUser;
    /**
     * Adapter i serves pager page i, so this list's size equals the number of regular pages.
     */
    private ArrayList<ShowGiftAdapter> mShowGiftAdapterList = new ArrayList<ShowGiftAdapter>();
    /**
     * Adapter i serves pager page mShowGiftAdapterList.size() + i.
     */
    private ArrayList<ShowGiftAdapter> mKucunGiftAdapterList = new ArrayList<ShowGiftAdapter>();
    private View view;
    private Dialog progress;
    private ChatContact anchorContact;

    private TextView commonTv;
    private TextView luckyTv;
    private TextView activityTv;
    private TextView specialTv;
    private TextView myGiftsTv;
    /**
     * Page counts per category, as returned by initGridDatas; a count of zero hides that
     * category's tab.
     */
    private int commonPageCount;
    private int luckyPageCount;
    private int activityPageCount;
    private int specialPageCount;
    private int myGiftPageCount;

    /**
     * Tab index 0 to 4 that was last highlighted. The initial -1 makes the first onPageSelected
     * call build the tab styling and the indicator.
     */
    private int currentTag = -1;

    /**
     * Passed to the send request; it stays null when the three-argument constructor is used.
     */
    private String roomId;
    private OnMyDismissListener onMyDismissListener;
    /**
     * Gift types from the server after DISABLE entries are dropped, the list is sorted and it is
     * padded to at least four entries.
     */
    private List<GiftType> giftTypes;

    /**
     * Delegates with a null roomId.
     */
    public ShowGiftPopupWindow(Activity context, ArrayList<ChatContact> contactList, ChatContact anchorContact) {
        this(context, contactList, anchorContact, null);
    }

    public ShowGiftPopupWindow(Activity context, ArrayList<ChatContact> contactList, ChatContact anchorContact, String roomId) {

        super(context);
        mContext = context;
        mContactList = contactList;
        this.anchorContact = anchorContact;
        // The caller's list is changed in place: the anchor is made sure to be present and any
        // entry with an empty masterId is removed.
        if (!mContactList.isEmpty()) {
            boolean isHaveAnchor = false;
            ChatContact all = null;
            // One pass finds out whether the anchor is present (matched by masterId), remembers an
            // entry with an empty masterId, and takes the last selected contact with a non-empty
            // masterId as recipient. Example: for [empty, A selected, B] with anchor B, A stays
            // recipient, the empty entry is dropped and the list becomes [A, B].
            for (ChatContact chatContact : mContactList) {
                if (this.anchorContact.masterId.equals(chatContact.masterId)) {
                    isHaveAnchor = true;
                } else if ("".equals(chatContact.masterId)) {
                    all = chatContact;
                }
                if (chatContact.isSelected && !"".equals(chatContact.masterId)) {
                    mSpeakToChatContact = chatContact;
                }
            }
            if (all != null) { // 去掉所有
                mContactList.remove(all);
            }
            // When the anchor was not in the list it is put first, so it heads the contact popup.
            if (!isHaveAnchor) {
                mContactList.add(0, this.anchorContact);
            }

        } else {
            // With no contacts, the anchor becomes the only entry and the recipient. Either branch
            // leaves mContactList non-empty, which initListview relies on.
            this.anchorContact.isSelected = true;
            mSpeakToChatContact = this.anchorContact;
            mContactList.add(this.anchorContact);
        }
        this.roomId = roomId;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.mshow_popwindow_gift, null);
        this.setContentView(view);
        //设置宽度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置是否允许获得焦点
        this.setFocusable(true);
        // Touches outside do not close the popup; being focusable lets edit_num take keyboard
        // input.
        this.setOutsideTouchable(false);

        this.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
        // init sends the catalogue request; the popup becomes visible only when that data arrives.
        init();
    }


    /**
     * One entry of the count picker: label, icon resource, count text that becomes mNum, and
     * whether the entry is highlighted.
     */
    public static class NumItem {
        public String text;
        public int drawableRes;
        public String count;
        public boolean isSelected;

        public NumItem() {
        }

        public NumItem(String text, int drawableRes, String count, boolean isSelected) {
            this.text = text;
            this.drawableRes = drawableRes;
            this.count = count;
            this.isSelected = isSelected;
        }
    }

    /**
     * The order matters: views must be found before events and data are bound, and loadShowGifts
     * comes last because its callback builds the pager from those views. Adjust-resize lets the
     * window shrink when the keyboard opens.
     */
    void init() {
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getExtras();
        findViews();
        bindEvent();
        bindData();
        loadShowGifts(mContext);
    }

    void getExtras() {
    }

    void findViews() {
        giftLinearLayout = (LinearLayout) view.findViewById(R.id.rl_1);
        bt_recharge = (Button) view.findViewById(R.id.bt_recharge);
        bt_song = (Button) view.findViewById(R.id.bt_song);
        tv_num = (TextView) view.findViewById(R.id.tv_num);
        edit_num = (EditText) view.findViewById(R.id.edit_num);
        // Caps custom counts: once the text has six or more characters, a value above 100000 loses
        // its last character. Example: typing 123456 leaves 12345, while 100000 itself is kept.
        // Text of up to five characters is never checked, so values up to 99999 pass.
        edit_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 5) {
                    if (Double.parseDouble(editable.toString()) > 100000) {
                        editable.delete(editable.length() - 1, editable.length());
                    }
                }
            }
        });
        tv_contact = (TextView) view.findViewById(R.id.tv_contact);
        tv_jinbi = (TextView) view.findViewById(R.id.tv_jinbi);
        commonTv = (TextView) view.findViewById(R.id.common_tv);
        luckyTv = (TextView) view.findViewById(R.id.lucky_tv);
        activityTv = (TextView) view.findViewById(R.id.activity_tv);
        specialTv = (TextView) view.findViewById(R.id.special_tv);
        myGiftsTv = (TextView) view.findViewById(R.id.mygifts_tv);
    }

    void bindData() {
        // The jinbi value, the recipient and count labels and a fresh user-info request are all
        // set up before the dismiss listener is installed.
        refreshJinbi();
        initListview();
        loadUserInfoData();
        // On dismiss, a kucun selection is forgotten both here and in ShowRoomActivity, while a
        // regular gift selection is kept for the next popup. The external listener is notified
        // after that.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mSelectedGift != null) {
                    if (mSelectedGift.isKucun()) {
                        ShowRoomActivity.mSelectedGiftId = "";
                        mSelectedGift = null;
                    }
                }

                if (ShowGiftPopupWindow.this.onMyDismissListener != null) {
                    ShowGiftPopupWindow.this.onMyDismissListener.onDismiss();
                }
            }
        });
    }

    /**
     * Reads the logged-in user from the local DB and shows its jinbi value. When no user is
     * stored, the view keeps its current visibility and text.
     */
    void refreshJinbi() {
        loginShowUser = UserDBUtil.getLoginShowUser();
        if (loginShowUser != null) {
            tv_jinbi.setVisibility(View.VISIBLE);
            tv_jinbi.setText(loginShowUser.getJinbi());
        }
    }

    void bindEvent() {
        bt_recharge.setOnClickListener(this);
        bt_song.setOnClickListener(this);
        tv_num.setOnClickListener(this);
        tv_contact.setOnClickListener(this);
        commonTv.setOnClickListener(this);
        luckyTv.setOnClickListener(this);
        activityTv.setOnClickListener(this);
        specialTv.setOnClickListener(this);
        myGiftsTv.setOnClickListener(this);
    }

    /**
     * Dispatches taps by view id. The gift_login_btn id belongs to the login prompt page inflated
     * by initMyGridViews.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bt_recharge) {
            if (PPUtil.isLogined()) {
                ShowRechargeActivity.startPage(mContext, false);
            } else {
                PPUtil.showLoginDialog(mContext, this);
            }
        } else if (id == R.id.bt_song) {
            ShowBIHelper.beginSetEvent("房间详情页相关-房间送礼点击")
                    .addParam("具体房间名字", ShowBIHelper.getCurrentRoomName()).end();
            // If the custom count field is still open, the keyboard is hidden and its text is
            // committed to tv_num, mNum and lastNum before sending, so the typed count is the one
            // used.
            if (edit_num.getVisibility() == View.VISIBLE) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit_num.getWindowToken(), 0);
                edit_num.setVisibility(View.GONE);
                tv_num.setText(edit_num.getText());
                mNum = edit_num.getText().toString();
                lastNum = mNum;
                tv_num.setVisibility(View.VISIBLE);
            }
            // Sending needs a login; otherwise the login dialog reports back through
            // onLoginSuccess, and the user has to tap send again.
            if (PPUtil.isLogined()) {
                loadData();
            } else {
                PPUtil.showLoginDialog(mContext, this);
            }
        } else if (id == R.id.tv_num) {
            showGiftCountPopupWindow();
        } else if (id == R.id.tv_contact) {
            showContactPopupWindow();
        } else if (id == R.id.common_tv) {
            // Each tab jumps to its category's first page, which is the sum of the page counts
            // before it. Example: with common 2, lucky 1 and activity 3 pages, special starts at
            // page 6 and the kucun pages at 6 plus the special count.
            mViewPager.setCurrentItem(0);
        } else if (id == R.id.lucky_tv) {
            mViewPager.setCurrentItem(commonPageCount);
        } else if (id == R.id.activity_tv) {
            mViewPager.setCurrentItem(commonPageCount + luckyPageCount);
        } else if (id == R.id.special_tv) {
            mViewPager.setCurrentItem(commonPageCount + luckyPageCount + activityPageCount);
        } else if (id == R.id.mygifts_tv) {
            mViewPager.setCurrentItem(commonPageCount + luckyPageCount + activityPageCount + specialPageCount);
        } else if (id == R.id.gift_login_btn) {
            PPUtil.passportAuth(mContext, this);
        }
    }

    /**
     * 初始化GridView数据
     */
    private int initGridDatas(List<ShowGiftBean> showGiftBeans) {
        // Pads the list with blank beans up to a multiple of eight, appends its pages to pagelist
        // and returns the page count. Example: 13 gifts give ceil(13/8) = 2 pages and 3 blanks,
        // split as items 0–7 and 8–15; an empty list gives 0 pages and adds nothing. The caller's
        // list is modified.
        double APP_PAGE_SIZE = 8.0;
        int PageCount = (int) (Math.ceil(showGiftBeans.size() / APP_PAGE_SIZE));
        int unoccupiedCount = ((int) (PageCount * APP_PAGE_SIZE)) - showGiftBeans.size();
        for (int i = 0; i < unoccupiedCount; i++) {
            showGiftBeans.add(new ShowGiftBean());
        }

        for (int i = 0; i < PageCount; i++) {
            int j = (int) (i * APP_PAGE_SIZE);
            int iEnd = (int) (j + APP_PAGE_SIZE);
            List<ShowGiftBean> templist = new ArrayList<ShowGiftBean>();
            // After padding, the size is a multiple of eight, so each page takes exactly eight
            // beans.
            for (; j < showGiftBeans.size() && j < iEnd; j++) {
                templist.add(showGiftBeans.get(j));
            }
            if (templist.size() > 0) {
                pagelist.add(templist);
            }
        }
        return PageCount;
    }

    /**
     * Builds one grid page for each pagelist entry, in order, so positions in gv_list and
     * mShowGiftAdapterList match positions in pagelist.
     */
    private void initGridViews() {
        for (int i = 0; i < pagelist.size(); i++) {
            View show_gift_gridview = View.inflate(mContext, R.layout.mshow_gift_gridview, null);
            GridView gridview = (GridView) show_gift_gridview.findViewById(R.id.gv_gift);
            // Only the page remembered in ShowRoomActivity gets its selection restored: its flags
            // are cleared and the bean with the remembered gift id is marked. This is skipped when
            // the remembered choice was a kucun gift, because those pages come after the regular
            // ones.
            if (ShowRoomActivity.mGiftSelectedPageNum == i) {
                for (ShowGiftBean gift : pagelist.get(i)) {
                    gift.setSelected(false);
                    if (!ShowRoomActivity.isSelectedKuCun) {
                        if (!TextUtils.isEmpty(gift.getGiftId()) && gift.getGiftId().equals(ShowRoomActivity.mSelectedGiftId)) {
                            gift.setSelected(true);
                        }
                    }
                }
            }

            ShowGiftAdapter adapter = new ShowGiftAdapter(mContext);
            adapter.setList(pagelist.get(i));
            // The adapter's page number equals its pager position, the same numbering this class
            // compares with ShowRoomActivity.mGiftSelectedPageNum.
            adapter.setPageNum(i);
            adapter.setOnItemSelectListener(this);
            gridview.setAdapter(adapter);
            gv_list.add(show_gift_gridview);
            mShowGiftAdapterList.add(adapter);
        }

    }

    /**
     * 初始化GridView数据
     */
    private int initMyGridDatas(List<ShowGiftBean> showGiftBeans) {
        // Uses the same eight-slot paging as initGridDatas, with two differences: an empty list
        // still yields one page of eight blanks, and myGiftPagelist is replaced rather than
        // appended to. Example: 9 beans give 2 pages with 7 blanks; 0 beans give 1 blank page.
        double APP_PAGE_SIZE = 8.0;
        int PageCount = (int) (Math.ceil((showGiftBeans.size() == 0 ? 1 : showGiftBeans.size()) / APP_PAGE_SIZE));
        int unoccupiedCount = ((int) (PageCount * APP_PAGE_SIZE)) - showGiftBeans.size();
        for (int i = 0; i < unoccupiedCount; i++) {
            showGiftBeans.add(new ShowGiftBean());
        }
        // Cleared here so that repeated calls from loadShowMyGifts and refreshView rebuild the
        // pages rather than pile them up.
        myGiftPagelist.clear();
        for (int i = 0; i < PageCount; i++) {
            int j = (int) (i * APP_PAGE_SIZE);
            int iEnd = (int) (j + APP_PAGE_SIZE);
            List<ShowGiftBean> templist = new ArrayList<ShowGiftBean>();
            for (; j < showGiftBeans.size() && j < iEnd; j++) {
                templist.add(showGiftBeans.get(j));
            }
            if (templist.size() > 0) {
                myGiftPagelist.add(templist);
            }
        }
        return PageCount;
    }

    /**
     * State of the pages after the regular ones. It is 0 before any build, LOADING or NOTLOGIN
     * while one placeholder page sits there, and FINISH once kucun grids have been added.
     */
    private int currentType = 0;
    private final int LOADING = 1;
    private final int NOTLOGIN = 2;
    private final int FINISH = 3;

    /**
     * Views queued for removal from gv_list. GiftPagerAdapter.getCount already leaves them out, so
     * the pager is notified of the smaller count before the views are actually taken out of
     * gv_list.
     */
    private List<View> needMoveView = new ArrayList<View>();

    /**
     * Switches the tail of the pager between a loading page, a login prompt and the kucun grid
     * pages, depending on the requested type and on currentType.
     */
    private void initMyGridViews(int type) {
        if (type == LOADING) {
            if (currentType == NOTLOGIN) {
                // Removes the login prompt before showing the loading page. The index counts back
                // past the kucun grids; when there are none, as after logging in from the prompt,
                // it is the last page.
                needMoveView.add(gv_list.get(gv_list.size() - (mKucunGiftAdapterList.size() + 1)));
                giftPagerAdapter.notifyDataSetChanged();
                for (View view : needMoveView) {
                    gv_list.remove(view);
                }
                giftPagerAdapter.notifyDataSetChanged();
                needMoveView.clear();

            }

            View show_gift_loadingview = View.inflate(mContext, R.layout.mshow_gift_loading, null);
            NormalEmptyView mEmptyView = (NormalEmptyView) show_gift_loadingview.findViewById(R.id.v_empty);
            mEmptyView.setLoadingRes(R.string.mshow_kucun_loading);
            mEmptyView.setEmptyType(1);
            mEmptyView.setBackgroundResource(R.color.color_00000000);
            gv_list.add(show_gift_loadingview);
            giftPagerAdapter.notifyDataSetChanged();
            // Jumps without animation to the loading page that was just appended.
            mViewPager.setCurrentItem(gv_list.size() - 1, false);
            currentType = LOADING;
        } else if (type == NOTLOGIN) {
            View show_gift_notlogin = View.inflate(mContext, R.layout.mshow_gift_notlogin, null);
            // The login button goes to onClick, which starts passport authentication; success
            // comes back in onLoginSuccess.
            show_gift_notlogin.findViewById(R.id.gift_login_btn).setOnClickListener(this);
            gv_list.add(show_gift_notlogin);
            giftPagerAdapter.notifyDataSetChanged();
            currentType = NOTLOGIN;
        } else if (type == FINISH) {
            // Remembers the current page so that adding grids does not move the user; it is
            // restored after the loop.
            int current = mViewPager.getCurrentItem();
            if (currentType == LOADING || currentType == NOTLOGIN) {
                // Removes the placeholder, found the same way as in the LOADING branch.
                needMoveView.add(gv_list.get(gv_list.size() - (mKucunGiftAdapterList.size() + 1)));
                giftPagerAdapter.notifyDataSetChanged();
                for (View view : needMoveView) {
                    gv_list.remove(view);
                }
                giftPagerAdapter.notifyDataSetChanged();
                needMoveView.clear();
            }

            for (int i = 0; i < myGiftPagelist.size(); i++) {
                View show_gift_gridview = View.inflate(mContext, R.layout.mshow_gift_gridview, null);
                GridView gridview = (GridView) show_gift_gridview.findViewById(R.id.gv_gift);
                // Kucun pages are numbered after all regular pages, so the remembered page is
                // compared with pagelist.size() + i. The selection is restored only when the
                // remembered choice was a kucun gift.
                if (ShowRoomActivity.mGiftSelectedPageNum == pagelist.size() + i) {
                    for (ShowGiftBean gift : myGiftPagelist.get(i)) {
                        gift.setSelected(false);
                        if (ShowRoomActivity.isSelectedKuCun) {
                            if (!TextUtils.isEmpty(gift.getGiftId()) && gift.getGiftId().equals(ShowRoomActivity.mSelectedGiftId)) {
                                gift.setSelected(true);
                            }
                        }
                    }
                }

                ShowGiftAdapter adapter = new ShowGiftAdapter(mContext);
                adapter.setList(myGiftPagelist.get(i));
                adapter.setPageNum(pagelist.size() + i);
                adapter.setOnItemSelectListener(this);
                gridview.setAdapter(adapter);
                mKucunGiftAdapterList.add(adapter);
                gv_list.add(show_gift_gridview);
                // The pager is notified after each page, so its count follows gv_list as it grows.
                giftPagerAdapter.notifyDataSetChanged();
            }
            mViewPager.setCurrentItem(current, false);
            currentType = FINISH;
        }
    }

    /**
     * 初始化礼物ViewPager
     */
    private void initGiftView() {
        // Must run after initGridViews so that the regular pages come before the placeholder
        // appended here. The empty initMyGridDatas call leaves one blank kucun page in
        // myGiftPagelist; FINISH shows it when the kucun response does not parse as a success.
        mViewPager = (ViewPager) view.findViewById(R.id.vp_gift);
        giftPagerAdapter = new GiftPagerAdapter();
        mViewPager.setAdapter(giftPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
        initMyGridDatas(new ArrayList<ShowGiftBean>());
        if (PPUtil.isLogined()) {
            initMyGridViews(LOADING);
        } else {
            initMyGridViews(NOTLOGIN);
        }
        // A remembered page past the regular pages plus one is replaced by position
        // mShowGiftAdapterList.size() + 1. ViewPager clamps an index past its last page to that
        // last page, which here is the placeholder.
        if (ShowRoomActivity.mGiftSelectedPageNum > mShowGiftAdapterList.size() + 1) {
            mViewPager.setCurrentItem(mShowGiftAdapterList.size() + 1, false);
        } else {
            mViewPager.setCurrentItem(ShowRoomActivity.mGiftSelectedPageNum, false);
        }
        // ViewPager raises no page change when asked for the page it is already on, so page 0 gets
        // its tab highlight and indicator from this direct call.
        if (ShowRoomActivity.mGiftSelectedPageNum == 0) {
            onPageSelected(0);
        }
    }

    /**
     * All catalogue handling happens in onCacheLoaded: onSuccess only logs, and onFailure only
     * shows the error.
     */
    public void loadShowGifts(Context context) {
        Request req;
        req = RequestBuilder.getShowFg_giftDataRequest();
        RequestManager.requestData(req, new RequestManager.DataLoadListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                L.i("syncShowGifts", "礼物礼包获取成功");
            }

            @Override
            public void onFailure(Throwable error, String errMsg) {
                L.i("syncShowGifts", "礼物礼包获取失败");
                UIHelper.toast(mContext, error);
            }

            @Override
            public void onCacheLoaded(String content) {
                // A failed parse, or a success with no gifts, ends with a toast, and the popup is
                // never shown.
                ShowGiftsParser parser = new ShowGiftsParser(content);

                if (parser.isSucc()) {
                    List<ShowGiftBean> giftBeans;
                    if (parser.noWebGiftBeans != null && parser.noWebGiftBeans.size() > 0) {
                        giftBeans = parser.noWebGiftBeans;
                    } else {
                        UIHelper.toast(mContext, R.string.mshow_show_nogift);
                        return;
                    }
                    List<ShowGiftBean> commonGifts = new ArrayList<ShowGiftBean>();
                    List<ShowGiftBean> luckyGifts = new ArrayList<ShowGiftBean>();
                    List<ShowGiftBean> activityGifts = new ArrayList<ShowGiftBean>();
                    List<ShowGiftBean> specialGifts = new ArrayList<ShowGiftBean>();

                    // A null type list also ends here without a message, and again without showing
                    // the popup.
                    giftTypes = parser.types;
                    if (giftTypes == null) {
                        return;
                    }
                    // Types marked DISABLE are removed before sorting, so their gifts match no
                    // category and are not shown.
                    Iterator<GiftType> typeIterator = giftTypes.iterator();
                    while (typeIterator.hasNext()) {
                        if (typeIterator.next().isShow.equals("DISABLE")) {
                            typeIterator.remove();
                        }
                    }
                    // The sort order comes from GiftType's own comparison. Slots 0 to 3 then feed
                    // the common, lucky, activity and special tabs.
                    Collections.sort(giftTypes);
                    final int size = giftTypes.size();
                    // Pads the list to four entries with typeId "error" so the get(0..3) calls
                    // below stay in range. Example: two enabled types get two padding entries;
                    // five or more get none, and gifts of the fifth type onward are dropped.
                    for (int i = 0; i < 4 - size; i++) {
                        GiftType tempType = new GiftType();
                        tempType.typeId = "error";
                        giftTypes.add(tempType);
                    }
                    // Each gift goes to the first of the four slots whose typeId equals its own
                    // type; a gift that matches none is not shown.
                    for (ShowGiftBean giftBean : giftBeans) {
                        String mgiftType = giftBean.getMgiftType();
                        if (mgiftType.equals(giftTypes.get(0).typeId)) {
                            commonGifts.add(giftBean);
                        } else if (mgiftType.equals(giftTypes.get(1).typeId)) {
                            luckyGifts.add(giftBean);
                        } else if (mgiftType.equals(giftTypes.get(2).typeId)) {
                            activityGifts.add(giftBean);
                        } else if (mgiftType.equals(giftTypes.get(3).typeId)) {
                            specialGifts.add(giftBean);
                        }
                    }
                    // The order of these calls fixes the page order in pagelist (common, lucky,
                    // activity, special), which onClick and onPageSelected assume.
                    commonPageCount = initGridDatas(commonGifts);
                    luckyPageCount = initGridDatas(luckyGifts);
                    activityPageCount = initGridDatas(activityGifts);
                    specialPageCount = initGridDatas(specialGifts);
                    // Grids come first, then the pager with its placeholder, then the kucun
                    // request. FINISH in the kucun callback needs the pager and adapter that
                    // initGiftView creates.
                    initGridViews();
                    initGiftView();
                    if (PPUtil.isLogined()) {
                        loadShowMyGifts(mContext);
                    }
                    // A category with no pages hides its tab; otherwise the tab shows the type
                    // name of its slot.
                    if (commonPageCount == 0) {
                        commonTv.setVisibility(View.GONE);
                    } else {
                        commonTv.setVisibility(View.VISIBLE);
                        commonTv.setText(giftTypes.get(0).typeName);
                    }
                    if (luckyPageCount == 0) {
                        luckyTv.setVisibility(View.GONE);
                    } else {
                        luckyTv.setVisibility(View.VISIBLE);
                        luckyTv.setText(giftTypes.get(1).typeName);
                    }

                    if (activityPageCount == 0) {
                        activityTv.setVisibility(View.GONE);
                    } else {
                        activityTv.setVisibility(View.VISIBLE);
                        activityTv.setText(giftTypes.get(2).typeName);
                    }

                    if (specialPageCount == 0) {
                        specialTv.setVisibility(View.GONE);
                    } else {
                        specialTv.setVisibility(View.VISIBLE);
                        specialTv.setText(giftTypes.get(3).typeName);
                    }

                    // The popup is shown at the bottom of the activity's decor view only now, once
                    // pages exist.
                    showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

                } else {
                    UIHelper.toast(mContext, R.string.mshow_show_nogift);
                }
            }
        }, 501);

    }

    /**
     * Only onSuccess builds anything. A network failure only shows a toast and leaves any loading
     * placeholder in place.
     */
    public void loadShowMyGifts(Context context) {
        Request req;
        req = RequestBuilder.getShowMyGiftsRequest();
        RequestManager.requestData(req, new RequestManager.DataLoadListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                L.i("syncShowGifts", "礼物库存获取成功");
                ShowMyGiftsParser parser = new ShowMyGiftsParser(content);

                if (parser.isSucc()) {
                    // myGiftPageCount is at least 1 here, because initMyGridDatas returns one page
                    // for an empty list.
                    myGiftPageCount = initMyGridDatas(parser.beans);
                    initMyGridViews(FINISH);
                    // If the user is already on the placeholder or a kucun page, tab 4 is already
                    // current and onPageSelected would not rebuild the indicator. So it is rebuilt
                    // here with the kucun page count.
                    if (mViewPager.getCurrentItem() >= mShowGiftAdapterList.size()) {
                        initIndicator(myGiftPageCount, false);
                    }

                } else {
                    // A parse failure still replaces the placeholder, using whatever
                    // myGiftPagelist holds, such as the blank page left by initGiftView.
                    initMyGridViews(FINISH);
                    UIHelper.toast(mContext, "库存获取失败");
                }
            }

            @Override
            public void onFailure(Throwable error, String errMsg) {
                L.i("syncShowGifts", "礼物库存获取失败");
                UIHelper.toast(mContext, error);
            }

            @Override
            public void onCacheLoaded(String content) {
            }
        }, 504);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }


    /**
     * Maps a pager position to a tab using cumulative page counts; anything past the special pages
     * (placeholder or kucun pages) is tab 4. Example: counts 2, 1, 0, 1 put pages 0–1 in tab 0,
     * page 2 in tab 1, page 3 in tab 3 and page 4 onward in tab 4. An empty category never
     * matches.
     */
    @Override
    public void onPageSelected(int arg0) {

        int tag;
        if (arg0 < commonPageCount) {
            tag = 0;
        } else if (arg0 < commonPageCount + luckyPageCount) {
            tag = 1;
        } else if (arg0 < commonPageCount + luckyPageCount + activityPageCount) {
            tag = 2;
        } else if (arg0 < commonPageCount + luckyPageCount + activityPageCount + specialPageCount) {
            tag = 3;
        } else {
            tag = 4;
        }
        // Tab styling and a fresh indicator are applied only when the tab changes. The new
        // indicator has one dot per page of that category, with the first dot lit.
        if (currentTag != tag) {
            currentTag = tag;
            switch (tag) {
                case 0:
                    initIndicator(commonPageCount, false);
                    commonTv.setTextColor(mContext.getResources().getColor(R.color.color_FFBF7A));
                    luckyTv.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
                    activityTv.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
                    specialTv.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
                    myGiftsTv.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));

                    commonTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_orang));
                    luckyTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_transparent));
                    activityTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_transparent));
                    specialTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_transparent));
                    myGiftsTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_transparent));
                    break;
                case 1:
                    initIndicator(luckyPageCount, false);
                    commonTv.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
                    luckyTv.setTextColor(mContext.getResources().getColor(R.color.color_FFBF7A));
                    activityTv.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
                    specialTv.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
                    myGiftsTv.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
                    commonTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_transparent));
                    luckyTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_orang));
                    activityTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_transparent));
                    specialTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_transparent));
                    myGiftsTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_transparent));
                    break;
                case 2:
                    initIndicator(activityPageCount, false);
                    commonTv.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
                    luckyTv.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
                    activityTv.setTextColor(mContext.getResources().getColor(R.color.color_FFBF7A));
                    specialTv.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
                    myGiftsTv.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
                    commonTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_transparent));
                    luckyTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_transparent));
                    activityTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_orang));
                    specialTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_transparent));
                    myGiftsTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_transparent));
                    break;
                case 3:
                    initIndicator(specialPageCount, false);
                    commonTv.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
                    luckyTv.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
                    activityTv.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
                    specialTv.setTextColor(mContext.getResources().getColor(R.color.color_FFBF7A));
                    myGiftsTv.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
                    commonTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_transparent));
                    luckyTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_transparent));
                    activityTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_transparent));
                    specialTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_orang));
                    myGiftsTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_transparent));
                    break;
                case 4:
                    // myGiftPageCount stays 0 until kucun data arrives, so the placeholder page
                    // shows no dots.
                    initIndicator(myGiftPageCount, false);
                    commonTv.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
                    luckyTv.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
                    activityTv.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
                    specialTv.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
                    myGiftsTv.setTextColor(mContext.getResources().getColor(R.color.color_FFBF7A));
                    commonTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_transparent));
                    luckyTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_transparent));
                    activityTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_transparent));
                    specialTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_transparent));
                    myGiftsTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.mshow_shape_rect_orang));
                    break;
            }
        }

        // Position within the current category, used to pick the lit dot. Example: with 2 common
        // and 2 lucky pages, pager page 3 is lucky dot 1.
        int index = 0;
        switch (currentTag) {
            case 0:
                index = arg0;
                break;
            case 1:
                index = arg0 - commonPageCount;
                break;
            case 2:
                index = arg0 - (commonPageCount + luckyPageCount);
                break;
            case 3:
                index = arg0 - (commonPageCount + luckyPageCount + activityPageCount);
                break;
            case 4:
                index = arg0 - (commonPageCount + luckyPageCount + activityPageCount + specialPageCount);
                break;
        }
        //设置底部小点选中状态
        for (int i = 0; i < indicators.size(); i++) {
            // Each dot is first set to the lit drawable and then reset unless it is the current
            // index. An index past the number of dots leaves none lit.
            indicators.get(i).setBackgroundResource(R.drawable.mshow_gift_indicator1);
            if (index != i) {
                indicators.get(i).setBackgroundResource(R.drawable.mshow_gift_indicator);
            }
        }
    }

    /**
     * After a login started from this popup, the jinbi value is shown and the login prompt is
     * replaced by the loading page before kucun gifts are requested.
     */
    @Override
    public void onLoginSuccess(PPUserBean u) {
        loginShowUser = UserDBUtil.getLoginShowUser();
        if (loginShowUser != null) {
            tv_jinbi.setVisibility(View.VISIBLE);
            tv_jinbi.setText(loginShowUser.getJinbi());
        }
        initMyGridViews(LOADING);
        loadShowMyGifts(mContext);
    }

    @Override
    public void onLoginFail(String msg) {

    }


    /**
     * Checks the gift first, then the recipient, then the count, and each failed check ends with a
     * toast. The count is only checked for being empty here; the TextWatcher limits its size.
     */
    void loadData() {
        if (mSelectedGift != null) {
            if (mSpeakToChatContact != null) {
                if ("".equals(mNum)) {
                    UIHelper.toast(mContext, "请输入赠送的礼物数量");
                    return;
                }
            } else {
                UIHelper.toast(mContext, "请选择送给谁");
                return;
            }
        } else {
            UIHelper.toast(mContext, "请先选择礼物");
            return;
        }

        // A progress dialog still open from an earlier send is closed before a new one is shown.
        if (progress != null) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
        }
        progress = DialogUtil.createProgressDialog(mContext);
        progress.show();
        // Gift details and count are captured now, so the statistics event in the callback uses
        // what was sent even if the static selection changes in the meantime.
        final String giftId = mSelectedGift.getGiftId();
        final String giftName = mSelectedGift.getGiftName();
        final String giftNum = mNum;
        final boolean isKucun = mSelectedGift.isKucun();
        // Stored in the dataloadListner field, which loadUserInfoData also assigns; each request
        // is handed the listener created just before it.
        dataloadListner = new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                progress.dismiss();
                ShowCommonParser parser = new ShowCommonParser(content);
                if (parser.isSucc()) {
                    UIHelper.toast(mContext, "赠送成功");
                    // The returned user replaces the stored one and the jinbi value is refreshed.
                    // This is skipped when no user was loaded from the DB for this popup.
                    if (loginShowUser != null) {
                        UserDBUtil.addOrReplaceShowUser(parser.showUserBean);
                        refreshJinbi();
                        ShowBIHelper.addShowMoudleGiftEvent(mContext, loginShowUser.getUserId(), giftId, giftName, giftNum);
                    }
                } else {
                    // Code 200000 is handled apart from other errors: a kucun gift gets a toast,
                    // any other gift opens the recharge dialog. Other codes show the server
                    // message.
                    if (parser.getCode().equals("200000")) {
                        if (isKucun) {
                            UIHelper.toast(mContext, "库存不足");
                        } else {
                            ShowUtil.showRechargeDialog(mContext);
                        }
                    } else {
                        UIHelper.toast(mContext, "赠送失败：" + parser.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String errMsg) {
                progress.dismiss();
                UIHelper.toast(mContext, error);
            }

            @Override
            public void onCacheLoaded(String content) {
            }

        };
        // Sends to the recipient's masterId with the count as text; roomId may be null, and the
        // kucun flag comes from the selected gift.
        Request req = RequestBuilder.getShowFg_sendGiftRequest(roomId, mSpeakToChatContact.masterId, mSelectedGift.getGiftId(), mNum, "json", mSelectedGift.isKucun());
        RequestManager.requestData(req, dataloadListner, 504);
        ShowBIHelper.beginSetEvent("房间详情页相关-房间送礼点击").addParam("具体房间名字", ShowRoomActivity.mRoomName).end();
    }


    private RequestManager.DataLoadListener dataloadListner;


    /**
     * The constructor leaves mContactList non-empty, so this branch always runs. If the
     * constructor chose no recipient, every contact matching the anchor's masterId is marked
     * selected and the last of them becomes the recipient.
     */
    private void initListview() {
        if (!mContactList.isEmpty()) {
            if (mSpeakToChatContact == null) {
                for (ChatContact chatContact : mContactList) {
                    if (chatContact.masterId.equals(anchorContact.masterId)) {
                        chatContact.isSelected = true;
                        mSpeakToChatContact = chatContact;
                    }
                }
            }
            tv_contact.setText(mSpeakToChatContact.nickName);

        }
        // Counts kept statically from an earlier popup are restored into both the label and the
        // custom field.
        tv_num.setText(mNum);
        edit_num.setText(lastNum);
    }

    /**
     * Built once and reused; later openings keep the selection flags set by the item listener.
     */
    private void showGiftCountPopupWindow() {
        if (giftCountPopupWindow == null) {
            GridView contentView = (GridView) LayoutInflater.from(mContext)
                    .inflate(R.layout.mshow_gift_select_count, null);

            final ArrayList<NumItem> dataList = new ArrayList<ShowGiftPopupWindow.NumItem>();

            dataList.add(new NumItem("我的唯一", R.drawable.mshow_icon_gift_count_1, "1", false));
            dataList.add(new NumItem("我的心意", R.drawable.mshow_icon_gift_count_5, "5", false));
            dataList.add(new NumItem("完整的爱", R.drawable.mshow_icon_gift_count_10, "10", false));
            dataList.add(new NumItem("一心一意", R.drawable.mshow_icon_gift_count_11, "11", false));
            dataList.add(new NumItem("爱你久久", R.drawable.mshow_icon_gift_count_99, "99", false));
            dataList.add(new NumItem("亲亲你", R.drawable.mshow_icon_gift_count_333, "333", false));
            dataList.add(new NumItem("我爱你", R.drawable.mshow_icon_gift_count_521, "521", false));
            dataList.add(new NumItem("天长地久", R.drawable.mshow_icon_gift_count_999, "999", false));
            dataList.add(new NumItem("一生一世", R.drawable.mshow_icon_gift_count_1314, "1314", false));
            dataList.add(new NumItem("自定义", R.drawable.mshow_icon_gift_count_unknow, "自定义", false));
            // Highlights the preset whose count equals mNum. If the loop runs to the end, nothing
            // matched and the last, custom entry is highlighted. Example: mNum 7 highlights the
            // custom entry, mNum 99 its preset.
            int i;
            for (i = 0; i < dataList.size(); i++) {
                NumItem item = dataList.get(i);
                if (item.count.equals(mNum)) {
                    item.isSelected = true;
                    break;
                }
            }
            if (i == dataList.size()) {
                dataList.get(dataList.size() - 1).isSelected = true;
            }

            final RoomChatNumsAdapter numsAdapter = new RoomChatNumsAdapter(mContext);
            numsAdapter.setItemSelectListener(new RoomChatNumsAdapter.ItemSelectListener() {
                @Override
                public void onItemSelect(NumItem item) {
                    // The custom entry swaps edit_num in for tv_num, takes the field's current
                    // text as mNum, focuses it with the caret at the end and toggles the keyboard.
                    // The send button, onKeyboardHidden or dismiss commits the typed count later.
                    if (item.count.equals("自定义")) {
                        mNum = edit_num.getText().toString();
                        edit_num.setVisibility(View.VISIBLE);
                        tv_num.setVisibility(View.GONE);
                        giftCountPopupWindow.dismiss();
                        edit_num.requestFocus();
                        edit_num.setSelection(edit_num.getText().length());
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    } else {
                        // A preset sets mNum and the label at once.
                        mNum = item.count;
                        tv_num.setVisibility(View.GONE);
                        tv_num.setText(mNum);
                        tv_num.setVisibility(View.VISIBLE);
                        giftCountPopupWindow.dismiss();
                    }
                    // Single selection: every flag is cleared, then the chosen entry is flagged.
                    for (NumItem numItem : dataList) {
                        numItem.isSelected = false;
                    }
                    item.isSelected = true;
                    numsAdapter.notifyDataSetChanged();
                }
            });
            contentView.setAdapter(numsAdapter);
            numsAdapter.setChatDataList(dataList);
            giftCountPopupWindow = new PopupWindow(contentView,
                    mContext.getResources().getDimensionPixelSize(R.dimen.dimen_280dp),
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            giftCountPopupWindow.setFocusable(true);
            giftCountPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        giftCountPopupWindow.update();
        // Anchored at the bottom-left of ShowRoomActivity's resize layout, shifted right by tv_1's
        // width plus 20dp and raised by num_layout's height plus 15dp.
        giftCountPopupWindow.showAtLocation(((ShowRoomActivity) mContext).mResizeLayout, Gravity.LEFT | Gravity.BOTTOM,
                view.findViewById(R.id.tv_1).getWidth() + mContext.getResources().getDimensionPixelSize(R.dimen.dimen_20dp),
                view.findViewById(R.id.num_layout).getHeight() + mContext.getResources().getDimensionPixelSize(R.dimen.dimen_15dp));

    }

    /**
     * More than four contacts cap the list height at 16 × 15dp, which is 240dp; four or fewer use
     * wrap content. The height is applied on every opening, not only when the window is built.
     */
    private void showContactPopupWindow() {
        int height;
        if (mContactList.size() > 4) {
            height = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_15dp) * 16;
        } else {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if (contactPopupWindow == null) {
            ListView contentView = (ListView) LayoutInflater.from(mContext)
                    .inflate(R.layout.mshow_gift_select_contact, null);
            contactAdapter = new RoomChatContactAdapter(mContext);
            // Picking a contact makes it the recipient, shows its nickname and leaves only that
            // contact flagged as selected.
            contactAdapter.setItemSelectListener(new RoomChatContactAdapter.ItemSelectListener() {
                @Override
                public void onItemSelect(ChatContact item) {
                    mSpeakToChatContact = item;
                    tv_contact.setText(item.nickName);
                    for (ChatContact chatContact : mContactList) {
                        chatContact.isSelected = false;
                    }
                    item.isSelected = true;
                    contactAdapter.notifyDataSetChanged();
                    contactPopupWindow.dismiss();
                }
            });
            contentView.setAdapter(contactAdapter);
            contactPopupWindow = new PopupWindow(contentView,
                    mContext.getResources().getDimensionPixelSize(R.dimen.dimen_105dp), height);

            contactPopupWindow.setFocusable(true);
            contactPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        }
        // The popup opens only when there is more than one contact; with just the anchor, the tap
        // does nothing.
        if (mContactList.size() > 1) {
            contactAdapter.setChatDataList(mContactList);
            contactAdapter.notifyDataSetChanged();
            contactPopupWindow.setHeight(height);

            contactPopupWindow.update();
            // The x offset is the widths of tv_1, num_layout and tv_2 plus two 20dp gaps; the y
            // offset matches the count popup.
            contactPopupWindow.showAtLocation(((ShowRoomActivity) mContext).mResizeLayout, Gravity.LEFT | Gravity.BOTTOM,
                    view.findViewById(R.id.tv_1).getWidth() + view.findViewById(R.id.num_layout).getWidth() + view.findViewById(R.id.tv_2).getWidth()
                            + mContext.getResources().getDimensionPixelSize(R.dimen.dimen_20dp) * 2,
                    view.findViewById(R.id.num_layout).getHeight() + mContext.getResources().getDimensionPixelSize(R.dimen.dimen_15dp));
        }
    }


    /**
     * 显示底部小点
     */
    private void initIndicator(int size, boolean isSelected) {
        // Replaces all dots with size new ones, each with 10px margins on both sides. isSelected
        // true lights the last dot and false lights the first; refreshView passes true and tab
        // changes pass false. A size of 0 leaves the indicator empty.
        indicator = (LinearLayout) view.findViewById(R.id.indicator);
        indicator.removeAllViews();
        indicators = new ArrayList<ImageView>();
        //循环加入底部圆点
        for (int i = 0; i < size; i++) {
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mParams.leftMargin = 10;
            mParams.rightMargin = 10;
            ImageView mImageView = new ImageView(mContext);
            mImageView.setBackgroundResource(R.drawable.mshow_gift_indicator);
            if (isSelected) {
                if (i == size - 1) {
                    mImageView.setBackgroundResource(R.drawable.mshow_gift_indicator1);
                }
            } else {
                if (i == 0) {
                    mImageView.setBackgroundResource(R.drawable.mshow_gift_indicator1);
                }
            }
            indicators.add(mImageView);
            indicator.addView(mImageView, mParams);
        }
    }

    private ArrayList<ImageView> indicators;

    /**
     * Runs when a grid adapter reports a selection. It clears selection flags in every adapter
     * except the one for the page in ShowRoomActivity.mGiftSelectedPageNum. Regular adapter i is
     * page i, and kucun adapter i is page mShowGiftAdapterList.size() + i.
     */
    @Override
    public void onItemSelected() {
        int i;

        for (i = 0; i < mShowGiftAdapterList.size(); i++) {
            if (i != ShowRoomActivity.mGiftSelectedPageNum) {
                mShowGiftAdapterList.get(i).resetDataSelectedStatus();
            }
        }
        for (i = 0; i < mKucunGiftAdapterList.size(); i++) {
            if (mShowGiftAdapterList.size() + i != ShowRoomActivity.mGiftSelectedPageNum) {
                mKucunGiftAdapterList.get(i).resetDataSelectedStatus();
            }
        }
    }

    @Override
    public void onCancel() {

    }

    /**
     * Refreshes the stored user and the jinbi value from the server. A failed request or an
     * unsuccessful parse leaves the value already shown by refreshJinbi.
     */
    void loadUserInfoData() {
        dataloadListner = new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                ShowGetUserInfoParser parser = new ShowGetUserInfoParser(content);
                if (parser.isSucc()) {
                    ShowUserBean tempbean = parser.showuserbean;
                    if (tempbean != null) {
                        UserDBUtil.addOrReplaceShowUser(tempbean);
                        refreshJinbi();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String errMsg) {
            }

            @Override
            public void onCacheLoaded(String content) {
            }

        };

        Request req = RequestBuilder.getShowI_infoRequest();
        RequestManager.requestData(req, dataloadListner, 504);

    }

    /**
     * Hides the gift grid area while the keyboard is up; onKeyboardHidden shows it again.
     */
    public void onKeyboardShow() {
        giftLinearLayout.setVisibility(View.GONE);
    }

    /**
     * When the keyboard closes during custom entry, an empty field becomes 1, and the text is
     * committed to tv_num, mNum and lastNum before tv_num is shown again.
     */
    public void onKeyboardHidden() {
        giftLinearLayout.setVisibility(View.VISIBLE);
        if (edit_num.getVisibility() == View.VISIBLE) {
            if ("".equals(edit_num.getText().toString())) {
                edit_num.setText("1");
            }
            edit_num.setVisibility(View.GONE);
            tv_num.setText(edit_num.getText());
            mNum = edit_num.getText().toString();
            lastNum = mNum;
            tv_num.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Commits a pending custom count (empty counts as 1) so the next popup starts with it; the
     * views are not swapped back because this popup is closing. super.dismiss then runs the
     * listener set in bindData.
     */
    @Override
    public void dismiss() {
        if (edit_num.getVisibility() == View.VISIBLE) {
            if ("".equals(edit_num.getText().toString())) {
                edit_num.setText("1");
            }
            mNum = edit_num.getText().toString();
            lastNum = mNum;
        }
        super.dismiss();

    }

    /**
     * Serves pages straight from gv_list by position.
     */
    class GiftPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Leaves out queued removals, so the pager sees the new count before those views leave
            // gv_list.
            return gv_list.size() - needMoveView.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and re-create all live pages,
            // so added or removed placeholder and kucun pages do not leave a stale view at a
            // shifted position.
            return PagerAdapter.POSITION_NONE;
        }


        @Override
        public Object instantiateItem(View arg0, int arg1) {
            View view = gv_list.get(arg1);
            ((ViewPager) arg0).addView(view);
            // Refreshes the adapter only when the page view is itself a GridView.
            if (view instanceof GridView) {
                ShowGiftAdapter adapter = (ShowGiftAdapter) ((GridView) view).getAdapter();
                adapter.notifyDataSetChanged();
            }
            return gv_list.get(arg1);
        }


        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {

            ((ViewPager) arg0).removeView(gv_list.get(arg1));
        }
    }

    /**
     * Applies a kucun change message and does nothing before the pager exists. Counts are updated
     * in place and gifts at zero are dropped; if a dropped gift was the selected one, the
     * selection is reset to page 0 with no gift.
     */
    public void refreshView(KucunGiftMessage msg) {
        if (giftPagerAdapter != null) {
            List<ShowGiftBean> gifts = new ArrayList<ShowGiftBean>();
            // Flattens the current kucun pages, skipping beans whose gift id is null.
            for (List<ShowGiftBean> beans : myGiftPagelist) {
                for (ShowGiftBean bean : beans) {
                    if (bean.getGiftId() != null) {
                        gifts.add(bean);
                    }
                }
            }
            // Walks backward so that removing index i does not shift entries still to be visited.
            for (int i = gifts.size() - 1; i >= 0; i--) {
                ShowGiftBean bean = gifts.get(i);
                for (KucunGiftBean kucunBean : msg.gifts) {
                    if (bean.getGiftId() != null && bean.getGiftId().equals(kucunBean.getGiftId())) {
                        if (kucunBean.getNumber() == 0) {
                            gifts.remove(i);
                            if (bean.getGiftId().equals(ShowRoomActivity.mSelectedGiftId)) {
                                ShowRoomActivity.mGiftSelectedPageNum = 0;
                                ShowRoomActivity.mSelectedGiftId = "";
                                ShowRoomActivity.isSelectedKuCun = false;
                                ShowGiftPopupWindow.mSelectedGift = null;
                            }
                        } else {
                            bean.setGiftNumber(kucunBean.getNumber());
                        }
                    }
                }
            }
            // Repaginates the remaining gifts. Example: 10 kucun gifts on 2 pages, with 3 reaching
            // zero, leave 7 gifts on 1 page.
            myGiftPageCount = initMyGridDatas(gifts);

            // Pages that remain reuse their adapters with the new lists. Surplus adapters are
            // removed, walking backward so lower indexes stay valid, and their views at pager
            // position regular page count + i are queued for removal.
            for (int i = mKucunGiftAdapterList.size() - 1; i >= 0; i--) {
                ShowGiftAdapter adapter = mKucunGiftAdapterList.get(i);
                if (i < myGiftPageCount) {
                    adapter.setList(myGiftPagelist.get(i));
                    adapter.notifyDataSetChanged();
                } else {
                    needMoveView.add(gv_list.get(mShowGiftAdapterList.size() + i));
                    mKucunGiftAdapterList.remove(adapter);
                }
            }
            // The pager is notified of the reduced count first, then the views leave gv_list and
            // the queue is cleared.
            giftPagerAdapter.notifyDataSetChanged();

            for (View view1 : needMoveView) {
                gv_list.remove(view1);
            }
            needMoveView.clear();

            // The rebuilt indicator lights the last kucun dot.
            initIndicator(myGiftPageCount, true);
        }
    }

    /**
     * The listener is called from the dismiss listener set in bindData, after any kucun selection
     * has been cleared.
     */
    public void setOnMyDismissListener(OnMyDismissListener onMyDismissListener) {
        this.onMyDismissListener = onMyDismissListener;
    }

    /**
     * Callback for a host that wants to know when the popup has closed.
     */
    public interface OnMyDismissListener {
        void onDismiss();
    }
}
