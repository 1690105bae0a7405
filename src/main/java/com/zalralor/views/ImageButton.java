/*
 * Wraps an inflated layout of a button and an icon, and keeps the icon just left of the button's
 * centered text. Each measure pass records the text width and posts a runnable that sets the
 * icon's left margin from the current width. setIconDimensions only builds new layout params, so a
 * size or margin change shows on the icon only once that runnable next runs.
 */
package com.zalralor.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalralor.ChrisBrown.R;
import com.zalralor.helpers.ThemeManager;

public class ImageButton extends LinearLayout {
	public static final String TAG = ImageButton.class.getName();
	public static final int DEFAULT_ICON_RIGHT_MARGIN = 42;
	public static final int DEFAULT_ICON_TOP_MARGIN = 8;
	
	private int iconRightMargin = DEFAULT_ICON_RIGHT_MARGIN;
	private int iconPaddingLeft;
	
	private Context context;
	private Button button;
	private ImageView icon;
	private RelativeLayout.LayoutParams lp;
	private Handler handler = new Handler();
	private int textWidth;
	
	public ImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ImageButton(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	private void init(){
		RelativeLayout rl = (RelativeLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.image_button, null, false);
		button = (Button) rl.findViewById(R.id.button);
		icon = (ImageView) rl.findViewById(R.id.icon);
		icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		//default params
		setIconDimensions(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, DEFAULT_ICON_RIGHT_MARGIN, DEFAULT_ICON_TOP_MARGIN);
		
		addView(rl);
	}
	
	public void setIcon(int resId){
		icon.setImageResource(resId);
	}
	
	public void setIconDefaultColored(int resId, boolean selected){
		icon.setBackgroundDrawable(ThemeManager.getColoredBitmap(resId, selected));
	}
	
	public void setIconColored(int resId, int color){
		icon.setImageDrawable(ThemeManager.getColoredBitmap(resId, color));
	}
	
	public void setIconDimensions(int width, int height, int rightMargin, int topMargin){
		lp = new RelativeLayout.LayoutParams(width, height);
		lp.width = width;
		lp.height = height;
		lp.rightMargin = rightMargin;
		lp.topMargin = topMargin;
		// The right margin is kept apart from lp because the runnable subtracts it when placing
		// the icon.
		iconRightMargin = rightMargin;
	}
	
	public void setIconDimensions(int width, int height){
		setIconDimensions(width, height, DEFAULT_ICON_RIGHT_MARGIN, DEFAULT_ICON_TOP_MARGIN);
	}
	
	// places the icon just left of the centered button text
	private Runnable postOnMeasure = new Runnable(){
		
		public void run() {
			// Example: width 400, text width 100, right margin 42 gives 200 - 50 - 42 = 108 as the
			// left margin.
			iconPaddingLeft = getWidth() / 2 - textWidth / 2 - iconRightMargin;
			// Only a change is applied: setLayoutParams measures again, and that posts this again.
			if (icon.getLayoutParams() == lp && lp.leftMargin == iconPaddingLeft) return;
			lp.leftMargin = iconPaddingLeft;
			icon.setLayoutParams(lp);
		}
	};

	public Button getButton() {
		return button;
	}

	public ImageView getIcon() {
		return icon;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The text is measured in pixels with the button's own paint. Placing the icon is posted
		// so that it runs after this measure pass.
		textWidth = (int) Math.abs(button.getPaint().measureText((String)button.getText()));
		
		handler.post(postOnMeasure);
	}
}
