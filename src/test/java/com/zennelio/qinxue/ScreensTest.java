package com.zennelio.qinxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennelio.qinxue.activity.MainActivity;
import com.zennelio.qinxue.activity.NoticeActivity;
import com.zennelio.qinxue.activity.PlayerActivity;
import com.zennelio.qinxue.activity.SchoolActivity;
import com.zennelio.qinxue.activity.TutorialActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class ScreensTest extends StandInTest {

	/**
	 * The id must name a TextView, or a subclass of it, under root, else the cast throws; an id
	 * that is not found gives a NullPointerException.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Checks the target before building, so a tap that started the wrong screen fails here
		// with both class names instead of later inside the activity.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs create, start, post-create, resume and visible, so the returned activity is
		// attached to a window and can be laid out.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent tap(Activity from, View view) {
		view.performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so each tap yields
		// only what its click started, or null when it started nothing.
		return shadowOf(from).getNextStartedActivity();
	}

	/** Scrolls to the end, as a user's swipe does. */
	private static void scrollToEnd(ScrollView scroll) {
		// Jumping to the top first makes the second scrollTo a real change of position even when
		// the view already sits at the end, so the scroll change is reported again on every call.
		scroll.scrollTo(0, 0);
		// The child's full height overshoots the last position by the viewport's height;
		// ScrollView clamps it to the end.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
	}

	@Test
	public void mainScreenShowsTheUserTheSchoolsAndTheNotices() {
		MainActivity main = open(MainActivity.class, signIn("xiaoming", "xuexi2024"));
		assertEquals("xiaoming", text(main.getWindow().getDecorView(), R.id.user_name));
		ImageView face = main.findViewById(R.id.user_face);
		// The avatar must not be the logo drawable, so the face saved at sign-in has replaced it.
		assertNotEquals(R.drawable.ic_logo, shadowOf(face.getDrawable()).getCreatedFromResId());

		ViewGroup schools = main.findViewById(R.id.school_layout);
		assertEquals(3, schools.getChildCount());
		// The tile at index 1 is the second school, which carries id 2 and its title as intent
		// extras.
		assertEquals("计算机学院", text(schools.getChildAt(1), R.id.school_title));
		Intent school = tap(main, schools.getChildAt(1));
		assertEquals(SchoolActivity.class.getName(), school.getComponent().getClassName());
		assertEquals(2, school.getIntExtra("id", 0));
		assertEquals("计算机学院", school.getStringExtra("title"));

		ViewGroup notices = main.findViewById(R.id.notice_list);
		// Notices arrive after a reply, so their count is awaited rather than asserted.
		until(() -> notices.getChildCount() == 3);
		assertEquals("寒假课程安排", text(notices.getChildAt(0), R.id.notice_title));
		assertEquals("2026-12-10", text(notices.getChildAt(0), R.id.notice_date));
		NoticeActivity notice = open(NoticeActivity.class, tap(main, notices.getChildAt(0)));
		until(() -> text(notice.getWindow().getDecorView(), R.id.notice_title).equals("寒假课程安排"));
		assertEquals("2026-12-10", text(notice.getWindow().getDecorView(), R.id.notice_date));
		WebView content = notice.findViewById(R.id.notice_content);
		// Robolectric's WebView renders nothing, so the content is checked as the HTML handed to
		// loadDataWithBaseURL.
		assertEquals("<p>寒假期间课程照常开放。</p>", shadowOf(content).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void schoolTilesTakeThreeColumnsFrom500dp() {
		// The same signed-in intent opens two main screens, first at the default qualifiers and
		// then at w600dp, so only the width differs.
		Intent intent = signIn("laowang", "kaoshi888");
		ViewGroup narrow = open(MainActivity.class, intent).findViewById(R.id.school_layout);
		RuntimeEnvironment.setQualifiers("w600dp-h800dp");
		ViewGroup wide = open(MainActivity.class, intent).findViewById(R.id.school_layout);
		// Widths stay zero until a layout pass, so both grids are awaited before positions are
		// compared.
		until(() -> wide.getChildAt(0).getWidth() > 0 && narrow.getChildAt(0).getWidth() > 0);
		assertEquals(5, wide.getChildCount());
		// With two columns tile 2 drops to the second row; with three it stays on the first row
		// and tile 3 drops.
		assertTrue(narrow.getChildAt(2).getTop() > narrow.getChildAt(0).getTop());
		assertEquals(wide.getChildAt(0).getTop(), wide.getChildAt(2).getTop());
		assertTrue(wide.getChildAt(3).getTop() > wide.getChildAt(0).getTop());
		// Each column takes an equal share, e.g. a 600 px grid gives 300 px tiles in two columns
		// and 200 px in three.
		assertEquals(narrow.getWidth() / 2, narrow.getChildAt(0).getWidth());
		assertEquals(narrow.getWidth() / 2, narrow.getChildAt(1).getWidth());
		assertEquals(wide.getWidth() / 3, wide.getChildAt(0).getWidth());
		assertEquals(wide.getWidth() / 3, wide.getChildAt(1).getWidth());
	}

	@Test
	public void schoolScreenPagesItsTutorials() {
		// Opens the school screen directly with the extras a tile tap supplies, without signing
		// in.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolActivity.class)
				.putExtra("id", 1).putExtra("title", "外语学院");
		SchoolActivity school = open(SchoolActivity.class, intent);
		// The private dialog field shows whether a page request is in flight.
		Dialog loading = ReflectionHelpers.getField(school, "dialog");
		ViewGroup list = school.findViewById(R.id.tutorial_list);
		until(() -> list.getChildCount() == 8);
		View first = list.getChildAt(0);
		assertEquals("英语口语入门", text(first, R.id.tutorial_title));
		assertEquals("李老师", text(first, R.id.tutorial_teacher));
		assertEquals("初级", text(first, R.id.tutorial_level));
		ImageView cover = first.findViewById(R.id.tutorial_conver);
		// tu_big is the placeholder cover; the wait ends once another image replaces it.
		until(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.tu_big);
		View second = list.getChildAt(1);
		until(() -> second.getWidth() > 0);
		// Two tutorials share a row, each taking half the list's width.
		assertEquals(first.getTop(), second.getTop());
		assertEquals(first.getWidth(), second.getWidth());
		assertEquals(list.getWidth(), first.getWidth() + second.getWidth());
		// The cover's height must be the tile width divided by 1.6, within the tile's horizontal
		// padding; e.g. a 160 px tile gives a 100 px cover.
		assertEquals(first.getWidth() / 1.6, cover.getHeight(), first.getPaddingLeft() + first.getPaddingRight());

		ScrollView scroll = school.findViewById(R.id.scroll);
		serverBroken(true);
		scrollToEnd(scroll);
		until(() -> !loading.isShowing());
		serverBroken(false);
		// A failure must not stop paging: the next scroll asks again and the page adds two
		// tutorials.
		scrollToEnd(scroll);
		until(() -> list.getChildCount() == 10 && !loading.isShowing());
		// Scrolling again shows the dialog at once for the page after the last; that page brings
		// no rows, and later scrolls must send no request and keep ten tutorials.
		scrollToEnd(scroll);
		assertTrue(loading.isShowing());
		until(() -> !loading.isShowing());
		scrollToEnd(scroll);
		assertFalse("a page past the end stops paging", loading.isShowing());
		assertEquals(10, list.getChildCount());

		Intent tutorial = tap(school, first);
		assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
		// The first tile opens tutorial 11 and passes the school title on.
		assertEquals(11, tutorial.getIntExtra("tu_id", 0));
		assertEquals("外语学院", tutorial.getStringExtra("title"));
	}

	/**
	 * Builds the intent a tutorial tile would send, always with the title of school 1.
	 */
	private static TutorialActivity openTutorial(int tu_id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class)
				.putExtra("tu_id", tu_id).putExtra("title", "外语学院");
		return open(TutorialActivity.class, intent);
	}

	/** Opens the tutorial of school 1 and waits for its summary. */
	private static TutorialActivity tutorial(int tu_id) {
		TutorialActivity tutorial = openTutorial(tu_id);
		WebView summary = tutorial.findViewById(R.id.t_summary);
		// The last loaded data stays null until the summary arrives, which ends the wait.
		until(() -> shadowOf(summary).getLastLoadDataWithBaseURL());
		return tutorial;
	}

	/** The loading dialog of the tab that shows now. */
	private static Dialog loading(TutorialActivity tutorial) {
		// Reads the dialog of the fragment now in tutorial_detail, so after a tab switch this must
		// be called again to get the new tab's dialog.
		return ReflectionHelpers.getField(tutorial.getFragmentManager().findFragmentById(R.id.tutorial_detail), "dialog");
	}

	@Test
	public void tutorialScreenShowsTheSummaryTheChaptersAndTheOlderVersion() throws Exception {
		TutorialActivity tutorial = tutorial(11);
		WebView summary = tutorial.findViewById(R.id.t_summary);
		assertTrue(shadowOf(summary).getLastLoadDataWithBaseURL().data.contains("十节课学会开口说英语"));
		Dialog loading = loading(tutorial);
		// The dialog stays open after the summary loads until the page calls close on its JSDialog
		// interface, which the test invokes by reflection as the page would.
		assertTrue(loading.isShowing());
		Object page = shadowOf(summary).getJavascriptInterface("JSDialog");
		Method close = page.getClass().getMethod("close");
		// setAccessible lets the call go through even when the class holding close is not public.
		close.setAccessible(true);
		close.invoke(page);
		assertFalse(loading.isShowing());

		View old = tutorial.findViewById(R.id.old_entrance_notice);
		// The older-version entrance appears after its own reply; tapping it opens tutorial 10.
		until(() -> old.getVisibility() == View.VISIBLE);
		assertEquals("本课程有旧版，点击查看旧版课程", text(old, R.id.old_entrance_text));
		assertEquals(10, tap(tutorial, old).getIntExtra("tu_id", 0));

		Button intro = tutorial.findViewById(R.id.tutorial_intro);
		Button chapters = tutorial.findViewById(R.id.tutorial_chatper);
		int active = tutorial.getColor(R.color.green);
		chapters.performClick();
		// The active tab's text turns green and the other tab's does not.
		assertEquals(active, chapters.getCurrentTextColor());
		assertNotEquals(active, intro.getCurrentTextColor());
		// until returns once chapter_list exists, that is once the chapter tab's view is inflated.
		until(() -> tutorial.findViewById(R.id.chapter_list));
		ViewGroup list = tutorial.findViewById(R.id.chapter_list);
		until(() -> list.getChildCount() == 8);
		// Index 0 is a plain TextView chapter heading; lesson rows, with title and duration,
		// follow it.
		assertEquals("第一章 发音", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("元音", text(list.getChildAt(1), R.id.chatper_title));
		assertEquals("本节时长：12分钟", text(list.getChildAt(1), R.id.chatper_time));
		// Fetched after the switch, so it is the chapter tab's dialog, not the summary's.
		Dialog chapterLoading = loading(tutorial);
		// Same failed-then-working paging as the school list: the failed scroll must close the
		// dialog, and the next one adds two rows.
		serverBroken(true);
		scrollToEnd((ScrollView) tutorial.findViewById(R.id.scorllView));
		until(() -> !chapterLoading.isShowing());
		serverBroken(false);
		scrollToEnd((ScrollView) tutorial.findViewById(R.id.scorllView));
		until(() -> list.getChildCount() == 10);

		Intent lesson = tap(tutorial, list.getChildAt(1));
		assertEquals(PlayerActivity.class.getName(), lesson.getComponent().getClassName());
		assertEquals(11, lesson.getIntExtra("tu_id", 0));
		// The lesson row carries the tutorial id, lesson id 101 and the lesson title to the
		// player.
		assertEquals(101, lesson.getIntExtra("tuc_id", 0));
		assertEquals("元音", lesson.getStringExtra("tuc_title"));

		intro.performClick();
		assertEquals(active, intro.getCurrentTextColor());
		// Back on the intro tab the summary view is inflated again.
		until(() -> tutorial.findViewById(R.id.t_summary));
	}

	@Test
	public void theSummaryDialogClosesOnAFailedReplyAndAtTheEndOfAPageThatDoesNotCloseIt() {
		serverBroken(true);
		Dialog broken = loading(openTutorial(11));
		until(() -> !broken.isShowing());
		serverBroken(false);
		Dialog missing = loading(openTutorial(99));
		until(() -> !missing.isShowing());

		TutorialActivity tutorial = tutorial(12);
		Dialog loading = loading(tutorial);
		assertTrue(loading.isShowing());
		WebView summary = tutorial.findViewById(R.id.t_summary);
		// Calls onPageFinished as the WebView would after loading; it must close the dialog that
		// the page itself left open.
		shadowOf(summary).getWebViewClient().onPageFinished(summary, "about:blank");
		assertFalse(loading.isShowing());
	}

	@Test
	public void theOlderVersionEntranceStaysHiddenWithoutOne() throws Exception {
		TutorialActivity tutorial = tutorial(12);
		// The sleep gives the older-version reply time to arrive, and an always-true until idles
		// the looper once, so GONE means no older version rather than no reply yet.
		Thread.sleep(300);
		until(() -> true);
		assertEquals(View.GONE, tutorial.findViewById(R.id.old_entrance_notice).getVisibility());
	}
}
