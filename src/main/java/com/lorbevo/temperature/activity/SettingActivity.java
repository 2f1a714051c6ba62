/*
 * Edits the app's measurement settings: alarm, timer, voice and its ringtone type, min and max
 * temperature limits, sample rate, timer duration and the temperature unit. onCreate loads one
 * Setting through SettingDAO and fills the views. Each editable row opens a bottom popup of
 * WheelViews, or a dialog, whose OK handler writes the chosen value into a TextView's text and its
 * tag. Those tags are the working state: saveData reads them back, converts the limits and stores
 * the whole Setting only when the save button is pressed. The return button finishes without
 * storing.
 */
package com.lorbevo.temperature.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.dao.SettingDAO;
import com.lorbevo.temperature.model.Setting;
import com.lorbevo.temperature.service.RingtoneService;
import com.lorbevo.temperature.service.SettingService;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.widget.selector.ArrayWheelAdapter;
import com.lorbevo.temperature.widget.selector.WheelView;

import java.util.List;

public class SettingActivity extends BaseActivity implements
		OnClickListener {

	private ImageButton leftButton;
	private RelativeLayout aboutLayout;
	private RelativeLayout more_helpLayout;
	private RelativeLayout more_exportLayout;
	private RelativeLayout more_appLayout;
	private ImageButton rightButton;
	private CheckBox cbAlarm;
	private CheckBox cbTimer;
	private Context context = this;
	private CheckBox cbVoise;
	private TextView typeOption;
	private TextView tvTime;
	private TextView tvExample;
	private TextView tvMax;
	private TextView tvMin;
	/**
	 * Items "0" to "59" for the minute and second wheels, filled by initData; the hours value is
	 * also read from it by index.
	 */
	private String[] times = new String[60];
	/**
	 * Digit wheel items; a limit is built from four of them, so its magnitude runs from 0 to 9999
	 * before the range check.
	 */
	private String[] numbers = new String[] { "0", "1", "2", "3", "4", "5", "6",
			"7", "8", "9" };
	/**
	 * Sign wheel items; index 1 is "-", which the limit range check tests for.
	 */
	private String[] symbols = new String[] { "+", "-" };
	/**
	 * Evaluated when the instance is constructed, before onCreate; the unit switch renews it.
	 */
	private String unit = AndroidUtil.getUnit(this);
	/**
	 * Single-item array backing the unit wheel; the unit switch overwrites element 0, so later
	 * popups show the new unit.
	 */
	private String[] units = new String[] { unit };
	/**
	 * Sample-rate wheel items in seconds, filled by initData as 1, 5, 10, ... 60.
	 */
	private String[] sampleRate = new String[13];
	private RelativeLayout timeLayout, exampleLayout, minLayout, maxLayout;

	LayoutInflater inflater;

	SettingService settingService;
	private Button bt_unit;
	private SettingDAO settingDAO;
	private Setting setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The order matters: getData must load setting and typeItems before initData reads them,
		// and initView must bind the views that initData writes into.
		getData();
		initView();
		initData();
		
	}
	/**
	 * Loads the single stored Setting and the ringtone titles; initData indexes typeItems with the
	 * stored voice type, so that type must be a valid index into the list.
	 */
	public void getData() {
		settingDAO = new SettingDAO(this);
		setting = settingDAO.findSetting();
		initVoiceType();
	}

	private void initView() {
		aboutLayout = (RelativeLayout) this.findViewById(R.id.more_about);
		aboutLayout.setOnClickListener(this);

		more_helpLayout = (RelativeLayout) this.findViewById(R.id.more_help);
		more_helpLayout.setOnClickListener(this);

		more_exportLayout = (RelativeLayout) this
				.findViewById(R.id.more_export);
		more_exportLayout.setOnClickListener(this);

		more_appLayout = (RelativeLayout) this.findViewById(R.id.more_app);
		more_appLayout.setOnClickListener(this);
		findViewById(R.id.more_case).setOnClickListener(this);

		bt_unit = (Button) this.findViewById(R.id.bt_unit);
		bt_unit.setOnClickListener(this);
		
        // state mirrors the stored unit: true for unit 0, drawn with the Celsius switch drawable,
        // and false otherwise.
        settingService = SettingService.getInstance(getApplicationContext());
        
        if(settingService.getTempUnit()==0){
			state = true; 
			bt_unit.setBackgroundResource(R.drawable.button_switch_celsius_setting);
        } else{
			state = false;
			bt_unit.setBackgroundResource(R.drawable.button_switch_fahrenheit_setting); 
        }


		typeOption = (TextView) this.findViewById(R.id.tvVoiseOption);
		cbAlarm = (CheckBox) this.findViewById(R.id.ck_alarm);
		cbTimer = (CheckBox) this.findViewById(R.id.ck_timer);
		cbVoise = (CheckBox) this.findViewById(R.id.ck_voise);
		rightButton = (ImageButton) findViewById(R.id.bt_save);
		timeLayout = (RelativeLayout) this.findViewById(R.id.timelayout);
		exampleLayout = (RelativeLayout) this
				.findViewById(R.id.exampleLayout);
		minLayout = (RelativeLayout) this.findViewById(R.id.minLayout);
		maxLayout = (RelativeLayout) this.findViewById(R.id.maxlayout);
		leftButton = (ImageButton) findViewById(R.id.bt_m_case_more_return);
		tvMax = (TextView) findViewById(R.id.tvMax);
		tvExample = (TextView) findViewById(R.id.tvExample);
		tvMin = (TextView) findViewById(R.id.tvMin);
		tvTime = (TextView) findViewById(R.id.tvTime);
		
		typeOption.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		maxLayout.setOnClickListener(this);
		minLayout.setOnClickListener(this);
		exampleLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		cbVoise.setOnClickListener(this);
		cbTimer.setOnClickListener(this);
	}

	/**
	 * Builds the wheel item arrays, then copies the Setting into the views. Each editable value's
	 * text is only for display. Its tag holds the value that the popups and saveData work from:
	 * limits as a Float in the displayed unit, and sample rate and duration as Integer seconds.
	 */
	private void initData() {
		// i = 0 gives 1; i = 1..12 give i * 5, so 5 through 60.
		for (int i = 0; i < 13; i++) {
			if (i == 0) {
				sampleRate[i] = String.valueOf(i + 1);
			} else {
				sampleRate[i] = String.valueOf(i * 5);
			}
		}
		for (int i = 0; i < 60; i++) {
			times[i] = String.valueOf(i);
		}

		voiceType = setting.getVoiceType();
		maxResult = setting.getMaxTemp();
		minResult = setting.getMinTemp();

		maxString = AndroidUtil.converAppTempStr(this, maxResult);
		minString = AndroidUtil.converAppTempStr(this, minResult);

		tvMax.setText(maxString);
		tvMax.setTag(AndroidUtil.converAppTemp(context, maxResult));
		tvMin.setText(minString);
		tvMin.setTag(AndroidUtil.converAppTemp(context, minResult));
		typeOption.setText(typeItems[setting.getVoiceType()]);
		tvExample.setText(setting.getSampleRate() + "s");
		tvExample.setTag(setting.getSampleRate());

		// 3600 seconds is shown as 60'0"; other values are split into minutes and seconds, e.g.
		// 125 gives 2'5".
		if (setting.getDuration() == 3600) {
			tvTime.setText("60'0\"");
		} else {
			tvTime.setText(setting.getDuration() / 60 + "'"
					+ setting.getDuration() % 60 + "\"");
		}
		tvTime.setTag(setting.getDuration());

		cbAlarm.setChecked(setting.isAlarm());
		cbTimer.setChecked(setting.isTimer());
		cbVoise.setChecked(setting.isVoice());
		// The duration row is visible only while the timer is checked; onClick repeats this check
		// whenever the box changes.
		if (cbTimer.isChecked()) {
			timeLayout.setVisibility(View.VISIBLE);
		} else {
			timeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Compares the clicked view with each field in turn. The ifs are independent, but a view
	 * matches at most one of them; the more_case row has no field and is matched by id.
	 */
	public void onClick(View v) {

		if (v == aboutLayout) {
			Intent intent = new Intent(this, MoreAboutActivity.class);
			startActivity(intent);
		}

		if (v == more_helpLayout) {
			Intent intent = new Intent(this, MoreHelpActivity.class);
			startActivity(intent);
		}

		if (v == more_exportLayout) {
			Intent intent = new Intent(this, ExportChoiseActivity.class);
			startActivity(intent);
		}

		if (v == more_appLayout) {
			startActivity(new Intent(this, MoreAppActivity.class));
		}
		if (v.getId() == R.id.more_case) {
			startActivity(new Intent(this, MaintainseActivity.class));
		}

		if (v == bt_unit) {
			// The unit is written to SettingService at once, not deferred to saveData; the limits
			// are shown again in the new unit, which saveData converts them back from.
			float max = AndroidUtil.convertAppTempR(context, (Float) tvMax.getTag());
			float min = AndroidUtil.convertAppTempR(context, (Float) tvMin.getTag());
			state=!state;
			if(state){
				settingService.setTempUnit(0);
				bt_unit.setBackgroundResource(R.drawable.button_switch_celsius_setting);
			}else{
				settingService.setTempUnit(1);
				bt_unit.setBackgroundResource(R.drawable.button_switch_fahrenheit_setting); 
			}
			// Renews both the unit label and the unit wheel's only item.
			unit = units[0] = AndroidUtil.getUnit(context);
			tvMax.setText(AndroidUtil.converAppTempStr(context, max));
			tvMax.setTag(AndroidUtil.converAppTemp(context, max));
			tvMin.setText(AndroidUtil.converAppTempStr(context, min));
			tvMin.setTag(AndroidUtil.converAppTemp(context, min));
		}

		if (v == leftButton) {
			finish();
		}

		if (v == timeLayout) {
			ShowpopTime();
		}
		if (v == exampleLayout) {
			ShowpopRate(sampleRate);
		}
		if (v == minLayout) {
			ShowpopMaxandMin(tvMin);
		}
		if (v == maxLayout) {
			ShowpopMaxandMin(tvMax);
		}
		// Save stores every other setting and then closes the screen.
		if (v == rightButton) {
			saveData();
			finish();
		}
		// The listener runs after the CheckBox has toggled, so isChecked already reports the new
		// state.
		if (v == cbTimer) {
			if (cbTimer.isChecked()) {
				timeLayout.setVisibility(View.VISIBLE);
			} else {
				timeLayout.setVisibility(View.GONE);
			}
		}
		if (v == typeOption) {
			showVoiceType();
		}
	}

	/**
	 * Reads each value back from the views and tags, not from the popups. The limit tags are
	 * converted back through convertAppTempR. The sample rate is parsed from its text with the "s"
	 * removed, e.g. "15s" gives 15. The alarm box has no click listener; its checked state is
	 * simply read here. updateSetting then writes the whole Setting.
	 */
	private void saveData() {
		String example = tvExample.getText().toString();
		setting.setVoice(cbVoise.isChecked());
		setting.setAlarm(cbAlarm.isChecked());
		setting.setVoiceType(voiceType);
		setting.setMinTemp(AndroidUtil.convertAppTempR(context,
				(Float) tvMin.getTag()));
		setting.setMaxTemp(AndroidUtil.convertAppTempR(context,
				(Float) tvMax.getTag()));
		setting.setDuration((Integer) tvTime.getTag());
		setting.setSampleRate(Integer.parseInt(example.replaceAll("s", "")));
		setting.setTimer(cbTimer.isChecked());
		settingDAO.updateSetting(setting);
	}

	private void ShowpopTime() {
		// duration is in seconds: 3600 sets the wheels to 1, 0, 0, and 125 sets them to 0, 2, 5.
		final int duration = (Integer) tvTime.getTag();
		View layout = inflater.inflate(R.layout.pop_time, null);
		String[] hours = new String[] { "0", "1" };
		final WheelView selector0 = (WheelView) layout
				.findViewById(R.id.data_selector0);
		final WheelView selector1 = (WheelView) layout
				.findViewById(R.id.data_selector1);
		final WheelView selector2 = (WheelView) layout
				.findViewById(R.id.data_selector2);
		Button btOk = (Button) layout.findViewById(R.id.bt_ok);
		initWheelView(selector0, hours,
				getItemPostion(hours, duration / 60 / 60 + ""));
		initWheelView(selector1, times,
				getItemPostion(times, duration / 60 % 60 + ""));
		initWheelView(selector2, times,
				getItemPostion(times, duration % 60 + ""));
		final PopupWindow pop = setPopLayout(layout);
		btOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The hours wheel holds "0" and "1", which are also times[0] and times[1], so
				// reading through times gives the same number.
				int hours = Integer
						.valueOf(times[selector0.getCurrentItem()]);
				int minute = Integer
						.valueOf(times[selector1.getCurrentItem()]);
				int second = Integer
						.valueOf(times[selector2.getCurrentItem()]);
				// One hour is accepted only as exactly 3600 seconds; otherwise the toast shows and
				// the popup stays open. Below an hour, 0'0" becomes 1 second, so the stored
				// duration runs from 1 to 3600.
				if (hours == 1) {
					if ((minute > 0) || (second > 0)) {
						Toast.makeText(context,
								getString(R.string.duration_check),
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						tvTime.setText("60'0\"");
						tvTime.setTag(3600);
					}
				} else {
					if (minute == 0 && second == 0) {
						second = 1;
					}
					tvTime.setText(minute + "'" + second + "\"");
					tvTime.setTag(minute * 60 + second);
				}
				pop.dismiss();
			}
		});
	}

	/**
	 * 只允许输入数字和正负号
	 * 
	 * @param tv
	 */
	public void ShowpopMaxandMin(final TextView tv) {
		// Splits the tag into a sign and four digits: -123.7 gives "-" and 0, 1, 2, 3. The
		// fraction is dropped, and zero shows as "-".
		final float number = (Float) tv.getTag();
		View layout = inflater.inflate(R.layout.max_turn_pop, null);
		final WheelView selector1 = (WheelView) layout
				.findViewById(R.id.data_selector1);
		final WheelView selector2 = (WheelView) layout
				.findViewById(R.id.data_selector2);
		final WheelView selector3 = (WheelView) layout
				.findViewById(R.id.data_selector3);
		final WheelView selector4 = (WheelView) layout
				.findViewById(R.id.data_selector4);
		final WheelView selector5 = (WheelView) layout
				.findViewById(R.id.data_selector5);
		final WheelView selector6 = (WheelView) layout
				.findViewById(R.id.data_selector6);
		initWheelView(selector1, symbols, getItemPostion(symbols,
				number > 0 ? "+" : "-"));

		initWheelView(selector2, numbers, getItemPostion(numbers,
				(int) Math.abs(number) % 10000 / 1000 + ""));
		initWheelView(selector3, numbers, getItemPostion(numbers,
				(int) Math.abs(number) % 1000 / 100 + ""));
		initWheelView(selector4, numbers, getItemPostion(numbers,
				(int) Math.abs(number) % 100 / 10 + ""));
		initWheelView(selector5, numbers, getItemPostion(numbers,
				(int) Math.abs(number) % 10 + ""));
		// The unit wheel has one item, the current unit.
		initWheelView(selector6, units, 0);
		Button btOk = (Button) layout.findViewById(R.id.bt_ok);
		final PopupWindow pop = setPopLayout(layout);
		btOk.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Bounds of -50 and 1370 are passed through converAppTemp for the current unit
				// before the check.
				float minTemp = Float.valueOf(AndroidUtil.converAppTemp(
						context, -50f));
				float maxTemp = Float.valueOf(AndroidUtil.converAppTemp(
						context, 1370f));
				String string = numbers[selector2.getCurrentItem()]
						+ numbers[selector3.getCurrentItem()]
						+ numbers[selector4.getCurrentItem()]
						+ numbers[selector5.getCurrentItem()];
				float result = Float.valueOf(string);
				// && binds tighter than ||. A "-" value is checked against the lower bound, and
				// any magnitude above the upper bound is refused whatever its sign. With a lower
				// bound of -50, sign "-" and 60 give -60, which is refused.
				if (selector1.getCurrentItem() == 1 && -result < minTemp
						|| result > maxTemp) {
					Toast.makeText(
							SettingActivity.this,
							getString(R.string.overtips, minTemp, unit,
									maxTemp, unit), Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// Compare the signed value, as it is stored in the tags
				float signedResult = Float.valueOf(symbols[selector1
						.getCurrentItem()] + result);
				// tv's id tells whether the min or the max row is being edited; each is checked
				// against the other row's tag.
				if ((tvMin.getId() == tv.getId())
						&& signedResult > (Float) tvMax.getTag()) {
					Toast.makeText(context,
							R.string.min_can_not_be_greater_than_max,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if ((tvMax.getId() == tv.getId())
						&& signedResult < (Float) tvMin.getTag()) {
					Toast.makeText(context,
							R.string.max_can_not_be_less_than_min,
							Toast.LENGTH_SHORT).show();
					return;
				}

				// For example, "-" and 123.0 give the text -123.0 followed by the unit, and the
				// Float tag -123.0.
				tv.setText(Float.valueOf(symbols[selector1.getCurrentItem()]
						+ result)
						+ units[selector6.getCurrentItem()]);
				tv.setTag(Float.valueOf(symbols[selector1.getCurrentItem()]
						+ result));
				pop.dismiss();
			}
		});
	}

	/**
	 * Shows five rows of items and preselects the given index.
	 */
	private void initWheelView(WheelView selector, String[] items,
			int currentItem) {
		selector.setVisibleItems(5);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(items);
		selector.setAdapter(adapter);
		selector.setCurrentItem(currentItem);
	}

	/**
	 * Linear search by string equality. An absent value, such as a stored rate of 7 that is not
	 * among 1, 5, ... 60, falls back to index 0.
	 */
	private int getItemPostion(String[] items, String selectItem) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(selectItem)) {
				return i;
			}
		}
		return 0;
	}

	public void ShowpopRate(final String[] sampleRate) {
		// The current rate in seconds, read from the tag, preselects its wheel item.
		final int rate = (Integer) tvExample.getTag();
		View layout = inflater.inflate(R.layout.pop_saplerate, null);
		final WheelView selector = (WheelView) layout
				.findViewById(R.id.data_selector1);
		initWheelView(selector, sampleRate,
				getItemPostion(sampleRate, rate + ""));
		Button btOk = (Button) layout.findViewById(R.id.bt_ok);
		final PopupWindow pop = setPopLayout(layout);
		btOk.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				String rateString = sampleRate[selector.getCurrentItem()];
				tvExample.setText(rateString + "s");
				tvExample.setTag(Integer.valueOf(rateString));
				pop.dismiss();
			}
		});
	}

	/**
	 * Creates the popup and shows it at once at the bottom of the settings layout. Its cancel
	 * button dismisses it without touching any tag. Callers keep the returned window so that their
	 * OK handlers can dismiss it after writing a value.
	 */
	private PopupWindow setPopLayout(View layout) {
		final PopupWindow pop = new PopupWindow(layout,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation((View) findViewById(R.id.activity_settings),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		Button btCancle = (Button) layout.findViewById(R.id.bt_cancle);
		btCancle.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				pop.dismiss();
			}
		});
		return pop;
	}

	private final int[] BEEP = new int[] { 0, 1, 2 };

	/**
	 * Voice types are indices into typeItems; voiceType starts at BEEP[0], which is 0, until
	 * initData loads the stored type.
	 */
	private int voiceType = BEEP[0];
	String[] typeItems;
	/**
	 * Request code matched in onActivityResult.
	 */
	private final int MY_DATA_CHECK_CODE = 1234;

	/**
	 * Reloads the ringtone titles each time. The picked index goes into voiceType and the label,
	 * and it reaches storage only through saveData.
	 */
	private void showVoiceType() {

		initVoiceType();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.settings_type));
		builder.setItems(typeItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				voiceType = which;
				typeOption.setText(typeItems[which]);
				dialog.dismiss();
			}
		});
		builder.show();

	}

	/**
	 * Copies the ringtone titles in list order, so a title's index is the voice type saved for it.
	 */
	private void initVoiceType() {
		RingtoneService rService = new RingtoneService(this);
		List<String> list = rService.getRingtoneTitleList();
		typeItems = new String[list.size()];
		int i = 0;
		for (String title : list) {
			typeItems[i] = title;
			i++;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for request code 1234 other than 1 unchecks the voice box; the new state is
		// stored only on save.
		if (requestCode == MY_DATA_CHECK_CODE & resultCode != 1) {
			cbVoise.setChecked(false);
			return;
		}

	}

	/**
	 * Set by initData from the stored limits and their display strings.
	 */
	float maxResult;
	float minResult;
	String maxString = new String();
	String minString = new String();
	/**
	 * true while unit 0 is selected; the unit switch flips it.
	 */
	private boolean state =true;
}
