/*
 * Holds the server endpoint addresses as static final strings, each made by joining a base address
 * from MainConfig with a fixed path. There are three bases: BasePushUrl followed by "/rest/",
 * BaseShowURL followed by "/m/" or by a bare path, and BaseURL followed by "/rest". The values are
 * fixed when this class is initialized, so a base changed later does not reach these constants.
 * The joins add their own slash, so a base ending in "/" would give a double slash.
 */
package com.zenlanor.mobileshow.request;

import com.zenlanor.mobileshow.MainConfig;

/**
 * 接口集合类
 *
 */
public class RequestUrls {

    /**
     * A bare path with no host, unlike the other addresses, so a caller must add the base address
     * itself before sending a request.
     */
    public static final String Demo_ADD = "/smr/user/add";
    // xml名称
    public static final String SHAREPREFERENCES_SETTING = "setting";
    
    /**
     * Records game information through the push base; the path is built as BasePushUrl + "/rest/"
     * + "collection/collectGameInfo".
     */
    public static final String URL_APP_COLLECT = MainConfig.BasePushUrl + "/rest/" + "collection/collectGameInfo";

    /**
     * Binds a user to a push token under the same collection path as the game-info address.
     */
    public static final String URL_XINGE_BINDUSERID = MainConfig.BasePushUrl + "/rest/" + "collection/bindUserToken/xinge";

    /**
     * This one and the next share the "/rest/push/" prefix with URL_LIST_PUSH further down, but
     * each spells out the path in its own way.
     */
    public static final String URL_PUSH_LOCAL_WARNING = MainConfig.BasePushUrl + "/rest/" + "push/localPush";
    
    /**
     * The constant is named for fetching all tags, but the address it builds ends in
     * "push/deleteVandC".
     */
    public static final String URL_PUSH_GET_XINGE_ALL_TAG = MainConfig.BasePushUrl + "/rest/" + "push/deleteVandC";

