/*
 * A toolbar view that builds its buttons from flags and listeners set before configure, then runs
 * commenting, liking, favoriting, sharing and image saving for one item identified by guid,
 * commentType and parentId. Callers set flags, titles and callbacks first. configure then creates
 * the button container and the optional header text, and through init it creates the preference
 * and configuration managers that every later action reads. Network and file work runs on new
 * threads, and results come back to the view's thread as runnables such as commentPosted, shared
 * and likeReady, posted through the shared handler. createDialog builds dialogs on demand and
 * keeps them by id so worker results can close them, while image saving writes a PNG and passes it
 * through the media scanner before confirming or opening the share chooser.
 */
package com.zalralor.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.ChrisBrown.R;
import com.zalralor.ChrisBrown.SocialAccounts;
import com.zalralor.ChrisBrown.UserAccount;
import com.zalralor.cache.ImageCache;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.MultipartPostRequest;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.SharingHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.OnUserActionFavorite;
import com.zalralor.userActions.OnUserActionLogin;
import com.zalralor.userActions.OnUserActionSavingImage;
import com.zalralor.userActions.OnUserActionSharing;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the login listener so that a facebook login started from socialShare can resume the
 * share once it succeeds.
 */
public class UtilityBar extends LinearLayout implements OnUserActionLogin {
	public static final String TAG = UtilityBar.class.getName();
	
	public static final String COMMENTS = "Comments";
	public static final String LYRICS = "Lyrics";
	public static final String NOTES = "Notes";
	
	/**
	 * Action names passed to the configuration manager's like and favorites URL builders:
	 * ACTION_LIST reads the like count and ACTION_ADD records a like or a favorite.
	 */
	public static final String ACTION_LIST = "index";
	public static final String ACTION_ADD = "add";
	public static final String ACTION_DELETE = "remove";

	/**
	 * Dialog ids double as keys of the dialogs map: createDialog builds the dialog for an id and
	 * dismissDialog closes the one stored under it. DIALOG_CHOOSE_SHARING_TYPE is public so
	 * callers can request the share chooser too.
	 */
	private static final int DIALOG_POST_COMMENT = 3;
	private static final int DIALOG_AUTHENTICATING = 4;
	private static final int DIALOG_SHARING = 5;
	public static final int DIALOG_CHOOSE_SHARING_TYPE = 6;
	private static final int DIALOG_CHOOSE_SAVE_OR_SHARE = 7;
	private static final int DIALOG_SAVING = 8;
	private static final int DIALOG_SCANNING = 9;
	private static final int DIALOG_CONFIRM_SAVE_FAVORITE = 10;
	private static final int DIALOG_APPENDING_IMAGE = 11;
	private static final int DIALOG_LOADING = 12;
	private static final int DIALOG_POSTING = 13;
	/**
	 * Keys read from the property-list dictionary returned by the like index URL. likes holds the
	 * count, and liked is compared against "0" to decide whether a tap posts a new like.
	 */
	public static final String LIKES = "likes";
	public static final String LIKED = "liked";
	
	/**
	 * Extension and compress format are used together for saved images, so changing one without
	 * the other gives files whose name does not match their encoding.
	 */
	public static final String SAVED_IMAGE_EXTENSION = ".png";
	public static final CompressFormat SAVED_IMAGE_COMPRESS_FORMAT = CompressFormat.PNG;	
	
	/**
	 * Request code for the gallery picker started from the comment dialog. Android delivers the
	 * pick to the host activity's onActivityResult under this code, and setUploadPictureUri is
	 * what stores the uri that postComment uploads.
	 */
	public static final int RESULT_PHOTO_PICKED = 1001;
	
	// The view itself.
	private LinearLayout postCommentButton;
	private LinearLayout shareButton;
	private LinearLayout addContactButton;
	private LinearLayout favoritesButton;
	private LinearLayout likeButton;
	private LinearLayout refreshButton;
	private LinearLayout searchButton;
	private LinearLayout recentActivityButton;
	private LinearLayout buttonContainer;
	
	private OnUserActionCommentPost commentsCallback;
	private OnUserActionSharing sharingCallback;
	private OnUserActionFavorite favoritesCallback;
	private OnUserActionSavingImage imageSavingCallback;
	private View.OnClickListener refreshCallback;
	private View.OnClickListener settingsCallback;
	private View.OnClickListener recentActivityCallback;
	private View.OnClickListener infoCallback;
	private View.OnClickListener messageCallback;
	private View.OnClickListener toggleCallback;
	private View.OnClickListener qrCallback;
	private View.OnClickListener checkinCallback;
	private View.OnTouchListener searchCallback;
	
	/**
	 * True only while an image is being saved for sharing rather than for keeping. onScanCompleted
	 * and onSaveFailed read it to choose the dialog to close and the message to show, and both
	 * reset it once the share path ends.
	 */
	private boolean isSaveForShare = false;
	private boolean isHomeBar = false;
	/**
	 * Header bars get a progress spinner and may use the configured header image as their
	 * background. They also build the comment button from the header layout instead of the layout
	 * with a count badge.
	 */
	private boolean isHeaderBar = false;
	private boolean isShareButton = false;
	private boolean isAddContactButton = false;
	private boolean isSearchButton = false;
	private boolean isAddCommentButton = false;
	private boolean isFavoriteButton = false;
	private boolean isLikeButton = false;
	private boolean isInfoButton = false;
	private boolean isMessageButton = false;
	private boolean isSettingsButton = false;
	private boolean isRefreshButton = false;
	private boolean isToggleButton = false;
	/**
	 * Shows the photo button inside the comment dialog.
	 */
	private boolean isUploadPhoto = false;
	/**
	 * When set, the share button first asks whether to save or share the image.
	 */
	private boolean isSaveOption = false;
	/**
	 * Limits the share chooser to the messaging entry alone.
	 */
	private boolean isEmailOnlyOption = false;
	/**
	 * Calendar is checked before contacts in the chooser, so with both flags set only the calendar
	 * entry is offered.
	 */
	private boolean isCalendarOption = false;
	private boolean isContactOption = false;
	private boolean isRecentActivityButton = false;
	private boolean isQRButton = false;
	private boolean isCheckinButton = false;

	private TextView headerTxtView;
	
	// Data.
	private String commentCount = "0";
	/**
	 * likes and liked are written on worker threads by getLike and saveLike and read on the UI
	 * thread by likeReady and LikeListener. A liked value of "0" means this device has not liked
	 * the item yet.
	 */
	private String likes = "0";
	private String liked = "0";
	private String controller;
	
	private String headerTitle;
	private String postCommentTitle;
	private String postCommentBody;
	/**
	 * Set from outside after a gallery pick. When present, postComment sends a multipart request
	 * and then clears it.
	 */
	private String uploadPictureUri;
	
	private String sharingType;
	private String pathToImageToSave;
	private String pathToImageToAttach;	
	/**
	 * Set only after a successful compress. The media scanner scans this file, and email copies
	 * into it and attaches it.
	 */
	private String savedImageFilename;
	private String imgPath;
	private String toggleCaption;
	private DataRow calendarItem;
	private DataRow contactItem;
	private String emailMessage;
		
	private String sharingBody;
	private String sharingTitle;
	private String sharingSection;	
	
	/**
	 * Result of the last social share, set on the worker thread and handed to sharingCallback by
	 * the shared runnable.
	 */
	private String serverResponse;
	
	/**
	 * Read once in init from the telephony service, then sent with every comment, like and
	 * favorite request and passed to each callback.
	 */
	private String deviceId;
	private String guid;
	
	private String commentType;
	private String parentId;
	
	private EditText postCommentTxt;
	
	/**
	 * Created with the view, so it is bound to the Looper of the thread that builds the view.
	 * Every handler.post from a worker thread therefore runs on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Holds one dialog per id. A later createDialog for the same id replaces the entry.
	 */
	private Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();
	
	private PreferenceManager prefMan;
	private ConfigurationManager confMan;
	private SharingHelper sharingHelper; 
	private MediaScannerConnection mediaScannerConnection;
	
	private Bitmap bitmap;
	
	private ProgressBar progress;
	private ProgressBar likeProgressBar;

