/*
 * Installs itself as the process-wide handler for uncaught exceptions, posts the stack trace with
 * the uid and device details to the crash endpoint, then passes the exception to the handler that
 * was installed before it. init must run first, because it captures the context, uid and previous
 * handler that uncaughtException reads later. While the reply is delivered on a separate
 * HandlerThread, the crashing thread waits on a latch for up to SEND_TIMEOUT seconds, which gives
 * the report a chance to finish before the process ends.
 */
package com.zennelio.qinxue;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zennelio.qinxue.activity.LoginActivity;
import com.zennelio.qinxue.utils.net.HttpRequest;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 全局异常处理: 把未捕获的异常发送到服务器, 再交给原来的处理器
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	// 等待日志发送的最长时间(秒)
	private static final int SEND_TIMEOUT = 3;
	private static CrashHandler instance;
	/**
	 * Handler installed before this one. When it is null, handling stops after the report.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;
	private String uid;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context, String uid) {
		this.context = context;
		this.uid = uid;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skips reinstalling when this is already the default, so that this handler never becomes
		// its own delegate and recurses.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter log = new StringWriter();
		ex.printStackTrace(new PrintWriter(log));
		HttpRequest.PostParams params = new HttpRequest.PostParams();
		params.add("uid", uid);
		params.add("log_info", log.toString());
		params.add("device_info", LoginActivity.getDeviceInfo(context));

		// Counted down once by the reply handler, since exactly one request is sent.
		final CountDownLatch sent = new CountDownLatch(1);
		// The reply needs its own looper because the crashing thread, often the main thread, is
		// blocked in await and could not deliver messages.
		HandlerThread replies = new HandlerThread("crash");
		replies.start();
		HttpRequest.getInstance().doPostRequest(ApiUrl.getCrashHandler(), params, new Handler(replies.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				sent.countDown();
			}
		});
		try {
			// Returns on the reply or after SEND_TIMEOUT seconds, whichever comes first. An
			// interrupt also ends the wait and is ignored.
			sent.await(SEND_TIMEOUT, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
		// Stops the reply looper so its thread does not keep running.
		replies.quit();
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
