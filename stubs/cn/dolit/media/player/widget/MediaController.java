/*
 * Stand-in for the outside video player library's controller bar: a return button, a channel
 * button and the file name, nothing more. See README.md.
 */
package cn.dolit.media.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MediaController extends LinearLayout {

	public interface OnReturnClick {
		void onClick();
	}

	public interface OnChannelClick {
		void onClick();
	}

	private final TextView fileName;
	private OnReturnClick onReturnClick;
	private OnChannelClick onChannelClick;

	public MediaController(Context context) {
		super(context);
		setBackgroundColor(0x99000000);
		Button back = new Button(context);
		back.setText("返回");
		back.setTextColor(Color.WHITE);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onReturnClick != null)
					onReturnClick.onClick();
			}
		});
		fileName = new TextView(context);
		fileName.setTextColor(Color.WHITE);
		Button channel = new Button(context);
		channel.setText("线路");
		channel.setTextColor(Color.WHITE);
		channel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onChannelClick != null)
					onChannelClick.onClick();
			}
		});
		addView(back);
		addView(fileName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(channel);
	}

	public void setOnReturnClick(OnReturnClick onReturnClick) {
		this.onReturnClick = onReturnClick;
	}

	public void setOnChannelClick(OnChannelClick onChannelClick) {
		this.onChannelClick = onChannelClick;
	}

	public void setInstantSeeking(boolean seekWhenDragging) {
		// this stand-in has no seek bar
	}

	public void setFileName(String name) {
		fileName.setText(name);
	}
}
