/*
 * Starts MainActivity with any intent and finds and taps views that are actually visible. find
 * walks one view tree; tap runs it over the windows from AppRun.windows, clicks the match and
 * settles.
 */
package de.fenrevia.pp_newsapp.misc;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import de.fenrevia.pp_newsapp.AppRun;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;

/** Tapping views by their text. */
final class Screen {

    private Screen() {
    }

    /** Starts MainActivity with the given intent, as AppRun.launch() does with the launcher's. */
    static ActivityController<MainActivity> launch(Intent intent) {
        AppRun.connectNetwork();
        AppRun.installProviders();
        // Setting the class name targets MainActivity explicitly, whatever action or data the
        // intent carries.
        intent.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AppRun.settle();
        return controller;
    }

    /** The first view of the type (with the text, if given) that is on the screen. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        // A view that is not shown or has no visible area ends the search for its whole subtree.
        if (!root.isShown() || !root.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        // With text given, only a TextView can match, compared after trimming; with null, any
        // visible view of the type matches. The search is depth-first, parent before children.
        if (type.isInstance(root) && (text == null
                || root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text in the topmost window that shows it. */
    static void tap(String text) {
        List<View> windows = AppRun.windows();
        View view = null;
        // Later windows are searched first, so the topmost window's match wins.
        for (int i = windows.size() - 1; i >= 0 && view == null; i--) {
            view = find(windows.get(i), TextView.class, text);
        }
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" among " + AppRun.visibleTexts());
        }
        // A label is often not clickable itself, so the click goes to its nearest clickable
        // ancestor.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRun.settle();
    }
}
