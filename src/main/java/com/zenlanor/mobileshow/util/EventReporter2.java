/*
 * Reports page views to CYAgent as nested activity/page names and remembers the last reported pair
 * in two static fields. Each onPageStart call compares the new activity and page with that pair to
 * decide what to end and what to start, and onExit ends what is open and clears the pair. The open
 * name is the page when one is stored, otherwise the activity. pageStart and pageEnd skip empty
 * names, so callers may pass a null or empty page.
 */
package com.zenlanor.mobileshow.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenlanor.statistics.CYAgent;

public class EventReporter2 {

	/**
	 * Log tag used by pageStart and pageEnd.
	 */
	private final static String TAG = "EP2";

	/**
	 * Display names sent to CYAgent. Several repeat the same text, for example
	 * act_videolistactivity and act_videolist, or act_searcha_activity and
	 * act_news_list_searcha_click, so their visits are counted under one page.
	 */
	public static final String act_mainactivity = "主界面";
	public static final String act_strategymainactivity = "攻略详情页";
	public static final String act_strategypicdetailactivity = "攻略图片详情页";
	public static final String act_commentactivity = "发表评论页面";
	public static final String act_offlinemanageactivity = "下载管理";
	public static final String act_searchactivity = "搜索";
	public static final String act_jiongactivity = "内涵囧图";
	public static final String act_shareactivity = "分享界面";
	public static final String act_picsactivity = "图片列表页";
	public static final String act_albumdetailactivity = "图片详情页";
	public static final String act_albumgalleryactivity = "图片大图页";
	public static final String act_videolistactivity = "视频列表页";
	public static final String act_videoplayactivity = "视频详情页";
	public static final String act_videoplaylandscape = "视频详情横屏页";
	public static final String act_webviewactivity = "h5页";
	public static final String act_bindingactivity = "手机号绑定";
	public static final String act_personalsettingsactivity = "个人中心";
	public static final String act_guideactivity = "启动页";
	public static final String act_feedbackactivity = "意见反馈";

	public static final String act_searcha_activity = "搜索热词页";
	public static final String act_searcha_result_activity = "搜索页";

	public static final String act_videolist = "视频列表页";
	public static final String act_giftdetailactivity = "礼包详情";
	public static final String act_gift_list = "礼包列表页";

	// 分类页
	public static final String act_game_main_activity = "游戏/首页";
	public static final String act_game_detail_activity = "游戏详情页/手游";
	public static final String act_rank = "排行榜";
	public static final String act_dyou_detail = "游戏详情页/端游";
	public static final String act_gamelibrary_syou_page = "排行榜/手游/";
	public static final String act_gamelibrary_dyou_page = "排行榜/端游/";
	public static final String act_gamelibrary_game_search = "找游戏排行榜";

	// 礼包
	public static final String act_gift_mobile_recommend = "礼包中心/手游/推荐";
	public static final String act_gift_mobile_latest = "礼包中心/手游/最新";
	public static final String act_gift_mobile_hottest = "礼包中心/手游/最热";
	public static final String act_gift_mobile_forecast = "礼包中心/手游/预告";
	public static final String act_gift_pc_recommend = "礼包中心/端游/推荐";
	public static final String act_gift_pc_latest = "礼包中心/端游/最新";
	public static final String act_gift_pc_hottest = "礼包中心/端游/最热";
	public static final String act_gift_pc_forecast = "礼包中心/端游/预告";
	public static final String act_gift_search = "礼包搜索页";
	public static final String act_gift_mygift = "礼包中心/账号箱";
	public static final String act_gift_mygift_setting = "个人/游戏/我的号箱";
	
	//游戏管理
	public static final String act_game_manager_update = "个人/管理/更新游戏";
	public static final String act_game_manager_game = "个人/管理/游戏管理";
	public static final String act_game_manager_downloading = "个人/管理/下载安装";
	
	// 攻略
	public static final String act_strategy_sub = "我的攻略订阅";
	public static final String act_game_strategy_sub = "我的订阅";
	
	//游戏关注
	public static final String act_game_myreport_activity = "我的报告";

