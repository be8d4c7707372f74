/*
 * Robolectric tests of the lesson player. Each test signs in, opens PlayerActivity for a lesson,
 * and lets ShadowMediaPlayer play the short loading video and then the course video, advancing the
 * main looper's clock to reach timed events. The tests cover watermarks, channel switching,
 * playback errors, timed questions that pause playback, the click-order code, the account freeze
 * after repeated wrong orders, the answer timeout and fast mode. Private fields of the activity
 * and of its question object are read and set with ReflectionHelpers. Static Channel and
 * PlayerActivity state outlives an activity, so it is reset before each test.
 */
package com.zennelio.qinxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.dolit.media.player.widget.VideoView;

import com.zennelio.qinxue.Player.Channel;
import com.zennelio.qinxue.activity.LoginActivity;
import com.zennelio.qinxue.activity.PlayerActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class PlayerTest extends StandInTest {
	/**
	 * Kept so closePlayer can destroy an activity that a test left open. Tests that destroy it
	 * themselves set it to null, so it is not destroyed twice.
	 */
	private ActivityController<PlayerActivity> controller;
	private PlayerActivity player;
	private VideoView video;

	@Before
	public void freshChannels() {
		// These fields are static, so without this reset the channel chosen in one test would
		// carry into the next.
		Channel.instance = null;
		Channel.isInit = false;
		Channel.currentChannel = R.id.channel_1;
		Channel.currentUrlChannelId = 1;
		PlayerActivity.isChannelChanged = false;
		// Channel 1's loading video lasts 2000 ms; the second MediaInfo argument is the shadow's
		// preparation delay of 10 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ApiUrl.getFirstVideo(1)), new ShadowMediaPlayer.MediaInfo(2000, 10));
	}

	@After
	public void closePlayer() {
		if (controller != null) {
			// Destroying the activity stops its timers, so they do not fire into the next test.
			controller.destroy();
		}
	}

	private static void idleFor(double seconds) {
		// Advances the main looper's clock and runs every message due in that span, for example
		// 1.5 s becomes 1500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** Signs in, then opens the lesson as a tap on it does; the host knows the lesson's video. */
	private void open(String username, String password, int tu_id, int tuc_id, String title) {
		signIn(username, password);
		// The course video is registered as 1800000 ms, or 30 minutes, so the seconds these tests
		// play never reach its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ApiUrl.getVideoUrls(tu_id, tuc_id, 1)),
				new ShadowMediaPlayer.MediaInfo(1800000, 10));
		// Carries the same extras a tap on the lesson sends: tutorial id, lesson id and title.
		Intent lesson = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
				.putExtra("tu_id", tu_id).putExtra("tuc_id", tuc_id).putExtra("tuc_title", title);
		controller = Robolectric.buildActivity(PlayerActivity.class, lesson).setup();
		player = controller.get();
		video = player.findViewById(R.id.videoView1);
	}

	private ViewGroup mediaController() {
		// Tests use child 0 of this controller to close the screen, child 1 as the title and child
		// 2 to open the channel popup.
		return ReflectionHelpers.getField(player, "mMediaController");
	}

	/** Plays the loading video to its end, until the course video is prepared. */
	private void courseVideo() {
		// Three seconds outlast the 2000 ms loading video. The controller turns visible once the
		// course video is prepared.
		idleFor(3);
		until(() -> mediaController().getVisibility() == View.VISIBLE);
	}

	/** Plays on to the middle of the given second of the course video. */
	private void playTo(int second) {
		// Example: at 4200 ms with second 5 as the target, it idles 5.5 - 4.2 = 1.3 s and lands at
		// 5500 ms, halfway through that second.
		idleFor(second + 0.5 - video.getCurrentPosition() / 1000.0);
	}

	/** Plays the lesson of tutorial 11 to its question at second 5 and returns the question's popup. */
	private PopupWindow questionAtSecond5(String username, String password, int tuc_id, String title) {
		open(username, password, 11, tuc_id, title);
		courseVideo();
		playTo(5);
		// Waits until the question object exists and its popup is showing, then yields that popup.
		return until(() -> question() != null && window("questionWindow").isShowing() ? window("questionWindow") : null);
	}

	private Object question() {
		return ReflectionHelpers.getField(player, "question");
	}

	private PopupWindow window(String name) {
		// Reads a field of the question object by name, either questionWindow or valicodeWindow.
		return ReflectionHelpers.getField(question(), name);
	}

	private View questionView(int id) {
		return window("questionWindow").getContentView().findViewById(id);
	}

	/** Checks the options (single choice: in its RadioGroup), submits and waits for the toast. */
	private void answer(String toast, int... options) {
		ViewGroup items = (ViewGroup) questionView(R.id.question_items);
		// Single-choice options sit inside one RadioGroup; multiple-choice options sit directly in
		// the container.
		if (items.getChildAt(0) instanceof RadioGroup) {
			items = (ViewGroup) items.getChildAt(0);
		}
		for (int option : options) {
			((CompoundButton) items.getChildAt(option)).setChecked(true);
		}
		questionView(R.id.question_submit).performClick();
		// Matches the latest toast, so if the expected text equals the previous toast the wait
		// passes at once.
		until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void aLessonPlaysTheLoadingVideoThenTheCourseVideo() {
		open("xiaoming", "xuexi2024", 11, 103, "重音");
		// The controller stays hidden while the loading video plays.
		assertEquals(View.GONE, mediaController().getVisibility());
		courseVideo();
		assertEquals("重音", text(mediaController().getChildAt(1)));
		// The course url is reported as log_info through the error-log endpoint. The play log
		// carries the lesson id and the key stored at sign-in.
		assertEquals(ApiUrl.getVideoUrls(11, 103, 1), report("other/addErrorLog").optString("log_info"));
		JSONObject log = report("user/playerLogs");
		assertEquals("103", log.optString("tuc_id"));
		assertEquals(player.getSharedPreferences("user", 0).getString("key", null), log.optString("key"));
		ViewGroup content = player.findViewById(android.R.id.content);
		// Seven minutes pass with no watermark view added to the content for this profile.
		idleFor(420);
		assertEquals("no watermarks unless the profile turns them on", 1, content.getChildCount());

		mediaController().getChildAt(0).performClick();
		assertTrue(player.isFinishing());
		controller.destroy();
		controller = null;
		int position = video.getCurrentPosition();
		idleFor(2);
		// The position stays the same after destroy, so playback stopped with the screen.
		assertEquals("the closed screen's video stops", position, video.getCurrentPosition());
	}

	@Test
	public void aLessonOutsideTheUsersSchoolsCloses() {
		// Tutorial 41 lies outside this account's schools, so the player shows a toast and
		// finishes.
		open("xiaoming", "xuexi2024", 41, 411, "供给和需求");
		until(() -> player.isFinishing());
		assertEquals("您没有观看本课程的权限", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theProfileTurnsOnTheUsernameAndCopyrightMarks() {
		open("laowang", "kaoshi888", 11, 103, "重音");
		courseVideo();
		ViewGroup content = player.findViewById(android.R.id.content);
		// After 61 s the username mark has been added as the second content child, and it is
		// visible.
		idleFor(61);
		TextView name = (TextView) content.getChildAt(1);
		assertEquals("laowang", text(name));
		assertEquals(View.VISIBLE, name.getVisibility());
		Animation pass = name.getAnimation();
		idleFor(60);
		// One more minute replaces the pass animation with a new one.
		assertNotSame("the name passes again", pass, name.getAnimation());
		assertEquals("the copyright keeps its own time", 2, content.getChildCount());
		List<View> added = new ArrayList<>();
		content.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				added.add(child);
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		idleFor(303);
		ImageView copyright = (ImageView) added.get(0);
		assertEquals(R.drawable.copyright, shadowOf(copyright.getDrawable()).getCreatedFromResId());

		controller.destroy();
		controller = null;
		pass = name.getAnimation();
		idleFor(420);
		// After destroy the name keeps the same animation, no further child is added, and the
		// content stays at two children.
		assertSame("the closed screen's marks stop", pass, name.getAnimation());
		assertEquals(1, added.size());
		assertEquals(2, content.getChildCount());
	}

	@Test
	public void theChannelButtonSwitchesTheSourceOfTheCurrentLesson() {
		open("xiaoming", "xuexi2024", 11, 103, "重音");
		// Registers channel 2's course video so the switch has a source to prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ApiUrl.getVideoUrls(11, 103, 2)),
				new ShadowMediaPlayer.MediaInfo(1800000, 10));
		courseVideo();
		mediaController().getChildAt(2).performClick();
		PopupWindow channels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(channels.isShowing());
		View popup = channels.getContentView();
		popup.findViewById(R.id.channel_2).performClick();
		// The notice shows the switching text straight after the tap, and the completion text once
		// the new source is ready.
		assertEquals("正在切换线路二...", text(popup.findViewById(R.id.channel_notice)));
		until(() -> text(popup.findViewById(R.id.channel_notice)).equals("切换完成"));
		assertEquals(2, Channel.currentUrlChannelId);
		popup.findViewById(R.id.close_btn).performClick();
		assertFalse(channels.isShowing());

		controller.destroy();
		// This lesson starts on channel 2, because Channel is static and still holds the first
		// lesson's choice. So the channel 2 loading video and the channel 2 and 3 course videos of
		// tutorial 12 are registered.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ApiUrl.getFirstVideo(2)), new ShadowMediaPlayer.MediaInfo(2000, 10));
		for (int channel = 2; channel <= 3; channel++) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ApiUrl.getVideoUrls(12, 121, channel)),
					new ShadowMediaPlayer.MediaInfo(1800000, 10));
		}
		open("xiaoming", "xuexi2024", 12, 121, "一般现在时");
		courseVideo();
		mediaController().getChildAt(2).performClick();
		channels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(channels.isShowing());
		View next = channels.getContentView();
		next.findViewById(R.id.channel_3).performClick();
		until(() -> text(next.findViewById(R.id.channel_notice)).equals("切换完成"));
		// Choosing channel 3 must load tutorial 12's url, not the earlier lesson's.
		assertEquals("the next lesson's channels load that lesson", 3, Channel.currentUrlChannelId);
	}

	@Test
	public void aPlaybackErrorOpensTheChannels() {
		// A failure on the loading video makes the player open the channel popup with its failure
		// notice.
		ShadowMediaPlayer.addException(DataSource.toDataSource(ApiUrl.getFirstVideo(1)), new IOException("unreachable"));
		open("xiaoming", "xuexi2024", 11, 103, "重音");
		PopupWindow channels = until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertTrue(channels.isShowing());
		assertEquals("切换失败", text(channels.getContentView().findViewById(R.id.channel_notice)));
	}

	@Test
	public void questionsPauseTheVideoUntilTheRightAnswer() {
		PopupWindow popup = questionAtSecond5("xiaoming", "xuexi2024", 101, "元音");
		assertEquals("问题：下面哪个是元音字母？", text(questionView(R.id.question_title)));
		ViewGroup options = (ViewGroup) ((ViewGroup) questionView(R.id.question_items)).getChildAt(0);
		// The fourth option slot is hidden for this question.
		assertEquals(View.GONE, options.getChildAt(3).getVisibility());
		int paused = video.getCurrentPosition();
		idleFor(2);
		// The position holds while the question is shown, so playback is paused.
		assertEquals(paused, video.getCurrentPosition());

		// Submitting with nothing checked, then with a wrong option, then with the right one gives
		// three different toasts. Only the right answer closes the popup.
		answer("请选择答案");
		answer("回答错误,元音字母有a、e、i、o、u", 0);
		answer("回答正确", 1);
		assertFalse(popup.isShowing());
		playTo(10);
		assertTrue(video.getCurrentPosition() > paused);

		// The same popup reopens with the next question, whose right answer is a different option.
		until(() -> popup.isShowing());
		assertEquals("问题：下面哪些是双元音？", text(questionView(R.id.question_title)));
		answer("回答错误,双元音由两个元音滑动而成", 0);
		answer("回答正确", 2);
		assertFalse(popup.isShowing());
	}

	private ViewGroup codes() {
		return (ViewGroup) window("valicodeWindow").getContentView().findViewById(R.id.valicode_items);
	}

	/** Clicks the code's numbers in the order it asks for, or with the first two swapped. */
	private void clickCode(boolean rightOrder) {
		// Waits until all five code images are present.
		ViewGroup codes = until(() -> codes().getChildCount() == 5 ? codes() : null);
		String explain = text(window("valicodeWindow").getContentView().findViewById(R.id.valicode_explain));
		// The numbers follow the full-width colon and are split on the enumeration comma; a text
		// ending in 3、1、4 yields {3, 1, 4}.
		String[] required = explain.substring(explain.indexOf('：') + 1).split("、");
		if (!rightOrder) {
			// Swapping the first two, for example {1, 3, 4}, gives a wrong order.
			required = new String[] {required[1], required[0], required[2]};
		}
		for (String number : required) {
			for (int i = 0; i < codes.getChildCount(); i++) {
				if (text(codes.getChildAt(i)).equals(number)) {
					// Clicks every image whose text equals the number.
					codes.getChildAt(i).performClick();
				}
			}
		}
	}

	@Test
	public void theClickOrderCodeComesBeforeTheAnswer() {
		questionAtSecond5("xiaoming", "xuexi2024", 102, "辅音");
		assertTrue(window("valicodeWindow").isShowing());
		// Submitting before the code is solved shows a prompt, and the code popup stays open.
		answer("点按照提示点击验证图片", 0);

		View first = until(() -> codes().getChildAt(0));
		clickCode(false);
		assertEquals("点击顺序错误", ShadowToast.getTextOfLatestToast());
		assertTrue(window("valicodeWindow").isShowing());
		until(() -> codes().getChildCount() == 5);
		// A wrong order replaces the code images with new views.
		assertNotSame("the wrong order reloads the code", first, codes().getChildAt(0));
		clickCode(true);
		assertFalse(window("valicodeWindow").isShowing());
		answer("回答正确");

		playTo(10);
		until(() -> window("questionWindow").isShowing());
		clickCode(true);
		// One right order clears the next code, so the earlier wrong order does not count against
		// it.
		assertFalse("the next code starts its own count", window("valicodeWindow").isShowing());
	}

	@Test
	public void fifteenWrongOrdersFreezeTheAccount() {
		questionAtSecond5("xiaohong", "hong1314", 102, "辅音");
		// Fifteen wrong orders for this account freeze it: the uid is reported, the stored key is
		// removed and the login screen opens.
		for (int i = 0; i < 15; i++) {
			clickCode(false);
		}
		assertEquals("验证码错误次数过多，账号已冻结", ShadowToast.getTextOfLatestToast());
		assertEquals("3", report("user/freezeUser").optString("uid"));
		assertFalse(player.getSharedPreferences("user", 0).contains("key"));
		assertEquals(LoginActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noAnswerIn180sReportsATimeoutAndAsksAgain() {
		PopupWindow popup = questionAtSecond5("xiaoming", "xuexi2024", 101, "元音");
		answer("回答正确", 1);
		playTo(10);
		until(() -> popup.isShowing());
		idleFor(179);
		// 179 s after the second question appears it is still waiting, so its timer started with
		// that question and not with the first.
		assertTrue("each question counts its own 180 s", popup.isShowing());
		idleFor(1);
		// The timeout report names the user and the id of the unanswered question.
		JSONObject timeout = report("user/answerTimeout");
		assertEquals("xiaoming", timeout.optString("username"));
		assertEquals("1002", timeout.optString("qaid"));
		assertFalse(popup.isShowing());
		// On timeout the video goes back to near its start, and the first question returns at
		// second 5.
		assertTrue(video.getCurrentPosition() < 1000);
		playTo(5);
		until(() -> popup.isShowing());
		assertEquals("问题：下面哪个是元音字母？", text(questionView(R.id.question_title)));
	}

	@Test
	public void aLineSwitchLeavesOneQuestionPopup() throws Exception {
		open("xiaoming", "xuexi2024", 11, 101, "元音");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ApiUrl.getVideoUrls(11, 101, 2)),
				new ShadowMediaPlayer.MediaInfo(1800000, 10));
		courseVideo();
		// Keeps the question object built before the switch, once its list has loaded.
		Object before = until(() -> question() != null && ReflectionHelpers.getField(question(), "questionList") != null ? question() : null);
		mediaController().getChildAt(2).performClick();
		View channels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		channels.findViewById(R.id.channel_2).performClick();
		// The switch builds a new question object; this waits until its list has loaded too.
		until(() -> question() != before && ReflectionHelpers.getField(question(), "questionList") != null);
		channels.findViewById(R.id.close_btn).performClick();
		playTo(5);
		until(() -> window("questionWindow").isShowing());
		// A real 1.5 s lets background replies arrive before the popup is checked.
		Thread.sleep(1500);
		until(() -> true);
		// Only the new object's popup may show, so the one built before the switch must be closed.
		assertFalse(((PopupWindow) ReflectionHelpers.getField(before, "questionWindow")).isShowing());
	}

	@Test
	public void fastModeShowsTheFirstQuestionAfterItsWait() throws Exception {
		// This account's profile turns fast mode on.
		open("laowang", "kaoshi888", 11, 101, "元音");
		courseVideo();
		until(() -> question() != null && ReflectionHelpers.getField(question(), "questionList") != null);
		Thread.sleep(1500);
		until(() -> true);
		// Before the wait ends, the question stays hidden even though its list has loaded.
		assertFalse(window("questionWindow").isShowing());
		// the wait counts the timer's ticks: stand in for three minutes of them
		ReflectionHelpers.setField(question(), "fastTimer", 179);
		// From 179 the timer's next tick completes the wait and the first question opens.
		until(() -> window("questionWindow").isShowing());
		assertEquals("问题：下面哪个是元音字母？", text(questionView(R.id.question_title)));
	}
}
