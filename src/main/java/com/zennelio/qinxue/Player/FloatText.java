package com.zennelio.qinxue.Player;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.zennelio.qinxue.R;
import com.zennelio.qinxue.utils.Config;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class FloatText {

    private Activity activity;
    private Handler handler;
    /**
     * Shared by every caption started through `show`; each pass overwrites it before building its
     * animations.
     */
    private int posHeight = 0;
    /**
     * Color resource ids, resolved through `getResources().getColor` each time a color is applied.
     */
    private int[] colors;
    // stop 之后各循环不再继续
    private volatile boolean stopped = false;


    /**
     * Must be called on a thread with a Looper, because new Handler() binds to the calling thread.
     */
    public FloatText(Activity activity) {
        this.activity = activity;
        // All passes, color changes and reschedules run through this Handler, so they all execute
        // on the constructing thread.
        handler = new Handler();
        // 设置弹幕颜色
        colors = new int[]{
                R.color.tred,
                R.color.tblue,
                R.color.tblack,
                R.color.tgreen,
                R.color.tyellow,
                R.color.torange,
                R.color.tbrown
        };
    }


    /**
     * Each call adds another TextView to the content view.
     */
    public void show(String text, final int interval) {

        // One Random per caption, reused for its vertical spread and its colors on every pass.
        final Random random = new Random();
        final TextView textView = new TextView(activity.getBaseContext());
        textView.setText(text);
        // Kept hidden until the first pass runs, so it is not drawn at its default position during
        // the initial delay.
        textView.setVisibility(View.GONE);
        activity.addContentView(textView, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        Runnable runnable = new Runnable() {
            public void run() {
                final Runnable loop = this;
                // A new Timer per pass; each pass cancels its own Timer, so ticks from earlier
                // passes do not continue.
                final Timer timer = new Timer();
                textView.setVisibility(View.VISIBLE);
                // Random offset in [0, window height); values above 20 drop by 20, e.g. height
                // 1080 and 0.5 give 540 - 20 = 520.
                int height_translate = (int) (Config
                        .getWindowsHeight(activity) * Math.random());
                if (height_translate > 20)
                    height_translate -= 20;
                int floatTime = 26000;
                // 随机生成字幕的高度(至少应为字幕的字号)
                posHeight = random.nextInt(200) + 500;
                // First leg: X moves from one own width to the right back to 0, and Y from
                // `height_translate - posHeight` to `height_translate`; with 520 and 600, Y runs
                // from -80 to 520 over 26 s.
                TranslateAnimation translateUp = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF,
                        1.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.ABSOLUTE, height_translate
                        - posHeight,
                        TranslateAnimation.ABSOLUTE, height_translate
                );
                translateUp.setDuration(floatTime);
                // Fill-after holds the end position, so the view does not jump back between the
                // two legs.
                translateUp.setFillAfter(true);
                // Second leg starts where the first ended (X 0, Y `height_translate`) and goes
                // back out one width while Y goes on to `height_translate + posHeight`, e.g. 1120.
                final TranslateAnimation translateDown = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF,
                        0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                        TranslateAnimation.ABSOLUTE, height_translate,
                        TranslateAnimation.ABSOLUTE,
                        height_translate + posHeight);
                translateDown.setDuration(floatTime);
                translateDown.setFillAfter(true);
                translateUp
                        .setAnimationListener(new Animation.AnimationListener() {

                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                // Cancelling here ends the once-a-second color changes, so the
                                // second leg keeps whatever color was last set.
                                timer.cancel();
                                textView.startAnimation(translateDown);
                            }
                        });
                translateDown
                        .setAnimationListener(new Animation.AnimationListener() {

                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                timer.cancel();
                                // Starts the next pass after interval, until stop is called.
                                if (!stopped)
                                    handler.postDelayed(loop, interval);

                            }
                        });
                // Starts at once and repeats every 1000 ms; the TimerTask runs off the UI thread,
                // so it only posts the color change to the Handler.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // A running Timer shuts itself down on its next tick after `stop`.
                        if (stopped) {
                            timer.cancel();
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Index 0 to 6 into the seven colors above.
                                int x = random.nextInt(colors.length);
                                textView.setTextColor(activity
                                        .getResources().getColor(
                                                colors[x]));
                            }
                        });
                    }
                }, 0, 1000);
                textView.startAnimation(translateUp);
            }
        };
        handler.postDelayed(runnable, interval);
    }

    /**
     * Like `show` but with one horizontal leg per pass and no vertical drift; after each leg the
     * view is moved to a random spot.
     */
    public void show1(String text, final int interval) {

        final Random random = new Random();
        final TextView textView = new TextView(activity.getBaseContext());
        textView.setText(text);
        textView.setVisibility(View.GONE);
        activity.addContentView(textView, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        Runnable runnable = new Runnable() {
            public void run() {
                final Runnable loop = this;
                textView.setVisibility(View.VISIBLE);
                int height_translate = (int) (Config
                        .getWindowsHeight(activity) * Math.random());
                if (height_translate > 20)
                    height_translate -= 20;
                int floatTime = 26000;
                // X goes from one own width right to 0.3 width left, with Y fixed at
                // `height_translate`.
                TranslateAnimation translateUp = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF,
                        1.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, -0.30f,
                        TranslateAnimation.ABSOLUTE, height_translate,
                        TranslateAnimation.ABSOLUTE, height_translate
                );
                translateUp.setDuration(floatTime);
                translateUp.setFillAfter(true);

                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (stopped) {
                            timer.cancel();
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                int x = random.nextInt(colors.length);
                                textView.setTextColor(activity
                                        .getResources().getColor(
                                                colors[x]));
                            }
                        });
                    }
                }, 0, 1000);

                translateUp
                        .setAnimationListener(new Animation.AnimationListener() {

                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                // This local shadows the outer `height_translate`; both it and
                                // `width_translate` are drawn again on every pass.
                                int height_translate = (int) (Config
                                        .getWindowsHeight(activity) * Math.random());
                                if (height_translate > 20)
                                    height_translate -= 20;
                                int width_translate = (int) (Config
                                        .getWindowsWidth(activity) * Math.random());
                                // The next pass's animation is applied on top of these view
                                // offsets, so its path starts from this new random spot.
                                textView.setTranslationX(width_translate);
                                textView.setTranslationY(height_translate);
                                // Color changes stop for the gap before the next pass, which
                                // creates a new Timer.
                                timer.cancel();
                                if (!stopped)
                                    handler.postDelayed(loop, interval);

                            }
                        });

                textView.startAnimation(translateUp);
            }
        };
        handler.postDelayed(runnable, interval);
    }


    /**
     * Each cycle adds a new full-width ImageView, fades it out, then hides and removes it.
     */
    public void copyright(final int interval) {
        // Each cycle creates, fades and removes its own ImageView, so nothing carries over between
        // cycles except the Handler.
        Runnable runnable = new Runnable() {
            public void run() {
                final Runnable loop = this;
                final ImageView copyright = new ImageView(activity
                        .getBaseContext());
                copyright.setScaleType(ScaleType.CENTER);
                copyright
                        .setImageResource(R.drawable.copyright);
                // Full width with the image centered via `ScaleType.CENTER`, stacked over the
                // existing content.
                activity
                        .addContentView(copyright,
                                new LayoutParams(
                                        LayoutParams.FILL_PARENT,
                                        LayoutParams.WRAP_CONTENT));
                // The fade duration and alpha range come from the `R.anim.fade_out` resource.
                Animation anim = AnimationUtils.loadAnimation(
                        activity.getBaseContext(), R.anim.fade_out);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        copyright.setVisibility(View.GONE);
                        // 本轮的图片用完即移除, 不再越积越多
                        ((ViewGroup) copyright.getParent()).removeView(copyright);
                        if (!stopped)
                            handler.postDelayed(loop, interval);
                    }
                });
                // Keeps the faded-out state so the image does not flash back at full opacity
                // before it is hidden and removed.
                anim.setFillAfter(true);
                copyright.startAnimation(anim);
            }
        };
        // The first image appears only after `interval` ms, and each later one `interval` ms after
        // the previous fade ends.
        handler.postDelayed(runnable, interval);
    }

    /**
     * Stops every loop that this object started, for when its screen closes.
     */
    public void stop() {
        // Set before clearing the queue so a listener or TimerTask already running sees it and
        // does not reschedule.
        stopped = true;
        // The null token removes every pending post on this Handler: delayed next passes, initial
        // delayed starts and queued color changes.
        handler.removeCallbacksAndMessages(null);
    }

}
