/*
 * Shows a locked item (image, title, subtitle, description) and lets the user unlock it by
 * submitting an email, by sharing, or by email followed by sharing, chosen from the lock type
 * extra. onCreate reads the intent extras, sets the current style through setStyleBits, and hides
 * the email controls or the share section to match. A valid email is posted on a background
 * thread, and emailSubmitted then parses the plist reply on the handler, calls unlock, and either
 * finishes with result 101 or fades in the share section. Each share path calls unlock, sets its
 * own result code and finishes three seconds later; if the user is not logged in, another activity
 * runs first and onActivityResult resumes the share.
 */
package com.zalralor.ChrisBrown;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LockedFileManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.SharingHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Validator;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.zalralor.streaming.MediaStreamer3;
import com.zalralor.views.AssociatedContentView;
import com.zalralor.views.ImageButton;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.MoroToast;
import com.zalralor.views.ShareAppButtonsSection;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Any lockable content "splash screen" activity, where you want to collect and submit an user's email,
 * or prompt them to share, or both.
 * The lock type ("e4m", "share" or "e4m_share") is passed in with the
 * "com.zalralor.application.lockType" extra.
 */
public class ContentUnlock extends AbstractActivity {
	/**
	 * Used as the log tag and as the prefix of the email submission thread's name.
	 */
	public static final String TAG = ContentUnlock.class.getName();
	
	/**
	 * Id for showDialog and onCreateDialog; the dialog shows itself again with this id after
	 * invalid input.
	 */
	private static final int DIALOG_SUBMIT_EMAIL = 0;
	private PreferenceManager prefMan;
	
	private AssociatedContentView view;
	private SharingHelper sharingHelper;
	private ShareAppButtonsSection shareSection;
	private MediaPlayerLayout mediaPlayer;
	private UtilityBar headerBar;
	private TextView instructions, emailDesc;
	private ImageButton submitEmailBtn;
	private LockedFileManager lockedMan;
	
	/**
	 * Set by the dialog on the UI thread before submitEmail starts the worker thread that reads
	 * it.
	 */
	private String email;
	private String guid;
	private String groupId;
	private String fileName;
	/**
	 * Written by the worker thread in submitEmail and read by emailSubmitted after handler.post;
	 * if it is null, getBytes throws and the catch shows the generic error.
	 */
	private String submitResponse;
	private String contentImageUrl;
	private String contentTitle;
	private String contentSubTitle;
	private String contentDesc;

	private ScrollView scrollView;
	
	/**The user wants to unblock this content by sending us their email.*/
	public static final int EMAIL = 1; 
	/**Share via Facebook, Twitter buttons.*/
	public static final int SHARE = 2;
	/**Allow user to unlock this track/album etc by providing an email and then share the item.*/
	public static final int EMAIL_THEN_SHARE = 4;
	
