/*
 * Stand-in for the Bluetooth device-list/connection library com.velrotro.dz.bt, which no registry
 * serves: a small working replacement over Android's Bluetooth API, with only the members that the
 * app calls. It lists bonded and discovered devices as BlueBox, bonds and unbonds them, and opens
 * RFCOMM (serial port profile) connections on a task that reports progress 0-3 and its result.
 */
package com.velrotro.dz.bt.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.velrotro.dz.bt.vo.BlueBox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ConnectionManager {

	/**
	 * The standard Serial Port Profile UUID.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static ConnectionManager instance;

	private Context context;
	private BluetoothAdapter adapter;
	private final List<BlueBox> deviceList = new ArrayList<BlueBox>();
	private BtStatusListener statusListener;
	private BtConnectionListener connectionListener;
	private boolean registered;
	/**
	 * Listener calls are made on the main thread, as the screens update views from them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized ConnectionManager getIntanse() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		adapter = BluetoothAdapter.getDefaultAdapter();
		registered = false;
	}

	public boolean isBluetoothOpen() {
		return adapter != null && adapter.isEnabled();
	}

	public void openOrCloseBlueTooth(boolean open) {
		if (open) {
			adapter.enable();
		} else {
			adapter.disable();
		}
	}

	public void setBtStatusListener(BtStatusListener statusListener) {
		this.statusListener = statusListener;
	}

	public void setBtConnectionListener(BtConnectionListener connectionListener) {
		this.connectionListener = connectionListener;
	}

	/**
	 * Starts or stops listening to discovery and bond broadcasts.
	 */
	public void register(boolean on) {
		if (on && !registered) {
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
			context.registerReceiver(receiver, filter);
			registered = true;
		} else if (!on && registered) {
			context.unregisterReceiver(receiver);
			registered = false;
		}
	}

	/**
	 * Drops every device that is not connected.
	 */
	public void clearDeviceList() {
		for (int i = deviceList.size() - 1; i >= 0; i--) {
			if (!deviceList.get(i).isConnection()) {
				deviceList.remove(i);
			}
		}
	}

	public void discoveryDevice(boolean start) {
		if (!isBluetoothOpen()) {
			return;
		}
		if (start) {
			adapter.startDiscovery();
		} else {
			adapter.cancelDiscovery();
		}
	}

	/**
	 * Adds the bonded devices that are not listed yet.
	 */
	public void showBondedDevice() {
		if (!isBluetoothOpen()) {
			return;
		}
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			if (find(device) == null) {
				deviceList.add(new BlueBox(device));
			}
		}
	}

	public List<BlueBox> getDeviceList() {
		return deviceList;
	}

	public void bond(BlueBox box) {
		box.getDevice().createBond();
	}

	public void removeBond(BlueBox box) {
		try {
			// removeBond is hidden from apps, so it is called by reflection.
			BluetoothDevice.class.getMethod("removeBond").invoke(box.getDevice());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Connects on its own thread. Progress: 0 ready, 1 socket made, 2 connecting, 3 connected;
	 * then the result. A connected box holds the socket whose streams the app reads and writes.
	 */
	public void startConnectionTask(Context context, final BlueBox box) {
		new Thread("BT_CONNECT") {
			@Override
			public void run() {
				BluetoothSocket socket = null;
				try {
					progress(0, box);
					socket = box.getDevice().createRfcommSocketToServiceRecord(SPP_UUID);
					progress(1, box);
					adapter.cancelDiscovery();
					progress(2, box);
					socket.connect();
					progress(3, box);
					result(true, box, socket);
				} catch (IOException e) {
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException ignored) {
						}
					}
					result(false, box, null);
				}
			}
		}.start();
	}

	public void disconnect(final BlueBox box) {
		BluetoothSocket socket = box.getSocket();
		if (socket == null) {
			return;
		}
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		box.setSocket(null);
		if (connectionListener != null) {
			connectionListener.connectionClosed(box);
		}
	}

	/**
	 * Closes every connection this manager opened.
	 */
	public void disConnectionAll() {
		for (BlueBox box : new ArrayList<BlueBox>(deviceList)) {
			disconnect(box);
		}
	}

	private void progress(final int process, final BlueBox box) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (connectionListener != null) {
					connectionListener.connectionProcess(process, box);
				}
			}
		});
	}

	private void result(final boolean result, final BlueBox box, final BluetoothSocket socket) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				box.setSocket(socket);
				if (connectionListener != null) {
					connectionListener.connectionResult(result, box);
				}
			}
		});
	}

	private BlueBox find(BluetoothDevice device) {
		for (BlueBox box : deviceList) {
			if (box.getDevice().getAddress().equals(device.getAddress())) {
				return box;
			}
		}
		return null;
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BlueBox box = new BlueBox(device);
				if (find(device) == null && statusListener != null
						&& statusListener.deviceAddFilter(box)) {
					deviceList.add(box);
					statusListener.deviceDiscovery(box);
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BlueBox box = find(device);
				if (box != null) {
					box.updateBondStatus();
					if (statusListener != null) {
						statusListener.stateChanged(box);
					}
				}
			} else if (statusListener != null) {
				statusListener.discoveryStateChnage(action);
			}
		}
	};

	public interface BtStatusListener {
		/**
		 * Whether a discovered device is listed.
		 */
		boolean deviceAddFilter(BlueBox blueBox);

		void deviceDiscovery(BlueBox blueBox);

		/**
		 * Discovery started / finished or scan mode changed: the broadcast's action.
		 */
		void discoveryStateChnage(String action);

		void stateChanged(BlueBox blueBox);
	}

	public interface BtConnectionListener {
		void connectionProcess(int process, BlueBox blueBox);

		void connectionResult(boolean result, BlueBox blueBox);

		void connectionClosed(BlueBox blueBox);
	}
}
