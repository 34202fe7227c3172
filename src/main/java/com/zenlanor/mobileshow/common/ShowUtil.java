/*
 * Collects show-wide actions: a recharge prompt whose OK button opens the recharge page, and a
 * gift-list fetch that warms the image disk cache with each gift icon.
 */
package com.zenlanor.mobileshow.common;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.mobileshow.bean.ShowGiftBean;
import com.zenlanor.mobileshow.logic.PageCtrl;
import com.zenlanor.mobileshow.parser.ShowGiftsParser;
import com.zenlanor.mobileshow.request.RequestBuilder;
import com.zenlanor.mobileshow.util.DialogUtil;
import com.zenlanor.mobileshow.util.L;

/**
 * 秀场公共操作
 */
public class ShowUtil {

	/**
	 * 乐币不足时提示去充值
	 */
	public static void showRechargeDialog(final Context context) {
		// The dialog is shown right away; cancel has no action of its own.
		DialogUtil.createCommonDialog(context, new DialogUtil.CustomDialogCallBack() {
			@Override
			public void OkClick() {
				PageCtrl.startShowRechargeActivity(context);
			}

			@Override
			public void CancelClick() {
			}
		}, "提示", "您的乐币不足，是否去充值？", "去充值", "取消").show();
	}

	/**
	 * 预先取礼物列表：以缓存模式501请求，礼物弹窗随后从缓存(onCacheLoaded)建立；
	 * 取到后把礼物图标预取到图片缓存，view 作为预取的调用方
	 */
	public static void syncShowGifts(Context context, final SimpleDraweeView view) {
		RequestManager.requestData(RequestBuilder.getShowFg_giftDataRequest(), new RequestManager.DataLoadListener() {
			@Override
			public void onSuccess(int responseCode, String result) {
				ShowGiftsParser parser = new ShowGiftsParser(result);
				// Only a successful reply with a gift list triggers prefetching; a failed reply or
				// one without gifts does nothing.
				if (parser.isSucc() && parser.noWebGiftBeans != null) {
					for (ShowGiftBean gift : parser.noWebGiftBeans) {
						ImageRequest request = ImageRequest.fromUri(gift.getGiftIcon());
						// Skips icons for which fromUri gives no request.
						if (request != null) {
							Fresco.getImagePipeline().prefetchToDiskCache(request, view);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A failure is only logged; the caller gets no signal.
				L.i("syncShowGifts", "礼物列表获取失败");
			}

			@Override
			public void onCacheLoaded(String result) {
			}
		}, 501);
	}
}