	// 个人中心
	public static final String act_person_app = "个人/精选应用";
	public static final String act_person_setting = "个人/应用设置";

	// 登陆页面
	public static final String act_login_activity = "登陆页面";
	
	//头条新闻
	public static final String act_topline = "头条界面";
	public static final String act_topline_gamelibrary = "排行榜部分";
	
	public static final String act_news_list_activitye = "新闻列表页";
	public static final String act_news_detail_activity = "新闻详情页";
	public static final String act_news_list_searcha_click = "搜索热词页";
	
	public static final String act_comment_list_activitye = "评论列表页";
	public static final String act_videolivelistactivity = "直播列表页";
	public static final String act_newsvideoplayactivity = "新闻视频播放页";
	public static final String act_livevideoplayactivity = "直播视频播放页";
	
	//直播
	public static final String act_live_play_activity = "直播间详情页";
	/**
	 * Same text as the portrait constant above, so the two orientations of this screen are counted
	 * as one page.
	 */
	public static final String act_live_play_activity_landscape = "直播间详情页";
	
	public static final String act_evented_list_activitye = "往期活动";
	public static final String act_eventing_list_activitye = "当前活动";
	
	public static final String act_messagecenter = "消息中心页";
	public static final String act_messagecenterdetail = "消息详情页";
	//广场首页
	public static final String act_netgameactivity = "广场-排行首页";
	public static final String act_netgamedetailactivity = "网游排行详情页";
	
	public static final String act_evalue_latest_activity = "新游评分/最新上架列表";
	public static final String act_evalue_soon_activity = "新游评分/即将上架列表";
	
	// 秀场
	public static final String act_show_shop_home_activity  = "商城列表";
	public static final String act_show_home_activity = "秀场首页";
	public static final String act_show_room_activity = "秀场房间页";
	public static final String act_show_my_activity = "秀场我的";
	public static final String act_show_my_history_activity = "观看历史";
	public static final String act_show_my_subscribed_activity = "关注的主播";
	public static final String act_show_recommend_activity = "推荐新主播列表";
	public static final String act_show_feedback_activity = "用户反馈";
	
	/**
	 * The portrait name matches act_show_room_activity; only the landscape one has a separate
	 * name.
	 */
	public static final String act_show_room_activity_port = "秀场房间页";
	public static final String act_show_room_activity_land = "秀场房间页横屏";
	
	// 商城
	public static final String fm_show_shop_vip_y = "商城/购买黄色VIP页";
	public static final String fm_show_shop_vip_p = "商城/购买紫色VIP页";
	public static final String fm_show_shop_recharge = "充值";

	/**
	 * Last activity and page sent to CYAgent; null means nothing is open. They are static, so all
	 * callers share them.
	 */
	private static String mCurrentActivityName = null;
	private static String mCurrentPageName = null;

	/**
	 * 
	 * @param context
	 * @param activity
	 *            标识是哪个Activity
	 * @param fragment
	 *            标识是Activity中哪个Fragment
	 */
	public static void onPageStart(Context context, String activity, String fragment) {
		// Delegates to onPageStart3, whose branches decide which names to end and start.
		onPageStart3(context, activity, fragment);
	}

