/*
 * Runs a camera screen that takes a photo and merges it with a frame image, then saves, posts and
 * shares the result. The camera opens once the preview surface exists, and the take button's
 * callback decodes, rotates and merges the shot with the framed preview, then stops the preview.
 * The third button first saves the merged bitmap as a JPEG and registers it with the media store
 * and scanner; after a save it is rebound to sharing. Posting uploads the saved file on a worker
 * thread and then opens sharing.
 */
package com.zalralor.ChrisBrown;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalralor.browserscanner.CameraManager;
import com.zalralor.browserscanner.FinishListener;
import com.zalralor.cache.ImageCache;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.MultipartPostRequest;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.MoroToast;
import com.zalralor.views.UtilityBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Photocards extends AbstractActivity implements SurfaceHolder.Callback, MediaScannerConnection.MediaScannerConnectionClient {
	public static final String TAG = Photocards.class.getName();
	public static final int DIALOG_POST_PHOTO = 0;
	public static final int DIALOG_UPLOADING = 1;
	
	private SurfaceView surfaceView;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onResume uses it to decide whether
     * the camera can open straight away.
     */
    private boolean hasSurface;
    
    private RelativeLayout previewContainer;
    private MediaScannerConnection mediaScannerConnection;
    /**
     * Absolute path of the last saved JPEG; the media scanner, upload and sharing steps all read
     * it, so they only work after a save.
     */
    private String savedImageFilename;
    /**
     * Set by the picture callback and written out by the save step.
     */
    private Bitmap combined;
    private Button takePicBtn; 
    private Button shareBtn;
    private Button retakeBtn;
    private RelativeLayout buttonsContainer;
    private RelativeLayout resultContainer;
    
    /**
     * Bound to the take button; the JPEG arrives later in jpegCallback, and no raw or shutter
     * callbacks are passed.
     */
    private Runnable takePic = new Runnable() {
		public void run() {
			CameraManager.get().takePicture(null, null, jpegCallback);
		}
	};
	 
	private Runnable retakePic = new Runnable() {
		
		public void run() {
			// A save rebinds the third button to sharing, so retaking puts it back to saving
			// before the preview restarts and the take button returns.
			ViewBuilder.updateButton(shareBtn, getString(R.string.save), save );
			CameraManager.get().startPreview();
			resultContainer.setBackgroundDrawable(null);
			showTakeButton();
		}
	};
    
    private Runnable save = new Runnable () {
    	public void run () {
    		try {
    			Date currentDate = new Date();
    			// The name is the capture time to the second, fourteen digits plus .jpg, inside a
    			// folder named after the band on external storage; two saves in the same second
    			// target the same file.
    			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");	      
    			String filepath = StringHelper.buildString(Environment.getExternalStorageDirectory().toString(),"/",confMan.getBandName(),"/");
    			String filename = StringHelper.buildString(dateFormatter.format(currentDate),".jpg");
    			String fullfilepath = StringHelper.buildString(filepath,filename);
    			
    			// If the file cannot be ensured, nothing is written and the save-failed message shows.
    			if ( Utils.ensureFileExists(fullfilepath) ) { 
    				File file = new File(fullfilepath);		
    				OutputStream outstream = new FileOutputStream(file);
    				try {
    					// Quality 100 is the highest JPEG quality; the finally block closes the
    					// stream even if compression or flushing throws, and the outer catch then
    					// reports the failure.
    					combined.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
    					outstream.flush();
    				} finally {
    					outstream.close();
    				}
    				MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
    				savedImageFilename = file.getAbsolutePath();
    				// connect leads to onMediaScannerConnected, which scans savedImageFilename, so
    				// the path must be stored first.
    				mediaScannerConnection.connect();
    				handler.post(imageSaved);
    			} else
    				savePicFailed();
    		} catch (Exception e) {
    			Logger.logd(TAG, e.getMessage());
    			savePicFailed();
    		}
    	}
    };
    
    private Runnable imageSaved = new Runnable () {		
		public void run() {
			// Calling onCreateDialog directly builds a fresh dialog each time instead of one kept
			// by showDialog.
			onCreateDialog(DIALOG_POST_PHOTO).show();
			// From now on the third button shares the saved file instead of saving again.
			ViewBuilder.updateButton(shareBtn, getString(R.string.select_sharing_type), share);
		}
	};
    
    private Runnable share = new Runnable() {
    	public void run() {
    		UtilityBar headerBar = new UtilityBar(Photocards.this);
    		headerBar.configure(null, null, null);
    		// Shares the file saved at savedImageFilename as image/jpeg.
    		headerBar.setSharingParams("", getString(R.string.photo), "image/jpeg", "Photos", savedImageFilename);
    		headerBar.createDialog(UtilityBar.DIALOG_CHOOSE_SHARING_TYPE).show();
    	}
    };

    private Runnable post = new Runnable() {
    	public void run() {
    		showDialog(DIALOG_UPLOADING);
    		// The upload runs on a worker thread; completion is posted back through the handler so
    		// the dialog is dismissed on the UI thread.
    		ThreadFactory.newThread(
	    			new Runnable() {
	    				public void run() {
	    				 	// get the id from params
	    					String photocardId = extras.getString("com.zalralor.application.id");
	    					
	    				 	// The id is the one PhotocardsGallery put under this key, and it
	    				 	// selects the post URL.
	    				 	String url = confMan.getPhotocardsPostUrl(photocardId);
	    				 	
	    					ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
	    					postParams.add(new BasicNameValuePair("body", ""));
	    				 	// Sends the saved file as the image part with an empty body field.
	    				 	MultipartPostRequest mpr = new MultipartPostRequest(url, postParams, savedImageFilename, "image");
	    				 	mpr.uploadPicture();
	    				 	handler.post(uploadDone);	    
	    				 }
	    			}, StringHelper.buildString(TAG, "->", "post photocards Runnable")
	    	).start();
    	}
    };
    
    private Runnable uploadDone = new Runnable() {
    	public void run() {
    		dismissDialog(DIALOG_UPLOADING);
    		// Sharing opens one second after the progress dialog closes.
    		handler.postDelayed(share, 1000);
    	}
    };
    
    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(final byte[] data, Camera camera) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Decodes at a quarter of each dimension, so a 2048 by 1536 shot becomes a 512 by 384
			// bitmap, then 384 by 512 after the 90 degree turn.
			opts.inSampleSize = 4;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			Logger.loge(TAG, String.valueOf(opts.outWidth) + "," + String.valueOf(opts.outHeight) + "," + opts.outMimeType);
			Bitmap rotated = GraphicsHelper.rotateBitmap(bitmap, 90);
			// Only the rotated bitmap is used from here on.
			bitmap.recycle();
			takePicBtn.setVisibility(View.GONE);
			// The snapshot works because onCreate enabled the drawing cache on the preview
			// container, whose background is the frame image.
			Bitmap preview = previewContainer.getDrawingCache();
			combined = GraphicsHelper.compositeBitmaps(rotated, preview, false, false );
			resultContainer.setBackgroundDrawable(new BitmapDrawable(combined));
			showResultButtons();
			// Stopping the preview keeps the merged shot on screen; retakePic restarts it.
			CameraManager.get().stopPreview();
		}
	};
    
    @Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    
	    // Window features must be requested before setContentView, so this order is required.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);  
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    setContentView(R.layout.photocards);
	   
	    surfaceView = (SurfaceView) findViewById(R.id.preview_view);
	    // CameraManager is initialised here, before any surface callback can reach initCamera.
	    CameraManager.init(getApplication());
	    mediaScannerConnection = new MediaScannerConnection(context, this);
	    previewContainer = (RelativeLayout)findViewById(R.id.preview_container);
	    previewContainer.setDrawingCacheEnabled(true);
	    String frameUrl = extras.getString("com.zalralor.application.url");
	    // The frame image named by the url extra comes from the image cache and becomes the
	    // preview container's background.
	    previewContainer.setBackgroundDrawable(new BitmapDrawable(ImageCache.getInstance().getImage(frameUrl, context)));
	    buttonsContainer = (RelativeLayout)findViewById(R.id.result_buttons);
	    resultContainer = (RelativeLayout)findViewById(R.id.result_container);
	    takePicBtn = (Button)findViewById(R.id.take_pic_btn);
	    ViewBuilder.button(takePicBtn, "Take Pic", takePic);
	    retakeBtn = (Button)findViewById(R.id.retake_btn);
	    ViewBuilder.button(retakeBtn, "Retake", retakePic);
	    shareBtn = (Button)findViewById(R.id.share_btn);
	    ViewBuilder.button(shareBtn, getString(R.string.save), save);
	}
 	
	private void showResultButtons() {
		takePicBtn.setVisibility(View.GONE);
		buttonsContainer.setVisibility(View.VISIBLE);
	}
	
	private void showTakeButton() {
		takePicBtn.setVisibility(View.VISIBLE);
		buttonsContainer.setVisibility(View.GONE);
	}
    
	public void onMediaScannerConnected() {
		// Scans the file just saved; the result arrives in onScanCompleted.
		mediaScannerConnection.scanFile(savedImageFilename,	null);
	}
	
	public void onScanCompleted(String path, Uri uri) {
		mediaScannerConnection.disconnect();
		// A null uri means the scan did not index the file, which is reported like a failed save.
		if (uri == null) {
			savePicFailed();
		} else {
			String text = String.format(
					context.getString(R.string.image_saved_on_sd),
					confMan.getBandName());
			MoroToast.makeText(context, text, Toast.LENGTH_LONG);
		}
	}

	private void savePicFailed() {
		MoroToast.makeText(context, R.string.error_save_failed_sdcard, Toast.LENGTH_SHORT);
	}

	@Override
    protected void onResume() {
      super.onResume();
      SurfaceHolder surfaceHolder = surfaceView.getHolder();
      // If the surface survived the pause, the camera opens at once; otherwise surfaceCreated
      // opens it when the surface appears.
      if (hasSurface) {
        initCamera(surfaceHolder);        
      } else {
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
      }
    }
	
	@Override
    protected void onPause() {
      super.onPause();
      // The camera is released on every pause and reopened on resume.
      CameraManager.get().stopPreview();
      CameraManager.get().closeDriver();
    }

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
	    // Opens the camera only on the first creation after the flag was cleared.
	    if (!hasSurface) {
	      hasSurface = true;
	      initCamera(holder);
	    }
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
	
	private void initCamera(SurfaceHolder surfaceHolder) {
	    try {
	      // Either failure shows a dialog and returns, so the preview is started only after the
	      // driver opened.
	      CameraManager.get().openDriver(surfaceHolder, true);
	    } catch (IOException ioe) {
	    	Logger.loge(TAG, ioe.getMessage());
	      displayFrameworkBugMessageAndExit();
	      return;
	    } catch (RuntimeException e) {
	    	Logger.loge(TAG, "Unexpected error initializating camera: " + e.getMessage());
	      displayFrameworkBugMessageAndExit();
	      return;
	    }	    
	      CameraManager.get().startPreview();
	}    

	private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        FinishListener finishListener =  new FinishListener(this);
        // The same FinishListener handles both the OK button and cancelling the dialog.
        builder.setPositiveButton(R.string.ok, finishListener);
        builder.setOnCancelListener(finishListener);
        builder.show();
      }	
	
	
	private void postPhoto() {
		handler.post(post);
	}
	 
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case DIALOG_POST_PHOTO: {
                dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle(R.string.post_to_gallery_title)
                .setMessage(getString(R.string.post_to_gallery_body))
                .setPositiveButton(R.string.post, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	postPhoto();
                    }
                })
                .setNegativeButton(R.string.dont_post, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();
            } break;
        case DIALOG_UPLOADING: {
        		ProgressDialog dialogPosting = new ProgressDialog(this);
        		dialogPosting.setMessage(getResources().getString(R.string.uploading));
        		dialogPosting.setIndeterminate(true);
        		dialogPosting.setCancelable(false);
        		dialog = dialogPosting;
            } break;
        }
        
        // Ids other than the two constants yield null.
        return dialog;
  }
}