    /**
     * Show-site actions. Each is BaseShowURL + "/m/" + a name ending in ".action"; for example,
     * index gives BaseShowURL + "/m/index.action".
     */
    public static final String URL_SHOW_INDEX = MainConfig.BaseShowURL + "/m/" + "index.action";
    public static final String URL_SHOW_MORE = MainConfig.BaseShowURL + "/m/" + "more.action";
    public static final String URL_SHOW_STOFRID = MainConfig.BaseShowURL + "/m/" + "stofrid.action";
    public static final String URL_SHOW_PROP = MainConfig.BaseShowURL + "/m/" + "prop.action";
    public static final String URL_SHOW_BUYPROP = MainConfig.BaseShowURL + "/m/" + "buyprop.action";
    public static final String URL_SHOW_SPEAKER = MainConfig.BaseShowURL + "/m/" + "speaker.action";
    public static final String URL_SHOW_GDNO = MainConfig.BaseShowURL + "/m/" + "gdno.action";
    public static final String URL_SHOW_MN_BUY = MainConfig.BaseShowURL + "/m/" + "buyno.action";
    /**
     * Payment actions: creating a payment, followed by the stofpay action.
     */
    public static final String URL_SHOW_CRTPAY = MainConfig.BaseShowURL + "/m/" + "crtpay.action";
    public static final String URL_SHOW_STOFPAY = MainConfig.BaseShowURL + "/m/" + "stofpay.action";
    /**
     * The rdlook, rdremv and rdsync actions (the last at the end of this group) share the "rd"
     * prefix.
     */
    public static final String URL_SHOW_RDLOOK = MainConfig.BaseShowURL + "/m/" + "rdlook.action";
    public static final String URL_SHOW_RDREMV = MainConfig.BaseShowURL + "/m/" + "rdremv.action";
    public static final String URL_SHOW_MYSUB = MainConfig.BaseShowURL + "/m/" + "mysub.action";
    public static final String URL_SHOW_NAMING = MainConfig.BaseShowURL + "/m/" + "naming.action";
    /**
     * The constant name says "WEEK", while the path is namingWeekly.action.
     */
    public static final String URL_SHOW_WEEK = MainConfig.BaseShowURL + "/m/" + "namingWeekly.action";
    public static final String URL_SHOW_RDSYNC = MainConfig.BaseShowURL + "/m/" + "rdsync.action";
    /** 订阅主播 **/
    public static final String URL_SHOW_SUB_SUB = MainConfig.BaseShowURL + "/m/dosub.action";
    /** 取消订阅主播 */
    public static final String URL_SHOW_SUB_UNSUB = MainConfig.BaseShowURL + "/m/unsub.action";
    /** 获取个人信息 */
    public static final String URL_SHOW_INIT = MainConfig.BaseShowURL + "/m/init.action";
    /** 获取订阅数量 */
    public static final String URL_SHOW_SUB_COUNT = MainConfig.BaseShowURL + "/m/subFans.action";
    /** 获取用户信息 */
    public static final String URL_SHOW_I_INFO = MainConfig.BaseShowURL + "/m/info.action";
    /** 修改用户昵称 */
    public static final String URL_SHOW_I_RENAME = MainConfig.BaseShowURL + "/m/reuname.action";
    /** 乐豆兑换乐币 */
    public static final String URL_SHOW_LEDOU_EXCHANGE = MainConfig.BaseShowURL + "/m/doExchange.action";
    /** 礼物数据*/
    public static final String URL_SHOW_FG_GIFTDATA= MainConfig.BaseShowURL + "/m/gift.action";
    /** 赠送礼物*/
    public static final String URL_SHOW_FG_SENDGIFT= MainConfig.BaseShowURL + "/m/sendgift.action";
    /** gslb服务*/
    public static final String URL_SHOW_GSLB= MainConfig.BaseShowURL + "/m/gslb.action";
    /** 弹幕玩家排行榜 */
    public static final String URL_SHOW_RANK = MainConfig.BaseShowURL + "/m/rankMobile.action";
    /** 玩家自己收到的礼物列表*/
    public static final String URL_SHOW_MYGIFTS= MainConfig.BaseShowURL + "/m/myGifts.action";
    /** 获取用户标签*/
    public static final String URL_SHOW_TAGS= MainConfig.BaseShowURL + "/m/tags.action";
    /** 获取标签主播*/
    public static final String URL_SHOW_TAG_MASTERS= MainConfig.BaseShowURL + "/m/tagMasters.action";
    
    /**
     * Joined straight to BaseShowURL with no "/m/" segment, so it sits at the site root, as the
     * lucky-lottery address does.
     */
    public static final String URL_SHOW_INTER_LIVELIST = MainConfig.BaseShowURL + "/inter_liveList.action";

    /**
     * 首页的推送 列表+ 推送历史
     */
    public static final String URL_PUSH_DETAIL = MainConfig.BaseURL + "/rest";
    /**
     * 服务器检测更新
     */
    public static final String CHECK_AND_UPDATE_APK = MainConfig.BaseURL + "/rest/sp/appVersion";
    /**
     * 系统属性
     */
    public static final String SysProperty = MainConfig.BaseURL + "/rest/sys/sysProperty";
    /**
     * 推送List
     */
    public static final String URL_LIST_PUSH = MainConfig.BasePushUrl + "/rest/push/listPush";

    /**
     * Kick and query actions, which go back to the "/m/" prefix used above.
     */
    public static final String URL_KICK_USER = MainConfig.BaseShowURL + "/m/dokick.action";
    public static final String URL_USER_SIGN = MainConfig.BaseShowURL + "/m/query.action";
    /**
     * Root-level action like the live-list address, joined without "/m/".
     */
    public static final String URL_LUCKY_LOTTERY = MainConfig.BaseShowURL + "/inter_luckyLotteryHis.action";
}
