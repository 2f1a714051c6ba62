/*
 * Shows a temperature chart of a list of DataDetail readings, with an optional toolbar for zooming
 * and toggling point markers. The host sets the data with setList and the toolbar flag with
 * setIsToolBarVisiable before the view is created, because onCreateView reads both once through
 * initView and initChart. Later calls do not rebuild the chart. initChart wraps the list in a
 * TempChart and adds its GraphicalView to the layout. onClick routes the toolbar buttons to the
 * view's zoom calls or to TempChart's point style.
 */
package com.lorbevo.temperature.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.widget.chart.TempChart;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;

public class ChartFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private View enlarge;
	private View narrow;
	private View reset;
	private View point;
	private ViewGroup chart;

	private TempChart temperatureChart;
	private GraphicalView graphicalView;
	private LinearLayout fragment_chart_menu_lay;
	private boolean isToolBarVisiable = false;
	private List<DataDetail> list = new ArrayList<DataDetail>();

	/**
	 * Gates the point-picking click and touch listeners; initChart is the only place it is read.
	 */
	private boolean isOperation = false;

	/**
	 * 当前选中的点
	 */
	private SeriesSelection nowSeries;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_chart, container, false);
		initView();
		return view;
	}

	private void initView() {
		point = view.findViewById(R.id.point);
		point.setOnClickListener(this);
		// Point markers start marked as selected; onClick flips this state.
		point.setSelected(true);
		narrow = view.findViewById(R.id.narrow);
		narrow.setOnClickListener(this);
		reset = view.findViewById(R.id.reset);
		reset.setOnClickListener(this);
		enlarge = view.findViewById(R.id.enlarge);
		enlarge.setOnClickListener(this);
		chart = (ViewGroup) view.findViewById(R.id.fragment_chart);
		fragment_chart_menu_lay = (LinearLayout) this.view.findViewById(R.id.fragment_chart_menu_lay);
		if (isToolBarVisiable) {
			fragment_chart_menu_lay.setVisibility(View.VISIBLE);
		} else {
			fragment_chart_menu_lay.setVisibility(View.GONE);
		}
		initChart();
	}

	private void initChart() {
		temperatureChart = new TempChart(getActivity(), list);
		temperatureChart.setIsShowAll(true);
		temperatureChart.setIsOperation(isOperation);
		graphicalView = temperatureChart.getView();
		graphicalView.zoomReset();
		this.chart.addView(graphicalView);

		if (isOperation) {
			graphicalView.setOnClickListener(this);
			graphicalView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					GraphicalView clickedChart = (GraphicalView) clickedView;
					// When no point is picked the call returns null, and the earlier selection and
					// chart stay as they were.
					SeriesSelection series = clickedChart.getCurrentSeriesAndPoint();
					if (series != null) {
						nowSeries = series;
						temperatureChart.onPointClick(nowSeries.getXValue(),
								nowSeries.getValue());
					}
				}
			});

			// 设置手机按下的时候的监听事件
			graphicalView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Each new press clears the selection and calls CleanXY before a click can
					// pick a new point. Returning false lets the view still handle the touch
					// itself.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						nowSeries = null;
						graphicalView.CleanXY();
					}
					return false;
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (v == enlarge) {
			graphicalView.zoomIn();
		} else if (v == narrow) {

			graphicalView.zoomOut();
		} else if (v == reset) {
			graphicalView.zoomReset();
		} else if (v == point) {
			// Toggles only the button's selected look; setPointStyle is called without that state,
			// so TempChart decides the new style itself.
			point.setSelected(point.isSelected() ? false : true);

			temperatureChart.setPointStyle();
		}
	}

	public void setList(List<DataDetail> list) {
		// Only the reference is stored; initChart reads it when onCreateView runs, so this must be
		// called before the view is created.
		this.list = list;
	}

	public void setIsToolBarVisiable(boolean isVisiable) {
		isToolBarVisiable = isVisiable;
	}
}
