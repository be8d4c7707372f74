/*
 * Clips drawing to a circle centred in the view, with the shorter side as its diameter; a 200 by
 * 100 view shows a 100-wide disc in its middle.
 */
package com.zennelio.qinxue.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image clipped to a circle.
 */
public class RoundImageView extends ImageView {

	private final Path circle = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt on every draw because the size can change between draws; reset drops the
		// previous circle.
		circle.reset();
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.clipPath(circle);
		super.onDraw(canvas);
	}
}
