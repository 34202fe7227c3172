/*
 * Working replacement for the show server (not available here): HTTP on 127.0.0.1 with in-memory state
 * loaded from /stubserver/seed.json (reset() restores it). Every call of RequestBuilder's table answers
 * {"code","msg","obj"}: 000000 ok, 000005 / 000006 empty / taken name, 200000 coins, beans or stock short,
 * 100030..100032 kick refusals, 100001 login needed, 100002 bad tokens, 100003 bad input, 100004 not found.
 * Users come from the passport tokens (ppinf "pp_" + name, ppmdig "md_" + name, pprdig "rd_" + name) and
 * are created on first sight; a request without tokens is a visitor ("-" + counter in the room data).
 * Actions push the chat messages they imply through ChatServer. Also GET /img/<x>.png (a small generated
 * PNG), GET /apk/show.apk (a few bytes, not a real APK) and POST /operator/push (roomid, json[, userId]),
 * which pushes any message into a room (LIVE_START / LIVE_FINISH also switch the room's live state; a
 * LIVE_START without liveId starts a new live id), and POST /operator/draw, which draws the lucky lottery
 * now, as the server does every day at the seed's drawHour.
 * Recharge orders (ids 10001, 10002... after each reset) stay unpaid unless test code adds the id to
 * paidOrders; a paid order credits its coins once, on the next stofpay.
 */
package com.zenlanor.stubserver;

import static com.zenlanor.stubserver.ChatServer.json;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** 秀场服务器的替身 */
public class ShowServer {
	/** 测试代码标记为已支付的订单号；服务器自己从不写入 */
	public final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
	/** 测试代码停掉的接口路径（如 "/m/rankMobile.action"）：回答 HTTP 500，即加载失败 */
	public final Set<String> down = ConcurrentHashMap.newKeySet();
	/** 收到的意见反馈 {userId, content} */
	public final List<JSONObject> feedback = new ArrayList<>();
	/** 最新版本 {ver, info, type, freq}：测试可改，reset 恢复 */
	public JSONObject version;

	private static final long DAY = 86400000L;

	private interface Api {
		Object call(Map<String, String> p) throws Exception;
	}

	/** 失败的返回码和提示 */
	private static final class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private final ChatServer chat;
	private final String base;
	private final JSONObject seed;
	private final Map<String, Api> apis = new HashMap<>();
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final Map<String, JSONObject> rooms = new LinkedHashMap<>();
	/** 送礼记录 {from, to, giftId, num, value, time, roomId}，排行榜由此计算 */
	private final List<JSONObject> records = new ArrayList<>();
	/** 进房记录 {roomId, time}，人气榜由此计算 */
	private final List<JSONObject> visits = new ArrayList<>();
	/** 今日之前及今日的签到 {day, roomId} */
	private final List<JSONObject> signs = new ArrayList<>();
	/** 幸运抽奖的开奖记录 {date, prizes: {每人奖金: [昵称...]}}，按日期从早到晚 */
	private final List<JSONObject> draws = new ArrayList<>();
	private final Map<String, JSONObject> orders = new HashMap<>();
	private long pool;
	private int visitorSeq, orderSeq;

