/*
 * Shows the temperature curves of several chosen records on one chart, with a list giving each
 * record's reading at the point the user taps. The static listData set by the caller drives
 * everything: getDetailDataFromDB loads one sample list per record into list in the same order,
 * initChartView builds the chart from it, and initCurrentTem reads list by index to fill each
 * Record's current temperature for the adapter. Tapping a point places a vertical marker through
 * moveLine, the zoom buttons hide it again, and in landscape only the chart stays visible.
 */
package com.lorbevo.temperature.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.adapter.HistoryContrastAdapter;
import com.lorbevo.temperature.dao.DataDetailDAO;
import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.model.Record;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.widget.SharePopupWindow;
import com.lorbevo.temperature.widget.chart.ContrastChart;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;

public class HistoryContrastActivity extends BaseActivity implements
		View.OnClickListener {
	static List<Record> listData;
	private HistoryContrastAdapter adapter;
	private ImageButton backBt;
	private ImageButton shareBt;
	private TextView headNameTv;
	private ListView lv;
	private GraphicalView view;

	private View narrow;
	private View enlarge;
	private View reset;
	private View point;

	private ViewGroup chart;
	private ContrastChart contrastChart;
	/**
	 * One sample list per record, at the same index as in listData; initCurrentTem depends on that
	 * alignment.
	 */
	private List<List<DataDetail>> list = new ArrayList<List<DataDetail>>();
	private FrameLayout lineContent;
	private View headerLay;
	private View lvLay;
	// 按下时选中的点，松开后用作图表的中心
	private SeriesSelection nowSeries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_contrast);
		initView();
	}

	private void initView() {
		headerLay = findViewById(R.id.hc_header);
		lvLay = findViewById(R.id.hc_lv);

		backBt = (ImageButton) findViewById(R.id.header_back);
		backBt.setOnClickListener(this);
		shareBt = (ImageButton) findViewById(R.id.header_share);
		shareBt.setOnClickListener(this);
		headNameTv = (TextView) findViewById(R.id.header_name);
		headNameTv.setText(getResources().getString(R.string.contrast));

		lineContent = (FrameLayout) findViewById(R.id.line_content);
		lineContent.setVisibility(View.GONE);

		point = findViewById(R.id.point);
		point.setOnClickListener(this);
		point.setSelected(false);

		narrow = findViewById(R.id.narrow);
		narrow.setOnClickListener(this);

		reset = findViewById(R.id.reset);
		reset.setOnClickListener(this);

		enlarge = findViewById(R.id.enlarge);
		enlarge.setOnClickListener(this);

		chart = (ViewGroup) findViewById(R.id.contrast_chart);

		lv = (ListView) findViewById(R.id.ahc_lv);

		// Without records no adapter or chart is created, so view and contrastChart stay null and
		// the chart buttons in onClick do nothing.
		if (listData != null) {
			adapter = new HistoryContrastAdapter(this, listData);
			lv.setAdapter(adapter);
			getDetailDataFromDB();
		}
		initHorVerScreen();
	}

	private void initHorVerScreen() {
		// Landscape hides header and list so the chart fills the screen; this runs only from
		// initView, so it reflects the orientation at creation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			headerLay.setVisibility(View.GONE);
			lvLay.setVisibility(View.GONE);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			headerLay.setVisibility(View.VISIBLE);
			lvLay.setVisibility(View.VISIBLE);
		}
	}

	private void getDetailDataFromDB() {
		DataDetailDAO dao = new DataDetailDAO(getApplicationContext());
		if (listData != null) {
			for (Record quickRecord : listData) {
				List<DataDetail> listDetailData = dao
						.findAllByRecordID(quickRecord.getRecordID());
				list.add(listDetailData);
			}
		}
		initChartView();
		// The list starts on the first sample of each record.
		initCurrentTem(0);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initChartView() {
		contrastChart = new ContrastChart(this, list);
		view = contrastChart.getView();
		view.zoomReset();
		chart.addView(view);
		view.setOnClickListener(this);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GraphicalView gv = (GraphicalView) v;
				SeriesSelection seriesSelection = gv.getCurrentSeriesAndPoint();
				// Only a tap that lands on a point moves the marker and updates the readings; a
				// tap elsewhere changes nothing.
				if (seriesSelection != null) {
					contrastChart.onPointClick(seriesSelection.getXValue());
					moveLine(seriesSelection.getPointX());
					initCurrentTem(seriesSelection.getXValue());
				}
			}
		});
		view.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				view.repaint();
				float x = -1;
				// On press, the touched point is kept in nowSeries; a press that misses every
				// point returns early and keeps the previous one.
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					x = arg1.getXPrecision();
					GraphicalView gv = (GraphicalView) v;
					SeriesSelection seriesSelection = gv
							.getCurrentSeriesAndPoint();
					if (seriesSelection == null) {
						return false;
					} else {
						nowSeries = seriesSelection;
					}
					view.CleanXY();
					// The marker from an earlier tap is hidden once a new press hits a point.
					lineContent.setVisibility(View.GONE);
				}

				if (arg1.getAction() == MotionEvent.ACTION_UP) {
					if (x != arg1.getXPrecision()) {
						double size = 0;
						// Length of the longest record's sample list, held as a double so half of
						// it can serve as a center.
						for (List<?> cList : list) {
							if (cList.size() > size) {
								size = cList.size();
							}
						}
						// 数据较多时，松开后把图表中心移到选中点（无选中点时移到中间）
						if (size > 150) {
							if (nowSeries != null) {
								view.setCenterPoint(nowSeries.getXValue());
							} else {
								// For a longest series of 300 samples with no remembered point,
								// the center becomes 150.0.
								view.setCenterPoint(size / 2);
							}
						}
					}
				}
				// Returning false leaves the event to the view, so its own touch handling and the
				// click listener still run.
				return false;
			}
		});
	}

	private void initCurrentTem(double position) {
		// Chart x values are treated as 1-based sample numbers: x 3.0 reads index 2, while 0 and 1
		// both read index 0.
		int index = ((int) position) - 1;
		if (index < 0) {
			index = 0;
		}
		if (listData != null) {
			for (int i = 0; i < listData.size(); i++) {
				List<DataDetail> listDetailData = list.get(i);
				// A record with fewer samples than the index shows -- instead of a reading.
				if (index < listDetailData.size()) {
					listData.get(i).setCurrentTemp(
							AndroidUtil.converAppTempStr(
									getApplicationContext(), (float) listDetailData
											.get(index).getValue()));
				} else {
					listData.get(i).setCurrentTemp("--");
				}
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backBt) {
			finish();
		} else if (v == enlarge && view != null) {
			view.setShowAll(true);
			view.zoomIn();
			// Zooming moves points on screen, so the marker, placed in pixels, is hidden rather
			// than left at a stale spot.
			lineContent.setVisibility(View.GONE);
		} else if (v == narrow && view != null) {
			view.zoomOut();
			lineContent.setVisibility(View.GONE);
		} else if (v == reset && view != null) {
			view.setShowAll(true);
			view.zoomReset();
			lineContent.setVisibility(View.GONE);
		} else if (v == point && contrastChart != null) {
			point.setSelected(point.isSelected() ? false : true);
			contrastChart.setPointStyle();
		} else if (v == shareBt) {
			String message = getResources().getString(R.string.share_contrast);
			// The [number] placeholder in the share text becomes the record count, or 0 when there
			// are no records.
			message = message.replace("[number]", String.valueOf(listData == null ? 0 : listData.size()));
			SharePopupWindow sharePopupWindow = new SharePopupWindow(this, message);
			sharePopupWindow.showSharePopupWindow();
		}
	}

	public void moveLine(float pointX) {
		// The marker sits pointX minus 8 dp from the left; if dpToPx(8) gives 16 and pointX is
		// 200, the left padding is 184 pixels. Its height is the chart's height less 28 dp.
		lineContent.setPadding((int) pointX - AndroidUtil.dpToPx(8, this), 0, 0,
				0);
		lineContent.getLayoutParams().height = view.getHeight()
				- AndroidUtil.dpToPx(28, this);
		lineContent.setVisibility(View.VISIBLE);
	}
}
