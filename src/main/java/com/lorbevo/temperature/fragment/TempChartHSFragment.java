/*
 * Shows a chart of temperature readings with a large current value and four summary fields (max,
 * min, average, difference), which some modes relabel as alarm/pass counts or a duration. A caller
 * hands over a list through setShowList or one of the setRefreshList variants; each refresh
 * replaces the list, rebuilds the chart in initChart, recomputes statistics in dataProcessing and
 * writes the text fields. Live DT8889 readings skip the list and write their parsed strings
 * straight into the same fields. The flag setters must run before onActivityCreated for the first
 * display, and the refresh methods need onActivityCreated to have bound the views.
 */
package com.lorbevo.temperature.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.activity.BaseActivity;
import com.lorbevo.temperature.model.DT8889;
import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.service.SettingService;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.util.UIUtil;
import com.lorbevo.temperature.widget.chart.TempChart;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;

/**
 * The lint check is suppressed because of the constructor taking mode; mode lives only in a field,
 * so a fragment re-created through the empty constructor has mode "" and keeps the layout's
 * default labels.
 */
@SuppressLint("ValidFragment")
public class TempChartHSFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * A new chart is built on every initChart call; the point button and the chart listeners act
	 * on whichever one is current.
	 */
	private TempChart temperatureChart;
	private BaseActivity activity;
	private ViewGroup chart;
	private GraphicalView graphicalView;
	private View point, fragment_chart_menu_lay;
	private View enlarge, narrow, reset;
	private TextView temperature, temperatureMax, temperatureMin, temperatureAve, temperatureDif;
	/**
	 * Filled by dataProcessing: tMax, tMin and tAve stay in the list's own unit, while tDif is
	 * already converted to the display unit.
	 */
	private float tMax, tMin, tAve, tDif;
	/**
	 * Last point picked by a tap or a touch-down; the touch handler recenters on its x value.
	 */
	private SeriesSelection nowSeries;
	private TextView meanTV, diffTV, recordView;
	
	private View view;
	private List<DataDetail> list = new ArrayList<DataDetail>();

	/**
	 * These flags are read only in initView or initChart, so a change takes effect at the next
	 * rebuild; the tool bar flag is read once, at creation.
	 */
	private boolean isChartToolVisiable = false;
	private boolean isOperation = true;
	private boolean isShowAll = false;
	private boolean isDefaultPoint = false;
	private boolean isShowRecord = false;
	
	/**
	 * "assembly" relabels the fields as alarm/pass, "temperature" shows a length and hides the
	 * difference, and "", null or "equipment" keep the layout labels.
	 */
	private String mode  = "";
	/**
	 * Set through setShowList(list, count) and shown only when setShowRecord(true) came before
	 * creation.
	 */
	private int recordCount = 0;
	
	public TempChartHSFragment(){}
	
	public TempChartHSFragment(String mode){
		this.mode = mode;
	}
	
	public void setShowRecord(boolean flag){
		this.isShowRecord = flag;
	}

	/**
	 * Runs once the view exists: shows the record count if requested, binds the widgets, then
	 * draws whatever list setShowList stored, with statistics.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (BaseActivity) getActivity();
		
		recordView = (TextView) getView().findViewById(R.id.record);
		
		if(isShowRecord){
			recordView.setVisibility(View.VISIBLE);
			String sCountFormat = activity.getResources().getString(R.string.record_count_hs);
			String recordString = String.format(sCountFormat, recordCount);
			recordView.setText(recordString);
		}
		
		initView();
		initViewWithData(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept so initView can look up child widgets in it.
		view = inflater.inflate(R.layout.fragment_temperature_chart_hs, container, false);
		return view;
	}

	private void initView() {
		chart = (ViewGroup) view.findViewById(R.id.graphic_chart);
		temperature = (TextView) view.findViewById(R.id.temperature);
		UIUtil.setFontStyle(activity, temperature);
		SettingService settingService = SettingService.getInstance(activity);
		Drawable drawable = null;
		// Unit setting 0 picks icon_temp1 and any other value icon_temp2; bounds are set by hand
		// because setCompoundDrawables draws a drawable with the bounds it already has.
		if (settingService.getTempUnit() == 0) {
			drawable = getResources().getDrawable(R.drawable.icon_temp1);
		} else {
			drawable = getResources().getDrawable(R.drawable.icon_temp2);
		}
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		temperature.setCompoundDrawables(null, null, drawable, null);
		temperatureMax = (TextView) view.findViewById(R.id.temperatureMax);
		temperatureMin = (TextView) view.findViewById(R.id.temperatureMin);
		temperatureAve = (TextView) view.findViewById(R.id.temperatureAve);
		temperatureDif = (TextView) view.findViewById(R.id.temperatureDif);
		meanTV = (TextView) view.findViewById(R.id.meanTV);
		diffTV = (TextView) view.findViewById(R.id.diffTV);
		fragment_chart_menu_lay = view.findViewById(R.id.fragment_chart_menu_lay);
		// The zoom/point tool bar shows only when setChartToolVisiable(true) was called before
		// creation.
		if(isChartToolVisiable){
			fragment_chart_menu_lay.setVisibility(View.VISIBLE);
		}
		else if(!isChartToolVisiable){
			fragment_chart_menu_lay.setVisibility(View.GONE);
		}
		
		point = view.findViewById(R.id.point);
		point.setOnClickListener(this);
		point.setSelected(false);
		narrow = view.findViewById(R.id.narrow);
		narrow.setOnClickListener(this);
		reset = view.findViewById(R.id.reset);
		reset.setOnClickListener(this);
		enlarge = view.findViewById(R.id.enlarge);
		enlarge.setOnClickListener(this);
		
		// "equipment" mode keeps the default labels
		if(!"".equals(mode) && mode != null && !"equipment".equals(mode)){
			// Matches initViewWithDataAS, where the average field holds a fail count and the
			// difference field a pass percentage.
			if("assembly".equals(mode)){
				meanTV.setText(activity.getResources().getString(R.string.alarm));
				diffTV.setText(activity.getResources().getString(R.string.pass));
			}
			else if("temperature".equals(mode)){
				// Temperature mode puts a duration in the average field and has no difference
				// value, so both difference widgets are hidden.
				meanTV.setText(activity.getResources().getString(R.string.chart_length));
				diffTV.setVisibility(View.GONE);
				temperatureDif.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The chart is rebuilt even for an empty list, so an empty chart replaces the old one, but the
	 * text fields then keep their previous values.
	 */
	private void initViewWithData(boolean isShowData) {
		if (this == null || activity == null || temperature == null)
			return;
		initChart();

		if (list.isEmpty()) {
			return;
		} else {
			// The current reading is the list's last element, converted to the display unit.
			Double value = list.get(list.size() - 1).getValue();
			String showValue = String.valueOf(AndroidUtil.converAppTemp(activity, value.floatValue()));
			temperature.setText(showValue);
		}

		dataProcessing();
		
		// With isShowData false only the chart and current reading change; the statistic fields
		// keep their text.
		if(isShowData){
			temperatureMax.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, tMax)));
			temperatureMin.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, tMin)));
			temperatureAve.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, tAve)));
			// tDif is already in the display unit and is only rounded to one decimal here, e.g.
			// 12.36 shows as "12.4".
			DecimalFormat df = new DecimalFormat("0.0");
			temperatureDif.setText(df.format(tDif));
		}
	}
	
	/**
	 * Live reading: every string field is parsed as a float, so a null or non-numeric one throws
	 * from Float.parseFloat before later fields are written.
	 */
	public void showData(DT8889 dt8889) {
		if (this == null || activity == null || temperature == null)
			return;

		String showValue = String.valueOf(AndroidUtil.converAppTemp(activity, Float.parseFloat(dt8889.strRTIR)));
		temperature.setText(showValue);
		
		temperatureMax.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, Float.parseFloat(dt8889.strRTMax))));
		temperatureMin.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, Float.parseFloat(dt8889.strRTMin))));
		temperatureAve.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, Float.parseFloat(dt8889.strRTAVG))));
		DecimalFormat df = new DecimalFormat("0.0");
		// Each bound is converted before subtracting, so the spread is in the display unit, as
		// tDif is in dataProcessing.
		temperatureDif.setText(df.format(AndroidUtil.converAppTemp(activity, Float.parseFloat(dt8889.strRTMax)) - AndroidUtil.converAppTemp(activity, Float.parseFloat(dt8889.strRTMin))));
	}
	
	public void showDataAS(DT8889 dt8889, int passSize, int totalSize) {
		if (this == null || activity == null || temperature == null)
			return;

		String showValue = String.valueOf(AndroidUtil.converAppTemp(activity, Float.parseFloat(dt8889.strRTIR)));
		temperature.setText(showValue);
		
		temperatureMax.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, Float.parseFloat(dt8889.strRTMax))));
		temperatureMin.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, Float.parseFloat(dt8889.strRTMin))));
		// Shows failures over total, e.g. passSize 7 of totalSize 10 gives "3/10".
		temperatureAve.setText((totalSize- passSize) + "/" + totalSize);
		
		// Float division gives the pass rate, 7 of 10 giving 70.0 plus "%"; a totalSize of 0
		// yields NaN or Infinity rather than an exception.
		temperatureDif.setText(AndroidUtil.formateFloatDataNew(100.0f*passSize/totalSize) + "%");
	}
	
	private void initViewWithDataAS(long passSize, boolean isShowData) {
		if (this == null || activity == null || temperature == null)
			return;
		
		meanTV.setText(activity.getResources().getString(R.string.alarm));
		diffTV.setText(activity.getResources().getString(R.string.pass));
		
		initChart();

		if (list.isEmpty()) {
			return;
		} else {
			Double value = list.get(list.size() - 1).getValue();
			String showValue = String.valueOf(AndroidUtil.converAppTemp(activity, value.floatValue()));
			temperature.setText(showValue);
		}

		dataProcessing();
		
		if(isShowData){
			temperatureMax.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, tMax)));
			temperatureMin.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, tMin)));
			// The subtraction runs in long arithmetic before string concatenation, so 10 items
			// with 7 passes give "3/10".
			temperatureAve.setText(list.size()- passSize + "/" + list.size());
			
			// This is long integer division, so 2 passes of 3 truncate to 66 before formatting;
			// the empty-list return above keeps the divisor from being zero.
			temperatureDif.setText(AndroidUtil.formateFloatDataNew(100 * passSize / list.size()) + "%");
		}
	}
	
	private void initViewWithDataTEMP(long duration, boolean isShowData) {
		if (this == null || activity == null || temperature == null)
			return;
		
		meanTV.setText(activity.getResources().getString(R.string.length));
		diffTV.setVisibility(View.GONE);
		
		initChart();

		if (list.isEmpty()) {
			return;
		} else {
			Double value = list.get(list.size() - 1).getValue();
			String showValue = String.valueOf(AndroidUtil.converAppTemp(activity, value.floatValue()));
			temperature.setText(showValue);
		}

		dataProcessing();
		
		if(isShowData){
			temperatureMax.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, tMax)));
			temperatureMin.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, tMin)));
			// The duration is formatted by trasformDurationNew rather than an average.
			temperatureAve.setText(AndroidUtil.trasformDurationNew(duration));
			
			temperatureDif.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Like showData but guarded only on the temperature view, with the duration in the average
	 * field and the difference hidden.
	 */
	public void showDataTEMP(DT8889 dt8889, long duration) {
		if (temperature == null)
			return;

		String showValue = String.valueOf(AndroidUtil.converAppTemp(activity, Float.parseFloat(dt8889.strRTIR)));
		temperature.setText(showValue);
		
		temperatureMax.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, Float.parseFloat(dt8889.strRTMax))));
		temperatureMin.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, Float.parseFloat(dt8889.strRTMin))));
		temperatureAve.setText(AndroidUtil.trasformDurationNew(duration));
		
		temperatureDif.setVisibility(View.GONE);
	}

	/**
	 * Builds a chart over the current list with the current flags, resets zoom and replaces
	 * whatever chart view the container held; tap and touch handling are attached only when
	 * isOperation is true.
	 */
	private void initChart() {
		temperatureChart = new TempChart(activity, list);
		temperatureChart.setIsOperation(isOperation);
		temperatureChart.setIsShowAll(isShowAll);
		temperatureChart.setIsDefaultPoint(isDefaultPoint);
		graphicalView = temperatureChart.getView();
		graphicalView.zoomReset();
		chart.removeAllViews();
		chart.addView(graphicalView);

		if (isOperation) {
			graphicalView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GraphicalView gv = (GraphicalView) v;
					SeriesSelection seriesSelection = gv.getCurrentSeriesAndPoint();
					if (seriesSelection != null) {
						// Keeps the tapped point, highlights it on the chart and puts its chart y
						// value in the large reading field.
						nowSeries = seriesSelection;
						temperatureChart.onPointClick(nowSeries.getXValue(), nowSeries.getValue());
						temperatureChart.onPointClick(nowSeries.getXValue(), nowSeries.getValue());
						temperature.setText(String.valueOf(Double.valueOf(nowSeries.getValue()).floatValue()));
						graphicalView.CleanXY();
					}
				}

			});

			graphicalView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float x = -1f;
					// On touch-down the point under the finger is remembered; with no point there
					// the handler returns false at once, leaving the event to the view.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						x = event.getXPrecision();
						GraphicalView gv = (GraphicalView) v;
						SeriesSelection seriesSelection = gv.getCurrentSeriesAndPoint();
						if (seriesSelection != null)
							nowSeries = seriesSelection;
						else
							return false;
					}

					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (x != event.getXPrecision()) {
							// long series: recenter the chart on the selected point
							double size = list.size();
							// Recentering applies only to lists over 150 points; without a
							// remembered point it centers on the middle index, e.g. 400 points
							// center on 200.
							if (size > 150) {
								if (nowSeries != null)
									graphicalView.setCenterPoint(nowSeries.getXValue());
								else
									graphicalView.setCenterPoint(size / 2);

							}
						}
					}
					// Returning false lets GraphicalView's own touch handling, panning and the
					// click listener still run.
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
			// Reset turns show-all on before resetting zoom so the full series comes back into
			// view.
			graphicalView.setShowAll(true);
			graphicalView.zoomReset();
		} else if (v == point) {
			// Toggles the button state and has the current chart switch its point style; every
			// refresh sets the button back to unselected because the rebuilt chart starts with its
			// default style.
			point.setSelected(point.isSelected() ? false : true);
			temperatureChart.setPointStyle();
		}

	}
	
	/**
	 * Needs onActivityCreated to have run; it writes the count text even when the record view was
	 * left hidden, and reapplies the unit icon so a changed unit setting shows.
	 */
	public void setRefreshList(List<DataDetail> list, boolean isShowData, int count) {
		this.list = list;
		
		initViewWithData(isShowData);
		point.setSelected(false);
		
		String sCountFormat = activity.getResources().getString(R.string.record_count_hs);
		String recordString = String.format(sCountFormat, count);
		recordView.setText(recordString);
		
		SettingService settingService = SettingService.getInstance(activity);
		Drawable drawable = null;
		if (settingService.getTempUnit() == 0) {
			drawable = getResources().getDrawable(R.drawable.icon_temp1);
		} else {
			drawable = getResources().getDrawable(R.drawable.icon_temp2);
		}
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		temperature.setCompoundDrawables(null, null, drawable, null);
	}
	
	public void setRefreshList(List<DataDetail> list, boolean isShowData) {
		this.list = list;
		
		initViewWithData(isShowData);
		point.setSelected(false);
	}
	
	/**
	 * Assembly refresh: the average and difference fields show the fail count and pass rate for
	 * passSize, and the count text is updated.
	 */
	public void setRefreshListByAS(List<DataDetail> list, long passSize, boolean isShowData, int count) {
		this.list = list;
		
		initViewWithDataAS(passSize, isShowData);
		point.setSelected(false);
		
		String sCountFormat = activity.getResources().getString(R.string.record_count_hs);
		String recordString = String.format(sCountFormat, count);
		recordView.setText(recordString);
	}
	
	public void setRefreshListByAS(List<DataDetail> list, long passSize, boolean isShowData) {
		this.list = list;
		
		initViewWithDataAS(passSize, isShowData);
		point.setSelected(false);
	}

	/**
	 * Temperature refresh: the average field shows the duration, the difference field is hidden,
	 * and the count text is updated.
	 */
	public void setRefreshListByTEMP(List<DataDetail> list, long duration, boolean isShowData, int count) {
		this.list = list;
		initViewWithDataTEMP(duration, isShowData);
		point.setSelected(false);
		
		String sCountFormat = activity.getResources().getString(R.string.record_count_hs);
		String recordString = String.format(sCountFormat, count);
		recordView.setText(recordString);
	}
	
	public void setRefreshListByTEMP(List<DataDetail> list, long duration, boolean isShowData) {
		this.list = list;
		initViewWithDataTEMP(duration, isShowData);
		point.setSelected(false);
	}
	
	/**
	 * Only stores the list; it is drawn in onActivityCreated or at the next refresh.
	 */
	public void setShowList(List<DataDetail> list) {
		this.list = list;
	}
	
	public void setShowList(List<DataDetail> list, int recordCount) {
		this.list = list;
		this.recordCount = recordCount;
	}

	public void setIsOperation(boolean isOperation) {
		this.isOperation = isOperation;
	}

	public void setIsShowAll(boolean isShowAll) {
		this.isShowAll = isShowAll;
	}
	
	public void setChartToolVisiable(boolean isVisiable){
		this.isChartToolVisiable = isVisiable;
	}
	
	public void setIsDefaultPoint(boolean isDefaultPoint){
		this.isDefaultPoint = isDefaultPoint;
	}
	

	/**
	 * One pass seeds max and min from the first element and sums into a float, e.g. 20, 22, 24
	 * gives max 24, min 20, average 22; a null or empty list leaves the previous values.
	 */
	private void dataProcessing() {
		if (list == null || list.isEmpty())
			return;

		double value;
		float total = 0;

		tMax = (float) list.get(0).getValue();
		tMin = (float) list.get(0).getValue();
		for (int i = 0; i < list.size(); i++) {
			value = list.get(i).getValue();
			tMax = (float) Math.max(tMax, value);
			tMin = (float) Math.min(tMin, value);
			total += value;
		}
		
		// The spread is the difference of the converted bounds, unlike tMax, tMin and tAve, which
		// callers convert when displaying.
		tDif = AndroidUtil.converAppTemp(getActivity(), tMax) - AndroidUtil.converAppTemp(getActivity(), tMin);
		tAve = total / list.size();

	}

}
