/*
 * Builds and applies thumb and track tint lists for SwitchCompat toggles, both keyed by the shared
 * STATES table. Each method looks up its colours only when the list passed in is null. Otherwise
 * it reuses the given list unchanged, whatever context it came from.
 */
package de.fenrevia.pp_newsapp.util;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import de.echo.newsapp.R;

/**
 * Tints toggles in the app's accent colour. Each list is built once, when null is passed in, and
 * returned so the caller can hand it back on the next bind.
 */
public class SwitchCompatUtils {

    /**
     * ColorStateList uses the first state set the view matches, and the empty set matches any
     * state, so it must stay last. A checked toggle matches row one and gets the accent; any other
     * toggle falls through to row two.
     */
    private static final int[][] STATES = new int[][]{
            new int[]{android.R.attr.state_checked},
            new int[]{}
    };

    public static ColorStateList setToggleThumbColorStateList(ColorStateList thumbStates, SwitchCompat toggle) {
        if (thumbStates == null) {
            Context context = toggle.getContext();
            // Checked thumb is the accent and unchecked is white, read from the toggle's own
            // context so that its resources apply.
            thumbStates = new ColorStateList(STATES, new int[]{
                    ContextCompat.getColor(context, R.color.colorAccent),
                    ContextCompat.getColor(context, R.color.white)
            });
        }
        toggle.setThumbTintList(thumbStates);
        return thumbStates;
    }

    public static ColorStateList setToggleTrackColorStateList(ColorStateList trackStates, SwitchCompat toggle) {
        if (trackStates == null) {
            Context context = toggle.getContext();
            trackStates = new ColorStateList(STATES, new int[]{
                    ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.colorAccent), 0x80),
                    ContextCompat.getColor(context, R.color.light_gray)
            });
        }
        toggle.setTrackTintList(trackStates);
        return trackStates;
    }
}
