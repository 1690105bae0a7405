/*
 * Starts an external QR scan and turns the scanned text into an in-app action. The scan button
 * launches the scan through IntentIntegrator. onActivityResult stores the result in fields, shows
 * the progress overlay and schedules scanComplete two seconds later. scanComplete parses that
 * result, resolves the contents over HTTP on a worker thread, and posts LaunchActionHelper with
 * "unlock" back to the handler. Failure paths end in linkDead, which hides the overlay and shows a
 * toast.
 */
package com.zalralor.ChrisBrown;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.browserscanner.IntentIntegrator;
import com.zalralor.browserscanner.IntentResult;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.ImageButton;
import com.zalralor.views.UtilityBar;

public class QRLaunch extends AbstractActivity {

	public static final String TAG = QRLaunch.class.getName();
	
	private RelativeLayout progress;
	private ImageButton scanButton;
	
	private UtilityBar headerBar;
	
	/**
	 * Kept so inner classes such as ScanButtonRunnable can pass the activity itself, because this
	 * inside them refers to the inner object.
	 */
	private Activity thisActivity;
	
	/**
	 * These three fields carry the scan result from onActivityResult to the delayed scanComplete
	 * runnable, and they hold only the latest result.
	 */
	private int resultCode;
	private int requestCode;
	private Intent resultIntent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.qr_launch);

		thisActivity = this;
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		// When a custom background image is set, the scroll area gets a semi-transparent fill of
		// the odd list color over it.
		if (hasCustomBgImage())
			findViewById(R.id.scrollview).setBackgroundDrawable(
					ThemeManager.getSemiTransparentDrawable(confMan.getListColorOdd()));
		
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setInfoButton(true);
		headerBar.setHeaderTitle(getString(R.string.qr_scan_title));
		headerBar.setInfoListener(new OnInfoClickListener());
		headerBar.configure(null, null, null);
		
		ImageView qrImage = (ImageView) findViewById(R.id.qrcode);
		qrImage.setScaleType(ScaleType.CENTER_CROP);
		BitmapDrawable qrBitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.qr_code2x);
		// The bundled QR image is shown with its corners rounded by GraphicsHelper using a radius
		// of 50.0f.
		qrImage.setImageBitmap(GraphicsHelper.getRoundedCornerBitmap(qrBitmap.getBitmap(), 50.0f));
		
		TextView title = (TextView) findViewById(R.id.qr_scan_title);
		ViewBuilder.titleTextLarge(title, getString(R.string.qr_scan_question));
		
		TextView desc = (TextView) findViewById(R.id.qr_instructions);
		ViewBuilder.bodyText(desc, getString(R.string.qr_scan_desc));
		
		scanButton = (ImageButton) findViewById(R.id.qr_scan_button);
		ViewBuilder.button(scanButton.getButton(), getString(R.string.qr_scan_button), new ScanButtonRunnable());
		scanButton.setIcon(R.drawable.qr_beveled2x);
		scanButton.setIconDimensions(30, 30);
		
		// The dividers and the info text stay hidden unless a non-empty QR info text is
		// configured.
		String qrText = confMan.getQRInfoText();
		if (!Utils.isEmpty(qrText)) {
			RelativeLayout r = (RelativeLayout) findViewById(R.id.divider_top);
			r.setBackgroundDrawable(listDivider);
			r.setVisibility(View.VISIBLE);
			
			r = (RelativeLayout) findViewById(R.id.divider_bottom);
			r.setBackgroundDrawable(listDivider);
			r.setVisibility(View.VISIBLE);
			
			TextView qrInfo = (TextView) findViewById(R.id.qr_info);
			ViewBuilder.bodyText(qrInfo, qrText);
			qrInfo.setVisibility(View.VISIBLE);
		}
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		// Hidden until a scan result arrives; its label is set now so it reads right when it is
		// shown.
		progress.setVisibility(View.GONE);
		((TextView)findViewById(R.id.progress_text)).setText(R.string.locating_content);
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMoreBackgroundUrl();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled scan leaves the screen unchanged. Any other result code is stored, the
		// overlay is shown at once, and parsing follows after 2000 ms.
		if (resultCode != RESULT_CANCELED) {
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.resultIntent = intent;
			handler.post(progressOn);
			handler.postDelayed(scanComplete, 2000L);
		}
	}
	
	private Runnable progressOn = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.VISIBLE);
		}
	};
	
	private Runnable scanComplete = new Runnable() {

		@Override
		public void run() {
			try { 
				IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, resultIntent);
				// A null result or empty contents counts as a dead link.
				if (result != null && !Utils.isEmpty( result.getContents())) {
					Logger.loge(TAG, "*** URL:  "+result.getContents());
					
					final String contents = result.getContents();
					// The look-up is a blocking HTTP call, so it runs on its own thread; the launch
					// comes back to this one.
					ThreadFactory.newThread(new Runnable() {
						public void run() {
							HttpClient httpClient  = HttpClient.getInstance(context);
							// Runs off the handler's thread. The outcome is passed back through
							// handler.post because the overlay it changes is a view.
							final String sUrl = httpClient.executeHttpMethod(contents);
							handler.post(new Runnable() {
								public void run() {
									try {
										new LaunchActionHelper(context, sUrl, 
												"unlock");
										// The overlay is hidden here only after a successful
										// launch; on an exception, linkDead hides it instead.
										progress.setVisibility(View.GONE);
									} catch(Exception e) {
										linkDead();
									}
								}
							});
						}
					}, StringHelper.buildString(TAG, "->", "scanComplete")).start();
				} else
					linkDead();
			} catch(Exception e) {
				linkDead();
			}
		}
		
	};
	
	/**
	 * Every shown caller reaches this from handler-posted code, so it changes views on the
	 * handler's thread.
	 */
	private void linkDead() {
		progress.setVisibility(View.GONE);
		Toast.makeText(context, R.string.link_dead, Toast.LENGTH_LONG).show();
	}

	private class ScanButtonRunnable implements Runnable {

		@Override
		public void run() {
			IntentIntegrator.initiateQRCodeScan(context, thisActivity);
		}
		
	}
	
	
	private class OnInfoClickListener implements OnClickListener {
		
		@Override
		public void onClick(View v) {
			// The info button in the header opens the QR help list.
			Intent intent = new Intent(context, QRHelp.class);
			startActivity(intent);
		}
	}

	
}
