package com.zenlanor.mobileshow.chat;

import android.os.Handler;
import android.os.Looper;

import com.zenlanor.mobileshow.bean.User;
import com.zenlanor.mobileshow.bean.message.RoomMessage;
import com.zenlanor.mobileshow.util.L;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 房间聊天的 socket 客户端。
 *
 * 协议：TCP，每行一个 UTF-8 的 JSON 对象，type 为类型。
 * 客户端发出：
 *   {"type":"ENTER","roomId":"1001","token":"..."}      连接后的第一行（token 即房间数据的 liveInfo.token）
 *   {"type":"SPEAK","content":"你好"}                    对大家说
 *   {"type":"SPEAK","content":"你好","toId":"2002","subType":0}   对某人说；subType 12 为私聊
 *   {"type":"SIGN","userId":"..","masterId":"..","roomId":"..","ip":".."}
 *   {"type":"USER_LIST","page":1,"size":20}
 * 服务端发出：错误 {"type":"ERROR","code":112,"msg":"..."}，或 type 为 RoomMessage.MsgType 常量名的消息。
 * 各消息都可带 user / toUser（发起人 / 对象）= {"masterId","masterNick","masterNo","fanLevel",
 * "masterLevel","vipType","userType","roomRole","agent"}（后六项为整数）和 content（显示的文字）；
 * 各类型自己的字段（类里名为 type 的整数字段在线上叫 subType）：
 *   ENTER_OR_EXIT subType(21 进入), enterEffect("1" 有特效), enterEffectPath
 *   GIFT gift{userId,userName,toUserId,toUserName,giftName,giftCount}
 *   SERVER_NOTICE subType(1 礼物跑道), timestamp, userName, toUserName, giftName, giftCount, roomId
 *   SPEAK subType(12 私聊，发给双方), content, user, toUser（公聊时 toUser 省略）
 *   FORCE_EXIT / SILENCE / RELIEVE_SILENCE / SET_ROLE user（操作人）, toUser（被操作人）
 *   SITE_FORBIDDEN_IP targetUserId, toUser（被封的人）    USER_UPGRADE userId, user（升级的人）
 *   LUCKY_GIFT_CHAT userId（中奖人）, content    USER_LIST ucount, users[user...]    CORRECTION currentRoomUserCount
 *   LIVE_START urlRTMP, liveId      OPEN_OR_CLOSE_MMICROPHONE isMute(1 静音)
 *   CHANGE_NAME userId, name        TRANSFER_AUDIENCE roomId       BROADCAST roomId, user, content
 *   LUCKY_GIFT_EFFECT lists[{count,giftNum}]     ADD_DEL_SUB masterId, count
 *   SIGNSTATUS status(布尔)   SIGNCOUNT usercount   SIGNPRIZE name, rank, coin
 *   KUCUNGIFT gifts[{giftId,number}]
 *   LUCKLOTTER subType(2 通知/3 奖池/4 开奖), msg, disNextOpenSec, lotteryPool, sendCount
 *   ROOM_NOTICE / SYSTEM_NOTICE / LIVE_FINISH / OPEN_OR_CLOSE_PUBLIC_CHAT / STREAM_INTERRUPT content
 *
 * 连接和写都在一个单线程 executor 上按顺序执行，读在各连接自己的线程上；消息和错误（连接失败为 101）在主线程交给 MessageCallback。
 */
public class MessageEngine {
	private static final String TAG = "MessageEngine";

	/** 连接参数，来自房间数据的 chatInfo */
	public static class MessageEngineParam {
		public String roomId, serverAddress, serverPort, token;
	}

	public interface MessageCallback {
		void onReceiveMessage(RoomMessage msg);

		void onReceiveError(int errorCode, String error);
	}

	/** 点击聊天行里的用户：isMaster 为发起人，否则为对象 */
	public interface UserClickCallbackListener {
		void onUserClick(RoomMessage msg, boolean isMaster);
	}

	/** 观众列表一行的操作 */
	public interface AudienceUserClickCallbackListener {
		void onGift(User user);

		boolean onCanKick(User user);

