/*
 * Reads the statistics agent's static EVENTS list by reflection. after() returns only the entries
 * added while a runnable runs, and other tests use it to assert the events that a click sends. The
 * tests here check page start and end records as activities open and as EventReporter2.onPageStart
 * switches between pages and sub-pages.
 */
package com.zenlanor.mobileshow.util;

import static org.junit.Assert.assertEquals;

import com.zenlanor.statistics.CYAgent;

import com.zenlanor.mobileshow.act.ShowAboutUsActivity;
import com.zenlanor.mobileshow.act.ShowHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventReporter2Test {

	/** 统计代理收到的记录 */
	@SuppressWarnings("unchecked")
	public static List<String> events() throws Exception {
		Field f = CYAgent.class.getDeclaredField("EVENTS");
		// EVENTS is not accessible from here, so access is forced; get(null) reads a static field.
		f.setAccessible(true);
		return (List<String>) f.get(null);
	}

	/** r 运行期间统计代理收到的记录 */
	public static List<String> after(Runnable r) throws Exception {
		// The size is taken before r runs and the tail copied afterwards, so the result holds only
		// r's entries; copying keeps later events from changing the returned list.
		int n = events().size();
		r.run();
		return new ArrayList<>(events().subList(n, events().size()));
	}

	@Test
	public void pagesReachTheAgent() throws Exception {
		Robolectric.buildActivity(ShowHistoryActivity.class).setup();
		assertEquals("[pageEnd 秀场观看历史, pageStart 秀场关于我们]",
				after(() -> Robolectric.buildActivity(ShowAboutUsActivity.class).setup()).toString());
	}

	@Test
	public void pageSwitchingAndExitEndTheOpenPageFirst() throws Exception {
		// onExit ends any page left open by earlier work, so the sequence below starts with no
		// page open.
		EventReporter2.onExit(null);
		assertEquals("[pageStart A]", after(() -> EventReporter2.onPageStart(null, "A", null)).toString());
		// Starting the page that is already open, with no sub-page, records nothing.
		assertEquals("[]", after(() -> EventReporter2.onPageStart(null, "A", null)).toString());
		assertEquals("[pageEnd A, pageStart p1]", after(() -> EventReporter2.onPageStart(null, "A", "p1")).toString());
		assertEquals("[pageEnd p1, pageStart p2]", after(() -> EventReporter2.onPageStart(null, "A", "p2")).toString());
		assertEquals("[]", after(() -> EventReporter2.onPageStart(null, "A", null)).toString());
		// For this page each sub-page switch records a start and an end of the page itself around
		// the new sub-page, which "A" does not do.
		assertEquals("[pageEnd p2, pageStart 内涵囧图, pageEnd 内涵囧图, pageStart q]",
				after(() -> EventReporter2.onPageStart(null, "内涵囧图", "q")).toString());
		assertEquals("[pageEnd q, pageStart 内涵囧图, pageEnd 内涵囧图, pageStart r]",
				after(() -> EventReporter2.onPageStart(null, "内涵囧图", "r")).toString());
		// Switching to another page ends the open sub-page r, not its parent.
		assertEquals("[pageEnd r, pageStart B]", after(() -> EventReporter2.onPageStart(null, "B", null)).toString());
		assertEquals("[pageEnd B]", after(() -> EventReporter2.onExit(null)).toString());
	}
}