	/**
	 * Raw extra that setStyleBits compares with equals, so the extra must be present before
	 * onCreate reaches setStyleBits.
	 */
	private String lockType;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this line has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.content_unlock);
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        super.initBackground();
        
        prefMan = new PreferenceManager(context);
        lockedMan = LockedFileManager.getConfig(context);
        
        sharingHelper = new SharingHelper(context);
        
        // The header title and contentTitle both come from the same title extra.
        String artistName = extras.getString("com.zalralor.application.title");
        guid = extras.getString("com.zalralor.application.guid");
        groupId = extras.getString("com.zalralor.application.groupId");
        lockType = extras.getString("com.zalralor.application.lockType");
        fileName = extras.getString("com.zalralor.application.fileName");
        contentImageUrl = extras.getString("com.zalralor.application.img");
        contentTitle = extras.getString("com.zalralor.application.title");
        contentSubTitle = extras.getString("com.zalralor.application.subtitle");
        contentDesc = extras.getString("com.zalralor.application.description");
        
        // Needs groupId and lockType already read, and must run before the isStyleOn checks below,
        // which depend on the style it sets.
        setStyleBits();
        
        //header
        headerBar = (UtilityBar) findViewById(R.id.header_bar);
        headerBar.setIsHeaderBar(true);
        headerBar.setHeaderTitle(artistName);
        headerBar.setSharingParams("", confMan.getAppName(), "app", "Biography");
        headerBar.configure(null, null, null);
        
        // The scroll view gets a semi-transparent list colour only over a custom background image,
        // and only then is scrollView assigned.
        if (hasCustomBgImage()) {
        	scrollView = (ScrollView) findViewById(R.id.scrollview);
        	scrollView.setBackgroundDrawable(ThemeManager.getSemiTransparentDrawable(confMan.getListColorOdd()));
        }
        
        instructions = (TextView) findViewById(R.id.instructions_text);
        ViewBuilder.titleText(instructions, getString(R.string.submit_email_to_unlock));
        instructions.setTextSize(12);
        
        view = (AssociatedContentView) findViewById(R.id.associated_content_view);
        view.setContentImageUrl(contentImageUrl);
        view.setTitle(contentTitle);
        view.setSubtitle(contentSubTitle);
        view.setDetail(contentDesc);
        view.setLocked(true);
        view.init();
        
        emailDesc = (TextView) findViewById(R.id.email_explanation);
        ViewBuilder.titleText(emailDesc, getString(R.string.submit_email_to_unlock_desc));
        emailDesc.setTextSize(12);
        emailDesc.setTypeface(Typeface.DEFAULT);
        
        submitEmailBtn = (ImageButton) findViewById(R.id.submit_email_button);
        ViewBuilder.button(submitEmailBtn.getButton(), context.getString(R.string.submit_email_title), submitEmailRunnable);
        submitEmailBtn.setIcon(R.drawable.email_beveled2x);
        submitEmailBtn.setIconDimensions(35, 35, 40, 5);
        
        // In the share-only style the email button and its explanation are hidden; a group in
        // state 3 switches the instructions to the partially-unlocked text, the same text the
        // email-then-share flow shows after its email step.
        if (isStyleOn(SHARE)) {
        	submitEmailBtn.setVisibility(View.GONE);
            emailDesc.setVisibility(View.GONE);
            
            if (!Utils.isEmpty(groupId) && lockedMan.getGroupState(groupId) == 3) {
        		instructions.setText(R.string.partially_unlocked_album);
        	}
        }
        
        shareSection = (ShareAppButtonsSection) findViewById(R.id.share_app_buttons_section);
        shareSection.setParentHasBackgroundImage(false);
        // Taps in the section run facebookShareRunnable and twitterShareRunnable.
        shareSection.init(facebookShareRunnable, twitterShareRunnable);
        
        // && binds tighter than ||, so the section is hidden for EMAIL, for EMAIL_THEN_SHARE, or
        // when neither "Facebook" nor "Twitter" is among the configured share services. In
        // EMAIL_THEN_SHARE it is faded in later by fadeShareSection.
        if (isStyleOn(EMAIL) || 
        		isStyleOn(EMAIL_THEN_SHARE) || 
        		!confMan.getShareServices().contains(StringHelper.capitalize("facebook")) && 
        		!confMan.getShareServices().contains(StringHelper.capitalize("twitter"))) {
        	shareSection.setVisibility(View.GONE);
        }
        
        // startStreaming and onResume both use this player.
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reattaches the player on every resume, including the first one after onCreate.
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}
	
	/**
	 * Maps lockType to currentStyle: "e4m" gives EMAIL, "share" gives SHARE, and "e4m_share" gives
	 * SHARE when the group state is 3 and EMAIL_THEN_SHARE otherwise. Any other value leaves
	 * currentStyle unchanged. Example: "e4m_share" with an empty groupId keeps groupState at -1,
	 * so the result is EMAIL_THEN_SHARE.
	 */
	private void setStyleBits() {
		// -1 stands when there is no groupId, so the state-3 test cannot match.
		int groupState = -1;
		
		if (!Utils.isEmpty(groupId)) {
			groupState = lockedMan.getGroupState(groupId);
		}
		
		if (lockType.equals("e4m")) {
			currentStyle = EMAIL;
		} else if (lockType.equals("share") || 
				lockType.equals("e4m_share") && groupState == 3) {
			currentStyle = SHARE;
		} else if (lockType.equals("e4m_share")) {
			currentStyle = EMAIL_THEN_SHARE;
		}
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMoreBackgroundUrl();
	}
	
    /**
     * Toggles the share section: when visible it becomes INVISIBLE with fade_out, otherwise
     * VISIBLE with fade_in. The visibility is set before the animation starts, so that state
     * remains after the animation ends.
     */
    private void fadeShareSection() {
    	final boolean currentlyVisible = shareSection.getVisibility() == View.VISIBLE ? true : false;
		final Animation fade;
    	
    	if (currentlyVisible) {
    		shareSection.setVisibility(View.INVISIBLE);
    		fade = AnimationUtils.loadAnimation(context, R.anim.fade_out);
    	} else {
    		shareSection.setVisibility(View.VISIBLE);
    		fade = AnimationUtils.loadAnimation(context, R.anim.fade_in);
    	}
    	
    	shareSection.startAnimation(fade);
    }
    
    /**
     * Hides the email button and its explanation only if the button is still visible; later calls
     * change nothing.
     */
    private void animateEmailOut() {
    	boolean isEmailVisible = submitEmailBtn.getVisibility() == View.VISIBLE ? true : false;
    	
    	if (isEmailVisible) {
    		submitEmailBtn.setVisibility(View.GONE);
    		emailDesc.setVisibility(View.GONE);
    		// scrollView is only looked up when a custom background image is set
    		if (scrollView != null) {
    			scrollView.forceLayout();
    		}
    	}
    }
	
	/**
	 * Used only in EMAIL_THEN_SHARE after a successful submission: it stops the progress
	 * indicator, switches the instructions, and replaces the email controls with the share
	 * section.
	 */
	private void showShareAfterEmailSubmission() {
		headerBar.setProgressVisibility(View.GONE);
    	instructions.setText(R.string.partially_unlocked_album);
    	
		animateEmailOut();
		fadeShareSection();
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
		final EditText emailField;
        LayoutInflater factory = LayoutInflater.from(context);
        AlertDialog dialog = null;
        
        switch (id) {
	        case DIALOG_SUBMIT_EMAIL:
	        	View entryView = factory.inflate(R.layout.dialog_email, null);
	        	emailField = (EditText) entryView.findViewById(R.id.email_edit);
	            dialog = new AlertDialog.Builder(this)
		            .setIcon(R.drawable.icon)
		            .setTitle(R.string.submit_email_title)
		            .setView(entryView)
		            .setNeutralButton(R.string.submit, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	// The trimmed text must be non-empty and pass Validator; otherwise a
		                	// toast is shown and the dialog reopens 2000 ms later so the user can
		                	// try again.
		                	email = emailField.getText().toString().trim();
		                	if (!Utils.isEmpty(email) && Validator.validateEmailAddress(email)) {
		                		submitEmail();
		                	} else {
		                		MoroToast.makeText(ContentUnlock.this, context.getString(R.string.error_invalid_email), Toast.LENGTH_SHORT);
		                		handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										showDialog(DIALOG_SUBMIT_EMAIL);
									}
		                		}, 2000);
		                	}
		                }
		            })
		            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	dismissDialog(DIALOG_SUBMIT_EMAIL);
		                }
		            })
		            .create();
	            break;
        }
        
        return dialog;
    }

	/**
	 * Shows the progress indicator, then on a named worker thread posts the email as the "email"
	 * parameter to the configured URL and stores the reply. emailSubmitted is posted to the
	 * handler so the parsing and UI work happen back on the handler's thread.
	 */
	private void submitEmail() {
		headerBar.setProgressVisibility(View.VISIBLE);
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				String url = confMan.getSubmitEmailUrl();
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("email", email));
				HttpClient httpClient = HttpClient.getInstance(context);
				submitResponse = httpClient.postRequest(url, params);
				handler.post(emailSubmitted);
			}
		}, StringHelper.buildString(TAG,"->","postStatus()")).start();
	}

	/**Once the server accepts the submitted email, unlock the item and either
	 * finish or go on to the share step.*/
	private Runnable emailSubmitted = new Runnable() {
		@Override
		public void run() {
			headerBar.setProgressVisibility(View.GONE);
			try {
				// The reply must be a plist dictionary with an NSNumber "status" and an optional
				// NSString "message". A parse failure, a wrong type or a missing status all throw,
				// land in the catch and show the generic error.
				final NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(submitResponse.getBytes());
				final NSString errorMessage = (NSString) rootDict.objectForKey("message");
				final NSNumber status = (NSNumber) rootDict.objectForKey("status");
				final boolean submitSuccess = status.boolValue();
				
				if (submitSuccess) {
					// Unlocks only after the server accepts. An unlock of the whole group reports
					// false for the item itself, so the group's state counts too.
					final boolean isSuccess = unlock() || lockedMan.getGroupState(groupId) == 2;
					
					// The email-only style ends with result 101; EMAIL_THEN_SHARE keeps the
					// activity open for the share step.
					if (isSuccess) {
						if (isStyleOn(EMAIL_THEN_SHARE)) {
							showShareAfterEmailSubmission();
						} else {
						    setResult(101);
						    finish();
						}
					} else {
						showGenericError();
					}
				} else {
					// A rejected email shows the server's message when there is one; with no
					// message nothing is shown, since the progress indicator is already hidden.
					if (errorMessage != null && !Utils.isEmpty(errorMessage.toString())) {
						MoroToast.makeText(context, errorMessage.toString(), 
								Toast.LENGTH_LONG, Gravity.CENTER_VERTICAL);
					}
				}
			} catch (Exception e) {
				showGenericError();
			}
		}
    };
    
    /**
     * Each share method posts this with a 3000 ms delay.
     */
    private Runnable finishActivity = new Runnable() {
    	public void run() {
    		finish();
    	}
    };
	
	/**
	 * Shares, shows the "shared" toast, unlocks, sets result 108 and finishes three seconds later.
	 * Unlike emailSubmitted, it does not check unlock's return value.
	 */
	private void shareFacebook() {
		sharingHelper.shareFacebook("app", confMan.getAppName(), confMan.getAppName(), guid, null);
    	MoroToast.makeText(context, context.getString(R.string.shared), Toast.LENGTH_SHORT);
		unlock();
		setResult(108);
		handler.postDelayed(finishActivity, 3000);
	}

	private Runnable facebookShareRunnable = new Runnable() {
    	public void run() {
    		// A stored preference decides the path: if the flag is not set, FacebookLogin opens
    		// with request 200, and onActivityResult shares when that activity returns 106.
    		boolean isLoggedInFacebook = prefMan.getBooleanPreference("isLoggedInFacebook");
    		
    		if (isLoggedInFacebook) {
    			shareFacebook();		
    		} else {
    			Intent intent = new Intent(ContentUnlock.this, FacebookLogin.class);
    			startActivityForResult(intent, 200);	
    		}
    	}
    };
    
    /**
     * Same sequence as shareFacebook, finishing with result 105.
     */
    private void shareTwitter() {
		sharingHelper.shareTwitter("app", confMan.getAppName(), guid, null);
    	MoroToast.makeText(context, context.getString(R.string.shared), Toast.LENGTH_SHORT);
		unlock();
		setResult(105);
		handler.postDelayed(finishActivity, 3000);
	}
	
	 private Runnable twitterShareRunnable = new Runnable() {
    	public void run() {
    		// If the flag is not set, SocialAccounts opens for "twitter" with request 201, and
    		// onActivityResult shares when it returns 103.
    		boolean isLoggedInTwitter = prefMan.getBooleanPreference("isLoggedInTwitter");
    		
    		if (isLoggedInTwitter) {
    			shareTwitter();		
    		} else {
    			Intent intent = new Intent(ContentUnlock.this, SocialAccounts.class);
    			intent.putExtra("com.zalralor.application.accountType", "twitter");
    			startActivityForResult(intent, 201);	
    		}
    	}
    };
    
    /**
     * Same sequence as shareTwitter, finishing with result 113.
     */
    private void shareWeibo() {
		sharingHelper.shareTwitter("app", confMan.getAppName(), guid, null);
    	MoroToast.makeText(context, context.getString(R.string.shared), Toast.LENGTH_SHORT);
		unlock();
		setResult(113);
		handler.postDelayed(finishActivity, 3000);
	}
	
	 private Runnable weiboShareRunnable = new Runnable() {
    	public void run() {
    		// Login status comes from the token and expiry preferences; if the user is not logged
    		// in, SocialAccounts opens for "weibo" with request 205.
    		boolean isLoggedInWeibo = prefMan.isLoggedIn("weibo_token", "weibo_exp");
    		
    		if (isLoggedInWeibo) {
    			shareWeibo();		
    		} else {
    			Intent intent = new Intent(ContentUnlock.this, SocialAccounts.class);
    			intent.putExtra("com.zalralor.application.accountType", "weibo");
    			startActivityForResult(intent, 205);	
    		}
    	}
    };
	
	private Runnable renrenShareRunnable = new Runnable() {
    	public void run() {
    		// Login status comes from the token and expiry preferences; if the user is not logged
    		// in, SocialAccounts opens for "renren" with request 206.
    		boolean isLoggedInRenren = prefMan.isLoggedIn("renren_token", "renren_exp");
    		
    		if (isLoggedInRenren) {
    			shareWeibo();		
    		} else {
    			Intent intent = new Intent(ContentUnlock.this, SocialAccounts.class);
    			intent.putExtra("com.zalralor.application.accountType", "renren");
    			startActivityForResult(intent, 206);	
    		}
    	}
    };
	
	/**Shows the email entry dialog; submitting a valid email from it
	 * sends the email and unlocks this content.*/
	private Runnable submitEmailRunnable = new Runnable() {
    	public void run() {
    		showDialog(DIALOG_SUBMIT_EMAIL);
    	}
    };
    
    /**
     * Records the unlock in LockedFileManager with the file name, band id, guid, group id and lock
     * type, then unlocks and enables the view whatever that call returned. A click opens
     * MusicPreview, VideosPreview or PhotosGallery, chosen by fixed file name and passed the guid;
     * any other file name makes the click do nothing. Returns the manager's result.
     */
    private boolean unlock() {
    	final boolean unlocked = lockedMan.unlockItem(fileName, confMan.getBandId(), guid, groupId, lockType);
    	
    	// For this file name, playback also starts right away.
    	if ("mlf237459283".equals(fileName)) {
    		startStreaming();
    	}
    	
    	view.setLocked(false);
    	view.setClickable(true);
    	view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Class<?> destination = null;
				
				if ("mlf237459283".equals(fileName)) {
					destination = MusicPreview.class;
				} else if ("vlf237459283".equals(fileName)) {
					destination = VideosPreview.class;
				} else if ("plf237459283".equals(fileName)) {
					destination = PhotosGallery.class;
				}
				
				if (destination != null) {
					Intent nextActivity = new Intent(context, destination);
					nextActivity.putExtra("com.zalralor.application.guid", guid);
					nextActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        context.startActivity(nextActivity);
				}
			}
    	});
    	
    	return unlocked;
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only requests 200 and 201 are handled, and each only for its matching result code; every
    	// other combination is ignored.
    	switch(requestCode) {
	    	case 200: {
	    		if (resultCode == 106) {
	    			shareFacebook();
	    		}
	    	
	    	break;
	    	}
	    	
	    	case 201: {
	    		if (resultCode == 103) {
	    			shareTwitter();
	    		}
	    	
	    	break;
	    	}
    	}
    }
    
    
    /**
     * Shown for any parse error in the submission reply, and when unlock fails even though the
     * server accepted the email.
     */
    private void showGenericError() {
    	MoroToast.makeText(context, R.string.error_try_again, Toast.LENGTH_LONG, Gravity.CENTER_VERTICAL);
    }
	
    /**
     * Reads the item's DataRow from the extras and returns without playing anything if that row or
     * the streamer instance is missing.
     */
    private void startStreaming() {
		final DataRow item = (DataRow) extras.getSerializable("com.zalralor.application.dataRowObjects");
		if (item == null || MediaStreamer3.getInstance() == null) {
			return;
		}
		
	    try {
	    	DataRow currentTrack = mediaPlayer.getCurrentPlayingItem();
	    	String currentTitle = currentTrack == null ? null : currentTrack.getValue("title");
	    	String itemTitle = item.getValue("title");
	    	
	    	// Restarts only when a different title is playing, so the same track is not
	    	// interrupted; with no current track or title it starts. A failure here is only
	    	// logged.
	    	if (currentTitle == null || !currentTitle.equals(itemTitle)) {
    			mediaPlayer.startStreaming(item);
    			
    			// The player UI is set to state 2 only when the player is not already open.
    			if (!mediaPlayer.isPlayerOpen) {
    				mediaPlayer.setPlayerUiState(2);
    			}
    	    }
	    } catch (Exception e) {
	    	Logger.loge(TAG, e.getMessage());
	    }
	}
}
