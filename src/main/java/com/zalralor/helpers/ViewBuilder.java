/*
 * Applies a shared look to views the caller already holds: most static methods take an existing
 * view, set its colors, fonts, sizes, backgrounds and listeners from ThemeManager or fixed values,
 * and return the same view so calls can be chained. Loading the class reads
 * AbstractHome.APPLICATION_CONTEXT, creates a Handler and a ConfigurationManager, and loads an
 * italic serif font from assets, so that context must be set before any member here is first used.
 * Remote backgrounds go through ImageCache: a cached image is shown at once, otherwise a delayed
 * task fetches it and fades it in. Text setters turn a null caption into an empty string.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalralor.ChrisBrown.OnDisabledExpandableGroupClickListener;
import com.zalralor.ChrisBrown.R;
import com.zalralor.cache.ImageCache;
import com.zalralor.framework.AbstractExpandableListAdapter;
import com.zalralor.framework.AbstractHome;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.viewHolders.ActionRowViewHolder;
import com.zalralor.views.MoroToast;

import java.util.List;

/**
 * Utility class for providing uniformly styled components
 *
 */
public class ViewBuilder {	

	/**
	 * Loaded once by the static block below and shared by every italic text style here.
	 */
	public static Typeface DROID_SERIF_ITALIC;
	public static final String TAG = ViewBuilder.class.getName();

	/**
	 * Read once at class load, so it holds whatever AbstractHome had at that moment; later changes
	 * there are not seen by this class.
	 */
	private static Context context = AbstractHome.APPLICATION_CONTEXT;
	/**
	 * A no-argument Handler binds to the Looper of the thread that first loads this class, so
	 * delayed background work posted here runs on that thread.
	 */
	private static Handler handler = new Handler();
	/**
	 * Only setWindowFlags reads this, and it checks for null before use.
	 */
	private static ConfigurationManager confMan = ConfigurationManager.getConfig(context);

	static {
		// The font is read from the app's assets folder; text styles that ask for italic reuse
		// this one Typeface.
		DROID_SERIF_ITALIC = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Italic.ttf");
	}

	/**
	 * Generates themed ListView followed by the specified ListAdapter
	 */
	public static ListView listView(ListView lv, AbstractListAdapter adp) {
		// Passing null makes the adapter itself the item click listener.
		return listView(lv, adp, null);
	}

	public static ListView listView(ListView lv, AbstractListAdapter adp, OnItemClickListener listener) {
		lv.setAdapter(adp);

		// A caller's listener takes precedence; otherwise the adapter is registered, which
		// compiles only because AbstractListAdapter is itself an OnItemClickListener.
		if (listener != null) {
			lv.setOnItemClickListener(listener);
		} else {
			lv.setOnItemClickListener(adp);
		}

		lv.setDivider(ThemeManager.getDivider());
		lv.setDividerHeight(2);
		// A transparent selector stops the list drawing its own highlight, so row feedback comes
		// from the backgrounds set through listViewRow.
		lv.setSelector(ThemeManager.getTransparentDrawable());
		lv.setDrawingCacheEnabled(true);
		lv.setScrollbarFadingEnabled(true);
		lv.setVerticalFadingEdgeEnabled(false);

		return lv;
	}

	/**
	 * Generates a themed ExpandableListView followed by the specified AbstractExpandableListAdapter
	 */
	public static ListView expandableListView(ExpandableListView lv,  AbstractExpandableListAdapter adp, OnChildClickListener listener) {
		lv.setAdapter(adp);

		LayerDrawable divider = ThemeManager.getDivider();

		lv.setDivider(divider);
		lv.setChildDivider( divider );
		lv.setDividerHeight(2);
		lv.setSelector( ThemeManager.getTransparentDrawable() );
		lv.setDrawingCacheEnabled(true);
		lv.setScrollbarFadingEnabled(true);
		lv.setVerticalFadingEdgeEnabled(false);

		// The listener is passed on as given, including null.
		lv.setOnChildClickListener(listener);
		lv.setOnGroupClickListener(new OnDisabledExpandableGroupClickListener());
		// Setting a null indicator removes the default expand and collapse arrow from group rows.
		lv.setGroupIndicator(null);

		return lv;
	}

