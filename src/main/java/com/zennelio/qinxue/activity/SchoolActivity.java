/*
 * Lists the tutorials of one school, whose id and title come from the intent, as a paged grid.
 * PageScrollView calls loadTutorials through its LoadData callback. Each call fetches the current
 * page, inflates one tile per item with a cover sized to a 1.6 width-to-height ratio, and appends
 * the tiles. Only a reply with ISOK 1 advances the page. setLoadFinish(true) lets the scroll view
 * ask for another load. Tapping a tile opens TutorialActivity with that tutorial's id and the
 * school's title.
 */
package com.zennelio.qinxue.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennelio.qinxue.ApiUrl;
import com.zennelio.qinxue.BaseActivity;
import com.zennelio.qinxue.R;
import com.zennelio.qinxue.utils.net.HttpRequest;
import com.zennelio.qinxue.utils.widget.AutoGridLayout;
import com.zennelio.qinxue.utils.widget.NetImageView;
import com.zennelio.qinxue.utils.widget.PageScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolActivity extends BaseActivity {
	private AutoGridLayout tutorialList;
	private PageScrollView scrollView;
	/**
	 * Page index sent to getTutorialsUrl, starting at 0. It grows by one per successful page, so
	 * after a failure the same page is requested again.
	 */
	private int page = 0;
	private String title;
	private int id;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school);

		Intent intent = getIntent();
		id = intent.getIntExtra("id", 0);
		title = intent.getStringExtra("title");
		customActionBarTitle(title);

		// One dialog serves every load; each request shows it and the reply handler dismisses it.
		dialog = new ProgressDialog(SchoolActivity.this);
		dialog.setMessage(getResources().getString(R.string.data_loading));

		scrollView = (PageScrollView) findViewById(R.id.scroll);
		scrollView.setLoadData(new PageScrollView.LoadData() {

			@Override
			public void run() {
				loadTutorials();
			}
		});
	}

	private void loadTutorials() {
		dialog.show();
		// Found again on every load; tiles from each page are appended to this same grid.
		tutorialList = (AutoGridLayout) findViewById(R.id.tutorial_list);
		HttpRequest.getInstance().doGetRequest(
				ApiUrl.getTutorialsUrl(page, id, 0, sp.getString("key", null)),
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						try {
							// Any reply ends the wait.
							if (dialog != null)
								dialog.dismiss();
							if (msg.what == 200) {
								JSONObject res = new JSONObject(msg.obj
										.toString());
								if (res.getInt("ISOK") == 1) {
									JSONArray list = res.getJSONArray("DATA");
									// Cover height follows the grid's item width: a width of 320
									// px gives (int)(320 / 1.6) = 200 px.
									float scale=1.6f;
									int width=tutorialList.getItemWidth();
									int height=(int)(width/scale);
									for (int i = 0; i < list.length(); i++) {
										JSONObject data = list.getJSONObject(i);
										LinearLayout tutorialItem = (LinearLayout) getLayoutInflater()
												.inflate(R.layout.tutorial_item,
														null);

										ImageView tutorialConver = (ImageView) tutorialItem
												.findViewById(R.id.tutorial_conver);
										// The height is changed on the image's existing params
										// object and is not set again.
										ViewGroup.LayoutParams params=tutorialConver.getLayoutParams();
										params.height=height;
										// Bundled placeholder, set before NetImageView is given
										// the tu_img URL.
										tutorialConver.setImageResource(R.drawable.tu_big);
										TextView tutorialTitle = (TextView) tutorialItem
												.findViewById(R.id.tutorial_title);
										TextView tutorialTeacher = (TextView) tutorialItem
												.findViewById(R.id.tutorial_teacher);
										TextView tutorialLevel = (TextView) tutorialItem
												.findViewById(R.id.tutorial_level);

										NetImageView imgView = new NetImageView(
												tutorialConver);
										imgView.execute(data
												.getString("tu_img"));
										tutorialTitle.setText(data
												.getString("tu_title"));
										tutorialTeacher.setText(data
												.getString("te_truename"));
										tutorialLevel.setText(data
												.getString("tu_level"));

										tutorialList.addView(tutorialItem);
										tutorialItem
												.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														// The click reads data for this tile only, because
														// each listener captures its own loop object.
														Intent intent = new Intent(
																SchoolActivity.this,
																TutorialActivity.class);
														// tu_id arrives as a JSON string and is converted
														// here. On a JSONException the intent starts without
														// tu_id, so TutorialActivity falls back to its
														// default of 0.
														try {
															intent.putExtra(
																	"tu_id",
																	Integer.valueOf(data
																			.getString("tu_id")));
															// The school title, not the tutorial's, becomes the
															// next screen's action-bar title.
															intent.putExtra(
																	"title",
																	title);
														} catch (JSONException e) {
															e.printStackTrace();
														}
														startActivity(intent);
													}
												});
									}
									// Advanced only after every item on the page has been added.
									page++;
									scrollView.setLoadFinish(true);
								}
							} else {
								// A failed request can be retried by scrolling to the end again.
								scrollView.setLoadFinish(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							scrollView.setLoadFinish(true);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
				});

	}

}
