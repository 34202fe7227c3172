package com.zenlanor.mobileshow.bean;

/**
 * 幸运礼物特效：giftNum 倍的奖励出现 count 次
 */
public class LuckyGiftEffectBean {
	public int count;
	public int giftNum;
}
