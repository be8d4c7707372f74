/*
 * Builds the home screen from the profile that LoginActivity stored in the "user" preferences. It
 * shows the saved avatar and username, and lays out one grid cell per school; tapping a cell opens
 * SchoolActivity with that school's id and title. A notice list is fetched asynchronously and
 * appended as rows that open NoticeActivity with the notice's id. The stored session key is also
 * passed to a BlackList scan at startup.
 */
package com.zennelio.qinxue.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zennelio.qinxue.ApiUrl;
import com.zennelio.qinxue.BaseActivity;
import com.zennelio.qinxue.R;
import com.zennelio.qinxue.utils.BlackList;
import com.zennelio.qinxue.utils.Config;
import com.zennelio.qinxue.utils.net.HttpRequest;
import com.zennelio.qinxue.utils.widget.AutoGridLayout;
import com.zennelio.qinxue.utils.widget.RoundImageView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setLogo(R.drawable.logo);
        }
        BlackList b = new BlackList(this);
        // Passes the session key saved by LoginActivity's submit path; it is null if none was ever
        // stored.
        b.scanInstalled(sp.getString("key",null));

        loadUserInfo();
        loadSchoolList();
        loadNoticeList();
    }

    private void loadUserInfo() {
        RoundImageView face = (RoundImageView) findViewById(R.id.user_face);
        // Looks up the avatar written by LoginActivity.saveUserFace. That download runs in the
        // background, so on a first launch the file may not exist yet and the logo is shown
        // instead.
        String filename = sp.getString("uid","");
        String faceFile = Config.getUserFaceDir() + "/face_u_" + filename + ".gif";
        File f = new File(faceFile);
        if(f.exists()){
            face.setImageDrawable(Drawable.createFromPath(faceFile));
        }else {
            face.setImageResource(R.drawable.ic_logo);
        }
        TextView userName = (TextView) findViewById(R.id.user_name);
        userName.setText(sp.getString("username", ""));
    }

    private void loadSchoolList() {
        try {
            final JSONObject schools = new JSONObject(sp.getString("schools", null));
            JSONArray keys = schools.names();
            // names() is null when the user has no schools
            if (keys == null) {
                return;
            }
            AutoGridLayout schoolLayout = (AutoGridLayout) findViewById(R.id.school_layout);

            // Two columns by default, three when the window width converted by Config.px2dip is at
            // least 500.
            int cols = 2;
            int px = Config.px2dip(this, Config.getWindowsWidth(this));
            if (px >= 500) {
                schoolLayout.setColumnCount(3);
                cols = 3;
            }
            for (int i = 0; i < keys.length(); i++) {
                LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.school_item, null);
                ImageView schoolIcon = (ImageView) linearLayout.findViewById(R.id.school_icon);
                TextView schoolTitle = (TextView) linearLayout.findViewById(R.id.school_title);

                // School keys must be numeric strings; a non-numeric key throws
                // NumberFormatException, which the JSONException catch does not handle.
                final int id = Integer.parseInt(keys.get(i).toString());
                final String title = schools.getString(keys.get(i).toString());
                schoolIcon.setBackgroundResource(getSchoolIcon(id));
                schoolTitle.setText(title);

                // Fills the grid row by row, e.g. index 4 with 3 columns goes to row 1, column 1.
                int cRow = i / cols;
                int cCols = i % cols;

                GridLayout.Spec rowSpec = AutoGridLayout.spec(cRow);
                GridLayout.Spec colSpec = AutoGridLayout.spec(cCols);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, colSpec);
                params.setMargins(0, 0, 0, 40);
                params.setGravity(Gravity.FILL);
                schoolLayout.addView(linearLayout, params);

                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, SchoolActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("title", title);
                        startActivity(intent);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps ids 1 to 5 to their icons; any other id gets the same icon as id 1.
     */
    private int getSchoolIcon(int key) {
        int resId = R.drawable.sn;
        switch (key) {
            case 1:
                resId = R.drawable.sn;
                break;
            case 2:
                resId = R.drawable.pm;
                break;
            case 3:
                resId = R.drawable.ys;
                break;
            case 4:
                resId = R.drawable.jx;
                break;
            case 5:
                resId = R.drawable.yl;
                break;
        }
        return resId;
    }

    private void loadNoticeList() {
        // Requests page 0 of notices; the handler appends one inflated row per entry to the table.
        HttpRequest.getInstance().doGetRequest(ApiUrl.getNoticeList(0), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == 200) {
                        JSONObject res = new JSONObject(msg.obj.toString());
                        if (res.getInt("ISOK") == 1) {
                            JSONArray noticeList = res.getJSONArray("DATA");
                            TableLayout notice_list = (TableLayout) findViewById(R.id.notice_list);
                            for (int i = 0; i < noticeList.length(); i++) {
                                final JSONObject notice = noticeList.getJSONObject(i);
                                LinearLayout notice_item = (LinearLayout) getLayoutInflater().inflate(R.layout.notice_item, null);
                                notice_item.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(MainActivity.this, NoticeActivity.class);
                                        try {
                                            // The id is read when the row is tapped; if it is
                                            // missing, NoticeActivity starts without an id extra.
                                            intent.putExtra("id", notice.getString("no_id"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        startActivity(intent);
                                    }
                                });
                                // The row is added before its texts are set, so if a field is
                                // missing a blank row stays and the remaining notices are skipped.
                                notice_list.addView(notice_item);

                                TextView noticeTitle = (TextView) notice_item.findViewById(R.id.notice_title);
                                noticeTitle.setText(notice.getString("no_title"));
                                TextView noticeDate = (TextView) notice_item.findViewById(R.id.notice_date);
                                noticeDate.setText(notice.getString("no_publish_dt"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
