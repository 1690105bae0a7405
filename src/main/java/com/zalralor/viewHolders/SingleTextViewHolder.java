package com.zalralor.viewHolders;

import android.widget.TextView;

/**
 * Holds the single text view of a description row.
 */
public class SingleTextViewHolder {
	public TextView description;
}
