/*
 * Keeps one popup through which the user switches the lesson video among three source channels.
 * `load` records the current VideoView and lesson ids. On the first call it inflates and sizes the
 * popup, wires the buttons and pauses playback; later calls only show it again. A channel click
 * recolors the buttons, shows a switching notice, points the VideoView at the URL for that channel
 * and starts it, then records the choice in static fields and sets
 * `PlayerActivity.isChannelChanged`. `channelChanged` later writes a status into the notice and
 * clears that flag, and the close button clears the notice, dismisses the popup and resumes
 * playback.
 */
package com.zennelio.qinxue.Player;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dolit.media.player.widget.VideoView;

import com.zennelio.qinxue.ApiUrl;
import com.zennelio.qinxue.R;
import com.zennelio.qinxue.activity.PlayerActivity;
import com.zennelio.qinxue.utils.Config;

/**
 * Singleton popup for picking one of three video source channels. The selection is static, so it
 * outlives a single player screen; the popup is built again for each player screen.
 */
public class Channel {


    /**
     * Holds the view id of the selected button, not a channel number: `setChannelBtn` compares it
     * to highlight a button, and a click looks it up with `findViewById` to un-highlight the old
     * one.
     */
    public static int currentChannel = R.id.channel_1;

    /**
     * Lesson ids passed to `ApiUrl.getVideoUrls` on every click; overwritten by each `load`, so
     * clicks always use the most recent lesson.
     */
    private int tu_id;
    private int tuc_id;
    private VideoView mVideoView;

    protected PopupWindow channelWindow;
    private View channelView;
    /**
     * Once true, `load` only re-shows the existing `channelWindow` instead of inflating a new one.
     */
    public static boolean isInit = false;

    private Button closeBtn;

    /**
     * Channel number 1 to 3 passed to the URL builder; the default 1 pairs with the default
     * `R.id.channel_1` above.
     */
    public static int currentUrlChannelId = 1;

    public static Channel instance;


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Channel getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new Channel();
        return instance;
    }

    /**
     * The first call builds and shows the popup. Later calls only re-show it; every call swaps
     * the VideoView and the lesson that the channels load.
     */
    public void load(final VideoView mVideoView,
                     final Activity activity, int tu_id, int tuc_id) {


        this.mVideoView = mVideoView;
        this.tu_id = tu_id;
        this.tuc_id = tuc_id;
        if (isInit) {
            if (!channelWindow.isShowing()) {
                channelWindow.showAtLocation(mVideoView,
                        Gravity.CENTER, 0, 0);
            }
        } else {
            channelView = activity.getLayoutInflater().inflate(
                    R.layout.channel, null);
            // The popup is the window size divided by 1.4 and truncated, e.g. a 1920x1080 window
            // gives 1371x771.
            float width = Config.getWindowsWidth(activity) / 1.4f;
            float height = Config.getWindowsHeight(activity) / 1.4f;
            channelWindow = new PopupWindow(channelView, (int) width,
                    (int) height, true);
            channelWindow.showAtLocation(mVideoView,
                    Gravity.CENTER, 0, 0);
            // Each button id is paired with the channel number its click sends to the URL builder.
            setChannelBtn(R.id.channel_1, 1, activity.getBaseContext());
            setChannelBtn(R.id.channel_2, 2, activity.getBaseContext());
            setChannelBtn(R.id.channel_3, 3, activity.getBaseContext());
            closeBtn = (Button) channelView.findViewById(R.id.close_btn);
            closeBtn.setOnClickListener(new closeClick());
            // Playback is paused only when the popup is first built; a re-show through the branch
            // above leaves the player running.
            mVideoView.pause();
            isInit = true;
        }
    }

    private void setChannelBtn(int viewId, int url_channelId, Context context) {
        Button channelBtn = (Button) channelView.findViewById(viewId);
        channelBtn.setOnClickListener(new channelClick(viewId, url_channelId,
                context));
        // Only the button matching `currentChannel` is highlighted here; the others keep the look
        // from the layout.
        if (currentChannel == viewId) {
            // 将背景色设置为绿色, 字体颜色设置为白色
            channelBtn.setTextColor(context.getResources().getColor(
                    R.color.white));
            channelBtn
                    .setBackgroundColor(context.getResources().getColor(
                            R.color.green));
        }
    }

    /**
     * Needs `channelView`, so `load` must have run first; clearing the flag tells the player
     * screen the switch it started has been reported.
     */
    public void channelChanged(String strStatus) {
        TextView textView = (TextView) channelView
                .findViewById(R.id.channel_notice);
        textView.setText(strStatus);
        PlayerActivity.isChannelChanged = false;
    }

    private class channelClick implements View.OnClickListener {

        private int channelId;
        private int urlChannelId;
        private Context context;

        public channelClick(int channelId, int urlChannelId, Context context) {
            this.channelId = channelId;
            this.urlChannelId = urlChannelId;
            this.context = context;
        }

        public void onClick(View v) {
            // Clicking the already selected channel skips the un-highlight and only reloads the
            // same channel.
            if (currentChannel != channelId) {
                // 去掉原来选中按钮的背景色, 字体颜色设置为黑色
                Button channelBtn = (Button) channelView
                        .findViewById(currentChannel);
                channelBtn.setBackgroundResource(R.drawable.border);
                channelBtn
                        .setTextColor(context.getResources().getColor(
                                R.color.black));
            }
            Button btn = (Button) v;
            btn.setTextColor(context.getResources()
                    .getColor(R.color.white));
            btn.setBackgroundColor(context.getResources().getColor(
                    R.color.green));
            TextView textView = (TextView) channelView
                    .findViewById(R.id.channel_notice);
            textView.setText("正在切换"
                    + btn.getText() + "...");
            textView.setVisibility(View.VISIBLE);
            // Reloads the stream from the chosen channel and starts it at once, even if it was
            // paused when the popup opened.
            mVideoView.setVideoPath(ApiUrl.getVideoUrls(tu_id, tuc_id,
                    urlChannelId));
            mVideoView.start();
            // Updated only after the old button was found through the previous value above.
            currentChannel = channelId;
            currentUrlChannelId = urlChannelId;
            PlayerActivity.isChannelChanged = true;

        }

    }

    private class closeClick implements View.OnClickListener {

        public void onClick(View arg0) {
            // clear the channel notice
            TextView textView = (TextView) channelView
                    .findViewById(R.id.channel_notice);
            // Clearing the notice keeps a stale switching message from appearing the next time the
            // popup is shown.
            textView.setText(R.string.empty_string);

            channelWindow.dismiss();
            mVideoView.start();
        }

    }
}
