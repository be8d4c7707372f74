/*
 * Runs in-video quizzes over a VideoView. It fetches a question set once, then polls every second
 * on a Timer to decide when a question is due. When one is due, it pauses playback and shows the
 * question in a popup with radio buttons or checkboxes, and can stack a captcha popup on top where
 * tiles must be tapped in order. Control runs load, then onLoad's timer, then showQuestion posted
 * through the shared handler, then a submit listener or the three-minute answerTimeout; a correct
 * submit or the timeout calls onLoad again to resume polling. Per-question fields are reset by
 * each polling tick that finds a question, and the handler field is replaced by each network call,
 * so later posts go to the most recently created Handler.
 */
package com.zennelio.qinxue.Player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.dolit.media.player.widget.VideoView;

import com.zennelio.qinxue.ApiUrl;
import com.zennelio.qinxue.BaseActivity;
import com.zennelio.qinxue.R;
import com.zennelio.qinxue.utils.Config;
import com.zennelio.qinxue.utils.net.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built per video with its two ids and a mode flag; load must run first, because showQuestion and
 * the timers use handler, question and questionList, which only load sets.
 */
public class Question {

    // 验证码是否已通过
    private boolean checkValicode = false;

    // 点击次数
    private int clickNum = 0;

    // 点击正确次数
    private int clickSuccessNum = 0;

    // 验证码错误次数
    private int valicodeErrorNum = 0;

    // 验证码最大输入错误次数
    private final int maxValicodeErrorNum = 15;

    // 视屏播放组件
    private VideoView mVideoView;

    // 定时器
    private Timer timer;

    // 提交按钮
    private Button submit;

    // 上下文
    private Activity activity;

    // 题干
    private TextView questionTitle;

    // 题目选项布局
    private LinearLayout layoutQuestionItems;

    /**
     * Captcha panel, whose layout params the constructor shrinks; valicodeItems receives the tiles
     * from makeCode and is emptied for each new question and after each failed attempt.
     */
    private LinearLayout valicodeParentView;
    private LinearLayout valicodeItems;

    /**
     * question is the whole DATA object and also holds is_valicode; questionInfo is its question
     * object; questionList maps keys to question items; questionItem is the item on screen, read
     * again at submit and timeout for tuca_id and answer_hint.
     */
    private JSONObject question;
    private JSONObject questionInfo;
    private JSONObject questionItem;
    private JSONObject questionList;

    /**
     * Both popups are created focusable; the captcha popup is sized MATCH_PARENT and opened above
     * the question popup.
     */
    protected PopupWindow questionWindow;
    private PopupWindow valicodeWindow;

    // 是否启用验证码
    private boolean isValicode;

    /**
     * Radio group for single-choice items, rebuilt by loadRadio; hashSet holds the tags of checked
     * boxes for multi-choice items and is replaced with an empty set each time showQuestion builds
     * a popup.
     */
    private RadioGroup rg;
    private HashSet<String> hashSet;

    private View questionView;
    private View valicodeView;

    /**
     * Reassigned by load, loadValicode, answerTimeout and both submit listeners; showQuestion and
     * answerTimer post through whichever Handler it holds at that moment.
     */
    private Handler handler;

    /**
     * Posted by showQuestion so the popup is built on the handler's thread rather than on the
     * Timer thread.
     */
    private Runnable runnable;

    // 答题计时
    private Runnable answerTimer;

    /**
     * Sent with tuc_id to ApiUrl.getQuestion and again in the timeout report.
     */
    private int tu_id;

    private int tuc_id;

    /**
     * Seconds since the current question appeared, counted by answerTimer; isAnswered is set by a
     * correct submit and makes that count stop.
     */
    private int second = 0;
    private boolean isAnswered = false;

    // 答题超过3分钟, 视为超时
    private final int expire_time = 180;
    /**
     * Pixel height given to setHeight for every answer option.
     */
    private final int answerHeight = 70;

    // 题目类型: 单选 / 多选
    private final int QUESTION_SINGLE = 1;
    /**
     * question_type value for multi-choice; any type other than 1 or 2 adds no options.
     */
    private final int QUESTION_MULITPLE = 2;

