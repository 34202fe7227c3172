/*
 * Hosts a ranking screen made of a title that opens a board-type popup, a RadioGroup of tabs kept
 * in step with a ViewPager of up to four pages, and one ranking request whose result map is split
 * across those pages. onCreateView builds the views and the tabs, and onActivityCreated starts
 * loadData. Each cached or network response goes through onLoadDataSuccess, which stores rankMap
 * and hands lists to the pager adapter through setFragementData. Picking a board in the popup
 * updates type, the adapter, the page data and the tab set, then returns to the first page. The
 * status codes sent through adapter.setEmptyType (1 loading, 2 network error, 4 hide) are the ones
 * the page fragments read.
 */
package com.zenlanor.mobileshow.fragment;

import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenlanor.lib.net.Request;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.adapter.RankSelectAdapter;
import com.zenlanor.mobileshow.adapter.RankViewPagerAdapter;
import com.zenlanor.mobileshow.bean.ShowRankBean;
import com.zenlanor.mobileshow.bean.ShowRankList;
import com.zenlanor.mobileshow.parser.ShowRankParser;
import com.zenlanor.mobileshow.request.RequestBuilder;
import com.zenlanor.mobileshow.util.UIHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * @ClassName: ShowRankTabFragment
 * @Description: 排行榜主页（Fragment）
 *
 */
public class ShowRankTabFragment extends Fragment implements View.OnClickListener {
	/**明星类型**/
	public static final int STARTYPE = 1;
	/**礼物类型**/
	public static final int GIFTTYPE = 2;
	/**富豪**/
	public static final int CASHCOWTYPE = 3;
	/**人气**/
	public static final int POPULARITYTYPE = 4;
	/**当前排行榜类型**/
	private int type = STARTYPE;

	/** layout title**/
	private View titleLayout;
	/** title的textView**/
	private TextView titleTv;
	/**左右滑动的控件viewpage**/
	private ViewPager viewPager;
	/**RadioGroup**/
	private RadioGroup radioGroup;
	/**PopupWindow**/
	private PopupWindow popupWindow;
	/**viewpager Adapter**/
	private RankViewPagerAdapter adapter;
	/**当前RadioGroup显示的tab**/
	private String[] currentTabString;
	/**默认tabString**/
	private String[] defaultTabString = new String[] { "日榜", "周榜", "月榜", "超级榜" };
	/**默认tab RadioButton ResID**/
	private int[] tabIds = new int[] { R.id.mshow_rank_tab_first, R.id.mshow_rank_tab_second,
			R.id.mshow_rank_tab_third, R.id.mshow_rank_tab_four };
	/**礼物周星tab**/
	private String[] giftTabString = new String[] { "本周", "上周" };

	/**数据集合**/
	private Map<Integer, List<ShowRankBean>> rankMap;

