/*
 * Part of the stand-in for the Bluetooth device-list/connection library com.velrotro.dz.bt (see
 * ConnectionManager): the base of a device picker screen. It receives the manager's callbacks and
 * builds the bond / remove bond / disconnect dialogs.
 */
package com.velrotro.dz.bt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.velrotro.dz.bt.manager.ConnectionManager;
import com.velrotro.dz.bt.vo.BlueBox;

public abstract class BlueDeviceSelectActivity extends Activity implements
		ConnectionManager.BtStatusListener, ConnectionManager.BtConnectionListener {

	public AlertDialog showBondDialog(String title, String ok, String cancel, final BlueBox box) {
		return confirmDialog(title, ok, cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ConnectionManager.getIntanse().bond(box);
			}
		});
	}

	public AlertDialog showRemoveBondDialog(String title, String ok, String cancel, final BlueBox box) {
		return confirmDialog(title, ok, cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ConnectionManager.getIntanse().removeBond(box);
			}
		});
	}

	public AlertDialog showDisconnectDialog(String title, String ok, String cancel, final BlueBox box) {
		return confirmDialog(title, ok, cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ConnectionManager.getIntanse().disconnect(box);
			}
		});
	}

	private AlertDialog confirmDialog(String title, String ok, String cancel,
			DialogInterface.OnClickListener okListener) {
		return new AlertDialog.Builder(this).setTitle(title)
				.setPositiveButton(ok, okListener)
				.setNegativeButton(cancel, null).create();
	}
}