	/**
	 * Sets background to list color
	 */
	public static View listViewRow(View row, int pos, boolean hasBg, ImageView rightArrow) {
		// Defaults rowHighlight to true, so rows use the highlight states.
		return listViewRow(row, pos, hasBg, rightArrow, true);
	}

	/**
	 * Sets background to list color
	 */
	public static View listViewRow(View row, int pos, boolean hasBg, ImageView rightArrow, boolean rowHighlight) {
		// hasBg picks the overload that takes the extra 170 argument; for example pos 3 with hasBg
		// true asks ThemeManager for getListColorStates(3, 170, rowHighlight), while hasBg false
		// asks for getListColorStates(3, rowHighlight).
		if (hasBg) {
			row.setBackgroundDrawable(ThemeManager.getListColorStates(pos, 170, rowHighlight));
		} else {
			row.setBackgroundDrawable(ThemeManager.getListColorStates(pos, rowHighlight));
		}

		// Only a visible arrow is themed; a hidden or null arrow is left as it was.
		if (rightArrow != null && rightArrow.getVisibility() == View.VISIBLE) {
			rightArrow.setBackgroundDrawable(ThemeManager.getArrowRight());
		}

		return row;
	}

	/**
	 * Generates themed ListView with header followed by the specified ListAdapter
	 */
	public static ListView listViewWithHeader(ListView lv, AbstractListAdapter adp, View header, boolean isClickable) {
		// The header is added before listView sets the adapter, an order that older ListView
		// versions require.
		if (header != null) {
			lv.addHeaderView(header, null, isClickable);
		}

		return listView(lv, adp);
	}

	/**
	 * Generates themed ListView with footer followd by the specified ListAdapter
	 */
	public static ListView listViewWithFooter(ListView lv, AbstractListAdapter adp, View footer, boolean isClickable) {
		// As with headers, the footer is added before the adapter is set.
		if (footer != null) {
			lv.addFooterView(footer, null, isClickable);
		}

		return listView(lv, adp);
	}

	/**
	 * Generates themed message TextView with caption
	 */
	public static TextView infoText(TextView text, String caption) {
		return infoText(text, caption, false);
	}

	/**
	 * Generates themed message TextView
	 */
	public static TextView infoText(TextView text) {
		// Uses an empty caption and no italic font.
		return infoText(text, "");
	}

	/**
	 * Generates themed message TextView with caption
	 */
	public static TextView infoText(TextView text, String caption, boolean italic) {
		text.setTextColor( ThemeManager.getListTextColorInfo() );

		// When italic is false the typeface is left untouched, so a reused view keeps any italic
		// set on it earlier.
		if (italic) {
			text.setTypeface(DROID_SERIF_ITALIC);
		}

		if (caption == null) {
			caption = "";
		}

		text.setText(caption);
		text.setTextSize(11f); // we make less than body
		text.setGravity(Gravity.CENTER_VERTICAL);

		return text;
	}

	/**
	 * Generates themed message TextView with italic property
	 */
	public static TextView infoText(TextView text, boolean italic) {
		return infoText(text, "", italic);
	}

	/**
	 * Generates themed "n minutes ago" TextView with caption
	 */
	public static TextView timeAgoText(TextView text, String caption) {
		// Always italic and one point smaller than infoText.
		text.setTextColor( ThemeManager.getListTextColorInfo() );
		text.setTypeface(DROID_SERIF_ITALIC);

		if (caption == null) {
			caption = "";
		}

		text.setText(caption);
		text.setTextSize(10f); // we make less than info
		text.setGravity(Gravity.CENTER_VERTICAL);

		return text;
	}

	/**
	 * Generates themed "n minutes ago" TextView
	 */
	public static TextView timeAgoText(TextView text) {
		return timeAgoText(text, "");
	}

	/**
	 * Generates themed medium title TextView with caption
	 */
	public static TextView titleText(TextView text, String caption) {
		// Bold, 14 sp, theme title color; titleTextLarge differs only in using 17 sp.
		text.setTextColor( ThemeManager.getListTextColorTitle() );
		text.setTypeface(Typeface.DEFAULT_BOLD);

		if (caption == null) {
			caption = "";
		}

		text.setText(caption);
		text.setTextSize(14f);
		text.setGravity(Gravity.CENTER_VERTICAL);

		return text;
	}

