/*
 * Modal dialog with close and ok buttons that forward taps to an OnPermissionOpenListener as close
 * and open. Layout and click wiring happen in the constructor. The buttons do not dismiss the
 * dialog and the back key is consumed, so the listener must dismiss it.
 */
package com.lorbevo.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.coleparmer.digisenseconnectirthermometer.R;

public class PermissionOpenDialog extends Dialog {
	/**
	 * Consuming back-key events with repeat count 0 keeps the back key from cancelling this
	 * dialog.
	 */
	public DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				
				return true;
			}
			return false;
		}
		
	};
	
	private OnPermissionOpenListener listener;
	public PermissionOpenDialog(Context context) {
		super(context, R.style.permissionDialog);
		init(context);
	}
	private void init(Context context) {
		
		View view = View.inflate(getContext(), R.layout.permissionopen_dialog_layout, null);
		setContentView(view);
		view.findViewById(R.id.permission_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a listener the tap has no effect and the dialog remains shown.
				if (listener != null) {
					listener.close();
				}
			}
		});
		
		view.findViewById(R.id.permission_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.open();
				}
			}
		});
		this.setOnKeyListener(keylistener);
	}
	
	public interface OnPermissionOpenListener{
		public void open();
		public void close();
	}
	
	public OnPermissionOpenListener getListener() {
		return listener;
	}
	
	public void setOnPermissionOpenListener(OnPermissionOpenListener listener) {
		this.listener = listener;
	}
}
