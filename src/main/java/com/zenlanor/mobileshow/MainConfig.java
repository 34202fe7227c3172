/*
 * Reads the server address once from a system property, or uses the local default, and exposes it
 * as the same value under three URL names.
 */
package com.zenlanor.mobileshow;

/**
 * 服务器地址配置
 */
public class MainConfig {

	/** 系统属性 mobileshow.server 指向秀场服务器，未设置时用本机 */
	private static final String SERVER = System.getProperty("mobileshow.server", "http://127.0.0.1:18080");

	public static final String BaseURL = SERVER;
	public static final String BaseShowURL = SERVER;
	public static final String BasePushUrl = SERVER;
}
