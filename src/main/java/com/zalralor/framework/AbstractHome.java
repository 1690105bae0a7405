/*
 * Base home screen that shows the photo rows passed in its launching intent and opens a row's URL
 * when it is tapped. Depending on the configured home view style, the rows appear either in a flat
 * gallery or in a cover flow, and the cover flow also shows a caption. Once the layout is set,
 * subclasses call initHomePhotos, initWindowContainer and initSearchControls, because each looks
 * up views by id. When pushNotificationPrompt runs, it starts a chain of prompts: the push opt-in
 * dialog first, then the mailing-list dialog. Two stored flags, "declined_push" and
 * "is_already_run", decide which dialogs appear.
 */
package com.zalralor.framework;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.c2dm.C2DMessaging;
import com.zalralor.ChrisBrown.CoverFlowImageAdapter;
import com.zalralor.ChrisBrown.MailingList;
import com.zalralor.ChrisBrown.PhotosGalleryAdapter;
import com.zalralor.ChrisBrown.R;
import com.zalralor.cache.ImageCache;
import com.zalralor.coverflow.CoverAdapterView;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.MenuManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.MoroGallery;
import com.zalralor.widget.MoroWidgetProvider;
import com.zalralor.widget.MoroWidgetUpdateService;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class AbstractHome extends AbstractActivity implements
	AdapterView.OnItemClickListener  {
	
	/**
	 * Filled with the application context by the list and map base activities below on their first
	 * onCreate, which then use it as their context.
	 */
	public static Context APPLICATION_CONTEXT;
	
	public static final String ABSTRACT_HOME_TAG =
		AbstractHome.class.getName();
	
	protected CoverFlow coverFlow;
	protected CoverFlowImageAdapter coverFlowAdapter;
	protected Gallery gallery;
	protected PhotosGalleryAdapter galleryAdapter;
	protected PreferenceManager prefMan;
	protected NotificationManager noteMan;
	protected WindowManager winMgr;
	
	protected TextView title;
	protected RelativeLayout windowContainer;
	protected ImageView searchButton;
	
	/**
	 * Indexed by adapter position: both adapters, onItemClick and the cover flow selection
	 * listener read this same list, so a position always names the same row.
	 */
	protected ArrayList<DataRow> homePhotos = new ArrayList<DataRow>();
	
	/**
	 * Ids passed to showDialog, onCreateDialog and dismissDialog.
	 */
	private static final int DIALOG_MAILING = 0;
	private static final int DIALOG_PUSH = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefMan = new PreferenceManager(this.context);
		noteMan = (NotificationManager) getSystemService(
			Context.NOTIFICATION_SERVICE);
		winMgr = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		
		if (this.extras != null) {
			// When extras exist they must carry the row list under this key; a missing key gives
			// null, and addAll rejects it.
			homePhotos.addAll(
			(ArrayList<DataRow>)extras.
				getSerializable("com.zalralor.application.dataRowObjects"));
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
			case DIALOG_MAILING:
				// Now it's true that it ran
				prefMan.setBooleanPreference("is_already_run", true);
				String msg = getString(R.string.mailing_list_header);
				String cmsg = confMan.getMailingListCustomMessage();
				// A non-empty custom message from the configuration replaces the default header
				// text.
				if (!Utils.isEmpty(cmsg)) {
					msg = cmsg;
				}
					
				dialog = new AlertDialog.Builder(this)
                    .setIcon(R.drawable.icon)
                    .setTitle(R.string.mailing_list)
                    .setPositiveButton(R.string.ok, 
                    	new DialogInterface.OnClickListener() {
                        public void onClick(
                        	DialogInterface dialogInterface, int whichButton) {
                            Intent intent = 
                            	new Intent(context, MailingList.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.no_thanks, 
                    	new DialogInterface.OnClickListener() {
                        public void onClick(
                        	DialogInterface dialogInterface, int whichButton) {
                        	dismissDialog(DIALOG_MAILING);
                        }
                    })
                    .setMessage(msg)
                    .create();
				break;
				
			case DIALOG_PUSH:
				dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle(R.string.push_settings)
                .setMessage(
            		String.format(getString(R.string.push_message), 
            		confMan.getBandName()))
                .setPositiveButton(R.string.ok, 
                	new DialogInterface.OnClickListener() {
                    public void onClick(
                    	DialogInterface dialogInterface, int whichButton) {
                		// Accepting clears any earlier decline and starts registration, then
                		// schedules the mailing-list check 1.5 s later.
                		prefMan.setBooleanPreference(
                			"declined_push", false);
                		registerC2DUser();
                		handler.postDelayed(mailingListPrompt, 1500);
                    }
                })
                .setNegativeButton(R.string.no_thanks, 
                	new DialogInterface.OnClickListener() {
                    public void onClick(
                    	DialogInterface dialogInterface, int whichButton) {
                		// Recording the decline makes later runs of pushNotificationPrompt skip
                		// this dialog and go straight to the mailing-list check.
                		prefMan.setBooleanPreference(
                			"declined_push", true);
                    	dismissDialog(DIALOG_PUSH);
                    	handler.postDelayed(mailingListPrompt, 1500);
                    }
                })
                .create();
			break;
		}
		
		return dialog;
	}

	/**
     * Gets URL from item and launches intent if URL is valid and not null.
     */
	public void onItemClick(AdapterView<?> parent, View view, 
		int position, long id) {
		
		try {
			// Rows without a "url" value do nothing. Any failure, such as a position past the end
			// of homePhotos, is logged and not rethrown.
			String url = homePhotos.get(position).getValue("url");
			if (!Utils.isEmpty(url)) {
				new LaunchActionHelper(this.context, url, 
					"Home");
			}
		} catch (Exception e) {
			Logger.logd(ABSTRACT_HOME_TAG,
				"Error starting home link activity " + e.getMessage());
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// On the home screen, the MenuManager.HOME item carries the share-app title instead.
		menu.findItem(MenuManager.HOME).setTitle(R.string.share_app);
		return super.onPrepareOptionsMenu(menu);
	}
	
	protected Runnable pushNotificationPrompt = new Runnable() {
		public void run() {
			// C2DM needs Android 2.2 (API 8) or later, so older devices go straight to the
			// mailing-list check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				String regId = C2DMessaging.getRegistrationId(context);
				boolean declinedPush = prefMan.getBooleanPreference(
					"declined_push");
				// An empty registration id means the device is not registered. In that case it
				// shows the dialog, or it goes to the mailing list if the user declined before. A
				// registered device re-sends its token. Every path except the dialog schedules the
				// mailing prompt; on the dialog path, the dialog's buttons schedule it.
				if (Utils.isEmpty(regId)) {
					// user has yet to be prompted
					if (!declinedPush) {
						try {
							// showDialog throws BadTokenException if the window is not attached
							// yet, so the dialog is retried once, 3 s later.
							showDialog(DIALOG_PUSH);
						} catch (WindowManager.BadTokenException e) {
							// fallback if activity isn't ready to show dialog
							handler.postDelayed(showPushDialogDelayed, 3000);
						}
					} else {
						// check to see whether we have a mailing list
						handler.postDelayed(mailingListPrompt, 1500);
					}
				} else {
					// user already registered, send data to moro push
					registerMoroPush();
					handler.postDelayed(mailingListPrompt, 1500);
				}
			} else {
				// check to see whether we have a mailing list
				handler.postDelayed(mailingListPrompt, 1500);
			}
		}
	};
	
	/**
	 * The delayed retry has no catch of its own; a second BadTokenException propagates.
	 */
	private Runnable showPushDialogDelayed = new Runnable() {
		public void run() {
			showDialog(DIALOG_PUSH);
		}
	};
	
	// check to see whether we have a mailing list
	protected Runnable mailingListPrompt = new Runnable() {
		public void run() {
			boolean hasMailingList = confMan.isMailingList();
			boolean alreadyRun = prefMan.getBooleanPreference(
				"is_already_run");
			boolean isNetworkUp = Utils.isNetworkUp(context);
			// The mailing dialog shows only when all three hold: the configuration offers a list,
			// the dialog was never built, and the network is up.
			if (hasMailingList && !alreadyRun && isNetworkUp) {
				showDialog(DIALOG_MAILING);
			}
		}
	};
	
	/**
	 * Shows the selected cover's caption in the title view, and hides the view when the caption is
	 * empty. It relies on title, which only the cover flow branch of initHomePhotos assigns.
	 */
	private class OnCoverFlowSelectedListener extends
		CoverAdapterView.OnCoverFlowItemSelectedAdapter {
		
		@Override
		public void onItemSelected(CoverAdapterView<?> cView, View view,
			int position, long id) {
			
			String val = homePhotos.get(position).getValue("caption");
			if (!Utils.isEmpty(val)) {
				title.setText(val);
				title.setVisibility(TextView.VISIBLE);
			} else {
				title.setVisibility(TextView.GONE);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// the player bar that both home layouts hold, as the section screens do
		((MediaPlayerLayout) findViewById(R.id.media_player)).reattach();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears every notification this app posted.
		noteMan.cancelAll();
		ImageCache.getInstance().clearLivestreamCache(this.context);
	}
	
	@Override
	public void onBackPressed() {
		// Back press cancels notifications, finishes and then ends the whole process, so static
		// state such as APPLICATION_CONTEXT starts empty on the next launch.
		noteMan.cancelAll();
		finish();
		System.exit(0);
	}
	
	@SuppressWarnings("unused")
	private void destroyWidgets() {
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		int[] widgetIds = widgetManager.getAppWidgetIds(
    		new ComponentName(context, MoroWidgetProvider.class));
		if (widgetIds.length > 0) {
	    	Intent widgetIntent = 
	    		new Intent(context, MoroWidgetUpdateService.class);
    		context.stopService(widgetIntent);
		}
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		// A missing configuration gives "", which makes hasCustomBgImage false.
		return this.confMan == null ? "" : this.confMan.getLauncherBackgroundUrl();
	}
	
	protected void initHomePhotos() {
		// home view style mode?
		if (confMan.getHomeViewStyle().equalsIgnoreCase("default")) {
			// default gallery mode
			gallery = (MoroGallery) findViewById(R.id.gallery);
			gallery.setVisibility(Gallery.VISIBLE);
			
			galleryAdapter = new PhotosGalleryAdapter(this);
			
			// These values must match exactly, unlike the view style check: "bottom" gives
			// FIT_END, "top" gives FIT_START, and anything else, including null, gives
			// CENTER_CROP.
			if ("bottom".equals(
				confMan.getHomeGalleryStyle())) {
				galleryAdapter.setScaleType(ImageView.ScaleType.FIT_END);
			} else if ("top".equals(
				confMan.getHomeGalleryStyle())) {
				galleryAdapter.setScaleType(ImageView.ScaleType.FIT_START);
			} else {
				galleryAdapter.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			
			// Each row supplies its image URL under "img" and its caption under "caption".
			galleryAdapter.setImageUrlKey("img");
			galleryAdapter.setCaptionKey("caption");
			gallery.setAdapter(galleryAdapter);
			
			gallery.setOnItemClickListener(this);
			galleryAdapter.setItems(homePhotos);
		} else {
			// cover flow mode
			coverFlow = (CoverFlow) findViewById(R.id.coverflow);
			coverFlow.setVisibility(CoverFlow.VISIBLE);
			// additional padding to center blocks a little better in center
			coverFlow.setPadding(0, 75, 0, 20);
			
			coverFlowAdapter = new CoverFlowImageAdapter(this, "img");
			// Asks for no selection callbacks during a fling, so the caption listener is not
			// called for every cover the fling passes.
			coverFlow.setCallbackDuringFling(false);
			coverFlow.setAdapter(coverFlowAdapter);
			coverFlowAdapter.setItems(homePhotos);
			coverFlow.setOnItemSelectedListener(new OnCoverFlowSelectedListener());
			coverFlow.setOnItemClickListener(this);
			
			title = (TextView) findViewById(R.id.title);
			ViewBuilder.coverFlowTitleText(title);
		}
	}
	
	protected void initWindowContainer() {
		windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		// Uses the same style test as initHomePhotos, so the background always matches the mode
		// shown.
		boolean defaultMode =
			confMan.getHomeViewStyle().equalsIgnoreCase("default");
		// no background image in cover flow mode
		if (defaultMode) {
			ViewBuilder.windowBackground(windowContainer);
		} else {
			windowContainer.setBackgroundColor(Color.BLACK);
		}
	}
	
	protected void initSearchControls() {
		searchButton = (ImageView) this.findViewById(R.id.search);
		// Tier 1 and above get a working search button; tier 0, or no configuration at all, hides
		// it.
		if (confMan != null && confMan.getTier() > 0) {
			searchButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onSearchRequested();
				}
			});
		} else {
			// hide search button (lower tiers)
			searchButton.setVisibility(ImageView.GONE);
		}
	}
	
	public void registerC2DUser() {
		// Starts C2DM registration for this device under a fixed sender account.
		C2DMessaging.register(this.context, "push-sender@mail.example");
	}
	
	@SuppressWarnings("unused")
	public void unregisterC2DUser() {
		C2DMessaging.unregister(this.context);
	}
	
    public void registerMoroPush() {
    	// Reached from pushNotificationPrompt only when the id is non-empty. The null check does
    	// not stop an empty id.
    	String regId = C2DMessaging.getRegistrationId(this.context);
    	if (regId != null) {
    		String dataSource = confMan.getPushServiceSaveUrl();
    		// Sends the device id, the band id and the C2DM token as form fields to the configured
    		// push save URL.
    		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
    		postParams.add(
    			new BasicNameValuePair("device_id", 
    			confMan.getDeviceId()));
    		postParams.add(
    			new BasicNameValuePair("band_id", 
    			confMan.getBandId()));
    		postParams.add(new BasicNameValuePair("token", regId));
    		
    		HttpClient client = HttpClient.getInstance(this.context);
    		client.postRequest(dataSource, postParams);
    	}
    }
}
