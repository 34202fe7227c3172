/*
 * Working replacement for the chat server (not available here): TCP on 127.0.0.1, one UTF-8 JSON object a
 * line, as com.zenlanor.mobileshow.chat.MessageEngine speaks it. A connection joins a room with ENTER and
 * a token from issueToken (else ERROR 106 and the connection ends); rooms relay public speech to every
 * member and private speech (subType 12) to its two ends, keep visitors (user id starting with "-") to 10
 * characters (112) and one speech per 30 seconds (110), and answer audience pages (USER_LIST). The anchor
 * of a live room (setAnchor, by the show server) can be spoken to without a connection of its own.
 * Entering and leaving push the member count (CORRECTION). SIGN is answered by the show server's sign
 * call. The show server pushes every other message through push / pushToUser / pushAll.
 */
package com.zenlanor.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** 聊天服务器的替身：房间、成员、token、发言转发、观众列表 */
public class ChatServer {
	private record Ticket(String roomId, JSONObject user) {
	}

	/** 一个连接；写按连接加锁 */
	private static final class Client {
		final Socket socket;
		final Writer out;
		volatile String roomId;
		JSONObject user;
		long lastSpeak;

		Client(Socket s) throws IOException {
			socket = s;
			out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
		}

		String id() {
			return user.optString("masterId");
		}

		synchronized void send(JSONObject msg) {
			try {
				out.write(msg + "\n");
				out.flush();
			} catch (IOException e) {
				// 对方已断开：读线程会把它移出房间
			}
		}

		void error(int code, String msg) {
			send(json("type", "ERROR", "code", code, "msg", msg));
		}
	}

	private final ServerSocket server;
	private final Map<String, Ticket> tickets = new HashMap<>();
	/** 房间 id -> 进房顺序的成员 */
	private final Map<String, List<Client>> rooms = new HashMap<>();
	private final Set<Client> clients = new HashSet<>();
	/** 房间 id -> 正在直播的主播（主播端不连这里） */
	private final Map<String, JSONObject> anchors = new HashMap<>();

