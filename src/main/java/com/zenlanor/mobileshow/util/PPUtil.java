/*
 * Wraps the passport SDK login for the app and keeps the local user store in step with it. It
 * reads the signed-in user through UserDBUtil, reconciles that record with the passport account
 * state, and shows a login dialog that opens the passport login screen, including QQ, Sina Weibo
 * and WeChat login through ShareSDK. Each successful login passes the three tokens (ppinf, ppmdig,
 * pprdig) to a user-info request and then to the application's LoginCheckListener. Only then is
 * the user saved, broadcast through LoginObservable and reported to the caller. Every failure ends
 * in logout, which clears both the passport session and the local record.
 */
package com.zenlanor.mobileshow.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zenlanor.lib.net.Request;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.ShowMainApplication;
import com.zenlanor.mobileshow.bean.PPUserBean;
import com.zenlanor.mobileshow.parser.ShowGetUserInfoParser;
import com.zenlanor.mobileshow.request.RequestBuilder;
import com.zenlanor.platformsdk.PassportActivity;
import com.zenlanor.platformsdk.PassportLib;
import com.zenlanor.platformsdk.PassportUILib;
import com.zenlanor.platformsdk.bean.User;
import com.zenlanor.platformsdk.callback.AccountStateCallback;
import com.zenlanor.platformsdk.callback.AuthCallback;
import com.zenlanor.platformsdk.callback.OtherLoginCallBack;
import com.zenlanor.platformsdk.callback.RefreshTokenCallback;
import com.zenlanor.platformsdk.callback.UserInfoCallback;

import java.util.HashMap;

/**
 * PP通行证相关操作类
 */
public class PPUtil {

	/**
	 * Caller-facing result of a login attempt; passportAuth swaps a null instance for a no-op one,
	 * so implementations are optional.
	 */
	public interface LoginCallback {
		public void onLoginSuccess(PPUserBean user);

		public void onLoginFail(String msg);

		public void onCancel();
	}

	/**
	 * Answer from the application-level check; success persists the user, while failure leads to
	 * logout.
	 */
	public interface CheckCallback {
		public void onCheckSuccess();

		public void onCheckFail();
	}

	/**
	 * 监听登录后，若有登录监测回调，须实现这个接口
	 */
	public static interface LoginCheckListener {
		/**
		 * 执行登录监测回调
		 * 
		 * @param checkCallback
		 * @param user
		 */
		public void doCheckCallback(CheckCallback checkCallback, PPUserBean user);
	}

	/**
	 * 获取已登录用户信息
	 */
	public static PPUserBean getLoginedUser() {
		return UserDBUtil.getLoginedUser();
	}

	/**
	 * 判断用户是否已登录
	 */
	public static boolean isLogined() {
		// True only when UserDBUtil returns a stored logged-in user.
		return UserDBUtil.getLoginedUser() != null ? true : false;
	}

	/**
	 * 检查PP用户的登录状态
	 */
	public static void checkPPAccountStatus() {
		// The SDK reports which of three account states applies, and each handler brings the local
		// record into line with it.
		PassportLib.checkAccountState(new AccountStateCallback() {
			@Override
			public void onOtherAppLogedIn(User user) {
				// Tokens are refreshed only when this uid already has a local record; an unknown
				// uid from another app is ignored.
				if (UserDBUtil.getLoginedUserByUid(user.getUid()) != null) {
					final PPUserBean ppUserBean = new PPUserBean();
					ppUserBean.setUid(user.getUid());
					PassportLib.refreshToken(new RefreshTokenCallback() {
						@Override
						public void onSuccess(String ppinf, String ppmdig, String pprdig) {
							L.i("refreshToken:onSuccess", "token refreshed");
							ppUserBean.setPpinf(ppinf);
							ppUserBean.setPpmdig(ppmdig);
							ppUserBean.setPprdig(pprdig);
							ppUserBean.setIslogin("1");

							// The saved bean has the uid, fresh tokens and islogin "1", but no
							// username.
							UserDBUtil.addUser(ppUserBean);
						}

						@Override
						public void onFail(String msg) {
							// A refresh failure means the passport session can't be used, so both
							// the session and the local record are cleared.
							logout();
						}
					});
				}
			}

			@Override
			public void onNeedLogin(String msg) {
				L.i("pputil", "onNeedLogin");
				if (msg.contains("网络不给力")) {
					// 网络问题时保留本地登录状态
					L.i("pputil", "网络不给力");
				} else {
					// Any other need-login message drops the local login.
					logout();
				}
			}

			@Override
			public void onLoggedIn(User user) {
				// 判断本地客户端是否已登录，如未登录则自动登录
				if (!isLogined()) {
					// 直接更新token以自动登录本地客户端
					final PPUserBean ppUserBean = new PPUserBean();
					// The passport side is logged in but the app isn't, so refreshing the token is
					// enough to build a local login without showing any screen.
					ppUserBean.setUid(user.getUid());
					PassportLib.refreshToken(new RefreshTokenCallback() {
						@Override
						public void onSuccess(String ppinf, String ppmdig, String pprdig) {
							L.i("refreshToken:onSuccess", "token refreshed");
							ppUserBean.setPpinf(ppinf);
							ppUserBean.setPpmdig(ppmdig);
							ppUserBean.setPprdig(pprdig);
							ppUserBean.setIslogin("1");

							UserDBUtil.addUser(ppUserBean);
						}

						@Override
						public void onFail(String msg) {
							logout();
						}
					});
				}
			}

		});
	}

