package com.zalralor.helpers;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import com.zalralor.ChrisBrown.R;
import com.zalralor.framework.AbstractHome;

/**
 * The app's look: drawables and colours built from the configuration's list and navigation
 * colours, with defaults while no configuration is loaded. Every call returns a new Drawable, so a
 * view can keep what it is given. Nothing here is created when the class loads, because it is
 * first used on a worker thread.
 */
public class ThemeManager {

	public static final String TAG = ThemeManager.class.getName();

	private static final int DEFAULT_LIST_EVEN = 0xFF1E1E1E;
	private static final int DEFAULT_LIST_ODD = 0xFF2B2B2B;
	private static final int DEFAULT_TEXT_BODY = 0xFFE6E6E6;
	private static final int DEFAULT_TEXT_INFO = 0xFF9A9A9A;
	private static final int DEFAULT_NAVIGATION = 0xFF2F5E9E;

	private static final int[] PRESSED = {android.R.attr.state_pressed};
	private static final int[] SELECTED = {android.R.attr.state_selected};
	private static final int[] FOCUSED = {android.R.attr.state_focused};
	private static final int[] DEFAULT = {};

	private static ConfigurationManager config() {
		return AbstractHome.APPLICATION_CONTEXT == null ? null : ConfigurationManager.getConfig(AbstractHome.APPLICATION_CONTEXT);
	}

	private static Resources resources() {
		return AbstractHome.APPLICATION_CONTEXT.getResources();
	}

	private static int listColor(int pos) {
		ConfigurationManager confMan = config();
		if (pos % 2 == 0) {
			return confMan == null ? DEFAULT_LIST_EVEN : confMan.getListColorEven();
		}
		return confMan == null ? DEFAULT_LIST_ODD : confMan.getListColorOdd();
	}

	private static int textBodyColor() {
		ConfigurationManager confMan = config();
		return confMan == null ? DEFAULT_TEXT_BODY : confMan.getListColorTextBody();
	}

	private static int textInfoColor() {
		ConfigurationManager confMan = config();
		return confMan == null ? DEFAULT_TEXT_INFO : confMan.getListColorTextInfo();
	}

	private static int navigationColor() {
		ConfigurationManager confMan = config();
		return confMan == null ? DEFAULT_NAVIGATION : confMan.getNavigationTabColor();
	}

	/** The colour at the given brightness (0..1), keeping its alpha. */
	private static int shade(int color, float factor) {
		return Color.argb(Color.alpha(color), (int) (Color.red(color) * factor),
				(int) (Color.green(color) * factor), (int) (Color.blue(color) * factor));
	}

	private static StateListDrawable states(Drawable highlighted, Drawable normal) {
		StateListDrawable states = new StateListDrawable();
		if (highlighted != null) {
			states.addState(PRESSED, highlighted);
			states.addState(SELECTED, highlighted.getConstantState().newDrawable());
			states.addState(FOCUSED, highlighted.getConstantState().newDrawable());
		}
		states.addState(DEFAULT, normal);
		return states;
	}