	/**
	 * Example trace: ("A",null) starts A; ("A","p1") ends A and starts p1; ("A","p2") ends p1 and
	 * starts p2; ("B",null) ends p2 and starts B.
	 */
	private static void onPageStart3(Context context, String currentActivityName, String currentPageName) {

		if (TextUtils.equals(mCurrentActivityName, currentActivityName)) {
			if (TextUtils.equals(mCurrentPageName, currentPageName)) {
				// The same activity and page are already open, so the call changes nothing and
				// does not update the saved state.
				return;// page相同不用重新统计
			}

			// Moving from one page to another within the same activity ends the old page before
			// the new one starts.
			if (!TextUtils.isEmpty(mCurrentPageName) && !TextUtils.isEmpty(currentPageName)) {// 从一个page跳转到另外一个page
				pageEnd(context, mCurrentPageName);
				
				// 内涵囧图、广场-排行首页在切换page时额外统计一次activity页面
				if(currentActivityName.equals("内涵囧图") || currentActivityName.equals("广场-排行首页")){
					// These literals match act_jiongactivity and act_netgameactivity. For those
					// two activities, each page switch also records the activity as an immediate
					// start/end pair.
					pageStart(context, currentActivityName);
					pageEnd(context, currentActivityName);
				}
				
				pageStart(context, currentPageName);

			} else if (!TextUtils.isEmpty(mCurrentPageName)) {// 从一个page跳转到一个
																// activity

				return;// 不处理，保持在page统计的状态
			} else {// 之前没有page

				// The open activity is ended before its first page starts, as for a new activity
				// with a page. An empty page is ignored by pageStart, but the state is still saved
				// below.
				if (!TextUtils.isEmpty(currentPageName)) {
					pageEnd(context, currentActivityName);
				}
				pageStart(context, currentPageName);

			}

		} else {// 不再一个Activity中

			// A different activity: end whichever name is open, which is the page if one is
			// stored, otherwise the activity.
			if (!TextUtils.isEmpty(mCurrentActivityName)) {

				if (TextUtils.isEmpty(mCurrentPageName)) {
					pageEnd(context, mCurrentActivityName);
				} else {
					pageEnd(context, mCurrentPageName);
				}
			}

			// The activity is always started. If a page follows, the activity is ended at once and
			// the page becomes the open name.
			pageStart(context, currentActivityName);
			if (!TextUtils.isEmpty(currentPageName)) {
				pageEnd(context, currentActivityName);
				pageStart(context, currentPageName);
			}
		}

		// 保存当前状态
		mCurrentActivityName = currentActivityName;
		mCurrentPageName = currentPageName;
	}

	/**
	 * An alternative rule in which an activity is only ever recorded as an immediate start/end
	 * pair, when the activity changes or when the call moves between two different pages; only
	 * pages stay open. State is saved only when the outer condition holds.
	 */
	private static void onPageStart2(Context context, String currentActivityName, String currentPageName) {

		if (!TextUtils.equals(mCurrentActivityName, currentActivityName)
				|| (!TextUtils.equals(mCurrentPageName, currentPageName) && !TextUtils.isEmpty(currentPageName))) {

			if (!TextUtils.isEmpty(mCurrentPageName)) {
				pageEnd(context, mCurrentPageName);
			}

			if (!currentActivityName.equals(mCurrentActivityName)
					|| (!TextUtils.isEmpty(mCurrentPageName) && !TextUtils.equals(mCurrentPageName, currentPageName))) {

				pageStart(context, currentActivityName);
				pageEnd(context, currentActivityName);
			}

			if (!TextUtils.isEmpty(currentPageName)) {
				pageStart(context, currentPageName);
			}

			mCurrentActivityName = currentActivityName;
			mCurrentPageName = currentPageName;

		}
	}

	/**
	 * Ends the open page, or the activity when it has none, and clears both names, so the next
	 * onPageStart treats any activity as new and ends nothing first.
	 */
	public static void onExit(Context context) {

		pageEnd(context, TextUtils.isEmpty(mCurrentPageName) ? mCurrentActivityName : mCurrentPageName);

		mCurrentPageName = null;
		mCurrentActivityName = null;
	}

	/**
	 * Skips a null or empty name, so callers can pass an absent page without checking; otherwise
	 * logs it and forwards it to CYAgent.onPageStart.
	 */
	private static void pageStart(Context cxt, String pageName) {

		if (!TextUtils.isEmpty(pageName)) {
			L.i(TAG, "pageStart: " + pageName);
			CYAgent.onPageStart(pageName);
		}
	}

	/**
	 * Mirror of pageStart for CYAgent.onPageEnd, with the same skip for a null or empty name.
	 */
	private static void pageEnd(Context cxt, String pageName) {

		if (!TextUtils.isEmpty(pageName)) {
			L.i(TAG, "pageEnd: " + pageName);
			CYAgent.onPageEnd(pageName);
		}
	}
}
