/*
 * Shows a series of temperature readings as a chart and as a newest-first list, next to a summary
 * panel with the latest value, max, min and two further figures whose meaning depends on the mode.
 * The configuration setters must run before the view is created: initView and onActivityCreated
 * read the visibility flags once, while initChart reads the chart flags on every rebuild. Whole
 * data sets arrive through setShowList or the setRefreshList* methods, which store list and
 * chartlist and rebuild the summary, chart and list. Single device readings arrive through
 * showData, showDataAS and showDataTEMP, which only rewrite the summary text fields.
 */
package com.lorbevo.temperature.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.activity.BaseActivity;
import com.lorbevo.temperature.activity.BlueToothHelpViewPaperActivity;
import com.lorbevo.temperature.adapter.TemperatureChartFragmentAdapter;
import com.lorbevo.temperature.model.DT8889;
import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.service.SettingService;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.util.UIUtil;
import com.lorbevo.temperature.widget.chart.TempChart;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;

/**
 * The lint check is suppressed because of the constructor that takes a mode; when Android
 * recreates a fragment it calls the no-argument constructor, so mode then falls back to the empty
 * string.
 */
@SuppressLint("ValidFragment")
public class TempChartFragment extends BaseFragment implements View.OnClickListener{
	
	private View view;
	private ViewGroup chartLayout;
	private ViewGroup listLayout;
	private View listTitleLayout;
	private ListView listView;
	private ViewGroup chart;
	private View point;
	private View narrow;
	private View reset;
	private View enlarge;
	private View hold;
	private View showChart;
	private View showList;
	private TextView temperature0;
	private TextView temperature1;
	private TextView datetime1;
	private TextView temperature2;
	private TextView datetime2;
	private TextView recordView;
	private TextView recordView0;
	private TextView temperatureMax;
	private TextView temperatureMin;
	private TextView temperatureAve;
	private TextView temperatureDif;
	private TextView meanTV;
	private TextView diffTV;
	private TemperatureChartFragmentAdapter adapter;
	/**
	 * list feeds the list view and the record count, while chartlist feeds the chart, the
	 * latest-value fields and the statistics; the single-list setters make both fields refer to
	 * the same list.
	 */
	private List<DataDetail> list = new ArrayList<DataDetail>();
	private List<DataDetail> chartlist = new ArrayList<DataDetail>();
	/**
	 * Raw statistics filled by dataProcessing; tMax, tMin and tAve are converted with
	 * converAppTemp only when displayed, but tDif is stored already converted.
	 */
	private float tMax;
	private float tMin;
	private float tAve;
	private float total;
	private float tDif;
	private GraphicalView graphicalView;
	private TempChart temperatureChart;
	private SeriesSelection nowSeries ;
	private BaseActivity activity;
	private RelativeLayout info_lay1;
	private RelativeLayout info_lay2;
	/**
	 * Configuration flags read at different times: the first three and isShowDisconnection in
	 * initView, the chart flags in each initChart call, and isShowRecord only in
	 * onActivityCreated.
	 */
	private boolean isChartToolVisiable = true;
	private boolean isHoldVisiable = false;
	private boolean isListTitleVisiable = true;
	private boolean isOperation = true;
	private boolean isShowAll = false;
	private boolean isDefaultPoint = false;
	private boolean isShowDisconnection =false;
	private boolean isShowRecord =false;
	/**
	 * "assembly" and "temperature" relabel the last two summary fields in initView; the empty
	 * string and "equipment" keep the layout's default labels.
	 */
	private String mode = "";

	public TempChartFragment() {
		
	}
	
