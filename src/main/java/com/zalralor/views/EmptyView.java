/*
 * A placeholder panel that is filled through setters and then built by init. init inflates the
 * empty_view layout, colours and sets the title and body, sets the icon resource, and shows a
 * themed post button only when that is turned on. Setters called after init do not change what is
 * shown.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.ChrisBrown.R;
import com.zalralor.helpers.ThemeManager;

public class EmptyView extends RelativeLayout {

	public static final String TAG = EmptyView.class.getName();
	
	private String title;
	private String body;
	/**
	 * Drawable resource id passed to setImageResource; 0 until setIcon is called.
	 */
	private int icon;
	private LayoutInflater mInflater;
	private boolean isPostButton = false;
	/**
	 * Attached only when the post button is on and a listener is set. Otherwise the button can
	 * still be shown but has no listener from here.
	 */
	private OnClickListener postListener;
	private Context context;
	
    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

    public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

    public EmptyView(Context context) {
		super(context);
		this.context = context;
	}

	/**
     * Instantiates the layout and populates it with the data
     */
    public void init() {

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout emptyView = (RelativeLayout) mInflater.inflate(R.layout.empty_view, null, false);
        // The background is set on this view itself, not on the inflated child.
        this.setBackgroundDrawable(ThemeManager.getListBackgroundSelected(0));
        
        TextView emptyTitle = (TextView) emptyView.findViewById(R.id.title);
       	emptyTitle.setTextColor(ThemeManager.getListTextColorInfo());
        emptyTitle.setText(title);
        
    	TextView emptyBody = (TextView) emptyView.findViewById(R.id.body);
        emptyBody.setTextColor(ThemeManager.getListTextColorInfo());
        emptyBody.setText(body);
        
        ImageView iv = (ImageView) emptyView.findViewById(R.id.icon);
        iv.setImageResource(icon);
        
        TextView post = (TextView) emptyView.findViewById(R.id.post_photo);
        // With the button off it is set to GONE and takes no room in the layout.
        if(isPostButton) {
        	post.setBackgroundDrawable(ThemeManager.Button.background());
        	post.setTextColor(ThemeManager.Button.textColor());
        	post.setVisibility(View.VISIBLE);
        	if(postListener != null) {
        		post.setOnClickListener(postListener);
        		post.setClickable(true);
        	}
        }
        else {
        	post.setVisibility(View.GONE);
        }
        
        // Each call to init adds another inflated child, so it is meant to be called once.
        this.addView(emptyView);
    }

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setPostButton(boolean isPostButton) {
		this.isPostButton = isPostButton;
	}

	/**
	 * Has an effect only if called before init.
	 */
	public void setPostButtonListener(OnClickListener listener) {
		this.postListener = listener;
	}
   
    
}