	/**
	 * Passes a null callback, which is why the cancel branch below checks for null.
	 */
	public static void showLoginDialog(final Context context) {
		showLoginDialog(context, null);
	}

	/**
	 * 显示登录对话框
	 * 
	 * @param context
	 * @param callback
	 *            登录(注册)回调，用于通知执行相应的后续操作
	 * @param title
	 *            标题
	 * @param content
	 * @param bt1
	 *            左侧按钮值
	 * @param bt2
	 *            右侧按钮值
	 */
	public static void showLoginDialog(final Context context, final LoginCallback callback, String title,
			String content, String bt1, String bt2) {
		// Null or empty values fall back to string resources, and the two-argument overload passes
		// "" for all four, so it always gets the defaults.
		if (TextUtils.isEmpty(title)) {
			title = context.getResources().getString(R.string.mshow_login_dialog_title1);
		}
		if (TextUtils.isEmpty(content)) {
			content = context.getResources().getString(R.string.mshow_login_dialog_content1);
		}
		if (TextUtils.isEmpty(bt1)) {
			bt1 = context.getResources().getString(R.string.mshow_login_dialog_bt1);
		}
		if (TextUtils.isEmpty(bt2)) {
			bt2 = context.getResources().getString(R.string.mshow_login_dialog_bt2);
		}
		Dialog dialog = DialogUtil.createCommonDialog(context, new DialogUtil.CustomDialogCallBack() {

			@Override
			public void OkClick() {
				// The same callback, possibly null, is handed on; passportAuth supplies a no-op in
				// that case.
				passportAuth(context, callback);
			}

			@Override
			public void CancelClick() {
				if (callback != null) {
					callback.onCancel();
				}
			}
		}, title, content, bt1, bt2);
		dialog.show();
	}

	public static void showLoginDialog(final Context context, final LoginCallback callback) {
		showLoginDialog(context, callback, "", "", "", "");
	}