	/*
	 * (non-Javadoc)
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mshow_act_rank, container, false);
		initViews(view);
		return view;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	/**
	 * 初始化页面
	 */
	private void initViews(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		// Kept when the view is built again: its pages stay in the child fragment manager and show
		// the board in use.
		if (adapter == null) {
			// The adapter starts on STARTYPE, but on a rebuilt view it is reused, so it keeps
			// whatever board setType last gave it.
			adapter = new RankViewPagerAdapter(getChildFragmentManager(), STARTYPE, this);
		}
		viewPager.setAdapter(adapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// A page index picks the tab id at the same position, so page 2 checks
				// R.id.mshow_rank_tab_third; that check fires the group listener below, which then
				// finds the pager already on that page.
				radioGroup.check(tabIds[arg0]);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		titleTv = (TextView) view.findViewById(R.id.tv_title);
		titleLayout = view.findViewById(R.id.title_layout);
		titleTv.setOnClickListener(this);
		radioGroup = (RadioGroup) view.findViewById(R.id.rank_radio_group);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// If checkedId matches none of tabIds, pageIndex stays 0 and the pager goes to the
				// first page.
				int pageIndex = 0;
				for (int i = 0; i < tabIds.length; i++) {
					if (tabIds[i] == checkedId) {
						pageIndex = i;
						break;
					}
				}
				// This guard breaks the loop in which pager → check → listener → setCurrentItem
				// would reselect the page that is already showing.
				if (viewPager.getCurrentItem() != pageIndex) {
					viewPager.setCurrentItem(pageIndex);
				}
			}
		});
		// Tabs are built only after both listeners are set, so the initial check is mirrored onto
		// the pager. A view built again (the fragment kept) gets new tab buttons for the board in use.
		currentTabString = null;
		setTab(type);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		loadData();
	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		// 1: 加载中
		adapter.setEmptyType(1);
		// The request carries the extra argument 503, which is passed on as given.
		Request rankRequest = RequestBuilder.getShowRankRequest();
		RequestManager.requestData(rankRequest, new RequestManager.DataLoadListener() {

			@Override
			public void onCacheLoaded(String result) {
				// A cached result and then the network result can both arrive, so the page data
				// may be applied twice, with the later result replacing the earlier one.
				onLoadDataSuccess(result);
			}

			@Override
			public void onSuccess(int respanseCode, String result) {
				onLoadDataSuccess(result);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Once the fragment is detached there is no activity for the toast, so the toast
				// is skipped, but the pages are still put into the network-error state.
				if(getActivity() != null) {
					UIHelper.toast(getActivity(), error);
				}
				onLoadDataFail();
			}
		}, 503);
	}

	/**
	 * 加载数据成功
	 */
	private void onLoadDataSuccess(String response) {
		ShowRankList result = ShowRankParser.parseListToData(response);
		// A response that fails to parse, or any code other than "000000", counts as a failure.
		if(result == null || !"000000".equals(result.getCode())) {
			onLoadDataFail();
		} else {    
			if (result.getCode().equals("000000")) {
				// 4: 隐藏空页面
				adapter.setEmptyType(4);
				// The whole map is replaced, and only the board in use is pushed to the pages; the
				// other boards are read from rankMap when the user switches to them.
				rankMap = result.rankList;
				setFragementData(type);
			}
		}
	}

    /**
     * 加载数据失败
     */
    private void onLoadDataFail() {
    	// 2: 网络错误
    	adapter.setEmptyType(2);
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:
			showPopupWindow();
			break;
		}
	}

	/**
	 * 展示排行榜类型对话框
	 */
	private void showPopupWindow() {
		if (popupWindow == null) {
			// The popup and its list are built on the first tap only and then reused. The select
			// listener refers to popupWindow, which has been assigned by the time any row can be
			// tapped.
			ListView contentView = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.mshow_rank_select_list, null);
			final RankSelectAdapter selectAdapter = new RankSelectAdapter(getActivity());
			contentView.setAdapter(selectAdapter);
			selectAdapter.setItemSelectListener(new RankSelectAdapter.ItemSelectListener() {

				@Override
				public void onItemSelect(Item item) {
					// type is stored first so that a later reload (onLoadDataSuccess) distributes
					// the chosen board. The tabs are rebuilt after the data, and the pager jumps
					// to page 0 without animation.
					type = item.getType();
					adapter.setType(item.getType());
					setFragementData(item.getType());
					setTab(item.getType());
					viewPager.setCurrentItem(0, false);
					titleTv.setText(item.getText());
					popupWindow.dismiss();
				}
			});
			List<Item> datalist = new ArrayList<Item>();
			datalist.add(new Item("明星排行榜", R.drawable.mshow_icon_rank_star, STARTYPE));
			datalist.add(new Item("富豪排行榜", R.drawable.mshow_icon_rank_cashcow, CASHCOWTYPE));
			datalist.add(new Item("人气排行榜", R.drawable.mshow_icon_rank_popularity, POPULARITYTYPE));
			// The rows are listed in display order rather than by constant value, so GIFTTYPE (2)
			// comes last.
			datalist.add(new Item("幸运周星", R.drawable.mshow_icon_rank_gift, GIFTTYPE));
			selectAdapter.setDataList(datalist);
			popupWindow = new PopupWindow(contentView, getResources().getDimensionPixelSize(R.dimen.mshow_rank_select_width), ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			// The popup is focusable and has a non-null background, so a touch outside it or the
			// back key can dismiss it, and that triggers the dismiss listener, which hides the
			// overlay.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					setOverlayVisibility(View.GONE);
				}
			});
		}
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// showAsDropDown offsets from the anchor's left edge. For example, a 1080 px screen, a 600
		// px popup and an x_off of 20 give (1080 − 600) / 2 + 20 = 260, which centres the popup on
		// screen when titleLayout starts at x = 0.
		int xoff = (int) ((dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.mshow_rank_select_width)) / 2.f + getResources().getDimensionPixelSize(R.dimen.mshow_rank_select_x_off));
		popupWindow.update();
		popupWindow.showAsDropDown(titleLayout, xoff, 0);
		// The overlay is shown on every open, and the popup's dismiss listener hides it again.
		setOverlayVisibility(View.VISIBLE);
	}

	/**
	 * 按排行榜类型把各榜单数据分给四个页面（日、周、月、超级）
	 */
	public void setFragementData(int type) {
		// Map keys by board: star 1–4, cash cow 5–8, popularity 9–12, gift 13–14. The gift board
		// clears pages 2 and 3. An unknown type leaves every page as it was. Before the first
		// successful load, each page gets null.
		switch (type) {
		case STARTYPE:
			adapter.setFragementData(0, getListOnMap(1));
			adapter.setFragementData(1, getListOnMap(2));
			adapter.setFragementData(2, getListOnMap(3));
			adapter.setFragementData(3, getListOnMap(4));
			break;
		case GIFTTYPE:
			adapter.setFragementData(0, getListOnMap(13));
			adapter.setFragementData(1, getListOnMap(14));
			adapter.setFragementData(2, null);
			adapter.setFragementData(3, null);
			break;
		case CASHCOWTYPE:
			adapter.setFragementData(0, getListOnMap(5));
			adapter.setFragementData(1, getListOnMap(6));
			adapter.setFragementData(2, getListOnMap(7));
			adapter.setFragementData(3, getListOnMap(8));
			break;
		case POPULARITYTYPE:
			adapter.setFragementData(0, getListOnMap(9));
			adapter.setFragementData(1, getListOnMap(10));
			adapter.setFragementData(2, getListOnMap(11));
			adapter.setFragementData(3, getListOnMap(12));
			break;
		default:
			break;
		}
	}

	/**
	 * 按排行榜类型设置tab
	 */
	public void setTab(int type) {
		switch (type) {
		case STARTYPE:
		case CASHCOWTYPE:
		case POPULARITYTYPE:
			setTabView(defaultTabString);
			break;
		case GIFTTYPE:
			setTabView(giftTabString);
			break;
		default:
			break;
		}
	}

	public void setTabView(String[] tabStrins) {
		// This compares references, not contents, so moving among star, cash cow and popularity
		// keeps the same buttons and the same checked tab. Only a change to or from the gift board
		// rebuilds them, unless initViews has cleared currentTabString.
		if (tabStrins != currentTabString) {
			currentTabString = tabStrins;

			radioGroup.removeAllViews();
			for (int i = 0; i < tabStrins.length; i++) {
				RadioButton radioButton = new RadioButton(getActivity());
				if (i == 0) {
					radioButton.setBackgroundResource(R.drawable.mshow_selector_show_rank_select_left);
					// The first button is the one checked. The rounded left, centre and right
					// backgrounds assume at least two strings, because with one string only the
					// left style is used.
					radioButton.setChecked(true);
				} else if (i == tabStrins.length - 1) {
					radioButton.setBackgroundResource(R.drawable.mshow_selector_show_rank_select_right);
				} else {
					radioButton.setBackgroundResource(R.drawable.mshow_selector_show_rank_select_center);
				}
				radioButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
				radioButton.setText(tabStrins[i]);
				// The text colour state list is parsed again for each button. A parse error is
				// only printed, which leaves that button with its default text colour, and the
				// parser is closed either way.
				XmlResourceParser xrp = getResources().getXml(R.color.mshow_selector_rank_tab_text);
				try {
					ColorStateList cl = ColorStateList.createFromXml(getResources(), xrp);
					radioButton.setTextColor(cl);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				xrp.close();
				int padding = getResources().getDimensionPixelSize(R.dimen.dimen_6dp);
				radioButton.setPadding(0, padding, 0, padding);
				radioButton.setGravity(Gravity.CENTER);
				// The ids are taken from tabIds so that the checked id maps back to a page index.
				// This means the array passed in can hold at most tabIds.length (4) strings.
				radioButton.setId(tabIds[i]);

				// Weight 1.0 on every button splits the group width equally, for example four
				// quarters for the default tabs and two halves for the gift tabs.
				RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT, 1.0F);
				radioGroup.addView(radioButton, layoutParams);
			}
		}
	}
	
	public List<ShowRankBean> getListOnMap(int which) {
		// This returns null until a load has succeeded, and also for a key the response did not
		// contain.
		return rankMap == null ? null : rankMap.get(which);
	}

	public void setOverlayVisibility(int visibility) {
		// The overlay is looked up in the hosting activity's layout, so that layout must contain
		// R.id.alphablack and the fragment must be attached.
		getActivity().findViewById(R.id.alphablack).setVisibility(visibility);
	}

	/**
	 * Model for one popup row: its label, a drawable resource id and the board type that picking
	 * it switches to.
	 */
	public class Item {
		private String text;
		private int leftDraw;
		private int type;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public int getLeftDraw() {
			return leftDraw;
		}

		public void setLeftDraw(int leftDraw) {
			this.leftDraw = leftDraw;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public Item(String text, int leftDraw, int type) {
			this.text = text;
			this.leftDraw = leftDraw;
			this.type = type;
		}
	}

}
