/*
 * Edits one mode's settings (alarm, timer duration, voice and voice type, min/max temperature,
 * sample rate and emissivity) and hands the result back to the caller. onCreate reads a position,
 * a category and an optional Setting from the launching intent, fills defaults when no Setting
 * came, then binds views, listeners and initial labels in that order. InitData copies the Setting
 * into the activity's fields, and every popup, dialog and switch edits only those fields and their
 * labels. Save writes the fields into the Setting and returns it with the original position and
 * category under RESULT_OK. Back returns RESULT_CANCELED with no data, so edits are dropped.
 */
package com.lorbevo.temperature.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.common.InitInterface;
import com.lorbevo.temperature.model.Setting;
import com.lorbevo.temperature.service.RingtoneService;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.widget.selector.ArrayWheelAdapter;
import com.lorbevo.temperature.widget.selector.WheelView;

import java.util.List;

/**
 * Settings
 */
public class ModeSettingsActivity extends BaseActivity implements
		View.OnClickListener, InitInterface {
	/**
	 * Passed as the duration argument of Toast.makeText in showToast.
	 */
	public static final int SECONDES = 1000;
	/**
	 * Only the first entry is read, as the initial voice type.
	 */
	private final int[] BEEP = { 0, 1, 2 };

	/**
	 * Read from the "position" extra and put back unchanged into the result intent by collectData.
	 */
	private int pos = -1;
	private String modeCategory = "";
	private Setting setting = null;

	private ImageButton back, save;
	private TextView title;
	private RelativeLayout autoEmissivityLayout, minLayout, maxLayout,
			typeLayout, durationLayout;

	private TextView typeOption, minOption, maxOption, durationOption;

	private TextView emissivityOption;

	/**
	 * These defaults seed a new Setting when none is passed in. After InitData they hold the
	 * working copy that the pickers change and collectData writes back.
	 */
	private float minTemp = 50f;
	private float maxTemp = 212f;
	private boolean isAutoEmissivity = true;
	private boolean isAlarm = false;
	private boolean isTimer = false;
	private int duration = 10;

	private boolean isVoice = false;
	private int voiceType = BEEP[0];
	private int samplerate = 1;

	private ImageView voice, alarm, timer;

	/**
	 * Replaced by the ringtone title list each time the voice type dialog opens.
	 */
	private String[] typeItems = { "beep", "beep1", "beep2" };

	LayoutInflater inflater;
	String minute = new String();
	String seconds = new String();

	/**
	 * Digit choices for each of the four temperature digit wheels.
	 */
	private String[] maxandmin = { "0", "1", "2", "3", "4", "5", "6", "7", "8",
			"9" };

	/**
	 * Sign wheel choices: index 0 is "+" and index 1 is "-", and the OK handler of the temperature
	 * popup relies on that order.
	 */
	private String[] maxandmin1 = { "+", "-" };
	/**
	 * Filled with "0" to "59" in InitData and used by the minute and second wheels, which are read
	 * back by index.
	 */
	private String[] times = new String[60];
	private String[][] timedata = new String[2][60];
	/**
	 * Filled in InitData with 1, 5, 10 and so on up to 60 seconds.
	 */
	private String[] sampleRates = new String[13];
	/**
	 * Holds only the current unit, so the unit wheel has a single entry and cannot change the
	 * unit.
	 */
	private String[] maxandmin2;
	private RelativeLayout samplerateLayout;
	private TextView samplerateOption;

	/**
	 * Request codes that onActivityResult uses to tell a voice data check result from an
	 * emissivity picker result.
	 */
	private final int MY_DATA_CHECK_CODE = 1234;
	private final int EMISSIVITY_REQUEST_CODE = 1235;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mode_settings);
		inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing.
		pos = intent.getIntExtra("position", 0);
		modeCategory = intent.getStringExtra("category");
		// May be null, in which case initSetting builds one from the field defaults.
		setting = (Setting) intent.getSerializableExtra("setting");

		// Must run before InitData, which reads every value from setting.
		initSetting();

		// Built here, before any click can open a temperature popup that needs it.
		maxandmin2 = new String[] { AndroidUtil.getUnit(this) };

		// Order matters: InitListener and InitData use the views that InitView looks up.
		InitView();
		InitListener();
		InitData();
	}

	private void initSetting() {
		if (setting == null) {
			setting = new Setting();
			setting.setAlarm(isAlarm);
			setting.setAutoEmissivity(isAutoEmissivity);
			setting.setDuration(duration);
			setting.setMaxTemp(maxTemp);
			setting.setMinTemp(minTemp);
			setting.setTimer(isTimer);
			setting.setVoice(isVoice);
			setting.setVoiceType(voiceType);
			setting.setSampleRate(samplerate);
		}
	}

	@Override
	public void InitView() {
		back = (ImageButton) findViewById(R.id.header_text_left);
		save = (ImageButton) findViewById(R.id.header_text_right);
		title = (TextView) findViewById(R.id.header_text_title);
		initTitle();
		save.setImageResource(R.drawable.icon_save);
		autoEmissivityLayout = (RelativeLayout) findViewById(R.id.mcs_emissivity_layout);
		minLayout = (RelativeLayout) findViewById(R.id.mcs_min_layout);
		maxLayout = (RelativeLayout) findViewById(R.id.mcs_max_layout);
		typeLayout = (RelativeLayout) findViewById(R.id.mcs_type_layout);
		durationLayout = (RelativeLayout) findViewById(R.id.mcs_duration_layout);

		emissivityOption = (TextView) findViewById(R.id.mcs_emissivity_option);
		typeOption = (TextView) findViewById(R.id.mcs_type_option);
		minOption = (TextView) findViewById(R.id.mcs_min_option);
		maxOption = (TextView) findViewById(R.id.mcs_max_option);
		durationOption = (TextView) findViewById(R.id.mcs_duration_option);

		voice = (ImageView) findViewById(R.id.mcs_voice);
		alarm = (ImageView) findViewById(R.id.mcs_alarm);
		timer = (ImageView) findViewById(R.id.mcs_timer);

		samplerateLayout = (RelativeLayout) findViewById(R.id.mcs_samplerate_layout);

		samplerateOption = (TextView) findViewById(R.id.mcs_samplerate_option);
	}

	private void initTitle() {
		// -1 marks that no category matched, which leaves the layout's own title color.
		int textColor = -1;
		if (modeCategory.equals("equipment")) {
			textColor = getResources().getColor(R.color.mode_equipment_text_color);
		} else if (modeCategory.equals("assembly")) {
			textColor = getResources().getColor(R.color.mode_assembly_text_color);
		} else if (modeCategory.equals("temperature")) {
			textColor = getResources().getColor(R.color.mode_temperature_text_color);
		}

		title.setText(getResources().getString(R.string.settings_title));
		if (textColor != -1) {
			title.setTextColor(textColor);
		}
	}

	@Override
	public void InitListener() {
		back.setOnClickListener(this);
		save.setOnClickListener(this);

		autoEmissivityLayout.setOnClickListener(this);
		minLayout.setOnClickListener(this);
		maxLayout.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		durationLayout.setOnClickListener(this);
		samplerateLayout.setOnClickListener(this);

		voice.setOnClickListener(this);
		alarm.setOnClickListener(this);
		timer.setOnClickListener(this);

		samplerateOption.setOnClickListener(this);
	}

	@Override
	public void InitData() {
		for (int i = 0; i < 60; i++) {
			times[i] = String.valueOf(i);
		}

		if (setting != null) {
			// The emissivity row shows one of two fixed labels depending on the auto flag.
			if (setting.isAutoEmissivity())
				emissivityOption.setText("自动");
			else
				emissivityOption.setText("手动");

			if (setting.isAlarm())
				alarm.setImageResource(R.drawable.button_switch_on_setting);
			else
				alarm.setImageResource(R.drawable.button_switch_off_setting);

			if (setting.isTimer())
				timer.setImageResource(R.drawable.button_switch_on_setting);
			else
				timer.setImageResource(R.drawable.button_switch_off_setting);


			if (setting.isVoice())
				voice.setImageResource(R.drawable.button_switch_on_setting);
			else
				voice.setImageResource(R.drawable.button_switch_off_setting);


			// The duration row is shown only while the timer is on, the same rule switcher
			// applies.
			if (setting.isTimer()) {
				durationLayout.setVisibility(View.VISIBLE);
			} else {
				durationLayout.setVisibility(View.GONE);
			}

			// voiceType is a position in the ringtone title list and is turned back into its title
			// here.
			typeOption.setText(AndroidUtil.getNotificationTitle(this,
					setting.getVoiceType()));

			// Stored temperatures pass through converAppTemp, are formatted and are followed by
			// the unit string from getUnit.
			minOption.setText((AndroidUtil.formateFloatDataNew(AndroidUtil
					.converAppTemp(this, setting.getMinTemp())) + AndroidUtil
					.getUnit(this)));
			maxOption.setText(AndroidUtil.formateFloatDataNew(AndroidUtil
					.converAppTemp(this, setting.getMaxTemp()))
					+ AndroidUtil.getUnit(this));
			durationOption.setText(AndroidUtil.trasformDurationNew(setting.getDuration()));
			samplerateOption.setText(setting.getSampleRate() + "s");

			// From here on the fields are the working copy, and the setting object is not changed
			// again until collectData or an emissivity result.
			isAutoEmissivity = setting.isAutoEmissivity();
			isAlarm = setting.isAlarm();
			isTimer = setting.isTimer();
			isVoice = setting.isVoice();
			minTemp = setting.getMinTemp();
			maxTemp = setting.getMaxTemp();
			duration = setting.getDuration();
			voiceType = setting.getVoiceType();
			samplerate = setting.getSampleRate();
		}

		// Index 0 gives 1 and indexes 1 to 12 give i * 5, so the list is 1, 5, 10, ..., 60.
		for (int i = 0; i < 13; i++) {
			if (i == 0) {
				sampleRates[i] = String.valueOf(i + 1);
			} else {
				sampleRates[i] = String.valueOf(i * 5);
			}
		}

		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 60; j++) {
				timedata[i][j] = String.valueOf(j);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Cancel returns no data, so the caller keeps its old setting.
		if (v == back) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v == save) {
			// collectData writes the working fields into setting before the intent is built.
			setResult(RESULT_OK, collectData());
			finish();
		} else if (v == autoEmissivityLayout) {
			skipToEmissivity();
		} else if (v == minLayout) {
			ShowpopMaxandMin(maxandmin, maxandmin1, maxandmin2, minOption);
		} else if (v == maxLayout) {
			ShowpopMaxandMin(maxandmin, maxandmin1, maxandmin2, maxOption);
		} else if (v == typeLayout) {
			showVoiceType();
		} else if (v == durationLayout) {
			ShowpopTime();
		} else if (v == voice || v == alarm || v == timer) {
			switcher(v);
		}else if (v==samplerateOption || v == samplerateLayout) {
			ShowpopRate(sampleRates);
		}
	}

	/**
	 * Emissivity is picked in a separate screen, and its result arrives in onActivityResult under
	 * EMISSIVITY_REQUEST_CODE.
	 */
	private void skipToEmissivity() {
		Intent intent = new Intent();
		intent.setClass(this, SettingEmissivityActivity.class);
		startActivityForResult(intent, EMISSIVITY_REQUEST_CODE);
	}

	/**
	 * Shows five rows and starts on defaultValuePos, an index into first_s.
	 */
	private void setWheelAd(WheelView data_selector1, String[] first_s,
			int defaultValuePos) {
		data_selector1.setVisibleItems(5);
		data_selector1.setAdapter(new ArrayWheelAdapter<String>(first_s));
		data_selector1.setCurrentItem(defaultValuePos);
	}

	/**
	 * Shows the layout as a full-width popup at the bottom of the screen and wires its bt_cancle
	 * button and outside touches to dismiss it. It returns the popup so the caller's OK handler
	 * can dismiss it too.
	 */
	private PopupWindow setPopLayout(View layout) {
		final PopupWindow pop = new PopupWindow(layout, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		Button btCancle = (Button) layout.findViewById(R.id.bt_cancle);
		btCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		// Dismisses on touches outside the popup and consumes them. Other touches pass through.
		pop.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击区域在PopupWindows之外消失
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					pop.dismiss();
					return true;
				}
				return false;
			}
		});
		return pop;
	}

	/**
	 * Edits duration, held in seconds, with hour, minute and second wheels.
	 */
	private void ShowpopTime() {
		View layout = inflater.inflate(R.layout.pop_time, null);
		String[] hours = { "0", "1" };
		final WheelView selector0 = (WheelView) layout.findViewById(R.id.data_selector0);
		final WheelView selector1 = (WheelView) layout.findViewById(R.id.data_selector1);
		final WheelView selector2 = (WheelView) layout.findViewById(R.id.data_selector2);
		Button btOk = (Button) layout.findViewById(R.id.bt_ok);
		// The wheels start on duration split into parts: 90 gives 0, 1 and 30, and 3600 gives 1, 0
		// and 0.
		setWheelAd(selector0, hours, AndroidUtil.getDefaultValuePos(times, ""
				+ duration / 60 / 60));
		setWheelAd(selector1, times, AndroidUtil.getDefaultValuePos(times, ""
				+ duration / 60 % 60));
		setWheelAd(selector2, times, AndroidUtil.getDefaultValuePos(times, ""
				+ duration % 60));
		final PopupWindow pop = setPopLayout(layout);
		btOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The hour wheel holds "0" and "1", which sit at the same indexes in times, so
				// reading the value through times gives the same number.
				int hours = Integer
						.valueOf(times[selector0.getCurrentItem()]);
				int minute = Integer
						.valueOf(times[selector1.getCurrentItem()]);
				int second = Integer
						.valueOf(times[selector2.getCurrentItem()]);

				// One hour is allowed only as exactly 60'0". Any extra minutes or seconds show a
				// toast and return without dismissing, so the popup stays open.
				if (hours == 1) {
					if (minute > 0 || second > 0) {
						Toast.makeText(ModeSettingsActivity.this, getString(R.string.duration_check),
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						durationOption.setText("60'0\"");
						duration = 60 * 60;
					}
				} else {
					// A zero duration is raised to one second, so after OK the duration always
					// lies between 1 and 3600.
					if (minute == 0 && second == 0) {
						second = 1;
					}
					durationOption.setText(minute + "'" + second + "\"");
					duration = minute * 60 + second;
				}
				pop.dismiss();
			}
		});
	}

	/**
	 * Opens a signed four-digit picker for the min or max temperature, chosen by tv. The value is
	 * entered in the unit shown on screen and stored back through setTempValue.
	 */
	public void ShowpopMaxandMin(final String[] maxandmin, final String[] maxandmin1,
			final String[] maxandmin2, final TextView tv) {
		View layout = inflater.inflate(R.layout.max_turn_pop, null);
		final WheelView Maxdata_selector1 = (WheelView) layout.findViewById(R.id.data_selector1);
		final WheelView Maxdata_selector2 = (WheelView) layout.findViewById(R.id.data_selector2);
		final WheelView Maxdata_selector3 = (WheelView) layout.findViewById(R.id.data_selector3);
		final WheelView Maxdata_selector4 = (WheelView) layout.findViewById(R.id.data_selector4);
		final WheelView Maxdata_selector5 = (WheelView) layout.findViewById(R.id.data_selector5);
		final WheelView Maxdata_selector6 = (WheelView) layout.findViewById(R.id.data_selector6);
		Button btOk = (Button) layout.findViewById(R.id.bt_ok);
		//Default value
		setWheelAd(Maxdata_selector1, maxandmin1, AndroidUtil
				.getDefaultValuePos(maxandmin1, getTempValue(tv) >= 0 ? "+"
						: "-"));
		// The wheels start on the current value's sign and on its thousands, hundreds, tens and
		// units digits after truncation to int. For example, 212.0 gives +, 0, 2, 1, 2, and -40.5
		// gives -, 0, 0, 4, 0.
		setWheelAd(Maxdata_selector2, maxandmin, AndroidUtil
				.getDefaultValuePos(maxandmin, Math.abs((int) getTempValue(tv)
						% 10000 / 1000)));
		setWheelAd(Maxdata_selector3, maxandmin, AndroidUtil
				.getDefaultValuePos(maxandmin, Math.abs((int) getTempValue(tv)
						% 1000 / 100)));
		setWheelAd(Maxdata_selector4, maxandmin, AndroidUtil
				.getDefaultValuePos(maxandmin, Math.abs((int) getTempValue(tv)
						% 100 / 10)));
		setWheelAd(Maxdata_selector5, maxandmin, AndroidUtil
				.getDefaultValuePos(maxandmin, Math.abs((int) getTempValue(tv)
						% 10)));
		// The unit wheel has just one item, the current unit.
		setWheelAd(Maxdata_selector6, maxandmin2,
				AndroidUtil.getDefaultValuePos(maxandmin2,
						AndroidUtil.getUnit( this)));

		final PopupWindow pop = setPopLayout(layout);
		btOk.setOnClickListener(new View.OnClickListener() {
			String string = new String();
			float result;

			@Override
			public void onClick(View v) {
				// The allowed range is -50 to 1370 passed through converAppTemp, the same
				// conversion used to show stored temperatures, so the bounds match the displayed
				// values.
				float minTemp = Float.valueOf(AndroidUtil.converAppTemp(ModeSettingsActivity.this, -50));
				float maxTemp = Float.valueOf(AndroidUtil.converAppTemp(ModeSettingsActivity.this, 50 + 1320));

				// The four digits are joined and parsed, so "0212" becomes 212.0. Magnitudes range
				// from 0 to 9999 before the sign is applied.
				string = maxandmin[Maxdata_selector2.getCurrentItem()]
						+ maxandmin[Maxdata_selector3.getCurrentItem()]
						+ maxandmin[Maxdata_selector4.getCurrentItem()]
						+ maxandmin[Maxdata_selector5.getCurrentItem()];
				result = Float.parseFloat(string);
				// value with the chosen sign applied
				float value = Maxdata_selector1.getCurrentItem() == 1 ? -result : result;

				// Out-of-range input shows both bounds with the unit and keeps the popup open.
				if ((Maxdata_selector1.getCurrentItem() == 0 && result > maxTemp)
						|| (Maxdata_selector1.getCurrentItem() == 1 && (-result) < minTemp)) {
					Toast.makeText(
							ModeSettingsActivity.this,
							ModeSettingsActivity.this.getString(R.string.overtips, minTemp,maxandmin2[(Maxdata_selector6
									.getCurrentItem())],maxTemp, maxandmin2[(Maxdata_selector6
									.getCurrentItem())]), Toast.LENGTH_SHORT).show();
				} else if ((ModeSettingsActivity.this.minOption.getId() == tv
						.getId())
						&& (value > getTempValue(maxOption))) {
					// Setting min above the current max is refused and the popup stays open. The
					// max branch below mirrors this, and both compare displayed values from
					// getTempValue.
					Toast.makeText(ModeSettingsActivity.this,
							R.string.min_can_not_be_greater_than_max,
							Toast.LENGTH_SHORT).show();
				} else if ((ModeSettingsActivity.this.maxOption.getId() == tv
						.getId())
						&& (value < getTempValue(minOption))) {
					Toast.makeText(ModeSettingsActivity.this,
							R.string.max_can_not_be_less_than_min,
							Toast.LENGTH_SHORT).show();
				} else {
					// The sign text and the result are joined and parsed before the unit is
					// appended. For example, "-" with 40.0 gives -40.0, and "+" with 212.0 gives
					// 212.0.
					tv.setText(Float
							.valueOf(maxandmin1[Maxdata_selector1
									.getCurrentItem()]
									+ result)
							+ maxandmin2[(Maxdata_selector6
									.getCurrentItem())]);
					// Stores the displayed value back into minTemp or maxTemp through
					// convertAppTempR.
					setTempValue(tv, value);
					pop.dismiss();
				}
			}
		});
	}

	/**
	 * Any view other than minOption yields the max value.
	 */
	private float getTempValue(View tv) {
		return tv == minOption ? AndroidUtil.converAppTemp(this, minTemp)
				: AndroidUtil.converAppTemp(this, maxTemp);
	}

	@SuppressWarnings("unused")
	private void showToast(int resourceId) {
		Toast.makeText(
				ModeSettingsActivity.this,
				getResources().getString(resourceId),
				SECONDES).show();
	}

	/**
	 * Views other than minOption and maxOption are ignored.
	 */
	private void setTempValue(View tv, float value) {
		if (tv == minOption) {
			minTemp = AndroidUtil.convertAppTempR(this, value);
		} else if (tv == maxOption) {
			maxTemp = AndroidUtil.convertAppTempR(this, value);
		}
	}

	public void ShowpopRate(final String[] sampleRate) {
		View layout = inflater.inflate(R.layout.pop_saplerate, null);
		final WheelView Samdata_selector = (WheelView) layout
				.findViewById(R.id.data_selector1);

		// Starts on the current sample rate's position in the list.
		setWheelAd(Samdata_selector, sampleRate, AndroidUtil
				.getDefaultValuePos(sampleRate, samplerate));
		Button btOk = (Button) layout.findViewById(R.id.bt_ok);
		final PopupWindow pop = setPopLayout(layout);
		btOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				samplerateOption
						.setText(sampleRate[Samdata_selector.getCurrentItem()]
								+ "s");
				// Stored as whole seconds parsed from the chosen entry.
				samplerate = Integer
						.parseInt(sampleRate[Samdata_selector.getCurrentItem()]);
				pop.dismiss();
			}
		});
	}

	private void showVoiceType() {
		RingtoneService rService = new RingtoneService(this);
		List<String> list = rService.getRingtoneTitleList();
		// The array is rebuilt on every open, so the dialog's indexes match the current ringtone
		// list.
		typeItems = new String[list.size()];
		int i = 0;
		for (String typeName : list) {
			typeItems[i] = typeName;
			i++;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.settings_type));
		builder.setItems(typeItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stored as the list position. InitData turns it back into a title through
				// getNotificationTitle.
				voiceType = which;
				typeOption.setText(typeItems[which]);
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Builds the result intent with the same extra keys that onCreate reads.
	 */
	private Intent collectData() {
		if (setting == null) {
			setting = new Setting();
		}

		// Only these fields are overwritten. Anything else in setting, such as the emissivity set
		// in onActivityResult, is kept.
		setting.setAlarm(isAlarm);
		setting.setAutoEmissivity(isAutoEmissivity);
		setting.setDuration(duration);
		setting.setMaxTemp(maxTemp);
		setting.setMinTemp(minTemp);
		setting.setTimer(isTimer);
		setting.setVoice(isVoice);
		setting.setVoiceType(voiceType);
		setting.setSampleRate(samplerate);

		Intent intent = new Intent();
		intent.putExtra("position", pos);
		intent.putExtra("category", modeCategory);
		intent.putExtra("setting", setting);
		return intent;
	}

	/**
	 * Flips one switch's flag and image. The timer switch also shows or hides the duration row.
	 */
	private void switcher(View v) {
		if (v == voice) {
			if (isVoice) {
				((ImageView) v)
						.setImageResource(R.drawable.button_switch_off_setting);
				isVoice = false;
			} else {
				((ImageView) v)
						.setImageResource(R.drawable.button_switch_on_setting);
				isVoice = true;
			}
		} else if (v == alarm) {
			if (isAlarm) {
				((ImageView) v)
						.setImageResource(R.drawable.button_switch_off_setting);
				isAlarm = false;
			} else {
				((ImageView) v)
						.setImageResource(R.drawable.button_switch_on_setting);
				isAlarm = true;
			}
		} else if (v == timer) {
			if (isTimer) {
				((ImageView) v)
						.setImageResource(R.drawable.button_switch_off_setting);
				durationLayout.setVisibility(View.GONE);
				isTimer = false;
			} else {
				((ImageView) v)
						.setImageResource(R.drawable.button_switch_on_setting);
				durationLayout.setVisibility(View.VISIBLE);
				isTimer = true;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MY_DATA_CHECK_CODE) {
			// Voice is switched off when the voice data check does not pass.
			if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				voice.setImageResource(R.drawable.button_switch_off_setting);
				isVoice = false;
			}
		} else if (requestCode == EMISSIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
			// the picked emissivity goes into the part's setting that save hands back
			setting.setEmissivity(data.getFloatExtra("essimicity", setting.getEmissivity()));
		}
	}
}
