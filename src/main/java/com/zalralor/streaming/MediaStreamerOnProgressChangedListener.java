package com.zalralor.streaming;

/**
 * Told by MediaStreamer3 about the playing track's progress: status is a percentage for a
 * ProgressBar, time the elapsed time as text.
 */
public interface MediaStreamerOnProgressChangedListener {
	void handleProgressChanged();
	void handleProgressChanged(int progress);
	void handleProgressChanged(int status, String time);
}
