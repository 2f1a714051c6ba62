/*
 * Stand-in for the org.achartengine chart library, which no registry serves: a plain replacement
 * with only the members that the app calls; it draws each series plainly on the axes' range.
 */
package org.achartengine.chart;

public class LineChart {

	public static final String TYPE = "Line";
}