	private TextView likeCount;
	private LinearLayout likeButtonWrapper;
	
	private LayoutInflater mInflater;
	private Context context;
	private Activity activity;

	private LocationHelper locationHelper;
	
	/**
	 * Both constructors only keep the context, the inflater and a new LocationHelper. No buttons
	 * or managers exist until configure runs.
	 */
	public UtilityBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		locationHelper = new LocationHelper(context);
	}
	
	public UtilityBar(Context context) {
		super(context);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		locationHelper = new LocationHelper(context);
	}

			
	/**
	 * Must run after the flag and listener setters, because init reads them once to build the
	 * buttons. Each call creates a new media scanner connection, sharing helper and button
	 * container, and adds the container after any header text.
	 */
	public void configure(String commentType, String guid, String parentId){
		this.guid = guid;
		this.parentId = parentId;
		this.commentType = commentType;
		mediaScannerConnection = new MediaScannerConnection(context, mediaScanConnClient);
		sharingHelper = new SharingHelper(context);
		
		buttonContainer = new LinearLayout(context);
		buttonContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		buttonContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);	
		buttonContainer.setPadding(0, 0, 3, 0);
		
		// Header text is built only when a title was set before configure. It replaces any earlier
		// header view and goes in at index 0, to the left of the buttons.
		if(!Utils.isEmpty(headerTitle)){
			removeView(headerTxtView);
			headerTxtView = new TextView(context);
			ViewBuilder.titleText(headerTxtView, headerTitle);	
			headerTxtView.setTextColor(ThemeManager.getNavigationTextColor());
			headerTxtView.setGravity(Gravity.LEFT);
			headerTxtView.setGravity(Gravity.CENTER_VERTICAL);
			headerTxtView.setPadding(10, 0, 0, 0);
			addView(headerTxtView, 0);
		}
		
		// init runs before the container is added here, so a view that init adds to the bar itself
		// (the recent activity button) ends up ahead of the container.
		init();
		addView(buttonContainer);
	}
	
	public void setGuid(String guid){
		this.guid = guid;
	}
	
	public void setCommentButton(boolean option){
		isAddCommentButton = option;
	}
	
	public void setCommentDialogTitle(String title){
		postCommentTitle = title;
	}
	
	/**
	 * A null title is stored as "" so that the header view and getHeaderTitle never see null. If
	 * the header view already exists, its text changes at once.
	 */
	public void setHeaderTitle(String headerTitle){
		if(headerTitle == null){
			this.headerTitle = "";
		} else{
			this.headerTitle = headerTitle;
		}
		
		if(headerTxtView != null){
			headerTxtView.setText(this.headerTitle);
		}
	}
	
	public String getHeaderTitle(){
		return headerTitle == null ? "" : headerTitle;
	}
	
	public void setIsHeaderBar(boolean isHeaderBar){
		this.isHeaderBar = isHeaderBar;
	}
	
	public void setIsHomeBar(boolean isHomeBar){
		this.isHomeBar = isHomeBar;
	}
	
	public void setSharingButton(boolean option){
		isShareButton = option;
	}
	
	public void setContactButton(boolean option){
		isAddContactButton = option;
	}
	
	public void setSearchButton(boolean option){
		isSearchButton = option;
	}
		
	public void setFavoriteButton(boolean option){
		isFavoriteButton = option;
	}
	
	public void setLikeButton(boolean option){
		isLikeButton = option;
	}
	
	public void setInfoButton(boolean option){
		isInfoButton = option;
	}
	
	public void setMessageButton(boolean option){
		isMessageButton = option;
	}
	
	public void setSettingsButton(boolean option){
		isSettingsButton = option;
	}
	
	public void setRefreshButton(boolean option){
		isRefreshButton = option;
	}	
	
	public void setToggleButton(boolean option){
		isToggleButton = option;
	}
	
	public void setToggleCaption(String caption){
		toggleCaption = caption;
	}
	
	public void setRecentActivityButton(boolean option) {
		isRecentActivityButton = option;
	}
	
	public void setQRButton(boolean option) {
		isQRButton = option;
	}
	
	public void setCheckinButton(boolean option) {
		isCheckinButton = option;
	}
	
	
	public void setUploadOption(boolean option){
		isUploadPhoto = option;
	}
	
	public void setSaveOption(boolean option){
		isSaveOption = option;
	}
	
	public void setEmailOnlyOption(boolean option){
		isEmailOnlyOption = option;
	}
	
	/**
	 * Does nothing until init has built the refresh button, which needs setRefreshButton(true)
	 * before configure.
	 */
	public void setRefreshButtonVisibility(int visibility){
		if(refreshButton != null){
			refreshButton.setVisibility(visibility);
		}
	}
	
	public void setRefreshButtonEnabled(boolean enabled){
		if(refreshButton != null){
			
			// Disables the wrapper, the image and the outer layout together so all three show the
			// disabled state. Because the click listener sits on the wrapper, a disabled wrapper
			// no longer fires refreshCallback.
			refreshButton.findViewById(R.id.button_wrapper).setEnabled(enabled);
			refreshButton.findViewById(R.id.image).setEnabled(enabled);
			refreshButton.setEnabled(enabled);
		}
	}
	
	/**
	 * The action callbacks are read only when each action finishes, so they can be set at any time
	 * before then.
	 */
	public void setCommentPostingListener(OnUserActionCommentPost callback){
		commentsCallback = callback;
	}
	
	public void setSharingListener(OnUserActionSharing callback){
		sharingCallback = callback;
	}
	
	public void setImageSavingListener(OnUserActionSavingImage callback){
		imageSavingCallback = callback;
	}
	
	public void setFavoritesListener(OnUserActionFavorite callback){
		favoritesCallback = callback;
	}
	
	/**
	 * The View.OnClickListener callbacks are attached only in init. A callback set after configure
	 * is not used, and a null one leaves that button unclickable.
	 */
	public void setRefreshListener(View.OnClickListener callback){
		refreshCallback = callback;
	}

	public void setInfoListener(View.OnClickListener callback){
		infoCallback = callback;
	}
	
	public void setMessageListener(View.OnClickListener callback){
		messageCallback = callback;
	}
	
	public void setSettingsListener(View.OnClickListener callback){
		settingsCallback = callback;
	}
	
	public void setToggleListener(View.OnClickListener callback){
		toggleCallback = callback;
	}
	
	public void setRecentActivityListener(View.OnClickListener callback){
		recentActivityCallback = callback;
	}
	
	public void setQRListener(View.OnClickListener callback){
		qrCallback = callback;
	}
	
	public void setCheckinListener(View.OnClickListener callback){
		checkinCallback = callback;
	}
	
	public void setSearchListener(View.OnTouchListener callback){
		searchCallback = callback;
	}
	
	/**
	 * Sent as a form field with like and favorite requests and used to build the like URL.
	 */
	public void setController(String controller){
		this.controller = controller;
	}
	
	public void setCalendarOption(boolean option){
		isCalendarOption = option;
	}
	
	public void setCalendarItem(DataRow calendarItem){
		this.calendarItem = calendarItem;
	}
	
	public void setContactOption(boolean option){
		isContactOption = option;
	}
	
	public void setContactItem(DataRow contactItem){
		this.contactItem = contactItem;
	}
	
	public void setEmailMessage(String emailMessage){
		this.emailMessage = emailMessage;
	}
	
	/**
	 * Builds a new dialog for the id on every call and stores it in dialogs, replacing any earlier
	 * one, so dismissDialog only reaches the latest instance. An unknown id stores and returns
	 * null, and showing the dialog is left to the caller.
	 */
	public Dialog createDialog(int id){
		Dialog dialog = null;
		LayoutInflater factory = LayoutInflater.from(context);
        
        switch(id){
        	case DIALOG_POST_COMMENT:
        		View postCommentView = factory.inflate(R.layout.dialog_post_comment, null);
        		postCommentTxt = (EditText) postCommentView.findViewById(R.id.post_comment_text);
        		Button clearText = (Button) postCommentView.findViewById(R.id.clear_comment_text);
        		ImageButton photo = (ImageButton) postCommentView.findViewById(R.id.photo);
        		// The photo button is made visible and wired only when uploads are enabled.
        		if(isUploadPhoto){
        			photo.setVisibility(View.VISIBLE);
        			photo.setOnClickListener(new OnClickListener() {
        				@Override
        				public void onClick(View v) {
        					startGalleryIntent();
        				}
        			});
        		}
        		clearText.setOnClickListener(new OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				postCommentTxt.setText("");
        			}
        		});
        		
        		String title = context.getString(R.string.post_comment);
        		
        		if(!Utils.isEmpty(postCommentTitle)){
        			title = postCommentTitle;
        		}
        		
        		dialog = new AlertDialog.Builder(context)
        			.setIcon(R.drawable.icon)
        			.setTitle(title)
        			.setView(postCommentView)
        			.setPositiveButton(R.string.post, new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int whichButton) {
        					// The trimmed text is kept in a field because postComment's worker
        					// thread reads it later.
        					postCommentBody = postCommentTxt.getText().toString().trim();
        					// Empty text is accepted only when a picture uri is set. For example,
        					// "  " trims to "", and with no uri a toast is shown and nothing is
        					// posted.
        					if(Utils.isEmpty(postCommentBody) && Utils.isEmpty(uploadPictureUri)){
        						MoroToast.makeText(context, R.string.could_not_post_fanwall, Toast.LENGTH_SHORT);
        						return;
        					}
        					// Cleared only after the body has been captured, so the next dialog
        					// starts empty.
        					postCommentTxt.setText("");
        					postComment();
        				}
        			})
        			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int whichButton) {
        					postCommentTxt.setText("");
        					dismissDialog(DIALOG_POST_COMMENT);
        				}
        			})
        			.create();
        		break;
        	case DIALOG_AUTHENTICATING:
        		dialog = createProgressDialog(R.string.authenticating, false);
        		
        		break;
        	case DIALOG_SHARING:
        		dialog = createProgressDialog(R.string.sharing, false);
        	     
        		break;
	     case DIALOG_CHOOSE_SHARING_TYPE:        
		        // services holds the raw names used for dispatch and servicesTranslated holds the
		        // labels shown. Both are filled in the same order so one index selects both.
		        final ArrayList<String> services = new ArrayList<String>();	
		        final ArrayList<String> servicesTranslated = new ArrayList<String>();		       
		       
		        // Messaging is always the first entry, so index 0 always leads to email.
		        services.add(StringHelper.capitalize(context.getString(R.string.messaging)));
		        servicesTranslated.add(StringHelper.capitalize(context.getString(R.string.messaging)));
					        
		        // With the email-only option, messaging is the only entry.
		        if(!isEmailOnlyOption){	        	
			        
			        for(String shareService : confMan.getShareServices()){
			        	String shareServiceTranslated = shareService;
			        	try {
							// getIdentifier returns 0 when no string resource has the lowercased
							// name, and getString(0) then throws, so the raw name is kept as the
							// label. For example, "Twitter" is looked up as "twitter".
							int shareServiceId = context.getResources().getIdentifier(shareService.toLowerCase(), "string", context.getPackageName());
							shareServiceTranslated = context.getString(shareServiceId);
						} catch (Exception e) {
							Logger.logd(TAG, "Service name not available in string files");
						}
			        	servicesTranslated.add(shareServiceTranslated); 
			        	services.add(shareService); 
			        }
			        
			        if(isCalendarOption){
			        	servicesTranslated.add(StringHelper.capitalize(context.getString(R.string.calendar)));
			        	services.add(StringHelper.capitalize(context.getString(R.string.calendar)));            	
			        } else if(isContactOption){
			        	servicesTranslated.add(StringHelper.capitalize(context.getString(R.string.contacts)));
			        	services.add(StringHelper.capitalize(context.getString(R.string.contacts)));            		
			        }
		        }        
		        
		        // The title depends on sharingType: "like" and "app" have their own prompts and
		        // any other value uses the default.
		        int dialogTitle = R.string.want_to_share;
		        
		        if("like".equals(sharingType)){
		        	dialogTitle = R.string.want_to_share_like;
		        } else if("app".equals(sharingType)){
		        	dialogTitle = R.string.want_to_share_app;
		        }
		        
		        final String []servicesArr = new String[services.size()];
		        services.toArray(servicesArr);
		        
		        // Sized from services because both lists always have the same length.
		        final String []servicesArrTranslated = new String[services.size()];
		        servicesTranslated.toArray(servicesArrTranslated);
		        
		        dialog = new AlertDialog.Builder(context)
		        		.setIcon(R.drawable.icon)
		        		.setTitle(dialogTitle)
		        		.setSingleChoiceItems(servicesArrTranslated, -1, new DialogInterface.OnClickListener() {	
		        		    public void onClick(DialogInterface dialog, int whichButton) {	    
		        		    	// Configured service names go to socialShare, and the other
		        		    	// entries are matched case-insensitively against the labels added
		        		    	// above. For example, with services [Messaging, Twitter, Facebook,
		        		    	// Calendar], index 2 calls socialShare("Facebook") and index 3
		        		    	// calls makeCalendarEvent.
		        		    	if(confMan.getShareServices().contains(servicesArr[whichButton])){
		        		    		socialShare(servicesArr[whichButton]);
		        	    		} else if(servicesArr[whichButton].equalsIgnoreCase(context.getString(R.string.messaging))){
		    		    			email();
		    		    		} else if(servicesArr[whichButton].equalsIgnoreCase(context.getString(R.string.contacts)) && isContactOption){
		    		    			addContactEvent();
		    		    		} else if(servicesArr[whichButton].equalsIgnoreCase(context.getString(R.string.calendar))){
		    		    			makeCalendarEvent();
		    		    		}	   
		        		    	// The chooser closes after any pick, including one that matches no
		        		    	// branch.
		        		    	dismissDialog(DIALOG_CHOOSE_SHARING_TYPE);
		        		    }
		        		})
		        		.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
		        		    public void onClick(DialogInterface dialog, int whichButton) {
		        		    	dismissDialog(DIALOG_CHOOSE_SHARING_TYPE);
		        		    }
		        		})
		        		.create();
	        		
        		break;
        	case DIALOG_CHOOSE_SAVE_OR_SHARE:
		        dialog = new AlertDialog.Builder(context)
		    		.setIcon(R.drawable.icon)
		    		.setTitle(R.string.save_or_share)
		    		.setSingleChoiceItems(R.array.save_or_share, -1, new DialogInterface.OnClickListener() {	
		    		    public void onClick(DialogInterface dialog, int whichButton) {
		    		    	// Index 0 saves and index 1 shares, following the order of the
		    		    	// save_or_share array.
		    		    	if(whichButton == 0){
		    		    		saveImage();
		    		    	} else if(whichButton == 1){
		    		    		shareImage();
		    		    	}
		    		    	
		    		    	dismissDialog(DIALOG_CHOOSE_SAVE_OR_SHARE);
		    		    }
		    		})
		    		.create();
		    		
        		break;
        	case DIALOG_SAVING:
        		dialog = createProgressDialog(R.string.saving, false);
        	     
        		break;
        	case DIALOG_SCANNING:
        		dialog = createProgressDialog(R.string.scanning, false);      	     
        		break;
	     case DIALOG_CONFIRM_SAVE_FAVORITE: 
				// Built with activity, which is set only in init, so this dialog needs configure
				// to have run.
				dialog = new AlertDialog.Builder(activity)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.save_favorite_dialog_title)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The confirmation closes before saveFavorite opens the saving dialog.
							dismissDialog(DIALOG_CONFIRM_SAVE_FAVORITE);
							saveFavorite();
						}
					})
					.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dismissDialog(DIALOG_CONFIRM_SAVE_FAVORITE);
						}
					})
					.setMessage(context.getString(R.string.save_favorite_dialog_text))
					.create();
			     
         		break;     	 
        	case DIALOG_APPENDING_IMAGE:
        		// The only progress dialog here that can be cancelled. onSaveFailed tolerates its
        		// already being gone.
        		dialog = createProgressDialog(R.string.loading, true);
        	          		
         		break;         		 
        	case DIALOG_LOADING:
        		dialog = createProgressDialog(R.string.loading, false);    
        	     
        		break;
        	case DIALOG_POSTING:
        		dialog = createProgressDialog(R.string.posting, false);
        	     
        		break;
        }
        
        dialogs.put(id, dialog);
        return dialog;
	}
	
	/**
	 * Returns an indeterminate spinner with a message from resources. The cancelable flag decides
	 * whether the back key can close it.
	 */
	private ProgressDialog createProgressDialog(int text, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(getResources().getString(text));
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancelable);
		
		return dialog;
	}
	
	/**
	 * This overload leaves imgPath unchanged. The five-argument overload sets imgPath and then
	 * calls this one.
	 */
	public void setSharingParams(String sharingBody, String sharingTitle, String sharingType, String sharingSection){
		this.sharingType = sharingType;
		this.sharingBody = sharingBody;
		this.sharingTitle = sharingTitle;
		this.sharingSection = sharingSection;
	}
	
	public void setSharingParams(String sharingBody, String sharingTitle, String sharingType, String sharingSection, String imgPath){
		this.imgPath = imgPath;
		setSharingParams(sharingBody, sharingTitle, sharingType, sharingSection);		
	}
	
	/**
	 * Applies the same check as addCommentRunnable. It needs configure first, because prefMan is
	 * created in init. A user logged into neither twitter nor facebook is sent to the account
	 * screen instead of the dialog.
	 */
	public void autoStartPostComment(){
		if(!prefMan.getBooleanPreference("isLoggedInTwitter") &&
		   !prefMan.getBooleanPreference("isLoggedInFacebook")){
		   startUserAccountIntent();
		} else {
			createDialog(DIALOG_POST_COMMENT).show();
		}
	}
	
	public void setUploadPictureUri(String uri){
		uploadPictureUri = uri;
	}
	
	public void setImageToSave(String pathToImage){
		pathToImageToSave = pathToImage;
	}
	
	public void setImageToAttach(String pathToImage){
		pathToImageToAttach = pathToImage;
	}

	/**
	 * Null unless the comment button was enabled before configure.
	 */
	public LinearLayout getPostCommentButton(){
		return postCommentButton;
	}
	
	public void setCommentCount(String commentCount){
		this.commentCount = commentCount;
	}
	
	/**
	 * Reads the flags once and builds each enabled button in a fixed order: spinner, like, info,
	 * message, settings, refresh, checkin, QR, toggle, share, favorites, comment, contact, search.
	 * It casts the context to Activity, so the view must live in an activity.
	 */
	private void init(){		
		activity = (Activity) context;		
		prefMan = new PreferenceManager(context);
		confMan = ConfigurationManager.getConfig(context);
		
		// Reads the device id once for this bar. On Android this call needs the phone-state
		// permission.
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE); 
        deviceId = tm.getDeviceId(); 		
				
		String headerUrl = confMan.getHeaderBackgroundUrl();
		
		// The header image is used only for header bars with a configured URL. A cache miss falls
		// back to the theme background.
		if(Utils.isEmpty(headerUrl) || !isHeaderBar){
			this.setBackgroundDrawable(ThemeManager.getUtilityBarBackground());
		} else {   
			Bitmap bm = ImageCache.getInstance().getImage(headerUrl, context);
				
			if(bm != null){
				Drawable bd = new BitmapDrawable (bm);			
				this.setBackgroundDrawable(bd);
			} else {
				this.setBackgroundDrawable(ThemeManager.getUtilityBarBackground());
			}			
		} 
		
		//Utility bars
		this.setMinimumHeight(35);
		this.setPadding(0, 2, 2, 0);
		
		// Empties the container so that a rebuild starts with no buttons.
		if(buttonContainer != null){
			buttonContainer.removeAllViews();
		}
		
		//progress
		if(isHeaderBar){
			progress = new ProgressBar(context);
			progress.setVisibility(View.GONE);		
			LayoutParams progressParams = new LayoutParams(25, 25);
			progressParams.rightMargin = 12;
			progress.setLayoutParams(progressParams);
			buttonContainer.addView(progress); 	
		}
		
		// The like count shows a progress bar until getLike posts likeReady. The wrapper gets no
		// click listener until then.
		if(isLikeButton){
			likeButton = (LinearLayout) mInflater.inflate(R.layout.header_button, this, false);	
						
			likeButtonWrapper = (LinearLayout) likeButton.findViewById(R.id.button_wrapper);
			likeButtonWrapper.setBackgroundDrawable(ThemeManager.Button.background());
			likeButtonWrapper.setClickable(true);
			
			likeButton.setMinimumWidth(125);
			likeButtonWrapper.setMinimumWidth(125);
						
			ImageView image = (ImageView) likeButton.findViewById(R.id.image);
			LayoutParams imageParams = (LayoutParams) image.getLayoutParams();
			imageParams.width = 28;
			imageParams.height = 28;
			image.setPadding(3, 0, 0, 2);
			image.setImageResource(R.drawable.like_icon);			
			
			TextView caption = (TextView) likeButton.findViewById(R.id.caption);			
			caption.setVisibility(View.VISIBLE);
			caption.setTextColor(Color.WHITE);	
			caption.setText(R.string.like);			
			
			RelativeLayout countContainer = (RelativeLayout) likeButton.findViewById(R.id.count_container);
			countContainer.setVisibility(View.VISIBLE);
			
			likeProgressBar = (ProgressBar) likeButton.findViewById(R.id.count_progress_bar);
					
			likeCount = (TextView) likeButton.findViewById(R.id.count);
			likeCount.setText("0");
			likeCount.setTextColor(Color.BLACK);
			likeCount.setBackgroundDrawable(ThemeManager.getRoundedBackgroundWithColorAndBorder(Color.WHITE, Color.WHITE, 5.0F, null));
			
			// The fetch runs on a worker, and its result arrives later through the handler.
			getLike();
			
			buttonContainer.addView(likeButton);
		}		
		
		if(isInfoButton){
			LinearLayout infoButton = (LinearLayout) mInflater.inflate(R.layout.header_button, this, false);	
						
			LinearLayout buttonWrapper = (LinearLayout) infoButton.findViewById(R.id.button_wrapper);
			buttonWrapper.setBackgroundDrawable(ThemeManager.Button.background());
						
			ImageView image = (ImageView) infoButton.findViewById(R.id.image);
			LayoutParams imageParams = (LayoutParams) image.getLayoutParams();
			imageParams.width = 17;
			imageParams.height = 25;
			image.setImageResource(R.drawable.info_icon);
			
			if(infoCallback != null){
				buttonWrapper.setClickable(true);
				buttonWrapper.setOnClickListener(infoCallback);
			}
			
			buttonContainer.addView(infoButton);
		}
		
		if(isMessageButton){
			LinearLayout messageButton = (LinearLayout) mInflater.inflate(R.layout.header_button, this, false);	
						
			LinearLayout buttonWrapper = (LinearLayout) messageButton.findViewById(R.id.button_wrapper);
			buttonWrapper.setBackgroundDrawable(ThemeManager.Button.background());
						
			ImageView image = (ImageView) messageButton.findViewById(R.id.image);
			image.setPadding(0, 4, 0, 0);
			
			image.setImageResource(R.drawable.comment_icon);
			
			if(messageCallback != null){
				buttonWrapper.setClickable(true);
				buttonWrapper.setOnClickListener(messageCallback);
			}
			
			buttonContainer.addView(messageButton);
		}
		
		if(isSettingsButton){
			LinearLayout settingsButton = (LinearLayout) mInflater.inflate(R.layout.header_button, this, false);	
						
			LinearLayout buttonWrapper = (LinearLayout) settingsButton.findViewById(R.id.button_wrapper);
			buttonWrapper.setBackgroundDrawable(ThemeManager.Button.background());
						
			ImageView image = (ImageView) settingsButton.findViewById(R.id.image);
			image.setPadding(1, 2, 0, 0);
			
			image.setImageResource(R.drawable.settings_icon);
				
			if(settingsCallback != null){
				buttonWrapper.setClickable(true);
				buttonWrapper.setOnClickListener(settingsCallback);
			}
			
			buttonContainer.addView(settingsButton);
		}
		
		if(isRefreshButton){
			refreshButton = (LinearLayout) mInflater.inflate(R.layout.header_button, this, false);
						
			LinearLayout buttonWrapper = (LinearLayout) refreshButton.findViewById(R.id.button_wrapper);
			buttonWrapper.setBackgroundDrawable(ThemeManager.Button.background());
						
			ImageView image = (ImageView) refreshButton.findViewById(R.id.image);
			image.setScaleType(ScaleType.FIT_CENTER);
			image.setImageResource(R.drawable.refresh_icon2x);
			LayoutParams imageParams = (LayoutParams) image.getLayoutParams();			
			imageParams.width = 30;
			imageParams.height = 27;
			
			if(refreshCallback != null){
				buttonWrapper.setClickable(true);
				buttonWrapper.setOnClickListener(refreshCallback);
			}
			
			buttonContainer.addView(refreshButton);
		}
		
		if(isCheckinButton){
			LinearLayout checkinButton = (LinearLayout) mInflater.inflate(R.layout.header_button, this, false);
						
			LinearLayout buttonWrapper = (LinearLayout) checkinButton.findViewById(R.id.button_wrapper);
			buttonWrapper.setBackgroundDrawable(ThemeManager.Button.background());
						
			ImageView image = (ImageView) checkinButton.findViewById(R.id.image);
			
			image.setImageResource(R.drawable.checkin_icon2x);
			LayoutParams imageParams = (LayoutParams) image.getLayoutParams();			
			imageParams.width = 14;
			imageParams.height = 27;
			
			if(checkinCallback != null){
				buttonWrapper.setClickable(true);
				buttonWrapper.setOnClickListener(checkinCallback);
			}
			
			buttonContainer.addView(checkinButton);
		}
		
		if(isQRButton){
			LinearLayout qrButton = (LinearLayout) mInflater.inflate(R.layout.header_button, this, false);
						
			LinearLayout buttonWrapper = (LinearLayout) qrButton.findViewById(R.id.button_wrapper);
			buttonWrapper.setBackgroundDrawable(ThemeManager.Button.background());
						
			ImageView image = (ImageView) qrButton.findViewById(R.id.image);
			LayoutParams imageParams = (LayoutParams) image.getLayoutParams();
			imageParams.width = 25;
			imageParams.height = 25;
			image.setPadding(0, 2, 0, 0);
						
			image.setImageResource(R.drawable.qr_icon2x);
			
			if(qrCallback != null){
				buttonWrapper.setClickable(true);
				buttonWrapper.setOnClickListener(qrCallback);
			}
			
			buttonContainer.addView(qrButton);
		}
		
		if(isToggleButton){
			LinearLayout toggleButton = (LinearLayout) mInflater.inflate(R.layout.header_button, this, false);	
						
			LinearLayout buttonWrapper = (LinearLayout) toggleButton.findViewById(R.id.button_wrapper);
			buttonWrapper.setBackgroundDrawable(ThemeManager.Button.background());			
			// A minimum width keeps the text-only toggle button from collapsing when its caption
			// is short or null.
			buttonWrapper.setMinimumWidth(60);
			
			View image = toggleButton.findViewById(R.id.image);
			image.setVisibility(View.GONE);
			
			TextView caption = (TextView) toggleButton.findViewById(R.id.caption);			
			caption.setVisibility(View.VISIBLE);
			caption.setTextColor(Color.WHITE);	
			caption.setText(toggleCaption);	
			LayoutParams captionLp = (LayoutParams) caption.getLayoutParams();
			captionLp.leftMargin = 0;
			
			if(toggleCallback != null){
				buttonWrapper.setClickable(true);
				buttonWrapper.setOnClickListener(toggleCallback);
			}
			
			buttonContainer.addView(toggleButton);
		}
		
		if(isRecentActivityButton){
			recentActivityButton = (LinearLayout) mInflater.inflate(R.layout.header_button, this, false);
			
			LinearLayout buttonWrapper = (LinearLayout) recentActivityButton.findViewById(R.id.button_wrapper);
			buttonWrapper.setBackgroundDrawable(ThemeManager.Button.background());
						
			ImageView image = (ImageView) recentActivityButton.findViewById(R.id.image);
			LayoutParams imageParams = (LayoutParams) image.getLayoutParams();
			imageParams.width = 25;
			imageParams.height = 25;
						
			image.setImageResource(R.drawable.activity_icon2x);
							
			if(recentActivityCallback != null){
				buttonWrapper.setClickable(true);
				buttonWrapper.setOnClickListener(recentActivityCallback);
			}
			
			// Added to the bar itself, not to the container, so it sits before the container that
			// configure adds afterwards.
			addView(recentActivityButton);
		}
		
		if(isShareButton){
			shareButton = (LinearLayout) mInflater.inflate(R.layout.utility_button, this, false);
			
			ImageView image = (ImageView) shareButton.findViewById(R.id.image);
			image.setImageResource(R.drawable.share_icon2x);
			LayoutParams imageParams = (LayoutParams) image.getLayoutParams();
			imageParams.width = 33;
			imageParams.height = 31;
			
			// Clicks go to ShareCommentListener, which picks between the save-or-share dialog and
			// the share chooser.
			shareButton.setOnClickListener(new ShareCommentListener());
			
			buttonContainer.addView(shareButton);
		}
		
		if(isFavoriteButton){
			favoritesButton = (LinearLayout) mInflater.inflate(R.layout.utility_button, this, false);
			
			ImageView image = (ImageView) favoritesButton.findViewById(R.id.image);
			image.setImageResource(R.drawable.favorites_icon2x);
			LayoutParams imageParams = (LayoutParams) image.getLayoutParams();
			imageParams.width = 35;
			imageParams.height = 42;
			image.setPadding(0, 2, 0, 0);
			
			favoritesButton.setOnClickListener(new FavoritesCommentsListener());
			
			buttonContainer.addView(favoritesButton);
		}
		
		if(isAddCommentButton){
			// Header bars use the compact header button with the listener on its wrapper. Other
			// bars use the layout with a count badge and put the listener on the outer layout.
			// Both paths run addCommentRunnable.
			if(isHeaderBar){	
				postCommentButton = (LinearLayout) mInflater.inflate(R.layout.header_button, this, false);	
				
				LinearLayout commentButtonWrapper = (LinearLayout) postCommentButton.findViewById(R.id.button_wrapper);
				commentButtonWrapper.setBackgroundDrawable(ThemeManager.Button.background());
				commentButtonWrapper.setClickable(true);
				
				ImageView image = (ImageView) postCommentButton.findViewById(R.id.image);
				image.setPadding(0, 4, 0, 0);
				image.setImageResource(R.drawable.comment_icon);
				commentButtonWrapper.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						addCommentRunnable.run();
					}
				});
				
				commentButtonWrapper.setClickable(true);
				
			} else {	
				postCommentButton = (LinearLayout) mInflater.inflate(R.layout.utility_button_with_copy, this, false);	
				
				ImageView image = (ImageView) postCommentButton.findViewById(R.id.image);
				
				// The cast needs the image in utility_button_with_copy to sit inside a
				// RelativeLayout; any other parent throws here.
				RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
				imageParams.width = 32;
				imageParams.height = 30;
				
				image.setPadding(0, 2, 0, 0);				
				image.setImageResource(R.drawable.comment_icon2x);
				
				// The badge appears only for a non-empty count other than "0". For example, "3"
				// shows while "0" and "" leave it hidden.
				if(!Utils.isEmpty(commentCount) && !commentCount.equals("0")){
					TextView count = (TextView) postCommentButton.findViewById(R.id.comment_count);
					count.setVisibility(View.VISIBLE);
					count.setTextColor(Color.BLACK);				
					count.setText(commentCount);
				}
				
				postCommentButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						addCommentRunnable.run();
					}
				});
				postCommentButton.setClickable(true);
			}
			
			buttonContainer.addView(postCommentButton);	
		}
		
		if(isAddContactButton){
			addContactButton = (LinearLayout) mInflater.inflate(R.layout.utility_button, this, false);
						
			ImageView image = (ImageView) addContactButton.findViewById(R.id.image);
			image.setImageResource(R.drawable.invite_icon2x);
			LayoutParams imageParams = (LayoutParams) image.getLayoutParams();
			imageParams.width = 37;
			imageParams.height = 37;
			image.setPadding(0, 1, 0, 0);
			
			// Uses a touch listener, not a click listener, so startAddContact can drive it with
			// raw events.
			addContactButton.setOnTouchListener(new AddNewContactListener());
			
			buttonContainer.addView(addContactButton);	
		}
		
		if(isSearchButton){
			searchButton = (LinearLayout) mInflater.inflate(R.layout.utility_button, this, false);
						
			ImageView image = (ImageView) searchButton.findViewById(R.id.image);
			image.setImageResource(R.drawable.search);
			LayoutParams imageParams = (LayoutParams) image.getLayoutParams();
			imageParams.width = 37;
			imageParams.height = 37;
			image.setPadding(0, 1, 0, 0);
			
			// The search callback gets raw touch events and decides whether to consume them.
			if(searchCallback != null){
				searchButton.setOnTouchListener(searchCallback);
			}
			
			buttonContainer.addView(searchButton);	
		}
	}	
	
	/**
	 * Lets callers trigger the same login check and comment dialog as the comment button.
	 */
	public Runnable getAddCommentRunnable(){
		return addCommentRunnable;
	}
	
	public void setProgressVisibility(int visibility){
		if(progress != null){
			progress.setVisibility(visibility);
		}
	}
	
	/**
	 * Forwards a touch event into the comment button's view tree. The field is null unless the
	 * comment button was built in init.
	 */
	public void startPostingComment(MotionEvent event){
		postCommentButton.dispatchTouchEvent(event);
	}
	
	/**
	 * Forwards a touch event to AddNewContactListener. The field is null unless the contact button
	 * was built in init.
	 */
	public void startAddContact(MotionEvent event){
		addContactButton.dispatchTouchEvent(event);
	}
	
	@Override
	public void onUserLoginSuccessfully(String deviceId) {
		if(prefMan.getBooleanPreference("isLoggedInFacebook")){
			socialShare("facebook");
		}
	}

	@Override
	public void onUserLogoutSuccessfully(String deviceId) {
		// Doesn't apply
	}
	
	private void startUserAccountIntent(){
		Intent intent = new Intent(context, UserAccount.class);
		activity.startActivity(intent);
	}
	
	/**
	 * Shows the posting dialog, then builds the form on a worker. It sends a multipart upload when
	 * a picture uri is set and a plain post otherwise. commentPosted runs after either request,
	 * and the server's reply is never read.
	 */
	private void postComment(){
		createDialog(DIALOG_POSTING).show();		
		Thread t = new Thread(StringHelper.buildString(TAG, "->", "postComment()")){
			public void run(){	
				
				// Location is read when the post is sent and goes out as lat and lon text.
				Double lat = locationHelper.getLat();
				Double lon = locationHelper.getLon();	
				
				String url = confMan.getCommentsPostUrl(commentType, guid, parentId);
				
				//Create an array of name value pairs to send
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();		    	            
				params.add(new BasicNameValuePair("type_id", commentType));
				params.add(new BasicNameValuePair("app_id", confMan.getBandId()));
				params.add(new BasicNameValuePair("item_id", guid));
			    params.add(new BasicNameValuePair("parent_id", parentId));
			    params.add(new BasicNameValuePair("device_id", deviceId));
			    params.add(new BasicNameValuePair("body", postCommentBody));
			    params.add(new BasicNameValuePair("lat", Double.toString(lat)));
			    params.add(new BasicNameValuePair("lon", Double.toString(lon)));
			    
			    if(!Utils.isEmpty(uploadPictureUri)){	    	
			    	MultipartPostRequest mpr = new MultipartPostRequest(url, params, uploadPictureUri, "image");
			    	mpr.uploadPicture();
			    	uploadPictureUri = null; // posted once; the next comment has a picture only if one is picked
			    } else {	
		    		HttpClient httpClient = HttpClient.getInstance(context);
		    		// Send data
		    		httpClient.postRequest(url, params);
			    }
				
			    // Returns to the UI thread to close the dialog and notify the listener.
			    handler.post(commentPosted);
			}
		};		
		t.start();			
	}
	
	/**
	 * Resolves the name through a string resource of exactly that name when one exists, then
	 * compares it case-insensitively with four service names. A logged-in service shows the
	 * sharing dialog and shares on a worker. Otherwise the account screen opens with that service
	 * as accountType, and a name matching none of the four does nothing.
	 */
	private void socialShare(String selectedSharingOption){
    	try {
			int shareServiceId = context.getResources().getIdentifier(selectedSharingOption, "string", context.getPackageName());
			selectedSharingOption = context.getString(shareServiceId);
		} catch (Exception e) {
			Logger.logd(TAG, "Service name not available in string files");
		}
    	
    	if(selectedSharingOption.equalsIgnoreCase("twitter")){
    		if (prefMan.getBooleanPreference("isLoggedInTwitter")) {		
				createDialog(DIALOG_SHARING).show();  
				Thread thread = new Thread(StringHelper.buildString(TAG, "->", "share()")){
					public void run(){
						serverResponse = sharingHelper.shareTwitter(sharingType, sharingTitle, guid, imgPath);
						   
						handler.post(shared);
					}
				};			
				
				thread.start();
				
			} else {
				Intent intent = new Intent(context, SocialAccounts.class);
				intent.putExtra("com.zalralor.application.accountType", "twitter");
				activity.startActivity(intent);
			}
    		
    	} else if(selectedSharingOption.equalsIgnoreCase("facebook")){
    		if(prefMan.getBooleanPreference("isLoggedInFacebook")){   	
    			createDialog(DIALOG_SHARING).show();  
    			
				Thread thread = new Thread(StringHelper.buildString(TAG, "->", "share()")){
					public void run(){
						serverResponse = sharingHelper.shareFacebook(sharingType, sharingBody, sharingTitle, guid, imgPath);
						
						handler.post(shared);
					}
				};			
				
				thread.start();
			} else {
				Intent intent = new Intent(context, SocialAccounts.class);
				intent.putExtra("com.zalralor.application.accountType", "facebook");
				// Only the facebook path registers this bar for the login callback, which lets
				// onUserLoginSuccessfully retry the share.
				SocialAccounts.setLoginListener(this);
				activity.startActivity(intent);
			}    		
        } else if(selectedSharingOption.equalsIgnoreCase("weibo")){
        	// Weibo and renren logins are checked through token and expiry preference keys rather
        	// than a boolean flag.
        	if(prefMan.isLoggedIn("weibo_token", "weibo_exp")){    	
        		createDialog(DIALOG_SHARING).show(); 
        		
        		Thread thread = new Thread(StringHelper.buildString(TAG, "->", "share()")){
					public void run(){
						serverResponse = sharingHelper.shareWeibo(sharingType, sharingTitle, guid, imgPath);
						   
						handler.post(shared);
					}
				};			
				
				thread.start();
			} else {
				Intent intent = new Intent(context, SocialAccounts.class);
				intent.putExtra("com.zalralor.application.accountType", "weibo");
				activity.startActivity(intent);
			}  
			
     	} else if(selectedSharingOption.equalsIgnoreCase("renren")){
     		if(prefMan.isLoggedIn("renren_token", "renren_exp")){
     			createDialog(DIALOG_SHARING).show(); 
     			
     			Thread thread = new Thread(StringHelper.buildString(TAG, "->", "share()")){
					public void run(){
						serverResponse = sharingHelper.shareRenren(sharingType, sharingBody, sharingTitle, guid, imgPath);
						   
						handler.post(shared);
					}
				};			
				
				thread.start();
			} else {
				Intent intent = new Intent(context, SocialAccounts.class);
				intent.putExtra("com.zalralor.application.accountType", "renren");
				activity.startActivity(intent);
			}    
    	} 
	}
	
	/**
	 * The bitmap is loaded from the image cache on the worker, and saveImageInternal then runs on
	 * the same worker.
	 */
	private void saveImage(){	
		createDialog(DIALOG_SAVING).show();
		
		Thread t = new Thread(StringHelper.buildString(TAG, "->", "saveImage()")){
			public void run(){						
				bitmap = ImageCache.getInstance().getImage(pathToImageToSave, context);
								
				saveImageInternal();				
			}
		};		
		t.start();		
	}
	
	/**
	 * Same as saveImage except that it shows the cancelable appending dialog and takes the share
	 * path, so a successful scan opens the share chooser.
	 */
	private void shareImage(){	
		createDialog(DIALOG_APPENDING_IMAGE).show();
		
		Thread t = new Thread(StringHelper.buildString(TAG, "->", "shareImage()")){
			public void run(){						
				bitmap = ImageCache.getInstance().getImage(pathToImageToSave, context);
								
				saveImageForShare();	
			}
		};		
		t.start();		
	}
	
	/**
	 * Runs entirely on a worker thread, so sharingCallback is called off the UI thread. An
	 * attached image takes precedence over imgPath as the file copied to savedImageFilename;
	 * without a saved file, imgPath itself is attached.
	 */
	private void email(){
		Thread t = new Thread(StringHelper.buildString(TAG, "->", "email()")){
			public void run(){			
				if(pathToImageToAttach != null){					
					Utils.copyFile(pathToImageToAttach, savedImageFilename);
				} else if(imgPath != null){
					Utils.copyFile(imgPath, savedImageFilename);
				}
		    	
				sharingHelper.email(confMan.getAppName(), sharingTitle, sharingType, sharingSection, savedImageFilename != null ? savedImageFilename : imgPath, emailMessage);
				
				if(sharingCallback != null){
					sharingCallback.onItemShared(deviceId, guid, parentId, commentType, savedImageFilename);
				}
			}
		};
		
		t.start();				
	}
	
	/**
	 * Shows the saving dialog and posts the favorite on a worker. The success toast and the
	 * callback follow whatever the response is.
	 */
	private void saveFavorite(){
		createDialog(DIALOG_SAVING).show();
		
		Thread t = new Thread(StringHelper.buildString(TAG, "->", "saveFavorite()")){
			public void run(){		
				
				String dataSource = confMan.getFavoritesUrl(ACTION_ADD, guid);				
				
				// Add your data
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();		    	            
				params.add(new BasicNameValuePair("guid", guid));		
				params.add(new BasicNameValuePair("controller", controller));
				params.add(new BasicNameValuePair("device", deviceId));
				
				HttpClient httpClient = HttpClient.getInstance(context);
				String response = httpClient.postRequest(dataSource, params);
									
				Runnable dismissDialog = new Runnable(){
					@Override
					public void run() {
						dismissDialog(DIALOG_SAVING);	 
						
						Toast.makeText(context, context.getString(R.string.favorite_success), Toast.LENGTH_SHORT).show();
					}					
				};				   
				// The dialog closes on the UI thread, while the callback below runs on the worker
				// without waiting for it.
				handler.post(dismissDialog);
				
				if(favoritesCallback != null){
					favoritesCallback.onFavoriteSuccess(deviceId, guid, controller, response);
				}
			}
		};
		t.start();		
	}
	
	/**
	 * Does nothing when no dialog was ever built for the id.
	 */
	private void dismissDialog(int dialogId){
		Dialog d = dialogs.get(dialogId);
		
		if(d != null){
			d.dismiss();
		}
	}
	
	/**
	 * Fetches a binary property list and keeps its likes and liked values as strings. For example,
	 * a reply of {likes: 12, liked: 0} gives likes "12" and liked "0". On a parse failure or a
	 * missing key, toString on null throws and the error is logged. likeReady then never runs, so
	 * the progress bar stays and the button gets no listener.
	 */
	private void getLike(){	
		Thread t = ThreadFactory.newThread(new Runnable() {			
			@Override
			public void run() {
				String url = confMan.getLikeUrl(ACTION_LIST, guid, controller);				
				
				HttpClient client = HttpClient.getInstance(context);
				byte[] binaryData = client.getBinaryBytes(url);
				
				try{					
					// A root that is not a dictionary throws here and ends in the same catch.
					NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
					
					likes = rootDict.objectForKey(LIKES).toString();
					liked = rootDict.objectForKey(LIKED).toString();
					
					handler.post(likeReady);
				} catch (Exception e){
					Logger.loge(url, e.getMessage());
				}
			}
		}, StringHelper.buildString(TAG, "->", "getLike()"));
		
		t.start();		
	}
	
	/**
	 * isSaveForShare decides which progress dialog to close, and is then cleared for the next
	 * save. Exceptions from closing it are swallowed so the error toast is still shown.
	 */
	private void onSaveFailed(int errorMessageResId) {
		try{
			if(isSaveForShare){
				dismissDialog(DIALOG_APPENDING_IMAGE);
			} else{
				dismissDialog(DIALOG_SAVING);
			}		
		}catch(Exception e){
			//Already dismissed
		}
		isSaveForShare = false;
		
		MoroToast.makeText(context, errorMessageResId, Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
	}
	
	private void startGalleryIntent() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
	    // Any image type is accepted, and the pick comes back to the host activity under
	    // RESULT_PHOTO_PICKED.
	    photoPickerIntent.setType("image/*");
	    ((Activity) context).startActivityForResult(photoPickerIntent, RESULT_PHOTO_PICKED);
	}
	
	private void makeCalendarEvent(){		
		// Passes whatever setCalendarItem stored, which may still be null.
		sharingHelper.createCalendarEvent(calendarItem, context);		
	}
	
	private void addContactEvent(){		
		// Passes whatever setContactItem stored, which may still be null.
		sharingHelper.createContactEvent(contactItem, context);		
	}
	
	/**
	 * Posts the like on a worker and, separately, schedules the share chooser. The count is raised
	 * only on a "true" reply.
	 */
	private void saveLike(){
		Thread t = new Thread(StringHelper.buildString(TAG, "->", "saveLike()")){
			public void run(){		
				
				String dataSource = confMan.getLikeUrl(ACTION_ADD, guid, controller);				
				
				// Add your data
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();		    	            
				params.add(new BasicNameValuePair("guid", guid));		
				params.add(new BasicNameValuePair("controller", controller));
				params.add(new BasicNameValuePair("device", deviceId));
				
				HttpClient httpClient = HttpClient.getInstance(context);
				String response = httpClient.postRequest(dataSource, params);				
				
				// Any reply other than the exact string "true" leaves likes and liked unchanged,
				// and likeReady shows the unchanged count again.
				if(!Utils.isEmpty(response) && Boolean.TRUE.toString().equals(response)){
					if(!Utils.isEmpty(likes)){
						// Adds one to the current count, so likes "4" becomes "5". An empty count
						// becomes "1".
						int likeTot = Integer.parseInt(likes) + 1;
						likes = Integer.toString(likeTot);
					} else{
						likes = "1";
					}
					
					liked = "1";
				}
				
				handler.post(likeReady);
			}
		};
		t.start();
		
	    // Runs on the UI thread 1000 ms after the click, whether or not the like request has
	    // finished.
	    handler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				createDialog(DIALOG_CHOOSE_SHARING_TYPE).show();
			}
		}, 1000);
	}
	
	private void saveImageForShare(){
		try{
			// Set before anything can fail, so the failure path and the later scan both take the
			// share branch.
			isSaveForShare = true;
			// The file lives in a folder named after the band under external storage, named by the
			// absolute hash of the attach path. For example, a hash of -12345 gives
			// ".../<band>/12345.png". A null attach path or a null bitmap throws inside this try
			// and ends in saveImageFailed.
			String filename = Environment.getExternalStorageDirectory() + "/" + confMan.getBandName() + "/" + Math.abs(pathToImageToAttach.hashCode()) + SAVED_IMAGE_EXTENSION;
			 
			if(Utils.ensureFileExists(filename)){		 
				boolean success;
				// try-with-resources closes the stream before the result is checked. PNG is
				// lossless, so the quality value 100 has no effect.
				try (OutputStream outstream = new FileOutputStream(filename)) {
					success = bitmap.compress(SAVED_IMAGE_COMPRESS_FORMAT, 100, outstream);
				}
				
				if(success){
					// Stored before connecting because onMediaScannerConnected scans this exact
					// path.
					savedImageFilename = filename;
					mediaScannerConnection.connect();
				} else {
					saveImageFailed();
				}
			} else {
				saveImageFailed();
			}			
		} catch(Exception e){			
			saveImageFailed();
		}
	}
	
	/**
	 * Follows the same steps as saveImageForShare but leaves isSaveForShare false, so a good scan
	 * shows the saved toast instead of the share chooser.
	 */
	private void saveImageInternal(){
		try{
			String filename = Environment.getExternalStorageDirectory() + "/" + confMan.getBandName() + "/" + Math.abs(pathToImageToAttach.hashCode()) + SAVED_IMAGE_EXTENSION;
			 
			if(Utils.ensureFileExists(filename)){		 
				boolean success;
				try (OutputStream outstream = new FileOutputStream(filename)) {
					success = bitmap.compress(SAVED_IMAGE_COMPRESS_FORMAT, 100, outstream);
				}
				
				if(success){
					savedImageFilename = filename;
					mediaScannerConnection.connect();
				} else {
					saveImageFailed();
				}
			} else {
				saveImageFailed();
			}			
		} catch(Exception e){			
			saveImageFailed();
		}
	}
	
	/**
	 * Called from worker threads, so it posts to the handler. onSaveFailed touches dialogs and
	 * toasts, which must run on the UI thread.
	 */
	private void saveImageFailed(){
		handler.post(new Runnable(){
			@Override
			public void run() {
				onSaveFailed(R.string.error_save_failed_sdcard);				
			}			
		});		
	}
	
	private void onMediaScannerConnected(){
		// Runs on the UI thread through mediaScanConnClient. A null mime type lets the scanner
		// infer it from the .png extension.
		mediaScannerConnection.scanFile(savedImageFilename, null);
	}
	
	private void onScanCompleted(Uri uri){
		// Disconnects after every scan, so each save opens its own connection. A null uri means
		// the scanner did not add the file.
		mediaScannerConnection.disconnect();
		
		if(uri == null){
			if(isSaveForShare){
				onSaveFailed(R.string.error_append_failed);
			} else {
				onSaveFailed(R.string.error_save_failed);
			}			
		} else {	
			if(!isSaveForShare){
				// The band name fills the placeholder in the saved message so it names the folder.
				String msg = String.format(context.getString(R.string.image_saved_on_sd), confMan.getBandName());
				dismissDialog(DIALOG_SAVING);	
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			} else {
				dismissDialog(DIALOG_APPENDING_IMAGE);
				// On the share path the chooser opens next, so email can attach
				// savedImageFilename. The flag is then cleared for the next save.
				createDialog(DIALOG_CHOOSE_SHARING_TYPE).show();
				isSaveForShare = false;
			}
		}
	}
	
	/**
	 * A user logged into neither twitter nor facebook is sent to the account screen. Otherwise the
	 * comment dialog opens.
	 */
	private Runnable addCommentRunnable = new Runnable()
	{
		public void run()
		{
			if(!prefMan.getBooleanPreference("isLoggedInTwitter") &&
			   !prefMan.getBooleanPreference("isLoggedInFacebook")){
			   startUserAccountIntent();
			} else {
				createDialog(DIALOG_POST_COMMENT).show();
			}
		}
	};	
	
	/**
	 * Runs on the UI thread after getLike or saveLike. It swaps the progress bar for the count and
	 * sets a new LikeListener each time it runs.
	 */
	private Runnable likeReady = new Runnable()
	{
		public void run()
		{			
			likeCount.setText(likes);								
			likeProgressBar.setVisibility(View.GONE);			
			likeCount.setVisibility(View.VISIBLE);			
			likeButtonWrapper.setOnClickListener(new LikeListener());
		}
	};	
	
	/**
	 * Scanner callbacks arrive on another thread, so each one is posted to the handler before
	 * touching the view.
	 */
	private MediaScannerConnectionClient mediaScanConnClient = new MediaScannerConnectionClient(){
		@Override
		public void onMediaScannerConnected() {			
			// Handled on the UI thread
			handler.post(new Runnable(){
				@Override
				public void run() {
					UtilityBar.this.onMediaScannerConnected();					
				}				
			});
		}

		@Override
		public void onScanCompleted(String s, final Uri uri) {		
			// Handled on the UI thread
			handler.post(new Runnable(){
				@Override
				public void run() {
					UtilityBar.this.onScanCompleted(uri);					
				}				
			});
		}		
	};
	
	/**
	 * Runs on the UI thread after any finished post request. It notifies the listener, closes the
	 * posting dialog and stops the location updates the post used.
	 */
	private Runnable commentPosted = new Runnable()
	{
		public void run()
		{
			// Call back to listeners.
			if(commentsCallback != null)
			{
				commentsCallback.onCommentPostedSuccessfully(deviceId, guid, parentId, commentType);
			}
			
			dismissDialog(DIALOG_POSTING);
			
			locationHelper.stopLocationUpdates();
		}
	};
	
	/**
	 * Closes the sharing dialog, hands serverResponse to the listener and shows the shared toast.
	 * It runs after the helper returns, whatever that returned.
	 */
	private Runnable shared = new Runnable()
	{
		public void run()
		{			
			dismissDialog(DIALOG_SHARING);  
			
			if(sharingCallback != null){
				 
				sharingCallback.onItemShared(deviceId, guid, parentId, commentType, serverResponse);
			}			
			
			MoroToast.makeText(context, context.getString(R.string.shared), Toast.LENGTH_SHORT);
		}
	};
	
	/**
	 * Shows the favorite error toast. It touches the UI, so it has to run on the UI thread, for
	 * example through a Handler.
	 */
	public Runnable errorSavingFavorite = new Runnable()
	{
		public void run()
		{
			Toast.makeText(context, context.getString(R.string.error_saving_favorite), Toast.LENGTH_SHORT).show();
		}
	};
	
	private class FavoritesCommentsListener implements OnClickListener
	{
		@Override
		public void onClick(View v) 
		{			
			createDialog(DIALOG_CONFIRM_SAVE_FAVORITE).show();			
		}
	}

	/**
	 * The save option takes priority and offers save-or-share first. Otherwise the chooser opens
	 * directly, and the email-only flag only changes which entries it lists.
	 */
	private class ShareCommentListener implements OnClickListener
	{
		@Override
		public void onClick(View v) 
		{	
			if(isSaveOption){
				createDialog(DIALOG_CHOOSE_SAVE_OR_SHARE).show();
			} else if(isEmailOnlyOption){
				createDialog(DIALOG_CHOOSE_SHARING_TYPE).show();
			} else {
				createDialog(DIALOG_CHOOSE_SHARING_TYPE).show();
			}
		}
	}
	
	/**
	 * Hides the count behind the progress bar while it works. A liked value of "0" posts a new
	 * like, while any other value, including null, shows the count again and opens the share
	 * chooser. For example, liked "1" skips the request.
	 */
	private class LikeListener implements OnClickListener
	{
		@Override
		public void onClick(View v) 
		{	
			likeProgressBar.setVisibility(View.VISIBLE);
			likeCount.setVisibility(View.GONE);
			
			if(!Utils.isEmpty(liked) && "0".equals(liked)){
				saveLike();
			} else{			
				handler.post(new Runnable() {					
					@Override
					public void run() {
						likeProgressBar.setVisibility(View.GONE);
						likeCount.setVisibility(View.VISIBLE);
						
						createDialog(DIALOG_CHOOSE_SHARING_TYPE).show();						
					}
				});									
			}
		}
	}
	
	/**
	 * Opens the comment dialog, or the account screen when logged into neither twitter nor
	 * facebook. It returns false, so the touch is not consumed, and it runs for every touch event
	 * it receives, not only for taps.
	 */
	private class AddNewContactListener implements OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{	
			if(!prefMan.getBooleanPreference("isLoggedInTwitter") &&
			   !prefMan.getBooleanPreference("isLoggedInFacebook")){
			   startUserAccountIntent();
			} else {				
				createDialog(DIALOG_POST_COMMENT).show();
			}
			
			return false;			
		}
	}
}
