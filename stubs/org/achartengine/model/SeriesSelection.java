/*
 * Stand-in for the org.achartengine chart library, which no registry serves: a plain replacement
 * with only the members that the app calls; it draws each series plainly on the axes' range.
 */
package org.achartengine.model;

/**
 * The point nearest a tap: its index in its series, its values and its x on the screen.
 */
public class SeriesSelection {

	private final int pointIndex;
	private final double xValue;
	private final double value;
	private final float pointX;

	public SeriesSelection(int pointIndex, double xValue, double value, float pointX) {
		this.pointIndex = pointIndex;
		this.xValue = xValue;
		this.value = value;
		this.pointX = pointX;
	}

	public int getPointIndex() {
		return pointIndex;
	}

	public double getXValue() {
		return xValue;
	}

	public double getValue() {
		return value;
	}

	public float getPointX() {
		return pointX;
	}
}
