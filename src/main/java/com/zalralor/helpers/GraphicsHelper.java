package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Colour and bitmap helpers. Every bitmap method returns a new bitmap and leaves its source alone.
 */
public class GraphicsHelper {

	public static final String TAG = GraphicsHelper.class.getName();

	/** Longest side of a bitmap scaled for upload. */
	private static final int MAX_SCALED_SIZE = 640;

	/**
	 * The CSS colour "#RRGGBB" of an ARGB colour, as the HTML templates take it.
	 */
	public static String removeAlpha(int color) {
		return String.format("#%06X", color & 0xFFFFFF);
	}

	/**
	 * The colour with its alpha replaced (0 transparent to 255 opaque).
	 */
	public static int changeAlpha(int color, int alpha) {
		return (color & 0xFFFFFF) | ((alpha & 0xFF) << 24);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		return getRoundedCornerBitmap(bitmap, new float[] {radius, radius, radius, radius});
	}

	/**
	 * One radius a corner, as the callers give them: top-left, top-right, bottom-right and
	 * bottom-left.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float[] corners) {
		float[] radii = new float[8];
		for (int i = 0; i < 8; i++)
			radii[i] = corners[i / 2];
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Path path = new Path();
		path.addRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radii, Path.Direction.CW);
		canvas.drawPath(path, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * Pixels for a size given in density-independent pixels.
	 */
	public static int getScaledSizeBasedOnDensity(int size, Context context) {
		return (int) (size * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Scaled down, keeping its proportions, so that its longest side is at most 640 pixels.
	 */
	public static Bitmap getScaledBitmap(Bitmap bitmap) {
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		float scale = longest > MAX_SCALED_SIZE ? (float) MAX_SCALED_SIZE / longest : 1f;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Draws overlay over base, stretched to base's size. The flags recycle base and overlay once
	 * they are drawn.
	 */
	public static Bitmap compositeBitmaps(Bitmap base, Bitmap overlay, boolean recycleBase, boolean recycleOverlay) {
		Bitmap output = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(base, 0, 0, null);

		if (overlay != null) {
			canvas.drawBitmap(overlay, null, new Rect(0, 0, base.getWidth(), base.getHeight()), null);
			if (recycleOverlay) overlay.recycle();
		}

		if (recycleBase) base.recycle();
		return output;
	}

	/**
	 * The image with its lower half mirrored below it, gap pixels down, fading from startColor's
	 * alpha to endColor's. A null image gives null.
	 */
	public static Bitmap makeReflectedImageView(Bitmap bitmap, int gap, int startColor, int endColor) {
		if (bitmap == null) {
			return null;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix flip = new Matrix();
		flip.preScale(1, -1);
		Bitmap reflection = Bitmap.createBitmap(bitmap, 0, height / 2, width, height - height / 2, flip, false);

		Bitmap output = Bitmap.createBitmap(width, height + gap + reflection.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + gap, null);

		Paint fade = new Paint();
		fade.setShader(new LinearGradient(0, height + gap, 0, output.getHeight(), startColor, endColor, Shader.TileMode.CLAMP));
		fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height + gap, width, output.getHeight(), fade);
		reflection.recycle();
		return output;
	}
}
