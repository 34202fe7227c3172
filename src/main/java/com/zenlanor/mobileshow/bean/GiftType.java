/*
 * Gift category holder; compareTo orders categories by sort ascending.
 */
package com.zenlanor.mobileshow.bean;

/**
 * 礼物类型（礼物弹窗的一个标签）；按 sort 升序排列，isShow 为 "DISABLE" 的不显示
 */
public class GiftType implements Comparable<GiftType> {
	public String typeId;
	public String typeName;
	public String isShow;
	public int sort;

	@Override
	public int compareTo(GiftType another) {
		// Compares explicitly rather than subtracting, so extreme sort values cannot overflow.
		return sort < another.sort ? -1 : (sort == another.sort ? 0 : 1);
	}
}
