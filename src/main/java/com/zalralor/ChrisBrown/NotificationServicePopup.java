/*
 * Shows a notification's title and message in an alert dialog, after cancelling the status-bar
 * notification whose id came in the intent. A missing title falls back to the app name. The
 * dialog's single button closes the screen when no action URL was sent, and otherwise passes the
 * URL to LaunchActionHelper.
 */
package com.zalralor.ChrisBrown;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;

public class NotificationServicePopup extends AbstractActivity {
	public static final String TAG = NotificationServicePopup.class.getName();
	
	private int notificationId;
	
	private String title, message, actionUrl;
	
	private NotificationManager noteMan;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_service_popup);
		
		LinearLayout windowContainer = (LinearLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground());
		
		notificationId = extras.getInt("com.zalralor.application.id");
		message = extras.getString("com.zalralor.application.message");
		title = extras.getString("com.zalralor.application.title");
		actionUrl = extras.getString("com.zalralor.application.action");
		
		if (Utils.isEmpty(title)) {
			title = confMan.getAppName();
		}
		
		//Clear the notification that opened this popup
		noteMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Uses the id from the intent, so only the notification that opened this screen is
		// removed.
		noteMan.cancel(notificationId);
		
		// Triggers onCreateDialog, which ignores the id and always builds the same alert.
		showDialog(0);
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    return new AlertDialog.Builder(this) 
	    	.setIcon(R.drawable.icon)
	    	.setTitle(title)
	    	.setMessage(message)
	        .setNegativeButton(R.string.ok, 
	        					new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) {
	        		// With no action URL the button just closes the screen; with one,
	        		// LaunchActionHelper handles the URL and finish is not called here.
	        		if (Utils.isEmpty(actionUrl)) {
	        			finish();
        			} else {
        				new LaunchActionHelper(context, actionUrl, "RecentActivity");
        			}
	        	} })
	        .create();
	} 
}
