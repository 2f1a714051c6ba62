/*
 * Stand-in for the org.achartengine chart library, which no registry serves: a plain replacement
 * with only the members that the app calls; it draws each series plainly on the axes' range.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * The series renderers and the chart settings. The axes' range is the visible one: zoom and pan
 * change it.
 */
public class XYMultipleSeriesRenderer {

	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private String chartTitle = "";
	private String xTitle = "";
	private String yTitle = "";
	private double xMin, xMax, yMin, yMax;
	private int axesColor = Color.GRAY;
	private int labelsColor = Color.GRAY;
	private int backgroundColor = Color.TRANSPARENT;
	private boolean applyBackgroundColor;
	private boolean showGridX, showGridY;
	private boolean showLabels = true;
	private int xLabels = 5;
	private int selectableBuffer = 15;
	private boolean panX = true, panY = true;
	private boolean externalZoomEnabled;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public void addSeriesRenderer(int index, SimpleSeriesRenderer renderer) {
		renderers.add(index, renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public SimpleSeriesRenderer[] getSeriesRenderers() {
		return renderers.toArray(new SimpleSeriesRenderer[renderers.size()]);
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public void setChartTitle(String chartTitle) {
		this.chartTitle = chartTitle;
	}

	public String getXTitle() {
		return xTitle;
	}

	public void setXTitle(String xTitle) {
		this.xTitle = xTitle;
	}

	public String getYTitle() {
		return yTitle;
	}

	public void setYTitle(String yTitle) {
		this.yTitle = yTitle;
	}

	public double getXAxisMin() {
		return xMin;
	}

	public void setXAxisMin(double xMin) {
		this.xMin = xMin;
	}

	public double getXAxisMax() {
		return xMax;
	}

	public void setXAxisMax(double xMax) {
		this.xMax = xMax;
	}

	public double getYAxisMin() {
		return yMin;
	}

	public void setYAxisMin(double yMin) {
		this.yMin = yMin;
	}

	public double getYAxisMax() {
		return yMax;
	}

	public void setYAxisMax(double yMax) {
		this.yMax = yMax;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setAxesColor(int axesColor) {
		this.axesColor = axesColor;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public void setLabelsColor(int labelsColor) {
		this.labelsColor = labelsColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		this.applyBackgroundColor = apply;
	}

	public boolean isShowGridX() {
		return showGridX;
	}

	public void setShowGridX(boolean showGridX) {
		this.showGridX = showGridX;
	}

	public boolean isShowGridY() {
		return showGridY;
	}

	public void setShowGridY(boolean showGridY) {
		this.showGridY = showGridY;
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	public void setShowLabels(boolean showLabels) {
		this.showLabels = showLabels;
	}

	public int getXLabels() {
		return xLabels;
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	/**
	 * How far from a tap, in pixels, a point may lie to be selected.
	 */
	public int getSelectableBuffer() {
		return selectableBuffer;
	}

	public void setSelectableBuffer(int selectableBuffer) {
		this.selectableBuffer = selectableBuffer;
	}

	public boolean isPanXEnabled() {
		return panX;
	}

	public boolean isPanYEnabled() {
		return panY;
	}

	public void setPanEnabled(boolean panX, boolean panY) {
		this.panX = panX;
		this.panY = panY;
	}

	/**
	 * Whether zoomIn and zoomOut of the view (the screens' zoom buttons) act.
	 */
	public boolean isExternalZoomEnabled() {
		return externalZoomEnabled;
	}

	public void setExternalZoomEnabled(boolean enabled) {
		this.externalZoomEnabled = enabled;
	}

	// The plain drawing has no legend, pinch zoom, scroll container or label placement, so these
	// settings change nothing; a tap selects a point whenever the screen asks for it.

	public void setShowLegend(boolean showLegend) {
	}

	public void setZoomEnabled(boolean zoomX, boolean zoomY) {
	}

	public void setClickEnabled(boolean enabled) {
	}

	public void setInScroll(boolean inScroll) {
	}

	public void setXLabelsAlign(Paint.Align align) {
	}

	public void setYLabelsAlign(Paint.Align align) {
	}

	public void setYLabelsPadding(float padding) {
	}
}
