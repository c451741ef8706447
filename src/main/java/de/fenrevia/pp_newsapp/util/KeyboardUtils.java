/*
 * Forwards hiding the soft keyboard to LayoutUtils.hideSoftKeyboard.
 */
package de.fenrevia.pp_newsapp.util;

import android.app.Activity;

public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        LayoutUtils.hideSoftKeyboard(activity);
    }
}
