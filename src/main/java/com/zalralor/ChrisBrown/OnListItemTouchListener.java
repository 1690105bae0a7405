/*
 * Swaps a list row's background as a touch proceeds: a press shows the themed background for
 * position 0, while move, release and cancel restore the one for the row's own position.
 */
package com.zalralor.ChrisBrown;

import android.view.MotionEvent;
import android.view.View;

import com.zalralor.helpers.ThemeManager;

public class OnListItemTouchListener implements View.OnTouchListener {
	
	private int position;

	public OnListItemTouchListener(int position) {
		super();
		this.position = position;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundDrawable(ThemeManager.getListBackground(0, false));
		}
	
		else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			v.setBackgroundDrawable(ThemeManager.getListBackground(position, false));
		}
		
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundDrawable(ThemeManager.getListBackground(position, false));
		}
		
		else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundDrawable(ThemeManager.getListBackground(position, false));
		}
		
		
		
		// Returning false leaves the event unconsumed, so the view still handles its own clicks.
		return false;
	}

}
