package com.zalralor.streaming;

/**
 * Told by MediaStreamer3 when its state changes: 1 playing, 2 paused, 3 stopped, 4 loading,
 * 5 paused by an interruption, 6 buffering.
 */
public interface MediaStreamerOnStateChangedListener {
	void handleStateChanged();
	void handleStateChanged(int state);
}
