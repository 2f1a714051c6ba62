/*
 * Modal dialog with close and ok buttons that forward taps to an OnPermissionListener as close and
 * open. Unlike the open dialog, it also turns off cancel on outside touch. Together with the
 * consumed back key, only the listener's own dismissal can close it.
 */
package com.lorbevo.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.coleparmer.digisenseconnectirthermometer.R;

public class PermissionRequestDialog extends Dialog {
	public DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Back-key events with repeat count 0 are consumed so the dialog cannot be backed out
			// of.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				
				return true;
			}
			return false;
		}
		
	};
	
	private OnPermissionListener listener;
	public PermissionRequestDialog(Context context) {
		super(context, R.style.permissionDialog);
		init(context);
	}
	private void init(Context context) {
		
		View view = View.inflate(getContext(), R.layout.permission_dialog_layout, null);
		setContentView(view);
		view.findViewById(R.id.permission_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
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
		// Stops a tap outside the window from cancelling the dialog.
		this.setCanceledOnTouchOutside(false);
		this.setOnKeyListener(keylistener);
	}
	
	public interface OnPermissionListener{
		public void open();
		public void close();
	}
	
	public OnPermissionListener getListener() {
		return listener;
	}
	
	public void setOnPermissionListener(OnPermissionListener listener) {
		this.listener = listener;
	}
}