	/** 载入种子数据，在 127.0.0.1:port 上开始服务 */
	public ShowServer(ChatServer chat, int port) throws IOException {
		this.chat = chat;
		base = "http://127.0.0.1:" + port;
		try (InputStream in = ShowServer.class.getResourceAsStream("/stubserver/seed.json")) {
			seed = new JSONObject(new String(in.readAllBytes(), UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		routes();
		reset();
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(daemon("show-server")));
		http.start();
		Executors.newSingleThreadScheduledExecutor(daemon("show-server-draw")).scheduleAtFixedRate(() -> {
			try {
				draw();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}, untilDraw().toMillis(), DAY, TimeUnit.MILLISECONDS);
	}

	private static ThreadFactory daemon(String name) {
		return r -> {
			Thread t = new Thread(r, name);
			t.setDaemon(true);
			return t;
		};
	}

	/** 回到种子数据的状态 */
	public synchronized void reset() {
		users.clear();
		rooms.clear();
		records.clear();
		visits.clear();
		signs.clear();
		draws.clear();
		orders.clear();
		feedback.clear();
		paidOrders.clear();
		down.clear();
		visitorSeq = orderSeq = 0;
		long now = System.currentTimeMillis();
		try {
			JSONObject s = new JSONObject(seed.toString());
			JSONArray a = s.getJSONArray("users");
			for (int i = 0; i < a.length(); i++) {
				JSONObject u = a.getJSONObject(i);
				if (u.has("vipDays")) {
					u.put("vipEnd", now + u.optLong("vipDays") * DAY);
				}
				users.put(u.getString("userId"), u);
			}
			a = s.getJSONArray("rooms");
			for (int i = 0; i < a.length(); i++) {
				JSONObject r = a.getJSONObject(i);
				rooms.put(r.getString("roomId"), r);
				JSONArray v = r.getJSONArray("visits");
				for (int j = 0; j < v.length(); j++) {
					visits.add(json("roomId", r.getString("roomId"), "time", now - v.getLong(j) * DAY - 60000));
				}
			}
			a = s.getJSONArray("records");
			for (int i = 0; i < a.length(); i++) {
				JSONObject r = a.getJSONObject(i);
				records.add(r.put("time", now - r.getLong("daysAgo") * DAY - 60000 * (i + 1))
						.put("value", gift(r.getString("giftId")).getLong("giftPrice") * r.getLong("num"))
						.put("roomId", roomOf(r.getString("to"))));
			}
			a = s.getJSONArray("lottery");
			for (int i = 0; i < a.length(); i++) {
				JSONObject d = a.getJSONObject(i);
				draws.add(json("date", LocalDate.now().minusDays(d.getLong("daysAgo")).toString(), "prizes",
						d.getJSONObject("prizes")));
			}
			version = s.getJSONObject("version");
			pool = s.getLong("lotteryPool");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void routes() {
		apis.put("/m/index.action", p -> {
			JSONArray a = new JSONArray();
			for (JSONObject r : rooms.values()) {
				JSONObject m = users.get(r.getString("masterId"));
				a.put(json("roomId", r.getString("roomId"), "masterNo", m.optString("masterNo"), "nickName",
						m.optString("userName"), "picUrl", img("room" + r.getString("roomId")), "userCount",
						chat.count(r.getString("roomId")), "isLiving", r.optBoolean("living"), "tagName", r.optString("tagName")));
			}
			return a;
		});
		apis.put("/m/info.action", p -> pub(me(p)));
		apis.put("/m/reuname.action", p -> {
			JSONObject u = me(p);
			String name = p.getOrDefault("name", "").trim();
			if (name.isEmpty()) {
				throw new Fail("000005", "昵称不能为空");
			}
			for (JSONObject o : users.values()) {
				if (o != u && name.equals(o.optString("userName"))) {
					throw new Fail("000006", "该昵称已被使用");
				}
			}
			u.put("userName", name);
			chat.pushAll(json("type", "CHANGE_NAME", "userId", u.getString("userId"), "name", name));
			return pub(u);
		});
		apis.put("/m/init.action", this::init);
		apis.put("/m/query.action", this::sign);
		apis.put("/m/dokick.action", this::kick);
		apis.put("/m/speaker.action", p -> {
			JSONObject u = me(p), r = room(p.get("roomid"));
			String msg = p.getOrDefault("msg", "").trim(), roomId = r.getString("roomId");
			if (msg.isEmpty()) {
				throw new Fail("100003", "喇叭内容不能为空");
			}
			pay(u, seed.getLong("speakerPrice"));
			chat.pushAll(json("type", "BROADCAST", "roomId", roomId, "user", wire(u.getString("userId"), roomId),
					"content", msg));
			return pub(u);
		});
		apis.put("/m/rankMobile.action",
				p -> p.containsKey("masterId") ? roomRank(p.get("masterId"), p.getOrDefault("liveId", "")) : boards());
		apis.put("/m/mysub.action", p -> {
			List<String> ids = recent(sub(me(p), "subs"));
			int size = toInt(p.get("size"), 20), page = toInt(p.get("page"), 1);
			JSONArray a = new JSONArray();
			for (int i = Math.max(0, (page - 1) * size); i < ids.size() && i < (long) page * size; i++) {
				String m = ids.get(i);
				a.put(json("masterId", m, "roomId", roomOf(m), "nickName", users.get(m).optString("userName"), "picUrl",
						img("room" + roomOf(m))));
			}
			return a;
		});
		apis.put("/m/dosub.action", p -> subscribe(p, true));
		apis.put("/m/unsub.action", p -> subscribe(p, false));
		apis.put("/m/rdlook.action", p -> {
			JSONObject h = sub(me(p), "history");
			JSONArray a = new JSONArray();
			for (String id : recent(h)) {
				JSONObject r = rooms.get(id);
				a.put(json("roomId", id, "roomName", users.get(r.getString("masterId")).optString("userName"), "logo",
						img("room" + id), "liveStatus", r.optBoolean("living"), "time", h.getLong(id)));
			}
			return a;
		});
		apis.put("/m/rdremv.action", p -> {
			JSONObject h = sub(me(p), "history");
			for (String id : p.getOrDefault("roomIds", "").split(",")) {
				h.remove(id.trim());
			}
			return null;
		});
		apis.put("/m/rdsync.action", p -> {
			JSONObject h = sub(me(p), "history");
			String[] ids = p.getOrDefault("roomIds", "").split(",");
			long now = System.currentTimeMillis();
			for (int i = 0; i < ids.length; i++) {
				if (rooms.containsKey(ids[i].trim())) {
					h.put(ids[i].trim(), now - i);
				}
			}
			return null;
		});
		apis.put("/m/prop.action", p -> seed.getJSONObject("props"));
		apis.put("/m/buyprop.action", this::buyProp);
		apis.put("/m/gift.action", p -> {
			JSONArray a = new JSONArray(), gifts = seed.getJSONArray("gifts");
			for (int i = 0; i < gifts.length(); i++) {
				a.put(giftJson(gifts.getJSONObject(i)));
			}
			return json("types", seed.getJSONArray("giftTypes"), "gifts", a);
		});
		apis.put("/m/myGifts.action", p -> {
			JSONObject stock = sub(me(p), "stock");
			JSONArray a = new JSONArray();
			for (Iterator<String> it = stock.keys(); it.hasNext();) {
				String id = it.next();
				if (stock.getLong(id) > 0) {
					a.put(giftJson(gift(id)).put("giftNumber", stock.getLong(id)));
				}
			}
			return a;
		});
		apis.put("/m/sendgift.action", this::sendGift);
		apis.put("/m/crtpay.action", p -> {
			JSONObject u = me(p);
			long money = positive(p.get("money"), "充值金额");
			String id = String.valueOf(10000 + ++orderSeq);
			orders.put(id, json("userId", u.getString("userId"), "money", money));
			return json("orderId", id, "money", money);
		});
		apis.put("/m/stofpay.action", p -> {
			String id = p.getOrDefault("orderId", "");
			JSONObject o = orders.get(id);
			if (o == null) {
				throw new Fail("100004", "订单不存在");
			}
			boolean paid = paidOrders.contains(id);
			if (paid && !o.optBoolean("credited")) {
				add(users.get(o.getString("userId")), "jinbi", o.getLong("money") * seed.getLong("rechargeRate"));
				o.put("credited", true);
			}
			return json("orderId", id, "paid", paid);
		});
		apis.put("/m/doExchange.action", p -> {
			JSONObject u = me(p);
			long n = positive(p.get("ledou"), "兑换的乐豆数量");
			if (n > u.optLong("jindou")) {
				throw new Fail("200000", "乐豆不足");
			}
			add(u, "jindou", -n);
			add(u, "jinbi", n * seed.getLong("exchangeRate"));
			return pub(u);
		});
		apis.put("/rest/collection/collectGameInfo", p -> {
			String content = p.getOrDefault("content", "").trim();
			if (content.isEmpty()) {
				throw new Fail("100003", "反馈内容不能为空");
			}
			JSONObject u = who(p);
			feedback.add(json("userId", u == null ? "" : u.getString("userId"), "content", content));
			return null;
		});
		apis.put("/inter_luckyLotteryHis.action", p -> {
			YearMonth month = YearMonth.now().minusMonths("preMonth".equals(p.get("month")) ? 1 : 0);
			JSONArray list = new JSONArray();
			for (int i = draws.size() - 1; i >= 0; i--) {
				LocalDate date = LocalDate.parse(draws.get(i).getString("date"));
				if (YearMonth.from(date).equals(month)) {
					list.put(json(date + "(周" + "一二三四五六日".charAt(date.getDayOfWeek().getValue() - 1) + ")",
							draws.get(i).getJSONObject("prizes")));
				}
			}
			return json("hisDataList", list);
		});
		apis.put("/rest/sp/appVersion", p -> new JSONArray()
				.put(json("url", base + "/apk/show.apk", "info", version.optString("info"), "ver", version.optString("ver")))
				.put(json("type", version.optString("type"), "freq", version.optString("freq"), "ver",
						p.getOrDefault("ver", ""))));
		apis.put("/operator/push", p -> {
			JSONObject r = room(p.get("roomid")), msg = new JSONObject(p.getOrDefault("json", "{}"));
			String type = msg.optString("type"), roomId = r.getString("roomId");
			if (type.isEmpty()) {
				throw new Fail("100003", "缺少消息类型");
			}
			if (type.equals("LIVE_START") && !msg.has("liveId")) {
				msg.put("liveId", roomId + "-" + System.currentTimeMillis());
			}
			if (type.equals("LIVE_START") || type.equals("LIVE_FINISH")) {
				r.put("living", type.equals("LIVE_START")).put("liveId", msg.optString("liveId", r.optString("liveId")));
				chat.setAnchor(roomId, r.optBoolean("living") ? wire(r.getString("masterId"), roomId) : null);
			}
			if (p.containsKey("userId")) {
				chat.pushToUser(roomId, p.get("userId"), msg);
			} else {
				chat.push(roomId, msg);
			}
			return null;
		});
		apis.put("/operator/draw", p -> draw());
	}

	/**
	 * 幸运抽奖开奖：上次开奖以来送出幸运礼物满 lotteryThreshold 乐币的用户参加，随机排序后一等奖 1 人、二等奖 2 人、
	 * 其余三等奖；奖池（周日双倍）按 prizeShares 分给有人的等级，每级平分，零头留在奖池。中奖的乐币记入账户，
	 * 开奖记在当天（同一天再开奖时并入），向所有房间推送开奖（4，共送出的乐币）和新的奖池（3）。无人参加时奖池留到下次。
	 */
	private synchronized JSONObject draw() throws JSONException {
		List<JSONObject> in = new ArrayList<>();
		for (JSONObject u : users.values()) {
			if (u.optLong("luckySent") >= seed.getLong("lotteryThreshold")) {
				in.add(u);
			}
			u.remove("luckySent");
		}
		Collections.shuffle(in);
		JSONArray shares = seed.getJSONArray("prizeShares");
		int tiers = in.size() > 3 ? 3 : in.size() > 1 ? 2 : in.size();
		long total = 0, paid = 0;
		for (int t = 0; t < tiers; t++) {
			total += shares.getLong(t);
		}
		int times = LocalDate.now().getDayOfWeek() == DayOfWeek.SUNDAY ? 2 : 1;
		String today = LocalDate.now().toString();
		JSONObject last = draws.isEmpty() ? null : draws.get(draws.size() - 1);
		boolean again = last != null && today.equals(last.getString("date"));
		JSONObject prizes = again ? last.getJSONObject("prizes") : new JSONObject();
		for (int t = 0, from = 0; t < tiers; t++) {
			int to = t == 0 ? 1 : t == 1 ? Math.min(3, in.size()) : in.size();
			long each = pool * times * shares.getLong(t) / total / (to - from);
			for (; from < to; from++) {
				add(in.get(from), "jinbi", each);
				paid += each;
				JSONArray names = prizes.optJSONArray(String.valueOf(each));
				prizes.put(String.valueOf(each), (names == null ? new JSONArray() : names).put(in.get(from).optString("userName")));
			}
		}
		if (!in.isEmpty()) {
			pool = (pool * times - paid) / times;
			if (!again) {
				draws.add(json("date", today, "prizes", prizes));
			}
			chat.pushAll(json("type", "LUCKLOTTER", "subType", 4, "sendCount", String.valueOf(paid)));
			chat.pushAll(json("type", "LUCKLOTTER", "subType", 3, "lotteryPool", String.valueOf(pool), "disNextOpenSec",
					String.valueOf(untilDraw().getSeconds())));
		}
		return json("paid", paid, "prizes", prizes);
	}

	/** 到下一次开奖（今天或明天的 drawHour 点整）的时间 */
	private Duration untilDraw() {
		LocalDateTime now = LocalDateTime.now(), draw = LocalDate.now().atTime(seed.optInt("drawHour"), 0);
		return Duration.between(now, draw.isAfter(now) ? draw : draw.plusDays(1));
	}

	/** 房间数据；登录用户记入观看历史 */
	private Object init(Map<String, String> p) throws JSONException {
		JSONObject u = who(p), r = room(p.get("roomid"));
		String roomId = r.getString("roomId"), masterId = r.getString("masterId");
		String id = u == null ? "-" + ++visitorSeq : u.getString("userId"), today = LocalDate.now().toString();
		JSONObject m = users.get(masterId), me = wire(id, roomId);
		long now = System.currentTimeMillis();
		visits.add(json("roomId", roomId, "time", now));
		if (u != null) {
			sub(u, "history").put(roomId, now);
			u.put("lastRoom", roomId);
		}
		boolean live = r.optBoolean("living");
		chat.setAnchor(roomId, live ? wire(masterId, roomId) : null);
		int signCount = 0;
		for (JSONObject s : signs) {
			if (today.equals(s.getString("day")) && roomId.equals(s.getString("roomId"))) {
				signCount++;
			}
		}
		JSONObject obj = json(
				"roomInfo", json("masterId", masterId, "nickName", m.optString("userName"), "masterLevel",
						m.optInt("masterLevel"), "name", r.optString("name"), "icon", img("user" + masterId), "text",
						r.optString("text"), "isSub", String.valueOf(u != null && sub(u, "subs").has(masterId)),
						"registCounts", String.valueOf(signCount), "masterFanNum", String.valueOf(fans(masterId))),
				"liveInfo", json("token", chat.issueToken(roomId, me), "order", json("streamName",
						live ? "rtmp://127.0.0.1/live/" + roomId : "", "liveId", liveId(r),
						"isInRoom", live ? "1" : "0", "isMute", 0)),
				"userInfo", json("userId", id, "userType", me.getInt("userType"), "roomRole",
						me.getInt("roomRole") == 0 ? "" : String.valueOf(me.getInt("roomRole")), "registStatus",
						u != null && today.equals(u.optString("signDay"))),
				"chatInfo", json("chatNodeIp", "127.0.0.1", "chatNodePort", String.valueOf(chat.port())),
				"luckyLotterInfo", json("lotteryPool", String.valueOf(pool), "disNextOpenSec",
						String.valueOf(untilDraw().getSeconds()), "sendCount",
						String.valueOf(u == null ? 0 : u.optLong("luckySent"))));
		return u == null ? obj : obj.put("showUser", pub(u));
	}

	/** 签到：每人每天一次，奖励乐币；推送签到状态、人数、奖励到其最近进入的房间 */
	private Object sign(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		String today = LocalDate.now().toString(), roomId = u.optString("lastRoom"), id = u.getString("userId");
		if (today.equals(u.optString("signDay"))) {
			return u.getJSONObject("sign");
		}
		int seq = 1, count = 1;
		for (JSONObject s : signs) {
			if (today.equals(s.getString("day"))) {
				seq++;
				count += roomId.equals(s.getString("roomId")) ? 1 : 0;
			}
		}
		signs.add(json("day", today, "roomId", roomId));
		boolean continued = LocalDate.now().minusDays(1).toString().equals(u.optString("signDay"));
		long prize = seed.getLong("signPrize");
		u.put("continueDay", continued ? u.optInt("continueDay") + 1 : 1).put("signDay", today)
				.put("signTotal", u.optInt("signTotal") + 1);
		add(u, "jinbi", prize);
		JSONObject sign = json("sequence", String.valueOf(seq), "index", String.valueOf(u.getInt("signTotal")),
				"continueDay", u.getInt("continueDay"), "tasksign", "已完成", "datetime",
				LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		u.put("sign", sign);
		if (rooms.containsKey(roomId)) {
			chat.pushToUser(roomId, id, json("type", "SIGNSTATUS", "status", true));
			chat.push(roomId, json("type", "SIGNCOUNT", "usercount", String.valueOf(count)));
			chat.pushToUser(roomId, id, json("type", "SIGNPRIZE", "name", u.optString("userName"), "rank",
					String.valueOf(seq), "coin", String.valueOf(prize)));
		}
		return sign;
	}

	/** 踢人：规则同 ShowRoomActivity.checkCanKick */
	private Object kick(Map<String, String> p) throws JSONException {
		JSONObject u = me(p), r = room(p.get("roomid"));
		String roomId = r.getString("roomId"), id = u.getString("userId"), target = p.getOrDefault("targetId", "");
		if (!target.startsWith("-") && !users.containsKey(target)) {
			throw new Fail("100004", "用户不存在");
		}
		JSONObject k = wire(id, roomId), t = wire(target, roomId);
		int role = t.getInt("roomRole"), type = t.getInt("userType"), vip = t.getInt("vipType");
		if (id.equals(target)) {
			throw new Fail("100030", "不能踢自己");
		}
		if (k.getInt("userType") != 10 || type == 10) {
			if (target.equals(r.getString("masterId"))) {
				throw new Fail("100031", "不能踢出正在直播的用户");
			}
			boolean may;
			switch (k.getInt("roomRole")) {
			case 1:
				may = users.get(r.getString("masterId")).optInt("masterLevel") > 15 && type != 10;
				break;
			case 2:
				may = role != 1 && role != 2 && vip != 1 && type != 10;
				break;
			case 3:
				may = role != 1 && role != 2 && vip != 1 && vip != 2 && type != 10;
				break;
			case 4:
				may = role != 1 && role != 2 && role != 4 && vip != 1 && vip != 2 && type != 10 && type != 50;
				break;
			default:
				may = false;
			}
			if (!may) {
				throw new Fail("100032", "不能踢出该用户");
			}
		}
		chat.push(roomId, json("type", "FORCE_EXIT", "user", k, "toUser", t, "content",
				t.getString("masterNick") + " 被踢出了房间"));
		return null;
	}

	private Object subscribe(Map<String, String> p, boolean on) throws JSONException {
		JSONObject u = me(p);
		String m = p.getOrDefault("masterId", ""), roomId = roomOf(m);
		if (roomId.isEmpty() || m.equals(u.getString("userId"))) {
			throw new Fail("100004", "主播不存在");
		}
		if (on) {
			sub(u, "subs").put(m, System.currentTimeMillis());
		} else {
			sub(u, "subs").remove(m);
		}
		int count = fans(m);
		chat.push(roomId, json("type", "ADD_DEL_SUB", "masterId", m, "count", count, "user",
				wire(u.getString("userId"), roomId)));
		return json("count", count);
	}

	/** 买 VIP：扣价格、送乐币，紫色(1)高于黄色(2)，有效期顺延 */
	private Object buyProp(Map<String, String> p) throws JSONException {
		JSONObject u = me(p), props = seed.getJSONObject("props");
		for (String kind : new String[] { "yellowVip", "purpleVip" }) {
			JSONArray a = props.getJSONArray(kind);
			for (int i = 0; i < a.length(); i++) {
				JSONObject it = a.getJSONObject(i);
				if (it.getString("id").equals(p.get("id")) && it.getString("propId").equals(p.get("propId"))) {
					pay(u, it.getLong("price"));
					add(u, "jinbi", it.getLong("presentMoney"));
					int type = kind.equals("purpleVip") ? 1 : 2, cur = vip(u);
					long end = Math.max(System.currentTimeMillis(), u.optLong("vipEnd")) + it.getInt("months") * 30 * DAY;
					u.put("vipType", cur == 0 ? type : Math.min(cur, type)).put("vipEnd", end);
					return pub(u);
				}
			}
		}
		throw new Fail("100004", "商品不存在");
	}

	/** 送礼：乐币或库存，记录并推送；幸运礼物一次送满 10 个中 500 倍、满 100 个中 1000 倍（倍数乘单价的乐币） */
	private Object sendGift(Map<String, String> p) throws JSONException {
		JSONObject u = me(p), r = room(p.get("roomid")), g = gift(p.get("giftId"));
		String toId = p.getOrDefault("masterId", ""), id = u.getString("userId"), roomId = r.getString("roomId");
		String giftId = g.getString("giftId"), giftName = g.getString("giftName");
		JSONObject to = users.get(toId), stock = sub(u, "stock");
		if (to == null) {
			throw new Fail("100004", "收礼人不存在");
		}
		long num = positive(p.get("num"), "礼物数量"), price = g.getLong("giftPrice"), value = price * num;
		boolean kucun = "1".equals(p.get("kucun"));
		if (kucun) {
			if (stock.optLong(giftId) < num) {
				throw new Fail("200000", "库存不足");
			}
			stock.put(giftId, stock.optLong(giftId) - num);
		} else {
			pay(u, value);
		}
		records.add(json("from", id, "to", toId, "giftId", giftId, "num", num, "value", value, "time",
				System.currentTimeMillis(), "roomId", roomId, "liveId", liveId(r)));
		JSONObject sender = wire(id, roomId);
		chat.push(roomId, json("type", "GIFT", "user", sender, "toUser", wire(toId, roomId), "gift", json("userId", id,
				"userName", u.optString("userName"), "toUserId", toId, "toUserName", to.optString("userName"),
				"giftName", giftName, "giftCount", num)));
		chat.push(roomId, json("type", "SERVER_NOTICE", "subType", 1, "timestamp",
				LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm")), "userName", u.optString("userName"),
				"toUserName", to.optString("userName"), "giftName", giftName, "giftCount", num, "roomId", roomId));
		if (kucun) {
			chat.pushToUser(roomId, id, json("type", "KUCUNGIFT", "gifts",
					new JSONArray().put(json("giftId", giftId, "number", stock.getLong(giftId)))));
		}
		if (lucky(g)) {
			add(u, "luckySent", value);
			pool += value / 10;
			if (num >= 10) {
				int times = num >= 100 ? 1000 : 500;
				add(u, "jinbi", times * price);
				chat.push(roomId, json("type", "LUCKY_GIFT_EFFECT", "user", sender, "lists",
						new JSONArray().put(json("count", 1, "giftNum", times))));
				chat.push(roomId, json("type", "LUCKY_GIFT_CHAT", "userId", id, "user", sender, "content", "恭喜 "
						+ u.optString("userName") + " 送出" + giftName + "中得" + times + "倍大奖，获得" + times * price + "乐币"));
			}
		}
		return pub(u);
	}

	/** 本场房间排行：这场直播（liveId）中在该主播房间送礼的用户，按送出乐币 */
	private Object roomRank(String masterId, String liveId) throws JSONException {
		String roomId = roomOf(masterId);
		JSONArray a = new JSONArray();
		for (Map.Entry<String, Long> e : sum(0, Long.MAX_VALUE, "from", "value",
				r -> roomId.equals(r.optString("roomId")) && !liveId.isEmpty() && liveId.equals(r.optString("liveId")))) {
			a.put(json("image", img("user" + e.getKey()), "name", users.get(e.getKey()).optString("userName"), "sum",
					String.valueOf(e.getValue())));
		}
		return a;
	}

	/** 排行榜 1-4 明星(收礼)日/周/月/超级，5-8 富豪(送礼)，9-12 人气(粉丝+进房)，13/14 幸运礼物周星本周/上周 */
	private Object boards() throws JSONException {
		long now = System.currentTimeMillis();
		long[] since = { now - DAY, now - 7 * DAY, now - 30 * DAY, 0 };
		JSONObject o = new JSONObject();
		for (int i = 0; i < 4; i++) {
			JSONArray star = new JSONArray(), cash = new JSONArray(), popular = new JSONArray();
			for (Map.Entry<String, Long> e : sum(since[i], now, "to", "value", r -> !roomOf(r.optString("to")).isEmpty())) {
				star.put(row(e.getKey(), e.getValue(), true));
			}
			for (Map.Entry<String, Long> e : sum(since[i], now, "from", "value", r -> true)) {
				cash.put(row(e.getKey(), e.getValue(), false));
			}
			Map<String, Long> pop = new HashMap<>();
			for (JSONObject r : rooms.values()) {
				pop.put(r.getString("masterId"), (long) fans(r.getString("masterId")));
			}
			for (JSONObject v : visits) {
				if (v.getLong("time") > since[i]) {
					pop.merge(rooms.get(v.getString("roomId")).getString("masterId"), 1L, Long::sum);
				}
			}
			for (Map.Entry<String, Long> e : sorted(pop)) {
				popular.put(row(e.getKey(), e.getValue(), true));
			}
			o.put(String.valueOf(1 + i), star).put(String.valueOf(5 + i), cash).put(String.valueOf(9 + i), popular);
		}
		for (int w = 0; w < 2; w++) {
			JSONArray stars = new JSONArray(), gifts = seed.getJSONArray("gifts");
			for (int i = 0; i < gifts.length(); i++) {
				JSONObject g = gifts.getJSONObject(i);
				String giftId = g.getString("giftId");
				if (!lucky(g)) {
					continue;
				}
				List<Map.Entry<String, Long>> top = sum(now - (w + 1) * 7 * DAY, now - w * 7 * DAY, "to", "num",
						r -> giftId.equals(r.optString("giftId")) && !roomOf(r.optString("to")).isEmpty());
				if (!top.isEmpty()) {
					stars.put(row(top.get(0).getKey(), top.get(0).getValue(), true).put("image", img("gift" + giftId))
							.put("giftName", g.getString("giftName")).put("giftNum", String.valueOf(top.get(0).getValue())));
				}
			}
			o.put(String.valueOf(13 + w), stars);
		}
		return o;
	}

	/** 时间在 (from, to] 内、符合 filter 的送礼记录，按 by 分组累加 what，从大到小 */
	private List<Map.Entry<String, Long>> sum(long from, long to, String by, String what, Predicate<JSONObject> filter) {
		Map<String, Long> m = new HashMap<>();
		for (JSONObject r : records) {
			long t = r.optLong("time");
			if (t > from && t <= to && filter.test(r)) {
				m.merge(r.optString(by), r.optLong(what), Long::sum);
			}
		}
		return sorted(m);
	}

	private static List<Map.Entry<String, Long>> sorted(Map<String, Long> m) {
		List<Map.Entry<String, Long>> list = new ArrayList<>(m.entrySet());
		list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
		return list;
	}

	/** 榜单一行；主播的 fanLevel 填主播等级 */
	private JSONObject row(String id, long value, boolean anchor) {
		JSONObject u = users.get(id);
		return json("roomId", roomOf(id), "user_num", u.optString("masterNo"), "image", img("user" + id), "name",
				u.optString("userName"), "fanLevel", String.valueOf(u.optInt(anchor ? "masterLevel" : "fanLevel")),
				"attractive", String.valueOf(value));
	}

	/** 带令牌的用户（首次出现时创建），无令牌为 null */
	private JSONObject who(Map<String, String> p) throws JSONException {
		String inf = p.getOrDefault("ppinf", "");
		if (inf.isEmpty()) {
			return null;
		}
		String name = inf.startsWith("pp_") ? inf.substring(3) : "";
		if (name.isEmpty() || !("md_" + name).equals(p.get("ppmdig")) || !("rd_" + name).equals(p.get("pprdig"))) {
			throw new Fail("100002", "登录已失效，请重新登录");
		}
		for (JSONObject u : users.values()) {
			if (name.equals(u.optString("name"))) {
				return u;
			}
		}
		JSONObject n = seed.getJSONObject("newUser");
		String id = String.valueOf(Math.abs(name.hashCode()));
		JSONObject u = json("userId", id, "name", name, "userName", name, "masterNo", id, "jinbi", n.getLong("jinbi"),
				"jindou", n.getLong("jindou"), "fanLevel", n.getInt("fanLevel"), "stock",
				new JSONObject(n.getJSONObject("stock").toString()));
		users.put(id, u);
		return u;
	}

	private JSONObject me(Map<String, String> p) throws JSONException {
		JSONObject u = who(p);
		if (u == null) {
			throw new Fail("100001", "请先登录");
		}
		return u;
	}

	/** 返回给应用的用户信息 */
	private JSONObject pub(JSONObject u) throws JSONException {
		int vip = vip(u);
		return json("userId", u.getString("userId"), "userName", u.optString("userName"), "masterNo",
				u.optString("masterNo"), "jinbi", u.optLong("jinbi"), "jindou", u.optLong("jindou"), "fanLevel",
				u.optInt("fanLevel"), "masterLevel", u.optInt("masterLevel"), "icon", img("user" + u.getString("userId")),
				"vipType", vip, "vipEnd", vip == 0 ? "" : LocalDate.ofEpochDay(u.getLong("vipEnd") / DAY).toString());
	}

	/** 线上的用户对象（聊天消息的 user / toUser）；游客以 "-" 开头 */
	private JSONObject wire(String id, String roomId) {
		JSONObject u = users.getOrDefault(id, new JSONObject()), r = rooms.get(roomId), roles = u.optJSONObject("roles");
		int role = r.optString("masterId").equals(id) ? 1 : roles == null ? 0 : roles.optInt(roomId);
		return json("masterId", id, "masterNick", users.containsKey(id) ? u.optString("userName") : "游客" + id.substring(1),
				"masterNo", u.optString("masterNo"), "fanLevel", u.optInt("fanLevel"), "masterLevel",
				u.optInt("masterLevel"), "vipType", vip(u), "userType", u.optInt("userType"), "roomRole", role, "agent",
				u.optInt("agent"));
	}

	/** 正在直播的房间的本场直播号，不在直播时为空 */
	private static String liveId(JSONObject r) {
		return r.optBoolean("living") ? r.optString("liveId", r.optString("roomId") + "01") : "";
	}

	private static int vip(JSONObject u) {
		return u.optLong("vipEnd") > System.currentTimeMillis() ? u.optInt("vipType") : 0;
	}

	private int fans(String masterId) {
		int n = users.get(masterId).optInt("fans");
		for (JSONObject u : users.values()) {
			JSONObject subs = u.optJSONObject("subs");
			n += subs != null && subs.has(masterId) ? 1 : 0;
		}
		return n;
	}

	private String roomOf(String masterId) {
		for (JSONObject r : rooms.values()) {
			if (r.optString("masterId").equals(masterId)) {
				return r.optString("roomId");
			}
		}
		return "";
	}

	private JSONObject room(String roomId) {
		JSONObject r = rooms.get(roomId == null ? "" : roomId);
		if (r == null) {
			throw new Fail("100004", "房间不存在");
		}
		return r;
	}

	private JSONObject gift(String giftId) throws JSONException {
		JSONArray a = seed.getJSONArray("gifts");
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString("giftId").equals(giftId)) {
				return a.getJSONObject(i);
			}
		}
		throw new Fail("100004", "礼物不存在");
	}

	private JSONObject giftJson(JSONObject g) throws JSONException {
		return json("giftId", g.getString("giftId"), "giftName", g.getString("giftName"), "giftIcon",
				img("gift" + g.getString("giftId")), "giftPrice", g.getLong("giftPrice"), "mgiftType",
				g.getString("mgiftType"));
	}

	/** 礼物的类型在种子数据里标为 lucky */
	private boolean lucky(JSONObject g) throws JSONException {
		JSONArray types = seed.getJSONArray("giftTypes");
		for (int i = 0; i < types.length(); i++) {
			JSONObject t = types.getJSONObject(i);
			if (t.getString("typeId").equals(g.getString("mgiftType"))) {
				return t.optBoolean("lucky");
			}
		}
		return false;
	}

	private static void pay(JSONObject u, long cost) throws JSONException {
		if (u.optLong("jinbi") < cost) {
			throw new Fail("200000", "乐币不足，请充值");
		}
		add(u, "jinbi", -cost);
	}

	private static void add(JSONObject u, String key, long n) throws JSONException {
		u.put(key, u.optLong(key) + n);
	}

	/** 正整数参数；空、非数字、不大于 0 时失败 */
	private static long positive(String s, String what) {
		if (s == null || s.trim().isEmpty()) {
			throw new Fail("100003", "请输入" + what);
		}
		try {
			long n = Long.parseLong(s.trim());
			if (n > 0) {
				return n;
			}
		} catch (NumberFormatException e) {
			throw new Fail("100003", what + "不正确");
		}
		throw new Fail("100003", what + "必须大于0");
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 子对象（没有时建一个空的） */
	private static JSONObject sub(JSONObject o, String key) throws JSONException {
		JSONObject v = o.optJSONObject(key);
		if (v == null) {
			o.put(key, v = new JSONObject());
		}
		return v;
	}

	/** 键按值（时间）从大到小 */
	private static List<String> recent(JSONObject m) {
		List<String> keys = new ArrayList<>();
		for (Iterator<String> it = m.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		keys.sort((a, b) -> Long.compare(m.optLong(b), m.optLong(a)));
		return keys;
	}

	private String img(String name) {
		return base + "/img/" + name + ".png";
	}

	/** 没有 obj 的成功回答不带 obj */
	private synchronized String answer(Api api, Map<String, String> p) {
		try {
			return json("code", "000000", "msg", "", "obj", api.call(p)).toString();
		} catch (Fail f) {
			return json("code", f.code, "msg", f.getMessage()).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return json("code", "999999", "msg", "系统繁忙，请稍后再试").toString();
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
		Map<String, String> p = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery(), body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		for (String kv : ((q == null ? "" : q) + "&" + body).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		}
		byte[] out;
		int status = 200;
		if (down.contains(path)) {
			status = 500;
			out = "down".getBytes(UTF_8);
		} else if (path.startsWith("/img/")) {
			out = png(0x808080 | path.hashCode() & 0x7f7f7f);
			type = "image/png";
		} else if (path.equals("/apk/show.apk")) {
			out = "not a real apk".getBytes(UTF_8);
			type = "application/vnd.android.package-archive";
		} else if (apis.containsKey(path)) {
			out = answer(apis.get(path), p).getBytes(UTF_8);
		} else {
			status = 404;
			out = "not found".getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** 16x16 的纯色 PNG */
	private static byte[] png(int rgb) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < 16; y++) {
				z.write(0);
				for (int x = 0; x < 16; x++) {
					z.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(png, "IHDR", new byte[] { 0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(png);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(UTF_8));
		crc.update(data);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
