/*
 * Builds an achartengine chart for one list of temperature readings: a filled line with a bubble
 * series on top that marks the clicked point. The setters for show-all, operation and default
 * point style must be called before getView, because getView reads those flags when it builds the
 * renderer and axis ranges. Unless show-all is set, the visible x range covers only the latest 15
 * samples. onPointClick moves the bubble to the clicked coordinates, and setPointStyle switches
 * the marker style on the view that getView stored.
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
import org.achartengine.renderer.XYSeriesRenderer.FillOutsideLine;

public class TempChart extends AbstractDemoChart {
	private GraphicalView chartView;
	private List<DataDetail> list = new ArrayList<DataDetail>();
	private Resources res;
	private Context context;
	/**
	 * Point-style state that setPointStyle flips: 2 means POINT markers and 1 means CIRCLE
	 * markers. getView sets it from isDefaultPoint so the two stay in step.
	 */
	private int POINT = 2;
	private boolean isDefaultPoint = false;

	private boolean isShowAll = false;
	/**
	 * Turns pan, click and zoom on or off. Together with an empty list it also triggers the
	 * placeholder data further down.
	 */
	private boolean isOperation = true;

	private String appUnit;

	public TempChart(Context context, List<DataDetail> list) {
		this.context = context;
		this.res = this.context.getResources();
		this.appUnit = AndroidUtil.getUnit(context);

		this.list = list;
	}

	public GraphicalView getView() {

		String[] titles = new String[] { "Crete" };

		// 设置颜色空间
		int[] colors = new int[] { res.getColor(R.color.chart_line) };
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT };
		if (isDefaultPoint) {
			POINT = 1;
			styles = new PointStyle[] { PointStyle.CIRCLE };
		} else {
			POINT = 2;
			styles = new PointStyle[] { PointStyle.POINT };
		}

		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) renderer
					.getSeriesRendererAt(i);
			// Each series renderer is filled below its line in the fill colour.
			FillOutsideLine fill = new FillOutsideLine(
					FillOutsideLine.Type.BELOW);
			fill.setColor(res.getColor(R.color.fill_color));
			seriesRenderer.setFillPoints(true);
			seriesRenderer.addFillOutsideLine(fill);
		}

		renderer.setInScroll(true);
		renderer.setShowGridX(false); // 设置网格
		renderer.setShowGridY(true); // 设置网格
		renderer.setXLabelsAlign(Paint.Align.LEFT);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsPadding(5);

		// The click hit area is 96 dp, converted to pixels for this device.
		int buffer = AndroidUtil.dpToPx(96, context);
		renderer.setSelectableBuffer(buffer); // 设置点击的选择范围

		if (isOperation) {
			renderer.setPanEnabled(true, true); // 设置是否可以拖动
			renderer.setClickEnabled(true); // 设置点击事件监听
			renderer.setZoomEnabled(true, true);
		} else {
			renderer.setPanEnabled(false, false); // 设置是否可以拖动
			renderer.setClickEnabled(false); // 设置点击事件监听
			renderer.setZoomEnabled(false, false);
		}
		renderer.setExternalZoomEnabled(true);
		// 设置显示文字统计
		renderer.setShowLegend(false);
		renderer.setShowLabels(true); // 是否显示横纵坐标值
		renderer.setXLabels(12); // 显示格数
		renderer.setBackgroundColor(Color.TRANSPARENT); // 设置背景
		renderer.setApplyBackgroundColor(true);

		List<double[]> x = new ArrayList<double[]>();
		List<double[]> values = new ArrayList<double[]>();
		x.add(new double[list.size()]);
		values.add(new double[list.size()]);

		float minX = 0, maxX = 5 + 10;

		// With more than 15 readings and show-all off, the window starts 15 samples before the
		// end. Forty readings give an x range of 25 to 40.
		if (list.size() > maxX) {
			if (!isShowAll) {
				minX = list.size() - maxX;
			}
		}
		maxX = Math.max(maxX, list.size());

		// The converted value of 30 seeds both limits. The first reading replaces the maximum, but
		// it replaces the minimum only when it is negative, so the minimum stays at or below this
		// seed.
		float average = AndroidUtil.converAppTemp(context, 30);
		float minLimt = average, maxLimt = average;

		for (int i = 0; i < list.size(); i++) {
			x.get(0)[i] = (double) i + 1;

			double temp = AndroidUtil.converAppTemp(context, (float) list.get(
					i).getValue());
			values.get(0)[i] = temp;

			if (i == 0) {
				maxLimt = (float) temp;
				if (temp < 0) {
					minLimt = (float) temp;
				}
			}
			maxLimt = (float) Math.max(maxLimt, temp);
			minLimt = (float) Math.min(minLimt, temp);
		}
		
		// When the list is empty and interaction is off, a single point at x 0 with y -999
		// replaces the empty arrays.
		if (list.size() == 0 && !isOperation) {
			x = new ArrayList<double[]>();
			values = new ArrayList<double[]>();
			x.add(new double[1]);
			values.add(new double[1]);

			x.get(0)[0] = (double) 0;
			values.get(0)[0] = -999;
		}

		// The y axis is padded by 30 on each side of the observed limits.
		setChartSettings(renderer, "", "", appUnit, minX, maxX,
				minLimt - 30, maxLimt + 30,
				res.getColor(R.color.coordinate_color), Color.LTGRAY);

		// 添加点击事件监听点
		XYValueSeries clickSeries = new XYValueSeries("");
		XYSeriesRenderer lightRenderer = new XYSeriesRenderer();
		lightRenderer.setColor(res.getColor(R.color.chart_line));

		XYMultipleSeriesDataset dataset = buildDataset(titles, x, values);
		// The click series and its renderer are added at index 1, right after the data line, to
		// match the two-entry types array below.
		dataset.addSeries(1, clickSeries);
		renderer.addSeriesRenderer(1, lightRenderer);

		String[] types = new String[] { LineChart.TYPE, BubbleChart.TYPE };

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

	public void onPointClick(double posX, double posY) {
		CombinedXYChart combinedChart = (CombinedXYChart) chartView.getChart();

		// 获取后两个点击多绑定的点图
		XYMultipleSeriesDataset dataset = combinedChart.getDataset();
		// Index 1 holds the bubble series added in getView. It is cleared so that only the latest
		// click is marked.
		XYValueSeries clickSeries = (XYValueSeries) dataset.getSeriesAt(1);
		clickSeries.clear();
		clickSeries.add(posX, posY, 0.5);

		chartView.repaint();
	}

	public void setPointStyle() {
		AbstractChart mChart = chartView.getChart();
		CombinedXYChart combinedChart = (CombinedXYChart) mChart;
		// Every series renderer, the bubble one included, switches between POINT and CIRCLE
		// markers, and POINT records the new state.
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

	/**
	 * The flags set here and in the setters below are read only in getView, so they affect the
	 * next view that getView builds.
	 */
	public void setIsShowAll(boolean isShowAll) {
		this.isShowAll = isShowAll;
	}

	public void setIsOperation(boolean isOperation) {
		this.isOperation = isOperation;
	}

	public void setIsDefaultPoint(boolean isDefaultPoint) {
		this.isDefaultPoint = isDefaultPoint;
	}
}
