// Working replacement for the passport SDK's network helper: the device's IPv4 address.
package com.zenlanor.platformsdk.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 网络工具
 */
public class Utils {

	/** 本机第一个非回环 IPv4 地址，没有时为空串 */
	public static String getLocalIPV4() throws SocketException {
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(ni.getInetAddresses())) {
				if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
					return address.getHostAddress();
				}
			}
		}
		return "";
	}
}
