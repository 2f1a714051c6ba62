/*
 * Clips the view's drawing to a rounded rectangle the size of the view, with corner radii that
 * start at 5 pixels and can be changed at any time.
 */
package com.lorbevo.temperature.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with rounded corners; the corner radii are in pixels.
 */
public class RoundAngleImageView extends ImageView {

	private int roundWidth = 5;
	private int roundHeight = 5;

	public RoundAngleImageView(Context context) {
		super(context);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRoundWidth(int roundWidth) {
		this.roundWidth = roundWidth;
		// Redraws at once so the new radius shows.
		invalidate();
	}

	public void setRoundHeight(int roundHeight) {
		this.roundHeight = roundHeight;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Path path = new Path();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), roundWidth, roundHeight,
				Path.Direction.CW);
		// Saving before the clip and restoring after keeps the clip from reaching whatever draws
		// on this canvas later.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
