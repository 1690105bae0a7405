/*
 * Runs the launch screen: it shows a splash image, loads app identity from preferences or a
 * bundled plist, shows a disclaimer, optionally checks a remote version and offers an APK update,
 * then loads configuration and starts parallel fetches of music, images and feeds. Control moves
 * between the UI thread (dialogs and Runnables posted to the inherited handler) and worker threads
 * from ThreadFactory. The shared InitBucket records which startup processes must finish; a watcher
 * thread polls it and, once all have finished, posts displayHome, which opens Home or HomePro and
 * writes a marker file. The steps must run in order, because later ones read fields such as appId,
 * confMan and bucket that earlier ones set.
 */
package com.zalralor.ChrisBrown;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.Cache;
import com.zalralor.cache.ImageCache;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.HomePhotosDataModel;
import com.zalralor.models.MusicDataModel;
import com.zalralor.models.RecentActivityDataModel;
import com.zalralor.streaming.MediaStreamer3;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.zalralor.views.MoroToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Main extends AbstractActivity {

	/**
	 * Log tag for this class; InitBucket also logs under it.
	 */
	public static final String TAG = Main.class.getName();
	
	/**
	 * Timeout passed to every Cache.getFeed call made during startup, in milliseconds (60,000 =
	 * one minute).
	 */
	private static final int STARTUP_TIMEOUT = 1000 * 60;
	
	/**
	 * Volatile because it is created on the UI thread in prepareInitProcesses but read and updated
	 * by fetch callbacks, worker threads and the initWatcher thread.
	 */
	private volatile InitBucket bucket;
	/**
	 * The next three fields come from the comma-separated version response parsed in appInfo, and
	 * are read later by needsUpgrade and versionUpdate.
	 */
	private String downloadUrl;
	private String packageName;	
	private String latestVersion;
	private RelativeLayout poweredByWrapper;
	private TextView poweredByText;
	private ImageView splashImage;
	private ArrayList<DataRow> homePhotos = new ArrayList<DataRow>();
	/**
	 * Volatile because OnMusicDataReadyListener replaces it from a callback, and startHomeActivity
	 * reads it on the UI thread.
	 */
	private volatile ArrayList<DataRow> startUpPlayList = new ArrayList<DataRow>();
	protected NotificationManager noteMan;
	private PreferenceManager prefMan;
	private CachePresent cachePresentObj;
	private String appId;
	private String appName;
	/**
	 * True when the marker file written after a finished startup is absent, for example on first
	 * launch; startApplication then shows a toast about downloading the custom config.
	 */
	private boolean needToDownload = false;
	
	/**
	 * Posted to the UI thread once the version info has parsed; it either asks the user to upgrade
	 * or goes straight on to loading the config.
	 */
	private Runnable infoReady = new Runnable() {
		@Override
		public void run() {
			if (needsUpgrade()) {
				upgradeDialog();
			} else {
				startApplication();
			}
		}
	};
	
	/**
	 * A failed version check does not block startup; the app simply starts with its installed
	 * version.
	 */
	private Runnable appCheckVersionError = new Runnable() {
		@Override
		public void run() {
			startApplication();
		}
	};
	
	/**
	 * Reports a failed download or install launch, then carries on with startup so the user is not
	 * stuck on the splash.
	 */
	private Runnable appUpdateError = new Runnable() {
		@Override
		public void run() {
			MoroToast.makeText(
					context, 
					getString(R.string.error_save_failed), 
					Toast.LENGTH_LONG, 
					Gravity.CENTER_VERTICAL
			);
			startApplication();
		}
	};
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag, portrait lock and title removal are applied before setContentView
        // so they affect the first layout.
        int full = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(full, full);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);	
        logStart();
        
        // Suspends Cache timeout notifications for the whole startup; displayHome turns them back
        // on.
        Cache.setSuspendTimeoutNotifications(true);
        
        prefMan = new PreferenceManager(context);
        noteMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Must run before startApplication, which reads needToDownload to decide whether to show
        // its toast.
        needToDownload = customConfigMissing();
        
        // initPoweredByGraphic also fills appId, which getAppInfo needs to build the version URL,
        // so it must run before checkForDisclaimer.
        initPoweredByGraphic();
        
        splashImage = (ImageView) this.findViewById(R.id.splash_image);
        splashImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        splashImage.setImageResource(R.drawable.splash);
		
    	// Starts the startup chain: disclaimer, then the optional version check, then config
    	// loading.
    	checkForDisclaimer();
    }

	/**
	 * Reads appId, appName and poweredBy from preferences. If any of them is empty, it parses the
	 * bundled plist asset and saves all three back, so later launches skip the parse. An empty
	 * kCertType falls back to "internal". If anything goes wrong, the exception is only logged and
	 * the fields keep whatever they held, possibly null.
	 */
	private void initPoweredByGraphic() {		
		final long start = System.currentTimeMillis();

		String poweredBy = "";
		
		try {	
			appId = prefMan.getStringPreference("appId");
			appName = prefMan.getStringPreference("appName");
			poweredBy = prefMan.getStringPreference("poweredBy");
	
			if (Utils.isEmpty(appId) || Utils.isEmpty(appName) || Utils.isEmpty(poweredBy)) {
				final InputStream is = context.getResources().getAssets().open("configuration/infoplist.xml", AssetManager.ACCESS_UNKNOWN);
				final NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(is);
				is.close();
	
				appId = rootDict.objectForKey("kBandID").toString();
				appName = rootDict.objectForKey("CFBundleDisplayName").toString();
				poweredBy = rootDict.objectForKey("kCertType").toString();
				if (Utils.isEmpty(poweredBy)) {
					poweredBy = "internal";
				}
				
				prefMan.setStringPreference("appId", appId);
				prefMan.setStringPreference("appName", appName);
				prefMan.setStringPreference("poweredBy", poweredBy);
			}
		} catch (IOException e) {
			Logger.loge(TAG, e.getMessage());
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		}
		
		// Only the value "external", in any letter case, shows the powered-by bar; the progress
		// bar's bottom margin is raised to 25 so it sits above the bar.
		if (!Utils.isEmpty(poweredBy) && "external".equalsIgnoreCase(poweredBy)) {	        
	        poweredByWrapper = (RelativeLayout) this.findViewById(R.id.powered_by);
	        poweredByWrapper.setVisibility(View.VISIBLE);
	        poweredByText = (TextView) this.findViewById(R.id.powered_by_text);
	        poweredByText.setText(getString(R.string.app_powered_by).toUpperCase());
	        poweredByText.setTextColor(Color.GRAY);
	        poweredByText.setTextSize(9);
	        
	        ProgressBar progress = (ProgressBar) findViewById(R.id.progress_bar);
	        ((RelativeLayout.LayoutParams) progress.getLayoutParams()).bottomMargin = 25;
		}
        
		final long end = System.currentTimeMillis();
		Logger.loge(TAG, StringHelper.buildString("initPoweredByGraphic() took ", String.valueOf(end - start), " ms"));
	}
	
    /**
     * The dialog is skipped when the user has already accepted, or when the use_disclaimer
     * resource is "false" in any case. Accepting stores the flag and continues. Cancelling stores
     * false and ends the whole process, so the dialog shows again on the next launch.
     */
    private void checkForDisclaimer() {
    	if (prefMan.getBooleanPreference("hasAcceptedDisclaimer") || "false".equalsIgnoreCase(getString(R.string.use_disclaimer))) {
			preStartApplication();
		} else {
		Dialog dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)	
			.setMessage(R.string.application_disclaimer_text)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					prefMan.setBooleanPreference("hasAcceptedDisclaimer", true);
		        	preStartApplication();
		        }
		    })
		    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) { 
		        	prefMan.setBooleanPreference("hasAcceptedDisclaimer", false);
					dialog.dismiss();
					finish();
					System.exit(0);
		        }
		    })
		    .create();
			dialog.show();
		}
	}

	/**
	 * The check_version resource set to "false" skips the network version check entirely.
	 */
	private void preStartApplication() {
		if ("false".equalsIgnoreCase(getString(R.string.check_version))) {
			startApplication();
		} else {
			getAppInfo();
		}
	}
	
	private void getAppInfo() {        
        final Thread t = ThreadFactory.newThread(appInfo, StringHelper.buildString(TAG, "->", "getAppInfo()"));
        t.start();
    }
	
    /**
     * Runs on a worker thread. It expects a body of the form
     * downloadUrl,latestVersion,packageName. For example, "u,2.1,p" sets downloadUrl="u",
     * latestVersion="2.1" and packageName="p". A body with fewer than three parts throws on
     * indexing; the catch handles this like any other failure and posts appCheckVersionError.
     */
    private Runnable appInfo = new Runnable() {
        @Override
		public void run() {
        	try {
        		final String url = StringHelper.buildString(getString(R.string.launcher_info_url), appId);
        		HttpClient httpClient = HttpClient.getInstance(context);
        		String[] tokens = httpClient.makeHttpGetRequestGetString(url).split(",");
	        	if (tokens != null) {
		        	downloadUrl = tokens[0];
		        	latestVersion = tokens[1];
		        	packageName = tokens[2];
		        	
		            // Results are posted to the handler because the next steps show dialogs or
		            // start threads from the UI thread.
		            handler.post(infoReady);
	        	} else {
	        		handler.post(appCheckVersionError);
	        	}
        	} catch (Exception e) {
            	Logger.logd(TAG, e.getMessage());
                handler.post(appCheckVersionError);
            } 
        }
    };
			
    /**
     * Looks up the installed version name of the package named in the version response, and
     * returns the result of Utils.compareVersion on the installed and latest versions. If that
     * package isn't installed, NameNotFoundException makes the method return true, so the update
     * is offered.
     */
    public boolean needsUpgrade() {
    	boolean needsUpgrade = false;
    	PackageInfo packageInfo;
    	
    	try {
			packageInfo = getPackageManager().getPackageInfo(packageName, 0);
			String currentVersion = packageInfo.versionName;
			needsUpgrade = Utils.compareVersion(currentVersion, latestVersion);				
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logd(TAG, e.getMessage());
			needsUpgrade = true;
		}
    	
    	return needsUpgrade;
    }
    
    /**
     * "OK" starts the APK download on a worker thread; "No thanks" dismisses the dialog and goes
     * on with normal startup.
     */
    public void upgradeDialog() {
        String dialogMessage = getString(R.string.application_download_text);
        Dialog dialog = new AlertDialog.Builder(this)
    	.setIcon(R.drawable.icon)		
    	.setMessage(dialogMessage)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	getUpdate();
            }
        })
        .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) { 
				dialog.dismiss();
				startApplication();
            }
        })
        .create();
    	
    	dialog.show();
    }
    
    private void getUpdate() {        
        final Thread t = ThreadFactory.newThread(versionUpdate, StringHelper.buildString(TAG, "->", "getUpdate()"));
        t.start();
    }
    
    /**
     * Downloads downloadUrl into the download folder on external storage, then asks the package
     * installer to open it. The file name is the text after the last '/', so ".../app.apk" is
     * saved as "app.apk". Any IOException during the download, or any exception while starting the
     * installer, posts appUpdateError.
     */
    private Runnable versionUpdate = new Runnable() {
        @Override
		public void run() {
            try {
                URL url = new URL(downloadUrl);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();

                final String appApk = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
                final String PATH = Environment.getExternalStorageDirectory() + "/download/";
                File file = new File(PATH);
                file.mkdirs();
                
                File outputFile = new File(file, appApk);
                FileOutputStream fos = new FileOutputStream(outputFile);

                InputStream is = c.getInputStream();

                // Copies the stream in 1 KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                int len1 = 0;
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }
                fos.close();
                is.close();
                
                // disconnecting
                c.disconnect();
                
                try {
                	final Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Rebuilds the same path the file was written to, and uses the APK MIME type
                    // so the intent resolves to the installer.
                    intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + appApk)), "application/vnd.android.package-archive");
                    Main.this.startActivityForResult(intent, 0);                
                } catch (Exception e) {
                	Logger.logd(TAG, e.getLocalizedMessage());
                    handler.post(appUpdateError);
                }
                
            } catch (IOException e) {
                Logger.logd(TAG, e.getLocalizedMessage());
                handler.post(appUpdateError);
            }
        }
    };
    
    /**
     * Any return from the installer, whatever the request or result code, continues startup, so an
     * install that was cancelled still leads into the app.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		startApplication();
	}    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu on the splash screen.
		return(false);
	}
	
	@Override
	public boolean onSearchRequested() {
		return (false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the splash bitmap reference when the screen is destroyed.
		splashImage.setImageBitmap(null);
		System.gc();
	}
	
	@Override
	public void onBackPressed() {
		// Leaving the splash clears all of the app's notifications and ends the process, not just
		// this activity.
		noteMan.cancelAll();
		finish();
		System.exit(0);
	}
	
	/**
	 * Loads the config on a worker thread; the toast below is shown immediately on the calling
	 * thread and does not wait for the load.
	 */
	private void startApplication() {
        final Thread t = ThreadFactory.newThread(initConfig, StringHelper.buildString(TAG, "->", "startApplication()"));
        t.start();
		
		if (needToDownload) {
			final String toastText = getString(R.string.downloading_custom_config);
			MoroToast.makeText(
					context, 
					toastText, 
					Toast.LENGTH_LONG, 
					Gravity.CENTER_VERTICAL
			);
		}
	}
	
    /**
     * Runs on the UI thread after the config has loaded. prepareInitProcesses must come before the
     * fetch calls: it creates the bucket they mark, and markComplete drops any process that was
     * not registered first. Some fetches start their own threads and some complete at once. The
     * watcher thread starts last and waits for every registered process.
     */
    private Runnable postConfigInit = new Runnable() {
        @Override
		public void run() {
        	// The stats request runs on its own thread and its response is ignored; the bucket
        	// doesn't track it.
        	final Thread t = ThreadFactory.newThread(asyncAppStats, StringHelper.buildString(TAG, "->", "postConfigInit.asyncAppStats"));
            t.start();
        	
        	prepareInitProcesses();
        	
            getMusicOptions();
            
            getBandInfo();
        	
            checkForDynamicConfig();
            
            getBackgroundImage();
            getHomeGallery();
            getHeaderImage();
            getButtonGridBackground();
            getRecentActivity();
                	
        	final Thread initWithinTimeThread = ThreadFactory.newThread(initWatcher, StringHelper.buildString(TAG, "->", "initWatcher"));
            initWithinTimeThread.start();
        }
    };
    
    /**
     * Polls the bucket once a second. It has no deadline of its own, so it waits as long as some
     * registered process is still unmarked; an interrupt only skips to the next check.
     */
    private Runnable initWatcher = new Runnable() {
        @Override
		public void run() {
        	while (!bucket.isComplete()) {
    			try {
    				Thread.sleep(1000);
    			} catch (InterruptedException e) {
                    // continue
    			}
        	}
        	
        	logFinish();
        	handler.post(displayHome);
        }
    };
        
    /**
     * initConfig() is expected to set confMan. If it is still null afterwards, the error path runs
     * instead of the fetches.
     */
    private Runnable initConfig = new Runnable() {
        @Override
		public void run() {
        	initConfig();
	        
	        if (confMan == null) {
	        	handler.post(appInitError);
	        } else {
	        	handler.post(postConfigInit);
	        }
        }
    };
    
    /**
     * Shows the error, then closes the activity after 8,000 ms (8 seconds) so the user can read
     * it.
     */
    private Runnable appInitError = new Runnable() {
        @Override
		public void run() {
        	MoroToast.makeText(context, R.string.error_loading_app, Toast.LENGTH_LONG, Gravity.CENTER_VERTICAL);
        	handler.postDelayed(quitApp, 1000 * 8);
        }
    };
    
    /**
     * Registers the processes the watcher must wait for. Every tier gets four. Tier 2 adds the
     * button grid background and header image, for six in total. For example, tier 1 needs 4 marks
     * and tier 2 needs 6. BAND_INFO and RECENT_ACTIVITY are never registered, so their marks are
     * ignored.
     */
    private void prepareInitProcesses() {
    	bucket = new InitBucket();
    	bucket.addProcessToStartup(InitProcesses.MUSIC_AUTOPLAY_LIST);
    	bucket.addProcessToStartup(InitProcesses.BACKGROUND_IMAGE);
    	bucket.addProcessToStartup(InitProcesses.HOME_GALLERY);
    	bucket.addProcessToStartup(InitProcesses.DYNAMIC_CONFIG);
    	
    	int tier = confMan.getTier();
		switch(tier) {
			case 2:	// add tier two startup processes
		    	bucket.addProcessToStartup(InitProcesses.BUTTON_GRID_BACKGROUND);
		    	bucket.addProcessToStartup(InitProcesses.HEADER_IMAGE);
		    	break;
			default:
				break;
		}
    }
    
    private Runnable quitApp = new Runnable() {
        @Override
		public void run() {
        	Main.this.finish();
        }
    };
	
    /**
     * Fire-and-forget GET to the band URL; the response is discarded.
     */
    private Runnable asyncAppStats = new Runnable() {
		@Override
		public void run() {
			HttpClient httpClient = HttpClient.getInstance(context);
			String bandUrl = confMan.getBandUrl();
			httpClient.makeHttpGetRequestGetString(bandUrl);
		}
	};
	
	/**
	 * Returns true when no file with this name exists in the app's cache directory. markInit
	 * writes an object under the same name after a startup that completed.
	 */
	private boolean customConfigMissing() {	
		final String filename = "cachePresent5894";	
		final String path = context.getCacheDir().getAbsolutePath();
		final String fullPath = StringHelper.buildString(path, "/", filename);	
		final File file = new File(fullPath);
		
		if (file.exists()) {
			return false;
		} else {
			return true;
		}
	}
	
	private void logStart() {
		Logger.loge(TAG, "********************** BEGINNING INIT **********************");
		
	}

	private void logFinish() {
		Logger.loge(TAG, "************************ END INIT ************************");
		
	}
	    
    /**
     * Without a music section, both player flags are cleared and the process is marked complete at
     * once, so the watcher doesn't wait on it. Otherwise OnMusicDataReadyListener marks it when
     * the feed arrives or fails.
     */
    private void getMusicOptions() {
    	if (confMan.isMusicSection()) {
Logger.loge(TAG, "Getting music options");
    		prefMan.setBooleanPreference("is_player_include", true);
    		final String url = confMan.getMusicUrl("0", "nolock");
    		Cache.getInstance().getFeed(url, context, false, "Music", new OnMusicDataReadyListener(), STARTUP_TIMEOUT);
    	} else {
    		prefMan.setBooleanPreference("is_music_at_startup", false);
    		prefMan.setBooleanPreference("is_player_include", false);
    		bucket.markComplete(InitProcesses.MUSIC_AUTOPLAY_LIST);
    	}
    }
    
    /**
     * The image list is empty when bio_img is blank. The key passed is BAND_INFO, which is not
     * registered, so the bucket ignores its completion.
     */
    private void getBandInfo() {
Logger.loge(TAG, "Getting band info");
    	final DataRow item = confMan.getBandData();
    	final List<String> urls = new ArrayList<String>(1);
    	final String val = item.getValue("bio_img");
        if (!Utils.isEmpty(val)) {
            urls.add(val);
        }
        ImageCache.getInstance().put(urls, context, true, bucket, InitProcesses.BAND_INFO);
    }
    
    /**
     * A blank background URL has nothing to fetch, so the process is marked complete directly.
     */
    private void getBackgroundImage() {
Logger.loge(TAG, "Getting background image");
        String homeBgUrl = confMan.getLauncherBackgroundUrl();
        if (!Utils.isEmpty(homeBgUrl)) {
        	final List<String> l = Arrays.asList(new String[]{homeBgUrl});
            ImageCache.getInstance().put(l, context, true, bucket, InitProcesses.BACKGROUND_IMAGE);
        } else {
        	bucket.markComplete(InitProcesses.BACKGROUND_IMAGE);
        }
    }

    private void getRecentActivity() {
    	Logger.loge(TAG, "Getting Recent Activity for the initial AppWidget load");
        String activityUrl = confMan.getRecentActivityUrl();
        // Passes this activity as the context and is not tracked by the bucket; the listener saves
        // the result to a file for the widget.
        Cache.getInstance().getFeed(activityUrl, this, true, "RecentActivity", new OnRecentActivityDataReadyListener(), STARTUP_TIMEOUT);
    }
    
    /**
     * Below tier 2 this process is not registered, so marking it complete has no effect on the
     * bucket count.
     */
    private void getButtonGridBackground() {
Logger.loge(TAG, "Getting button grid background");
    	if (confMan.getTier() == 2) {
	        String gridBgUrl = confMan.getGridBackgroundUrl();
	        if (!Utils.isEmpty(gridBgUrl)) {
	        	final List<String> l = Arrays.asList(new String[]{gridBgUrl});
	            ImageCache.getInstance().put(l, context, true, bucket, InitProcesses.BUTTON_GRID_BACKGROUND);
	        } else {
	        	bucket.markComplete(InitProcesses.BUTTON_GRID_BACKGROUND);
	        }
    	} else {
    		bucket.markComplete(InitProcesses.BUTTON_GRID_BACKGROUND);
    	}
    }
    
    /**
     * Runs on a worker thread. It fetches the small header image only for tier 2 with launcher
     * data present; every other case marks the process complete so the watcher can finish.
     */
    private void getHeaderImage() {
    	final Thread t = ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				Logger.loge(TAG, "Getting header image");
		    	if (confMan.getTier() == 2 && confMan.getLauncherData() != null) {
			        String headerUrl = confMan.getLauncherData().getValue("header_image_small");
			        if (!Utils.isEmpty(headerUrl)) {
			        	final List<String> l = Arrays.asList(new String[]{headerUrl});
			            ImageCache.getInstance().put(l, context, true, bucket, InitProcesses.HEADER_IMAGE);
			        } else {
			        	bucket.markComplete(InitProcesses.HEADER_IMAGE);
			        }
		    	} else {
		    		bucket.markComplete(InitProcesses.HEADER_IMAGE);
		    	}	
			}
    	}, StringHelper.buildString(TAG, "->", "getHeaderImage()"));
    	t.start();
    }
    
    /**
     * OnGalleryDataReadyListener marks HOME_GALLERY complete, so startup waits on this feed.
     */
    private void getHomeGallery() {
Logger.loge(TAG, "Getting home gallery");
    	final String url = confMan.getHomePicturesUrl();
		Cache.getInstance().getFeed(url, context, false, "Home", new OnGalleryDataReadyListener(), STARTUP_TIMEOUT);
    }
    
    /**
     * Runs on the UI thread once every registered process is done. It restores Cache timeout
     * notifications, closes the splash, opens the home screen and writes the marker file in the
     * background, so later launches skip the download toast.
     */
    private Runnable displayHome = new Runnable() {
        @Override
		public void run() {
        	Cache.setSuspendTimeoutNotifications(false);
        	finish();
        	startHomeActivity();
        	
        	final Thread noCacheT = ThreadFactory.newThread(markInit, StringHelper.buildString(TAG, "->", "displayHome"));
            noCacheT.start();
        }
    };
    
    private Runnable markInit = new Runnable() {
		@Override
		public void run() {
			// Stores the empty marker object under the name customConfigMissing looks for.
			FileSystemAccessor.getInstance().putObjectToCache(context, "cachePresent5894", cachePresentObj);
		}
	};

    /**
     * Replaces homePhotos with the feed's rows. Only the first image is tracked by the bucket, so
     * the home screen waits on one image; the rest load two seconds later on another thread,
     * outside the bucket.
     */
    private class OnGalleryDataReadyListener extends OnDataReadyAdapter {
    	@Override
        public void onDataReady(Object data) {
			final HomePhotosDataModel dataModel = (HomePhotosDataModel) data;
			homePhotos.clear();
			homePhotos.addAll(dataModel.getPhotosDataRow());
			
			// an empty gallery has nothing to fetch, so the init must not wait on it
			if (homePhotos.isEmpty()) {
				bucket.markComplete(InitProcesses.HOME_GALLERY);
				return;
			}
			
			final List<String> first = new ArrayList<String>(1);
			final String firstUrl = homePhotos.get(0).getValue("img");
			first.add(firstUrl);
        	ImageCache.getInstance().put(first, context, true, bucket, InitProcesses.HOME_GALLERY);
        	
        	final Thread t = ThreadFactory.newThread(subsequentHomeImages, StringHelper.buildString(TAG, "->", "subsequentHomeImages"));
            t.start();
        }
        
        @Override
        public void onDataError(Exception e) {
        	// A failed gallery feed still marks the process, so startup continues with an empty
        	// gallery.
        	Logger.loge(TAG, "ERROR: Home gallery");
        	bucket.markComplete(InitProcesses.HOME_GALLERY);
        }
    }
    
    /**
     * Runs only after the gallery listener found at least one photo, so removing index 0 is valid.
     * For example, 5 rows give 5 URLs; the first is dropped because it was already fetched,
     * leaving 4. The 2-second pause gives the tracked first image a head start.
     */
    private Runnable subsequentHomeImages = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(1000 * 2);
			} catch (InterruptedException e) {
				// continue
			}
			
			final List<String> urls = new ArrayList<String>(homePhotos.size() - 1);
			for (DataRow row : homePhotos) {
				urls.add(row.getValue("img"));
			}
			urls.remove(0); // will be the very first one we grabbed
			
			ImageCache.getInstance().put(urls, context, true);
		}
	};
    
    /**
     * Tier 2 opens HomePro and any other tier opens Home. The gallery rows are passed as a
     * serializable extra so the home screen doesn't need to fetch them again.
     */
    private void startHomeActivity() {
Logger.loge(TAG, "Starting home activity");
    	Intent homeIntent;
    	if (confMan.getTier() == 2) {
    		homeIntent = new Intent(this, HomePro.class);
    	} else {
    		homeIntent = new Intent(this, Home.class);
    	}
		final Bundle extra = new Bundle();
		extra.putSerializable("com.zalralor.application.dataRowObjects", homePhotos);
        homeIntent.putExtras(extra);
		startActivity(homeIntent);
		// the one player plays the start-up tracks as the home screen opens, its bar open on them
		if (confMan.isMusicAtStartUp()) {
			prefMan.setBooleanPreference("is_player_open", true);
			// Streams the list the music listener saved, using the same music URL that
			// getMusicOptions fetched.
			MediaStreamer3.getInstance(confMan.getMusicUrl("0", "nolock"), getApplicationContext()).startStreaming(startUpPlayList);
		}
    }
    
	/**
	 * The startup flag is true only when the feed returned at least one start-up track. On success
	 * or error the process is marked, so the watcher never waits on a failed music feed.
	 */
	private class OnMusicDataReadyListener extends OnDataReadyAdapter {
		@Override
		public void onDataReady(Object data) {
			final MusicDataModel musicDataModel = (MusicDataModel) data;
			startUpPlayList = musicDataModel.getStartUpMusic();
			prefMan.setBooleanPreference("is_music_at_startup", startUpPlayList.size() > 0);
			bucket.markComplete(InitProcesses.MUSIC_AUTOPLAY_LIST);
		}
		
		@Override
		public void onDataError(Exception e) {
			prefMan.setBooleanPreference("is_music_at_startup", false);
			Logger.loge(TAG, "ERROR: Music options");
			bucket.markComplete(InitProcesses.MUSIC_AUTOPLAY_LIST);
		}
	}
	
	/**
	 * On success it only saves a non-null model to "recent_activity"; the error path marks
	 * RECENT_ACTIVITY, which the bucket ignores because it is never registered.
	 */
	private class OnRecentActivityDataReadyListener extends OnDataReadyAdapter {
        @Override
		public void onDataReady(Object data) {
        	RecentActivityDataModel activityDataModel = (RecentActivityDataModel) data;
        	if (activityDataModel != null) {
        		FileSystemAccessor.getInstance().putObjectToFile(context, "recent_activity", activityDataModel);
        	}
        }
        
        @Override
        public void onDataError(Exception e) {
        	Logger.loge(TAG, "ERROR: Recent Activity");
        	bucket.markComplete(InitProcesses.RECENT_ACTIVITY);
        }
    }
	
	/**
	 * Runs on a worker thread. For tier 2 it requests each tab's button image through getImage and
	 * its icon through put; the button image value is not used here. On every tier it then stores
	 * the band name and marks DYNAMIC_CONFIG complete.
	 */
	private void checkForDynamicConfig() {
		final Thread t = ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				if (confMan.getTier() == 2) {
					final ArrayList<DataRow> tabs = confMan.getTabData();
					for (DataRow tab : tabs) {
						String val = tab.getValue("button_image_url");
						if (!Utils.isEmpty(val)) {
							ImageCache.getInstance().getImage(val, context);
						}
						val = tab.getValue("icon_image_url");
						if (!Utils.isEmpty(val)) {
							final List<String> l = Arrays.asList(new String[]{val});
				        	ImageCache.getInstance().put(l, context, true);
						}
					}
				}
				
				prefMan.setStringPreference("bandName", confMan.getBandName());
				bucket.markComplete(InitProcesses.DYNAMIC_CONFIG);
			}			
		}, StringHelper.buildString(TAG, "->", "checkForDynamicConfig()"));
		t.start();
	}
	
	/**
	 * Keys for startup work; only those added through addProcessToStartup count toward completion.
	 */
	public enum InitProcesses {
        MUSIC_AUTOPLAY_LIST,
        BACKGROUND_IMAGE,
        HOME_GALLERY,
        BAND_INFO,
        DYNAMIC_CONFIG,
        BUTTON_GRID_BACKGROUND,
        HEADER_IMAGE,
        RECENT_ACTIVITY
    }
	
	/**
	 * Completion is judged by comparing set sizes. Because completed only accepts registered
	 * processes and is a set, a duplicate mark counts once and an unregistered mark counts not at
	 * all, so the sizes match exactly when every registered process is done.
	 */
	public static class InitBucket {
		
		private volatile Set<InitProcesses> toBeCompleted = new HashSet<InitProcesses>();
		private volatile Set<InitProcesses> completed = new HashSet<InitProcesses>();
		
		/**
		 * Ignores processes that were never registered, so calls from fetches that were not
		 * tracked cannot end the wait early.
		 */
		public synchronized void markComplete(InitProcesses process) {
Logger.loge(Main.TAG, StringHelper.buildString("Moro process marked completed: ", process.toString().toLowerCase()));
			if (toBeCompleted.contains(process)) {
				completed.add(process);
			}
		}
		
		/**
		 * Not synchronized; it is called only in prepareInitProcesses, before any fetch that marks
		 * completion has started.
		 */
		public void addProcessToStartup(InitProcesses process) {
			toBeCompleted.add(process);
		}
		
		/**
		 * Also logs the finished processes as a comma-separated list when debug logging is on,
		 * which happens on each poll by initWatcher.
		 */
		public synchronized boolean isComplete() {
			
			if (Logger.isDebugOn()) {
		        final StringBuilder sb = new StringBuilder();
				Iterator<InitProcesses> itr = completed.iterator(); 
				while (itr.hasNext()) { 
					sb.append(itr.next().toString().toLowerCase());
					if (itr.hasNext()) {
						sb.append(", ");
					}
				}
Logger.loge(Main.TAG, StringHelper.buildString("Moro init processes completed: ", String.valueOf(completed.size()), " -> ", sb.toString()));
			}
			
			return completed.size() == toBeCompleted.size();
		}
	}
	
	/**
	 * Empty object written as the startup marker; customConfigMissing only checks whether the file
	 * exists and never reads its content.
	 */
	private static class CachePresent {

		private CachePresent() {
			super();
		}
	}
}
