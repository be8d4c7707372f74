/*
 * List that asks a LoadData callback for more data once scrolled to its last item. setLoadData
 * runs the first load with page 0, and each later load increments page first. loadFinish starts
 * false and is cleared before each scroll-triggered load, so the caller must call
 * setLoadFinish(true) after every load, the first included, to allow the next one.
 */
package com.zennelio.qinxue.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;


public class ListViewRefresh extends ListView implements AbsListView.OnScrollListener {

	private int page;
	private boolean loadFinish;
	private LoadData loadData;
	
	public ListViewRefresh(Context context) {
		super(context);
		init();
	}

	public ListViewRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ListViewRefresh(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		setOnScrollListener(this);
	}
	
	public void setLoadFinish(boolean b){
		this.loadFinish = b;
	}
	
	public int getPage(){
		
		return page;
	}
	
	public void setLoadData(LoadData loadData){
		
		this.loadData = loadData;
		this.loadData.run();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// With 20 items, a last visible position of 19 gives 19 + 1 == 20 and triggers a load.
		int lastItemPostion = view.getLastVisiblePosition();
		
		// Load the next page once the last item is visible and the previous load has finished
		if(loadFinish && totalItemCount > 0 && lastItemPostion + 1== totalItemCount){
			
			loadFinish = false;
			run();
		}
	}
	
	/**
	 * page rises only when a callback is set, so during run getPage returns the page being loaded.
	 */
	private void run(){
		if(this.loadData != null){
			page++;
			this.loadData.run();
		}
	}

	
	public static interface LoadData {
		public void run();
	}
}
