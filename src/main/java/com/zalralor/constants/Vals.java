package com.zalralor.constants;

/**
 * ONE and ZERO are Strings, not ints. INTENT_EXTRAS_PREFIX matches every IntentExtras key except
 * AUTOSTART_DETAIL_SECTION_ID.
 */
public interface Vals {
	/** (String) 1 */
	String ONE = "1";
	/** (String) 0 */
	String ZERO = "0";
	/** (String) 'true' */
	String TRUE = "true";
	/** (String) 'false' */
	String FALSE = "false";
	/** (String) empty */
	String EMPTY = "";
	/** moro:// */
	String MORO_PREFIX = "moro://";
	/** (String)  = */
	String EQ = "=";
	/** (String)  & */
	String AMP = "&";
	/** (String)  ' ' */
	String SPACE = " ";
	/** (String) core */
	String CORE = "core";
	/** extras intent's prefix 'com.zalralor.application.' */
	String INTENT_EXTRAS_PREFIX = "com.zalralor.application.";
	/** America/Los_Angeles timezone id */
	String TIMEZONE_LOS_ANGELES = "America/Los_Angeles";
	String SESSION_KEY = "session_key";
	String UID = "uid";
	/** External/Internal links */
	String EXTERNAL = "external";
	String INTERNAL = "internal";
	/** background image resource name */
	String BACKGROUND_IMG_RES_ID = "background_image";
	/**
	 * Plain http only, so a check against this prefix will not match https links.
	 */
	String HTTP_PREFIX = "http://";
	String PLIST = "plist";
	/** User-Agent header name */
	String USER_AGENT = "User-Agent";
	String PRO = "pro";
	String PLUS = "plus";
	String QR = "qr";
	String NOLOCK = "nolock";
	String TOP = "top";
	String BOTTOM = "bottom";
	String UNLOCK = "unlock";
	String CHECKIN = "checkin";
}
