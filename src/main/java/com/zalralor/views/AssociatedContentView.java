/*
 * A RelativeLayout that is filled through setters and then built by init. init inflates the
 * associated_content layout, shows a 55 by 55 thumbnail with rounded corners only when an image
 * URL is set, styles the title, subtitle and detail texts, and turns the buy view into a 35 by 35
 * lock when locked. Setters called before init only store values. After init, setLocked also shows
 * or hides the buy view.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.ChrisBrown.R;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

public class AssociatedContentView extends RelativeLayout {

	public static final String TAG = AssociatedContentView.class.getName();
	
	private String contentImageUrl;
	private int contentImageWidth = 65;
	private String title;
	private String subtitle;
	private String detail;
	private boolean locked;
	private boolean parentHasBg;
	private Context context;
	/**
	 * Stays null until init runs, which is why setLocked checks it.
	 */
	private TextView buy;
	
	public AssociatedContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
    public AssociatedContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

    public AssociatedContentView(Context context) {
		super(context);
		this.context = context;
	}

	/**
     * Instantiates the layout and populates it with the data
     */
    public void init() {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added at the end with addView, so the layout
        // attributes on the XML root are not applied.
        RelativeLayout rl = (RelativeLayout) mInflater.inflate(R.layout.associated_content, null, false);
        rl.setBackgroundDrawable(ThemeManager.getMediaBoxBackground());
        rl.setPadding(2, 3, 5, 2);
        ThreadedImageView image = (ThreadedImageView) rl.findViewById(R.id.content_image);
        // When Utils.isEmpty reports the URL empty, the image is set to GONE and takes no room in
        // the layout.
        if (!Utils.isEmpty(this.contentImageUrl)) {
            image.init(null, null, 55, 55);
            image.setRoundedCornerRadii(new float[]{7, 0, 0, 7});
            image.setImageUrl(this.contentImageUrl);
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }
        TextView titleTxt = (TextView) rl.findViewById(R.id.title);
        ViewBuilder.titleText(titleTxt, title);
        titleTxt.setTextSize(12f);
        TextView subtitleTxt = (TextView) rl.findViewById(R.id.subtitle);
        ViewBuilder.subTitleText(subtitleTxt, this.subtitle);
        TextView detailTxt = (TextView) rl.findViewById(R.id.detail);
        // Detail uses the title styling, then its size is set to 12 and its typeface set back to
        // the default.
        ViewBuilder.titleText(detailTxt, this.detail);
        detailTxt.setTextSize(12f);
        detailTxt.setTypeface(Typeface.DEFAULT);
        buy = (TextView) rl.findViewById(R.id.buy_btn);
        // When not locked, the buy view keeps whatever visibility the layout gives it.
        if(locked) {
        	buy.setBackgroundResource(R.drawable.lock_icon2x);
        	// The existing params object is changed in place; 35 is in pixels, and the change is
        	// applied at the next layout pass.
        	LayoutParams lp = (RelativeLayout.LayoutParams) buy.getLayoutParams();
        	lp.width = 35;
        	lp.height = 35;
        	buy.setVisibility(View.VISIBLE);
        }
        // Each call to init adds another inflated child, so it is meant to be called once per
        // view.
        this.addView(rl);
    }

    public void setParentHasBgImage(boolean parentHasBg) {
    	this.parentHasBg = parentHasBg;
    }
    
    public boolean getParentHasBgImage() {
    	return this.parentHasBg;
    }
    
    public String getContentImageUrl() {
        return contentImageUrl;
    }

    public void setContentImageUrl(String contentImageUrl) {
        this.contentImageUrl = contentImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getContentImageWidth() {
        return contentImageWidth;
    }

    public void setContentImageWidth(int contentImageWidth) {
        this.contentImageWidth = contentImageWidth;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Before init this only stores the flag for init to apply. After init, unlocking uses
     * INVISIBLE, so the buy view still takes up its space.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        if(buy != null)
        	if(locked)
        		buy.setVisibility(View.VISIBLE);
        	else
        		buy.setVisibility(View.INVISIBLE);
    }
}
