/*
 * Stand-in for the org.achartengine chart library, which no registry serves: a plain replacement
 * with only the members that the app calls; it draws each series plainly on the axes' range.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;

/**
 * Series i of the dataset is drawn with renderer i as types[i]: a line (with its points and the
 * fill below it) or bubbles of one size.
 */
public class CombinedXYChart extends AbstractChart {

	/**
	 * Margins and the y-label count are fixed in this stub; AChartEngine takes the margins and
	 * label counts from the renderer's settings.
	 */
	private static final int LEFT = 70, TOP = 30, RIGHT = 16, BOTTOM = 40;
	private static final int Y_LABELS = 5;
	private static final float BUBBLE_RADIUS = 8;

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final String[] types;
	private final DecimalFormat labelFormat = new DecimalFormat("0.#");

	public CombinedXYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types) {
		this.dataset = dataset;
		this.renderer = renderer;
		this.types = types;
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return renderer;
	}

	/**
	 * The plot area of a view of the given size, with room for the labels left of and below it.
	 */
	public Rect getPlotArea(int width, int height) {
		return new Rect(LEFT, TOP, Math.max(LEFT + 1, width - RIGHT), Math.max(TOP + 1, height - BOTTOM));
	}

	private float toScreenX(double x, Rect plot) {
		// The axis range comes only from the renderer's bounds, which are 0 until set in this
		// stub; AChartEngine fills any bound the renderer leaves unset from the series' own
		// minimum and maximum.
		double min = renderer.getXAxisMin();
		return (float) (plot.left + (x - min) * plot.width() / (renderer.getXAxisMax() - min));
	}

	private float toScreenY(double y, Rect plot) {
		double min = renderer.getYAxisMin();
		return (float) (plot.bottom - (y - min) * plot.height() / (renderer.getYAxisMax() - min));
	}

	@Override
	public void draw(Canvas canvas, int width, int height) {
		Rect plot = getPlotArea(width, height);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Label text is a fixed 20 pixels in this stub, where AChartEngine uses the renderer's
		// labels text size.
		paint.setTextSize(20);
		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getBackgroundColor());
		}
		// As many x labels as asked for, while each keeps 50 pixels.
		int xLabels = Math.max(1, Math.min(renderer.getXLabels(), plot.width() / 50));
		for (int i = 0; i <= xLabels; i++) {
			double x = renderer.getXAxisMin() + (renderer.getXAxisMax() - renderer.getXAxisMin()) * i / xLabels;
			drawTick(canvas, paint, toScreenX(x, plot), plot, true, renderer.isShowGridX(), labelFormat.format(x));
		}
		for (int i = 0; i <= Y_LABELS; i++) {
			double y = renderer.getYAxisMin() + (renderer.getYAxisMax() - renderer.getYAxisMin()) * i / Y_LABELS;
			drawTick(canvas, paint, toScreenY(y, plot), plot, false, renderer.isShowGridY(), labelFormat.format(y));
		}
		paint.setColor(renderer.getLabelsColor());
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(renderer.getYTitle(), 4, TOP - 8, paint);
		canvas.drawText(renderer.getChartTitle(), width / 2, TOP - 8, paint);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(renderer.getXTitle(), plot.right, height - 4, paint);
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
		canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);

		canvas.save();
		canvas.clipRect(plot);
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries series = dataset.getSeriesAt(i);
			XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
			if (BubbleChart.TYPE.equals(types[i])) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(seriesRenderer.getColor());
				for (int j = 0; j < series.getItemCount(); j++) {
					canvas.drawCircle(toScreenX(series.getX(j), plot), toScreenY(series.getY(j), plot), BUBBLE_RADIUS, paint);
				}
			} else {
				drawLine(canvas, paint, series, seriesRenderer, plot);
			}
		}
		canvas.restore();
	}

	private void drawTick(Canvas canvas, Paint paint, float at, Rect plot, boolean onXAxis, boolean grid, String label) {
		if (grid) {
			paint.setColor(Color.LTGRAY);
			if (onXAxis) {
				canvas.drawLine(at, plot.top, at, plot.bottom, paint);
			} else {
				canvas.drawLine(plot.left, at, plot.right, at, paint);
			}
		}
		if (renderer.isShowLabels()) {
			paint.setColor(renderer.getLabelsColor());
			paint.setTextAlign(onXAxis ? Paint.Align.CENTER : Paint.Align.RIGHT);
			if (onXAxis) {
				canvas.drawText(label, at, plot.bottom + 24, paint);
			} else {
				canvas.drawText(label, plot.left - 6, at + 7, paint);
			}
		}
	}

	private void drawLine(Canvas canvas, Paint paint, XYSeries series, XYSeriesRenderer seriesRenderer, Rect plot) {
		int count = series.getItemCount();
		if (count == 0) {
			return;
		}
		Path path = new Path();
		for (int j = 0; j < count; j++) {
			float x = toScreenX(series.getX(j), plot);
			float y = toScreenY(series.getY(j), plot);
			if (j == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		for (XYSeriesRenderer.FillOutsideLine fill : seriesRenderer.getFillOutsideLines()) {
			Path below = new Path(path);
			below.lineTo(toScreenX(series.getX(count - 1), plot), plot.bottom);
			below.lineTo(toScreenX(series.getX(0), plot), plot.bottom);
			below.close();
			paint.setColor(fill.getColor());
			canvas.drawPath(below, paint);
		}
		paint.setColor(seriesRenderer.getColor());
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawPath(path, paint);
		boolean circle = seriesRenderer.getPointStyle() == PointStyle.CIRCLE;
		paint.setStyle(circle && seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
		paint.setStrokeWidth(circle ? 2 : 5);
		for (int j = 0; j < count; j++) {
			float x = toScreenX(series.getX(j), plot);
			float y = toScreenY(series.getY(j), plot);
			if (circle) {
				canvas.drawCircle(x, y, 5, paint);
			} else {
				canvas.drawPoint(x, y, paint);
			}
		}
		paint.setStrokeWidth(0);
	}

	/**
	 * The shown point nearest the screen position (x, y) of a view of the given size, no farther
	 * than the renderer's selectable buffer; null when there is none. Of equally near points, the
	 * one of the earlier series is taken.
	 */
	public SeriesSelection getSeriesAndPointAt(float x, float y, int width, int height) {
		Rect plot = getPlotArea(width, height);
		SeriesSelection nearest = null;
		double nearestDistance = renderer.getSelectableBuffer();
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries series = dataset.getSeriesAt(i);
			for (int j = 0; j < series.getItemCount(); j++) {
				float pointX = toScreenX(series.getX(j), plot);
				double distance = Math.hypot(pointX - x, toScreenY(series.getY(j), plot) - y);
				if (pointX >= plot.left && pointX <= plot.right
						&& (distance < nearestDistance || nearest == null && distance == nearestDistance)) {
					nearest = new SeriesSelection(j, series.getX(j), series.getY(j), pointX);
					nearestDistance = distance;
				}
			}
		}
		return nearest;
	}
}
