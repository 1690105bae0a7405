package com.zalralor.ChrisBrown;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.TourPhotosDataModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Tab that shows how many photos a show has, and lets the user add one from the camera or the
 * gallery.
 */
public class TourPhotos extends AbstractListActivity {

	public static final String TAG = TourPhotos.class.getName();

	/**
	 * Request codes that tell camera and gallery results apart in onActivityResult.
	 */
	private static final int RESULT_PHOTO_TAKEN = 1000;
	private static final int RESULT_PHOTO_PICKED = 1001;
	private static final int RESULT_PHOTO_UPLOADED = 1002;
	
	private static final int DIALOG_CHOOSE_PHOTO_SOURCE = 1;
	
	private Button takePhoto;
	private String filename;
	private Uri cameraImageUri;
	
	private TourPhotosListAdapter listAdapter;
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	
	private RelativeLayout progress;

	private TextView headerText;
	private String id;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
    	setContentView(R.layout.tour_tab_detail);
    	
    	id = extras.getString("com.zalralor.application.id");
    	
    	progress = (RelativeLayout) findViewById(R.id.progress_component_large);

		LinearLayout header = (LinearLayout) findViewById(R.id.header);
	    ViewBuilder.viewListColorBackground(header, 0, hasCustomBgImage());

		headerText = (TextView) findViewById(R.id.tour_text);
    	ViewBuilder.titleText( headerText, getString(R.string.share_photo_from_this_show) );
    	        	
    	takePhoto = (Button) findViewById(R.id.tour_button);
    	ViewBuilder.button( takePhoto, getString(R.string.ADD_PHOTO), new TakePhotoButtonRunnable() );
	    
    	listAdapter = new TourPhotosListAdapter(context, id);
    	listAdapter.setListHasBackground(hasCustomBgImage());
		ViewBuilder.listView( getListView(), listAdapter );
				
    	// The feed result arrives in onDataReady or onDataError, which post to handler before
    	// touching any view.
    	getItems();
    	
    }

    
    public void getItems() {
    	progress.setVisibility(View.VISIBLE);
    	
		String url = confMan.getShowPhotosUrl( id );
		Cache.getInstance().getFeed(url, context, true, "TourPhotos", this);

    }

    @Override
    public boolean hasCustomBgImage() {
    	// The cast only holds while this activity is hosted inside TourPreview.
    	TourPreview parent = (TourPreview) getParent();
    	return parent.hasCustomBgImage();
    }
    
    private class TakePhotoButtonRunnable implements Runnable {
		@Override
		public void run() {
			showDialog(DIALOG_CHOOSE_PHOTO_SOURCE);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog;
		LayoutInflater factory = LayoutInflater.from(this);
		final View sourceChooserView;
		switch (id) {
		case DIALOG_CHOOSE_PHOTO_SOURCE:
			sourceChooserView = factory.inflate(R.layout.dialog_select_image_source, null);
			Button choosePhotoBtn;
			Button takePhotoBtn;
			choosePhotoBtn = (Button) sourceChooserView.findViewById(R.id.choose_photo_button);
			takePhotoBtn = (Button) sourceChooserView.findViewById(R.id.take_photo_button);
			
			takePhotoBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startCameraIntent();
					// The chooser is dismissed only after the camera or gallery intent has been
					// started.
					dismissDialog(DIALOG_CHOOSE_PHOTO_SOURCE);
				}
			});
			
			choosePhotoBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startGalleryIntent();
					dismissDialog(DIALOG_CHOOSE_PHOTO_SOURCE);
				}
			});
			

			alertDialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon)
					.setTitle(R.string.select_image_source)
					.setView(sourceChooserView)
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dismissDialog(DIALOG_CHOOSE_PHOTO_SOURCE);
								}
							}).create();

			return alertDialog;
		}
		return null;
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful result reloads the photo count before the request code is handled.
		if (resultCode == Activity.RESULT_OK) {
			getItems();
			switch (requestCode) {
			case RESULT_PHOTO_TAKEN:
				if (cameraImageUri != null) {
					
					// Asks the media scanner to scan the new camera file so it can show up in the
					// gallery.
					sendBroadcast(
							new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, cameraImageUri)
									);
					
					// Waits 1000 ms off the UI thread, then opens the gallery on the UI thread, so
					// the taken photo is chosen there and goes through the picked path.
					Thread t = new Thread(StringHelper.buildString(TAG, "->", "onActivityResult().startGalleryIntent()")) {
						
						public void run() {
							try {
								sleep(1000);
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										startGalleryIntent();	
									}
								});
							} catch (InterruptedException e) {
							}
						}
					};
					t.start();
				}
				break;
			case RESULT_PHOTO_PICKED:
				// Nothing is uploaded when the picker returns no URI.
				if(data.getData() != null){
					Intent i = new Intent(this, TourPhotoPreviewUpload.class);
					i.putExtra("com.zalralor.application.imageUri", data.getData().toString());
					i.putExtra("com.zalralor.application.id", id);
					startActivityForResult( i, RESULT_PHOTO_UPLOADED );
				}
				break;
			}
		}
	}
	
	private void startCameraIntent() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The name is built from the current time in milliseconds, e.g. "tour_image" + 123456 +
		// ".jpg" gives "tour_image123456.jpg".
		filename = StringHelper.buildString("tour_image", String.valueOf(System.currentTimeMillis()), ".jpg");
		cameraImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), filename));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

		try {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, RESULT_PHOTO_TAKEN);
		} catch (ActivityNotFoundException e) {
			Logger.loge(TAG, e.getMessage());
		}
	}
	
	private void startGalleryIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, RESULT_PHOTO_PICKED);
	}
    
	/**
	 * The list holds one row giving the count, e.g. "1 " + photo_added or "3 " + photos_added;
	 * zero also takes the plural string.
	 */
	private Runnable photosReady = new Runnable() {

		@Override
		public void run() {
			ArrayList<Hashtable<String,String>> result = new ArrayList<Hashtable<String,String>>();
			Hashtable<String,String> msg = new Hashtable<String, String>();
			
			String message;
			if(items.size() == 1) {
				message = getString(R.string.photo_added);
			} else {
				message = getString(R.string.photos_added);
			}
			
			msg.put("caption", StringHelper.buildString(String.valueOf(items.size()), " ", message));
			result.add(msg);
			listAdapter.setItems(result);
			progress.setVisibility(View.GONE);
			
		}
    	
    };
    
	private Runnable error = new Runnable() {

		@Override
		public void run() {
			progress.setVisibility(View.GONE);			
		}

    };

	@Override
    public void onDataError(Exception e) {
		handler.post(error);
    }
	
	@Override
    public void onDataReady(Object data) {
		TourPhotosDataModel dataModel = (TourPhotosDataModel) data;
		// items is replaced before photosReady is posted, since photosReady reads its size.
		items = dataModel.getData();
    	handler.post(photosReady);
    }
	
}
