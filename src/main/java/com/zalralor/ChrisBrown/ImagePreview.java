/*
 * Shows a single image, taken from the thumbnail extra and scaled with FIT_CENTER to fit the
 * screen, under a header bar titled from the title extra.
 */
package com.zalralor.ChrisBrown;

import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.zalralor.framework.AbstractActivity;
import com.zalralor.views.ThreadedImageView;
import com.zalralor.views.UtilityBar;

/**
 * A picture on its own, filling the screen under a header with its title.
 */
public class ImagePreview extends AbstractActivity {

	public static final String TAG = ImagePreview.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_preview);

		UtilityBar headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(extras.getString("com.zalralor.application.title"));
		headerBar.configure(null, null, null);

		ThreadedImageView image = (ThreadedImageView) findViewById(R.id.image);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The fill form of init is used here, unlike the list rows, which init with fixed sizes
		// such as 50 by 50.
		image.initFill(null, null);
		image.setImageUrl(extras.getString("com.zalralor.application.thumbnail"));
	}
}
