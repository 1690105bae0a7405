/*
 * Gallery base for cover flows that re-types its listener callbacks. Callers register the nested
 * listener types, and each setter wraps them in a platform AdapterView listener handed to Gallery,
 * which forwards every call with this view as the parent.
 */
package com.zalralor.coverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * A Gallery whose click and selection listeners are told about this view as a CoverAdapterView.
 */
public abstract class CoverAdapterView<T extends SpinnerAdapter> extends Gallery {

	/**
	 * Receives taps; position and id pass through unchanged from Gallery.
	 */
	public interface OnItemClickListener {
		void onItemClick(CoverAdapterView<?> parent, View view, int position, long id);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(CoverAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(CoverAdapterView<?> parent);
	}

	/**
	 * An OnItemSelectedListener that does nothing, for listeners that want only one of the calls.
	 */
	public static abstract class OnCoverFlowItemSelectedAdapter implements OnItemSelectedListener {
		public void onItemSelected(CoverAdapterView<?> parent, View view, int position, long id) {
		}

		public void onNothingSelected(CoverAdapterView<?> parent) {
		}
	}

	/**
	 * The three constructors mirror Gallery's, so the view can be built in code or inflated from
	 * XML with or without a default style.
	 */
	public CoverAdapterView(Context context) {
		super(context);
	}

	public CoverAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoverAdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Overloads rather than overrides Gallery's setter, since the parameter type differs. Null
	 * clears the listener; otherwise a new wrapper replaces any earlier one.
	 */
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(CoverAdapterView.this, view, position, id);
			}
		});
	}

	/**
	 * Both selection callbacks are forwarded, so a listener built on
	 * OnCoverFlowItemSelectedAdapter can override just one of them.
	 */
	public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
		super.setOnItemSelectedListener(listener == null ? null : new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemSelected(CoverAdapterView.this, view, position, id);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				listener.onNothingSelected(CoverAdapterView.this);
			}
		});
	}
}
