package com.zalralor.events;

/**
 * No-op OnDataReadyListener; subclasses override what they need.
 */
public class OnDataReadyAdapter implements OnDataReadyListener {

	@Override
	public void onDataReady(Object data) {
	}

	@Override
	public void onDataError(Exception e) {
	}

	@Override
	public void onDataError(Exception e, String tag) {
	}
}
