/*
 * Plays one tutorial chapter. onCreate reads tu_id, tuc_id and the chapter title from the intent
 * and test flags from sp, then starts the opening video that ApiUrl.getFirstVideo gives for the
 * current channel. When any video completes, the chapter video for the same channel is set and
 * started. Each prepare after that shows the controller, replaces the questions and watermarks,
 * and sends a player-log request. Playback errors and the channel button both hand the view and
 * ids to Channel.load. onDestroy stops the questions and watermarks and resets the static Channel
 * state and isChannelChanged for the next player screen.
 */
package com.zennelio.qinxue.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.dolit.media.player.IMediaPlayer;
import cn.dolit.media.player.widget.MediaController;
import cn.dolit.media.player.widget.VideoView;

import com.zennelio.qinxue.ApiUrl;
import com.zennelio.qinxue.BaseActivity;
import com.zennelio.qinxue.Player.Channel;
import com.zennelio.qinxue.Player.FloatText;
import com.zennelio.qinxue.Player.Question;
import com.zennelio.qinxue.R;
import com.zennelio.qinxue.utils.net.HttpRequest;

import java.util.Random;

public class PlayerActivity extends BaseActivity {

	private VideoView mVideoView;
	private View mBufferingIndicator;
	private String mVideoPath;
	private MediaController mMediaController;
	private Question question;
	private FloatText flotText;

	/**
	 * True while the opening video plays; the completion listener clears it, so only prepares of
	 * the chapter video start the controller, questions and watermarks.
	 */
	private boolean isFirstVideo = true;
	private String title;
	private int tu_id;
	private int tuc_id;
	private int is_fast_question;
	private int is_fast_watermark;
	/**
	 * Static, so it outlives this instance; onPrepared reports a finished switch while it is true,
	 * and onDestroy sets it back to false.
	 */
	public static boolean isChannelChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_player);
		Intent intent = getIntent();
		tu_id = intent.getIntExtra("tu_id", 0);
		tuc_id = intent.getIntExtra("tuc_id", 0);
		title = intent.getStringExtra("tuc_title");
		is_fast_question = sp.getInt("is_fast_question", 0);//快速弹题测试
		is_fast_watermark = sp.getInt("is_fast_watermark", 0);
		final String key=sp.getString("key", null);
		// Checked here at creation and again on every prepare.
		checkPlayPermission(this,key,tu_id, tuc_id);

		mBufferingIndicator = findViewById(R.id.buffering_indicator);
		mMediaController = new MediaController(this);
		mMediaController.setOnReturnClick(new MediaController.OnReturnClick() {
			public void onClick() {
				// finish leads to onDestroy, which stops the questions and watermarks.
				finish();
			}
		});
		mMediaController.setOnChannelClick(new OnChannelListener());
		mMediaController.setInstantSeeking(false);
		// Hidden during the opening video; onPrepared shows it once isFirstVideo is false.
		mMediaController.setVisibility(View.GONE);

		mVideoPath = ApiUrl.getFirstVideo(Channel.currentUrlChannelId);
		mVideoView = (VideoView) findViewById(R.id.videoView1);
		mVideoView.setMediaController(mMediaController);
		mVideoView.setMediaBufferingIndicator(mBufferingIndicator);
		mVideoView.setVideoPath(mVideoPath);
		mVideoView.requestFocus();
		mVideoView.start();

		mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				scanRuntime();
				checkPlayPermission(PlayerActivity.this,key,tu_id, tuc_id);
				if (isChannelChanged)
					Channel.getInstance().channelChanged("切换完成");

				if (!isFirstVideo) {
					mMediaController.setVisibility(View.VISIBLE);
					mMediaController.setFileName(title);
					// The previous prepare's questions stop before new ones take over.
					if (question != null)
						question.gc();
					question = new Question(mVideoView, PlayerActivity.this,tu_id, tuc_id,is_fast_question);
					question.load();
					// The previous prepare's watermarks stop as well; one object runs both marks.
					if (flotText != null)
						flotText.stop();
					flotText = new FloatText(PlayerActivity.this);
					Random random = new Random();
					if(sp.getInt("is_show_username", 0) == 1){
						// With the fast-watermark flag this is 60 * 1000 = 60000 ms. Otherwise
						// nextInt(120) gives 0..119, plus 180 is 180..299 s, so 180000..299000 ms
						// is passed to show.
						int time = (is_fast_watermark==1?60:random.nextInt(120) + 180) * 1000;
						flotText.show(sp.getString("username", ""),time);
					}
					if(sp.getInt("is_show_copyright", 0) == 1){
						int time=(random.nextInt(120) + 300) * 1000;
						flotText.copyright(time);
					}
					// No handler is passed, so nothing here reads the reply.
					HttpRequest.getInstance().doGetRequest(ApiUrl.getPlayerLogsUrl(tu_id, tuc_id,sp.getString("key", null)));
				}
			}	
		});
		mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				if(isFirstVideo)
					isFirstVideo = false;
				// The same chapter URL is built on every completion, so the end of the chapter
				// video loads and starts it again.
				mVideoPath = ApiUrl.getVideoUrls(tu_id, tuc_id,Channel.currentUrlChannelId);
				mVideoView.setVideoPath(mVideoPath);
				// The chosen path goes out as log_info with the stored uid; device_info is a fixed
				// string.
				HttpRequest.PostParams params = new HttpRequest.PostParams();
				params.add("uid", sp.getString("uid", ""));
				params.add("log_info", mVideoPath);
				params.add("device_info", "test");
				HttpRequest.getInstance().doPostRequest(ApiUrl.getCrashHandler(), params);
				mVideoView.requestFocus();
				mVideoView.start();

			}
		});
		mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				// Returns true to mark the error as handled. Channel then gets the same view and
				// ids as on a channel-button press.
				Channel.getInstance().load(mVideoView, PlayerActivity.this,
						tu_id, tuc_id);
				Channel.getInstance().channelChanged("切换失败");
				return true;
			}
		});
	}

	private class OnChannelListener implements
			MediaController.OnChannelClick {

		@Override
		public void onClick() {
			Channel.getInstance().load(mVideoView, PlayerActivity.this, tu_id,
					tuc_id);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the screen here and returns true, so super never sees the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs only for configuration changes the activity handles itself; the video layout is
		// applied again after each one.
		mVideoView.setVideoLayout(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (question!= null)
			question.gc();
		if (flotText != null)
			flotText.stop();
		// The channel popup belongs to this screen; the next player screen builds its own.
		Channel.instance = null;
		Channel.isInit = false;
		isChannelChanged = false;
	}
}
