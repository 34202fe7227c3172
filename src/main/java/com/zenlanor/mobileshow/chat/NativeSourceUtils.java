/*
 * Maps level and VIP values to badge drawables, returning -1 when no badge applies.
 */
package com.zenlanor.mobileshow.chat;

import com.zenlanor.mobileshow.R;

/**
 * 等级和 VIP 徽章的图片资源；没有徽章时为 -1。
 * 等级每 5 级一档（1-5、6-10、11-15、16 及以上）。
 */
public class NativeSourceUtils {
	private static final int[] FAN_LEVELS = { R.drawable.mshow_chat_fan_level_1, R.drawable.mshow_chat_fan_level_2,
			R.drawable.mshow_chat_fan_level_3, R.drawable.mshow_chat_fan_level_4 };
	private static final int[] MASTER_LEVELS = { R.drawable.mshow_chat_master_level_1,
			R.drawable.mshow_chat_master_level_2, R.drawable.mshow_chat_master_level_3,
			R.drawable.mshow_chat_master_level_4 };

	/** 财富等级 */
	public static int getResByFanlevel(int level) {
		return byLevel(FAN_LEVELS, level);
	}

	/** 主播等级 */
	public static int getResByMasterlevel(int level) {
		return byLevel(MASTER_LEVELS, level);
	}

	/** 1 紫色 VIP，2 黄色 VIP */
	public static int getResByVipType(int vipType) {
		switch (vipType) {
		case 1:
			return R.drawable.mshow_chat_vip_purple;
		case 2:
			return R.drawable.mshow_chat_vip_yellow;
		// Any VIP type other than 1 or 2 has no badge.
		default:
			return -1;
		}
	}

	private static int byLevel(int[] res, int level) {
		// Five levels per tier, capped at the last tier: level 3 gives index 0, level 12 gives
		// 11/5 = 2, level 40 gives min(7, 3) = 3; zero or negative gives -1.
		return level <= 0 ? -1 : res[Math.min((level - 1) / 5, res.length - 1)];
	}
}
