/*
 * Runs a live-show room screen: it loads room data over HTTP, plays the stream in a
 * ShowLiveVideoView and opens a chat socket through MessageEngine, whose callback routes each
 * RoomMessage type to the public, private, audience or rank view, to popups or to state. A shared
 * list of chat targets, mContactList, holds "everyone", the anchor and recent partners, and feeds
 * both the contact popup and each gift window. initShowRoomData resets that list and calls
 * requestInitRoomData; login changes, network changes, room transfers and room jumps all re-enter
 * it. A worker thread and a main-thread handler show gift-track notices one at a time, and a
 * self-posting runnable drives the lottery countdown. Receivers for connectivity, unsubscribe and
 * phone broadcasts are registered in onCreate and removed in onDestroy.
 */
package com.zenlanor.mobileshow.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.lib.net.Request;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.lib.net.RequestManager.DataLoadListener;
import com.zenlanor.lib.util.CheckNetWorkStatus;
import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.lib173.view.SlidingTab.SlidingTabLayout;
import com.zenlanor.lib173.view.media.core.BaseVideoView.OnScreenOrientationChangeListener;
import com.zenlanor.lib173.view.media.core.BaseVideoView.PlayerEventAdapter;
import com.zenlanor.lib173.view.media.core.GestureVideoView.ControllerDisplayChangeListener;
import com.zenlanor.lib173.view.media.show.ShowLiveMediaControllerAbs;
import com.zenlanor.lib173.view.media.show.ShowLiveVideoView;
import com.zenlanor.mobileshow.PushInit;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.ShowMainApplication;
import com.zenlanor.mobileshow.adapter.RoomChatContactAdapter;
import com.zenlanor.mobileshow.adapter.RoomEmoViewPagerAdapter;
import com.zenlanor.mobileshow.adapter.RoomEmoteAdapter;
import com.zenlanor.mobileshow.adapter.RoomViewPagerAdapter;
import com.zenlanor.mobileshow.bean.ChatContact;
import com.zenlanor.mobileshow.bean.LuckyGiftEffectBean;
import com.zenlanor.mobileshow.bean.PPUserBean;
import com.zenlanor.mobileshow.bean.RoomBean;
import com.zenlanor.mobileshow.bean.Sign;
import com.zenlanor.mobileshow.bean.User;
import com.zenlanor.mobileshow.bean.message.AddDelSubChatMessage;
import com.zenlanor.mobileshow.bean.message.BroadcastMessage;
import com.zenlanor.mobileshow.bean.message.ChangeNameMessage;
import com.zenlanor.mobileshow.bean.message.CorrectionMessage;
import com.zenlanor.mobileshow.bean.message.EnterOrExitRoomMessage;
import com.zenlanor.mobileshow.bean.message.ForceExitMessage;
import com.zenlanor.mobileshow.bean.message.GiftMessage;
import com.zenlanor.mobileshow.bean.message.KucunGiftMessage;
import com.zenlanor.mobileshow.bean.message.LiveStartMessage;
import com.zenlanor.mobileshow.bean.message.LuckLotterMessage;
import com.zenlanor.mobileshow.bean.message.LuckyGiftChatMessage;
import com.zenlanor.mobileshow.bean.message.LuckyGiftEffectMessage;
import com.zenlanor.mobileshow.bean.message.OpenOrClosMmicrophoneMessage;
import com.zenlanor.mobileshow.bean.message.RoomMessage;
import com.zenlanor.mobileshow.bean.message.RoomNoticeMessage;
import com.zenlanor.mobileshow.bean.message.ServerNoticeMessage;
import com.zenlanor.mobileshow.bean.message.SignCountMessage;
import com.zenlanor.mobileshow.bean.message.SignPrizeMessage;
import com.zenlanor.mobileshow.bean.message.SignStatusMessage;
import com.zenlanor.mobileshow.bean.message.SiteForbiddenIPMessage;
import com.zenlanor.mobileshow.bean.message.SpeakMessage;
import com.zenlanor.mobileshow.bean.message.TransferAudienceMessage;
import com.zenlanor.mobileshow.bean.message.UserListMessage;
import com.zenlanor.mobileshow.bean.message.UserUpgradeMessage;
import com.zenlanor.mobileshow.chat.FaceText;
import com.zenlanor.mobileshow.chat.FaceTextUtils;
import com.zenlanor.mobileshow.chat.MessageEngine;
import com.zenlanor.mobileshow.chat.MessageEngine.MessageCallback;
import com.zenlanor.mobileshow.chat.MessageEngine.MessageEngineParam;
import com.zenlanor.mobileshow.chat.NativeSourceUtils;
import com.zenlanor.mobileshow.chat.ShowPublicTools;
import com.zenlanor.mobileshow.chat.ShowPublicTools.SubscribeMasterListener;
import com.zenlanor.mobileshow.common.ShowUtil;
import com.zenlanor.mobileshow.logic.PageCtrl;
import com.zenlanor.mobileshow.parser.ShowRoomInitParser;
import com.zenlanor.mobileshow.request.RequestBuilder;
import com.zenlanor.mobileshow.util.DialogUtil;
import com.zenlanor.mobileshow.util.DialogUtil.CustomDialogCallBack;
import com.zenlanor.mobileshow.util.DialogUtil.OneButtonCallBack;
import com.zenlanor.mobileshow.util.EventReporter2;
import com.zenlanor.mobileshow.util.L;
import com.zenlanor.mobileshow.util.LoginObservable;
import com.zenlanor.mobileshow.util.PPUtil;
import com.zenlanor.mobileshow.util.PPUtil.LoginCallback;
import com.zenlanor.mobileshow.util.PhoneUtils;
import com.zenlanor.mobileshow.util.SharedPreferenceManager;
import com.zenlanor.mobileshow.util.ShowBIHelper;
import com.zenlanor.mobileshow.util.TextStringUtils;
import com.zenlanor.mobileshow.util.UIHelper;
import com.zenlanor.mobileshow.view.EmoticonsEditText;
import com.zenlanor.mobileshow.view.ResizeLayout;
import com.zenlanor.mobileshow.view.ResizeLayout.OnkeyboardShowListener;
import com.zenlanor.mobileshow.view.RoomAudienceView;
import com.zenlanor.mobileshow.view.RoomBaseView;
import com.zenlanor.mobileshow.view.RoomPrivateView;
import com.zenlanor.mobileshow.view.RoomPublicView;
import com.zenlanor.mobileshow.view.RoomRankView;
import com.zenlanor.mobileshow.view.ShowGifPopupWindow;
import com.zenlanor.mobileshow.view.ShowGiftPopupWindow;
import com.zenlanor.mobileshow.view.ShowGiftPopupWindow.OnMyDismissListener;
import com.zenlanor.mobileshow.view.ShowRoomCoverView;
import com.zenlanor.platformsdk.utils.Utils;
import com.zenlanor.statistics.CYAgent;
import com.facebook.drawee.view.SimpleDraweeView;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GetAudienceListListener so the audience view can page through viewers;
 * requestAudienceList passes those page requests to the chat socket through MessageEngine.
 */
public class ShowRoomActivity extends Activity implements RoomAudienceView.GetAudienceListListener{
	/**
	 * Intent extra holding the room to open. initData reads it, and an empty or missing value
	 * leaves mRoomId empty, which makes requestInitRoomData return without sending a request.
	 */
	public static final String ROOM_ID_KEY = "roomid";
	private static final String TAG = "ShowRoomActivity";
	/**
	 * What codes for mHandler: 0x0A carries the sign-prize PopupWindow in msg.obj so it can be
	 * dismissed, and 0x01 hides the broadcast bar.
	 */
	private static final int MSG_HIDE_SIGN_GIFT_VIEW = 0x0A;
	private static final int MSG_HIDE_BROADCAST_VIEW = 0x01;
	/**
	 * Gates the log helper only; the direct Log.i calls in onConfigurationChanged, onDestroy and
	 * the phone receiver write regardless of it.
	 */
	private static boolean DEBUG = true;
	private ShowLiveVideoView mShowLiveVideoView;
	private Context mContext;
	private String mRoomId = "";
	private int mPrivateMsgNum = 0;
	public ResizeLayout mResizeLayout;
	private TextView mGiftView ;
	private LinearLayout luck_lotter;
	private TextView luck_lotter_time;
	private TextView luck_lotter_money;
	/**
	 * Gift window selection state is kept in static fields so it outlives a single popup instance;
	 * onDestroy puts all three back to 0, empty and false, so the next room starts on the first
	 * page with nothing picked.
	 */
	public static int mGiftSelectedPageNum = 0;
	public static String mSelectedGiftId = "";
	public static boolean isSelectedKuCun = false;

	/**
	 * Pixel density of the default display, written in onCreate; it stays 0.0 until the first room
	 * screen has been created.
	 */
	public static float screenDensity = 0.0f;
	/**
	 * Room title from the last load whose room info carried a master level; the send button
	 * attaches it to its analytics events.
	 */
	public static String mRoomName = "";

	/**
	 * Anchor's user id from room info, empty until the first successful load. CHANGE_NAME,
	 * ADD_DEL_SUB, the sign button, the unsubscribe receiver and the kick checks all compare
	 * against it.
	 */
	private String mMasterId = "";
	/**
	 * Current user's id from the load response, empty before it. checkVistor treats ids that start
	 * with "-" as visitors, and the entry analytics event prefixes ids that contain "-".
	 */
	private String mMyUserId = "";
	private String mAnchorNickName;
	/**
	 * anchor is the streamer as a chat contact, rebuilt on each load that carries room info; every
	 * gift button checks it and opens nothing while it is null. toAll has an empty masterId and
	 * stands for speaking to everyone.
	 */
	private ChatContact anchor;
	private ChatContact toAll;
	/**
	 * Counts connectivity broadcasts; the network receiver acts only from the second delivery on.
	 */
	private int mNetworkChangedCount = 0;

	/**
	 * Tab titles. Their order must match mChatViewList, because the rest of the class treats index
	 * 1 as private chat, 2 as the audience list and 3 as the ranking.
	 */
	private String[] mChatAreaTitles;
	private ViewPager mViewPager;
	private SlidingTabLayout mSlidingTabLayout;
	private List<RoomBaseView> mChatViewList;
	private RoomPublicView mShowChatPublicView;
	private RoomPrivateView mShowChatPrivateView;
	private RoomAudienceView mShowChatAudienceView;
	private RoomRankView mShowRankView;

	private LinearLayout mSendMsgLayout;
	private FrameLayout mChatAreaLayout;
	private TextView mChatListBtn;
	private EmoticonsEditText mChatInputEditText;
	private EmoticonsEditText mBroadInputEditText;
	private Button mMsgSendBtn;
	private TextView mFaceExpBtn;
	private TextView mBroadFaceExpBtn;
	private TextView mBroadMsgSendBtn;

	private LinearLayout mRoomNoticeLayout;
	private TextView mRoomNoticePrefixTextView;
	private TextView mRoomNoticeTextView;
	private TextView mBroadcastShowTextView;
	private TextView mBroadcastBackupTextView;

	private TextView mChatBtn;
	private TextView mChatGiftBtn;
	private TextView mChatBroadBtn;


	private PopupWindow mChatContactPopwindow;
	private RoomChatContactAdapter mChatContactAdapter;
	private ListView mChatContactListView;
	private LayoutInflater mInflater;

	/**
	 * Chat targets shown in the contact popup and handed to each ShowGiftPopupWindow. The adapter
	 * holds this same list, so every change needs notifyDataSetChanged. Entries are matched by
	 * masterId: each add first removes an older entry with that id, so a contact appears once and
	 * the newest one sits last.
	 */
	private ArrayList<ChatContact> mContactList = new ArrayList<ChatContact>();
	/**
	 * Current chat target. An empty masterId sends through speakInPublicMsg to everyone; any other
	 * id goes through speakToSomeoneInPublic.
	 */
	private ChatContact mSpeakToChatContact;
	private CheckBox mPrivateCheckBox;

	private MessageEngine mMessageEngine;
	private ShowRoomCoverView mShowRoomCoverView;

	private InputMethodManager mInputMethodManager;

	private TextView mClearChatRecordBtn;

	private TextView mPrivateTabNumTextView;

	private Resources mResources;

	private PhoneBroadcastReceiver mPhoneReceiver;

	private boolean mIsSubscribed = false;
	private boolean mIsSigned = false;

	/**
	 * SMALL_SCRENN is chosen when the layout contains a chat_chat_btn view; on such screens the
	 * send bar stays hidden until that button is pressed and hides again after each send.
	 */
	enum SCREEN_TYPE {
		SMALL_SCRENN, NORMAL_SCREEN, 
	}
	private SCREEN_TYPE mScreenType = SCREEN_TYPE.NORMAL_SCREEN;
	
	/**
	 * True between onResume and onPause; forceExitDialog shows nothing while it is false.
	 */
	private boolean mIsActivtyActive = false;

	/**
	 * False when the live order reports isInRoom as "0"; the contact popup does not open then.
	 */
	private boolean mIsInRoom = true;

	/**
	 * Role data kept as server strings. checkCanKick parses mUserType and the first entry of the
	 * comma-separated mRoomRole, and treats an mMasterLevel that is not a number as level 0.
	 */
	private String mUserType = "";
	private String mRoomRole = "";
	private String mMasterLevel = "";
	/**
	 * Fan level of the logged-in user as text; the private checkbox parses it and treats missing
	 * or unparsable text as level 0.
	 */
	private String mLoginUserFanLevel;
	/**
	 * Selected tab index, kept by onPageSelected; the unread badge and the room notice visibility
	 * both read it.
	 */
	private int mCurrentTabIndex = 0;
	
	/**
	 * Set when a phone broadcast stopped playback; onResume clears it and restarts the stream
	 * once.
	 */
	private boolean isNeedStart = false;
	
	/**
	 * Sign-in count, anchor fan count and own sign status, filled by the load and refreshed by
	 * SIGNCOUNT, ADD_DEL_SUB and SIGNSTATUS messages; upadateSubscribeBtnStatus passes them to the
	 * cover view.
	 */
	private String mRegistCounts;
	private String mMasterFanNum;
	private boolean mRegistStatus = false;
	
	/**
	 * Seconds until the next lottery draw, set by each load and by LUCKLOTTER type 3 messages and
	 * lowered by timeRunnable. mSendCount is the text later passed to LotterActivity.
	 */
	private int mLotterTime = 0;
	private String  mSendCount = "";
	
	/**
	 * False after a non-WiFi check found audio and video limited to WiFi by preference;
	 * requestInitRoomData starts the stream only while it is true.
	 */
	private boolean isVideoStart = true;

	/**
	 * Main-thread handler for delayed UI work: hiding the broadcast bar, dismissing the sign-prize
	 * popup passed in msg.obj, and the 200 ms delay before the emoji panel opens.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_BROADCAST_VIEW:
				mBroadcastTextviewLayout.setVisibility(View.GONE);
				break;
			case MSG_HIDE_SIGN_GIFT_VIEW:
				PopupWindow pop = (PopupWindow) msg.obj;
				pop.dismiss();
				break;
			}
		}
	};
	/**
	 * Drives the lottery countdown; onDestroy removes timeRunnable from it.
	 */
	Handler mTimeHandler = new Handler();
	
