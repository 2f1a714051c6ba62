/*
 * Lets the user pick a Bluetooth device from the shared ConnectionManager singleton and connect,
 * pair, unpair or disconnect it. When a connection succeeds, the device's streams are handed to
 * the application console and the screen closes. The activity registers itself as the manager's
 * connection and status listener, and the manager's callbacks (discovery, state, progress and
 * result) redraw the list or row text. A handler message with code 787, sent with a delay from
 * onResume and from scan-mode changes, reloads the list only while Bluetooth is on. Finishing
 * always broadcasts a "finish" intent.
 */
package com.lorbevo.temperature.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.application.BaseApplication;
import com.lorbevo.temperature.util.UIUtil;
import com.velrotro.dz.bt.BlueDeviceSelectActivity;
import com.velrotro.dz.bt.manager.ConnectionManager;
import com.velrotro.dz.bt.vo.BlueBox;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class BlueToothChoiceActivity extends BlueDeviceSelectActivity {

	private ListView listView;
	private ImageButton refreashBtn;
	private ArrayList<BlueBox> deviceList;
	protected ConnectionAdapter connectionAdapter;
	protected ConnectionManager driver;

	/**
	 * Public static so other classes can read the streams of the last successful connection; they
	 * are set in connectionResult.
	 */
	public static InputStream inputStream;
	public static OutputStream outputStream;
	private ImageButton returnButton;
	private AlertDialog requestDialog;
	private TextView selectControlDeviceTV;
	private ProgressBar loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_bluechoice);

		initBluetooth();
		// driver is only assigned in initBluetooth, so that call must come first.
		if (!driver.isBluetoothOpen()) {
			showRequestDialog(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ConnectionManager.getIntanse().openOrCloseBlueTooth(true);
					// refreashBtn is assigned later in initUI, but this click only runs after the
					// dialog button is pressed and a further one-second delay.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							refreashBtn.performClick();
						}
					}, 1000);
				}
			});

		}

		initUI();
		setLisener();
	}

	@Override
	public boolean deviceAddFilter(BlueBox blueBox) {
		// Accepts every device offered to the filter.
		return true;
	}

	private void initUI() {
		listView = (ListView) this.findViewById(R.id.bluetooth_listview);
		refreashBtn = (ImageButton) this.findViewById(R.id.button_refresh);
		returnButton = (ImageButton) this.findViewById(R.id.button_return);
		// The click swaps the refresh button for the spinner; discoveryStateChnage swaps them back
		// when discovery finishes. loading is assigned at the end of this method, before any click
		// can happen.
		refreashBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshDeviceList();
				refreashBtn.setVisibility(View.INVISIBLE);
				loading.setVisibility(View.VISIBLE);
			}
		});
		deviceList = new ArrayList<BlueBox>();
		connectionAdapter = new ConnectionAdapter(deviceList);
		listView.setAdapter(connectionAdapter);

		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loading = (ProgressBar) this.findViewById(R.id.loading);
	}

	private void initBluetooth() {
		driver = ConnectionManager.getIntanse();
		driver.setBtConnectionListener(this);
		driver.setBtStatusListener(this);
	}

	@Override
	public void discoveryStateChnage(String result) {
		if (result
				.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
		} else if (result
				.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
			// Views may only be changed on the main thread, so the swap is posted through
			// runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loading.setVisibility(View.GONE);
					refreashBtn.setVisibility(View.VISIBLE);
				}
			});
		} else if (result.equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)) {
			// If Bluetooth is on, the list is reloaded 3000 ms later through handler code 787.
			if (ConnectionManager.getIntanse().isBluetoothOpen()) {
				Message msg = new Message();
				msg.what = 787;
				handler.sendMessageDelayed(msg, 3000);
			}
		}

	}

	public void onResume() {
		super.onResume();
		// Pairs with register(false) in onPause. The listeners are set on the shared manager again
		// so that its callbacks come back to this activity after it resumes.
		ConnectionManager.getIntanse().register(true);
		driver.setBtConnectionListener(this);
		driver.setBtStatusListener(this);
		Message msg = new Message();
		msg.what = 787;
		// Triggers initDevcieList after one second through the handler.
		handler.sendMessageDelayed(msg, 1000);

	}

	/**
	 * Holds a reference to deviceList itself, not a copy, so changing that list and calling
	 * notifyDataSetChanged redraws the rows.
	 */
	public  class ConnectionAdapter extends BaseAdapter{
		
		List<BlueBox> devices;
		
		public ConnectionAdapter(List<BlueBox> devices) {
			this.devices = devices;
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports the id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BTListHolder btListHolder = null;
			TextView deviceName = null;
			TextView deviceState = null;
			// New rows cache their two TextViews in a BTListHolder set as the view's tag; recycled
			// rows read them back from the tag.
			if (convertView == null) {
				convertView = getLayoutInflater()
						.inflate(R.layout.device_list, null);
				deviceName = (TextView) convertView
						.findViewById(R.id.device_name);
				deviceState = (TextView) convertView
						.findViewById(R.id.connect_status);

				BlueBox blueBox =  devices.get(position);
				btListHolder = new BTListHolder();
				btListHolder.setDeviceName(deviceName);
				btListHolder.setDeviceState(deviceState);
				convertView.setTag(btListHolder);
			} else {
				btListHolder = (BTListHolder) convertView.getTag();
				deviceName = btListHolder.getDeviceName();
				deviceState = btListHolder.getDeviceState();
			}
			BlueBox blueBox = devices.get(position);
			// The click listeners in setLisener read the row's device from this holder, so it must
			// be updated each time a row is rebound.
			btListHolder.setBlueBox(blueBox);
			String name = blueBox.getName();
			// Both a null name and an empty name are shown as "Unknown Device".
			if (name == null) {
				name = "Unknown Device";
			} else {
				if (name.equals("")) {
					name = "Unknown Device";
				}
			}
			deviceName.setText(name);
			// Status 1 shows connectedString, 4 bondedString, 2 unbondedString and 3
			// bondingString; any other status leaves the TextView's current text unchanged.
			if (blueBox.getDeviceStatus() == 1) {
				deviceState.setText(getResources().getString(
						R.string.connectedString));
			} else if (blueBox.getDeviceStatus() == 4) {
				deviceState.setText(getResources().getString(
						R.string.bondedString));
			} else if (blueBox.getDeviceStatus() == 2) {
				deviceState.setText(getResources().getString(
						R.string.unbondedString));
			} else if (blueBox.getDeviceStatus() == 3) {
				deviceState.setText(getResources().getString(
						R.string.bondingString));
			}
			return convertView;
		}
		
		public class BTListHolder {

			TextView deviceName;
			TextView deviceAddress;
			TextView deviceState;
			BlueBox blueBox;

			public TextView getDeviceName() {
				return deviceName;
			}

			public void setDeviceName(TextView deviceName) {
				this.deviceName = deviceName;
			}

			public TextView getDeviceAddress() {
				return deviceAddress;
			}

			public void setDeviceAddress(TextView deviceAddress) {
				this.deviceAddress = deviceAddress;
			}

			public TextView getDeviceState() {
				return deviceState;
			}

			public void setDeviceState(TextView deviceState) {
				this.deviceState = deviceState;
			}

			public BlueBox getBlueBox() {
				return blueBox;
			}

			public void setBlueBox(BlueBox blueBox) {
				this.blueBox = blueBox;
			}
		}
	}

	public void initDevcieList() {
		// Does nothing while Bluetooth is off.
		if (driver.isBluetoothOpen()) {
			refreshDeviceList();
		}
	}

	public void showRequestDialog(DialogInterface.OnClickListener okListener) {
		// The dialog is built only once and reused. Later calls show it with the okListener from
		// the first call.
		if (requestDialog == null) {
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle(getString(R.string.request_bluetooth));
			build.setIcon(getResources().getDrawable(
					android.R.drawable.ic_dialog_info));
			build.setMessage(getString(R.string.request_message));
			// The positive button, labelled bt_cancle, only dismisses the dialog; okListener is
			// attached to the negative button, labelled bt_ok.
			build.setPositiveButton(getString(R.string.bt_cancle),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			build.setNegativeButton(getString(R.string.bt_ok), okListener);
			requestDialog = build.create();
		}
		requestDialog.show();

	}

	public void refreshDeviceList() {
		// Clears the manager's list, stops and then restarts discovery, adds the bonded devices,
		// and copies the manager's list into deviceList. Devices found later arrive through
		// deviceDiscovery.
		ConnectionManager.getIntanse().clearDeviceList();
		ConnectionManager.getIntanse().discoveryDevice(false);
		ConnectionManager.getIntanse().discoveryDevice(true);
		ConnectionManager.getIntanse().showBondedDevice();
		deviceList.clear();
		deviceList.addAll(ConnectionManager.getIntanse().getDeviceList());
		connectionAdapter.notifyDataSetChanged();
	}

	private void selectedToConnect(BlueBox ele) {
		// Discovery is stopped before a connection or a bond dialog is started.
		ConnectionManager.getIntanse().discoveryDevice(false);
		try {
			// A bonded device is connected at once, and a device with no bond gets a bond dialog
			// whose title is formatted with its name. A device in any other bond state is ignored.
			// Exceptions are printed and swallowed.
			if (ele.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {// 如果设备是已经绑定状态则连接
				ConnectionManager.getIntanse().startConnectionTask(this, ele);
			} else {
				if (ele.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {// 如果设备是未绑定状态则提示绑定
					String title = getResources().getString(
							R.string.bonded_bt_title);
					title = String.format(title, ele.getName());
					showBondDialog(
							title,
							getResources().getString(R.string.bonded_bt),
							getResources().getString(R.string.cancel_bt), ele)
							.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshDriviceList() {
		ConnectionManager.getIntanse().clearDeviceList();
		ConnectionManager.getIntanse().showBondedDevice();
	}

	private void setLisener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ConnectionAdapter.BTListHolder btListHolder = (ConnectionAdapter.BTListHolder) view
						.getTag();
				BlueBox device = btListHolder.getBlueBox();
				// The state TextView of the clicked row is remembered so that connectionProcess
				// writes progress into that row.
				selectControlDeviceTV = btListHolder.getDeviceState();
				// Tapping a device that is already connected only shows a toast.
				if (device.isConnection()) {
					UIUtil.toast(
							BlueToothChoiceActivity.this,
							BlueToothChoiceActivity.this.getResources()
									.getString(R.string.connect_repeat));
				} else {
					selectedToConnect(device);
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ConnectionAdapter.BTListHolder btListHolder = (ConnectionAdapter.BTListHolder) view
						.getTag();
				BlueBox device = btListHolder.getBlueBox();
				selectControlDeviceTV = btListHolder.getDeviceState();
				// A connected device offers a disconnect dialog and a bonded one offers to remove
				// the bond. Any other device does nothing.
				if (device.isConnection()) {
					showDisconnectDialog(
							device.getName()
									+ getResources().getString(
											R.string.cancel_connect),
							getResources().getString(R.string.disconnected_bt),
							getResources().getString(R.string.cancel_bt), device)
							.show();

				} else if (device.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {// 如果设备是已经绑定状态则提示取消绑定
					String title = getResources().getString(
							R.string.cancel_bound_title);
					title = String.format(title, device.getName());
					showRemoveBondDialog(
							title,
							getResources().getString(R.string.cancel_bound),
							getResources().getString(R.string.cancel_bt),
							device).show();
				}
				// Returning true consumes the long press.
				return true;
			}
		});
	}

	@Override
	public void stateChanged(BlueBox blueBox) {

		if (blueBox.getDeviceStatus() == 4) {
		}

		if (blueBox.getDeviceStatus() == 3) {
		}

		if (blueBox.getDeviceStatus() == 2) {
		}

		// Only the redraw has an effect: the status checks above have empty bodies.
		connectionAdapter.notifyDataSetChanged();
	}

	@Override
	public void connectionClosed(BlueBox ele) {
		connectionAdapter.notifyDataSetChanged();
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish, including the return button and a successful connection, dismisses the
		// request dialog and sends the "finish" broadcast.
		if (requestDialog != null) {
			requestDialog.dismiss();
		}

		Intent myIntent = new Intent();
		myIntent.setAction("com.lorbevo.service.receiver");
		myIntent.putExtra("finish", "finish");
		sendBroadcast(myIntent);
	}

	@Override
	public void connectionResult(boolean result, BlueBox blueBox) {
		if (result) {
			// The statics are cleared and then set to the new device's streams. The console
			// session is stopped before a new one is started on them.
			inputStream = null;
			outputStream = null;
			BaseApplication app = (BaseApplication) getApplication();
			inputStream = blueBox.getInputStream();
			outputStream = blueBox.getOutputStream();
			app.getConsole().stopSession();
			app.getConsole().startSession(inputStream, outputStream);
			UIUtil.toast(
					BlueToothChoiceActivity.this,
					blueBox.getName()
							+ getResources().getString(
									R.string.connectedString));
			finish();
		}
		// Runs whether the result is true or false, so the row text matches the device's new
		// status.
		connectionAdapter.notifyDataSetChanged();
	}

	@Override
	public void connectionProcess(int process, BlueBox blueBox) {
		String processStr = null;
		// Progress 0 to 3 each map to a string; any other value sets null text. The text goes to
		// the row that was clicked last.
		if (process == 0) {
			processStr = getResources().getString(R.string.connecting_str_ready);
		} else if (process == 1) {
			processStr = getResources().getString(R.string.start_connect);
		} else if (process == 2) {
			processStr = getResources().getString(R.string.start_connecting);
		} else if (process == 3) {
			processStr = getResources().getString(R.string.connected_end);
		}
		selectControlDeviceTV.setText(processStr);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Undoes the registration from onResume and stops any running discovery.
		ConnectionManager.getIntanse().register(false);
		ConnectionManager.getIntanse().discoveryDevice(false);
	}

	@Override
	public void deviceDiscovery(BlueBox ele) {
		// Appends without checking for an existing entry, so the list shows each device the
		// manager reports.
		deviceList.add(ele);
		connectionAdapter.notifyDataSetChanged();
	}

	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Code 787 runs initDevcieList after the default dispatch.
			if (msg.what == 787) {
				initDevcieList();
			}
		}
	};

}
