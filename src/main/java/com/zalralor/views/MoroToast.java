package com.zalralor.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.ChrisBrown.R;

/**
 * Toasts in the app's toast_text_view. makeText shows the toast itself, posted to the main looper,
 * so it may be called from any thread.
 */
public class MoroToast {

	public static void makeText(Context context, int resId, int duration) {
		makeText(context, context.getString(resId), duration, Gravity.NO_GRAVITY);
	}

	public static void makeText(Context context, int resId, int duration, int gravity) {
		makeText(context, context.getString(resId), duration, gravity);
	}

	public static void makeText(Context context, String text, int duration) {
		makeText(context, text, duration, Gravity.NO_GRAVITY);
	}

	/**
	 * Gravity.NO_GRAVITY keeps the system's toast position.
	 */
	public static void makeText(Context context, final String text, final int duration, final int gravity) {
		final Context appContext = context.getApplicationContext();

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(appContext, text, duration);
				TextView view = (TextView) LayoutInflater.from(appContext).inflate(R.layout.toast_text_view, null);
				view.setText(text);
				toast.setView(view);

				if (gravity != Gravity.NO_GRAVITY) {
					toast.setGravity(gravity, 0, 0);
				}

				toast.show();
			}
		});
	}
}
