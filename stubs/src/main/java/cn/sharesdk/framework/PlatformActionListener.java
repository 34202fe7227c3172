// Plain stand-in for ShareSDK's platform action listener (not available here).
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * 平台操作结果
 */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> data);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}
