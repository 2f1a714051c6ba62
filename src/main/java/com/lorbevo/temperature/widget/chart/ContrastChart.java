/*
 * Draws several temperature series on one achartengine chart so they can be compared, each as a
 * line with its own colour. X values are 1-based sample indexes and y values are readings
 * converted to the app's unit. For every line, getView adds one hidden bubble series, and
 * onPointClick later fills those bubbles to mark the clicked sample on each line. setPointStyle
 * switches all series between plain points and circles. getView must run first, because both other
 * methods read the chart view it stores.
 */
package com.lorbevo.temperature.widget.chart;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.BubbleChart;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYValueSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ContrastChart extends AbstractDemoChart {
	private GraphicalView chartView;
	private List<List<DataDetail>> list = new ArrayList<List<DataDetail>>();
	private Resources res;
	private Context context;
	/**
	 * Marks the current point style for setPointStyle: 2 means POINT markers are shown and 1 means
	 * CIRCLE markers.
	 */
	private int POINT = 2;
	private String appUnit;

	public ContrastChart(Context context, List<List<DataDetail>> list) {
		this.context = context;
		this.res = this.context.getResources();
		this.appUnit = AndroidUtil.getUnit(context);
		this.list = list;
	}

	public GraphicalView getView() {
		String[] titles = new String[list.size()];

		int[] colors = new int[list.size()];
		PointStyle[] styles = new PointStyle[list.size()];

		for (int i = 0; i < list.size(); i++) {
			styles[i] = PointStyle.POINT;
			colors[i] = AndroidUtil.getColorId(i);
		}

		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);

		renderer.setShowGridX(false);
		renderer.setShowGridY(true);
		renderer.setXLabelsAlign(Paint.Align.LEFT);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsPadding(5);
		renderer.setPanEnabled(true, true);
		renderer.setClickEnabled(true);
		renderer.setSelectableBuffer(30);
		renderer.setZoomEnabled(true, true);
		renderer.setExternalZoomEnabled(true);
		renderer.setShowLegend(false);

		renderer.setBackgroundColor(Color.TRANSPARENT); // 设置背景
		renderer.setApplyBackgroundColor(true);
		renderer.setXLabels(10); // 显示格数

		List<double[]> x = new ArrayList<double[]>();
		List<double[]> values = new ArrayList<double[]>();
		float maxX = 12;
		float minLimt = 0, maxLimt = 30;

		for (int i = 0; i < list.size(); i++) {
			// Series i gets x values 1..size and its converted readings. The first value of the
			// first series seeds both y limits, so the range covers only real data.
			x.add(new double[list.get(i).size()]);
			values.add(new double[list.get(i).size()]);
			for (int j = 0; j < list.get(i).size(); j++) {
				x.get(i)[j] = (double) j + 1;
				double temp = AndroidUtil.converAppTemp(context, (float) list
						.get(i).get(j).getValue());
				values.get(i)[j] = temp;

				if (i == 0 && j == 0) {
					maxLimt = (float) temp;
					minLimt = (float) temp;
				}
				maxLimt = (float) Math.max(maxLimt, temp);
				minLimt = (float) Math.min(minLimt, temp);
			}
			// The x axis spans at least 12 samples and otherwise stretches to the longest series.
			maxX = Math.max(maxX, list.get(i).size());
		}

		// The y axis is padded by 2 on each side. Readings from 20 to 35 give an axis from 18 to
		// 37.
		setChartSettings(renderer, "", "", appUnit, 0, maxX,
				minLimt - 2,
				maxLimt + 2, res.getColor(R.color.coordinate_color),
				Color.LTGRAY);

		XYMultipleSeriesDataset dataset = buildDataset(titles, x, values);

		for (int i = 0; i < list.size(); i++) {
			// 添加点击事件监听点
			XYValueSeries clickSeries = new XYValueSeries("");
			XYSeriesRenderer lightRenderer = new XYSeriesRenderer();
			lightRenderer.setColor(colors[i]);
			// Each click series is inserted at index list.size(), which pushes the earlier ones
			// back. With two lines the order becomes [L0, L1, C1, C0], so line i's click series
			// ends up at index 2n-1-i. Renderers are inserted the same way, so each click series
			// keeps the colour of its line.
			dataset.addSeries(list.size(), clickSeries);
			renderer.addSeriesRenderer(list.size(), lightRenderer);
		}

		// The first n types draw the data as lines and the last n draw the click series as
		// bubbles. The order matches the dataset layout built above.
		String[] types = new String[2 * list.size()];
		for (int i = 0; i < list.size(); i++) {
			types[i] = LineChart.TYPE;
			types[list.size() + i] = BubbleChart.TYPE;
		}

		chartView = ChartFactory.getCombinedXYChartView(context, dataset,
				renderer, types);
		return chartView;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getDesc() {
		return null;
	}

	@Override
	public Intent execute(Context context) {
		return null;
	}

	public void onPointClick(double posX) {
		// Truncates the clicked x to a sample number. Since x values start at 1, sample pos is
		// found at list index pos-1.
		int pos = (int) posX;
		CombinedXYChart combinedChart = (CombinedXYChart) chartView.getChart();

		// 获取后两个点击多绑定的点图
		XYMultipleSeriesDataset dataset = combinedChart.getDataset();

		for (int i = 0; i < list.size(); i++) {
			XYValueSeries clickSeries = (XYValueSeries) dataset
					.getSeriesAt(2 * list.size() - 1 - i);
			clickSeries.clear();

			// A series shorter than the clicked position keeps an empty click series, so no marker
			// is drawn for it.
			if (pos - 1 < list.get(i).size()) {
				double temp = AndroidUtil.converAppTemp(context, (float) list
						.get(i).get(pos - 1).getValue());
				clickSeries.add(posX, temp, 0.0);
			}

		}
		chartView.repaint();
	}

	public void setPointStyle() {
		AbstractChart mChart = chartView.getChart();
		CombinedXYChart combinedChart = (CombinedXYChart) mChart;
		// The style is switched on every series renderer, the bubble click renderers included, and
		// POINT is flipped so the next call switches it back.
		if (POINT == 2) {
			XYMultipleSeriesRenderer renderer = combinedChart.getRenderer();
			SimpleSeriesRenderer[] simpleRenderList = renderer
					.getSeriesRenderers();
			for (SimpleSeriesRenderer simpleRender : simpleRenderList) {
				XYSeriesRenderer xyr = (XYSeriesRenderer) simpleRender;
				xyr.setPointStyle(PointStyle.CIRCLE);
			}
			POINT = 1;
		} else {
			XYMultipleSeriesRenderer renderer = combinedChart.getRenderer();
			SimpleSeriesRenderer[] simpleRenderList = renderer
					.getSeriesRenderers();
			for (SimpleSeriesRenderer simpleRender : simpleRenderList) {
				XYSeriesRenderer xyr = (XYSeriesRenderer) simpleRender;
				xyr.setPointStyle(PointStyle.POINT);
			}
			POINT = 2;
		}

		chartView.repaint();
	}
}
