/*
 * Hides the soft keyboard tied to the given view's window; a null view makes the call do nothing.
 */
package com.fenlalin.utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHider {

	public void hideKeyboard(View v, Activity act) {
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
