/*
 * An empty subclass that adds nothing to android.os.Handler.
 */
package com.zalralor.ChrisBrown;

import android.os.Handler;

public class PhotocardsHandler extends Handler {
}
