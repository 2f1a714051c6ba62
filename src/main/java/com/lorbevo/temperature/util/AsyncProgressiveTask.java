/*
 * Adds a progress dialog to AsyncTaskEx: it is shown in onPreExecute and dismissed when the task
 * finishes or is cancelled. Progress values are strings, where the first sets the dialog message
 * and an optional second sets its title. Pressing back on the default dialog asks for
 * confirmation, and the positive button cancels the task with interruption. That cancel runs
 * through onCancelled, which also dismisses the dialog. Subclasses can swap the dialog, its first
 * message or the dismissal rule through the overridable obtain and can methods.
 */
package com.lorbevo.temperature.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public abstract class AsyncProgressiveTask<Params, Result> extends
		AsyncTaskEx<Params, String, Result> {

	private static final String DEFAULT_MESSAGE = "正在加载 . . .";
	private static final String DEFAULT_TITLE = "请稍候";

	private ProgressDialog progressDialog;

	public AsyncProgressiveTask(Activity context) {
		super(context);
	}

	private ProgressDialog createDefaultDialog() {
		ProgressDialog progressDialog = new ProgressDialog(getContext()) {

			// Held so that dismiss can close the confirmation too; otherwise it could stay open
			// over a page whose loading has ended.
			private AlertDialog cancelConfirmDialog = null;

			@Override
			public void onBackPressed() {
				AlertDialog.Builder adBuilder = new AlertDialog.Builder(
						getContext());
				adBuilder.setTitle("取消加载");
				adBuilder
						.setMessage("确定取消加载？这将可能导致当前页面无法正常显示！");
				adBuilder.setPositiveButton("确认（不建议）",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								AsyncProgressiveTask.this.cancel(true);
							}
						});
				adBuilder.setNegativeButton("继续等待", null);
				cancelConfirmDialog = adBuilder.show();
			}

			@Override
			public void dismiss() {
				if (cancelConfirmDialog != null
						&& cancelConfirmDialog.isShowing()) {
					cancelConfirmDialog.dismiss();
					cancelConfirmDialog = null;
				}
				super.dismiss();
			}
		};
		progressDialog.setMessage(obtainInitDialogMessage());
		progressDialog.setIcon(0);
		return progressDialog;
	}

	/**
	 * Builds the dialog on first use through obtainProgressDialog, and returns early if it is
	 * already showing so it is not shown twice.
	 */
	protected final void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = obtainProgressDialog();
		} else if (progressDialog.isShowing()) {
			return;
		}
		progressDialog.show();
	}

	/**
	 * The field is cleared after dismissal, so a later showProgressDialog builds a fresh dialog.
	 * onDismissProgressDialog runs only when a dismissal really happened.
	 */
	protected final void dismissProgressDialog() {
		if (canDialogDismiss()) {
			progressDialog.dismiss();
			progressDialog = null;
			onDismissProgressDialog();
		}
	}

	@Override
	protected void onPreExecute() {
		showProgressDialog();
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// A null message also skips the title. For example, publishProgress("Saving", null)
		// changes only the message, and publishProgress(null, "T") changes nothing.
		if (progressDialog != null) {
			int argLength = values.length;
			if (argLength < 1) {
				return;
			}
			String message = values[0];
			if (message != null) {
				progressDialog.setMessage(message);
				if (argLength >= 2) {
					String title = values[1];
					if (title != null) {
						progressDialog.setTitle(title);
					}
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		dismissProgressDialog();
	}

	@Override
	protected void onCancelled(Exception e) {
		super.onCancelled(e);
		dismissProgressDialog();
	}

	protected void onDismissProgressDialog() {

	}

	protected String obtainInitDialogTitle() {
		return DEFAULT_TITLE;
	}

	protected String obtainInitDialogMessage() {
		return DEFAULT_MESSAGE;
	}

	protected ProgressDialog obtainProgressDialog() {
		return createDefaultDialog();
	}

	/**
	 * Skips dismissal when the dialog was never shown, is already hidden, or the activity is
	 * finishing.
	 */
	protected boolean canDialogDismiss() {
		return progressDialog != null && progressDialog.isShowing()
				&& !getActivity().isFinishing();
	}

	/**
	 * The cast holds because the only constructor takes an Activity.
	 */
	private Activity getActivity() {
		return (Activity) super.getContext();
	}
}