	public ChatServer() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					daemon(() -> serve(s), "chat-client");
				} catch (IOException e) {
					return;
				}
			}
		}, "chat-accept");
	}

	public int port() {
		return server.getLocalPort();
	}

	/** 登记一个将进房的成员，返回 ENTER 要带的 token */
	public synchronized String issueToken(String roomId, JSONObject user) {
		String token = UUID.randomUUID().toString();
		tickets.put(token, new Ticket(roomId, user));
		return token;
	}

	/** 房间开播（user 为主播）或下播（null） */
	public synchronized void setAnchor(String roomId, JSONObject user) {
		anchors.put(roomId, user);
	}

	public void push(String roomId, JSONObject msg) {
		for (Client c : members(roomId, null)) {
			c.send(msg);
		}
		// 被踢的人收到 FORCE_EXIT 后不再是房间成员，再发消息就被当作未进房（106）
		JSONObject kicked = msg.optJSONObject("toUser");
		if ("FORCE_EXIT".equals(msg.optString("type")) && kicked != null) {
			List<Client> gone;
			synchronized (this) {
				gone = members(roomId, kicked.optString("masterId"));
				for (Client c : gone) {
					rooms.get(roomId).remove(c);
					c.roomId = null;
				}
			}
			if (!gone.isEmpty()) {
				pushCount(roomId);
			}
		}
	}

	public void pushToUser(String roomId, String userId, JSONObject msg) {
		for (Client c : members(roomId, userId)) {
			c.send(msg);
		}
	}

	public void pushAll(JSONObject msg) {
		List<String> ids;
		synchronized (this) {
			ids = new ArrayList<>(rooms.keySet());
		}
		for (String roomId : ids) {
			pushToUser(roomId, null, msg);
		}
	}

	/** 断开所有连接，忘掉 token */
	public synchronized void reset() {
		for (Client c : clients) {
			try {
				c.socket.close();
			} catch (IOException e) {
				// 已关闭
			}
		}
		clients.clear();
		rooms.clear();
		tickets.clear();
	}

	/** 房间里的连接数 */
	public int count(String roomId) {
		return members(roomId, null).size();
	}

	/** 房间成员的副本；userId 不为 null 时只取该用户 */
	private synchronized List<Client> members(String roomId, String userId) {
		List<Client> list = new ArrayList<>();
		for (Client c : rooms.getOrDefault(roomId, new ArrayList<>())) {
			if (userId == null || userId.equals(c.id())) {
				list.add(c);
			}
		}
		return list;
	}

	private void pushCount(String roomId) {
		push(roomId, json("type", "CORRECTION", "currentRoomUserCount", count(roomId)));
	}

	/** 连接的读线程：逐行处理；进房失败时读完对方的输入再关 */
	private void serve(Socket s) {
		Client c = null;
		try (Socket socket = s) {
			c = new Client(s);
			synchronized (this) {
				clients.add(c);
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!handle(c, line)) {
					s.shutdownOutput();
					while (in.readLine() != null) {
						// 丢弃
					}
					break;
				}
			}
		} catch (IOException e) {
			// 连接断开
		} finally {
			if (c != null) {
				leave(c);
			}
		}
	}

	/** 处理一行；返回 false 表示结束这个连接 */
	private boolean handle(Client c, String line) {
		JSONObject o;
		try {
			o = new JSONObject(line);
		} catch (JSONException e) {
			c.error(102, "消息解析失败");
			return true;
		}
		String type = o.optString("type");
		if (c.roomId == null) {
			Ticket t;
			synchronized (this) {
				t = tickets.get(o.optString("token"));
			}
			if (!"ENTER".equals(type) || t == null || !t.roomId.equals(o.optString("roomId"))) {
				c.error(106, "身份验证失败，请重新进入房间");
				return false;
			}
			enter(c, t);
		} else if ("SPEAK".equals(type)) {
			speak(c, o);
		} else if ("USER_LIST".equals(type)) {
			userList(c, o.optInt("page", 1), o.optInt("size", 20));
		}
		// SIGN：签到的状态、人数和奖励由秀场服务器的签到接口推送，这里不回
		return true;
	}

	private void enter(Client c, Ticket t) {
		synchronized (this) {
			c.roomId = t.roomId;
			c.user = t.user;
			rooms.computeIfAbsent(t.roomId, k -> new ArrayList<>()).add(c);
		}
		push(t.roomId, json("type", "ENTER_OR_EXIT", "subType", 21, "user", t.user));
		pushCount(t.roomId);
	}

	private void speak(Client c, JSONObject o) {
		String content = o.optString("content");
		String toId = o.optString("toId");
		boolean isPrivate = o.optInt("subType") == 12;
		if (content.isEmpty()) {
			c.error(111, "发言内容不能为空");
			return;
		}
		if (c.id().startsWith("-")) {
			long now = System.currentTimeMillis();
			if (content.codePointCount(0, content.length()) > 10) {
				c.error(112, "游客发言不能超过10个字");
				return;
			}
			if (now - c.lastSpeak < 30000) {
				c.error(110, "游客发言间隔是30秒");
				return;
			}
			c.lastSpeak = now;
		}
		List<Client> to = toId.isEmpty() ? new ArrayList<>() : members(c.roomId, toId);
		JSONObject anchor;
		synchronized (this) {
			anchor = anchors.get(c.roomId);
		}
		JSONObject toUser = !to.isEmpty() ? to.get(0).user
				: anchor != null && toId.equals(anchor.optString("masterId")) ? anchor : null;
		if ((isPrivate || !toId.isEmpty()) && toUser == null) {
			c.error(115, "聊天对象不在房间里");
			return;
		}
		JSONObject msg = json("type", "SPEAK", "subType", isPrivate ? 12 : 0, "content", content, "user", c.user,
				"toUser", toUser);
		if (!isPrivate) {
			push(c.roomId, msg);
			return;
		}
		if (!to.contains(c)) {
			c.send(msg);
		}
		for (Client r : to) {
			r.send(msg);
		}
	}

	/** 观众列表的第 page 页（从 1 起），ucount 为房间人数 */
	private void userList(Client c, int page, int size) {
		List<Client> all = members(c.roomId, null);
		List<JSONObject> users = new ArrayList<>();
		for (int i = Math.max(0, (page - 1) * size); i < Math.min(all.size(), page * size); i++) {
			users.add(all.get(i).user);
		}
		c.send(json("type", "USER_LIST", "ucount", all.size(), "users", users));
	}

	private void leave(Client c) {
		boolean removed;
		synchronized (this) {
			clients.remove(c);
			List<Client> list = rooms.get(c.roomId);
			removed = list != null && list.remove(c);
		}
		if (removed) {
			pushCount(c.roomId);
		}
	}

	/** 键值对成 JSON，值为 null 的键省略（秀场服务器也用） */
	static JSONObject json(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			if (keyValues[i + 1] != null) {
				map.put((String) keyValues[i], keyValues[i + 1]);
			}
		}
		return new JSONObject(map);
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}
}