	public TempChartFragment(String mode) {
		this.mode = mode;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a BaseActivity, otherwise this cast throws ClassCastException.
		activity = (BaseActivity) getActivity();
		// The record views are read through getView here, while initView reads its children
		// through the view field set in onCreateView.
		recordView = ((TextView) getView().findViewById(R.id.record));
		recordView0 = ((TextView) getView().findViewById(R.id.record0));
		initView();
		// Uses whatever lists were stored by setShowList before attachment; with empty lists the
		// summary keeps its layout text, but the chart and list are still built.
		initViewWithData(true);
		// The record count is shown only when setShowRecord(true) was called; otherwise both
		// record views keep their layout visibility, and the later setRefreshList* calls only
		// change their text.
		if(isShowRecord){
			String sCountFormat = getResources().getString(R.string.record_count);
			String recordString=String.format(sCountFormat,list.size());
			recordView.setText(recordString);
			recordView.setVisibility(View.VISIBLE);
			recordView0.setText(recordString);
			recordView0.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept because initView looks up all child views through it.
		view = inflater.inflate(R.layout.fragment_temperature_chart, container, false);
		return view;
	}
	
	private void initView() {
		chartLayout = (ViewGroup) view.findViewById(R.id.chartLayout);
		listLayout = (ViewGroup) view.findViewById(R.id.listLayout);
		listTitleLayout = view.findViewById(R.id.listTitleLayout);
		// These flags are applied only here, so changing them after the view exists has no effect
		// on these views.
		if(isListTitleVisiable){
			listTitleLayout.setVisibility(View.VISIBLE);
		}else{
			listTitleLayout.setVisibility(View.GONE);
		}
		hold = view.findViewById(R.id.hold);
		if(isHoldVisiable){
			hold.setVisibility(View.VISIBLE);
		}else{
			hold.setVisibility(View.GONE);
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
		if(!isChartToolVisiable){
			point.setVisibility(View.GONE);
			narrow.setVisibility(View.GONE);
			reset.setVisibility(View.GONE);
			enlarge.setVisibility(View.GONE);
		}else{
			point.setVisibility(View.VISIBLE);
			narrow.setVisibility(View.VISIBLE);
			reset.setVisibility(View.VISIBLE);
			enlarge.setVisibility(View.VISIBLE);
		}
		
		// In disconnection mode both info panels are replaced by a panel whose icon opens the
		// connect dialog and whose help button starts BlueToothHelpViewPaperActivity; if the
		// layout lacks any of the three ids, nothing changes.
		if(isShowDisconnection){
			View infoLayout2 =view.findViewById(R.id.info_lay2);
			View infoLayout1 =view.findViewById(R.id.info_lay1);
			View disLayout = view.findViewById(R.id.am_info_lay1);
			if(infoLayout2!=null&&infoLayout1!=null&&disLayout!=null){
				disLayout.setVisibility(View.VISIBLE);
				infoLayout1.setVisibility(View.GONE);
				infoLayout2.setVisibility(View.GONE);
				disLayout.findViewById(R.id.bluetooth_icon).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.openConnectDialog();
					}
				});
				disLayout.findViewById(R.id.am_help).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent(activity, BlueToothHelpViewPaperActivity.class);
						startActivity(intent);
					}
				});
			}
		}
		
		showChart = view.findViewById(R.id.show_chart);
		showChart.setOnClickListener(this);
		showChart.setSelected(true);
		showList = view.findViewById(R.id.show_list);
		showList.setOnClickListener(this);
		chart = (ViewGroup) view.findViewById(R.id.graphic_chart);
		// The two info panels swap visibility on each click (see onClick), so only one of them is
		// visible at a time.
		info_lay1 = (RelativeLayout) view.findViewById(R.id.info_lay1);
		info_lay1.setOnClickListener(this);
		info_lay2 = (RelativeLayout) view.findViewById(R.id.info_lay2);
		info_lay2.setOnClickListener(this);
		SettingService service = SettingService.getInstance(activity);
		Drawable drawable ;
		// Unit setting 0 selects icon_temp1 and any other value selects icon_temp2;
		// setRefreshList(chartlist, list, ...) repeats this so a unit change takes effect on
		// refresh.
		if(service.getTempUnit()==0){
			drawable = getResources().getDrawable(R.drawable.icon_temp1);
		}else {
			drawable = getResources().getDrawable(R.drawable.icon_temp2);
		}
		// setCompoundDrawables draws nothing sensible unless the drawable's bounds are set, so
		// they are set here to its minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		
		
		temperature0 = (TextView) view.findViewById(R.id.temperature0);
		UIUtil.setFontStyle(activity, temperature0);
		datetime1 = (TextView) view.findViewById(R.id.datetime1);
		UIUtil.setFontStyle(activity, datetime1);
		temperature1 = (TextView) view.findViewById(R.id.temperature1);
		UIUtil.setFontStyle(activity, temperature1);
		datetime2 = (TextView) view.findViewById(R.id.datetime2);
		UIUtil.setFontStyle(activity, datetime2);
		temperature2 = (TextView) view.findViewById(R.id.temperature2);
		UIUtil.setFontStyle(activity, temperature2);
		
		
		
		temperature0.setCompoundDrawables(null, null,drawable, null);
		temperature1.setCompoundDrawables(null, null,drawable, null);
		temperature2.setCompoundDrawables(null, null,drawable, null);
		
		temperatureMax = (TextView) view.findViewById(R.id.temperatureMax);
		temperatureMin = (TextView) view.findViewById(R.id.temperatureMin);
		temperatureAve = (TextView) view.findViewById(R.id.temperatureAve);
		temperatureDif = (TextView) view.findViewById(R.id.temperatureDif);
		meanTV = (TextView) view.findViewById(R.id.meanTV);
		diffTV = (TextView) view.findViewById(R.id.diffTV);
		listView = (ListView) view.findViewById(R.id.listView);
		// The "".equals check comes first, so a null mode fails at mode!=null and keeps the
		// default labels.
		if(!"".equals(mode)&&mode!=null&&!"equipment".equals(mode)){
			if("assembly".equals(mode)) {
				
				meanTV.setText((activity.getResources().getString(R.string.alarm)));
				diffTV.setText((activity.getResources().getString(R.string.pass)));
				
			}else if("temperature".equals(mode)) {
				
				meanTV.setText((activity.getResources().getString(R.string.chart_length)));
				diffTV.setVisibility(View.GONE);
				temperatureDif.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initViewWithData(boolean isShowData) {
		// The latest point is the last element of chartlist; its value goes to all three
		// temperature fields and its date to both datetime fields.
		if (!chartlist.isEmpty()) {
			Double value = chartlist.get(chartlist.size() - 1).getValue();
			String datetime = chartlist.get(chartlist.size() - 1).getmDate();
			String showValue = String.valueOf(AndroidUtil.converAppTemp(activity,value.floatValue()));
			temperature0.setText(showValue);
			datetime1.setText(datetime);
			temperature1.setText(showValue);
			datetime2.setText(datetime);
			temperature2.setText(showValue);
			// Fills tMax, tMin, tAve and tDif from the whole chartlist before they are displayed.
			dataProcessing();
			if (isShowData) {
				temperatureMax.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity,tMax)));
				temperatureMin.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity,tMin)));
				temperatureAve.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity,tAve)));
				DecimalFormat df = new DecimalFormat("0.0");
				// tDif is already converted, so it is only formatted here, with one decimal; for
				// example a converted max of 37.46 and min of 35.0 give 2.46, shown as "2.5".
				temperatureDif.setText(df.format(tDif));
			} 
		}
		// The chart and list are rebuilt even when chartlist is empty, which clears anything drawn
		// from earlier data.
		initChart();
		initListView();
	}
	
	public void showData(DT8889 mDT){
		// The null check makes readings that arrive before initView has run be ignored; the string
		// fields go through Float.parseFloat, so non-numeric text throws NumberFormatException.
		if(temperature0!=null){
			String showValue = String.valueOf(AndroidUtil.converAppTemp(activity, Float.parseFloat(mDT.strRTIR)));
			Date now = new Date();
			// Uses the format field declared further down; field initialisers run before the
			// constructor body wherever they appear, so it is ready here.
			String newStr = format.format(now);
			temperature0.setText(showValue);
			datetime1.setText(newStr);
			temperature1.setText(showValue);
			datetime2.setText(newStr);
			temperature2.setText(showValue);
			temperatureMax.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, Float.parseFloat(mDT.strRTMax))));
			temperatureMin.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, Float.parseFloat(mDT.strRTMin))));
			temperatureAve.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, Float.parseFloat(mDT.strRTAVG))));
			DecimalFormat df = new DecimalFormat("0.0");
			// The difference is taken after both values are converted, so it is in the display
			// unit.
			float diff = AndroidUtil.converAppTemp(activity, Float.parseFloat(mDT.strRTMax))-AndroidUtil.converAppTemp(activity, Float.parseFloat(mDT.strRTMin));
			temperatureDif.setText(df.format(diff));
		}
	}
	/**
	 * 温度比对展示
	 */
	public void showDataAS(DT8889 mDT,int passSize,int totalSize){
		if(temperature0!=null) {
			String showValue = String.valueOf(AndroidUtil.converAppTemp(activity, Float.parseFloat(mDT.strRTIR)));
			Date now = new Date();
			String newStr = format.format(now);
			temperature0.setText(showValue);
			datetime1.setText(newStr);
			temperature1.setText(showValue);
			datetime2.setText(newStr);
			temperature2.setText(showValue);
			temperatureMax.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, Float.parseFloat(mDT.strRTMax))));
			temperatureMin.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, Float.parseFloat(mDT.strRTMin))));
			// The third field shows failed over total; for passSize 8 and totalSize 10 it shows
			// "2/10", and the fourth shows formateFloatDataNew(80.0) followed by "%".
			temperatureAve.setText(totalSize-passSize+"/"+totalSize);
			// With totalSize 0 the float division does not throw; it yields NaN when passSize is 0
			// and Infinity otherwise.
			temperatureDif.setText(AndroidUtil.formateFloatDataNew(100*(float)passSize/(float)totalSize)+"%");
		}

	}
	/**
	 * 温度比对数据展示
	 */
	private void initViewWithDataAS(long passSize,boolean isShowData) {
		// The activity check skips everything, chart and list included, when this runs before
		// onActivityCreated.
		if(this!=null&&activity!=null) {
			// The labels are set again on every refresh, so this mode's wording applies even if
			// initView kept the defaults.
			meanTV.setText((activity.getResources().getString(R.string.alarm)));
			diffTV.setText((activity.getResources().getString(R.string.pass)));
			if (!chartlist.isEmpty()) {
				Double value = chartlist.get(chartlist.size() - 1).getValue();
				String datetime = chartlist.get(chartlist.size() - 1).getmDate();
				String showValue = String.valueOf(AndroidUtil.converAppTemp(activity, value.floatValue()));
				temperature0.setText(showValue);
				datetime1.setText(datetime);
				temperature1.setText(showValue);
				datetime2.setText(datetime);
				temperature2.setText(showValue);
				dataProcessing();
				if (isShowData) {
					temperatureMax.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, tMax)));
					temperatureMin.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, tMin)));
					// The counts come from chartlist, not from the passSize owner; for 50 points
					// and passSize 45 this shows "5/50" and 90% in the next line.
					temperatureAve.setText(chartlist.size()-passSize+"/"+chartlist.size());
					temperatureDif.setText(AndroidUtil.formateFloatDataNew(100*(float)passSize/(float)chartlist.size())+"%");
		
				}
			}
			initChart();
			initListView();
		}
	}
	/**
	 * Formats local time as year-month-day and 24-hour clock, shared by showData and showDataAS.
	 */
	DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public void showDataTEMP(DT8889 mDT,long duration){
		if(temperature0!=null) {
			String showValue = String.valueOf(AndroidUtil.converAppTemp(activity, Float.parseFloat(mDT.strRTIR)));
			Date now = new Date();
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String newStr = format.format(now);
			temperature0.setText(showValue);
			datetime1.setText(newStr);
			temperature1.setText(showValue);
			datetime2.setText(newStr);
			temperature2.setText(showValue);
			temperatureMax.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, Float.parseFloat(mDT.strRTMax))));
			temperatureMin.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, Float.parseFloat(mDT.strRTMin))));
			// In this mode the third field shows the duration formatted by trasformDurationNew,
			// and the fourth field is hidden.
			temperatureAve.setText(AndroidUtil.trasformDurationNew(duration));
			temperatureDif.setVisibility(View.GONE);
		}
	}
	/**
	 * 基础展示中数据展示
	 */
	private void initViewWithDataTEMP(long duration,boolean isShowData) {
		if(this!=null&&activity!=null) {
			// This label uses R.string.length, while initView uses R.string.chart_length for the
			// same field in "temperature" mode.
			meanTV.setText((activity.getResources().getString(R.string.length)));
			diffTV.setVisibility(View.GONE);
			if (!chartlist.isEmpty()) {
				Double value = chartlist.get(chartlist.size() - 1).getValue();
				String datetime = chartlist.get(chartlist.size() - 1).getmDate();
				String showValue = String.valueOf(AndroidUtil.converAppTemp(activity, value.floatValue()));
				temperature0.setText(showValue);
				datetime1.setText(datetime);
				temperature1.setText(showValue);
				datetime2.setText(datetime);
				temperature2.setText(showValue);
				dataProcessing();
				if (isShowData) {
					temperatureMax.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, tMax)));
					temperatureMin.setText(AndroidUtil.formateFloatDataNew(AndroidUtil.converAppTemp(activity, tMin)));
					temperatureAve.setText(AndroidUtil.trasformDurationNew(duration));
					temperatureDif.setVisibility(View.GONE);
				}
			}
			initChart();
			initListView();
		}
	}
	
	/**
	 * 初始化图表
	 */
	private void initChart() {
		// Without an attached activity no chart is built, and the old one stays in the container.
		if(getActivity()!=null){
			
			// A new TempChart over the current chartlist is made on every call, so the flags set
			// since the last rebuild take effect here.
			temperatureChart = new TempChart(getActivity(), chartlist);
			temperatureChart.setIsOperation(isOperation);
			temperatureChart.setIsShowAll(isShowAll);
			temperatureChart.setIsDefaultPoint(isDefaultPoint);
			graphicalView = temperatureChart.getView();
			graphicalView.zoomReset();
			// Clearing the container first keeps exactly one GraphicalView in it after each
			// rebuild.
			chart.removeAllViews();
			chart.addView(graphicalView);
			// Point selection and recentring are wired only when operation is enabled; the zoom
			// buttons still work without them.
			if(isOperation){
				graphicalView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GraphicalView gv = (GraphicalView) v;
						SeriesSelection seriesSelection = gv.getCurrentSeriesAndPoint();
						if (seriesSelection != null) {
							nowSeries = seriesSelection;
							// The tapped value is taken straight from the chart selection and
							// shown in the first and second panels.
							temperatureChart.onPointClick(nowSeries.getXValue(), nowSeries.getValue());
							String showValue = String.valueOf(Double.valueOf(nowSeries.getValue()).floatValue());
							temperature0.setText(showValue);
							// With one point the date comes from index 0; otherwise the
							// selection's point index is used as a chartlist index, so the chart
							// series must keep chartlist's order.
							if(chartlist.size()==1){
								datetime1.setText(chartlist.get(0).getmDate());
							}else{
								datetime1.setText(chartlist.get(nowSeries.getPointIndex()).getmDate());
							}
							temperature1.setText(showValue);
							graphicalView.CleanXY();
						}
					}
				});
				
				graphicalView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// x is a fresh local set only on ACTION_DOWN, so on ACTION_UP it is -1 and
						// the comparison below passes whenever getXPrecision is not -1.
						float x = -1F;
						// Returning false lets the chart's own touch handling and the click
						// listener still receive the event.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							x = event.getXPrecision();
							GraphicalView gv = (GraphicalView) v;
							SeriesSelection seriesSelection = gv.getCurrentSeriesAndPoint();
							if (seriesSelection == null) {
								return false;
							}
							// The selection is kept in a field so that the following ACTION_UP,
							// and later clicks, can use it.
							nowSeries = seriesSelection;
						}
						if (event.getAction() == MotionEvent.ACTION_UP && x != event.getXPrecision()) {
							double size = chartlist.size();
							// Recentring only happens for more than 150 points: on the last
							// selected point's x, or for 400 points with nothing selected, on 200.
							if (size > 150) {
								if (nowSeries != null) {
									graphicalView.setCenterPoint(nowSeries.getXValue());
								} else {
									graphicalView.setCenterPoint(size / 2);
								}
							}
						}
						return false;
					}
				});
			}
		}
	}
	
	/**
	 * 初始化列表
	 */
	private void initListView() {
		// The list is copied in reverse so the newest reading is shown first; [a, b, c] becomes
		// [c, b, a], and click indices refer to this reversed copy.
		List<DataDetail> tempList = new ArrayList<DataDetail>();
		for(int i=list.size()-1;i>=0;i--){
			tempList.add(list.get(i));
		}
		adapter = new TemperatureChartFragmentAdapter(activity,tempList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
				// A list tap updates only the third panel, leaving the chart-driven fields as they
				// are.
				temperature2.setText(String.valueOf(AndroidUtil.converAppTemp(activity, (float) tempList.get(index).getValue())));
				datetime2.setText(tempList.get(index).getmDate());
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Buttons are told apart by identity against the views stored in initView.
		if(v==enlarge){
			graphicalView.zoomIn();
		}else if(v==narrow){
			graphicalView.zoomOut();
		}else if(v==reset){
			// Reset turns show-all on before resetting the zoom, so the full range is visible
			// again.
			graphicalView.setShowAll(true);
			graphicalView.zoomReset();
		}else if(v==point){
			// The button's selected state only mirrors the toggle; setPointStyle changes the point
			// drawing itself.
			point.setSelected(point.isSelected()?false:true);
			temperatureChart.setPointStyle();
		}else if(v==showChart){
			showChart.setSelected(true);
			showList.setSelected(false);
			chartLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
			// The tools follow the chart view but still respect isChartToolVisiable (see
			// setChartToolVisiableAction).
			setChartToolVisiableAction(true);
		}else if(v==showList){
			showChart.setSelected(false);
			showList.setSelected(true);
			chartLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
			setChartToolVisiableAction(false);
		}else if(v==info_lay1){
			info_lay1.setVisibility(View.GONE);
			info_lay2.setVisibility(View.VISIBLE);
		}else if(v==info_lay2){
			info_lay1.setVisibility(View.VISIBLE);
			info_lay2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Must run after onActivityCreated, because point and the record views are used without null
	 * checks; both fields end up referring to the same list.
	 */
	public void setRefreshList(List<DataDetail> list,boolean isShowData) {
		this.list = list;
		this.chartlist = list;
		initViewWithData(isShowData);
		point.setSelected(false);
		String sCountFormat = getResources().getString(R.string.record_count);
		String recordString=String.format(sCountFormat,list.size());
		recordView.setText(recordString);
		recordView0.setText(recordString);
	}
	public void setRefreshList(List<DataDetail> chartlist,List<DataDetail> list,boolean isShowData) {
		this.list = list;
		this.chartlist = chartlist;
		initViewWithData(isShowData);
		point.setSelected(false);
		String sCountFormat = activity.getResources().getString(R.string.record_count);
		// The count is taken from list, which can differ from chartlist in the two-list variants.
		String recordString=String.format(sCountFormat,list.size());
		recordView.setText(recordString);
		recordView0.setText(recordString);
		SettingService service = SettingService.getInstance(activity);
		Drawable drawable ;
		if(service.getTempUnit()==0){
			drawable = getResources().getDrawable(R.drawable.icon_temp1);
		}else {
			drawable = getResources().getDrawable(R.drawable.icon_temp2);
		}
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		temperature0.setCompoundDrawables(null, null,drawable, null);
		temperature1.setCompoundDrawables(null, null,drawable, null);
		temperature2.setCompoundDrawables(null, null,drawable, null);
	}
	
	public void setRefreshListByAS(List<DataDetail> chartlist,List<DataDetail> list,long passSize,boolean isShowData) {
		this.list = list;
		this.chartlist = chartlist;
		initViewWithDataAS(passSize,isShowData);
		point.setSelected(false);
		String sCountFormat = activity.getResources().getString(R.string.record_count);
		String recordString=String.format(sCountFormat,list.size());
		recordView.setText(recordString);
		recordView0.setText(recordString);
	}
	/**
	 * Only list is replaced, so the chart and statistics keep using the previous chartlist.
	 */
	public void setRefreshListByAS(List<DataDetail> list,long passSize,boolean isShowData) {
		this.list = list;
		initViewWithDataAS(passSize,isShowData);
		point.setSelected(false);
		String sCountFormat = activity.getResources().getString(R.string.record_count);
		String recordString=String.format(sCountFormat,list.size());
		recordView.setText(recordString);
		recordView0.setText(recordString);
	}
	
	
	/**
	 * As with the single-list AS variant, chartlist is left unchanged and only the list view and
	 * record count get the new data.
	 */
	public void setRefreshListByTEMP(List<DataDetail> list,long duration,boolean isShowData) {
		this.list = list;
		initViewWithDataTEMP(duration,isShowData);
		point.setSelected(false);
		String sCountFormat = activity.getResources().getString(R.string.record_count);
		String recordString=String.format(sCountFormat,list.size());
		recordView.setText(recordString);
		recordView0.setText(recordString);
	}
	public void setRefreshListByTEMP(List<DataDetail> chartlist,List<DataDetail> list,long duration,boolean isShowData) {
		this.list = list;
		this.chartlist = chartlist;
		initViewWithDataTEMP(duration,isShowData);
		point.setSelected(false);
		String sCountFormat = activity.getResources().getString(R.string.record_count);
		String recordString=String.format(sCountFormat,list.size());
		recordView.setText(recordString);
		recordView0.setText(recordString);
	}
	
	/**
	 * Only stores the data; nothing is redrawn until onActivityCreated or one of the refresh
	 * methods runs.
	 */
	public void setShowList(List<DataDetail> list) {
		this.list = list;
		this.chartlist =list;
	}
	
	public void setShowList(List<DataDetail> chartlist,List<DataDetail> list) {
		this.list = list;
		this.chartlist = chartlist;
	}
	
	
	public void setChartToolVisiable(boolean isVisiable) {
		isChartToolVisiable = isVisiable;
	}
	
	public void setHoldVisiable(boolean isVisiable) {
		isHoldVisiable = isVisiable;
	}
	public void setIsListTitleVisiable(boolean isVisiable) {
		isListTitleVisiable = isVisiable;
	}
	
	/**
	 * Read in initChart, so a change applies at the next rebuild; the same holds for isShowAll and
	 * isDefaultPoint.
	 */
	public void setIsOperation(boolean isOperation) {
		this.isOperation = isOperation;
	}
	public void setIsShowAll(boolean isShowAll) {
		this.isShowAll = isShowAll;
	}
	
	public void setIsDefaultPoint(boolean isDefaultPoint) {
		this.isDefaultPoint = isDefaultPoint;
	}
	
	public void setDisConnectShow(boolean isShowDisconnection) {
		this.isShowDisconnection = isShowDisconnection;
	}
	
	public void setShowRecord(boolean isShowRecord) {
		this.isShowRecord = isShowRecord;
	}
	
	/**
	 * The tools are shown only when the chart view is active and they were enabled through
	 * setChartToolVisiable.
	 */
	private void setChartToolVisiableAction(boolean isVisiable) {
		if (isVisiable&&isChartToolVisiable) {
			point.setVisibility(View.VISIBLE);
			narrow.setVisibility(View.VISIBLE);
			reset.setVisibility(View.VISIBLE);
			enlarge.setVisibility(View.VISIBLE);
		} else {
			point.setVisibility(View.GONE);
			narrow.setVisibility(View.GONE);
			reset.setVisibility(View.GONE);
			enlarge.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A null or empty chartlist leaves the previous statistics unchanged.
	 */
	private void dataProcessing() {
		if (chartlist != null && !chartlist.isEmpty())  {
	             int size = chartlist.size();
	             // This local total shadows the field of the same name; the compound addition
	             // narrows each double into this float.
	             float total = 0F;
	             // Seeding max and min with the first element avoids sentinel values; for 20.0,
	             // 25.5 and 22.5 the pass gives max 25.5, min 20.0 and total 68.0.
	             tMax = (float) chartlist.get(0).getValue();
	             tMin = (float) chartlist.get(0).getValue();
	             for(int i=0;i<size;i++){
	                 double value = chartlist.get(i).getValue();
	                 tMax = (float) Math.max(tMax, value);
	                 tMin = (float) Math.min(tMin, value);
	                 total+= value;
	             }
	             // The difference is taken between converted values, while tMax and tMin stay raw
	             // for later conversion at display time.
	             tDif = AndroidUtil.converAppTemp(getActivity(), tMax)-AndroidUtil.converAppTemp(getActivity(), tMin);
	             // For the example above the average is 68.0 / 3, about 22.67, still in raw units.
	             tAve = total/size;
		}
	}
	
}
