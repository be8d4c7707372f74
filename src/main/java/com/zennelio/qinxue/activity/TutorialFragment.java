/*
 * Shows one tab of a tutorial, chosen by the "type" and "id" arguments that
 * TutorialActivity.showContent sets. The summary tab fetches the summary HTML once and renders it
 * in a WebView with the JSDialog bridge. The chapter tab fills a list page by page through
 * PageScrollView. Rows whose tuc_type is "1" are plain headings, and every other row is a chapter
 * that opens PlayerActivity. One progress dialog covers each request until the reply has been
 * handled, or, for the summary, until the page finishes or calls JSDialog.close.
 */
package com.zennelio.qinxue.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennelio.qinxue.ApiUrl;
import com.zennelio.qinxue.R;
import com.zennelio.qinxue.utils.net.HttpRequest;
import com.zennelio.qinxue.utils.widget.PageScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorialFragment extends Fragment  {
	private int layout;
	private int id;
	private int type;
	private Bundle bundle;
	private View rootView;
	private LinearLayout chapterList;
	private PageScrollView scrollView;
	private int page = 0;
	/**
	 * Package-private so JSDialog can dismiss it.
	 */
	ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = getArguments();
		id = bundle.getInt("id");	
		type=bundle.getInt("type");
		// type must be SUMMARY or CHATPER. Any other value leaves layout at 0, and onCreateView has
		// no layout to inflate.
		if (type==TutorialActivity.SUMMARY) {
			layout = R.layout.summary_fragment;
		} else if (type==TutorialActivity.CHATPER) {
			layout = R.layout.chatper_fragment;
		}
		
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getResources().getString(R.string.data_loading));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout attributes on the XML root are not applied.
		rootView = LayoutInflater.from(getActivity()).inflate(layout, null);
		if(type==TutorialActivity.SUMMARY){
			loadSummary();
		}else if(type==TutorialActivity.CHATPER){
			chapterList = (LinearLayout) rootView.findViewById(R.id.chapter_list);
			// The id is spelled as it stands in the layout.
			scrollView = (PageScrollView) rootView.findViewById(R.id.scorllView);
			scrollView.setLoadData(new PageScrollView.LoadData() {
				@Override
				public void run() {
					loadChapter();
				}
			});
		}
		return rootView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadSummary(){
		// Stays up until the page finishes or calls JSDialog.close, or until the reply fails or
		// has no ISOK 1.
		dialog.show();
		HttpRequest.getInstance().doGetRequest(ApiUrl.getSummaryUrl(id), 
			new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try{
					JSONObject res=new JSONObject(msg.obj.toString());
					if(res.getInt("ISOK")==1){
						JSONObject data=res.getJSONObject("DATA");
						
						WebView content=(WebView) rootView.findViewById(R.id.t_summary);
						WebSettings settings=content.getSettings(); 
						settings.setJavaScriptEnabled(true);
						// the loaded page calls JSDialog.close() to hide the progress dialog; a page
						// that does not call it hides the dialog once it has finished loading
						content.addJavascriptInterface(new JSDialog(TutorialFragment.this), "JSDialog");
						content.setWebViewClient(new WebViewClient(){
							@Override
							public void onPageFinished(WebView view, String url) {
								dialog.dismiss();
							}
						});
						settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
						// The HTML is passed as is with its encoding, so '#', '%' and non-ASCII
						// summary text arrive unchanged.
						content.loadDataWithBaseURL(null, data.getString("tu_summary"), "text/html", "UTF-8", null);
					}else{
						dialog.dismiss();
					}
				}catch(JSONException e){
					e.printStackTrace();
					dialog.dismiss();
				}
			}
		});
	}

	private void loadChapter(){
		// Requests the current page; each successful reply appends its rows below the earlier
		// ones.
		dialog.show();
		HttpRequest.getInstance().doGetRequest(ApiUrl.getChapterUrl(id,page), 
			new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try{
					JSONObject res=new JSONObject(msg.obj.toString());
					if(res.getInt("ISOK")==1){
						JSONArray data=res.getJSONArray("DATA");
						for(int i=0;i<data.length();i++){
							final JSONObject json=data.getJSONObject(i);
							// Parsed before the type check, so heading rows need a numeric tuc_id
							// as well.
							final int tuc_id=Integer.parseInt(json.getString("tuc_id"));
							// A string comparison against "1": these rows become fixed-height
							// headings with no click handler.
							if(json.getString("tuc_type").equals("1")){
								// NullPointerException and AssertionError while building a row are
								// swallowed, so that row is skipped and the rest of the page still
								// loads.
								try{
									TextView item=(TextView)LayoutInflater.from(getActivity()).inflate(R.layout.chatper_title, null);
									item.setText(json.getString("tuc_title"));
									// Headings take their height from a dimension resource,
									// converted to pixels.
									int height= getResources().getDimensionPixelSize(R.dimen.chatper_title_height);
									
									ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
									item.setLayoutParams(params);
									chapterList.addView(item);
								} catch (NullPointerException e) {} catch (AssertionError e) {}
							}
							else{
								final String tuc_title=json.getString("tuc_title");
								try{
									LinearLayout item=(LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.chatper_item, null);
									TextView chatperTitle=(TextView)item.findViewById(R.id.chatper_title);
									chatperTitle.setText(tuc_title);
									TextView chatperTime=(TextView)item.findViewById(R.id.chatper_time);
									// The row shows tuc_time behind a fixed label as a count of
									// minutes.
									chatperTime.setText("本节时长："+json.getString("tuc_time")+"分钟");
									TextView chatperDetail=(TextView)item.findViewById(R.id.chatper_detail);
									chatperDetail.setText(json.getString("tuc_summary"));
									chapterList.addView(item);

									item.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// getActivity is read at click time, and the intent
											// carries the tutorial id, this row's tuc_id and its
											// title.
											Intent intent=new Intent(getActivity(),PlayerActivity.class);
											intent.putExtra("tu_id", id);
											intent.putExtra("tuc_id", tuc_id);
											intent.putExtra("tuc_title",tuc_title);
											startActivity(intent);
										}
									});
								} catch (NullPointerException e) {} catch (AssertionError e) {}
							}

						}
						// Advanced only when ISOK is 1, so any other reply leaves the page number
						// unchanged.
						page++;
						scrollView.setLoadFinish(true);
					}
					// Dismissed for every reply that parses as JSON, whatever its ISOK.
					dialog.dismiss();
				}catch(JSONException e){
					e.printStackTrace();
					// a failed page can be requested again by scrolling to the end
					dialog.dismiss();
					scrollView.setLoadFinish(true);
				}
			}
		});
	}
}