	/**
	 * Generates themed medium title TextView
	 */
	public static TextView titleText(TextView text) {
		return titleText(text, "");
	}

	/**
	 * Generates themed large title TextView with caption
	 */
	public static TextView titleTextLarge(TextView text, String caption) {
		text.setTextColor( ThemeManager.getListTextColorTitle() );
		text.setTypeface(Typeface.DEFAULT_BOLD);

		if (caption == null) {
			caption = "";
		}

		text.setText(caption);
		text.setTextSize(17f);
		text.setGravity(Gravity.CENTER_VERTICAL);

		return text;
	}

	/**
	 * Generates themed large title TextView
	 */
	public static TextView titleTextLarge(TextView text) {
		return titleTextLarge(text, "");
	}

	public static TextView coverFlowTitleText(TextView text, String caption) {
		// Fixed white rather than a theme color, so the text does not follow the theme;
		// headerTitleText uses the same settings.
		text.setTextColor( Color.WHITE );
		text.setTypeface(Typeface.DEFAULT_BOLD);

		if (caption == null) {
			caption = "";
		}

		text.setText(caption);
		text.setTextSize(16f);
		text.setGravity(Gravity.CENTER_VERTICAL);

		return text;
	}

	public static TextView coverFlowTitleText(TextView text) {
		return coverFlowTitleText(text, "");
	}

	public static TextView rowNumberText(TextView text, String number) {
		text.setTextColor( ThemeManager.getListTextColorTitle() );
		text.setTypeface(Typeface.DEFAULT_BOLD);

		if (number == null) {
			number = "";
		}

		text.setText(number);
		text.setTextSize(26f);
		// Unlike the other text styles, the number is centered on both axes.
		text.setGravity(Gravity.CENTER);

		return text;
	}

	public static TextView rowNumberText(TextView text) {
		return rowNumberText(text, "");
	}


	/**
	 * Generates themed EditText TextBox with initial text and a OnFocusChangeListener
	 */
	public static EditText editText(EditText text, String entry, OnFocusChangeListener listener) {
		// Dark gray matches the placeholder color that onFocusChangeListener restores, so initial
		// text reads as a placeholder until the box gains focus.
		text.setTextColor( Color.DKGRAY );

		if (entry == null) {
			entry = "";
		}

		text.setText(entry);
		text.setTextSize(13f);
		text.setOnFocusChangeListener(listener);

		return text;
	}

	/**
	 * Generates themed large title TextView with caption
	 */
	public static TextView headerTitleText(TextView text, String caption) {
		text.setTextColor( Color.WHITE );
		text.setTypeface(Typeface.DEFAULT_BOLD);

		if (caption == null) {
			caption = "";
		}

		text.setText(caption);
		text.setTextSize(16f);
		text.setGravity(Gravity.CENTER_VERTICAL);

		return text;
	}

	/**
	 * Generates themed large title TextView
	 */
	public static TextView headerTitleText(TextView text) {
		return headerTitleText(text, "");
	}

	/**
	 * Generates themed small info TextView with caption
	 */
	public static TextView headerSubTitleText(TextView text, String caption) {
		// Fixed gray with no typeface change, so any earlier typeface on the view stays.
		text.setTextColor( Color.GRAY );

		if (caption == null) {
			caption = "";
		}

		text.setText(caption);
		text.setTextSize(12f);
		text.setGravity(Gravity.CENTER_VERTICAL);

		return text;
	}

	/**
	 * Generates themed small info TextView
	 */
	public static TextView headerSubTitleText(TextView text) {
		return headerSubTitleText(text, "");
	}

	/**
	 * Generates themed small info TextView with caption
	 */
	public static TextView subTitleText(TextView text, String caption) {
		// Same color and size as infoText but bold.
		text.setTextColor( ThemeManager.getListTextColorInfo() );
		text.setTypeface(Typeface.DEFAULT_BOLD);

		if (caption == null) {
			caption = "";
		}

		text.setText(caption);
		text.setTextSize(11f); // we make less than body
		text.setGravity(Gravity.CENTER_VERTICAL);

		return text;
	}

	/**
	 * Generates themed small info TextView
	 */
	public static TextView subTitleText(TextView text) {
		return subTitleText(text, "");
	}

