/*
 * Stand-in for the org.achartengine chart library, which no registry serves: a plain replacement
 * with only the members that the app calls; it draws each series plainly on the axes' range.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.CombinedXYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/**
	 * A view of the dataset, series i drawn as types[i] (LineChart.TYPE or BubbleChart.TYPE).
	 */
	public static GraphicalView getCombinedXYChartView(Context context,
			XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types) {
		return new GraphicalView(context, new CombinedXYChart(dataset, renderer, types));
	}
}
