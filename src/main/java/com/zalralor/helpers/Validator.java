/*
 * Checks that a non-null string matches Android's email address pattern, whole string only.
 */
package com.zalralor.helpers;

import android.util.Patterns;

public class Validator {

	public static boolean validateEmailAddress(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
