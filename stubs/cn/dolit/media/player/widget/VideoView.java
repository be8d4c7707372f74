/*
 * Stand-in for the outside video player library's VideoView: it hands the playing on to
 * android.media.MediaPlayer and reports to the library's listeners. See README.md.
 */
package cn.dolit.media.player.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import cn.dolit.media.player.IMediaPlayer;

import java.io.IOException;

public class VideoView extends FrameLayout implements IMediaPlayer {

	private final MediaPlayer player = new MediaPlayer();
	private View bufferingIndicator;
	private boolean prepared;
	private boolean startWhenPrepared;
	private OnPreparedListener onPrepared;
	private OnCompletionListener onCompletion;
	private OnErrorListener onError;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SurfaceView surface = new SurfaceView(context);
		surface.getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				player.setDisplay(holder);
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				player.setDisplay(null);
			}
		});
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				showBuffering(false);
				if (onPrepared != null)
					onPrepared.onPrepared(VideoView.this);
				if (startWhenPrepared)
					start();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (onCompletion != null)
					onCompletion.onCompletion(VideoView.this);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return fail(what, extra);
			}
		});
	}

	public void setMediaController(MediaController controller) {
		addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	public void setMediaBufferingIndicator(View indicator) {
		bufferingIndicator = indicator;
	}

	/**
	 * Resets the player and prepares the path without blocking. A path that can't be opened is
	 * reported to the error listener from the main thread, as the player reports its errors.
	 */
	public void setVideoPath(String path) {
		reset();
		showBuffering(true);
		try {
			player.setDataSource(path);
			player.prepareAsync();
		} catch (IOException | IllegalArgumentException | IllegalStateException e) {
			post(new Runnable() {
				public void run() {
					fail(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
			});
		}
	}

	public void start() {
		if (prepared) {
			player.start();
		} else {
			startWhenPrepared = true;
		}
	}

	public void pause() {
		startWhenPrepared = false;
		if (prepared)
			player.pause();
	}

	public void seekTo(int msec) {
		if (prepared)
			player.seekTo(msec);
	}

	public int getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}

	public void setVideoLayout(int layout) {
		requestLayout();
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPrepared = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		onCompletion = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onError = listener;
	}

	/**
	 * Stops the player when the view leaves its window, as the screen that held it is gone.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		reset();
	}

	private void reset() {
		prepared = false;
		startWhenPrepared = false;
		player.reset();
	}

	private boolean fail(int what, int extra) {
		prepared = false;
		showBuffering(false);
		return onError != null && onError.onError(this, what, extra);
	}

	private void showBuffering(boolean show) {
		if (bufferingIndicator != null)
			bufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
