/*
 * Routes a check-in tap, from a view or a list row, by the login flags kept in stored preferences.
 * With both Foursquare and Facebook logged in it shows a chooser of the configured check-in
 * services. With only one logged in it opens VenueList straight away for that service. With
 * neither it shows a chooser that opens SocialAccounts instead. Both choosers list
 * ConfigurationManager's check-in services and pass the chosen name, lowercased, as an intent
 * extra.
 */
package com.zalralor.userActions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.zalralor.ChrisBrown.R;
import com.zalralor.ChrisBrown.SocialAccounts;
import com.zalralor.ChrisBrown.VenueList;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.PreferenceManager;

public class OnCheckinClickListener implements OnClickListener, OnItemClickListener {

	private Context context;
	private ConfigurationManager confMan;
    private PreferenceManager prefMan;
    
    /**
     * Dialog ids, read only by createDialog; the two values just need to differ.
     */
    private static final int DIALOG_CHECKIN = 1;
    private static final int DIALOG_LOGIN = 2;
    
    public OnCheckinClickListener(Context context) {
    	this.context = context;
    	prefMan = new PreferenceManager(this.context);
    	confMan = ConfigurationManager.getConfig(this.context);
    }
    
    public void onClick(View v) {
    	// The both-logged-in test comes first, so each later branch sees at most one flag set.
    	if(prefMan.getBooleanPreference("isLoggedInFoursquare") && prefMan.getBooleanPreference("isLoggedInFacebook"))
        	createDialog(DIALOG_CHECKIN).show();
        else if(prefMan.getBooleanPreference("isLoggedInFacebook")) {
        	Intent intent = new Intent(context, VenueList.class);
            intent.putExtra("com.zalralor.application.type", "facebook");
            // The context may not be an Activity, and starting an activity from a non-Activity
            // context needs this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        else if(prefMan.getBooleanPreference("isLoggedInFoursquare")) {
        	Intent intent = new Intent(context, VenueList.class);
            intent.putExtra("com.zalralor.application.type", "foursquare");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        else
        	createDialog(DIALOG_LOGIN).show();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// A row tap acts exactly like a button tap; position and id are ignored.
    	onClick(view);
    }
    
    public Dialog createDialog(int id) {
        Dialog dialog = null;
        // The service list is copied into an array sized from it, so the item listeners below can
        // index it with whichButton.
        final String[] servicesArr = new String[confMan.getCheckinServices().size()];
        confMan.getCheckinServices().toArray(servicesArr);
        switch (id) {
        case DIALOG_CHECKIN:
            // Checked item -1 preselects nothing, and there is no confirm button, so tapping a
            // service acts at once.
            dialog = new AlertDialog.Builder(context)
                    .setIcon(R.drawable.icon)
                    .setTitle(R.string.check_in)
                    .setSingleChoiceItems(servicesArr, -1, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent i = new Intent(context, VenueList.class);
                            // The extra is the lowercased label, so a service shown as
                            // "Foursquare" is sent as "foursquare", the same value onClick sends
                            // directly.
                            i.putExtra("com.zalralor.application.type", servicesArr[whichButton].toLowerCase());
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create();
            break;
        case DIALOG_LOGIN:
            dialog = new AlertDialog.Builder(context)
                .setIcon(R.drawable.icon)
                .setTitle(R.string.login_btn)
                .setSingleChoiceItems(servicesArr, -1, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent i = new Intent(context, SocialAccounts.class);
                        // This dialog sends the lowercased name under the accountType key and
                        // opens SocialAccounts rather than VenueList.
                        i.putExtra("com.zalralor.application.accountType", servicesArr[whichButton].toLowerCase());
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();
            break;
        }
        // Any id other than the two constants leaves dialog null, and that null is returned.
        return dialog;
    }
}