	/**
	 * Generates themed body TextView with caption
	 */
	public static TextView bodyText(TextView text, String caption) {
		text.setTextColor( ThemeManager.getListTextColorBody() );

		if (caption == null) {
			caption = "";
		}

		text.setText(caption);
		text.setTextSize(12f);
		text.setGravity(Gravity.CENTER_VERTICAL);

		return text;
	}

	/**
	 * Generates themed body TextView
	 */
	public static TextView bodyText(TextView text) {
		return bodyText(text, "");
	}

	/**
	 * Generates large themed body TextView with caption
	 */
	public static TextView bodyTextLarge(TextView text, String caption) {
		// No text size is set here, so the size comes from the layout or from earlier calls on the
		// view.
		text.setTextColor( ThemeManager.getListTextColorBody() );

		if (caption == null) {
			caption = "";
		}

		text.setText(caption);
		text.setGravity(Gravity.CENTER_VERTICAL);

		return text;
	}

	/**
	 * Generates large themed body TextView
	 */
	public static TextView bodyTextLarge(TextView text) {
		return bodyTextLarge(text, "");
	}

	/**
	 * Generates themed button style ToggleButton
	 */
	public static ToggleButton toggleButton(ToggleButton btn){
		return toggleButton(btn, null);
	}

	public static ToggleButton toggleButton(ToggleButton btn, OnCheckedChangeListener listener){
		btn.setTextSize(12f);
		btn.setTextColor(Color.BLACK);

		// With a null listener the button's existing listener, if any, is kept.
		if (listener != null) {
			btn.setOnCheckedChangeListener(listener);
		}

		return btn;
	}

