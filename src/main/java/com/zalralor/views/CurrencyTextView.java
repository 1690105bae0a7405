/*
 * An EditText that keeps the amount as a string of digits with the decimal point removed. Typed
 * digits shift in from the right, and the text shows the amount through the default locale's
 * currency formatter. The starting digits come from the default_currency_value resource. history
 * records every digit string, so delete steps back one entry. insertDecimalAndDisplay strips extra
 * leading zeros, puts the point back at the resource's position, parses the amount and sets the
 * text.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.zalralor.ChrisBrown.R;
import com.zalralor.helpers.StringHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class CurrencyTextView extends EditText {

	private NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance();
	/**
	 * Must parse with Double.valueOf, so it has to use '.' as its separator.
	 */
	private final String localDefault;
	private final String localDefaultMinusDecimal;
	private final int decimalIdx;
	private String numberString;
	private String displayString;
	private Double amount;
	/**
	 * Starts with the default digits. Each digit typed adds the string as it was built, before
	 * leading zeros are stripped.
	 */
	private List<String> history = new ArrayList<String>();
	
	public CurrencyTextView(Context context) {
		super(context);
		localDefault = context.getResources().getString(R.string.default_currency_value);
		localDefaultMinusDecimal = localDefault.replace(".", "");
		// Is -1 when the default has no point; the decimal point is then never inserted.
		decimalIdx = localDefault.indexOf(".");
		init();
	}

    public CurrencyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		localDefault = context.getResources().getString(R.string.default_currency_value);
		localDefaultMinusDecimal = localDefault.replace(".", "");
		decimalIdx = localDefault.indexOf(".");
		init();
	}

	private void init() {
		numberString = localDefaultMinusDecimal;
		history.add(numberString);
		amount = Double.valueOf(localDefault);
		this.setText(currencyFormatter.format(amount));
	}

	public Double getAmount() {
		return amount;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// super.onKeyDown is never called, so the text changes only through setText here.
		if(keyCode == KeyEvent.KEYCODE_DEL) {
			// When the digits equal the default, delete does nothing and returns false.
			if(numberString.equals(localDefaultMinusDecimal))
				return false;
			else {
				// Steps back one entry. With a default of 0.00, history ["000", "005"] goes back
				// to "000" and the last entry is removed.
				numberString = history.get(history.size() - 2);
				history.remove(history.size() - 1);
				insertDecimalAndDisplay();
				return true;
			}
		} else {
			// Keys that are not digits are ignored.
			char newChar = (char) event.getUnicodeChar();
			if( Character.isDigit(newChar) ) {
				if(isDefault()) {
					// With a default of 0.00, typing 5 on "000" gives "005", which is shown as
					// 0.05.
					numberString = StringHelper.buildString(
						localDefaultMinusDecimal.substring(0, localDefaultMinusDecimal.length() - 1), String.valueOf(newChar));
				} else if(isDefaultPlusX(1)) {
					String firstChar = numberString.substring(numberString.length() - 1, numberString.length());
			        // Typing 2 on "005" matches the default apart from its last digit, so this
			        // builds "0" + "5" + "2" = "052", which is shown as 0.52.
			        numberString = StringHelper.buildString(
							localDefaultMinusDecimal.substring(0, localDefaultMinusDecimal.length() - 2), firstChar, String.valueOf(newChar));
					
				} else if(isDefaultPlusX(2)) {
					String firstChar = numberString.substring(numberString.length() - 2, numberString.length() - 1);
					String secondChar = numberString.substring(numberString.length() - 1, numberString.length());
					// Typing 7 on "052" builds "0527", which insertDecimalAndDisplay strips to
					// "527" and shows as 5.27.
					numberString = StringHelper.buildString(
						localDefaultMinusDecimal.substring(0, localDefaultMinusDecimal.length() - 2), firstChar, secondChar, String.valueOf(newChar));
					
				} else if(isDefaultPlusX(3)) {
					String firstChar = numberString.substring(numberString.length() - 3, numberString.length() - 2);
					String secondChar = numberString.substring(numberString.length() - 2, numberString.length() - 1);
					String thirdChar = numberString.substring(numberString.length() - 1, numberString.length());
			        numberString = StringHelper.buildString(
						localDefaultMinusDecimal.substring(0, localDefaultMinusDecimal.length() - 2), firstChar, secondChar, thirdChar, String.valueOf(newChar));
				} else {
					// Past the default's length, digits are simply appended; "5271" plus 9 becomes
					// 527.19.
					numberString = numberString + newChar;
				}
				history.add(numberString);
				insertDecimalAndDisplay();
			}
		}		
		
		return false;
	}

	private void insertDecimalAndDisplay() {
		// Get rid of leading zeros;
		while(numberString.length() > localDefaultMinusDecimal.length() && numberString.substring(0, 1).equals("0"))
			numberString = numberString.substring(1, numberString.length());
		
		StringBuffer sb = new StringBuffer(numberString);
		if(decimalIdx >= 0)
			sb.insert(numberString.length() - (localDefault.length() - 1 - decimalIdx), ".");
        displayString = sb.toString();
		amount = Double.valueOf(displayString);
		this.setText(currencyFormatter.format(amount));
	}

	private boolean isDefault() {
		return numberString.equals(localDefaultMinusDecimal);
	}

	/**
	 * Compares everything except the last x digits with the default minus its last x digits.
	 */
	private boolean isDefaultPlusX(int x) {
		return numberString.substring(0, numberString.length() - x).equals(localDefaultMinusDecimal.substring(0, localDefaultMinusDecimal.length() - x));
	}
    
	
}
