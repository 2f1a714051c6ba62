/*
 * Stand-in for the org.achartengine chart library, which no registry serves: a plain replacement
 * with only the members that the app calls; it draws each series plainly on the axes' range.
 */
package org.achartengine.chart;

import android.graphics.Canvas;

public abstract class AbstractChart {

	public abstract void draw(Canvas canvas, int width, int height);
}
