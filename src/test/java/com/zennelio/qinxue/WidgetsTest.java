/*
 * Exercises two custom widgets without a server: the horizontal image slider under synthetic
 * swipes, and the paging list's load callback as rows are added to its adapter. swipe sends a
 * down, ten moves and an up over 110 ms, then idles a second and calls computeScroll so the snap
 * settles before getScrollX is read.
 */
package com.zennelio.qinxue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.zennelio.qinxue.utils.widget.ImageSliderHorizontal;
import com.zennelio.qinxue.utils.widget.ListViewRefresh;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * JUnit builds a new test instance per test, so each test hosts its widget in a fresh
	 * Activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** A finger's swipe from one x to another, then the frames that finish the scroll. */
	private static void swipe(ImageSliderHorizontal slider, float from, float to) {
		long down = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, 50, 0));
		for (int step = 1; step <= 10; step++) {
			// Ten equal steps; from 0.9 to 0.5 of the width the moves land at 0.86, 0.82 and so on
			// down to 0.5.
			float x = from + (to - from) * step / 10;
			slider.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, 50, 0));
		}
		slider.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, to, 50, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		slider.computeScroll();
	}

	@Test
	public void sliderTurnsAPageOnASwipeWiderThanAQuarterOfTheScreen() {
		ImageSliderHorizontal slider = new ImageSliderHorizontal(activity);
		LinearLayout pages = new LinearLayout(activity);
		for (int i = 0; i < 3; i++) {
			pages.addView(new View(activity), new LinearLayout.LayoutParams(10, 100));
		}
		slider.addView(pages);
		activity.setContentView(slider);
		shadowOf(Looper.getMainLooper()).idle();
		int width = activity.getResources().getDisplayMetrics().widthPixels;

		// Each page is one screen wide; a leftward swipe of 0.4 of the width, more than a quarter,
		// turns to page 1 at scrollX equal to width, 0.2 either way snaps back, and 0.5 rightward
		// returns to page 0.
		swipe(slider, width * 0.9f, width * 0.5f);
		assertEquals(width, slider.getScrollX());
		swipe(slider, width * 0.9f, width * 0.7f);
		assertEquals("a short swipe snaps back", width, slider.getScrollX());
		swipe(slider, width * 0.6f, width * 0.8f);
		assertEquals(width, slider.getScrollX());
		swipe(slider, width * 0.1f, width * 0.6f);
		assertEquals(0, slider.getScrollX());

		for (int i = 0; i < 3; i++) {
			// Clickable pages take the touch-down themselves, and the slider must still turn.
			pages.getChildAt(i).setClickable(true);
		}
		swipe(slider, width * 0.9f, width * 0.5f);
		assertEquals("a page that takes the touch-down still turns", width, slider.getScrollX());
	}

	@Test
	public void listLoadsTheNextPageWhenItsLastRowShowsAfterTheLoadFinished() {
		ListViewRefresh list = new ListViewRefresh(activity);
		ArrayAdapter<String> rows = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
		rows.add("第一行");
		list.setAdapter(rows);
		activity.setContentView(list);
		int[] loads = {0};
		list.setLoadData(() -> loads[0]++);
		assertEquals("the first load runs at once", 1, loads[0]);

		rows.add("第二行");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("no load before the previous one finished", 1, loads[0]);

		// Once the load is marked finished, the next layout showing the last row runs a second
		// load and moves getPage to 1; a row added after it gets no third load, as that load was
		// never marked finished.
		list.setLoadFinish(true);
		rows.add("第三行");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, loads[0]);
		assertEquals(1, list.getPage());
		rows.add("第四行");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, loads[0]);
	}
}