	/**
	 * 跳转到通行证sdk的登陆界面
	 * 
	 * @param context
	 * @param callback2
	 */
	public static void passportAuth(final Context context, LoginCallback callback2) {
		EventReporter2.onPageStart(context, "登陆页面", null);
		// Swapping null for an empty implementation lets every branch below call callback without
		// checking for null.
		final LoginCallback callback = callback2 == null ? new LoginCallback() {
			@Override
			public void onLoginSuccess(PPUserBean user) {
			}

			@Override
			public void onLoginFail(String msg) {
			}

			@Override
			public void onCancel() {
			}
		} : callback2;
		// Both register callbacks and onLoginFailed are empty, so the caller hears nothing on
		// those paths.
		PassportUILib.auth(context, new AuthCallback() {
			@Override
			public void onRegisterSuccess() {
			}

			@Override
			public void onRegisterFailed(String msg) {
			}

			@Override
			public void onLoginFailed(String msg) {
			}

			@Override
			public void onCancel() {
				callback.onCancel();
			}

			@Override
			public void onAutoLoginSuccess(String username, String uid) {
				// Auto-login gives only a username and uid, so tokens must be fetched through
				// refreshToken before the server check can run.
				final PPUserBean ppUserBean = new PPUserBean();
				ppUserBean.setUid(uid);
				ppUserBean.setUsername(username);
				PassportLib.refreshToken(new RefreshTokenCallback() {
					@Override
					public void onSuccess(String ppinf, String ppmdig, String pprdig) {
						L.i("login", "refreshToken:onSuccess");
						// The progress dialog is shown only after the refresh succeeds, so the
						// refresh failure branch has no dialog to dismiss.
						final Dialog progress = DialogUtil.createProgressDialog(context);
						progress.show();
						Request req = RequestBuilder.getShowI_infoRequest(ppinf, ppmdig, pprdig);
						RequestManager.requestData(req, new RequestManager.DataLoadListener() {

							@Override
							public void onSuccess(int statusCode, String content) {
								ShowGetUserInfoParser parser = new ShowGetUserInfoParser(content);
								// A parse that yields no show user counts as a failed login, the
								// same as a network failure.
								if (parser.showuserbean != null) {
									L.i("login", "showlogin:onSuccess:");
									// 添加用户信息
									UserDBUtil.addShowUser(parser.showuserbean);
									ppUserBean.setPpinf(ppinf);
									ppUserBean.setPpmdig(ppmdig);
									ppUserBean.setPprdig(pprdig);
									ppUserBean.setIslogin("1");

									((LoginCheckListener) ShowMainApplication.context).doCheckCallback(new CheckCallback() {

										@Override
										public void onCheckSuccess() {
											L.i("login", "onCheckSuccess");
											// The user is persisted and broadcast only after the
											// application check passes, and then the caller is
											// told.
											UserDBUtil.addUser(ppUserBean);// 数据库
											// 发送登陆成功的action
											LoginObservable.getInstance().logined(ppUserBean);
											callback.onLoginSuccess(ppUserBean);
											progress.dismiss();
										}

										@Override
										public void onCheckFail() {
											L.i("login", "onCheckFail");
											callback.onLoginFail("showlogin:fail");
											logout();
											progress.dismiss();
										}
									}, ppUserBean);
								} else {
									L.i("login", "showlogin:fail");
									progress.dismiss();
									callback.onLoginFail("showlogin:fail");
									logout();
								}
							}

							@Override
							public void onFailure(Throwable error, String content) {
								L.i("login", "showlogin:fail");
								progress.dismiss();
								callback.onLoginFail("showlogin:fail");
								logout();
							}

							@Override
							public void onCacheLoaded(String content) {
							}
						}, 504);
					}

					@Override
					public void onFail(String msg) {
						L.i("login", "pplogin:fail");
						// The failure is reported before logout clears the passport session.
						callback.onLoginFail("pplogin:fail");
						logout();
					}
				});
			}

			@Override
			public void onLoginSuccess(String username, String uid, String ppinf, String ppmdig, String pprdig) {
				L.i("onLoginSuccess", "username" + username + ",uid" + uid);
				// A normal login already delivers all three tokens, so it goes straight to the
				// shared verification, and doLoginCheck dismisses this dialog on every outcome.
				Dialog progress = DialogUtil.createProgressDialog(context);
				progress.show();
				doLoginCheck(callback, username, uid, ppinf, ppmdig, pprdig, progress);
			}

			/**
			 * 第三方登陆
			 */
			@Override
			public void onOtherLogin(final int platformId, final PassportActivity activity) {
				L.i("login", "onOtherLogin,platId" + platformId);
				boolean isSetPlatListener = true;
				Platform plat = null;
				// Platform ids map 1 to QQ, 2 to Sina Weibo and 3 to WeChat.
				if (platformId == 1) {
					plat = new QQ(context);
				} else if (platformId == 2) {
					plat = new SinaWeibo(context);
				} else if (platformId == 3) {
					plat = new Wechat(context);

					// Only WeChat is checked for an installed client; when it is missing a toast
					// is shown and no listener is attached.
					if (!plat.isClientValid()) {
						UIHelper.toast(context, "未安装客户端");
						isSetPlatListener = false;
					}
				}

				// Clearing any cached authorization for the platform makes the user authorize
				// again.
				plat.removeAccount();
				if (isSetPlatListener) {
					plat.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onError(Platform platform, int errorCode, Throwable throwable) {
							L.e("login", "onError:" + throwable.getMessage());
							UIHelper.toastAsync(context, throwable.getMessage());
						}

						@Override
						public void onComplete(final Platform plat, int action, HashMap<String, Object> data) {
							L.e("login", "onComplete" + "platName:" + plat.getName() + ",UserId:" + plat.getDb().getUserId()
									+ ",UserName:" + plat.getDb().getUserName());
							L.e("login", "onComplete" + ",Platform" + plat);

							// Only action 8 goes on to the passport login; other completions are
							// only logged.
							if (action == 8) {
								// The listener may run off the main thread, and dialogs must be
								// created on the UI thread, so the work is posted to the main
								// looper.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										final Dialog progress = DialogUtil.createProgressDialog(context);
										progress.show();
										// The platform's user id and user name become platId and
										// nickName for the passport exchange.
										otherLogin(progress, callback, activity, plat.getDb().getUserId(), plat.getDb().getUserName(), platformId);
									}
								});
							}
						}

						@Override
						public void onCancel(Platform platform, int action) {
						}
					});
				}
				plat.SSOSetting(false);
				// Starts the platform request for the user's info; its outcome arrives through the
				// listener above.
				plat.showUser(null);
			}
		});
	}

	/**
	 * 退出登陆并清除本地登陆数据
	 */
	public static void logout() {
		// Ends the passport session first, then marks the local user as logged out.
		PassportLib.exit();
		UserDBUtil.logoutUser();
	}

	/**
	 * 第三方登陆成功后的操作
	 * 
	 * @param progress
	 * @param loginCallback
	 * @param activity
	 * @param platId
	 * @param nickName
	 * @param platformId
	 */
	public static void otherLogin(final Dialog progress, final LoginCallback loginCallback, PassportActivity activity, String platId, String nickName, int platformId) {
		// Passport turns the third-party identity into a passport account and its three tokens.
		PassportLib.otherLogin(activity, platId, platformId, nickName, new OtherLoginCallBack() {
			@Override
			public void onSuccess(final String username, final String uid, final String ppinf, final String ppmdig, final String pprdig) {
				L.i("login", "onSuccess," + "用户名：" + username + ",UID：" + uid);
				// The returned User is not read; its success only gates the shared verification.
				PassportLib.getUserInfo(uid, new UserInfoCallback() {
					@Override
					public void onSuccess(User user) {
						doLoginCheck(loginCallback, username, uid, ppinf, ppmdig, pprdig, progress);
					}

					@Override
					public void onFail(String error) {
						// Failures on this path dismiss the dialog and show a toast, but they do
						// not call loginCallback or logout.
						progress.dismiss();
						L.i("login", "getUserInfo,onFail," + error);
						UIHelper.toast(ShowMainApplication.context, "登录失败:" + error);
					}
				});
			}

			@Override
			public void onFailed(String error) {
				progress.dismiss();
				L.i("login", "otherLogin,onFailed," + error);
				UIHelper.toast(ShowMainApplication.context, "登录失败:" + error);
			}
		});
	}

	/**
	 * Shared final step for normal and third-party logins. It expects progress to be already
	 * showing and loginCallback to be non-null, and it dismisses progress on every outcome. It
	 * also needs ShowMainApplication.context to implement LoginCheckListener, or the cast throws
	 * ClassCastException.
	 */
	static void doLoginCheck(final LoginCallback loginCallback, final String uname, final String uid, final String ppinf,
			final String ppmdig, final String pprdig, final Dialog progress) {
		// 登录后校验信息
		Request req = RequestBuilder.getShowI_infoRequest(ppinf, ppmdig, pprdig);
		RequestManager.requestData(req, new RequestManager.DataLoadListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				// The response body is parsed, and a null showuserbean is the failure signal.
				ShowGetUserInfoParser parser = new ShowGetUserInfoParser(content);
				if (parser.showuserbean != null) {
					L.i("login", "showlogin:onSuccess");
					// 添加用户信息
					UserDBUtil.addShowUser(parser.showuserbean);
					// Unlike the refresh paths, this bean carries the username as well as the uid
					// and tokens.
					final PPUserBean ppUserBean = new PPUserBean();
					ppUserBean.setUsername(uname);
					ppUserBean.setUid(uid);
					ppUserBean.setPpinf(ppinf);
					ppUserBean.setPpmdig(ppmdig);
					ppUserBean.setPprdig(pprdig);
					ppUserBean.setIslogin("1");

					((LoginCheckListener) ShowMainApplication.context).doCheckCallback(new CheckCallback() {

						@Override
						public void onCheckSuccess() {
							L.i("login", "onCheckSuccess");
							UserDBUtil.addUser(ppUserBean);
							LoginObservable.getInstance().logined(ppUserBean);
							loginCallback.onLoginSuccess(ppUserBean);
							progress.dismiss();
						}

						@Override
						public void onCheckFail() {
							// The failure is reported first, then the session is cleared and the
							// dialog is dismissed last.
							L.i("login", "onCheckFail");
							loginCallback.onLoginFail("showlogin:fail");
							logout();
							progress.dismiss();
						}
					}, ppUserBean);
				} else {
					L.i("login", "showlogin:fail");
					progress.dismiss();
					loginCallback.onLoginFail("showlogin:fail");
					logout();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A network or request failure takes the same path as an empty parse: dismiss,
				// report "showlogin:fail", then logout.
				L.i("login", "showlogin:fail");
				progress.dismiss();
				loginCallback.onLoginFail("showlogin:fail");
				logout();
			}

			@Override
			public void onCacheLoaded(String content) {
			}
		}, 504);
	}

}