		boolean onSelf(User user);

		void onPublicChat(User user);

		void onPrivateChat(User user);

		void onKick(User user);
	}

	private final ExecutorService mWriter = Executors.newSingleThreadExecutor();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private MessageCallback mCallback;
	private MessageEngineParam mParam;
	/** 当前连接；旧连接读到的消息不再交出 */
	private volatile Socket mSocket;
	/** 只在写线程上用 */
	private Writer mOut;

	public void setMessageCallback(MessageCallback callback) {
		mCallback = callback;
	}

	public void setMessageEngineParam(MessageEngineParam param) {
		mParam = param;
	}

	/** 关掉旧连接，连接 param 的地址并进房 */
	public void connectSocket() {
		final MessageEngineParam p = mParam;
		final JSONObject enter = json("type", "ENTER", "roomId", p.roomId, "token", p.token);
		mWriter.execute(new Runnable() {
			@Override
			public void run() {
				closeSocket();
				try {
					final Socket s = new Socket(p.serverAddress, Integer.parseInt(p.serverPort));
					mOut = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
					mSocket = s;
					write(enter);
					new Thread(new Runnable() {
						@Override
						public void run() {
							read(s);
						}
					}, "MessageEngine-reader").start();
				} catch (Exception e) {
					L.e(TAG, "connect " + p.serverAddress + ":" + p.serverPort + " failed: " + e);
					// 连不上时按错误 101（聊天服务异常）告诉房间
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!mWriter.isShutdown()) {
								mCallback.onReceiveError(101, null);
							}
						}
					});
				}
			}
		});
	}

	public void speakInPublicMsg(String content) {
		send("type", "SPEAK", "content", content);
	}

	/** isPrivate 为私聊（subType 12），否则是公聊里对 toId 说 */
	public void speakToSomeoneInPublic(String content, String toId, String toNick, boolean isPrivate) {
		send("type", "SPEAK", "content", content, "toId", toId, "subType", isPrivate ? 12 : 0);
	}

	public void onSign(String userId, String masterId, String roomId, String ip) {
		send("type", "SIGN", "userId", userId, "masterId", masterId, "roomId", roomId, "ip", ip);
	}

	public void requestAudienceList(int pageNo, int pageSize) {
		send("type", "USER_LIST", "page", pageNo, "size", pageSize);
	}

	/** 关闭连接，之后不再交出消息 */
	public void shutDownEngine() {
		mWriter.execute(new Runnable() {
			@Override
			public void run() {
				closeSocket();
			}
		});
		mWriter.shutdown();
	}

	private static JSONObject json(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return new JSONObject(map);
	}

	private void send(Object... keyValues) {
		final JSONObject line = json(keyValues);
		mWriter.execute(new Runnable() {
			@Override
			public void run() {
				write(line);
			}
		});
	}

	/** 在写线程上；未连接时丢弃 */
	private void write(JSONObject line) {
		if (mOut == null) {
			return;
		}
		try {
			mOut.write(line + "\n");
			mOut.flush();
		} catch (IOException e) {
			L.e(TAG, "write failed: " + e);
		}
	}

	private void closeSocket() {
		Socket s = mSocket;
		mSocket = null;
		mOut = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				L.e(TAG, "close failed: " + e);
			}
		}
	}

	/** 读线程：逐行解析，交到主线程；坏行记日志后跳过 */
	private void read(final Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				try {
					JSONObject o = new JSONObject(line);
					final boolean isError = "ERROR".equals(o.optString("type"));
					final RoomMessage msg = isError ? null : RoomMessage.parse(o);
					final int code = o.optInt("code");
					final String error = o.optString("msg");
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (s != mSocket || mWriter.isShutdown()) {
								return;
							}
							if (isError) {
								mCallback.onReceiveError(code, error);
							} else {
								mCallback.onReceiveMessage(msg);
							}
						}
					});
				} catch (Exception e) {
					L.e(TAG, "bad line " + line + ": " + e);
				}
			}
		} catch (IOException e) {
			L.d(TAG, "connection closed: " + e);
		}
	}
}