	private static GradientDrawable rounded(int color, float radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	/** A dark line over a light one, for lists with a divider height of 2. */
	public static LayerDrawable getDivider() {
		LayerDrawable divider = new LayerDrawable(new Drawable[] {
				new ColorDrawable(0x66000000), new ColorDrawable(0x22FFFFFF)});
		divider.setLayerInset(0, 0, 0, 0, 1);
		divider.setLayerInset(1, 0, 1, 0, 0);
		return divider;
	}

	public static Drawable getTransparentDrawable() {
		return new ColorDrawable(Color.TRANSPARENT);
	}

	public static Drawable getSemiTransparentDrawable(int color) {
		return new ColorDrawable(GraphicsHelper.changeAlpha(color, 170));
	}

	public static Drawable getTransparentDrawableWithRoundCorners(int startColor, int endColor, float radius,
			int strokeColor, int strokeWidth, int alpha) {
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] {startColor, endColor});
		drawable.setCornerRadius(radius);
		drawable.setStroke(strokeWidth, strokeColor);
		drawable.setAlpha(alpha);
		return drawable;
	}

	/** Radii as GradientDrawable.setCornerRadii takes them; null rounds every corner by radius. */
	public static Drawable getRoundedBackgroundWithColorAndBorder(int color, int borderColor, float radius, float[] radii) {
		GradientDrawable drawable = rounded(color, radius);
		if (radii != null) {
			drawable.setCornerRadii(radii);
		}
		drawable.setStroke(1, borderColor);
		return drawable;
	}

	public static Drawable getWindowBackground() {
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] {listColor(1), shade(listColor(0), 0.6f)});
	}

	/** The row colour for the position (even and odd rows differ) with alpha; highlight adds the pressed and selected look. */
	public static Drawable getListColorStates(int pos, int alpha, boolean highlight) {
		Drawable normal = new ColorDrawable(GraphicsHelper.changeAlpha(listColor(pos), alpha));
		return states(highlight ? new ColorDrawable(navigationColor()) : null, normal);
	}

	public static Drawable getListColorStates(int pos, boolean highlight) {
		return getListColorStates(pos, 255, highlight);
	}

	public static Drawable getListBackground(int pos, boolean selected) {
		return new ColorDrawable(selected ? navigationColor() : listColor(pos));
	}

	public static Drawable getListBackgroundSelected(int pos) {
		return new ColorDrawable(shade(listColor(pos), 1.4f));
	}

	/** Titles share the body colour: the configuration gives a body and an info colour. */
	public static ColorStateList getListTextColorTitle() {
		return ColorStateList.valueOf(textBodyColor());
	}

	public static ColorStateList getListTextColorBody() {
		return ColorStateList.valueOf(textBodyColor());
	}

	public static ColorStateList getListTextColorInfo() {
		return ColorStateList.valueOf(textInfoColor());
	}

	/** Text on navigation, header and section colours. */
	public static int getNavigationTextColor() {
		return Color.WHITE;
	}

	public static Drawable getNavigationBackground(boolean selected) {
		return new ColorDrawable(selected ? navigationColor() : shade(navigationColor(), 0.5f));
	}

	public static Drawable getNavigationColorStates(int alpha) {
		return states(new ColorDrawable(navigationColor()),
				new ColorDrawable(GraphicsHelper.changeAlpha(shade(navigationColor(), 0.5f), alpha)));
	}

	/** The glossy upper half of a tab, brighter when selected. */
	public static LayerDrawable getGlossyTabBackground(boolean selected) {
		return new LayerDrawable(new Drawable[] {new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {selected ? 0x66FFFFFF : 0x26FFFFFF, 0x0DFFFFFF})});
	}

	public static LayerDrawable getTabLayoutBackground(boolean selected) {
		return new LayerDrawable(new Drawable[] {getNavigationBackground(selected)});
	}

	public static Drawable getGalleryTabBackground(boolean selected) {
		return rounded(selected ? navigationColor() : Color.TRANSPARENT, 6f);
	}

	public static Drawable getSectionHeaderBackground() {
		return resources().getDrawable(R.drawable.section_header_bg);
	}

	public static Drawable getUtilityBarBackground() {
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] {shade(navigationColor(), 1.2f), shade(navigationColor(), 0.7f)});
	}

	public static Drawable getMediaBoxBackground() {
		GradientDrawable box = rounded(listColor(1), 8f);
		box.setStroke(1, shade(listColor(1), 1.6f));
		return box;
	}

	public static Drawable getArrowRight() {
		return resources().getDrawable(R.drawable.arrow_right);
	}

	public static Drawable getCommentBubbleDrawable() {
		return rounded(navigationColor(), 8f);
	}

	/** The icon in the navigation colour, or in the body text colour when selected. */
	public static Drawable getColoredBitmap(int resId, boolean selected) {
		return getColoredBitmap(resId, selected ? textBodyColor() : navigationColor());
	}

	public static Drawable getColoredBitmap(int resId, int color) {
		BitmapDrawable icon = new BitmapDrawable(resources(), BitmapFactory.decodeResource(resources(), resId));
		icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		return icon;
	}

	/** Shown while an image loads or when it can't be had. */
	public static GradientDrawable getDefaultImage() {
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFF5A5A5A, 0xFF303030});
	}

	/** A dark see-through strip behind titles laid over images. */
	public static Drawable getTransparentTitleBackground() {
		Bitmap strip = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		strip.eraseColor(0xAA000000);
		return new BitmapDrawable(resources(), strip);
	}

	public static LayerDrawable getCalendarBoxBackground() {
		return new LayerDrawable(new Drawable[] {new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0x55FFFFFF, 0x00FFFFFF})});
	}

	public static GradientDrawable getCalendarBoxBackgroundColor() {
		return rounded(navigationColor(), 6f);
	}

	/** Themed buttons: the navigation colour, darker while pressed, with white text. */
	public static class Button {
		public static Drawable background() {
			return states(rounded(shade(navigationColor(), 0.6f), 6f), rounded(navigationColor(), 6f));
		}

		public static int textColor() {
			return Color.WHITE;
		}
	}
}
