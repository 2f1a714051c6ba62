/*
 * Modal dialog that shows a caller-supplied message with refuse and agree buttons and reports the
 * tap to an OnPermissionChooseListener. The constructor inflates the layout and wires both
 * buttons, so setText and the listener setter can be called right after construction. Neither
 * button dismisses the dialog, and the key listener stops the back key from closing it, so the
 * caller must dismiss it from the listener callbacks.
 */
package com.lorbevo.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;

public class PermissionChooseDialog extends Dialog {
	/**
	 * Returns true for back-key events with repeat count 0, which covers both press and release,
	 * so the dialog is not cancelled. Other keys pass on to default handling.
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

	private Context context;
	public onFamilyListener mListener;
	private TextView content;
	private TextView refuse;
	private TextView agree;
	private OnPermissionChooseListener listener;

	public PermissionChooseDialog(Context context) {
		super(context, R.style.FDialog);
		this.context = context;
		init();
	}

	public interface onFamilyListener {
		public void handle(int state);

	}

	public interface OnPermissionChooseListener {
		public void cancle();

		public void sure();
	}

	public void setFamilyListener(onFamilyListener paramorFamilyListener) {
		this.mListener = paramorFamilyListener;
	}

	private void init() {

		View view = View.inflate(context, R.layout.permissionchoose_dialog_layout, null);
		setContentView(view);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		content = (TextView) view.findViewById(R.id.family_content);
		refuse = (TextView) view.findViewById(R.id.family_refuse);
		agree = (TextView) view.findViewById(R.id.family_agree);

		refuse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, the tap does nothing and the dialog stays open.
				if (listener != null) {
					listener.cancle();
				}
			}
		});

		agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.sure();
				}
			}
		});
		this.setOnKeyListener(keylistener);

	}

	/**
	 * Needs the content view found in init; the text replaces whatever the layout held.
	 */
	public void setText(String str) {
		content.setText(str);
	}

	public OnPermissionChooseListener getListener() {
		return listener;
	}

	public void setOnPermissionChooseListener(
			OnPermissionChooseListener listener) {
		this.listener = listener;
	}

}
