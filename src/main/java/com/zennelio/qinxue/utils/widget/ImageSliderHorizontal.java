/*
 * Horizontal scroller that pages one screen width at a time. On attach, each child of its inner
 * ViewGroup is sized to the display width. On touch release it moves one page back or forward, or
 * snaps to the current page. Each scroll target is currentPage times the display width, e.g. page
 * 2 on a 1080 px screen scrolls to x 2160.
 */
package com.zennelio.qinxue.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class ImageSliderHorizontal extends HorizontalScrollView {

	/**
	 * Index of the shown page, from 0; prevPage and nextPage change it only within 0..countPage-1.
	 */
	private int currentPage = 0;
	private int countPage = 0;
	
	
	public ImageSliderHorizontal(Context context) {
		super(context);
		init();
	}

	public ImageSliderHorizontal(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageSliderHorizontal(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		setHorizontalScrollBarEnabled(false);
		
	}
	
	
	/**
	 * Re-scrolls to the current page, used to snap back after a short drag.
	 */
	private void currentPage(){
		smoothScrollTo(currentPage * getDisplayWidth(), 0);
	}
	public void prevPage(){
		if(currentPage > 0)
		{
			currentPage--;
			smoothScrollTo(currentPage * getDisplayWidth(), 0);
		}
	}
	public void nextPage(){
		if(currentPage < countPage-1)
		{
			currentPage++;
			smoothScrollTo(currentPage * getDisplayWidth(), 0);
		}
	}

	
	/**
	 * Touch-down X in view coordinates, compared with the X at release.
	 */
	float x;

	/**
	 * A page's clickable child takes the touch-down, so the swipe's start is kept here too.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			x = ev.getX();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean b = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			x = ev.getX();
			b = super.onTouchEvent(ev);
			break;
		default:
			b = super.onTouchEvent(ev);
			break;
		// On a 1080 px screen the threshold is 270, so releasing 300 px right of the start goes
		// back a page, 300 px left goes forward, and 200 px either way snaps back. super is not
		// called here, so the built-in fling does not run.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A swipe wider than a quarter of the screen turns the page, otherwise snap back
			if(Math.abs(ev.getX() - x) > getDisplayWidth()/4){
				if(ev.getX() - x > 0){
					
					prevPage();
				}
				else{
					nextPage();
				}
			}
			else{
				currentPage();
			}
			
			b = true;
			break;
		}
		return b;
	}

	
	@Override
	protected void onAttachedToWindow() {
	
		// Expects the first child to be a ViewGroup holding the pages. The count is taken here, so
		// pages added after attach are not counted.
		ViewGroup view = (ViewGroup)getChildAt(0);
		countPage = view.getChildCount();  
	    for (int i=0; i < countPage; i++){
			View childView = view.getChildAt(i);
			ViewGroup.LayoutParams params = childView.getLayoutParams();
	    	// Widths are set before super.onAttachedToWindow, so each page is laid out at full
	    	// screen width.
	    	params.width = getDisplayWidth();
	    }
		
		super.onAttachedToWindow();
	}

	private int getDisplayWidth(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	private int getDisplayHeight(){
		return getResources().getDisplayMetrics().heightPixels;
	}
	
	
}
