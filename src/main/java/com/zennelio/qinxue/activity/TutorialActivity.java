/*
 * Shows one tutorial with two tabs, summary and chapters. Each tab press, and the initial state,
 * puts a new TutorialFragment for that type into tutorial_detail. The tab just chosen gets the
 * btn_activity style and the other gets the plain style. In parallel the server is asked about an
 * older version of the tutorial. When the reply has ISOK 1, a notice appears whose click opens
 * another TutorialActivity for the old id with the same title.
 */
package com.zennelio.qinxue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennelio.qinxue.ApiUrl;
import com.zennelio.qinxue.BaseActivity;
import com.zennelio.qinxue.R;
import com.zennelio.qinxue.utils.net.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class TutorialActivity extends BaseActivity {
	/**
	 * Fragment types that TutorialFragment shows: the summary or the chapter list.
	 */
	public static final int SUMMARY=1;
	/**
	 * Spelled as it stands; TutorialFragment compares type against this value and SUMMARY.
	 */
	public static final int CHATPER=2;
	private int tu_id;
	private String title;
	/**
	 * Filled from the old-version reply and read by the notice's click listener.
	 */
	private int oldId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		Intent intent=getIntent();
		tu_id=intent.getIntExtra("tu_id", 0);
		title=intent.getStringExtra("title");
		customActionBarTitle(title);
		final Button tutorialIntro=(Button) findViewById(R.id.tutorial_intro);
		final Button tutorialItems=(Button) findViewById(R.id.tutorial_chatper);
		tutorialIntro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent(SUMMARY);
				tutorialIntro.setTextAppearance(TutorialActivity.this, R.style.btn_activity);
				tutorialItems.setTextAppearance(TutorialActivity.this, R.style.tutorial_title_button);
			}
		});
		tutorialItems.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent(CHATPER);
				tutorialIntro.setTextAppearance(TutorialActivity.this, R.style.tutorial_title_button);
				tutorialItems.setTextAppearance(TutorialActivity.this, R.style.btn_activity);
			}
		});
		
		// The notice stays hidden unless the reply has ISOK 1; a body that is not JSON is only
		// logged.
		HttpRequest.getInstance().doGetRequest(ApiUrl.getOldTutorials(tu_id), new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try{
					JSONObject res=new JSONObject(msg.obj.toString());
					if(res.getInt("ISOK")==1){
						JSONObject data=res.getJSONObject("DATA");
						// The id arrives as a string and is parsed to an int.
						oldId= Integer.valueOf(data.getString("tu_oldversion_id"));
						TextView oldEntranceText=(TextView)findViewById(R.id.old_entrance_text);
						oldEntranceText.setText(data.getString("notice"));
						LinearLayout oldEntranceNotice=(LinearLayout)findViewById(R.id.old_entrance_notice);
						oldEntranceNotice.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(TutorialActivity.this,TutorialActivity.class);
								intent.putExtra("tu_id", oldId);
								intent.putExtra("title", title);
								startActivity(intent);
							}
						});
						oldEntranceNotice.setVisibility(View.VISIBLE);
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
			
		});
	
		
		// The initial tab is set directly, so only the intro button is styled; the chapter button
		// keeps its layout style.
		showContent(SUMMARY);
		tutorialIntro.setTextAppearance(this, R.style.btn_activity);
	}

	/**
	 * Each call builds a new fragment and replaces the current one, so switching tabs reloads that
	 * tab's data and chapter paging starts again at page 0.
	 */
	public void showContent(int type){
		TutorialFragment tdf=new TutorialFragment();
		Bundle bundle=new Bundle();
		bundle.putInt("type", type);
		bundle.putInt("id",tu_id);
		tdf.setArguments(bundle);
		getFragmentManager().beginTransaction().replace(R.id.tutorial_detail, tdf).commit();
	}

}
