/*
 * Stand-in for the org.achartengine chart library, which no registry serves: a plain replacement
 * with only the members that the app calls; it draws each series plainly on the axes' range.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

	private PointStyle pointStyle = PointStyle.POINT;
	private boolean fillPoints;
	private final List<FillOutsideLine> fillOutsideLines = new ArrayList<FillOutsideLine>();

	/**
	 * The area between a line and the bottom of the chart, filled with a colour.
	 */
	public static class FillOutsideLine {

		public enum Type {
			BELOW
		}

		private int color;

		public FillOutsideLine(Type type) {
		}

		public int getColor() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}
	}

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	public void addFillOutsideLine(FillOutsideLine fill) {
		fillOutsideLines.add(fill);
	}

	public List<FillOutsideLine> getFillOutsideLines() {
		return fillOutsideLines;
	}
}
