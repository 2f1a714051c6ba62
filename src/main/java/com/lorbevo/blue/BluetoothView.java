/*
 * Dialog that searches for Bluetooth devices, lists them and connects the one the user taps.
 * onCreate builds the list and registers the dialog as the single BlueLibClass listener, replacing
 * any earlier one. The search button clears the list, starts BlueLibClass.searchBlueDevice and
 * animates trailing dots in tv_point. Found devices are added once per MAC address, a tap passes
 * the stored device and its type to connectDevice, and connection states update the title before
 * they are forwarded, along with data, to the OnBlueViewCallBack set through setBluetoothCallback.
 */
package com.lorbevo.blue;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.blue.classic.ConnectThread;
import com.lorbevo.blue.obj.BaseIthermoDataObj;
import com.lorbevo.blue.obj.DataObjMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 蓝牙设备搜索与连接对话框
 */
public class BluetoothView extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private String tag = getClass().getSimpleName();
	private boolean debug = false;

	public static BluetoothSocket btSocket;
	/**
	 * MAC addresses already in listmap, kept in step with it so that duplicates are skipped.
	 */
	private List<String> lstDevicesMAC;

	private boolean chicksearch = false;

	private OnBlueViewCallBack onBlueViewCallBack;

	private View listviewlongVIew;

	private String PREFS_NAME = "BluetoothDeviceName";

	private String coninfo = "";
	private String coninfo2 = "";
	private String coninfo3 = "";
	private String coninfo4 = "";
	private String parinfo = "";
	private String bluttoothMark = "";
	private String ReNamebluttooth = "";
	/**
	 * One map per device: "name" and "mac" feed the two views of the adapter, while "device" and
	 * "type" are read back when a row is tapped.
	 */
	private List<Map<String, Object>> listmap;
	private ListView listview;
	private TextView title;
	private Button search;

	private RotateAnimation mAnim;

	private BlueLibClass blueLibClass;

	private SimpleAdapter listadapter;

	private Context context;
	private ConnectThread conthread;

	private TextView tv_point;

	/**
	 * Message code and 300 ms period of the dot animation; the dots cycle from one up to
	 * MAX_SUFFIX_NUMBER (3).
	 */
	private static final int CHANGE_TITLE_WHAT = 1;
	private static final int CHNAGE_TITLE_DELAYMILLIS = 300;
	private static final int MAX_SUFFIX_NUMBER = 3;
	private static final char SUFFIX = '.';

	public BluetoothView(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public BluetoothView(Context context) {
		super(context);
		this.context = context;
	}

	private void showLog(String msg) {
		if (debug) {
			Log.e(tag, msg);
		}
	}

	/**
	 * Created with the dialog, so it runs on the Looper of the constructing thread; each message
	 * redraws the dots and schedules the next one.
	 */
	private Handler handler = new Handler() {

		private int num = 0;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CHANGE_TITLE_WHAT) {

				StringBuilder sb = new StringBuilder();
				// num cycles 1, 2, 3, 1: after three dots it resets to 0 and the increment below
				// makes it 1, so the text goes ".", "..", "...", ".".
				if (num >= MAX_SUFFIX_NUMBER) {
					num = 0;
				}
				num++;
				for (int i = 0; i < num; i++) {
					sb.append(SUFFIX);
				}
				tv_point.setText(sb.toString());
				// Rescheduling only while the dialog is shown ends the loop after dismissal, and
				// the reset makes the next search start from one dot.
				if (BluetoothView.this.isShowing()) {
					// 还在显示的情况下
					handler.sendEmptyMessageDelayed(CHANGE_TITLE_WHAT,
							CHNAGE_TITLE_DELAYMILLIS);
				} else {
					num = 0;
				}

			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialoglayout);

		coninfo = RtoString(R.string.Bluetooth_ConnectInfo1);

		coninfo2 = RtoString(R.string.Bluetooth_ConnectInfo2);
		coninfo3 = RtoString(R.string.Bluetooth_ConnectInfo3);
		coninfo4 = RtoString(R.string.Bluetooth_ConnectInfo4);
		parinfo = RtoString(R.string.Bluetooth_Parinfo5);
		bluttoothMark = RtoString(R.string.Bluetooth_Rename1);
		ReNamebluttooth = RtoString(R.string.Bluetooth_Rename2);

		lstDevicesMAC = new ArrayList<String>();

		tv_point = (TextView) findViewById(R.id.tv_point);

		search = (Button) findViewById(R.id.dialog_image_search);
		search.setOnClickListener(this);

		mAnim = (RotateAnimation) AnimationUtils.loadAnimation(context,
				R.anim.rotating);
		title = (TextView) findViewById(R.id.Bluetooth_dialogTitle);

		listview = (ListView) findViewById(R.id.dialog_listview);
		listmap = new ArrayList<Map<String, Object>>();

		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
		listadapter = new SimpleAdapter(getContext(), listmap,
				R.layout.dialog_listviewitem, new String[] { "name", "mac" },
				new int[] { R.id.dialogName, R.id.dialogMac });
		listview.setAdapter(listadapter);
		listview.setDividerHeight(0);

		// Registering here replaces the listener BlueLibClass had, so only this dialog receives
		// events after onCreate.
		blueLibClass = BlueLibClass.getInstance();
		// 注册下重新监听
		blueLibClass.setBluetoothCallback(new BlueLibClass.BlueCallBack() {

			@Override
			public void onServiceInit(boolean init) {

			}

			@Override
			public void onInitState(boolean isInit) {

			}

			@Override
			public void onDeviceType(DeviceTypeClass type) {

			}

			@Override
			public void onDataObject(BaseIthermoDataObj baseIthermoDataObj) {
				showLog(baseIthermoDataObj + "");
				showLog(onBlueViewCallBack + "");
				// onBlueViewCallBack is used here and in onConnectState without a null check, so
				// setBluetoothCallback must be called before data or connection events arrive.
				onBlueViewCallBack.onDataObject(baseIthermoDataObj);

			}

			@Override
			public void onConnectState(BluetoothStateClass bleConnectState,
					String address) {

				switch (bleConnectState) {

				case connectDisconnect:// 断开连接
					title.setText(R.string.Bluetooth_Parinfo5);
					break;
				case searchOver:// 搜索完毕
					title.setText(R.string.Bluetooth_Searched);
					if (mAnim != null) {
						mAnim.cancel();
					}
					// 移除所有停止搜索动画
					handler.removeMessages(CHANGE_TITLE_WHAT);
					tv_point.setText("");
					break;
				case connectSuccess:
				// connectSuccess falls through and shares the connected title.
				case connectService://配置成功
					title.setText(coninfo3);
					break;
				default:
					break;
				}
				// Every state is forwarded, including the ones the switch ignores.
				onBlueViewCallBack.onConnectState(bleConnectState, address);
			}

			@Override
			public void onDevices(BluetoothDevice device, DeviceTypeClass type) {
				// BlueLibClass drops null devices before calling, so device is non-null here.
				showLog("" + device.getName());
				addlistview(device, type);

			}

			@Override
			public void onDataByteCallBack(byte[] buf, DataObjMode dataMode) {
				if (onBlueViewCallBack != null) {
					onBlueViewCallBack.onDataByteCallBack(buf, dataMode);
				}

			}
		});

	}

	private void addlistview(BluetoothDevice device, DeviceTypeClass type) {
		// Devices without a name or an address are never listed.
		if (device == null || device.getName() == null
				|| device.getAddress() == null) {
			return;
		}

		// Duplicate addresses are skipped; a device reported by both the BLE scan and classic
		// discovery keeps the first row and the type it arrived with.
		if (!lstDevicesMAC.contains(device.getAddress())) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("device", device);
			map.put("name", device.getName());
			map.put("mac", device.getAddress());
			map.put("type", type);

			listmap.add(map);
			lstDevicesMAC.add(device.getAddress());

		}
		((SimpleAdapter) listview.getAdapter()).notifyDataSetChanged();

	}

	private String RtoString(int ID) {
		return getContext().getResources().getString(ID);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Returning false leaves the long press unconsumed.
		return false;
	}

	// 选中连接某个蓝牙设备
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (blueLibClass != null) {

			title.setText(coninfo);

			// position indexes listmap directly, since the adapter is built on listmap.
			blueLibClass.connectDevice((BluetoothDevice) listmap.get(position)
					.get("device"), (DeviceTypeClass) listmap.get(position).get(
					"type"));
		}

	}

	/**
	 * title is null until onCreate runs, so earlier calls are ignored.
	 */
	public void setListViewTile(int strId) {
		if (title != null) {
			title.setText(strId);
		}
	}

	// 点击了搜索键
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_image_search:
			search.startAnimation(mAnim);
			// Starts the dot loop; it stops on searchOver or once the dialog is no longer shown.
			handler.sendEmptyMessage(CHANGE_TITLE_WHAT);
			chicksearch = true;
			// Clearing both lists before the search lets previously seen devices appear again.
			listmap.clear();
			listadapter.notifyDataSetChanged();
			lstDevicesMAC.clear();
			blueLibClass.searchBlueDevice();
			title.setText(R.string.Bluetooth_Searching);
			break;

		}

	}

	public void setBluetoothCallback(OnBlueViewCallBack callback) {
		if (onBlueViewCallBack != null) {
			onBlueViewCallBack = null;
		}
		// Replaces any previous listener; only one receives events.
		onBlueViewCallBack = callback;
	}

	/**
	 * Receives what this dialog passes on from BlueLibClass: raw bytes, parsed data and connection
	 * states.
	 */
	public interface OnBlueViewCallBack {

		void onDataByteCallBack(byte[] buf, DataObjMode dataMode);

		void onDataObject(BaseIthermoDataObj baseIthermoDataObj);

		void onConnectState(BluetoothStateClass bleConnectState, String address);

	}

}
