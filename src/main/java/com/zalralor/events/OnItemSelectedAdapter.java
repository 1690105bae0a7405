/*
 * Lets one anonymous subclass handle only selection or only the cleared case.
 */
package com.zalralor.events;

import android.view.View;
import android.widget.AdapterView;

/**
 * No-op AdapterView.OnItemSelectedListener; subclasses override what they need.
 */
public abstract class OnItemSelectedAdapter implements AdapterView.OnItemSelectedListener {

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Called when the selection disappears, for example when the adapter empties.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
