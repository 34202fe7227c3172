/*
 * Hosts the main screen: a bottom radio group swaps one of four fragments into the content area,
 * and at start the activity syncs the user, watches login changes to refresh push tags, and asks
 * the server for version info. When the server's version is newer than the installed one, an
 * update dialog is shown according to the update type. Accepting it downloads the package into the
 * app's files directory under a temporary name, renames it when complete, checks its package name
 * and signatures against this app, then hands it to the system installer. The static update type
 * and package URL are filled by the version response and read later by the dialog callbacks, so
 * the download depends on that response having arrived first. The time of the last dialog answer
 * is stored in shared preferences to space out periodic reminders.
 */
package com.zenlanor.mobileshow.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zenlanor.lib.net.RequestHttpClient;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.lib173.fragment.headerpage.ShowHeaderPageFragment;
import com.zenlanor.mobileshow.PushInit;
import com.zenlanor.mobileshow.R;
import com.zenlanor.mobileshow.SyncUserData;
import com.zenlanor.mobileshow.bean.ShowMySubBean;
import com.zenlanor.mobileshow.bean.VersionInfo;
import com.zenlanor.mobileshow.fragment.ShowRankTabFragment;
import com.zenlanor.mobileshow.parser.ShowMySubListParser;
import com.zenlanor.mobileshow.parser.VersionInfoParser;
import com.zenlanor.mobileshow.request.RequestBuilder;
import com.zenlanor.mobileshow.util.L;
import com.zenlanor.mobileshow.util.LoginObservable;
import com.zenlanor.mobileshow.util.PhoneUtils;
import com.zenlanor.mobileshow.util.SharedPreferenceManager;
import com.zenlanor.mobileshow.util.UIHelper;
import com.zenlanor.mobileshow.util.UpdateApkDialog;
import com.loopj.android.http.DownloadHttpResponseHandler;
import com.tencent.android.tpush.XGPushConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;

/**
 * 主页面
 * 
 */
public class ShowHomePageActivity extends FragmentActivity {
	
	
	private FragmentManager fm;
	private RadioGroup radioGroup;
	private RadioButton radioButton_1;
	private RadioButton radioButton_2;
	private RadioButton radioButton_3;
	private RadioButton radioButton_4;

	/** 升级app检测频率所用的SharedPreferences的名称-使用全局唯一即可 */
	public static final String SHARED_PREFERENCES_UPGRADE_APP_TIME = "sp_upgrade_app_name";
	/** 升级app检测频率所用的的key的值 */
	public static final String KEY_UPGRADE_APP_FRQ_TIME = "upgrade_app_frq_time";
	/**
	 * Static, so it is shared by every instance of this activity; it is set in the version
	 * response and later compared with "10" in the download and cancel callbacks to decide whether
	 * to close the activity.
	 */
	private static String mUpdateType = "";
	/**
	 * Also static; it is filled from the first version entry and is the URL the accept callback
	 * downloads from.
	 */
	private static String mApkUrl = "";
	private Context mContext;
	/**
	 * Only created for update type "10"; it is reset to null after each dismissal so that a later
	 * accept can create a fresh one.
	 */
	private ProgressDialog mProgressDialog = null;

