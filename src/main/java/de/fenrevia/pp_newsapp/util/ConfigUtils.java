package de.fenrevia.pp_newsapp.util;

import android.content.Context;
import android.util.TypedValue;

public class ConfigUtils {

    /**
     * Unlike LayoutUtils.dpToPx, keeps fractions and uses the given context's display metrics.
     */
    public static float convertDpToPixel(float dp, Context context) {
        // At xhdpi density 2.0, 1.25 dp gives 2.5 px, with the fraction kept.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
