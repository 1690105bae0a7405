package com.zalralor.helpers;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zalralor.constants.Fmt;

public class StringHelper {

	/**
	 * Joins the parts in order; a null part is written as "null".
	 */
	public static String buildString(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(part);
		}
		return sb.toString();
	}

	/**
	 * Upper-cases the first letter only.
	 */
	public static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return s;
		}
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	public static String[] explode(String s, String regex) {
		return s.split(regex);
	}

	public static String removeSpaces(String s) {
		return s.replace(" ", "");
	}

	/**
	 * Literal replacement of every token; the replacement may hold '$' or '\'.
	 */
	public static String replaceValues(String src, String token, String replacement) {
		return src.replace(token, replacement == null ? "" : replacement);
	}

	/**
	 * Turns line breaks and tabs into single spaces, for one-paragraph display.
	 */
	public static String stripPresChars(String s) {
		if (s == null) {
			return null;
		}
		return s.replaceAll("[\\r\\n\\t]+", Fmt.ONE_SP).trim();
	}

	/**
	 * "Title" and 3 give "Title (3)".
	 */
	public static String appendCount(String s, int count) {
		return buildString(s, Fmt.ONE_SP, Fmt.L_PAREN, String.valueOf(count), Fmt.R_PAREN);
	}

	/**
	 * An adapter over a string array resource, each entry led by pad spaces.
	 */
	public static ArrayAdapter<String> buildPaddedArrayAdapter(Context ctx, int arrayRes, int layoutRes, int pad) {
		String[] entries = ctx.getResources().getStringArray(arrayRes);
		StringBuilder padding = new StringBuilder();
		for (int i = 0; i < pad; i++) {
			padding.append(Fmt.ONE_SP);
		}
		String[] padded = new String[entries.length];
		for (int i = 0; i < entries.length; i++) {
			padded[i] = padding + entries[i];
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, layoutRes, padded);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}
}
