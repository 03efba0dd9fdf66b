package com.fenlalin.utility;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilityFormFieldsChecker {
	
	private final static String TAG = UtilityFormFieldsChecker.class.getSimpleName();

	/**
	 * The top-level domain must be 2 to 4 letters, so a longer one such as ".museum" fails; letter
	 * case is ignored by the flag below.
	 */
	public static final String EMAIL_REGULAR_EXPRESSION = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
	public static final int MAX_RENT_MIN_VALUE_APARTMENT_SEK = 7000;
	public static final int MAX_RENT_MAX_VALUE = 30000;
	public static final int MAX_RENT_MIN_VALUE_ROOM_SEK = 3000;

	/**
	 * Returns true if email format is correct
	 */

	public static boolean isEmailValid(String email) {

		boolean isValid = false;

		Log.i(TAG, "isEmailValid() - email: " + email);

		Pattern pattern = Pattern.compile(EMAIL_REGULAR_EXPRESSION,
				Pattern.CASE_INSENSITIVE);

		// A null email makes matcher() throw NullPointerException.
		Matcher matcher = pattern.matcher(email);

		if (matcher.matches()) {
			isValid = true;
		}

		return isValid;
	}
	
	/**
	 * Reads a rent field: an empty field counts as 0, and a number with more digits than an int
	 * holds counts as Integer.MAX_VALUE, far too high.
	 */
	public static int parseRent(String rentText) {
		if (rentText.isEmpty()) {
			return 0;
		}
		try {
			return Integer.parseInt(rentText);
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Returns true when maxRent lies within the allowed range for the wanted housing types
	 * */

	public static boolean isMaxRentValid(int maxRent, boolean wantsRoom, boolean wantsApartment, boolean wantsCottage, boolean wantsMixed) {

		boolean isValid = true;

		Log.i(TAG, "isMaxRentValid() - maxRent: " + maxRent + " wantsRoom: " + wantsRoom
				+ " wantsApartment: " + wantsApartment);

		if (maxRent > MAX_RENT_MAX_VALUE) {
			isValid = false;
		} else if (maxRent < MAX_RENT_MIN_VALUE_ROOM_SEK){
			isValid = false;
		}else {
			// Wanting a room keeps the lower 3000 minimum even if other types are also wanted.
			if (!wantsRoom)
				if(wantsApartment||wantsCottage||wantsMixed)
					if(maxRent < MAX_RENT_MIN_VALUE_APARTMENT_SEK)
						isValid = false;

			Log.d(TAG, "isMaxRentValid() - isValid: " + isValid);
		}

		return isValid;
	}
}
