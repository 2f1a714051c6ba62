/*
 * Part of the stand-in for the Bluetooth device-list/connection library com.velrotro.dz.bt (see
 * ConnectionManager): one device of the list, with its status and, once connected, its socket.
 */
package com.velrotro.dz.bt.vo;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BlueBox {

	public static final int STATUS_CONNECTED = 1;
	public static final int STATUS_UNBONDED = 2;
	public static final int STATUS_BONDING = 3;
	public static final int STATUS_BONDED = 4;

	private final BluetoothDevice device;
	private int deviceStatus;
	private BluetoothSocket socket;

	public BlueBox(BluetoothDevice device) {
		this.device = device;
		updateBondStatus();
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public String getName() {
		return device.getName();
	}

	public int getDeviceStatus() {
		return deviceStatus;
	}

	public boolean isConnection() {
		return deviceStatus == STATUS_CONNECTED;
	}

	/**
	 * Status 2, 3 or 4 from the device's bond state; a connected box keeps status 1.
	 */
	public void updateBondStatus() {
		if (socket != null) {
			return;
		}
		switch (device.getBondState()) {
		case BluetoothDevice.BOND_BONDED:
			deviceStatus = STATUS_BONDED;
			break;
		case BluetoothDevice.BOND_BONDING:
			deviceStatus = STATUS_BONDING;
			break;
		default:
			deviceStatus = STATUS_UNBONDED;
			break;
		}
	}

	public void setSocket(BluetoothSocket socket) {
		this.socket = socket;
		if (socket != null) {
			deviceStatus = STATUS_CONNECTED;
		} else {
			updateBondStatus();
		}
	}

	public BluetoothSocket getSocket() {
		return socket;
	}

	public InputStream getInputStream() {
		try {
			return socket.getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	public OutputStream getOutputStream() {
		try {
			return socket.getOutputStream();
		} catch (IOException e) {
			return null;
		}
	}
}
