package com.zennelio.qinxue.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;

/**
 * GridLayout whose columns share its width evenly. Items added without a position fill the
 * columns row by row.
 */
public class AutoGridLayout extends GridLayout {

	public AutoGridLayout(Context context) {
		super(context);
	}

	public AutoGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Gives every item its column's width before the grid measures them.
	 */
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int itemWidth = MeasureSpec.getSize(widthSpec) / getColumnCount();
		for (int i = 0; i < getChildCount(); i++) {
			LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
			params.width = itemWidth - params.leftMargin - params.rightMargin;
		}
		super.onMeasure(widthSpec, heightSpec);
	}

	/**
	 * Width of one column. Before the first layout the screen width stands in for its own.
	 */
	public int getItemWidth() {
		int width = getWidth();
		if (width == 0) {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		return width / getColumnCount();
	}
}
