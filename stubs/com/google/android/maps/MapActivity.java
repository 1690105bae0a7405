package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for the Google Maps add-on's MapActivity (the add-on can't be had): a plain Activity.
 */
public abstract class MapActivity extends Activity {
}
