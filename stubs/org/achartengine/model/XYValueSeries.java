/*
 * Stand-in for the org.achartengine chart library, which no registry serves: a plain replacement
 * with only the members that the app calls; it draws each series plainly on the axes' range.
 */
package org.achartengine.model;

/**
 * A series of bubbles; the plain drawing gives every bubble one size, so the value is not kept.
 */
public class XYValueSeries extends XYSeries {

	public XYValueSeries(String title) {
		super(title);
	}

	public void add(double x, double y, double value) {
		add(x, y);
	}
}
