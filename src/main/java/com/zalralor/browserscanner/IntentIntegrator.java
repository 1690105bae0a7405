package com.zalralor.browserscanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts a QR scan in the barcode scanner app and reads its answer, handing on to zxing's
 * android-integration.
 */
public class IntentIntegrator {

	public static void initiateQRCodeScan(Context context, Activity activity) {
		new com.google.zxing.integration.android.IntentIntegrator(activity)
				.initiateScan(com.google.zxing.integration.android.IntentIntegrator.QR_CODE_TYPES);
	}

	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		com.google.zxing.integration.android.IntentResult result =
				com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		return result == null ? null : new IntentResult(result.getContents());
	}
}
