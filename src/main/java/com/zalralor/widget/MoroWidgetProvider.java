package com.zalralor.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The home-screen widget. Its views are drawn and kept up to date by MoroWidgetUpdateService,
 * which each update starts.
 */
public class MoroWidgetProvider extends AppWidgetProvider {
	public static final String TAG = MoroWidgetProvider.class.getName();
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.startService(new Intent(context, MoroWidgetUpdateService.class));
	}
}
