package com.admob.android.ads;

/**
 * Stand-in for the AdMob SDK's ad listener (the SDK can't be had). AdView tells it that no ad came.
 */
public interface AdListener {
	public void onReceiveAd(AdView adView);

	public void onReceiveRefreshedAd(AdView adView);

	public void onFailedToReceiveAd(AdView adView);

	public void onFailedToReceiveRefreshedAd(AdView adView);
}
