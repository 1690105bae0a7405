/*
 * Holds one process-wide CameraManager: init creates it once, and get returns null until init has
 * run. openDriver must succeed before preview or capture does anything, because every other call
 * is skipped while camera is null. The previewing flag keeps startPreview and stopPreview from
 * acting twice. takePicture clears the flag because the Android camera stops its preview after a
 * capture.
 */
package com.zalralor.browserscanner;

import java.io.IOException;

import android.app.Application;
import android.hardware.Camera;
import android.view.SurfaceHolder;

/** The device camera: opens it on a preview surface, previews and takes pictures. */
public class CameraManager {

	private static CameraManager cameraManager;
	private Camera camera;
	private boolean previewing;

	public static void init(Application application) {
		if (cameraManager == null)
			cameraManager = new CameraManager();
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/** Opens the camera on the surface; portrait turns the preview a quarter. */
	public void openDriver(SurfaceHolder holder, boolean portrait) throws IOException {
		if (camera == null) {
			// Camera.open() returns null on a device with no back-facing camera, which is turned
			// into an IOException here.
			camera = Camera.open();
			if (camera == null)
				throw new IOException("no camera");
			camera.setPreviewDisplay(holder);
			if (portrait)
				camera.setDisplayOrientation(90);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			// Nulling camera lets a later openDriver open the camera again.
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
	}

	public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (camera != null) {
			camera.takePicture(shutter, raw, jpeg);
			previewing = false;
		}
	}
}
