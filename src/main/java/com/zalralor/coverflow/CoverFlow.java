package com.zalralor.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * A cover flow: the centred cover faces the viewer, and the others turn away and recede the
 * further they are from the centre.
 */
public class CoverFlow extends CoverAdapterView<SpinnerAdapter> {

	public static final String TAG = CoverFlow.class.getName();

	/** Largest turn of a side cover, in degrees. */
	private static final int MAX_ROTATION = 60;
	/** Depth added per degree of turn. */
	private static final float ZOOM_PER_DEGREE = 2.5f;

	private final Camera camera = new Camera();

	public CoverFlow(Context context) {
		super(context);
		init();
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setStaticTransformationsEnabled(true);
		setSpacing(-40);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int width = child.getWidth();
		int height = child.getHeight();
		int offset = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft()
				- (child.getLeft() + width / 2);
		int angle = width == 0 ? 0 : Math.max(-MAX_ROTATION, Math.min(MAX_ROTATION, offset * MAX_ROTATION / width));

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0f, 0f, Math.abs(angle) * ZOOM_PER_DEGREE);
		camera.rotateY(angle);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-width / 2f, -height / 2f);
		matrix.postTranslate(width / 2f, height / 2f);
		return true;
	}

	/**
	 * Layout parameters of a cover.
	 */
	public static class LayoutParams extends Gallery.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
