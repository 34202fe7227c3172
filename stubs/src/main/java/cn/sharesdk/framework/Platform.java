// Plain stand-in for ShareSDK's platform (third-party sign-in, not available here): showUser authorizes
// at once and completes with action 8 (user info); no platform client is installed here.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * 第三方平台替身：showUser 立即以 action 8 完成，账号 id 由平台名得出
 */
public abstract class Platform {

	private static final int ACTION_USER_INFOR = 8;

	private final String mName;
	private final PlatformDb mDb = new PlatformDb();
	private PlatformActionListener mListener;

	protected Platform(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public PlatformDb getDb() {
		return mDb;
	}

	/** 这里没有安装任何平台的客户端 */
	public boolean isClientValid() {
		return false;
	}

	/** 清除已保存的授权 */
	public void removeAccount() {
		mDb.userId = null;
		mDb.userName = null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/** 替身没有客户端可用，SSO 设置不起作用 */
	public void SSOSetting(boolean disable) {
	}

	/** 授权并取用户信息，结果交给监听器 */
	public void showUser(String account) {
		mDb.userId = String.valueOf(Math.abs(mName.hashCode()));
		mDb.userName = mName + "用户";
		if (mListener != null) {
			mListener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
		}
	}
}
