/*
 * Starts the working replacements of the show server and the chat server once per JVM (class loader) for
 * the tests and the start: the chat server on an ephemeral 127.0.0.1 port, the show server on
 * the port of the system property "mobileshow.server" (default http://127.0.0.1:18080), as MainConfig reads it.
 */
package com.zenlanor.stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;

/** 两个服务器替身的启动与复位 */
public final class StubServers {
	public static ShowServer show;
	private static ChatServer chat;

	private StubServers() {
	}

	/** 启动两个服务器；已启动时什么也不做 */
	public static synchronized void start() {
		if (show != null) {
			return;
		}
		try {
			chat = new ChatServer();
			show = new ShowServer(chat, URI.create(System.getProperty("mobileshow.server", "http://127.0.0.1:18080")).getPort());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** 回到种子数据的状态并断开所有聊天连接（未启动时先启动） */
	public static synchronized void reset() {
		start();
		show.reset();
		chat.reset();
	}
}
