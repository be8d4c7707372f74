/*
 * Shows one notice fetched by the id that MainActivity passed in. The title and date go into text
 * views, and the HTML body is rendered in a WebView.
 */
package com.zennelio.qinxue.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.zennelio.qinxue.ApiUrl;
import com.zennelio.qinxue.BaseActivity;
import com.zennelio.qinxue.R;
import com.zennelio.qinxue.utils.net.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        loadDetail();
    }

    private void loadDetail(){
        // Null if the extra is absent; it is passed to ApiUrl.getNoticeDetail unchanged.
        String id = getIntent().getStringExtra("id");
        HttpRequest.getInstance().doGetRequest(ApiUrl.getNoticeDetail(id), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == 200) {
                        JSONObject res = new JSONObject(msg.obj.toString());
                        if (res.getInt("ISOK") == 1) {
                            TextView title = (TextView)findViewById(R.id.notice_title);
                            TextView date = (TextView)findViewById(R.id.notice_date);
                            WebView content = (WebView)findViewById(R.id.notice_content);
                            WebSettings settings = content.getSettings();
                            // Single-column layout makes the body fit the screen width instead of
                            // scrolling sideways.
                            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                            try {
                                JSONObject notice = res.getJSONObject("DATA");
                                title.setText(notice.getString("no_title"));
                                date.setText(notice.getString("no_publish_dt"));
                                // With a null base URL, relative links in the body have no base to
                                // resolve against; the body is rendered as UTF-8 HTML.
                                content.loadDataWithBaseURL(null, notice.getString("no_content"), "text/html", "UTF-8", null);
                            } catch (JSONException e) {
                                // A missing DATA field leaves the views unfilled, but the outer
                                // ISOK check has already passed.
                                e.printStackTrace();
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