	/**
	 * Kept in a field so onDestroy can remove the same observer that userState registered.
	 */
	private LoginObservable loginObservable;
    private Observer observer;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mshow_fragment_main);
		mContext = this;
		
		// userState must run before onDestroy can unregister anything, since it is what fills
		// loginObservable and observer.
		initView();
		userState();
		// 检测版本更新信息
		checkAndUpdateVersion();
		XGPushConfig.getToken(this);
		
	}

	/**
	 * 初始化控件以及默认选择
	 */
	private void initView() {
		
		fm = getSupportFragmentManager();
		
		radioGroup = (RadioGroup) findViewById(R.id.main_menu_bottom);
		radioButton_1 = (RadioButton) findViewById(R.id.main_menu_radio_1);
		radioButton_2 = (RadioButton) findViewById(R.id.main_menu_radio_2);
		radioButton_3 = (RadioButton) findViewById(R.id.main_menu_radio_3);
		radioButton_4 = (RadioButton) findViewById(R.id.main_menu_radio_4);
		// The listener is attached before the first check below; otherwise the initial selection
		// would not load any fragment.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				FragmentTransaction transaction = fm.beginTransaction();
				Fragment fragment = getInstanceByIndex(checkedId);
				transaction.replace(R.id.content, fragment);
				transaction.commit();
			}
		});
		// Checking the first button fires the listener above, so the home fragment is placed into
		// R.id.content at startup.
		radioGroup.check(R.id.main_menu_radio_1);
	}
	
	/**
	 * 设置fragment
	 * 
	 * @param checkedId
	 * @return
	 */
	public static Fragment getInstanceByIndex(int checkedId) {
		// Each call builds a new fragment, so switching tabs recreates the page instead of reusing
		// it; an id that matches no case returns null.
		Fragment fragment = null;
		switch (checkedId) {
		case R.id.main_menu_radio_1:
			fragment = new ShowHeaderPageFragment();
			break;
		case R.id.main_menu_radio_2:
			fragment = new ShowRankTabFragment();
			break;
		case R.id.main_menu_radio_3:
			fragment = new ShowShopActivity();
			break;
		case R.id.main_menu_radio_4:
			fragment = new  ShowMyActivity();
		default:
			break;
		}
		return fragment;
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
      // Removing the observer stops the shared observable from holding a reference to this
      // activity after it is destroyed; the null check covers a destroy before userState ran.
      if (loginObservable != null) {
        loginObservable.deleteObserver(observer);
      }
    }

	/**
	 * 用户创建时或者登录的时候去同步用户信息，即更新用户登录状态
	 */
	private void userState(){
		// Syncs once at creation; the observer below repeats the sync after every login change.
		SyncUserData.syncUserData();
		/*
		 * 登录状态改变后有服务器返回显示包的json，然后再给标签赋值时要用到回调
		 * 
		 */
		loginObservable = LoginObservable.getInstance();
        // Runs on each notification from the login observable: the user data is synced again and
        // the subscription list is fetched to reset push tags.
        observer = new Observer() {
          @Override
          public void update(Observable arg0, Object arg1) {
            Log.i("push", "login status changed");
            SyncUserData.syncUserData();
            setXGTag();
          }
        };
        loginObservable.addObserver(observer);
	}

	/**
	 * 在登录的时候需要向服务器获取列表（type=1为显示包列表），然后在传递列表去设置标签
	 */
	private void setXGTag() {
		// A single request for page 1 with a page size of 10000 is meant to return the whole
		// subscription list at once.
		int currentPage = 1;
		int pageSize = 10000;
		RequestManager.requestData(RequestBuilder.getMySubscribedRequest(currentPage, pageSize), new RequestManager.DataLoadListener() {

			@Override
			public void onSuccess(int statusCode, String jsonStr) {
				Log.i("push", "login get show tags from server success ");
				// The parsed list goes straight to setXGTagForLogin with type 1; a null result is
				// ignored there.
				ArrayList<ShowMySubBean> list = ShowMySubListParser.parseToData(jsonStr);
				setXGTagForLogin(list, 1);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.i("push", "login get show tags from server fail ");
			}

			@Override
			public void onCacheLoaded(String cache) {
			}
		}, 504);
	}
	
	/**
	 * 保存显示包的标签到信鸽平台
	 * 
	 * @param list
	 * @param type
	 */
	private void setXGTagForLogin(ArrayList<ShowMySubBean> list, int type) {
		// A null list sets no tags and logs nothing; an empty list logs an empty tag string.
		if (list != null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				String id = list.get(i).masterId;
				sb.append("->" + id + ",");
				// Only types 1 and 4 set a tag; any other type just builds the log string.
				if (type == 1) {
					PushInit.setTag(1, id);
				} else if (type == 4) {
					PushInit.setTag(4, id);
				}
			}
			Log.i("push", "login get tags from server :  " + sb.toString());

		}
	}
	
	/**
	 * 检测更新
	 */
	private void checkAndUpdateVersion() {
		// The response holds at least two entries: entry 0 gives the URL, description text and
		// target version, entry 1 gives the update type and reminder frequency.
		RequestManager.requestData(RequestBuilder.getVersion(getApplicationContext()), new RequestManager.DataLoadListener() {

			@Override
			public void onSuccess(int statusCode, String json) {
				try {
					ArrayList<VersionInfo> mVersioninfo = VersionInfoParser
							.parseToObjectList(json);
					if (mVersioninfo != null) {
						// If the list has fewer than two entries, get(1) throws and the catch
						// below only logs it, so no dialog appears; note that mApkUrl may already
						// be set by then.
						mApkUrl = mVersioninfo.get(0).getUrl();
						String mInfo = mVersioninfo.get(0).getInfo();
						mUpdateType = mVersioninfo.get(1).getType();
						String mFreq = mVersioninfo.get(1).getFreq();
						String mTargerVer = mVersioninfo.get(0).getVer();
						L.d("requestGetVersion get(0) mTargerVer： "
								+ mVersioninfo.get(0).getVer());
						L.d("requestGetVersion get(1) mruningVer： "
								+ mVersioninfo.get(1).getVer());
						String locVer = PhoneUtils
								.getCurrentAppVersionName(getApplicationContext());
						if ((locVer != null) && (mTargerVer != null)) {
							// Versions are compared part by part, so "1.3" is newer than "1.2.3".
							if (PhoneUtils.compareVersion(mTargerVer.trim(), locVer.trim()) > 0) {
								createUpgradeAlertDialog(mApkUrl,
										mInfo, mUpdateType, mFreq);
							}
						}
					}
				} catch (Exception e) {
					// Any parse failure, missing entry or error thrown while building the dialog
					// ends up here, and the version check is silently skipped.
					L.e("VersionInfoParser", e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (error != null) {
					L.d("requestGetVersion 失败的状态码是： " + error.getCause()
							+ ",  内容是： " + content);
				}
			}

			@Override
			public void onCacheLoaded(String cache) {
				L.d("requestGetVersion 缓存的状态码是：   内容是： " + cache);
			}
		}, 504);
	}

	/**
	 * 检测版本更新：本方法检测版本更新信息，并在有可用的版本更新时显示提示用户更新的对话框。
	 * 
	 * @param mUrl
	 * @param mInfo
	 * @param mType
	 * @param mFreq
	 */
	private void createUpgradeAlertDialog(String mUrl, String mInfo, String mType, String mFreq) {
		// Type "8" shows the dialog on every start, with no stored-time check.
		if (mType.equals("8")) {
			// 每次启动都提醒
			L.d("每次启动都提醒");
			UpdateApkDialog updateDialog = new UpdateApkDialog(this, R.style.Transparent_Dialog, mUpadateDialogButtonCallback);
			updateDialog.setShowText("\n" + mInfo);
			updateDialog.setShowCancelText("以后再说");
			updateDialog.setShowSureText("立即更新");
			updateDialog.setShowTitleText("检测到新版本");
			updateDialog.setCancelable(false);
			updateDialog.show();

		} else if (mType.equals("9")) {
			// 服务器可配周期的定期提醒
			L.d("服务器可配周期的定期提醒  ");
			// The frequency is a number of days; a non-numeric value makes parseInt throw, which
			// the caller's catch logs.
			int intFreq = Integer.parseInt(mFreq);
			long currentTime = System.currentTimeMillis();
			// The default of 1 ms past the epoch makes the first periodic check pass whenever the
			// frequency is below the time elapsed since then.
			long lastUpgradeTime = SharedPreferenceManager.read(mContext, SHARED_PREFERENCES_UPGRADE_APP_TIME, KEY_UPGRADE_APP_FRQ_TIME, 1L);
			// Example: freq "3" gives 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, so the dialog
			// reappears only when more than three days have passed since the last button press.
			if (currentTime - lastUpgradeTime > intFreq * 24L * 60 * 60 * 1000) {
				UpdateApkDialog updateDialog = new UpdateApkDialog(mContext, R.style.Transparent_Dialog, mUpadateDialogButtonCallback);
				updateDialog.setShowText("\n" + mInfo);
				updateDialog.setShowCancelText("以后再说");
				updateDialog.setShowSureText("立即更新");
				updateDialog.setShowTitleText("检测到新版本");
				updateDialog.setCancelable(false);
				updateDialog.show();
			}
			
		} else if (mType.equals("10")) {
			// 强制升级

			UpdateApkDialog updateDialog = new UpdateApkDialog(mContext, R.style.Transparent_Dialog, mUpadateDialogButtonCallback);
			// Type "10" uses the same dialog, but its cancel button reads as exit, and
			// negativeButton closes the activity for this type.
			updateDialog.setShowText("\n" + mInfo);
			updateDialog.setShowCancelText("退出");
			updateDialog.setShowSureText("立即更新");
			updateDialog.setShowTitleText("检测到新版本");
			updateDialog.setCancelable(false);
			updateDialog.show();
			return;
		}
	}
	
	/**
	 * 用户确定更新程序回调函数
	 */
	UpdateApkDialog.UpadateDialogButtonCallback mUpadateDialogButtonCallback = new UpdateApkDialog.UpadateDialogButtonCallback() {
		// Starts the download and records the answer time; the progress dialog, success handling
		// and failure handling all depend on the static update type.
		@Override
		public void positiveButton() {
			// The package is kept in the app's own files, where no other app can replace it.
			String DIR = mContext.getFilesDir() + "/upgradeAPP/";
			String appName = "秀场";
			// Downloads to a ".temp" name, so a partial file is never at the path that getFile
			// later returns for installation.
			String path = DIR + appName + ".apk" + ".temp";
			final File file = new File(path);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// Only a type "10" update blocks the screen with a progress dialog; other types report
			// progress only through the notification.
			if ((mProgressDialog == null) && mUpdateType.equals("10")) {
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setTitle("秀场");
				mProgressDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setProgress(0);
				// A placeholder maximum; the real total in thousands of bytes is set on the first
				// progress update.
				mProgressDialog.setMax(9999999);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}

			UIHelper.showNotificationAppDownload(mContext, appName, "下载中",
					"", R.drawable.mshow_ic_launcher, 16 * 223, -1, 0,
					null, true);

			DownloadHttpResponseHandler responseHandler = new DownloadHttpResponseHandler(
					file) {
				// Starting the total at 1 keeps the failure notification from showing 0 of 0 if no
				// progress was reported.
				long mTotalSize = 1;
				long mCurrentSize = 0;

				// For type "10" the activity closes once the library reports success.
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					if (mUpdateType.equals("10")) {
						stopApp();
					}
				};

				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					UIHelper.showNotificationAppDownload(mContext, "秀场",
							"下载失败 ", "", R.drawable.notification_download_icon,
							16 * 223, mTotalSize, mCurrentSize, null,
							true);
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				};

				@Override
				public void onProgressUpdate(long totalSize, long currentSize) {
					mTotalSize = totalSize;
					mCurrentSize = currentSize;
					L.d("文件总长是： " + totalSize + ",  当前返回过来的进度是： "
							+ currentSize);
					// Completion is detected by the current size reaching the total in a progress
					// update, not in onSuccess; this is where rename, check and install happen.
					if (totalSize == currentSize) {
						File newFile = getFile("秀场");
						if (file.exists()) {
							// Renames the finished ".temp" file to the final ".apk" name; a
							// missing temp file stops here with a toast.
							file.renameTo(newFile);
						} else {

							Toast.makeText(mContext, "下载的文件有问题，请重试", Toast.LENGTH_SHORT).show();
							return;
						}
						// A package whose name or signatures differ from this app is deleted
						// before it can reach the installer.
						if (!isSignedLikeThisApp(mContext, newFile)) {
							newFile.delete();
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
							Toast.makeText(mContext, "下载的文件有问题，请重试", Toast.LENGTH_SHORT).show();
							return;
						}
						// 如果文件存在直接调用系统安装并打开
						UIHelper.showNotificationAppDownload(mContext, "秀场",
								"下载完成 ", "", R.drawable.mshow_ic_launcher,
								16 * 223, mTotalSize, mCurrentSize,
								newFile, true);

						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						// The progress dialog is dismissed before the installer is opened.
						installAPK(newFile);
					} else {
						UIHelper.showNotificationAppDownload(mContext, "秀场",
								"下载中 ", "", R.drawable.mshow_ic_launcher,
								16 * 223, mTotalSize, mCurrentSize, null,
								false);
						// Sizes are shown in thousands of bytes; for example, 2,500,000 of
						// 10,000,000 bytes shows as 2500 of 10000.
						int mTempCurrentSize = (int) mCurrentSize / 1000;
                        int mTempTotalSize = (int) mTotalSize / 1000;
						
						if (mProgressDialog != null) {
							mProgressDialog.setProgress(mTempCurrentSize);
							mProgressDialog.setMax(mTempTotalSize);
						}
						
					}

				}
			};
			// The request is only started here; the handler's callbacks above fire later as data
			// arrives.
			RequestHttpClient.requestGet(mApkUrl, responseHandler);

			// Storing the press time restarts the type "9" reminder period, just as a cancel does.
			long currentTime = System.currentTimeMillis();
			SharedPreferenceManager.write(mContext,
					SHARED_PREFERENCES_UPGRADE_APP_TIME,
					KEY_UPGRADE_APP_FRQ_TIME, currentTime);
			L.d("positiveButton_currentTime=" + currentTime);

		}

		@Override
		public void negativeButton() {
			long currentTime = System.currentTimeMillis();
			SharedPreferenceManager.write(mContext,
					SHARED_PREFERENCES_UPGRADE_APP_TIME,
					KEY_UPGRADE_APP_FRQ_TIME, currentTime);
			// For a type "10" update, declining closes the activity.
			if (mUpdateType.equals("10")) {
				stopApp();
			}
		}
	};
	
	
	 /**
     * 退出APP
     */
    private void stopApp() {
        L.d("Stop the main activity!");
        // Only finishes this activity; no other component is stopped here.
        finish();
    }

    /**
     * 获取应用文件目录中的安装包文件：本方法根据文件名获取当前文件的下载路径，如果上级目录不存在会创建上级目录。
     * 
     * @param appName
     * @return
     */
    private File getFile(String appName) {
        // Same directory as the temporary download, so renameTo stays within one directory.
        String DIR = mContext.getFilesDir() + "/upgradeAPP/";
        String path = DIR + appName + ".apk";
        final File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * 检查安装包的包名和签名是否与当前应用一致
     * 
     * @param apk
     * @return
     */
    static boolean isSignedLikeThisApp(Context context, File apk) {
        // Reads the package name and signatures straight from the downloaded archive without
        // installing it.
        PackageManager pm = context.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        // An unreadable archive, a missing or empty signature list, or a different package name
        // all count as a mismatch.
        if (archiveInfo == null || archiveInfo.signatures == null
                || archiveInfo.signatures.length == 0
                || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo ownInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // The signatures are compared as sets, so order does not matter and duplicates
            // collapse; both sides must contain exactly the same signatures.
            return ownInfo.signatures != null
                    && new HashSet<Signature>(Arrays.asList(ownInfo.signatures))
                            .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装APP：本方法使用系统组件来安装APP
     * 
     * @param file
     */
    private void installAPK(File file) {

        // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application
        // context rather than from this activity.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // The installer reads the app's own file through the content URI this grants.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(PhoneUtils.getApkUri(this, file),
                "application/vnd.android.package-archive");
        // Starting the installer does not wait for the installation or report its result back to
        // this activity.
        getApplication().startActivity(intent);

    }
	

}
