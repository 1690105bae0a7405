/*
 * A horizontal bar of navigation buttons that init builds from ConfigurationManager's nav
 * sections, one button per section key, in key order. Each button gets a label, an icon found
 * through the Android-to-iPhone section map, and a highlighted background when it stands for the
 * current section, or for More when the current section sits under More. Buttons that are not the
 * current section get a click listener. Tapping Home finishes the hosting activity, "Categories_"
 * keys open Categories, and any other key is loaded as a class in the app's package. The context
 * must be an Activity.
 */
package com.zalralor.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.ChrisBrown.Categories;
import com.zalralor.ChrisBrown.R;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;

import java.util.ArrayList;

public class BottomNavigation extends LinearLayout {

	public static final String TAG = BottomNavigation.class.getName();
	private Context context; 
	private LayoutInflater mInflater;
	/**
	 * Replaced by the value passed to init.
	 */
	private String currSection = "Home"; 
	/**
	 * Null until init runs; makeButton depends on init having set it.
	 */
	private ConfigurationManager confMan;
	
    public BottomNavigation(Context context) {
        super(context);
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public BottomNavigation(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void init(String currentSection) {
    	
    	currSection = currentSection;
    	
        LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layout);

        confMan = ConfigurationManager.getConfig(context);
        // Throws ClassCastException if the view was created with a non-Activity context.
        Activity activity = (Activity) context;
        ArrayList<String> keys = confMan.getNavSectionNames();
        // Counts the buttons as they are made, 0, 1, 2 and so on, and each listener sends its
        // number as the activityIndex extra.
        int activityIndex = 0;
        for (String key : keys) {
            // The key is the section type used for matching and launching; the value is only the
            // label shown.
            String s = confMan.getNavSections().get(key);
            makeButton(key, s, activity, activityIndex++);
        }
    }

    //Make our button
    private void makeButton(String type, String sectionName, Activity activity, int activityIndex) {

        //Inflate the layout
        LinearLayout buttonView = (LinearLayout) mInflater.inflate(R.layout.navbar_button, this, false);
        //Build out
        TextView text = (TextView) buttonView.findViewById(R.id.text);
        ImageView image = (ImageView) buttonView.findViewById(R.id.icon);
        image.setScaleType(ScaleType.CENTER_INSIDE);
        image.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Each container gets a weight of 0.2, so the spare width is split evenly between the
        // buttons; five sections add up to a weight of 1.0.
        LayoutParams containerLayout = new LayoutParams(45, LayoutParams.FILL_PARENT,0.2f);
        LinearLayout container = new LinearLayout(context);
        text.setTextColor(Color.parseColor("#FFDDDDDD"));
        text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        text.setLines(1);
        text.setSingleLine(true);
        text.setTextSize(10.5f);
        container.setLayoutParams(containerLayout);
        text.setText(sectionName);
        
        // Two lookups: the type goes to an iPhone section name, then that name goes to a resource
        // id. A type missing from either map makes intValue fail.
        Drawable icon = getResources().getDrawable(ConfigurationManager.activity_icons.get(confMan.getAndroidToIPhoneSectionMap().get(type)).intValue());
        image.setImageDrawable(icon);

        // Tapping More does nothing when More is the current section, or when the current section,
        // plain or with the "Categories_" prefix, sits under More.
        if (type.equals("More") && !currSection.equals("More")) {

            if (confMan.isSectionMore(currSection) || confMan.isSectionMore("Categories_" + currSection)) {
                //Do nada
            } else {
                buttonView.setOnClickListener(new NavTabsClickListener(type, activity, activityIndex));
            }
        } else if(!type.equals(currSection)) {
            // Only the button whose type equals currSection has no listener. With currSection
            // "Music", the "Categories_Music" button is highlighted by the test below but can
            // still be clicked.
            buttonView.setOnClickListener(new NavTabsClickListener(type, activity, activityIndex));
        }

        if (type.equals(currSection) || type.equals("Categories_" + currSection) 
        		|| ( (confMan.isSectionMore(currSection)) && type.equals("More") )
        		|| ( (confMan.isSectionMore("Categories_" + currSection)) && type.equals("More") ) ) {
        	// The highlighted background marks the current section, its "Categories_" form, or
        	// More when the current section sits under More.
        	buttonView.setBackgroundDrawable(ThemeManager.getNavigationBackground(true));
        } else {
        	buttonView.setBackgroundDrawable(ThemeManager.getNavigationColorStates(255));
        }
        container.addView(buttonView);
        addView(container);
    }

    /**
     * True when type equals qualifyType or "Categories_" plus qualifyType; for example
     * "Categories_Music" against "Music" is true.
     */
    private boolean typeEquals(String type, String qualifyType) {
        StringBuffer categorized = new StringBuffer("Categories").append("_").append(qualifyType);
        return type.equals(qualifyType) || type.equals(categorized.toString());
    }

    private class NavTabsClickListener implements OnClickListener {

    	private String activityName;
        private Activity activity;
        private int activityIndex;

        public NavTabsClickListener(String activityName, Activity activity, int activityIndex) { 
            this.activityName = activityName;
            this.activity = activity;
            this.activityIndex = activityIndex;
        }

        public void onClick(View v) {
            if (activityName.equals("Home")) {
                // Home is reached by finishing the current activity rather than by starting one.
                activity.finish();
            } else {
                Class<?> c = null;
                // Uses contains rather than startsWith, so "Categories_" anywhere in the key
                // selects Categories.
                if (activityName.contains("Categories_")) {
                    c = Categories.class;
                } else {
                    try {
                        // Turns a key such as "Videos" into the app's package name plus ".Videos".
                        String constructedName = StringHelper.buildString(context.getPackageName(), ".", activityName);
                        c = Class.forName(constructedName);
                    } catch (ClassNotFoundException e) {
                        // A missing class is only logged; c stays null and no activity is started.
                        Logger.loge(activityName, e.getMessage());
                    }
                }
                if (c != null) {
                    Intent i = new Intent(context.getApplicationContext(), c);
                    i.putExtra("com.zalralor.application.activityIndex", activityIndex);
                    // The tabType and parentId extras are added only when c's name equals
                    // Categories.TAG.
                    if (c.getName().equals(Categories.TAG)) {
                        i.putExtra("com.zalralor.application.tabType", activityName);
                        i.putExtra("com.zalralor.application.parentId", "0");
                    }
                    // A negative request code means no result is ever delivered, so this acts like
                    // startActivity.
                    activity.startActivityForResult(i, -1);
                }
            }
        }
    }
}