    /**
     * 0 means questions are keyed by playback second; any other value uses the first key of
     * questionList and gates it on fastTimer.
     */
    private int is_fast_question = 0;

    /**
     * Polling ticks counted in fast mode; set back to 0 once a question is shown.
     */
    private int fastTimer = 0;

    // 短视频开始多少秒后开始弹
    private final int fastShowTime = 180;

    /**
     * Builds both popups but shows neither. Example: a 1320 x 880 px window gives a 1200 x 800
     * question popup, and the captcha panel is set to 1000 x 666 (each size divided again by 1.2
     * and truncated).
     */
    public Question(VideoView mVideoView, Activity activity, int tu_id, int tuc_id, int is_fast_question) {

        // 视屏播放组件
        this.mVideoView = mVideoView;

        this.activity = activity;

        this.tu_id = tu_id;

        this.tuc_id = tuc_id;

        this.is_fast_question = is_fast_question;

        // 问题界面
        questionView = activity.getLayoutInflater().inflate(R.layout.question, null);

        float windowWidth = Config.getWindowsWidth(activity) / 1.1f;
        float windowHeight = Config.getWindowsHeight(activity) / 1.1f;

        questionWindow = new PopupWindow(questionView, (int) windowWidth, (int) windowHeight, true);

        questionTitle = (TextView) questionView.findViewById(R.id.question_title);

        layoutQuestionItems = (LinearLayout) questionView.findViewById(R.id.question_items);

        // 验证码
        valicodeView = activity.getLayoutInflater().inflate(R.layout.valicode, null);

        valicodeParentView = (LinearLayout) valicodeView.findViewById(R.id.valicode_parent_view);
        // Changes the panel's existing layout params in place, so the smaller size applies when
        // valicodeView is laid out in its full-size popup.
        ViewGroup.LayoutParams params = valicodeParentView.getLayoutParams();
        windowWidth = windowWidth / 1.2f;
        windowHeight = windowHeight / 1.2f;
        params.width = (int) windowWidth;
        params.height = (int) windowHeight;

        valicodeWindow = new PopupWindow(valicodeView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        valicodeItems = (LinearLayout) valicodeView.findViewById(R.id.valicode_items);

        /**
         * 获取提交按钮
         */
        submit = (Button) questionView.findViewById(R.id.question_submit);

    }

    @SuppressLint("HandlerLeak")
    public void load() {

        // Needs what == 200 and ISOK == 1 to store DATA and its nested question_list and start
        // polling with no delay; any other reply leaves both unset with no timer running, and a
        // missing key is only printed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == 200) {
                        JSONObject res = new JSONObject(msg.obj.toString());
                        if (res.getInt("ISOK") == 1) {
                            // 整个问题js
                            question = res.getJSONObject("DATA");

                            // 问题具体
                            questionInfo = question.getJSONObject("question");

                            // 题目列表
                            questionList = questionInfo.getJSONObject("question_list");

                            // 获取视屏当前播放时间, 每隔1000毫秒执行一次
                            onLoad(0, 1000);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        HttpRequest.getInstance().doGetRequest(ApiUrl.getQuestion(tu_id, tuc_id), handler);

    }

    /**
     * Starts a fresh Timer ticking every period ms after delay ms. In normal mode each tick's key
     * is the playback second; for example, 95,400 ms of playback gives key "95". In fast mode the
     * key is the first key of questionList, and fastTimer gains one. If questionList has a
     * non-null entry for the key, the tick clears per-question state and both views and calls
     * showQuestion. The timer is cancelled only when the popup is actually shown.
     */
    private void onLoad(long delay, long period) {

        // 每1秒执行一次
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                String key = "";
                Iterator<?> iterator;
                int currentTime = 0;

                if (is_fast_question == 0) {
                    currentTime = getVideoCurrentTime();
                    key = String.valueOf(currentTime);
                } else {
                    iterator = questionList.keys();
                    if (iterator.hasNext()) {
                        key = iterator.next().toString();
                    }
                    fastTimer++;
                }

                // isNull is true both for an absent key and for a JSON null, so seconds without a
                // question do nothing.
                if (!questionList.isNull(key)) {
                    // 初始化成员变量
                    checkValicode = false;
                    isAnswered = false;
                    clickNum = 0;
                    clickSuccessNum = 0;
                    // 清空验证码
                    valicodeItems.removeAllViews();
                    // 清除问题
                    layoutQuestionItems.removeAllViews();

                    // 展示题目
                    showQuestion(key);
                }
            }
        }, delay, period);
    }

    /**
     * In fast mode this returns early until fastTimer reaches 180 ticks, about three minutes at
     * the one-second period; otherwise it posts the popup work to the handler.
     */
    public void showQuestion(final String key) {

        if (is_fast_question == 1 && fastTimer < fastShowTime) {

            return;
        }

        runnable = new Runnable() {

            @Override
            public void run() {
                // If the popup is already showing, the work is skipped, so a tick that ran before
                // the timer was cancelled doesn't show the question twice.
                if (question != null && !questionWindow.isShowing()) {

                    hashSet = new HashSet<String>();

                    try {
                        // If this or a later read throws, the catch skips showing, pausing and the
                        // timer cancel, so polling carries on.
                        questionItem = questionList.getJSONObject(key);
                        questionTitle.setText(activity.getResources()
                                .getString(R.string.question) + questionItem.getString("tuca_question"));

                        // Read from the top-level DATA, so the captcha setting is the same for
                        // every question of the set.
                        isValicode = question.getBoolean("is_valicode");

                        if (questionItem.getInt("question_type") == QUESTION_SINGLE) {
                            loadRadio();
                        } else if (questionItem.getInt("question_type") == QUESTION_MULITPLE) {
                            loadCheckbox();
                        }

                        // Showing, pausing and cancelling happen together, so the video stops at
                        // the question's second and polling ends until a correct answer or the
                        // timeout calls onLoad.
                        questionWindow.showAtLocation(mVideoView, Gravity.CENTER, 0, 0);
                        // 暂停播放
                        mVideoView.pause();
                        // 停止定时器
                        timer.cancel();

                        // The captcha popup opens above the question; its tiles appear only when
                        // the captcha request returns.
                        if (isValicode) {
                            valicodeWindow.showAtLocation(mVideoView, Gravity.CENTER, 0, 0);
                            loadValicode();
                        }
                        // 快速视频问答经过多少秒弹出
                        fastTimer = 0;
                        // 3分钟后答案超时
                        answerTimeout();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // 交给handler所在线程执行
        handler.post(runnable);
    }

    /**
     * Option tagged with its letter; empty text hides it, so items with fewer than four options
     * show only the filled ones while the A–D positions stay fixed.
     */
    private RadioButton createRadioButton(String tag, String text) {
        // 选项
        RadioButton option = new RadioButton(activity);
        option.setText(text);
        option.setTag(tag);
        option.setTextColor(activity.getResources().getColor(R.color.question_item_color));
        option.setTextSize(16);
        option.setHeight(answerHeight);
        if (text.equals("")) {
            option.setVisibility(View.GONE);
        }
        return option;
    }

    /**
     * 单选
     */
    private void loadRadio() {
        try {

            RadioButton optionA = createRadioButton("A", questionItem.getString("tuca_optionA"));

            RadioButton optionB = createRadioButton("B", questionItem.getString("tuca_optionB"));

            RadioButton optionC = createRadioButton("C", questionItem.getString("tuca_optionC"));

            RadioButton optionD = createRadioButton("D", questionItem.getString("tuca_optionD"));

            // Ids 1–4 follow the order of addView, which radioSubmit relies on: checked id minus
            // one is the child index, e.g. id 3 gives child 2, tag C.
            optionA.setId(1);
            optionB.setId(2);
            optionC.setId(3);
            optionD.setId(4);

            rg = new RadioGroup(activity);

            rg.addView(optionA);
            rg.addView(optionB);
            rg.addView(optionC);
            rg.addView(optionD);

            layoutQuestionItems.addView(rg);
            submit.setOnClickListener(new radioSubmit());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as createRadioButton, plus a listener that adds the tag to hashSet when checked and
     * removes it when unchecked, so hashSet tracks the checked boxes of the current question.
     */
    private CheckBox createCheckBox(String tag, String text) {
        CheckBox option = new CheckBox(activity);
        option.setText(text);
        option.setTag(tag);
        option.setTextColor(activity.getResources().getColor(R.color.question_item_color));
        option.setTextSize(16);
        option.setHeight(answerHeight);
        if (text.equals("")) {
            option.setVisibility(View.GONE);
        }

        class checkBoxChange implements CompoundButton.OnCheckedChangeListener {

            private String tag;

            public checkBoxChange(String tag) {
                this.tag = tag;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hashSet.add(tag);
                } else {
                    hashSet.remove(tag);
                }
            }
        }

        option.setOnCheckedChangeListener(new checkBoxChange(tag));

        return option;
    }

    /**
     * 多选
     */
    private void loadCheckbox() {
        try {

            CheckBox optionA = createCheckBox("A", questionItem.getString("tuca_optionA"));

            CheckBox optionB = createCheckBox("B", questionItem.getString("tuca_optionB"));

            CheckBox optionC = createCheckBox("C", questionItem.getString("tuca_optionC"));

            CheckBox optionD = createCheckBox("D", questionItem.getString("tuca_optionD"));

            layoutQuestionItems.addView(optionA);
            layoutQuestionItems.addView(optionB);
            layoutQuestionItems.addView(optionC);
            layoutQuestionItems.addView(optionD);

            // Replaces whatever listener the previous question left on the shared submit button.
            submit.setOnClickListener(new checkBoxSubmit());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载验证码
     */
    @SuppressLint("HandlerLeak")
    private void loadValicode() {

        // Requests a captcha and, on ISOK 1, shows its explain text and adds one tile per entry of
        // numbers. The user taps requireNum tiles, and each tap is compared with required at that
        // tap's position (clickNum); only when every position matched does the captcha pass and
        // close.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == 200) {
                        final JSONObject res = new JSONObject(msg.obj.toString());

                        if (res.getInt("ISOK") == 1) {
                            // 加载验证码成功
                            final JSONObject valicode = res.getJSONObject("DATA");

                            TextView valicodeExplain = (TextView) valicodeView.findViewById(R.id.valicode_explain);
                            valicodeExplain.setText(valicode.getString("explain"));

                            final JSONArray numbers = valicode.getJSONArray("numbers");

                            final int requireNum = valicode.getInt("require_num");

                            final int length = numbers.length();

                            final JSONArray codeRequired = valicode.getJSONArray("required");

                            // A bad entry in numbers skips only that tile, through the inner
                            // catch.
                            for (int i = 0; i < length; i++) {
                                try {
                                    final String value = numbers.getString(i);
                                    final TextView textView = makeCode(value);

                                    textView.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            // 验证码尚未通过
                                            if (!checkValicode) {

                                                // Tag 0 marks an untapped tile and 1 a tapped one,
                                                // so each tile counts once and tapping a used tile
                                                // does nothing.
                                                int selected = Integer.parseInt(String.valueOf(textView.getTag()));

                                                if (selected == 0) {
                                                    // 选中验证码
                                                    textView.setBackgroundResource(android.R.color.holo_green_light);
                                                    textView.setTextColor(activity.getResources().getColor(android.R.color.white));

                                                    textView.setTag(1);

                                                    try {
                                                        // Example with require_num 3 and required [7, 2, 9]:
                                                        // taps 7, 9, 2 compare 7=7, 9≠2 and 2≠9, so
                                                        // clickSuccessNum ends at 1 and the third tap fails
                                                        // the attempt.
                                                        String required = codeRequired.getString(clickNum);
                                                        // 记录点击次数
                                                        clickNum++;
                                                        // 记录点击成功次数
                                                        if (required.equals(value)) {
                                                            clickSuccessNum++;
                                                        }
                                                        // 点击次数达到要求次数
                                                        if (clickNum == requireNum) {
                                                            // 如果顺序正确直接关闭窗口
                                                            if (clickSuccessNum == requireNum) {
                                                                // Once set, checkValicode also makes taps on the
                                                                // remaining tiles do nothing.
                                                                checkValicode = true;

                                                                valicodeWindow.dismiss();
                                                            } else {
                                                                // 验证码顺序错误,重新加载
                                                                checkValicode = false;
                                                                // 记录错误次数,错误达到15次冻结账户
                                                                valicodeErrorNum++;
                                                                // Nothing in this class resets valicodeErrorNum, so
                                                                // failures add up across retries and questions until
                                                                // the 15th one calls BaseActivity.freezeUser.
                                                                if (valicodeErrorNum >= maxValicodeErrorNum) {
                                                                    // 错误次数过多，冻结账户
                                                                    BaseActivity.freezeUser(activity, "验证码错误次数过多，账号已冻结");
                                                                } else {
                                                                    // After a failed attempt the counters and tiles are
                                                                    // cleared and a new captcha is fetched, which also
                                                                    // replaces the handler field.
                                                                    clickNum = 0;
                                                                    clickSuccessNum = 0;
                                                                    Toast.makeText(activity, "点击顺序错误", Toast.LENGTH_SHORT).show();
                                                                    // 移除已经点击的
                                                                    valicodeItems.removeAllViews();
                                                                    // 重新加载
                                                                    loadValicode();
                                                                }
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    });

                                    valicodeItems.addView(textView);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };

        // 请求验证码
        HttpRequest.getInstance().doGetRequest(ApiUrl.getValicode(), handler);
    }

    /**
     * Tile sized by integer resources, with a right margin from dimens, rotated a random 0–89
     * degrees and given one of five random backgrounds; tag 0 marks it untapped.
     */
    private TextView makeCode(String value) {
        TextView textView = new TextView(activity);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                activity.getResources().getInteger(R.integer.valicode_item_width),
                activity.getResources().getInteger(R.integer.valicode_item_height));

        int margin_r = activity.getResources().getDimensionPixelSize(R.dimen.valicode_item_margin_right);
        params.setMargins(0, 0, margin_r, 0);

        textView.setLayoutParams(params);
        textView.setText(value);
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER);

        int rotation = new Random().nextInt(90);
        textView.setRotation(rotation);

        textView.setBackgroundResource(getBackground());
        textView.setTextColor(activity.getResources().getColor(android.R.color.white));
        textView.setTag(0);

        return textView;
    }

    // 产生随机颜色背景
    private int getBackground() {
        ArrayList<Integer> items = new ArrayList<Integer>();
        items.add(R.drawable.b1);
        items.add(R.drawable.b2);
        items.add(R.drawable.b3);
        items.add(R.drawable.b4);
        items.add(R.drawable.b5);
        // nextInt(5) yields 0–4, one index per drawable, with a new Random on each call.
        int index = new Random().nextInt(items.size());
        return items.get(index);
    }

    /**
     * Counts one second per post on a new Handler. The runnable stops once isAnswered is set, or
     * once answerTimer no longer refers to it, because a newer question started its own timer or
     * gc cleared it. At 180 it reports a timeout with the stored username and the item's tuca_id,
     * closes both popups, restarts the video from 0 and resumes polling after one second.
     */
    private void answerTimeout() {
        // 每道题从弹出时起计时
        second = 0;
        handler = new Handler();
        answerTimer = new Runnable() {
            @Override
            public void run() {
                // 已回答, 或已换成新的计时, 停止计时
                if (isAnswered || answerTimer != this) {
                    return;
                }
                second = second + 1;
                // Checked after the increment, so the 180th post, about 180 s after showing,
                // triggers the timeout; any earlier tick re-posts itself.
                if (second == expire_time) {

                    SharedPreferences sp = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
                    String username = sp.getString("username", "");
                    try {
                        HttpRequest.getInstance().doGetRequest(
                                ApiUrl.getAnswerTimeout(username, tu_id, tuc_id, questionItem.getString("tuca_id")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 停止计时
                    handler.removeCallbacks(this);
                    // 关闭窗口
                    questionWindow.dismiss();
                    valicodeWindow.dismiss();
                    // 重新播放视频
                    mVideoView.seekTo(0);
                    mVideoView.start();
                    // 重新加载问题
                    onLoad(1000, 1000);
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.postDelayed(answerTimer, 1000);
    }

    /**
     * Milliseconds divided by 1000 with truncation, e.g. 95,999 gives 95, matching the
     * whole-second keys of question_list.
     */
    private int getVideoCurrentTime() {
        return mVideoView.getCurrentPosition() / 1000;
    }

    /**
     * 提交
     */
    private class checkBoxSubmit implements View.OnClickListener {

        /**
         * Refuses while a required captcha has not passed, then sends the checked tags as a JSON
         * array string, URL-encoded as UTF-8, with the item's tuca_id. An empty selection is sent
         * as [], and tag order follows HashSet iteration.
         */
        @Override
        public void onClick(View v) {
            if (isValicode && !checkValicode) {
                Toast.makeText(activity, "点按照提示点击验证图片", Toast.LENGTH_SHORT).show();
                return;
            }

            JSONArray obJsonArray = new JSONArray();

            Iterator<String> iterator = hashSet.iterator();
            while (iterator.hasNext()) {
                obJsonArray.put(iterator.next());
            }

            try {

                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            if (msg.what == 200) {
                                final JSONObject res = new JSONObject(msg.obj.toString());

                                // ISOK 0 keeps the popup and shows answer_hint so the user can
                                // retry; any other ISOK counts as correct, stops answerTimer
                                // through isAnswered, and resumes playback and polling.
                                if (res.getInt("ISOK") == 0) {
                                    Toast.makeText(activity,
                                            "回答错误," + questionItem.getString("answer_hint"), Toast.LENGTH_SHORT)
                                            .show();

                                } else {
                                    Toast.makeText(activity, "回答正确", Toast.LENGTH_SHORT).show();
                                    isAnswered = true;
                                    questionWindow.dismiss();

                                    // 继续播放
                                    mVideoView.start();

                                    onLoad(1000, 1000);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };

                // 根据回答结果标志是否加载成功，并显示TOAST提醒
                int tuca_id = Integer.parseInt(questionItem.getString("tuca_id"));

                try {
                    HttpRequest.getInstance().doGetRequest(
                            ApiUrl.getCheckAnswer(tuca_id, URLEncoder.encode(obJsonArray.toString(), "UTF-8")), handler);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 提交
     */
    private class radioSubmit implements View.OnClickListener {

        /**
         * Same captcha gate as checkBoxSubmit, then requires a checked button;
         * getCheckedRadioButtonId is -1 when none is selected.
         */
        @Override
        public void onClick(View v) {

            if (isValicode && !checkValicode) {
                Toast.makeText(activity, "点按照提示点击验证图片", Toast.LENGTH_SHORT).show();
                return;
            }

            if (rg.getCheckedRadioButtonId() < 0) {
                Toast.makeText(activity, "请选择答案", Toast.LENGTH_SHORT).show();
                return;
            }

            // Relies on the ids 1–4 set in loadRadio to turn the checked id into a child index.
            RadioButton rb = (RadioButton) rg.getChildAt(rg.getCheckedRadioButtonId() - 1);
            String tuca_answer = rb.getTag().toString();

            try {
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            if (msg.what == 200) {
                                final JSONObject res = new JSONObject(msg.obj.toString());

                                if (res.getInt("ISOK") == 0) {
                                    Toast.makeText(activity,
                                            "回答错误," + questionItem.getString("answer_hint"), Toast.LENGTH_SHORT)
                                            .show();

                                } else {
                                    Toast.makeText(activity, "回答正确", Toast.LENGTH_SHORT).show();
                                    isAnswered = true;
                                    questionWindow.dismiss();

                                    // 继续播放
                                    mVideoView.start();

                                    // 加载下一个问题
                                    onLoad(1000, 1000);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };

                // 根据回答结果标志是否加载成功，并显示TOAST提醒

                int tuca_id = Integer.parseInt(questionItem.getString("tuca_id"));
                // The letter tag is sent as the answer without URL encoding, unlike the JSON array
                // in checkBoxSubmit.
                HttpRequest.getInstance().doGetRequest(ApiUrl.getCheckAnswer(tuca_id, tuca_answer), handler);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops polling. Nulling answerTimer makes a pending answer tick see answerTimer != this and
     * stop; the popups stay open and already-posted runnables are not removed.
     */
    public void gc() {
        if (timer != null) {
            timer.cancel();
        }
        answerTimer = null;
    }

    /**
     * Runs gc when the object is collected.
     */
    @Override
    protected void finalize() throws Throwable {

        // 对象被垃圾回收的之前调用它的finalize方法，可用于做些其他清理工作，但不是必要的。
        gc();

        super.finalize();
    }

}
