/*
 * Adds an AdMob banner to a list activity. initAdmob reads the ad settings from confMan, so the
 * configuration must already be loaded. Ads are enabled only when the provider is "admob",
 * ignoring case, and a publisher id is present; the activity then registers as the ad listener.
 * Success hides the small progress view and shows the ad container. Each failure re-requests
 * through requestAd until the attempt count passes MAX_ATTEMPTS, and after that the container is
 * hidden.
 */
package com.zalralor.framework;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.zalralor.ChrisBrown.R;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public abstract class AbstractAdmobListActivity extends AbstractListActivity implements AdListener {

	public static final String TAG_ADMOB = AbstractAdmobListActivity.class.getName();

	private AdView adView;
	
	private RelativeLayout progressContainer;

	private RelativeLayout adMobContainer;
	
	/**
	 * Starts at 1 and grows on each requestAd. adFailed compares it against MAX_ATTEMPTS.
	 */
	private int attempts = 1;

	private static final int MAX_ATTEMPTS = 3;

	private boolean adMobOn = false;

	protected void initAdmob() {

		adMobContainer = (RelativeLayout)findViewById(R.id.admob_container);

		progressContainer = (RelativeLayout)findViewById(R.id.progress_component_small);

		// Dereferences confMan, so this fails if the configuration was never loaded.
		DataRow dr = confMan.getAdData();
		String providerName = dr.getValue("provider");

		adMobOn = !Utils.isEmpty(providerName) && providerName.equalsIgnoreCase("admob");

		String admobpublisherId = dr.getValue("provider_site_identifier");

		adMobOn &= !Utils.isEmpty(admobpublisherId);

		// When ads are off, adView stays null and requestAd does nothing.
		if (adMobOn) {

			AdManager.setPublisherId(admobpublisherId);

			adView = (AdView)findViewById(R.id.admob_view);
			
			((TextView)findViewById(R.id.progress_text)).setText(R.string.loading_advertisement);

			adView.setAdListener(this);
		} 
	}

	@Override
	public void onReceiveAd(AdView adView) {
		adReceived();
	}

	@Override
	public void onReceiveRefreshedAd(AdView adView) {		
		adReceived();
	}

	@Override
	public void onFailedToReceiveAd(AdView adView) {
		Logger.loge(TAG_ADMOB, "onFailedToReceiveAd()");

		adFailed();
	}

	@Override
	public void onFailedToReceiveRefreshedAd(AdView adView) {
		Logger.loge(TAG_ADMOB, "onFailedToReceiveRefreshedAd()");
		
		adFailed();
	}

	protected void requestAd() {

		if (adMobOn) {

			// logs which concrete class requests a fresh ad
			if (Logger.isDebugOn()) {
				String concreteClass = this.getClass().getSimpleName();
				String msg = StringHelper.buildString("requestFreshAd() being executed from concrete class", "->", concreteClass);
				Logger.loge(TAG_ADMOB, msg);
			}
			
			// Counted before the request, so a failure callback sees the attempt that just failed.
			attempts++;
			adView.requestFreshAd();
		}
	}
	
	private void adReceived() {
		progressContainer.setVisibility(View.GONE);
		adMobContainer.setVisibility(View.VISIBLE);
	}
	
	private void adFailed() {
		// With attempts at 1: failures re-request at 1, 2 and 3 (raising it to 2, 3, 4). At 4 the
		// container is hidden, so at most three fresh requests are made.
		if (attempts <= MAX_ATTEMPTS)
			requestAd();
		else
			adMobContainer.setVisibility(View.GONE);
	}

	/**
	 * Wraps requestAd so it can be posted or delayed on the handler.
	 */
	protected Runnable requestAd = new Runnable() {
		public void run() {
			requestAd();
		}
	};
}
