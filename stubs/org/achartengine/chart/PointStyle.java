/*
 * Stand-in for the org.achartengine chart library, which no registry serves: a plain replacement
 * with only the members that the app calls; it draws each series plainly on the axes' range.
 */
package org.achartengine.chart;

/**
 * POINT draws a dot of the line's width at each value, CIRCLE a ring around it.
 */
public enum PointStyle {
	POINT, CIRCLE
}
