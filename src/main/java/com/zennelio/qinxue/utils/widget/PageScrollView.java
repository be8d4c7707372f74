package com.zennelio.qinxue.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that asks for the next page when it is scrolled to its end, once the previous page
 * has finished loading.
 */
public class PageScrollView extends ScrollView {

	/**
	 * Starts false, so no further page loads until the caller sets it true after a load completes.
	 */
	private boolean loadFinish;
	private LoadData loadData;

	public PageScrollView(Context context) {
		super(context);
	}

	public PageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLoadFinish(boolean b) {
		this.loadFinish = b;
	}

	/**
	 * Runs the first load at once, so loadData must not be null.
	 */
	public void setLoadData(LoadData loadData) {
		this.loadData = loadData;
		this.loadData.run();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Load the next page once the bottom shows and the previous load has finished
		if (loadFinish && getChildCount() > 0 && t + getHeight() >= getChildAt(0).getHeight()) {
			loadFinish = false;
			loadData.run();
		}
	}

	public static interface LoadData {
		public void run();
	}
}
