/*
 * Drives the thermometer's home screen. It watches the Bluetooth library for connection changes
 * and raw meter packets, and a broadcast receiver for readings sent as intent extras. Both paths
 * fill one DT8889 snapshot and pass it to getMeasuringData for display. The static
 * BlueToolService.connFlag and the dt8889 field together choose between the status panel
 * (am_info_lay1) and the measurement panel (am_info_lay3). onCreate builds the views, the DAO and
 * the receiver, and onResume loads settings, registers the receiver and installs the Bluetooth
 * callback, so readings are shown only after a resume.
 */
package com.lorbevo.temperature.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.blue.BlueLibClass;
import com.lorbevo.blue.BluetoothStateClass;
import com.lorbevo.blue.DeviceTypeClass;
import com.lorbevo.blue.obj.BaseIthermoDataObj;
import com.lorbevo.blue.obj.DataObjMode;
import com.lorbevo.permission.EvvaDexProPrefsClass;
import com.lorbevo.temperature.dao.SettingDAO;
import com.lorbevo.temperature.model.DT8889;
import com.lorbevo.temperature.model.Setting;
import com.lorbevo.temperature.receiver.MyReceiver;
import com.lorbevo.temperature.service.BlueToolService;
import com.lorbevo.temperature.service.SettingService;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.util.UIUtil;
import com.evvadex.meterproto.proto8889.Protocal8889;
import com.velrotro.dz.bt.manager.ConnectionManager;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    
    
	// parser for the meter's protocol packets
	private Protocal8889 protocalData = new Protocal8889();
	private Button blueToothBt;
	private View am_header;
	private Button importBt;
	private Button moreBt;
	private Button modeBt;
	private Button historyBt;
	private TextView maxView;
	private TextView minView;
	private TextView diffView;
	private TextView avgView;
	private ImageButton settingBt;
	private ImageView startCheck;

	// connection status area
	private View am_info_lay1;
	private TextView statusView;
	// measurement area
	private View am_info_lay3;
	/**
	 * Set in onResume together with setting, before the receiver and Bluetooth callback that lead
	 * to getMeasuringData are installed, so both are present whenever a reading is shown.
	 */
	private SettingService settingService;
	private SettingDAO dao;
	private Setting setting;
	private TextView temperatureView;
	private TextView tipsView;
	private TextView dateView;
	private BlueLibClass blueLibClass;
	/**
	 * Latest reading, or null when none has arrived since the last disconnect; the connect
	 * handlers use null to keep the status text up instead of the measurement panel.
	 */
	private DT8889 dt8889;
	private MyReceiver myReceiver;
	private IntentFilter filter;
	
	private ImageView blueToothIcon,home_down;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super. onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		proPrefsClass = EvvaDexProPrefsClass.getInstance();
		proPrefsClass.Init(getApplicationContext());
		initPermission();
		checkPermission();
		// Views must exist before the disconnection listener below, which writes to them.
		initView();
		dao = new SettingDAO(this);
		// Same panel and state reset as the connectDisconnect branch of the Bluetooth callback,
		// but without restarting the device search.
		setShowDisConnectionListener(new ShowDisConnectionListener() {
			public void onDisconnection() {
				am_info_lay1.setVisibility(View.VISIBLE);
				am_info_lay3.setVisibility(View.GONE);
				statusView.setText(getString(R.string.home_disconnected));
				blueToothBt.setVisibility(View.VISIBLE);
				dt8889 = null;
			}
		});
		// Only builds the receiver and its filter; registration happens in onResume.
		initReceiverData();
		initBlue();
	}

	

	/**
	 * Initialises the shared library instance with the application context; its callback is
	 * attached later, in initBlueListener on each resume.
	 */
	private void initBlue() {
		blueLibClass = BlueLibClass.getInstance();
		blueLibClass.initBlueLib(getApplicationContext());
	}

	/**
	 * Bluetooth callback: searching, connection state and incoming data
	 */
	private void initBlueListener() {
		// Searching restarts when the library reports ready, when a search ends and when a link
		// drops, each time only while connFlag shows no connection, so scanning continues until a
		// meter connects.
		blueLibClass.setBluetoothCallback(new BlueLibClass.BlueCallBack() {
			public void onServiceInit(boolean isInited) {
			}

			@Override
			public void onInitState(boolean IsInit) {
				if (IsInit) {
					if (!BlueToolService.connFlag) {
						blueLibClass.searchBlueDevice();
					}
				}
			}

			@Override
			public void onDeviceType(DeviceTypeClass device_type) {
			}

			@Override
			public void onDataObject(BaseIthermoDataObj baseIthermoDataObj) {

			}

			@Override
			public void onDataByteCallBack(byte[] value, DataObjMode DataMode) {
				// Only real-time packets produce a reading; logo and memory packets are parsed
				// into protocalData and not read further here.
				switch (DataMode) {
				case RealTimeData:// real-time data
					protocalData.ReleaseRTPacket(value);
					// A fresh snapshot per packet, so fields from an earlier reading never carry
					// over.
					dt8889 = new DT8889();
					// device reports Fahrenheit: switch the app unit and keep values in Celsius
					if (protocalData.strRTUnit.indexOf('F') != -1) {
						if (SettingService.getInstance(
								getApplicationContext()).getTempUnit() == 0) {
							SettingService.getInstance(getApplicationContext())
									.setTempUnit(1);
						}
						// The 1.8 divisor is a double, so each result is a double string; for
						// example 212 gives (212 - 32) / 1.8 = 100.0. A non-numeric field makes
						// Float.parseFloat throw NumberFormatException.
						String strRTIR = String
								.valueOf((Float.parseFloat(protocalData.strRTIR) - 32) / 1.8);
						String strRTMax = String
								.valueOf((Float.parseFloat(protocalData.strRTMax) - 32) / 1.8);
						String strRTMin = String
								.valueOf((Float.parseFloat(protocalData.strRTMin) - 32) / 1.8);
						String strRTAVG = String
								.valueOf((Float.parseFloat(protocalData.strRTAVG) - 32) / 1.8);
						dt8889.strRTAVG = strRTAVG;
						dt8889.strRTIR = strRTIR;
						dt8889.strRTMax = strRTMax;
						dt8889.strRTMin = strRTMin;
					} else {
						if (SettingService.getInstance(
								getApplicationContext()).getTempUnit() == 1) {
							SettingService.getInstance(getApplicationContext())
									.setTempUnit(0);
						}
						dt8889.strRTAVG = protocalData.strRTAVG;
						dt8889.strRTIR = protocalData.strRTIR;
						dt8889.strRTMax = protocalData.strRTMax;
						dt8889.strRTMin = protocalData.strRTMin;
					}
					getMeasuringData(dt8889);

					break;
				case LogoInfoData:// LOGO
					protocalData.ReleaseLogMessagePacket(value);
					break;
				case MemoryInfoData: // stored records
					protocalData.ReleaseMemMessagePacket(value);
					break;
				default:
					break;
				}
			}

			@Override
			public void onConnectState(BluetoothStateClass bleConnectState,
					String address) {
				switch (bleConnectState) {
				case connectSuccess:// connected
					// Stopping the search and raising connFlag keeps the searchOver and onResume
					// branches from scanning again while connected.
					blueLibClass.stopSearchBlueDevice();
					BlueToolService.connFlag = true;
					// With no reading yet only the status text changes; otherwise the measurement
					// panel is restored.
					if (dt8889 == null) {
						statusView.setText(getString(R.string.home_success));
						blueToothBt.setVisibility(View.INVISIBLE);
					} else {
						am_info_lay1.setVisibility(View.GONE);
						am_info_lay3.setVisibility(View.VISIBLE);
						blueToothBt.setVisibility(View.VISIBLE);
					}
					break;
				case connectDisconnect:
					// Clearing connFlag and dt8889 makes the next connect show the status text
					// first; searching restarts at once.
					BlueToolService.connFlag = false;
					blueLibClass.searchBlueDevice();

					am_info_lay1.setVisibility(View.VISIBLE);
					am_info_lay3.setVisibility(View.GONE);
					statusView.setText(getString(R.string.home_disconnected));
					blueToothBt.setVisibility(View.VISIBLE);
					dt8889 = null;
					break;
				case searchOver:// search finished
					// While disconnected, each finished search starts another, so searches run
					// back to back.
					if (!BlueToolService.connFlag) {
						blueLibClass.searchBlueDevice();
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onDevices(BluetoothDevice device,
					DeviceTypeClass deviceType) {
			}

		});
	}

	

	@Override
	protected void onDestroy() {
		// Teardown runs in order: console session, all connection-manager links, the raw streams
		// kept in BlueToothChoiceActivity's static fields, then the library.
		application.getConsole().stopSession();
		ConnectionManager.getIntanse().disConnectionAll();
		try {
			if (BlueToothChoiceActivity.inputStream != null) {
				BlueToothChoiceActivity.inputStream.close();
			}
			if (BlueToothChoiceActivity.outputStream != null) {
				BlueToothChoiceActivity.outputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The static stream fields are cleared even when a close fails, because the IOException is
		// caught above.
		BlueToothChoiceActivity.inputStream = null;
		BlueToothChoiceActivity.outputStream = null;
		blueLibClass.destroy();
		// Reset so a later MainActivity starts with no connection assumed.
		BlueToolService.connFlag = false;
		super.onDestroy();
	}

	/**
	 * Receiver for measurement data broadcast by the service
	 */

	public void initReceiverData() {

		// Created once per onCreate; this instance is registered in onResume and unregistered in
		// onPause.
		myReceiver = new MyReceiver();

		filter = new IntentFilter();

		// Only broadcasts with this action reach the receiver.
		filter.addAction("com.lorbevo.temperature.service.receiver");

		myReceiver.setOnReceive(new MyReceiver.Receive() {

			@Override
			public void callBack(Context context, Intent intent) {
				// Each extra must be present and numeric: getString returns null for a missing
				// key, and getMeasuringData parses all four with Float.parseFloat. Values are
				// stored unconverted, unlike the Fahrenheit path of the Bluetooth callback.
				String strRTIR = intent.getExtras().getString("strRTIR");
				String strRTAVG = intent.getExtras().getString("strRTAVG");
				String strRTMax = intent.getExtras().getString("strRTMax");
				String strRTMin = intent.getExtras().getString("strRTMin");
				dt8889 = new DT8889();
				dt8889.strRTAVG = strRTAVG;
				dt8889.strRTIR = strRTIR;
				dt8889.strRTMax = strRTMax;
				dt8889.strRTMin = strRTMin;
				getMeasuringData(dt8889);
			}
		});
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume, so the receiver is registered only while the
		// activity is in the foreground.
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {

		settingService = SettingService.getInstance(this);
		// Settings are reloaded here so changes made on other screens take effect on return.
		setting = dao.findSetting();

		Drawable drawable = null;
		// Unit 0 selects icon_temp1 and any other value icon_temp2; getMeasuringData repeats the
		// same choice.
		if (settingService.getTempUnit() == 0) {
			drawable = getResources().getDrawable(R.drawable.icon_temp1);
		} else {
			drawable = getResources().getDrawable(R.drawable.icon_temp2);
		}
		// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
		// minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());

		temperatureView.setCompoundDrawables(null, null, drawable, null);

		// With alarms off, -1.0 is passed for both limits; the minimum comes first, then the
		// maximum.
		if (setting.isAlarm()) {
			setMaxAndMinTemp(setting.getMinTemp(), setting.getMaxTemp());
		} else {
			setMaxAndMinTemp(-1.0F, -1.0F);
		}
		console.setDataReceiverListener(dataReceiver);

		// On API 33 and later the receiver is registered as not exported, so only broadcasts from
		// this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myReceiver, filter);
		}

		// Re-syncs the panels with connFlag, since the link may have changed while another screen
		// was on top.
		if (BlueToolService.connFlag) {
			if (dt8889 == null) {
				statusView.setText(getString(R.string.home_success));
				blueToothBt.setVisibility(View.INVISIBLE);
			} else {
				am_info_lay1.setVisibility(View.GONE);
				am_info_lay3.setVisibility(View.VISIBLE);
				blueToothBt.setVisibility(View.VISIBLE);
			}
		} else {
			if (blueLibClass != null) {
				blueLibClass.searchBlueDevice();
			}
			statusView.setText(getString(R.string.home_disconnected));
			blueToothBt.setVisibility(View.VISIBLE);
			am_info_lay1.setVisibility(View.VISIBLE);
			am_info_lay3.setVisibility(View.GONE);
		}
		
		// Installed on every resume after the receiver is registered, so both data paths become
		// live together.
		initBlueListener();
		super.onResume();
	}

	/**
	 * Shows a measurement on the screen and plays the alarm sound if needed
	 * 
	 * @param dt8889 measured values
	 */
	private void getMeasuringData(DT8889 dt8889) {
		// Every reading switches to the measurement panel, whatever the connection handlers last
		// set.
		am_info_lay1.setVisibility(View.GONE);
		am_info_lay3.setVisibility(View.VISIBLE);

		// Stored values go through AndroidUtil.converAppTemp before display and are printed with
		// String.valueOf, without rounding.
		temperatureView.setText(String.valueOf(AndroidUtil.converAppTemp(this, Float.parseFloat(dt8889.strRTIR))));

		Drawable drawable = null;
		if (settingService.getTempUnit() == 0) {
			drawable = getResources().getDrawable(R.drawable.icon_temp1);
		} else {
			drawable = getResources().getDrawable(R.drawable.icon_temp2);
		}
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		temperatureView.setCompoundDrawables(null, null, drawable, null);
		
		maxView.setText(String.valueOf(AndroidUtil.converAppTemp(this, Float.parseFloat(dt8889.strRTMax))));
		minView.setText(String.valueOf(AndroidUtil.converAppTemp(this, Float.parseFloat(dt8889.strRTMin))));
		DecimalFormat df = new DecimalFormat("0.0");
		// Only the difference is rounded to one decimal: for example a converted max of 37.26 and
		// min of 35.1 give 2.16, shown as 2.2.
		diffView.setText(df.format(AndroidUtil.converAppTemp(this, Float.parseFloat(dt8889.strRTMax)) - AndroidUtil.converAppTemp(this, Float.parseFloat(dt8889.strRTMin))));
		avgView.setText(String.valueOf(AndroidUtil.converAppTemp(this, Float.parseFloat(dt8889.strRTAVG))));

		Date now = new Date();
		// The timestamp is the phone's time when the reading is displayed, not a time sent by the
		// meter.
		DateFormat d2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String newStr = d2.format(now);
		dateView.setText(newStr);

		// The alarm sound check gets the stored value, not the converAppTemp result.
		playSound(Float.parseFloat(dt8889.strRTIR), setting.getVoiceType());
	}

	

	/**
	 * Initializes the layout views
	 */
	private void initView() {
		
		am_header = findViewById(R.id.am_header);
		am_header.setBackgroundColor(getResources().getColor(R.color.white));
		
		startCheck = (ImageView) findViewById(R.id.am_start_check_bt);
		home_down = (ImageView) findViewById(R.id.home_down);
		// After 300 ms both animations start, and only then does startCheck get its click
		// listener, so taps on it before that do nothing.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						home_down.setBackgroundResource(R.anim.home_down);
						AnimationDrawable ani1 = (AnimationDrawable) home_down.getBackground();
						ani1.start();
						startCheck.setOnClickListener(MainActivity.this);
						startCheck.setBackgroundResource(R.anim.start_check);
						AnimationDrawable ani2 = (AnimationDrawable) startCheck.getBackground();
						ani2.start();
					}
				});
			}
		}, 300);
		
	
		
		blueToothIcon = (ImageView)findViewById(R.id.bluetooth_icon);
		blueToothIcon.setOnClickListener(this);
		importBt = (Button)findViewById(R.id.am_menu_import);
		importBt.setOnClickListener(this);
		modeBt = (Button) findViewById(R.id.am_menu_mode);
		modeBt.setOnClickListener(this);
		historyBt = (Button) findViewById(R.id.am_menu_history);
		historyBt.setOnClickListener(this);
		moreBt = (Button) findViewById(R.id.am_menu_more);
		moreBt.setOnClickListener(this);
		settingBt = (ImageButton) findViewById(R.id.header_setting);
		settingBt.setOnClickListener(this);
		statusView = (TextView) findViewById(R.id.show_result_status);
		am_info_lay1 = findViewById(R.id.am_info_lay1);
		am_info_lay3 = findViewById(R.id.am_info_lay3);
		blueToothBt = (Button)findViewById(R.id.am_help);
		temperatureView = (TextView) findViewById(R.id.temperature);
		maxView = (TextView) findViewById(R.id.max);
		minView = (TextView) findViewById(R.id.min);
		diffView = (TextView) findViewById(R.id.diff);
		avgView = (TextView) findViewById(R.id.avg);
		blueToothBt.setOnClickListener(this);
		// Shows the measurement panel at once if a connection already exists; onResume re-syncs
		// the panels afterwards.
		if (BlueToolService.getIsConnection()) {
			am_info_lay1.setVisibility(View.GONE);
			am_info_lay3.setVisibility(View.VISIBLE);
		}

		tipsView = (TextView) findViewById(R.id.tips_test1);
		UIUtil.setFontStyle(this, temperatureView);
		dateView = (TextView) findViewById(R.id.date_time);
		UIUtil.setFontStyle(this, dateView);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Quick measurement needs a live connection; otherwise the connect dialog from the base
		// class opens.
		if (v == startCheck) {
			if (BlueToolService.getIsConnection()) {
				intent = new Intent(this, QuickMeasurementActivity.class);
				this.startActivity(intent);
			} else {
				super.openConnectDialog();
			}
		}
		else if (v == importBt) {
			intent = new Intent(this, ChooseImportActivity.class);
			this.startActivity(intent);
		}
		
		else if (v == modeBt) {
			intent = new Intent(this, ModeActivity.class);
			this.startActivity(intent);
		}
		
		else if (v == historyBt) {
			intent = new Intent(this, HistoryActivity.class);
			this.startActivity(intent);
		}

		else if (v == moreBt) {
			intent = new Intent(this, SettingActivity.class);
			this.startActivity(intent);

		} else if (v == settingBt) {
			intent = new Intent(this, SettingActivity.class);
			this.startActivity(intent);
		} 
		else if (v == blueToothBt) {
			intent = new Intent(this, BlueToothHelpViewPaperActivity.class);
			this.startActivity(intent);
		} else if (v == blueToothIcon) {
			// The device chooser opens only when disconnected; taps while connected do nothing.
			if (!BlueToolService.getIsConnection()) {
				intent = new Intent(this, BlueToothChoiceActivity.class);
				this.startActivity(intent);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any returning result, whatever its request or result code, resets to the status panel
		// and sets its text from the current connection.
		am_info_lay1.setVisibility(View.VISIBLE);
		am_info_lay3.setVisibility(View.GONE);
		if (BlueToolService.getIsConnection()) {
			statusView.setText(getString(R.string.home_success));
			blueToothBt.setVisibility(View.INVISIBLE);
		} else {
			statusView.setText(getString(R.string.home_disconnected));
			blueToothBt.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and replaced by a confirmation dialog: the positive button, labelled
		// cancel, only dismisses it, while the negative one, labelled OK, finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.exit_title));
			builder.setPositiveButton(getString(R.string.bt_cancle),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(getString(R.string.bt_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.this.finish();
						}
					});
			builder.create().show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