	/**
	 * Starts at 0 and becomes 1 on the first countdown tick, staying 1 for the rest of the
	 * activity.
	 */
	int lotterTimerStarted = 0;
	
	// Counts the lottery countdown down once per second
	Runnable timeRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Decrements before display, so the first tick shows one second less than the loaded
			// value, and stops at zero until the server sends the next time. lotterTimerStarted = 1 marks the
			// loop as running for requestInitRoomData.
			if (mLotterTime > 0)
			mLotterTime = mLotterTime - 1;
			lotterTimerStarted = 1;
			// Formats the remaining seconds as hh:mm:ss, e.g. 125 becomes 00:02:05.
			luck_lotter_time.setText(getDuration(mLotterTime));
			// Reposts itself, so a single post keeps the loop going until onDestroy removes the
			// callback.
			mTimeHandler.postDelayed(this, 1000L);
		}
	};
	/**
	 * Shared login observable; the observer is added in initData and deleted in onDestroy.
	 */
	private LoginObservable mLoginObservInstance;
	private Observer mLoginObserver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			// Any login notification reloads the current room with cleared chat views, which
			// refreshes user id, role and visitor state from the server.
			initShowRoomData(mRoomId);
		}
	};

	/**
	 * Handles connectivity changes: on mobile data it may warn and may stop the stream, on other
	 * networks it allows playback, and with a usable network either way it reloads the room;
	 * without one it stops the player and shows a tip.
	 */
	private BroadcastReceiver mNetworkChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent.getAction()).equals(CONNECTIVITY_CHANGE_ACTION)) {
				mNetworkChangedCount++;
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		        // The first delivery is skipped, so only later changes act; onCreate has already
		        // applied the same mobile-data checks at start.
		        if(mNetworkChangedCount > 1){
		        	if(info != null && info.isAvailable()) { 
		        		if(info.getType() == ConnectivityManager.TYPE_MOBILE){
		        			 L.d("Show Room activity started, warning on, show the toast: "+"您当前处于非WiFi网络环境");
		        			 // Both preferences live in the default store: the non-WiFi warning
		        			 // toast is on by default, the WiFi-only playback limit is off by
		        			 // default.
		        			 boolean isOpen = SharedPreferenceManager.read(mContext, "sp_name_default", "config_show_net_warning", true);
		        			 if(isOpen){
		        				 showToastMsg("您当前处于非WiFi网络环境");
		        			 }
		        			 
		        			 boolean isAcceptLive = SharedPreferenceManager.read(mContext, "sp_name_default", "config_show_accept_live", false);
		        			 if(isAcceptLive){
		        				 mShowLiveVideoView.stopPlayerAndShowTip("请在“我的中设置\n仅在wifi下接收音视频”");
		        				 isVideoStart = false;
		        			 }else{
		        				 isVideoStart = true;
		        			 }
		        			 
		        		} else {
		        			isVideoStart = true;
		        			showToastMsg("网络已连接");
		        		}
		        		// Reloads with cleared views; the reload starts playback only if
		        		// isVideoStart stayed true above.
		        		initShowRoomData(mRoomId);
		        	} else {
		        		showToastMsg("哎呀，手机好像没有连上网~");
		        		mShowLiveVideoView.stopPlayerAndShowTip("本房间暂时没有直播");
		        	}
		        }
			}
		}

	};
	
	/**
	 * Reacts to an unsubscribe made elsewhere in the app: if the broadcast names the current
	 * anchor, local state and buttons switch to not subscribed. Its filter holds both actions, so
	 * the action is checked here.
	 */
	private BroadcastReceiver mCancelSubscribeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_SHOW_SUBSCRIBE")) {
				String masterId = intent.getStringExtra("action_extra_key_master_id");
				if(!TextUtils.isEmpty(masterId) && masterId.equals(mMasterId)){
					mIsSubscribed = false;
					upadateSubscribeBtnStatus(false);
				}
			}
		}
	};

	private MessageCallback mMessageCallback = new MessageCallback() {

		// Entry point for every socket message: each case casts msg to its class by mMsgType and
		// routes it to views, popups or fields. Some cases also move people into mContactList so
		// that those who talk to or gift the user become chat targets.
		@Override
		public void onReceiveMessage(RoomMessage msg) {
			switch (msg.mMsgType) {
			case ENTER_OR_EXIT:
				EnterOrExitRoomMessage enterOrExitRoomMessage = (EnterOrExitRoomMessage) msg;
				
				// Only type 21 is handled; other enter/exit types are dropped. The entrance effect
				// appears only when the flag is "1" and a non-empty effect path is set.
				if(enterOrExitRoomMessage.type == 21){
					if("1".equals(enterOrExitRoomMessage.enterEffect)){
						 if( enterOrExitRoomMessage.enterEffectPath != null && !enterOrExitRoomMessage.enterEffectPath.equals("")){
							 ShowGifPopupWindow.showEnterRoomMessage(ShowRoomActivity.this, enterOrExitRoomMessage);
						 }
					}
					
					 // Entries by visitors, whose ids are empty or start with "-", are not written
					 // to public chat.
					 if(!checkVistor(enterOrExitRoomMessage.user.masterId)){
						 mShowChatPublicView.notifyCurrentView(msg);
					 }
				}
				
				break;
			case GIFT: {
				GiftMessage giftMsg = (GiftMessage) msg;	
				// A gift addressed to the current user moves the sender to the end of
				// mContactList, marked selected, so they show up as a recent chat target.
				if(!TextUtils.isEmpty(giftMsg.gift.toUserId) && giftMsg.gift.toUserId.equals(mMyUserId)){
					ChatContact chatContact = new ChatContact();
					chatContact.masterId = giftMsg.gift.userId;
					chatContact.nickName = giftMsg.gift.userName;
					chatContact.isSelected = true;
					ChatContact needMove = null;
					// The loop keeps the last entry with the same id; because adds remove
					// duplicates first, there is at most one.
					for(ChatContact contact : mContactList){
						if(contact.masterId.equals(chatContact.masterId)){
							needMove = contact;
						}
					}

					if (needMove != null) {
						mContactList.remove(needMove);
					}
					mContactList.add(chatContact);
					mChatContactAdapter.notifyDataSetChanged();
				}
				// Every gift, whoever receives it, goes to public chat and to the gift animation
				// popup.
				mShowChatPublicView.notifyCurrentView(giftMsg);
				ShowGifPopupWindow.showGift(ShowRoomActivity.this, giftMsg.gift);
				break;
			}
			case SERVER_NOTICE:
				ServerNoticeMessage serverNoticeMsg = (ServerNoticeMessage) msg;
				// Only type 1 notices are gift tracks. The same notice feeds the video view's own
				// track text and, as a separate spannable, the activity's queued gift track below.
				if(serverNoticeMsg.type == 1){
					
					SpannableStringBuilder giftTextBuilder = new SpannableStringBuilder();
					
					// Built as time, sender, a fixed "gives" phrase, receiver, count, a measure
					// word and gift name; sender, count and gift get the accent colour, e.g. a
					// count of 3 yields "3" followed by "个".
					SpannableString time = TextStringUtils.getColorSpan(serverNoticeMsg.timestamp + " ", "#FFFFFF");
					SpannableString user = TextStringUtils.getColorSpan(serverNoticeMsg.userName, "#00C1D2");
					SpannableString send = TextStringUtils.getColorSpan(" 送给 ", "#FFFFFF");
					SpannableString toUser = TextStringUtils.getColorSpan(serverNoticeMsg.toUserName + " ", "#FFFFFF");
					SpannableString count = TextStringUtils.getColorSpan(serverNoticeMsg.giftCount + "", "#00C1D2");
					SpannableString count2 = TextStringUtils.getColorSpan("个", "#FFFFFF");
					SpannableString gift = TextStringUtils.getColorSpan(serverNoticeMsg.giftName, "#00C1D2");
					giftTextBuilder.append(time).append(user).append(send).append(toUser).append(count).append(count2).append(gift);
					
					mShowLiveVideoView.setGiftText(giftTextBuilder,serverNoticeMsg);
					
					setGiftText(ShowPublicTools.createGiftTrackSpannableString(mContext, serverNoticeMsg), serverNoticeMsg);
				
				}
			
				break;
			case SYSTEM_NOTICE:
				mShowChatPublicView.notifyCurrentView(msg);
				break;
			
			case SITE_FORBIDDEN_IP:
				SiteForbiddenIPMessage siteForbiddenIpMsg = (SiteForbiddenIPMessage) msg;
				if(siteForbiddenIpMsg != null){
					// When the ban targets the current user an exit dialog appears instead of a
					// chat line.
					if(checkMySelf(siteForbiddenIpMsg.targetUserId)){
						forceExitDialog("您的ip已经被封");
					}else{
						mShowChatPublicView.notifyCurrentView(siteForbiddenIpMsg);
					}
				}
				break;
			
			case SPEAK: {
				SpeakMessage speakMsg = (SpeakMessage) msg;
				// A message addressed to the current user moves the speaker into mContactList so
				// the user can reply; unlike the gift case the entry is not marked selected.
				if(speakMsg.toUserInfo != null && !TextUtils.isEmpty(speakMsg.toUserInfo.masterId)){
					if(speakMsg.toUserInfo.masterId.equals(mMyUserId)){
						ChatContact chatContact = new ChatContact();
						chatContact.masterId = speakMsg.userInfo.masterId;
						chatContact.nickName = speakMsg.userInfo.masterNick;
						ChatContact needMove = null;
						for(ChatContact contact : mContactList){
							if(contact.masterId.equals(chatContact.masterId)){
								needMove = contact;
							}
						}
						if (needMove != null) {
							mContactList.remove(needMove);
						}
						mContactList.add(chatContact);
						
						mChatContactAdapter.notifyDataSetChanged();
					}
				}
				
				// Type 12 goes to the private tab and bumps the unread badge; every other speak
				// type goes to public chat.
				if(speakMsg.type == 12){
					updatePrivateChatTabCorner();
					mShowChatPrivateView.notifyCurrentView(speakMsg);
				}else{
					mShowChatPublicView.notifyCurrentView(msg);
				}
				break;
			}
				
			case FORCE_EXIT:
				ForceExitMessage forceExitMsg = (ForceExitMessage) msg;
				if(forceExitMsg.toUserInfo != null){
					// A kick aimed at the current user only offers an exit; kicks of others appear
					// in public chat.
					if(checkMySelf(forceExitMsg.toUserInfo.masterId)){
						forceExitDialog("您已经被踢出该房间");
					}else{
						mShowChatPublicView.notifyCurrentView(forceExitMsg);
					}
					
				}
				break;
			case SILENCE:
				mShowChatPublicView.notifyCurrentView(msg);
				break;
			case USER_LIST:
				UserListMessage userListMsg = (UserListMessage) msg;
				// The user list carries the room total, which updates the audience tab label
				// before the view receives the page.
				updateAudienceCount(userListMsg.ucount);
				mShowChatAudienceView.notifyCurrentView(userListMsg);
				break;
			case CORRECTION:
                CorrectionMessage correctionMessage = (CorrectionMessage)msg;
                // Corrections only change the audience count label.
                updateAudienceCount(correctionMessage.currentRoomUserCount);
				break;
			case LIVE_FINISH:
				mShowLiveVideoView.stopPlayerAndShowTip("本房间在暂时没有直播...");
				mShowChatPublicView.notifyCurrentView(msg);
				break;
			case LIVE_START:
				LiveStartMessage liveStartMsg = (LiveStartMessage) msg;
				// A live start switches the player to the message's RTMP url and live id and
				// starts it.
				mShowLiveVideoView.setVideoUrl(liveStartMsg.urlRTMP);
				mShowLiveVideoView.setLiveId(liveStartMsg.liveId);
				mShowLiveVideoView.start();
				mShowChatPublicView.notifyCurrentView(msg);
				break;
			case ROOM_NOTICE:
				RoomNoticeMessage roomNoticeMsg = (RoomNoticeMessage) msg;
				
				// Socket notices replace the whole notice text and hide the prefix label that
				// initRoomDisplay shows for the notice loaded with the room.
				mRoomNoticePrefixTextView.setVisibility(View.GONE);
				mRoomNoticeTextView.setText(roomNoticeMsg.toString());
				
				mRoomNoticeLayout.setVisibility(View.VISIBLE);
				break;
				
			case OPEN_OR_CLOSE_PUBLIC_CHAT:
				mShowChatPublicView.notifyCurrentView(msg);
				break;
			case RELIEVE_SILENCE:
				mShowChatPublicView.notifyCurrentView(msg);
				break;
				
			case SET_ROLE:
				mShowChatPublicView.notifyCurrentView(msg);
				break;
			case USER_UPGRADE:
				UserUpgradeMessage userUpgradeMsg = (UserUpgradeMessage) msg;
				if(checkMySelf(userUpgradeMsg.userId)){
					updatePrivateChatTabCorner();
					mShowChatPrivateView.notifyCurrentView(userUpgradeMsg);
				}
				
				mShowChatPublicView.notifyCurrentView(userUpgradeMsg);
				break;
			case OPEN_OR_CLOSE_MMICROPHONE:
				OpenOrClosMmicrophoneMessage openOrCloseMmicrophoneMsg = (OpenOrClosMmicrophoneMessage) msg;
				if(openOrCloseMmicrophoneMsg != null){
					// isMute equal to 1 mutes the player; any other value unmutes it.
					mShowLiveVideoView.setEnableMute(openOrCloseMmicrophoneMsg.isMute == 1);
				}
				mShowChatPublicView.notifyCurrentView(msg);
				break;
				
			case CHANGE_NAME:
				ChangeNameMessage changeNameMsg = (ChangeNameMessage) msg;
				// Only a rename of the anchor changes the name shown on the video view.
				if(mMasterId.equals(changeNameMsg.userId)){
					mShowLiveVideoView.setNickName(changeNameMsg.name);
				}
				break;
				
			case TRANSFER_AUDIENCE:
				TransferAudienceMessage transferAudienceMsg = (TransferAudienceMessage) msg;
				// An empty or "0" room id means the transfer failed and the user is asked to
				// leave; otherwise the room id is switched first, because the reload reads the
				// field, and the new room loads with cleared views.
				if(TextUtils.isEmpty(transferAudienceMsg.roomId) || "0".equals(transferAudienceMsg.roomId)){
					forceExitDialog("转移房间失败，请您重新进入");
				}else{
					mRoomId = transferAudienceMsg.roomId;
					initShowRoomData(mRoomId);
				}
				break;
				
			case STREAM_INTERRUPT:
				mShowLiveVideoView.stopPlayerAndShowTip("艺人异常断开连接...");
				break;
			case LUCKY_GIFT_EFFECT:
				LuckyGiftEffectMessage luckyGiftEffectMsg = (LuckyGiftEffectMessage) msg;
				// Only gift numbers 500 and 1000 produce an effect, once per count; e.g. a bean
				// with count 3 and giftNum 1000 shows three effects, one with giftNum 10 shows
				// none.
				for(LuckyGiftEffectBean bean : luckyGiftEffectMsg.lists){
					for(int i = 0; i < bean.count; i ++){
						if(bean.giftNum == 500 || bean.giftNum == 1000){
							ShowGifPopupWindow.showLuckyGiftEffect(ShowRoomActivity.this, bean);
						}
					}
				}
				break;
			case LUCKY_GIFT_CHAT:
				LuckyGiftChatMessage luckyGiftChatMsg = (LuckyGiftChatMessage) msg;
				mShowChatPublicView.notifyCurrentView(luckyGiftChatMsg);
				// A lucky gift won by the current user also goes to the private tab and bumps its
				// badge.
				if(checkMySelf(luckyGiftChatMsg.userId)){
					mShowChatPrivateView.notifyCurrentView(luckyGiftChatMsg);
					updatePrivateChatTabCorner();
				}
				break;
			case ADD_DEL_SUB:
				AddDelSubChatMessage addDelSubMsg = (AddDelSubChatMessage) msg;
				// Only the current anchor's follower count is stored; the buttons are redrawn with
				// the unchanged subscription state.
				if(addDelSubMsg.masterId.equals(mMasterId)){
					mMasterFanNum = String.valueOf(addDelSubMsg.count);
					upadateSubscribeBtnStatus(mIsSubscribed);
				}
				break;
			case SIGNSTATUS:
				SignStatusMessage signStatusMsg = (SignStatusMessage)msg;
				
				// Sign status and sign count are stored before the cover buttons change, so a
				// later upadateSubscribeBtnStatus shows the same values.
				mRegistStatus = signStatusMsg.status;
				upadateSignStatusBtn(signStatusMsg.status);
				break;
			case SIGNCOUNT:
				SignCountMessage signCountMsg = (SignCountMessage)msg;
				
				mRegistCounts = signCountMsg.usercount;
				upadateSignCountsBtn(signCountMsg.usercount);
				
				break;
			case SIGNPRIZE:
				SignPrizeMessage signPrize = (SignPrizeMessage)msg;
				
				showSignPrizeDialog(signPrize);
				break;
				
			case KUCUNGIFT:
				KucunGiftMessage kucunGiftMessage = (KucunGiftMessage)msg;
				// Stock updates matter only while the gift window is open; otherwise they are
				// dropped.
				if (showGiftPopupWindow != null && showGiftPopupWindow.isShowing()) {
					showGiftPopupWindow.refreshView(kucunGiftMessage);
				}
				break;	
				
			case LUCKLOTTER:
				LuckLotterMessage luckLotter = (LuckLotterMessage)msg;
				
				showLuckLotterContent(luckLotter);
				break;	

			case BROADCAST:
				// The newest broadcast takes the first line and the one before moves to the second;
				// the bar hides itself a while after the last one.
				BroadcastMessage broadcastMsg = (BroadcastMessage) msg;
				// A non-null tag means a previous broadcast is on screen, so its text and message
				// move to the backup line. The tags are what the click handler reads to find the
				// target room.
				if (mBroadcastShowTextView.getTag() != null) {
					mBroadcastBackupTextView.setText(mBroadcastShowTextView.getText());
					mBroadcastBackupTextView.setTag(mBroadcastShowTextView.getTag());
				}
				mBroadcastShowTextView.setText(broadcastMsg.masterNick + "：" + broadcastMsg.content);
				mBroadcastShowTextView.setTag(broadcastMsg);
				mBroadcastTextviewLayout.setVisibility(View.VISIBLE);
				// Removing the pending hide before posting restarts the 10 s timer; e.g.
				// broadcasts at 0 s and 4 s keep the bar up until 14 s.
				mHandler.removeMessages(MSG_HIDE_BROADCAST_VIEW);
				mHandler.sendEmptyMessageDelayed(MSG_HIDE_BROADCAST_VIEW, 10000);
				break;
			}
		}

		@Override
		public void onReceiveError(int errorCode, String error) {
			log("onReceiveError  : "+errorCode);
			switch (errorCode) {
			case 107:
				forceExitDialog("房间已满");
				break;
			case 112:
				visitorDialog("对不起，游客发言不能超过10个字，登录后享受畅快聊天");
				break;
			case 110:
				visitorDialog("对不起，游客发言间隔是30秒，登录后享受畅快聊天");
				break;
			case 106:
				forceExitDialog("被T出房间后，短时间内无法进入房间");
				break;
			case 123:
				forceExitDialog("您的账号已经在另外一个地方登录同一直播间,您已被迫退出该房间");
				break;
			default:
				showToastMsg(getErrorMsgByMsgType(errorCode, error));
				break;
			}
		}

	};

	private SlidingTabLayout.TabCreater mCustomTabCreater = new SlidingTabLayout.TabCreater() {

		// Builds tabs from mshow_room_tab_view_layout and colours both text views by selection
		// state; the second text view carries the audience count written by updateAudienceCount.
		@Override
		public void setTabView(View view, int position, boolean isSelect) {
			TextView tabText = (TextView) view.findViewById(R.id.tab_textivew);
			TextView tabText2 = (TextView) view.findViewById(R.id.tab_textivew_2);
			if (isSelect) {
				tabText.setTextColor(Color.parseColor("#ffbf7a"));
				tabText2.setTextColor(Color.parseColor("#ffbf7a"));
			} else {
				tabText.setTextColor(Color.parseColor("#9a9a9a"));
				tabText2.setTextColor(Color.parseColor("#9a9a9a"));
			}
		}

		@Override
		public View getTabView(int position) {
			View tabView = mInflater.inflate(R.layout.mshow_room_tab_view_layout, null);
			TextView tabTextView = (TextView) tabView.findViewById(R.id.tab_textivew);
			// The title comes from the pager adapter, so the pager needs its adapter before
			// setViewPager builds the tabs.
			tabTextView.setText(mViewPager.getAdapter().getPageTitle(position));
			return tabView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views are bound before the contact popup and initData, because the first
		// load writes into them, and initData also sets mContext, which the network checks and
		// preference reads below use.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mshow_room_activity_layout);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenDensity = metric.density;
		mResources = getResources();
		initView();
		initContactPopwindow();
		initData();
		
		// On 2G the warning toast and the WiFi-only preference are applied at start; on any other
		// network playback is allowed.
		if(CheckNetWorkStatus.is2G(this)){
			L.d("Show Room activity started, warning on, show the toast: "+"您当前处于非WiFi网络环境");
			
			boolean isOpen = SharedPreferenceManager.read(mContext, "sp_name_default", "config_show_net_warning", true);
			if(isOpen){
				showToastMsg("您当前处于非WiFi网络环境");
			}
			boolean isAcceptLive = SharedPreferenceManager.read(mContext, "sp_name_default", "config_show_accept_live", false);
			
			if(isAcceptLive){
				mShowLiveVideoView.stopPlayerAndShowTip("请在“我的中设置\n仅在wifi下接收音视频”");
				isVideoStart = false;
			}else{
				isVideoStart = true;
			}
			
		}else{
			isVideoStart = true;
		}
		// The filter object is reused: the first registration is made while it holds only the
		// connectivity action, the second after the subscribe action is added, so that receiver
		// gets both.
		IntentFilter filter = new IntentFilter();
		filter.addAction(CONNECTIVITY_CHANGE_ACTION);
		registerReceiver(mNetworkChangeReceiver, filter);
		filter.addAction("ACTION_SHOW_SUBSCRIBE");
		registerReceiver(mCancelSubscribeReceiver, filter);
		
		// Offline at start, the initial load has already returned without a request, so the player
		// shows the no-live tip.
		if(!assertNetWork()){
			mShowLiveVideoView.stopPlayerAndShowTip("本房间暂时没有直播");
		}
		
		// The phone receiver is removed in onDestroy along with the other two; gift data is synced
		// at start using a new SimpleDraweeView.
		registerPhoneReceiver();
		ShowUtil.syncShowGifts(mContext, new SimpleDraweeView(mContext));
	}

	/**
	 * Binds views and wires listeners. Fields that listeners and socket callbacks use, such as
	 * mEmoLayout, mBroadcastTextviewLayout and the chat views, are all assigned here before
	 * initData can start a load.
	 */
	private void initView() {
		mResizeLayout = (ResizeLayout) findViewById(R.id.resizelayout);
		mGiftView = (TextView) findViewById(R.id.gift_track_new_textview);
		mGiftView.setOnClickListener(mBtnClickListener);
		// The gift queue is created here, before any message can reach setGiftText.
		mGiftMsgQueue = new LinkedList<ShowLiveMediaControllerAbs.GiftObject>();
		
		luck_lotter = (LinearLayout) findViewById(R.id.luck_lotter);
		luck_lotter_time = (TextView) findViewById(R.id.luck_lotter_time);
		luck_lotter_money = (TextView) findViewById(R.id.luck_lotter_money);
			
		mChatAreaTitles = new String[] { "公聊", "私聊", "观众", "排行榜" };
		mFaceExpBtn = (TextView) findViewById(R.id.face_exp_btn);
		mFaceExpBtn.setOnClickListener(mBtnClickListener);

		mChatInputEditText = (EmoticonsEditText) findViewById(R.id.chat_input_edittext);
		// Returning false leaves focus and cursor handling to the edit text; the touch only closes
		// the emoji panel.
		mChatInputEditText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mEmoLayout.getVisibility() == View.VISIBLE){
					mEmoLayout.setVisibility(View.GONE);
				}
				return false;
			}
		});
		mPrivateCheckBox = (CheckBox) findViewById(R.id.private_checkbox);
		mPrivateCheckBox.requestFocus();
		mPrivateCheckBox.requestFocusFromTouch();
		
		// Checking needs a named target and a fan level above 3: e.g. "4" switches to the private
		// tab, while "3" or unparsable text unchecks with a toast. Without a target it just
		// unchecks. Unchecking returns to the public tab.
		mPrivateCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (mSpeakToChatContact != null && !TextUtils.isEmpty(mSpeakToChatContact.masterId)) {
						int fanLevel = 0;
						if(!TextUtils.isEmpty(mLoginUserFanLevel)){
							try{
								fanLevel = Integer.parseInt(mLoginUserFanLevel);
							}catch(Exception e){}
						}
						
						if(fanLevel > 3){
							showToastMsg("您已切换到私聊状态下");
							 mViewPager.setCurrentItem(1);
						}else{
							mPrivateCheckBox.setChecked(false);
							showToastMsg("财富等级大于等于3级的玩家，才能私聊");
						}
					} else {
						mPrivateCheckBox.setChecked(false);
					}
				} else {
					mViewPager.setCurrentItem(0);
				}

			}
		});
		mSendMsgLayout = (LinearLayout) findViewById(R.id.send_msg_layout);
		mShowLiveVideoView = (ShowLiveVideoView) this.findViewById(R.id.svv);
		mShowLiveVideoView.setActivity(this);
		mShowLiveVideoView.setOnButtonClickListener(mOnButtonClickListener);
		// The cover view comes back over the player whenever the controller asks and hides once
		// the stream is prepared.
		mShowLiveVideoView.setControllerDisplayChangeListener(new ControllerDisplayChangeListener() {

			@Override
			public void onNeedChangeControllerDisplayStatus() {
				mShowRoomCoverView.show();
			}
		});
		
		
		mShowLiveVideoView.setPlayerEventListener(new PlayerEventAdapter() {
			@Override
			public void onPrepared() {
				mShowRoomCoverView.hide();
			}
		});
		
		mShowRoomCoverView = (ShowRoomCoverView) this.findViewById(R.id.show_room_cover_view);
		mShowRoomCoverView.setShowRoomCoverViewListener(mShowRoomCoverViewListener);

		mRoomNoticePrefixTextView = (TextView) findViewById(R.id.room_notice_prefix);
		mRoomNoticeTextView = (TextView) findViewById(R.id.room_notice_textview1);
		mRoomNoticeLayout = (LinearLayout) findViewById(R.id.room_notice_layout);

		mChatListBtn = (TextView) findViewById(R.id.chat_list_btn);
		mChatListBtn.setOnClickListener(mBtnClickListener);
		mMsgSendBtn = (Button) findViewById(R.id.chat_send_btn);
		mMsgSendBtn.setOnClickListener(mBtnClickListener);

		mBroadcastTextviewLayout = (LinearLayout) findViewById(R.id.broadcast_textview_layout);
		mBroadcastShowTextView = (TextView) findViewById(R.id.broadcast_textview_show);
		mBroadcastShowTextView.setOnClickListener(mBtnClickListener);
		mBroadcastBackupTextView = (TextView) findViewById(R.id.broadcast_textview_backup);
		mBroadcastBackupTextView.setOnClickListener(mBtnClickListener);

		mEmoLayout = (LinearLayout) findViewById(R.id.layout_emo);

		mClearChatRecordBtn = (TextView) findViewById(R.id.chart_clear_btn);
		mClearChatRecordBtn.setOnClickListener(mBtnClickListener);

		mChatBroadBtn = (TextView) findViewById(R.id.chat_broad_btn);
		mChatBroadBtn.setOnClickListener(mBtnClickListener);

		mChatGiftBtn = (TextView) findViewById(R.id.chat_gift_btn);
		mChatGiftBtn.setOnClickListener(mBtnClickListener);

		// Only some layouts contain chat_chat_btn, and its presence fixes the screen type for the
		// rest of the activity.
		mChatBtn = (TextView) findViewById(R.id.chat_chat_btn);
		if (mChatBtn != null) {
			mScreenType = SCREEN_TYPE.SMALL_SCRENN;
			mChatBtn.setOnClickListener(mBtnClickListener);
		}

		// Touches on the blank area close input: on small screens the whole send bar hides;
		// otherwise the keyboard or the emoji panel closes. The touch is consumed only when
		// something was closed.
		mSendMsgLayout.findViewById(R.id.send_msg_layout_blank_area).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean hideKeyboard = true;
				if (mScreenType == SCREEN_TYPE.SMALL_SCRENN && mSendMsgLayout.getVisibility() == View.VISIBLE) {
					mInputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					mSendMsgLayout.setVisibility(View.INVISIBLE);

				} else if (mInputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0)
						|| mEmoLayout.getVisibility() == View.VISIBLE) {
					mEmoLayout.setVisibility(View.GONE);
				} else {
					hideKeyboard = false;
				}
				return hideKeyboard;
			}
		});
		
		initBroadInputView();
		
		mViewPager = (ViewPager) findViewById(R.id.viewpager_syou);
		mShowChatPublicView = new RoomPublicView(this, mUserClickCallbackListener);
		mShowChatPrivateView = new RoomPrivateView(this, mUserClickCallbackListener);
		mShowChatAudienceView = new RoomAudienceView(this, mAudienceClickCallbackListener);
		mShowRankView = new RoomRankView(this);
		mShowChatAudienceView.setGetAudienceListListener(this);
		mChatViewList = new ArrayList<RoomBaseView>();
		// The list order defines the tab indexes: public 0, private 1, audience 2, rank 3.
		mChatViewList.add(mShowChatPublicView);
		mChatViewList.add(mShowChatPrivateView);
		mChatViewList.add(mShowChatAudienceView);
		mChatViewList.add(mShowRankView);

		RoomViewPagerAdapter chatViewPagerAdapter = new RoomViewPagerAdapter(mChatViewList, mChatAreaTitles);
		mViewPager.setAdapter(chatViewPagerAdapter);

		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs_syou);

		mSlidingTabLayout.setTabCreater(mCustomTabCreater);
		mSlidingTabLayout.setDividerColors(getResources().getColor(android.R.color.transparent));
		mSlidingTabLayout.setSelectBitmap(R.drawable.mshow_room_tab_strip);
		mSlidingTabLayout.setViewPager(mViewPager);
		mSlidingTabLayout.setOnPageChangeListener(mOnPageChangeListener);
		// Corner badge of the private tab, shown and counted by updatePrivateChatTabCorner.
		mPrivateTabNumTextView = (TextView) mSlidingTabLayout.getTabLayoutByIndex(1).findViewById(R.id.tab_corner);
		initEmoView();
		
		// Landscape hides the keyboard and send bar; portrait brings the bar back only on normal
		// screens, as small screens show it on demand.
		mShowLiveVideoView.setOnScreenOrientationChangeListener(new OnScreenOrientationChangeListener() {
			@Override
			public void onChangeToPortrait() {
				if (mScreenType == SCREEN_TYPE.NORMAL_SCREEN) {
					mSendMsgLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onChangeToLandscape() {
				mInputMethodManager.hideSoftInputFromWindow(mShowLiveVideoView.getApplicationWindowToken(), 0);
				mSendMsgLayout.setVisibility(View.INVISIBLE);
			}
		});
		
		// Keyboard show and hide are forwarded only to a gift window that is open.
		mResizeLayout.setOnKeyboardShowListener(new OnkeyboardShowListener() {
			@Override
			public void onKeyboardShowOver() {
				
			}
			
			@Override
			public void onKeyboardShow(int keyHeight) {
				if (showGiftPopupWindow!=null && showGiftPopupWindow.isShowing()) {
					showGiftPopupWindow.onKeyboardShow();
				}
			}
			
			@Override
			public void onKeyboardHide() {
				if (showGiftPopupWindow!= null && showGiftPopupWindow.isShowing()) {
					showGiftPopupWindow.onKeyboardHidden();
				}
			}
		});
		
		// Opens the lottery page with the send count from the last load.
		luck_lotter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShowRoomActivity.this,
						LotterActivity.class);
				intent.putExtra("sendcount", mSendCount);
				startActivity(intent);
			}
		});
		
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		L.i("ShowLiveVideoView", "activity. onTouchEvent. "+event.getAction());
		return super.onTouchEvent(event);
	}
	
	/**
	 * Last touch position, taken from every event before normal dispatch.
	 */
	private int mX, mY;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		L.i("ShowLiveVideoView", "activity. dispatchTouchEvent. "+ev.getAction());
		mX = (int) ev.getX();
		mY = (int) ev.getY();
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Binds the chat and broadcast input rows; the chat row consumes all its touches so they do
	 * not reach the views behind it.
	 */
	private void initBroadInputView(){
		mChatAreaLayout = (FrameLayout) findViewById(R.id.chat_area_layout);

		mChatInputLayout = (LinearLayout) findViewById(R.id.chat_input_layout);
		mChatInputLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mBroadInputLayout = (LinearLayout) findViewById(R.id.broadcast_input_layout);
		mBroadInputEditText = (EmoticonsEditText) findViewById(R.id.broad_input_edittext);
		mBroadInputEditText.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mEmoLayout.getVisibility() == View.VISIBLE){
					mEmoLayout.setVisibility(View.GONE);
				}
				return false;
			}
		});
		mBroadFaceExpBtn = (TextView) findViewById(R.id.broad_face_exp_btn);
		mBroadFaceExpBtn.setOnClickListener(mBtnClickListener);

		mBroadMsgSendBtn = (TextView) findViewById(R.id.broad_send_btn);
		mBroadMsgSendBtn.setOnClickListener(mBtnClickListener);
	}
	/**
	 * mContext must be set first because showToastMsg and preference reads use it. The engine gets
	 * its callback before any connect, the audience label starts at "(0)", and the login observer
	 * is added only after the first load request.
	 */
	private void initData() {
		mContext = this;

		mMessageEngine = new MessageEngine();
		mMessageEngine.setMessageCallback(mMessageCallback);

		updateAudienceCount(0);

		Intent intent = getIntent();
		
		if(intent != null){
			String roomId = intent.getStringExtra(ROOM_ID_KEY);
			// An empty or missing extra leaves mRoomId empty: the toast shows, and the load below
			// returns without a request.
			if(!TextUtils.isEmpty(roomId)){
				mRoomId = roomId;
			}else {
				showToastMsg("非法房间ID");
			}
		}else {
			showToastMsg("非法房间ID");
		}
		
		initShowRoomData(mRoomId);

		mLoginObservInstance = LoginObservable.getInstance();
		mLoginObservInstance.addObserver(mLoginObserver);
	}

	/**
	 * Resets chat targets to just "everyone", selected, then loads. The request uses mRoomId, not
	 * roomId, so callers set mRoomId before calling. An open gift window is dismissed because the
	 * contact list it was given has just been cleared.
	 */
	private void initShowRoomData(String roomId,boolean needClear){
		mContactList.clear();
		toAll = new ChatContact();
		toAll.masterId = "";
		toAll.nickName = "大家";
		toAll.isSelected = true;
		mSpeakToChatContact = toAll;
		mContactList.add(toAll);
		mChatListBtn.setText(toAll.nickName);

		requestInitRoomData(mRoomId,needClear);
		
		if(showGiftPopupWindow != null && showGiftPopupWindow.isShowing()){
			showGiftPopupWindow.dismiss();
		}
		
		log("roomid:  "+mRoomId);
	}
	private void initShowRoomData(String roomId){
		initShowRoomData(roomId, true);
	}
	/**
	 * Shows the offline toast and returns false when no network is available; availability is
	 * queried twice.
	 */
	private boolean assertNetWork(){
		
		if(!CheckNetWorkStatus.isNetworkAvailable(ShowRoomActivity.this)){
			 showToastMsg("哎呀，手机好像是没连上网~");
		}
		
		return CheckNetWorkStatus.isNetworkAvailable(ShowRoomActivity.this);
	}
	/**
	 * Loads room data and rebuilds state from it. A code other than "000000" shows the server msg
	 * and stops; a body that is not JSON is logged and still handed to the parser. Then display,
	 * user, anchor, lottery and subscription state are filled, and the socket connects last with
	 * the address from chatInfo.
	 */
	private void requestInitRoomData(final String roomId,final boolean resetViews) {
		
		if(!assertNetWork() || TextUtils.isEmpty(roomId)){
			return;
		}
		
		Request showInitRequest = RequestBuilder.getShowInitRequest(roomId, "1");
		
		RequestManager.requestData(showInitRequest, new DataLoadListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					if(jsonObject != null){
						String code = jsonObject.optString("code");
						String msg = jsonObject.optString("msg");
						
						if(!"000000".equals(code)){
						    showToastMsg(msg);
							return;
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				final RoomBean roomBean = ShowRoomInitParser.parseToRoomBean(content);
				// With resetViews true all four chat views are cleared before the new room's
				// content arrives.
				initRoomDisplay(roomBean, resetViews);
				if (roomBean.showUserBean != null) {
					mLoginUserFanLevel = roomBean.showUserBean.getFanLevel();
					// The server's user record is stored locally, and its fan level gates private
					// chat.
					UserDBUtil.addOrReplaceShowUser(roomBean.showUserBean);
				}
				if (roomBean.roomInfo != null) {
					anchor = new ChatContact();
					anchor.masterId = roomBean.roomInfo.masterId;
					anchor.nickName = roomBean.roomInfo.nickName;
					mMasterId = roomBean.roomInfo.masterId;

					// A stream name means the anchor is live: the cover shows until playback is
					// prepared, the anchor joins mContactList at the end, and the rank view gets
					// the live id. Otherwise the player shows a tip and the rank view gets "-1".
					if(roomBean.liveInfo != null && roomBean.liveInfo.order != null && !TextUtils.isEmpty(roomBean.liveInfo.order.streamName)){
						mShowRoomCoverView.show();

						// Only the exact string "0" marks the user as outside the room.
						mIsInRoom = !("0".equals(roomBean.liveInfo.order.isInRoom));
						
						// Playback starts only when the network check allowed it.
						if(isVideoStart){
							 mShowLiveVideoView.setVideoUrl(roomBean.liveInfo.order.streamName);
							 mShowLiveVideoView.setLiveId(roomBean.liveInfo.order.liveId);
							 mShowLiveVideoView.start();
						}
						
						ChatContact needMove = null;
						for(ChatContact chatContact : mContactList){
							if(chatContact.masterId.equals(anchor.masterId)){
								needMove = chatContact;
							}
						}
						if (needMove != null) {
							mContactList.remove(needMove);
						}
						mContactList.add(anchor);
						
						mShowRankView.setMasterId(mMasterId, roomBean.liveInfo.order.liveId);
						
					}else{
						 mShowLiveVideoView.stopPlayerAndShowTip("本房间暂时没有直播...");
						 mShowRankView.setMasterId(mMasterId, "-1");
					}
					
					mMasterId = roomBean.roomInfo.masterId;

					mMasterLevel = roomBean.roomInfo.masterLevel;
					mAnchorNickName = roomBean.roomInfo.nickName;

					// Subscribed only when isSub is exactly "true".
					mIsSubscribed = "true".equals(roomBean.roomInfo.isSub);
					mRegistCounts = roomBean.roomInfo.registCounts;
					mMasterFanNum = roomBean.roomInfo.masterFanNum;
				}
				if(roomBean.userInfo != null){
					
					
					mMyUserId = roomBean.userInfo.userId;
					mShowChatPublicView.setMyUserId(mMyUserId);
					mShowChatPrivateView.setMyUserId(mMyUserId);
					
					
					mUserType = roomBean.userInfo.userType;
					mRoomRole = roomBean.userInfo.roomRole;
					
					mRegistStatus = roomBean.userInfo.registStatus;
					
					// Visitors cannot open the contact popup; with no user info it is disabled as
					// well.
					if(checkVistor(roomBean.userInfo.userId)){
						mChatListBtn.setClickable(false);
					}else{
						mChatListBtn.setClickable(true);
					}
				}else{
					mChatListBtn.setClickable(false);
				}
				
				if(roomBean.luckyLotterInfo != null){
					luck_lotter_money.setText(roomBean.luckyLotterInfo.lotteryPool);
					// disNextOpenSec is read as whole seconds, e.g. "3725" shows 01:02:05.
					mLotterTime = Integer.valueOf(roomBean.luckyLotterInfo.disNextOpenSec);
					luck_lotter_time.setText(getDuration(mLotterTime));
					mSendCount =  roomBean.luckyLotterInfo.sendCount;
					
					// lotterTimerStarted becomes 1 after the first tick, so room reloads do not post a second
					// countdown loop.
					if(lotterTimerStarted == 0)
					mTimeHandler.postDelayed(timeRunnable, 100);	
				}
				
				
				String roomName = roomBean.roomInfo != null ? roomBean.roomInfo.name : null;
				// An id containing "-" is reported with a visitor prefix in the entry event.
				if(mMyUserId.contains("-")){
					ShowBIHelper.addShowMoudleEnterEvent(mContext, mRoomId, roomName,
							"游客" + mMyUserId);
				}else{
					ShowBIHelper.addShowMoudleEnterEvent(mContext, mRoomId, roomName, mMyUserId);
				}
				// Buttons and push tag follow the subscription state just loaded.
				upadateSubscribeBtnStatus(mIsSubscribed);
				updateSubscribePushTag(mIsSubscribed,mMasterId);
				
				// Without chatInfo the parameter object is passed on with none of its fields set
				// here.
				MessageEngineParam messageEngineParam = new MessageEngineParam();
				if (roomBean.chatInfo != null) {
					final String serverAddress = roomBean.chatInfo.chatNodeIp;
					final String serverPort = roomBean.chatInfo.chatNodePort;
					final String token = roomBean.liveInfo != null ? roomBean.liveInfo.token : null;
					log("serverAddress:  "+serverAddress +"   serverPort:  "+serverPort+"  token:  "+token);
				
					messageEngineParam.roomId = roomId;
					messageEngineParam.serverAddress = serverAddress;
					messageEngineParam.serverPort = serverPort;
					messageEngineParam.token = token;
					
				}
				mMessageEngine.setMessageEngineParam(messageEngineParam);
				// Connect errors reach mMessageCallback.onReceiveError, which shows the socket
				// error text. Nothing retries.
				try {
					mMessageEngine.connectSocket();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String errMsg) {
				// A failed load only shows a toast; state from any earlier load stays as it was.
				UIHelper.toast(mContext, error);
			}

			@Override
			public void onCacheLoaded(String content) {
			}
		}, 504);

	}

	/**
	 * Applies room info to the cover and player and turns private mode off on every load. A
	 * masterLevel that is not a number maps to level 0, and the notice bar stays hidden while the
	 * audience tab is selected.
	 */
	private void initRoomDisplay(RoomBean roombean,boolean resetViews) {
		if(resetViews){
			resetChatViews();
		}
		
		mPrivateCheckBox.setChecked(false);

		if (roombean.roomInfo != null && roombean.roomInfo.masterLevel != null) {
			mRoomName= roombean.roomInfo.name;
			if (!TextUtils.isEmpty(roombean.roomInfo.nickName)) {
				mShowRoomCoverView.setNickName(roombean.roomInfo.nickName);
				mShowLiveVideoView.setNickName(roombean.roomInfo.nickName);
				mShowLiveVideoView.setTitle(roombean.roomInfo.nickName);
			}
			int masterLevel = 0;
			try{
				masterLevel = Integer.parseInt(roombean.roomInfo.masterLevel);
			}catch(Exception e){}
			mShowRoomCoverView.setLevelDisplayImageResource(NativeSourceUtils.getResByMasterlevel(masterLevel));
			mShowLiveVideoView.setLevelDisplayImageResource(NativeSourceUtils.getResByMasterlevel(masterLevel));
		}
		if(roombean.roomInfo != null){
			if (!TextUtils.isEmpty(roombean.roomInfo.icon)) {
				mShowLiveVideoView.setHeadPhotoUrl(roombean.roomInfo.icon);
			}
			if (!TextUtils.isEmpty(roombean.roomInfo.text)) {
				mRoomNoticePrefixTextView.setVisibility(View.VISIBLE);
				// Room text is HTML; Html.fromHtml turns it into plain text before display.
				mRoomNoticeTextView.setText(Html.fromHtml(roombean.roomInfo.text).toString());
				if(mCurrentTabIndex != 2){
					mRoomNoticeLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		if(roombean.liveInfo != null && roombean.liveInfo.order != null ){
			mShowLiveVideoView.setEnableMute(roombean.liveInfo.order.isMute == 1);
		}
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	

		// Any configuration change that reaches this method hides the cover view.
		mShowRoomCoverView.hide();
		
		Log.i(TAG, "onConfigurationChanged : "+newConfig.orientation);

		
	}

	/**
	 * Creates the contact popup once and shares mContactList with its adapter. Picking an entry
	 * makes it the target, clears every other selection flag and closes the popup; picking
	 * "everyone" also unchecks private chat, which needs a named target.
	 */
	private void initContactPopwindow() {
		View contactPopwindowView = getLayoutInflater().inflate(R.layout.mshow_room_contact_popwindow_view, null);
		if (mChatContactPopwindow == null) {
			mChatContactPopwindow = new PopupWindow(contactPopwindowView,
					(int) mResources.getDimension(R.dimen.mshow_room_chat_list_btn_width), LayoutParams.WRAP_CONTENT, false);
			mChatContactPopwindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.mshow_room_chat_contact_bg));
			mChatContactPopwindow.setFocusable(true);
			mChatContactListView = (ListView) contactPopwindowView.findViewById(R.id.chat_contact_listview);
			mChatContactAdapter = new RoomChatContactAdapter(this);
			mChatContactAdapter.setItemSelectListener(new RoomChatContactAdapter.ItemSelectListener() {
				@Override
				public void onItemSelect(ChatContact item) {
					mSpeakToChatContact = item;
					if (TextUtils.isEmpty(mSpeakToChatContact.masterId)) {
						mPrivateCheckBox.setChecked(false);
					}
					mChatListBtn.setText(item.nickName);
					mChatContactPopwindow.dismiss();
					for(ChatContact contact : mContactList){
						contact.isSelected = false;
					}
					item.isSelected = true;
					mChatContactAdapter.notifyDataSetChanged();
				}
			});
			mChatContactAdapter.setChatDataList(mContactList);
			mChatContactListView.setAdapter(mChatContactAdapter);
		}
	}

	private List<FaceText> emos;
	private ViewPager mEmoPager;
	private LinearLayout mEmoLayout;
	/**
	 * One emoji page holding every face. The pager height is measured on a second grid inflated
	 * only for that purpose, not on the grid that is displayed.
	 */
	private void initEmoView() {
		mEmoPager = (ViewPager) findViewById(R.id.pager_emo);
		emos = FaceTextUtils.faceTexts;
		List<View> views = new ArrayList<View>();
		views.add(getGridView(0));
		relayoutEmoViewHeight((GridView)getGridView(0).findViewById(R.id.emo_gridview));
		mEmoPager.setAdapter(new RoomEmoViewPagerAdapter(views));
	}

	/**
	 * Builds an emoji grid whose clicks insert the face's text code at the cursor of the visible
	 * input: the broadcast input while its row is shown, otherwise the chat input.
	 */
	private View getGridView(final int i) {
		View view = View.inflate(this, R.layout.mshow_room_emo_gridview, null);
		GridView gridview = (GridView) view.findViewById(R.id.emo_gridview);
		List<FaceText> list = new ArrayList<FaceText>();
		list.addAll(emos);
		final RoomEmoteAdapter gridAdapter = new RoomEmoteAdapter(this, list);
		gridview.setAdapter(gridAdapter);
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FaceText faceText = (FaceText) gridAdapter.getItem(position);
				String key = faceText.text;
				EmoticonsEditText inputEditText ;
				if (mBroadInputLayout.getVisibility()==View.GONE) {
					inputEditText = mChatInputEditText;
				}else {
					inputEditText = mBroadInputEditText;
				}
				try {
					if (inputEditText != null && !TextUtils.isEmpty(key)) {
						// Inserts, resets the text and moves the cursor past the insert; e.g.
						// cursor 3 and a 4-character key leave the cursor at 7. Exceptions here
						// are ignored.
						int start = inputEditText.getSelectionStart();
						CharSequence content = inputEditText.getText().insert(start, key);
						inputEditText.setText(content);
						CharSequence info = inputEditText.getText();
						if (info instanceof Spannable) {
							Spannable spanText = (Spannable) info;
							Selection.setSelection(spanText, start + key.length());
						}
					}
				} catch (Exception e) {
				}
			}

		});
		return view;
	}
	
	/**
	 * Pager height is the sum of (count + 1) / 7 measured item heights, one per row; e.g. 20 faces
	 * give 21 / 7 = 3 rows, so items 0 to 2 are measured.
	 */
	private void relayoutEmoViewHeight(GridView gridView){
		int listItemCount = gridView.getAdapter().getCount();
		int gridViewHeight = 0;
		int fix = 1;
		for (int i = 0; i < (listItemCount + fix) / 7; i++) {
			View listItem = gridView.getAdapter().getView(i, null, gridView);
			listItem.measure(0, 0);
			gridViewHeight += listItem.getMeasuredHeight();
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, gridViewHeight);
		mEmoPager.setLayoutParams(params);
	}
	
	@Override
	public void onBackPressed() {
		
		// Activities opened from a push go through PhoneUtils.goBackOperate. Otherwise back first
		// closes the emoji panel, then lets the video view decide, and finishes only when it
		// returns true.
		String type = getIntent().getStringExtra("PUSH_TYPE");
		
		if("PUSH_TYPE".equals(type)){
			PhoneUtils.goBackOperate(this);
			
		}else if(mEmoLayout.getVisibility() == View.VISIBLE){ 
			mEmoLayout.setVisibility(View.GONE);
		}else if(mShowLiveVideoView.onBackPressed()){
			super.onBackPressed();
			
		}
		
	}

	@Override
	protected void onResume() {
		// Resumes the player and restarts it once if a call stopped playback; focus moves to the
		// gift button.
		super.onResume();
		CYAgent.onResume(this);
		mIsActivtyActive = true;
		mChatGiftBtn.setFocusable(true);
		mChatGiftBtn.setFocusableInTouchMode(true);
		mChatGiftBtn.requestFocus();
		
		
		mShowLiveVideoView.onActivityResume();
		if(isNeedStart){
			isNeedStart = false;
			mShowLiveVideoView.start();
		}
		EventReporter2.onPageStart(this, "秀场房间页", null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsActivtyActive = false;
		mShowLiveVideoView.onActivityPause();
		CYAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Teardown: the gift worker and countdown stop, the socket closes, the static gift
		// selection resets, and every receiver and observer added in onCreate and initData is
		// removed.
		super.onDestroy();
		// Lets a running GiftMsgThread leave its loop.
		mGiftThreadRunning = false;
		mTimeHandler.removeCallbacks(timeRunnable);
		
		if (mMessageEngine != null) {
			mMessageEngine.shutDownEngine();
		}
		mGiftSelectedPageNum = 0;
		mSelectedGiftId = "";
		isSelectedKuCun = false;
		mShowLiveVideoView.stopGiftThread();
		mShowLiveVideoView.onActivityDestroy();
		unregisterReceiver(mNetworkChangeReceiver);
		unregisterReceiver(mCancelSubscribeReceiver);
		unregisterPhoneReceiver();
		mLoginObservInstance.deleteObserver(mLoginObserver);
		
		ShowGifPopupWindow.dismissGif();
		Log.i(TAG, "onDestroy ");
	}

	/**
	 * Writes "(count)" on the audience tab, e.g. 35 gives "(35)" and 0 gives "(0)"; negative
	 * counts are ignored.
	 */
	private void updateAudienceCount(int count) {
		if (count >= 0) {
		TextView number= (TextView)mSlidingTabLayout.getTabLayoutByIndex(2).findViewById(R.id.tab_textivew_2);
				number.setVisibility(View.VISIBLE);
				number.setText("(" + count + ")");
		
		}
	}


	private void resetChatViews(){
		for (RoomBaseView roomView : mChatViewList) {
			roomView.clearContent();
		}
		
	}
	
	private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int currentTabIndex) {
			mCurrentTabIndex = currentTabIndex;
			if(mCurrentTabIndex == 2){
				mClearChatRecordBtn.setEnabled(false);
				requestAudienceList(1,20);
			}else{
				mClearChatRecordBtn.setEnabled(true);
			}
			
			if (mCurrentTabIndex == 0) {
				mShowChatPublicView.scrollToBottom();
			} else if (mCurrentTabIndex == 1) {
				mShowChatPrivateView.scrollToBottom();
			}
			
			if(mCurrentTabIndex == 1){
				mPrivateMsgNum = 0;
				mPrivateTabNumTextView.setVisibility(View.GONE);
			}
			
			if(mCurrentTabIndex == 3){
				mShowRankView.onCheck();
			}
			
			// Chat tabs show the input and gift button, and on normal screens the chat area's
			// bottom margin leaves room for the chat input or the taller broadcast input. Audience
			// and rank tabs hide input and remove the margin.
			switch (currentTabIndex) {
			case 0:
			case 1:
				
				if (mScreenType == SCREEN_TYPE.SMALL_SCRENN) {
					mChatBtn.setVisibility(View.VISIBLE);
				} else {
					mSendMsgLayout.setVisibility(View.VISIBLE);
					
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mChatAreaLayout.getLayoutParams();
					if (mBroadInputLayout.getVisibility() == View.GONE){
						layoutParams.bottomMargin = (int) mResources.getDimension(R.dimen.mshow_room_chat_arae_min_marginbottom);
					}else{
						layoutParams.bottomMargin = (int) mResources.getDimension(R.dimen.mshow_room_chat_arae_max_marginbottom);
					}
					mChatAreaLayout.setLayoutParams(layoutParams);
				}
				mChatGiftBtn.setVisibility(View.VISIBLE);
				break;
			case 2:
			case 3:
				if (mScreenType == SCREEN_TYPE.SMALL_SCRENN) {
					mChatBtn.setVisibility(View.GONE);
				} else {
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mChatAreaLayout.getLayoutParams();
					layoutParams.bottomMargin = 0;
					mChatAreaLayout.setLayoutParams(layoutParams);
				}
				mSendMsgLayout.setVisibility(View.GONE);
				
				mChatGiftBtn.setVisibility(View.GONE);
				break;
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	private OnClickListener mBtnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Shared click handler for most buttons, chosen by view id.
			int viewId = view.getId();
			if (viewId == R.id.chart_clear_btn) {

				// Clears the chat view currently shown, except on the audience tab.
				int currentItem = mViewPager.getCurrentItem();
				if (currentItem != 2) {
					RoomBaseView chatView = ((RoomViewPagerAdapter) mViewPager.getAdapter()).getItemView(currentItem);
					chatView.clearContent();
				}
			} else if (viewId == R.id.broad_face_exp_btn
					|| viewId == R.id.face_exp_btn) {
				// The keyboard is hidden first and the panel shown 200 ms later through mHandler.
				if (mEmoLayout.getVisibility() == View.GONE) {
					hideSoftInputFromWindow(view);
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mEmoLayout.setVisibility(View.VISIBLE);
						}
					}, 200);
				} else {
					mEmoLayout.setVisibility(View.GONE);
				}

			} else if (viewId == R.id.chat_input_edittext) {
				if(mEmoLayout.getVisibility() == View.VISIBLE){
					mEmoLayout.setVisibility(View.GONE);
				}
				
			} else if (viewId == R.id.chat_list_btn) {
				// Sizes the list to its rows for up to four contacts, else fixes it at 376 px,
				// then places the popup above the button at its top minus the list height minus
				// 34. It opens only online, in the room and with a contact besides "everyone".
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mChatContactListView.getLayoutParams();
				if(mContactList.size() <= 4){
					int listItemCount = mChatContactListView.getAdapter().getCount();
					int listViewHeight = 0;
					for (int i = 0; i < listItemCount ; i++) {
						View listItem = mChatContactListView.getAdapter().getView(i, null, mChatContactListView);
						listItem.measure(0, 0);
						listViewHeight += listItem.getMeasuredHeight();
					}
					params.height = listViewHeight;
				}else{
					params.height = 376;
				}
				
				mChatContactListView.setLayoutParams(params);

				if (assertNetWork() && mIsInRoom && mContactList.size() > 1) {
					mChatContactPopwindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - params.height - 34);
					mChatContactAdapter.notifyDataSetChanged();
				}

			} else if (viewId == R.id.chat_send_btn) {
				// Logs a private or public send event, then sends over the socket to the named
				// target with the private flag, or to everyone. The input is cleared in either
				// case; only non-empty private text switches to the private tab.
				if(mPrivateCheckBox.isChecked()){
					ShowBIHelper.beginSetEvent("房间详情页相关-私聊发送").addParam("具体房间名字", mRoomName).end();
				}else{
					ShowBIHelper.beginSetEvent("房间详情页相关-公聊发送").addParam("具体房间名字", mRoomName).end();
				}
				if (!assertNetWork()) {
					return;
				}

				String msg = mChatInputEditText.getText().toString();

				if (mSpeakToChatContact != null && !TextUtils.isEmpty(mSpeakToChatContact.masterId)) {
					mMessageEngine.speakToSomeoneInPublic(msg, mSpeakToChatContact.masterId, mSpeakToChatContact.nickName,mPrivateCheckBox.isChecked());
				} else {
					mMessageEngine.speakInPublicMsg(msg);
				}

				mChatInputEditText.setText("");
				hideSoftInputFromWindow(view);
				
				
				
				if (mEmoLayout.getVisibility() == View.VISIBLE) {
					mEmoLayout.setVisibility(View.GONE);
				}
				if (mScreenType == SCREEN_TYPE.SMALL_SCRENN) {
					mSendMsgLayout.setVisibility(View.INVISIBLE);
				}
				if(!TextUtils.isEmpty(msg) && mPrivateCheckBox.isChecked()){
					mViewPager.setCurrentItem(1);
				}
				
			} else if (viewId == R.id.broad_send_btn) {
				
				// Broadcast messages go out through an HTTP request, not the socket, and the input
				// clears at once.
				String broadMsg = mBroadInputEditText.getText().toString();
				sendBraodMsg(mRoomId, broadMsg);
				mBroadInputEditText.setText("");
				hideSoftInputFromWindow(view);

				if (mEmoLayout.getVisibility() == View.VISIBLE) {
					mEmoLayout.setVisibility(View.GONE);
				}
				if (mScreenType == SCREEN_TYPE.SMALL_SCRENN) {
					mSendMsgLayout.setVisibility(View.INVISIBLE);
				}
			} else if (viewId == R.id.chat_broad_btn) {
				// Broadcast needs a login; the login callbacks take no action.
				if(!PPUtil.isLogined()){
					PPUtil.showLoginDialog(ShowRoomActivity.this, new LoginCallback() {
						@Override
						public void onLoginSuccess(PPUserBean ppUserBean) {
						}
						
						@Override
						public void onLoginFail(String errorMsg) {
						}
						
						@Override
						public void onCancel() {
						}
					});
				}else{
					// Toggles between broadcast and chat input. On normal screens the button image
					// and chat area margin switch with it; on small screens the send bar is shown
					// for broadcast.
					LinearLayout.LayoutParams chatAreaLayoutParams = (LinearLayout.LayoutParams) mChatAreaLayout.getLayoutParams();
					if (mBroadInputLayout.getVisibility() == View.GONE) {
						mBroadInputLayout.setVisibility(View.VISIBLE);
						mChatInputLayout.setVisibility(View.GONE);
						
						if (mScreenType == SCREEN_TYPE.NORMAL_SCREEN) {
							mChatBroadBtn.setBackgroundResource(R.drawable.mshow_room_chat_btn);
							chatAreaLayoutParams.bottomMargin = (int) mResources.getDimension(R.dimen.mshow_room_chat_arae_max_marginbottom);
						} else {
							mSendMsgLayout.setVisibility(View.VISIBLE);
						}
					} else {
						mBroadInputLayout.setVisibility(View.GONE);
						mChatInputLayout.setVisibility(View.VISIBLE);
						if (mScreenType == SCREEN_TYPE.NORMAL_SCREEN) {
							mChatBroadBtn.setBackgroundResource(R.drawable.mshow_room_chat_broad_btn);
							chatAreaLayoutParams.bottomMargin = (int) mResources.getDimension(R.dimen.mshow_room_chat_arae_min_marginbottom);
						}
					}
					
					if (mScreenType == SCREEN_TYPE.NORMAL_SCREEN) {
						mChatAreaLayout.setLayoutParams(chatAreaLayoutParams);
					}				
				}
				
			} else if (viewId == R.id.chat_gift_btn) {

				// Opens nothing before a load with room info has set anchor. On dismiss "everyone"
				// is appended again if it is missing, and the last selected contact becomes the
				// chat target.
				if (anchor != null) {
				showGiftPopupWindow = new ShowGiftPopupWindow(ShowRoomActivity.this, mContactList, anchor,mRoomId);
				showGiftPopupWindow.setOnMyDismissListener(new OnMyDismissListener() {
					
					@Override
					public void onDismiss() {
						if (!mContactList.contains(toAll)) {
							toAll.isSelected = false;
							mContactList.add(toAll);	
							mChatContactAdapter.notifyDataSetChanged();
						}
						for(ChatContact contact : mContactList){
							if (contact.isSelected) {
								mSpeakToChatContact = contact;
								mChatListBtn.setText(mSpeakToChatContact.nickName);
							}
						}
						
					}
				});

				}
			} else if (viewId == R.id.chat_chat_btn) {
				// Shows the chat input and forces the keyboard open.
				mSendMsgLayout.setVisibility(View.VISIBLE);
				mBroadInputLayout.setVisibility(View.GONE);
				mChatInputLayout.setVisibility(View.VISIBLE);
				
				mChatInputEditText.setFocusable(true);
				mChatInputEditText.setFocusableInTouchMode(true);
				mChatInputEditText.requestFocus();
				mInputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
				mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
			
			} else if (viewId == R.id.broadcast_textview_show || viewId == R.id.broadcast_textview_backup) {
				// The tag holds the BroadcastMessage set with the text. mRoomId changes only when
				// the jump is confirmed.
				BroadcastMessage broadcastMsg = (BroadcastMessage) view.getTag();
				// The same room does nothing; another room asks for confirmation first.
				String roomNum = broadcastMsg.roomId;
				if (!mRoomId.equals(roomNum)) {
					skipRoomDialog("是否跳转房间？", roomNum);
				}
			} else if (viewId == R.id.gift_track_new_textview) {
				// The tag is the ServerNoticeMessage set by mGiftMsgHandler; another room opens at
				// once without asking.
				ServerNoticeMessage serverNotice = (ServerNoticeMessage)view.getTag();
				String roomNum = serverNotice.roomId;
				if (!mRoomId.equals(roomNum)) {
					mRoomId = roomNum;
					initShowRoomData(roomNum);
				}
			}

		}
	};

	private ShowRoomCoverView.ShowRoomCoverViewListener mShowRoomCoverViewListener = new ShowRoomCoverView.ShowRoomCoverViewListener() {

		// Cover view buttons for subscribe, back and sign.
		@Override
		public void onClickSubscribe() {
			
			if(!assertNetWork()){
				return;
			}
			
			if(!PPUtil.isLogined()){
				PPUtil.showLoginDialog(ShowRoomActivity.this, new LoginCallback() {
					@Override
					public void onLoginSuccess(PPUserBean ppUserBean) {
					}
					
					@Override
					public void onLoginFail(String errorMsg) {
					}
					
					@Override
					public void onCancel() {
					}
				});
			}else{
				// Unsubscribing asks for confirmation; subscribing happens directly.
				if (mIsSubscribed) {
					subscribeMasterDialog("是否取消对" + mAnchorNickName + "的关注");
				} else {
					subscribeMaster(mIsSubscribed, mMasterId);
				}
			}
		}

		@Override
		public void onClickBack() {
			onBackPressed();
		}

		@Override
		public void onClickSign() {
			try{
				// Signing in one's own room is refused. The socket sign carries the device's IPv4
				// address, and a SocketException while reading it skips both the socket and the
				// HTTP sign.
				if(mMyUserId.equals(mMasterId)){
					showToastMsg("您不能在自己房间签到哦");
					return;
				}
				mMessageEngine.onSign(mMyUserId, mMasterId, mRoomId, Utils.getLocalIPV4());				
				onSign();
			}catch(SocketException e){
				e.printStackTrace();
			}
		}
	};

	private MessageEngine.AudienceUserClickCallbackListener mAudienceClickCallbackListener = new MessageEngine.AudienceUserClickCallbackListener() {

		// onGift clears every selection, puts the user last and selected, and opens the gift
		// window; on dismiss "everyone" goes back at index 0 here, not at the end as in the other
		// gift paths.
		@Override
		public void onGift(User user) {
			ChatContact needMove = null;
			for (ChatContact contact : mContactList) {
				if (user.masterId.equals(contact.masterId)) {
					needMove = contact;
				}
				contact.isSelected = false;
			}
			if (needMove != null) {
				mContactList.remove(needMove);
			}
			ChatContact target = new ChatContact();
			target.masterId = user.masterId;
			target.nickName = user.masterNick;
			target.isSelected = true;
			mContactList.add(target);
			showGiftPopupWindow = new ShowGiftPopupWindow(ShowRoomActivity.this, mContactList, anchor, mRoomId);
			showGiftPopupWindow.setOnMyDismissListener(new OnMyDismissListener() {

				@Override
				public void onDismiss() {
					if (!mContactList.contains(toAll)) {
						toAll.isSelected = false;
						mContactList.add(0, toAll);
						mChatContactAdapter.notifyDataSetChanged();
					}
					for (ChatContact contact : mContactList) {
						if (contact.isSelected) {
							mSpeakToChatContact = contact;
							mChatListBtn.setText(mSpeakToChatContact.nickName);
						}
					}
				}
			});
		}

		@Override
		public boolean onCanKick(User user) {
			// Kick rights for an audience entry follow checkCanKick(User).
			return checkCanKick(user);
		}

		@Override
		public boolean onSelf(User user) {
			return mMyUserId.equals(user.masterId);
		}

		@Override
		public void onPublicChat(User user) {
			turnToChatTab(user.masterId, user.masterNick, false);
		}

		@Override
		public void onPrivateChat(User user) {
			turnToChatTab(user.masterId, user.masterNick, true);
		}

		@Override
		public void onKick(final User user) {
			// Kicks only after confirmation; the outcome is a toast from kickUser.
			Dialog dialog = DialogUtil.createCommonDialog(ShowRoomActivity.this, new CustomDialogCallBack() {

				@Override
				public void OkClick() {
					kickUser(mRoomId, user.masterId);
				}

				@Override
				public void CancelClick() {
				}
			}, "", "确定踢出该用户么?", "确定", "取消");
			dialog.show();
		}
	};

	private MessageEngine.UserClickCallbackListener mUserClickCallbackListener = new MessageEngine.UserClickCallbackListener() {

		@Override
		public void onUserClick(RoomMessage msg, boolean isMaster) {
			initUserClickPopupWindow(msg, isMaster);
		}
	};

	private ShowLiveMediaControllerAbs.OnButtonClickListener mOnButtonClickListener = new ShowLiveMediaControllerAbs.OnButtonClickListener() {

		// Video controller buttons; subscribe and gift behave like the cover and chat gift
		// buttons.
		@Override
		public void onClickSubscribe() {
			if (!assertNetWork()) {
				return;
			}

			if (!PPUtil.isLogined()) {
				PPUtil.showLoginDialog(ShowRoomActivity.this, new LoginCallback() {
					@Override
					public void onLoginSuccess(PPUserBean ppUserBean) {
					}

					@Override
					public void onLoginFail(String errorMsg) {
					}

					@Override
					public void onCancel() {
					}
				});
			} else {
				if (mIsSubscribed) {
					subscribeMasterDialog("是否取消对" + mAnchorNickName + "的关注");
				} else {
					subscribeMaster(mIsSubscribed, mMasterId);
				}
			}
		}

		@Override
		public void onClickMySubscribe() {
		}

		@Override
		public void onClickBack() {
			onBackPressed();
		}

		@Override
		public void onClickGiftTrack(Object gift) {
			// Only ServerNoticeMessage payloads carry a room; a different room opens at once.
			if (gift instanceof ServerNoticeMessage) {
				String roomNum = ((ServerNoticeMessage) gift).roomId;
				if (!mRoomId.equals(roomNum)) {
					mRoomId = roomNum;
					initShowRoomData(roomNum);
				}
			}
		}

		@Override
		public void onClickGiftBtn() {
			if (anchor != null) {
				showGiftPopupWindow = new ShowGiftPopupWindow(ShowRoomActivity.this, mContactList, anchor, mRoomId);
				showGiftPopupWindow.setOnMyDismissListener(new OnMyDismissListener() {

					@Override
					public void onDismiss() {
						if (!mContactList.contains(toAll)) {
							toAll.isSelected = false;
							mContactList.add(toAll);
							mChatContactAdapter.notifyDataSetChanged();
						}
						for (ChatContact contact : mContactList) {
							if (contact.isSelected) {
								mSpeakToChatContact = contact;
								mChatListBtn.setText(mSpeakToChatContact.nickName);
							}
						}
					}
				});
			}
		}
	};
	
	/**
	 * HTTP sign-in for a logged-in user with network; a "000000" code opens SignActivity with
	 * sequence, index, day streak, task and time. getString throws when code, msg or obj is
	 * absent, which ends in an error toast.
	 */
	private void onSign() {
		if (!assertNetWork()) {
			return;
		}

		if (!PPUtil.isLogined()) {
			PPUtil.showLoginDialog(this, new LoginCallback() {
				@Override
				public void onLoginSuccess(PPUserBean ppUserBean) {
				}

				@Override
				public void onLoginFail(String errorMsg) {
				}

				@Override
				public void onCancel() {
				}
			});
		} else {
			Request signRequest = RequestBuilder.onSign();
			RequestManager.requestData(signRequest, new DataLoadListener() {

				@Override
				public void onSuccess(int statusCode, String content) {

					JSONObject jsonObj;
					try {
	
						jsonObj = new JSONObject(content);
						String code = jsonObj.getString("code");
						
						jsonObj.getString("msg");
						JSONObject signObj = new JSONObject(jsonObj.getString("obj"));
					
						if ("000000".equals(code)) {
							Sign sign = Sign.createFromJsonObject(signObj);
							
							Intent signIntent = new Intent(ShowRoomActivity.this,SignActivity.class);
							signIntent.putExtra("SIGNQUEUE", sign.sequence);
							signIntent.putExtra("SIGNINDEX", sign.index);
							signIntent.putExtra("SIGNCONTINUE", String.valueOf(sign.continueDay));
							signIntent.putExtra("SIGNTASKSIGN", sign.tasksign);
							signIntent.putExtra("SIGNTIME", sign.datetime);
						
							startActivity(signIntent);

						}

					} catch (JSONException e) {
						showToastMsg("error:" + e.toString());
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error, String errMsg) {
					L.e(TAG, "kick user: onFailure," + errMsg);
					showToastMsg("kick user: onFailure," + errMsg);
				}

				@Override
				public void onCacheLoaded(String content) {

				}
			}, 504);

		}
	}
	
	/**
	 * Asks the server to kick targetId. Each known code shows the server msg or a fallback: 100030
	 * for kicking oneself, 100031 for a live user, 100032 for not allowed, others busy or not
	 * logged in. The audience view refreshes after every outcome.
	 */
	private void kickUser(String roomId,String targetId){

		if(!assertNetWork()){
			return;
		}
		
		Request kickRequest = RequestBuilder.getKickUser(roomId, targetId);
		RequestManager.requestData(kickRequest, new DataLoadListener() {

			@Override
			public void onSuccess(int statusCode, String content) {

				JSONObject jsonObj;
				try {

					jsonObj = new JSONObject(content);
					String code = jsonObj.getString("code");

					String msg = jsonObj.getString("msg");
					if ("000000".equals(code)) {
						if(!TextUtils.isEmpty(msg)){
							showToastMsg(msg);
						}else{
							showToastMsg("踢出用户成功");
						}
					}else if("100030".equals(code)){
						if(!TextUtils.isEmpty(msg)){
							showToastMsg(msg);
						}else{
							showToastMsg("不能踢自己");
						}
					}else if("100031".equals(code)){
						if(!TextUtils.isEmpty(msg)){
							showToastMsg(msg);
						}else{
							showToastMsg("不能踢出正在直播的用户");
						}
					}else if("100032".equals(code)){
						if(!TextUtils.isEmpty(msg)){
							showToastMsg(msg);
						}else{
							showToastMsg("不能踢出该用户");
						}
					}else{
						if(!TextUtils.isEmpty(msg)){
							showToastMsg(msg);
						}else{
							showToastMsg("系统繁忙或未登陆");
						}
					}

				} catch (JSONException e) {
					showToastMsg("error");
					e.printStackTrace();
				}
				mShowChatAudienceView.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Throwable error, String errMsg) {
				L.e(TAG, "kick user: onFailure," + errMsg);
				showToastMsg("kick user: onFailure," + errMsg);
				mShowChatAudienceView.notifyDataSetChanged();
			}

			@Override
			public void onCacheLoaded(String content) {

			}
		}, 504);
	}
	
	/**
	 * Sends a broadcast over HTTP: code 200000 offers recharge, other non-success codes toast msg,
	 * and success shows nothing.
	 */
	private void sendBraodMsg(String roomId, String msg) {
		if (!assertNetWork()){
			return;
		}
		
		Request speakerRequest = RequestBuilder.getShowSpeakerRequest(roomId, msg);
		RequestManager.requestData(speakerRequest, new DataLoadListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObj = new JSONObject(content);
					String code = jsonObj.getString("code");
					String msg = jsonObj.getString("msg");
					if (!"000000".equals(code)) {
						if("200000".equals(code)){
							ShowRoomActivity.this.guideRechargeDialog(msg);
						}else{
							showToastMsg(msg);
						}
					}
				} catch (JSONException e) {
					showToastMsg("error");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String errMsg) {
				L.i(TAG, "load hot room: onFailure," + errMsg);
			}

			@Override
			public void onCacheLoaded(String content) {

			}
		}, 504);
	}

	/**
	 * Pushes subscription and sign state to both views. The cover gets a fixed selector, white
	 * text and the fan count; the video view gets an icon chosen by state, with the same grey
	 * colour for both states.
	 */
	private void upadateSubscribeBtnStatus(boolean isSubscribed) {

		mContext.getResources().getColor(R.color.color_969AA3);
		int subImgResId ;
		String subTxtContent;
		int color;
		if(isSubscribed){
			subImgResId = R.drawable.mshow_room_anchor_unsub;
			subTxtContent = "取消关注";
			color = mContext.getResources().getColor(R.color.color_969AA3);
		} else {
			subImgResId = R.drawable.mshow_room_anchor_sub;
			subTxtContent = "关注";
			color = mContext.getResources().getColor(R.color.color_969AA3);
		} 
		
		String signStatus;
		if(mRegistStatus){
			signStatus = "已签到";
		}else {
			signStatus = "签到";
		}

		mShowRoomCoverView.updateSubscribeBtnStatus(
				R.drawable.mshow_room_anchor_sub_btn_selector, 
				subTxtContent, 
				mMasterFanNum, 
				mContext.getResources().getColor(R.color.color_FFFFFF));
		
		mShowRoomCoverView.updateSignBtnStatus(signStatus, mRegistCounts,mRegistStatus);
		mShowLiveVideoView.updateSubscribeBtnStatus(subImgResId,subTxtContent,color);
	}
	
		/**
		 * Sets sign text and count on the cover from its arguments rather than from the fields.
		 */
		private synchronized void upadateSignBtnStatus(boolean isSign,String count){
			String signStatus;
			if(isSign){
				signStatus = "已签到";
			}else {
				signStatus = "签到";
			}
			
			mShowRoomCoverView.updateSignBtnStatus(signStatus, count,isSign);
			
		}
		
	/**
	 * Shows the prize text in a popup of screen width minus 70 and one seventh of screen height,
	 * 100 px below centre, and posts its dismissal 2 s later through mHandler.
	 */
	private synchronized void showSignPrizeDialog(SignPrizeMessage msg){
		
		SpannableStringBuilder builder = buildSignPrizeText(msg);
		
		View popContentView = mInflater.inflate(R.layout.sign_prize_toast_show, null);
		TextView tv = (TextView) popContentView.findViewById(R.id.TextViewInfo);
		tv.setText(builder);
	
		PopupWindow	signPrizePop = new PopupWindow(popContentView, ShowMainApplication.screenWidth - 70, ShowMainApplication.screenHight / 7);
		signPrizePop.setTouchable(true);
		signPrizePop.setOutsideTouchable(true);
		signPrizePop.showAtLocation(mResizeLayout, Gravity.CENTER, 0, 100);
		Message m = Message.obtain();
		m.what = MSG_HIDE_SIGN_GIFT_VIEW;
		m.obj = signPrizePop;
		mHandler.sendMessageDelayed(m,2000);
        
	}
	
	private synchronized void showLuckLotterContent(LuckLotterMessage msg){
		// Type 2 shows a notice, 3 resets the countdown and pool, 4 announces results; other types
		// are ignored.
		switch (msg.type) {
			case 2:
				showLotterNotice(msg.msg);
				break;
			case 3:
				
				// The server's time replaces the countdown, so the next timeRunnable tick counts on
				// from it.
				mLotterTime = Integer.valueOf(msg.disNextOpenSec);
				luck_lotter_time.setText(LuckLotterMessage.getDuration(mLotterTime));
				luck_lotter_money.setText(msg.lotteryPool);
				
				break;
			case 4:
				showLotterResultNotice(msg.sendCount);
				 break;
			default:
				break;
		}
	}
	
	/**
	 * Result dialog whose button opens the lottery page with mSendCount from the last load, not
	 * the count shown in the text.
	 */
	public void showLotterResultNotice(String sendCount){
		Dialog dialog = DialogUtil.createOneButtonDialog(mContext,
				"幸运抽奖开奖了!", "今天大奖共送出"+sendCount+"乐币", "点击查看获奖用户名单" , new OneButtonCallBack() {
					@Override
					public void click() {
						Intent intent = new Intent(ShowRoomActivity.this,
								LotterActivity.class);
						intent.putExtra("sendcount", mSendCount);
						startActivity(intent);
					}
				});
		dialog.show();
	}
	
	public void showLotterNotice(String msg){
		Dialog dialog = DialogUtil.createNoButtonDialog(mContext,
				msg, "");
		dialog.show();
	}
	/**
	 * Colours name, rank and coins by finding fixed phrases with indexOf. E.g. name "Ann": the
	 * text starts "恭喜Ann\n成为今天第", the name spans 2 to 5, and rank starts at 5 + 6 = 11, since the
	 * phrase with its newline is six characters. Text after the full stop gets its own colour.
	 */
	public SpannableStringBuilder buildSignPrizeText(SignPrizeMessage msg){
		
		AbsoluteSizeSpan largeSizeSpan = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.txt_max));
		AbsoluteSizeSpan smallSizeSpan = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.txt_min));
	
		SpannableStringBuilder builder=new SpannableStringBuilder();
		String prizeText = "恭喜" + msg.name + "\n成为今天第" + msg.rank +"个签到的同学\n奖励" + msg.coin +"乐币。请再接再厉!";
		builder.append(prizeText);
		
		int nameindexstart = 2, nameend = prizeText.indexOf("\n成为今天第");
		int rankstart = nameend + "\n成为今天第".length(), rankend = prizeText.indexOf("个签到的同学");
		int coinstart = prizeText.indexOf("奖励") + "奖励".length(), coinend = prizeText.indexOf("乐币");

		// The large span ends at the phrase itself, so it covers the newline too; the small span
		// starts at the newline and runs to the end.
		builder.setSpan(largeSizeSpan, 0, prizeText.indexOf("成为今天第"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(smallSizeSpan, prizeText.indexOf("\n成为今天第"), prizeText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FFFFFF)), 0, prizeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_F2E825)), nameindexstart, nameend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_F2E825)), rankstart, rankend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_F2E825)), coinstart, coinend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_A20855)), prizeText.indexOf("。") + 1 , prizeText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}
	
	
	private synchronized void upadateSignCountsBtn(String count){
			mShowRoomCoverView.updateSignCountsBtn(count);
	}
	
	private synchronized void upadateSignStatusBtn(boolean isSign){
		mShowRoomCoverView.updateSignStatusBtn(isSign);
	}

	/**
	 * subscribed is the current state. The call toggles it, and success flips mIsSubscribed and the
	 * push tag.
	 */
	private void subscribeMaster(final boolean subscribed,final String masterId) {
		// The event names the action from the current field, before any change.
		if (!mIsSubscribed) {
			ShowBIHelper.beginSetEvent("主播订阅").addParam("具体主播ID", masterId).end();
		} else {
			ShowBIHelper.beginSetEvent("主播取消订阅").addParam("具体主播ID", masterId).end();
		}

		// An empty id means the room has not loaded yet, so nothing is sent.
		if(TextUtils.isEmpty(masterId)){
			showToastMsg("房间初始化未完成，请您稍后关注");
		}else{
			ShowPublicTools.subscribeMaster(subscribed, this, masterId,new SubscribeMasterListener() {
				@Override
				public void onSubscribeMasterSuccess(String successMsg) {
					// Success sets the opposite of the state passed in, then redraws the buttons
					// and updates the push tag.
					mIsSubscribed = !subscribed;
					upadateSubscribeBtnStatus(mIsSubscribed);
					updateSubscribePushTag(mIsSubscribed, masterId);
					showToastMsg(successMsg);
				}
				@Override
				public void onSubscribeMasterFail(String failMsg) {
					showToastMsg(failMsg);
				}
				
			});
		}
	}

	/**
	 * Adds one unread while another tab is shown, with the display capped, e.g. 100 shows "99+".
	 * On the private tab the count resets and the badge hides.
	 */
	private void updatePrivateChatTabCorner() {
		if(mCurrentTabIndex != 1){
			mPrivateMsgNum++;
			if (mPrivateMsgNum > 99) {
				mPrivateTabNumTextView.setText("99+");
			} else {
				mPrivateTabNumTextView.setText(String.valueOf(mPrivateMsgNum));
			}
			mPrivateTabNumTextView.setVisibility(View.VISIBLE);
		}else{
			mPrivateMsgNum = 0;
			mPrivateTabNumTextView.setVisibility(View.GONE);
		}
	}
	/**
	 * Push tag group 1 with the anchor id is set when subscribed and removed otherwise.
	 */
	private void updateSubscribePushTag(boolean isSubscribed, String masterId){
		if (isSubscribed) {
			PushInit.setTag(1, masterId);
		} else {
			PushInit.deleteTag(1, masterId);
		}
	}
	
	/**
	 * Hides the keyboard only while the input method is active.
	 */
	private void hideSoftInputFromWindow(View view){
		if (mInputMethodManager.isActive()) {
			mInputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
	}
	/**
	 * Confirms unsubscribing; on yes subscribeMaster toggles from the current state.
	 */
	private void subscribeMasterDialog(String text){
		ShowPublicTools.createCommonDialog(mContext, new CustomDialogCallBack() {
			@Override
			public void OkClick() {
				subscribeMaster(mIsSubscribed, mMasterId);
			}
			@Override
			public void CancelClick() {

			}
		},"",text, "是", "否").show();
	}
	
	/**
	 * Switches rooms only on confirm; mRoomId is set before the reload because initShowRoomData
	 * reads the field.
	 */
	private void skipRoomDialog(String text, final String roomId){
		ShowPublicTools.createCommonDialog(mContext, new CustomDialogCallBack() {
			@Override
			public void OkClick() {
				mRoomId = roomId;
				initShowRoomData(mRoomId);
			}
			@Override
			public void CancelClick() {
			}
		}, "", text, "确定", "取消").show();
	}
	
	/**
	 * Shown only while resumed; confirming finishes the activity, and no cancel text is given.
	 */
	private void forceExitDialog(String text){
		if(mIsActivtyActive){
			ShowPublicTools.createCommonDialog(mContext, new CustomDialogCallBack() {
				@Override
				public void OkClick() {
					finish();
				}
				@Override
				public void CancelClick() {
				}
			}, "", text, "确定", null).show();
		}
		
	}
	
	/**
	 * Offers login to visitors who hit chat limits; the login callbacks take no action.
	 */
	private void visitorDialog(String text){
		ShowPublicTools.createCommonDialog(mContext, new CustomDialogCallBack() {
			@Override
			public void OkClick() {
				PPUtil.passportAuth(mContext, new LoginCallback() {
					
					@Override
					public void onLoginSuccess(PPUserBean ppUserBean) {
						
					}
					
					@Override
					public void onLoginFail(String errorMsg) {
						
					}
					
					@Override
					public void onCancel() {
						
					}
				});
			}
			@Override
			public void CancelClick() {
			}
		}, "", text, "注册登录", "取消").show();
	}
	
	/**
	 * Opens the recharge page on confirm.
	 */
	private void guideRechargeDialog(String text){
		ShowPublicTools.createCommonDialog(mContext, new CustomDialogCallBack() {
			
			
			@Override
			public void OkClick() {
				PageCtrl.startShowRechargeActivity(mContext);
			}
			@Override
			public void CancelClick() {
			}
		}, "", text, "去充值", "取消").show();
	}
	
	/**
	 * Called by the audience view and by the tab switch; pages are requested over the socket.
	 */
	@Override
	public void requestAudienceList(int pageNo,int pageSize){
		mMessageEngine.requestAudienceList(pageNo, pageSize);
	}

	/**
	 * Maps socket error codes to string resources, starting from the generic error, so unlisted
	 * codes give that text; 119 prefers the server text when it is non-empty.
	 */
	private String getErrorMsgByMsgType(int msgType, String error) {
		String errorMsg = getString(R.string.mshow_room_socket_ERROR_ERROR);
		switch (msgType) {
		case 101:
			errorMsg = getString(R.string.mshow_room_socket_ERROR_ERROR);
			break;
		case 102:
			errorMsg = getString(R.string.mshow_room_socket_DECODE_ERROR);
			break;
		case 106:
			errorMsg = getString(R.string.mshow_room_socket_ERROR_AUTHORIZATIONFAILED);
			break;
		case 107:
			errorMsg = getString(R.string.mshow_room_socket_ERROR_TOOMANYUSER);
			break;
		case 109:
			errorMsg = getString(R.string.mshow_room_socket_ERROR_REFUES_CHAT);
			break;
		case 110:
			errorMsg = getString(R.string.mshow_room_socket_ERROR_YOUKE_PINLV_CHAT);
			break;
		case 111:
			errorMsg = getString(R.string.mshow_room_socket_ERROR_CHAT_CT_EMPTY);
			break;
		case 112:
			errorMsg = getString(R.string.mshow_room_socket_ERROR_CHAT_CT_LENGTH_MAX_NEW);
			break;
		case 114:
			errorMsg = getString(R.string.mshow_room_socket_ERROR_CHAT_CT_LENGTH_MAX);
			break;
		case 115:
			errorMsg = getString(R.string.mshow_room_socket_ERROR_CHAT_RECIEVER_NULL);
			break;
		case 116:
			errorMsg = getString(R.string.mshow_room_socket_ERROR_PRIVATE_CHAT_USER_CHECK);
			break;
		case 117:
			errorMsg = getString(R.string.mshow_room_socket_ERROR_REVEIVER_CANNOT_PRIVATECHAT);
			break;
		case 118:
			errorMsg = getString(R.string.mshow_room_socket_ERROR_YONGHU_PINLV_CHAT);
			break;
		case 119:
			if (TextUtils.isEmpty(error)) {
				errorMsg = getString(R.string.mshow_room_socket_ERROR_FORBIDDEN_VISITOR_SPEAK);
			} else {
				errorMsg = error;
			}
			break;
		case 123:
			errorMsg = getString(R.string.mshow_room_socket_ERROR_EXIST_ENTER);
			break;
		case 124:
			errorMsg = getString(R.string.mshow_room_socket_ERROR_KICKED);
			break;
		case 125:
			errorMsg = getString(R.string.mshow_room_socket_ERROR_CANNOT_PUB_CHAT);
			break;
		case 126:
			errorMsg = getString(R.string.mshow_room_socket_ERROR_CHAT_ANY_USER_CANNOT);
			break;
		default:
			break;
		}
		return errorMsg;
	}

	/**
	 * Toasts through UIHelper with mContext, which is null until initData runs.
	 */
	private void showToastMsg(String msg){
		UIHelper.toast(mContext, msg);
	}
	private void log(String logInfo){
		if(DEBUG){
			Log.i(TAG, logInfo);
		}
	}
	/**
	 * Empty ids and ids starting with "-" count as visitors.
	 */
	private boolean checkVistor(String userId) {
		return TextUtils.isEmpty(userId) ? true : userId.startsWith("-");
	}
	
	/**
	 * Matches the id unless the current user is a visitor.
	 */
	private boolean checkMySelfWithoutVistor(String userId){
		return mMyUserId.startsWith("-") ? false : mMyUserId.equals(userId);
	}
	
	/**
	 * Plain equality with the current user's id; before a load that id is empty, so only an empty
	 * id matches.
	 */
	private boolean checkMySelf(String userId){
		return mMyUserId.equals(userId);
	}
	/**
	 * Decides whether the current user may kick the sender (currentUserClick true) or the
	 * addressee of msg. Before room data has loaded both mMasterLevel and mUserType are empty:
	 * the level counts as 0 and an empty userType kicks nobody.
	 */
	private boolean checkCanKick(RoomMessage msg, boolean currentUserClick){
		// Rules in order: user type 10 may kick anyone not of type 10; otherwise the first listed
		// room role decides and the anchor is exempt. Targets of type 10 are exempt in every
		// branch, and role 5, the default, or any unlisted role kicks nobody.
		boolean canKick = false;
		
		String targetId;
		int toRoomRole,toUserType,toVipType;
		// Sender or addressee fields are picked together by currentUserClick.
		targetId = currentUserClick ? msg.masterId : msg.toMasterId;
		toRoomRole = currentUserClick ? msg.user.roomRole : msg.toUser.roomRole;
		toUserType = currentUserClick ? msg.user.userType : msg.toUser.userType;
		toVipType = currentUserClick ? msg.user.vipType : msg.toUser.vipType;
		int mineRoomRole = 5;
		int masterLevel = 0;
		try{
			masterLevel = Integer.valueOf(mMasterLevel);
		}catch(Exception e){}
		if(!TextUtils.isEmpty(mUserType) && Integer.valueOf(mUserType) == 10 && toUserType != 10){
			canKick = true;
		}else if(!TextUtils.isEmpty(mUserType)){
			if(!TextUtils.isEmpty(mRoomRole)){
				// Only the first role counts, e.g. "3,1" acts as role 3.
				String[] roomRoles = mRoomRole.split(",");
				if(!TextUtils.isEmpty(roomRoles[0])){
					mineRoomRole = Integer.valueOf(roomRoles[0]);
				}
			}
			if(mMasterId.equals(targetId)){
				canKick = false;
			}else{
				switch (mineRoomRole) {
				case 1:
					// Role 1 may kick only when the anchor's level is above 15, e.g. 16 yes and 15
					// no.
					if(masterLevel > 15){
						if(toUserType != 10){
							canKick = true;
						}
					}
					break;
				case 2:
					
					// Roles 2 to 4 spare roles 1 and 2 and VIP type 1; roles 3 and 4 also spare
					// VIP type 2, and role 4 also spares role 4 and user type 50.
					if(toRoomRole != 1 && toRoomRole != 2 && toVipType != 1){
						if(toUserType != 10){
							canKick = true;
						}
					}
					break;
				case 3:
					
					if(toRoomRole != 1 && toRoomRole != 2 && toVipType != 1 && toVipType != 2){
						if(toUserType != 10){
							canKick = true;
						}
					}
					break;
				case 4:
					
					if(toRoomRole != 1 && toRoomRole != 2 && toRoomRole != 4 && toVipType != 1 && toVipType != 2){
						if(toUserType != 10 && toUserType != 50){
							canKick = true;
						}
					}
					break;

				default:
					break;
				}
			}
		}
			
		return canKick;
	}
	
	/**
	 * Same rules as the RoomMessage overload, read from an audience-list User instead.
	 */
	private boolean checkCanKick(User user){
		boolean canKick = false;
		
		String targetId;
		int toRoomRole,toUserType,toVipType;
		
		
		targetId = user.masterId;
		toRoomRole = user.roomRole;
		toUserType = user.userType;
		toVipType = user.vipType;
		
		int mineRoomRole = 5;
		int masterLevel = 0;
		try{
			masterLevel = Integer.valueOf(mMasterLevel);
		}catch(Exception e){}
		if(!TextUtils.isEmpty(mUserType) && Integer.valueOf(mUserType) == 10 && toUserType != 10){
			canKick = true;
		}else if(!TextUtils.isEmpty(mUserType)){
			if(!TextUtils.isEmpty(mRoomRole)){
				String[] roomRoles = mRoomRole.split(",");
				if(!TextUtils.isEmpty(roomRoles[0])){
					mineRoomRole = Integer.valueOf(roomRoles[0]);
				}
			}
			if(mMasterId.equals(targetId)){
				canKick = false;
			}else{
				switch (mineRoomRole) {
				case 1:
					if(masterLevel > 15){
						if(toUserType != 10){
							canKick = true;
						}
					}
					break;
				case 2:
					
					if(toRoomRole != 1 && toRoomRole != 2 && toVipType != 1){
						if(toUserType != 10){
							canKick = true;
						}
					}
					break;
				case 3:
					
					if(toRoomRole != 1 && toRoomRole != 2 && toVipType != 1 && toVipType != 2){
						if(toUserType != 10){
							canKick = true;
						}
					}
					break;
				case 4:
					
					if(toRoomRole != 1 && toRoomRole != 2 && toRoomRole != 4 && toVipType != 1 && toVipType != 2){
						if(toUserType != 10 && toUserType != 50){
							canKick = true;
						}
					}
					break;

				default:
					break;
				}
			}
		}
			
		return canKick;
	}
	
	/**
	 * Connectivity action used for the network receiver's filter and check.
	 */
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	
	/**
	 * Most recent gift window; each open creates a new one, and the keyboard, stock and reload
	 * paths check it for null and showing.
	 */
	private ShowGiftPopupWindow showGiftPopupWindow;

	/**
	 * Shared by GiftMsgThread and the main thread: mGiftIsShow blocks the next hand-off while a
	 * track animates, and mGiftThreadRunning keeps the worker looping and is tested by setGiftText
	 * under the queue lock.
	 */
	private volatile boolean mGiftIsShow = false;
	private volatile boolean mGiftThreadRunning = false;
	/**
	 * Gift-track queue, guarded by its own monitor and created in initView.
	 */
	private LinkedList<ShowLiveMediaControllerAbs.GiftObject> mGiftMsgQueue;
	private LinearLayout mBroadcastTextviewLayout;
	private LinearLayout mBroadInputLayout;
	private LinearLayout mChatInputLayout;

	/**
	 * Current user-click popup; a new click dismisses it and builds a fresh one.
	 */
	private View popContentView;
	private PopupWindow mPop;

	/**
	 * Brackets one gift-track animation. While it runs, GiftMsgThread holds back the next entry,
	 * giving one message on screen at a time.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			// Marks the track busy and scrolls public chat to its end.
			mGiftIsShow = true;
			mShowChatPublicView.scrollToBottom();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// An empty queue hides the track and its scroll parent; otherwise the next entry
			// follows without hiding.
			if (mGiftMsgQueue.size() == 0) {
				mGiftView.setVisibility(View.INVISIBLE);
				((HorizontalScrollView) mGiftView.getParent()).setVisibility(View.GONE);
			}
			mGiftIsShow = false;
		}
	};

	/**
	 * Created on the main thread, so view updates from GiftMsgThread run there. Each message
	 * starts one track animation, and the tag keeps the source notice for click handling.
	 */
	private Handler mGiftMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A new animation is loaded for every message, and the scroll parent is made visible
			// before the text starts moving.
			ShowLiveMediaControllerAbs.GiftObject gift = (ShowLiveMediaControllerAbs.GiftObject) msg.obj;
			Animation giftTrackTranslationAnimation = AnimationUtils.loadAnimation(mContext, R.anim.mshow_room_gift_track_anim);
			giftTrackTranslationAnimation.setAnimationListener(animationListener);
			((HorizontalScrollView) mGiftView.getParent()).setVisibility(View.VISIBLE);
			mGiftView.setText(gift.text);
			mGiftView.setTag(gift.gift);
			mGiftView.setVisibility(View.VISIBLE);
			mGiftView.startAnimation(giftTrackTranslationAnimation);
		}
	};

	 /**
	  * Builds the popup for a tapped chat user; isMasterUser picks the sender, otherwise the
	  * addressee. Kick greys out without rights and chat actions grey out for oneself, while gift
	  * moves the target into mContactList as the only selected entry before opening the gift
	  * window.
	  */
	 private void initUserClickPopupWindow(final RoomMessage msg, boolean isMasterUser){
			 popContentView = mInflater.inflate(R.layout.mshow_room_chat_list_click_item, null);
		if (mPop != null) {
			mPop.dismiss();
			mPop = null;
		}
		if (mPop == null) {
			// The 500 by 400 size is replaced with wrap content right away.
			mPop = new PopupWindow(popContentView, 500, 400);
			mPop.setWidth(LayoutParams.WRAP_CONTENT);
			mPop.setHeight(LayoutParams.WRAP_CONTENT);
			mPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_171B28));
			mPop.setTouchable(true);
			mPop.setOutsideTouchable(true);
			
			TextView kick = (TextView)popContentView.findViewById(R.id.chat_room_list_click_cmd_kick);
			TextView pubChat = (TextView)popContentView.findViewById(R.id.chat_room_list_click_cmd_public);
			TextView priChat = (TextView)popContentView.findViewById(R.id.chat_room_list_click_cmd_private);
			TextView gift = (TextView)popContentView.findViewById(R.id.chat_room_list_click_cmd_gift);
			
			final String targetId = isMasterUser ? msg.masterId : msg.toMasterId;
			final String targetNick = isMasterUser ? msg.masterNick : msg.toMasterNick;
			
			boolean canKick = checkCanKick(msg, isMasterUser);
			if(canKick){
				kick.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPop.dismiss();
						Dialog dialog = DialogUtil.createCommonDialog(ShowRoomActivity.this,
								new CustomDialogCallBack() {

									@Override
									public void OkClick() {
										kickUser(mRoomId, targetId);
									}

									@Override
									public void CancelClick() {

									}

								}, "", "确定踢出该用户么?", "确定", "取消");
						dialog.show();
										
					}
				});
			}else{
				kick.setClickable(false);
				kick.setTextColor(Color.GRAY);
			}
			
			boolean isSelf = mMyUserId.equals(targetId);
			if(isSelf){
				pubChat.setClickable(false);
				pubChat.setTextColor(Color.GRAY);
				priChat.setClickable(false);
				priChat.setTextColor(Color.GRAY);
			}else{
				pubChat.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(mContext, "切换到公聊,聊天对象改变", Toast.LENGTH_SHORT).show();
						turnToChatTab(targetId, targetNick, false);
						mPop.dismiss();
					}
				});
				
				priChat.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						turnToChatTab(targetId, targetNick, true);
						mPop.dismiss();
					}
				});
			}
			
			gift.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChatContact needMove = null;
					for (ChatContact chatContact : mContactList) {
						if (targetId.equals(chatContact.masterId)) {
							chatContact.isSelected = true;
							needMove = chatContact;
						}else{
							chatContact.isSelected = false;
						}
					}
					if(needMove != null){
						mContactList.remove(needMove);
					}
					
					ChatContact target = new ChatContact();
					target.masterId = targetId;
					target.nickName = targetNick;
					target.isSelected = true;
					mContactList.add(target);
					
					showGiftPopupWindow = new ShowGiftPopupWindow(ShowRoomActivity.this, mContactList, anchor,mRoomId);
					showGiftPopupWindow.setOnMyDismissListener(new OnMyDismissListener() {
						
						@Override
						public void onDismiss() {
							if (!mContactList.contains(toAll)) {
								toAll.isSelected = false;
								mContactList.add(toAll);	
								mChatContactAdapter.notifyDataSetChanged();
							}
							for(ChatContact contact : mContactList){
								if (contact.isSelected) {
									mSpeakToChatContact = contact;
									mChatListBtn.setText(mSpeakToChatContact.nickName);
								}
							}
							
						}
					});
					mPop.dismiss();
				}
			});

			mPop.showAtLocation(mResizeLayout, Gravity.CENTER, 0, 0);
		}
	}
	 /**
	  * Makes the user the chat target at the end of mContactList, enables the contact button,
	  * opens chat input with the keyboard and selects the tab. The checkbox is set last, so its
	  * listener sees the new target; e.g. at fan level 3 a whisper request unchecks again with a
	  * toast and returns to the public tab.
	  */
	 private void turnToChatTab(String targetId, String targetNick, boolean isWhisper) {
			ChatContact needMove = null;
			for (ChatContact chatContactTemp : mContactList) {
				if (chatContactTemp.masterId.equals(targetId)) {
					needMove = chatContactTemp;
				}
			}
			if(needMove != null){
				mContactList.remove(needMove);
			}
			ChatContact target = new ChatContact();
			target.masterId = targetId;
			target.nickName = targetNick;
			target.isSelected = true;
			mContactList.add(target);
			mSpeakToChatContact = target;

			mChatListBtn.setText(targetNick);
			mChatContactAdapter.notifyDataSetChanged();
	
			mChatListBtn.setClickable(true);
			
			mSendMsgLayout.setVisibility(View.VISIBLE);
			mBroadInputLayout.setVisibility(View.GONE);
			mChatInputLayout.setVisibility(View.VISIBLE);
			
			mChatInputEditText.setFocusable(true);
			mChatInputEditText.setFocusableInTouchMode(true);
			mChatInputEditText.requestFocus();
			mInputMethodManager.showSoftInput(mChatBtn, InputMethodManager.SHOW_FORCED);
			mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);

			if (isWhisper) {
				mViewPager.setCurrentItem(1);
			} else {
				mViewPager.setCurrentItem(0);
			}
			mPrivateCheckBox.setChecked(isWhisper);
	 }

	/**
	 * Queues a gift-track line with its source for click handling; a new worker starts only when
	 * none is running.
	 */
	public void setGiftText(CharSequence text, Object gift) {
		ShowLiveMediaControllerAbs.GiftObject giftObj = new ShowLiveMediaControllerAbs.GiftObject();
		giftObj.text = text;
		giftObj.gift = gift;
		// The worker clears mGiftThreadRunning under the same lock when it finds the queue empty,
		// so an entry added here is either polled by it or starts a new worker.
		synchronized (mGiftMsgQueue) {
			mGiftMsgQueue.add(giftObj);
			if (!mGiftThreadRunning) {
				mGiftThreadRunning = true;
				new GiftMsgThread().start();
			}
		}
	}

	/**
	 * Listens for call state and outgoing calls at the highest priority; onDestroy unregisters it.
	 */
	private void registerPhoneReceiver() {
		mPhoneReceiver = new PhoneBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PHONE_STATE");
		intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mPhoneReceiver, intentFilter);
	}

	private void unregisterPhoneReceiver() {
		unregisterReceiver(mPhoneReceiver);
	}

	/**
	 * Formats seconds as hh:mm:ss with padded fields, e.g. 3725 gives 01:02:05 and 0 gives
	 * 00:00:00; hours are not capped, so 360000 gives 100:00:00.
	 */
	public static String getDuration(int durationSeconds) {
		int hours = durationSeconds / 3600;
		int leftSeconds = durationSeconds % 3600;
		int minutes = leftSeconds / 60;
		int seconds = leftSeconds % 60;
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(addZeroPrefix(hours));
		sBuffer.append(":");
		sBuffer.append(addZeroPrefix(minutes));
		sBuffer.append(":");
		sBuffer.append(addZeroPrefix(seconds));
		return sBuffer.toString();
	}

	/**
	 * Pads values below 10 with a leading zero, e.g. 5 becomes "05" and 12 stays "12".
	 */
	public static String addZeroPrefix(int number) {
		return number < 10 ? "0" + number : "" + number;
	}

	// Feeds queued gift-track messages to the UI one at a time, stopping when the queue is empty
	class GiftMsgThread extends Thread {
		@Override
		public void run() {
			// Each worker ends when it finds the queue empty; setGiftText starts another for later
			// entries.
			setName("Gift_Show_Thread");
			// Spins while an animation is showing. mGiftIsShow is set here when an entry is
			// handed over, and cleared by animationListener on the main thread when it ends.
			while (mGiftThreadRunning) {
				// Polling and clearing the running flag happen under the queue lock, as in
				// setGiftText. mGiftIsShow is set before the message is sent, so the loop waits
				// until the animation listener clears it.
				if (!mGiftIsShow) {
					synchronized (mGiftMsgQueue) {
						ShowLiveMediaControllerAbs.GiftObject giftMsg = mGiftMsgQueue.poll();
						if (giftMsg != null) {
							mGiftIsShow = true;
							Message msg = mGiftMsgHandler.obtainMessage();
							msg.obj = giftMsg;
							mGiftMsgHandler.sendMessage(msg);
						} else {
							mGiftThreadRunning = false;
						}
					}
				}
			}
		}
	}

	// Stops playback on incoming or outgoing calls so it can be resumed in onResume
	class PhoneBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any phone-state broadcast while the stream plays stops playback and flags it for
			// restart in onResume; nothing happens when it is not playing.
			String action = intent.getAction();
			Log.i(TAG, "[Broadcast]" + action);
			if ((action.equals("android.intent.action.PHONE_STATE")
					|| action.equals("android.intent.action.NEW_OUTGOING_CALL"))
					&& mShowLiveVideoView.isPlaying()) {
				mShowLiveVideoView.stopPlayback();
				isNeedStart = true;
			}
		}
	}
}