	/**
	 * Generates themed, clickable RelativeLayout containing themed image and number
	 */
	public static RelativeLayout commentBubble(RelativeLayout control, String dataRowVal, final Runnable action) {
		// The layout must hold the image at child 0 and the text at child 1; any other arrangement
		// fails these casts with a ClassCastException.
		ImageView img = (ImageView)control.getChildAt(0);
		TextView text = (TextView)control.getChildAt(1);
		text.setTextColor(ThemeManager.Button.textColor());

		img.setClickable(true);
		control.setClickable(true);
		img.setBackgroundDrawable(ThemeManager.getCommentBubbleDrawable());

		// Null, empty or "0" shows the plus-sign string instead of a count; for example "0" shows
		// the plus sign and "12" shows "12".
		if (Utils.isEmpty(dataRowVal) || dataRowVal.equals("0")) {
			text.setText(context.getString(R.string.plus_sign));
		} else {
			text.setText(dataRowVal);
		}

		// Only the image gets the click handler, even though the whole layout is marked clickable
		// above.
		if (action != null) {
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					action.run();
				}
			});
		}

		return control;
	}

	/**
	 * Generates themed Button with caption & Runnable action
	 */
	public static Button button(Button btn, String caption, final Runnable action) {
		btn.setText(caption);
		btn.setTextSize(12f);
		btn.setTypeface(Typeface.DEFAULT_BOLD);
		btn.setTextColor(ThemeManager.Button.textColor());
		btn.setBackgroundDrawable(ThemeManager.Button.background());
		btn.setGravity(Gravity.CENTER);

		if (action != null) {
			OnClickListener listener = new OnClickListener() {
				public void onClick(View v) {
					action.run();
				}
			};
			btn.setOnClickListener(listener);
		}

		return btn;
	}

	/**
	 * Generates themed Button with caption & Runnable action
	 */
	public static Button updateButton(Button btn, String caption, final Runnable action) {
		// Changes only the caption and listener and applies no styling, so it suits buttons
		// already set up by button().
		btn.setText(caption);

		if (action != null) {
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					action.run();
				}
			};
			btn.setOnClickListener(listener);
		}

		return btn;
	}

	/**
	 * Generates themed Button with caption & Runnable action
	 */
	public static TextView button(TextView btn, String caption, final Runnable action) {
		btn.setText(caption);
		btn.setTextSize(12f);
		btn.setTypeface(Typeface.DEFAULT_BOLD);
		btn.setTextColor(ThemeManager.Button.textColor());
		btn.setBackgroundDrawable(ThemeManager.Button.background());
		btn.setGravity(Gravity.CENTER);
		// Marked clickable explicitly so a plain TextView responds to presses as a button.
		btn.setClickable(true);

		if (action != null) {
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					action.run();
				}
			};
			btn.setOnClickListener(listener);
		}

		return btn;
	}

	/**
	 * View setup for ActionRow
	 */
	public static View actionRow(View row, String caption, int imageResId, int rowIndex) {
		// The row must already carry an ActionRowViewHolder as its tag; highlight is always on for
		// action rows.
		ActionRowViewHolder holder = (ActionRowViewHolder) row.getTag();

		if (holder.parentHasBackground) {
			row.setBackgroundDrawable(ThemeManager.getListColorStates(rowIndex, 170, true));
		} else {
			row.setBackgroundDrawable(ThemeManager.getListColorStates(rowIndex, true));
		}

		// A resource id of 0 or below leaves the icon's current background in place.
		if (imageResId > 0) {
			holder.actionIcon.setBackgroundDrawable(ThemeManager.getColoredBitmap(imageResId, false));
		}

		ViewBuilder.titleText(holder.actionText, caption);
		
		if (holder.rightArrow != null && holder.rightArrow.getVisibility() == View.VISIBLE) {
			holder.rightArrow.setBackgroundDrawable(ThemeManager.getArrowRight());
		}

		return row;
	}

	/**
	 * Sets the background of a RelativeLayout or LinearLayout to the value set by the current Theme
	 */
	public static View windowBackground(View layout) {
		// Only RelativeLayout and LinearLayout get the theme background; any other view is
		// returned unchanged.
		if(layout instanceof RelativeLayout){
			RelativeLayout rLayout = (RelativeLayout)layout;
			rLayout.setBackgroundDrawable( ThemeManager.getWindowBackground() );
		} else if(layout instanceof LinearLayout){
			LinearLayout lLayout = (LinearLayout)layout;
			lLayout.setBackgroundDrawable( ThemeManager.getWindowBackground() );
		}

		return layout;
	}

	/**
	 * Returns a View with background set to the state defined by list color and positional color
	 */
	public static View viewListColorBackground(View v, int position, boolean parentHasBackground) {
		// A null view is passed back as null so callers can chain without checking.
		if (v == null) {
			return null;
		}

		// Same as viewListColorHighlight except the highlight flag is false.
		if (parentHasBackground) {
			v.setBackgroundDrawable( ThemeManager.getListColorStates(position, 170, false));
		} else {
			v.setBackgroundDrawable( ThemeManager.getListColorStates(position, false));
		}

		return v;
	}

	/**
	 * Returns a View with background set to the state defined by list color highlight and positional color
	 */
	public static View viewListColorHighlight(View v, int position, boolean parentHasBackground) {
		if (v == null) {
			return null;
		}

		if (parentHasBackground) {
			v.setBackgroundDrawable( ThemeManager.getListColorStates(position, 170, true));
		} else {
			v.setBackgroundDrawable( ThemeManager.getListColorStates(position, true));
		}

		return v;
	}

	/**
	 * Returns a View with background set to the state defined by list color highlight and positional color
	 * with touch listener
	 */
	public static View viewListColorHighlight(final View v, final int position, final boolean parentHasBackground, final Runnable action, final ImageView arrow, final List<View> selectables) {
		//TODO discern move event from single tap.
		if (v == null) {
			// Past this check, arrow, action and selectables are used without null checks, so
			// callers must pass real values.
			return null;
		}
		
		v.setClickable(true);
		arrow.setClickable(true);
		// Applies the themed row background and arrow before the touch listener is attached.
		listViewRow(v, position, parentHasBackground, arrow);
		
		OnTouchListener touchListener = new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean moving = false;
				
				// Touch down selects the row and presses the arrow and every view in selectables;
				// touch up deselects the row, releases the arrow and runs the action.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setSelected(true);
					arrow.setPressed(true);
					
					for(View lView : selectables) {
						lView.setPressed(true);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					
					if(!moving) {
						v.setSelected(false);
						arrow.setPressed(false);
						action.run();
					}
				}
				
				// Returning false leaves the event to the view's own touch handling as well.
				return false;
			}
		};
		
		v.setOnTouchListener(touchListener);
		
		return v;
	}

	/**
	 * Setup background url to appear on demand
	 */
	public static ImageView getBackgroundImage(String url, ImageView img) {
		ImageCache cache = ImageCache.getInstance();
		
		// An empty url leaves the image untouched.
		if (!Utils.isEmpty(url)) {
			
			if (cache.exists(url, context)) {
				setBackground(img, url);
			} else {
				// An uncached url is fetched 2000 ms later by DelayedBackgroundRunnable on the
				// handler's thread.
				handler.postDelayed(new DelayedBackgroundRunnable(url, img), 2000);
			}
		}
		
		return img;
	}
	
	private static void setBackground(ImageView img, String url) {
		// Center crop fills the view, and the view is made visible because it may start hidden
		// until an image arrives.
		img.setScaleType(ScaleType.CENTER_CROP);
		img.setImageBitmap( ImageCache.getInstance().getImage(url, context) );
		img.setVisibility(View.VISIBLE);
	}
	
	public static void setWindowFlags(final Activity activity) {
		// Tier 2 gets full screen and sensor-driven orientation; any other tier, or a missing
		// configuration, gets forced non-full-screen and portrait.
		if (confMan != null && confMan.getTier() == 2) {
			int fullScreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
			activity.getWindow().setFlags(fullScreen, fullScreen);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			int notFullScreen = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
			activity.getWindow().setFlags(notFullScreen, notFullScreen);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	/**
	 * Add a clickable intent/link to a View
	 */
	public static void addUrlToViewClick(View v, final String url, final Activity activity) {
		v.setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
				// The url is parsed at click time; if no app can handle a VIEW intent for it, a
				// short centered toast with the link_dead string is shown instead.
				Uri builtUri = Uri.parse(url);

				if (Utils.isIntentAvailable(context, Intent.ACTION_VIEW, builtUri)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, builtUri);
					activity.startActivity(intent);
				} else {
					MoroToast.makeText(context, R.string.link_dead, Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
				}
			}
		});
	}
	
	/**
	 * A new onFocus listener to be added to editable text boxes
	 */
	public static OnFocusChangeListener onFocusChangeListener(final String initialValue) {
		// The returned listener treats initialValue as a placeholder: on focus gain, text equal to
		// it after trimming and ignoring case is cleared and turned black; otherwise an empty or
		// blank box is refilled with it in dark gray. For example, with "Search" a box holding
		// "search " is cleared on focus. The view must be an EditText or the cast fails.
		return new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {          
				EditText textBox = (EditText)v;
				String data = textBox.getText().toString().trim();
				
				if (hasFocus && data.equalsIgnoreCase(initialValue)){
					textBox.setText("");
					textBox.setTextColor( Color.BLACK );
				} else if (Utils.isEmpty(data)) {
					textBox.setText(initialValue);
					textBox.setTextColor( Color.DKGRAY );
				}
			}
		};
	}
	
	/**
	 * A new onTouch listener that runs the action when the touch is released
	 */
	public static OnTouchListener onTouchListener(final Runnable action) {
		// Runs the action on touch up; returning true consumes every event, so the view's own
		// click and press handling never sees them.
		return new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean moving = false;
				
				if (event.getAction() == MotionEvent.ACTION_UP) {
					
					if (!moving) {
						action.run();
					}
				}
				
				return true;
			}
		};
	}
	
	/***
	 * Inner class to run once delay for background
	 */
	private static class DelayedBackgroundRunnable implements Runnable {
		/**
		 * Target view and url are kept until the delayed run, which applies the image to this
		 * view.
		 */
		private ImageView imageView;
		private String bgUrl;

		public DelayedBackgroundRunnable(String bgUrl, ImageView img) {
			this.bgUrl = bgUrl;
			imageView = img;
		}
		
		/**
		 * Runs after the delay; the callback passed to the cache applies the image with
		 * setBackground and then plays the fade_in animation.
		 */
		public void run() {
			ImageCache cache = ImageCache.getInstance();

			cache.put(bgUrl, context, true, new Runnable() {

				public void run() {
					setBackground(imageView, bgUrl);
					Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
					imageView.startAnimation(fadeIn);
				}
			});
		}
	}
}
