package com.zalralor.browserscanner;

import android.app.Activity;
import android.content.DialogInterface;

/** Finishes the activity when its dialog is answered or cancelled. */
public class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	private final Activity activity;

	public FinishListener(Activity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
