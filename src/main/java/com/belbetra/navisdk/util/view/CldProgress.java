/*
 * Keeps at most one progress dialog in a static field: showProgress dismisses any current dialog
 * before it creates and shows a new one, and cancelProgress dismisses it and clears the field.
 */
package com.belbetra.navisdk.util.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 进度对话框，同一时间只显示一个
 */
public class CldProgress {

	private static ProgressDialog progressDialog;

	public interface CldProgressListener {
		void onCancel();
	}

	public static void showProgress(Context context, String msg, final CldProgressListener listener) {
		cancelProgress();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.setCanceledOnTouchOutside(false);
		// Only a user cancel, such as the back key, reaches the listener; dismissal through
		// cancelProgress does not fire OnCancelListener.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		progressDialog.show();
	}

	public static void cancelProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
