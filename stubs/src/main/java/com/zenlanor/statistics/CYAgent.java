// Plain stand-in for the CY statistics agent (not available here): records page and event calls in
// memory and logs them.
package com.zenlanor.statistics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 统计：页面和事件
 */
public class CYAgent {

	/** 收到的统计，按先后 */
	static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

	public static void onPageStart(String page) {
		record("pageStart " + page);
	}

	public static void onPageEnd(String page) {
		record("pageEnd " + page);
	}

	public static void onResume(Context context) {
		record("resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		record("pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(String event, Map<String, String> params) {
		record("event " + event + " " + params);
	}

	private static void record(String entry) {
		EVENTS.add(entry);
		Log.i("CYAgent", entry);
	}
}
