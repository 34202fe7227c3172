/*
 * Serves as the application entry point: onCreate publishes its own context and the screen size in
 * pixels as static fields for the rest of the app. It then sets Fresco to use buffer memory chunks
 * and checks the passport account status. Code that reads the static context or screen fields
 * depends on onCreate having run first.
 */
package com.zenlanor.mobileshow;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.zenlanor.mobileshow.bean.PPUserBean;
import com.zenlanor.mobileshow.util.PPUtil;

/**
 * 应用入口：保存全局上下文和屏幕尺寸，初始化图片库并检查通行证登录状态
 */
public class ShowMainApplication extends Application implements PPUtil.LoginCheckListener {

	public static Context context;
	public static int screenWidth;
	public static int screenHight;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHight = dm.heightPixels;
		// The config is built and passed to Fresco.initialize here, which has to happen before any
		// Fresco drawee view, such as the avatars in ShowSubscribedActivity, is inflated.
		ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build();
		Fresco.initialize(this, config, null, false);
		PPUtil.checkPPAccountStatus();
	}

	/**
	 * 秀场用户信息已由服务器校验，应用没有别的登录检查，直接放行
	 */
	@Override
	public void doCheckCallback(PPUtil.CheckCallback checkCallback, PPUserBean user) {
		checkCallback.onCheckSuccess();
	}
}
