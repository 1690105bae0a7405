/*
 * Parses a server timestamp in Los Angeles time and renders how long ago it was as an English
 * phrase, picking the largest unit the elapsed time reaches and flooring the count.
 */
package com.zalralor.helpers;

import com.zalralor.constants.Vals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

	public static final String TAG = DateUtil.class.getName();

	/** Server times: "yyyy-MM-dd HH:mm:ss", Los Angeles time. */
	public static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	/**
	 * Months are fixed at 30 days and years at 365, so 360 days elapsed gives "12 months ago" and
	 * 400 days gives "1 year ago".
	 */
	private static final long MONTH = 30 * DAY;
	private static final long YEAR = 365 * DAY;

	/**
	 * "just now", "5 minutes ago", "1 hour ago" ... "2 years ago". An unparsable date gives "".
	 */
	public static String getTimeElapsed(String date) {
		try {
			SimpleDateFormat fmt = new SimpleDateFormat(SERVER_FORMAT, Locale.US);
			fmt.setTimeZone(TimeZone.getTimeZone(Vals.TIMEZONE_LOS_ANGELES));
			Date then = fmt.parse(date);
			// A timestamp in the future clamps to zero and so reads as "just now".
			long elapsed = Math.max(0, System.currentTimeMillis() - then.getTime());

			if (elapsed < MINUTE) {
				return "just now";
			} else if (elapsed < HOUR) {
				return ago(elapsed / MINUTE, "minute");
			} else if (elapsed < DAY) {
				return ago(elapsed / HOUR, "hour");
			} else if (elapsed < MONTH) {
				return ago(elapsed / DAY, "day");
			} else if (elapsed < YEAR) {
				return ago(elapsed / MONTH, "month");
			}
			return ago(elapsed / YEAR, "year");
		} catch (Exception e) {
			Logger.logd(TAG, e.getMessage());
		}
		return "";
	}

	private static String ago(long n, String unit) {
		// The plural "s" is dropped only for a count of exactly 1.
		return StringHelper.buildString(String.valueOf(n), " ", unit, n == 1 ? "" : "s", " ago");
	}
}
