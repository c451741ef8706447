/*
 * Looks up views by their trimmed text and taps them, walking the hierarchy depth-first in child
 * order and skipping every subtree that is not shown. tap moves from the matched text view up to
 * the nearest clickable ancestor, clicks it and settles through AppRun. When no view matches, tap
 * fails and lists the visible texts. texts gathers only views that also have a visible rectangle
 * on screen.
 */
package de.fenrevia.pp_newsapp.browse;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import de.fenrevia.pp_newsapp.AppRun;

/** Finding and tapping views by their text. */
final class Ui {

    private Ui() {
    }

    /**
     * Returns the first match in depth-first order, or null when root is hidden or nothing under
     * it carries exactly that text.
     */
    static View find(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" among " + AppRun.visibleTexts());
        }
        // Labels inside rows or buttons are often not clickable themselves, so the loop climbs
        // parents until it reaches the view that handles the click.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRun.settle();
    }

    /** The texts under root that are on the screen, in view order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // Unlike find, this also requires a visible rectangle, so rows scrolled out of view or
        // hidden tabs contribute nothing.
        if (root.isShown() && root.getGlobalVisibleRect(new Rect())) {
            if (root instanceof TextView) {
                texts.add(((TextView) root).getText().toString().trim());
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return texts;
    }
}
