/*
 * Stand-in for the org.achartengine chart library, which no registry serves: a plain replacement
 * with only the members that the app calls; it draws each series plainly on the axes' range.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Draws its chart, pans the axes' range with a drag and zooms it with zoomIn/zoomOut. The last
 * touch is kept, so that the screen's listeners can ask for the point under it.
 */
public class GraphicalView extends View {

	private static final double ZOOM_RATE = 1.5;

	private final CombinedXYChart chart;
	private final XYMultipleSeriesRenderer renderer;
	/** The axes' range that the chart was built with: x min, x max, y min, y max. */
	private final double[] initialRange;
	private boolean showAll;
	private boolean touched;
	private float touchX, touchY;

	public GraphicalView(Context context, CombinedXYChart chart) {
		super(context);
		this.chart = chart;
		renderer = chart.getRenderer();
		initialRange = new double[] { renderer.getXAxisMin(), renderer.getXAxisMax(),
				renderer.getYAxisMin(), renderer.getYAxisMax() };
	}

	public AbstractChart getChart() {
		return chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		chart.draw(canvas, getWidth(), getHeight());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Kept before the screen's touch listener runs, since that asks for the point under it.
		float lastX = touchX, lastY = touchY;
		boolean wasTouched = touched;
		touched = true;
		touchX = event.getX();
		touchY = event.getY();
		if (event.getAction() == MotionEvent.ACTION_MOVE && wasTouched) {
			pan(touchX - lastX, touchY - lastY);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return true;
	}

	private void pan(float dx, float dy) {
		Rect plot = chart.getPlotArea(getWidth(), getHeight());
		if (renderer.isPanXEnabled()) {
			double shift = dx * (renderer.getXAxisMax() - renderer.getXAxisMin()) / plot.width();
			renderer.setXAxisMin(renderer.getXAxisMin() - shift);
			renderer.setXAxisMax(renderer.getXAxisMax() - shift);
		}
		if (renderer.isPanYEnabled()) {
			double shift = dy * (renderer.getYAxisMax() - renderer.getYAxisMin()) / plot.height();
			renderer.setYAxisMin(renderer.getYAxisMin() + shift);
			renderer.setYAxisMax(renderer.getYAxisMax() + shift);
		}
		repaint();
	}

	/**
	 * The point nearest the last touch, or null when none is near or the touch was cleaned.
	 */
	public SeriesSelection getCurrentSeriesAndPoint() {
		return touched ? chart.getSeriesAndPointAt(touchX, touchY, getWidth(), getHeight()) : null;
	}

	/**
	 * Forgets the last touch, so no point is current until the next one.
	 */
	public void CleanXY() {
		touched = false;
	}

	public void repaint() {
		postInvalidate();
	}

	public void zoomIn() {
		zoom(1 / ZOOM_RATE);
	}

	public void zoomOut() {
		zoom(ZOOM_RATE);
	}

	private void zoom(double factor) {
		if (!renderer.isExternalZoomEnabled()) {
			return;
		}
		double centerX = (renderer.getXAxisMin() + renderer.getXAxisMax()) / 2;
		double halfX = (renderer.getXAxisMax() - renderer.getXAxisMin()) / 2 * factor;
		double centerY = (renderer.getYAxisMin() + renderer.getYAxisMax()) / 2;
		double halfY = (renderer.getYAxisMax() - renderer.getYAxisMin()) / 2 * factor;
		setRange(centerX - halfX, centerX + halfX, centerY - halfY, centerY + halfY);
	}

	/**
	 * Back to the range the chart was built with; with show-all, widened to every series' x values.
	 */
	public void zoomReset() {
		double xMin = initialRange[0], xMax = initialRange[1];
		if (showAll) {
			for (int i = 0; i < chart.getDataset().getSeriesCount(); i++) {
				XYSeries series = chart.getDataset().getSeriesAt(i);
				for (int j = 0; j < series.getItemCount(); j++) {
					xMin = Math.min(xMin, series.getX(j));
					xMax = Math.max(xMax, series.getX(j));
				}
			}
		}
		setRange(xMin, xMax, initialRange[2], initialRange[3]);
	}

	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}

	/**
	 * Moves the x range, keeping its width, so that x lies in its middle.
	 */
	public void setCenterPoint(double x) {
		double half = (renderer.getXAxisMax() - renderer.getXAxisMin()) / 2;
		setRange(x - half, x + half, renderer.getYAxisMin(), renderer.getYAxisMax());
	}

	private void setRange(double xMin, double xMax, double yMin, double yMax) {
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		repaint();
	}
}
