package de.fenrevia.pp_newsapp.purchases;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.android.controller.ActivityController;

import java.util.List;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.AppRun;

/** A user's taps on the running app: views by id or text, list rows, the drawer's settings. */
public final class Taps {

    private Taps() {
    }

    /** The view with this id in the topmost window that has one. */
    public static View view(int id) {
        List<View> windows = AppRun.windows();
        // Searched from the last window down, so a dialog or popup above the activity wins.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        // The message lists what was on screen, to make a failure readable.
        throw new AssertionError("no view " + id + " on " + AppRun.visibleTexts());
    }

    /** The text view showing this text in the topmost window that has one. */
    public static View text(String text) {
        List<View> windows = AppRun.windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = withText(windows.get(i), text);
            // withText returns only the first match in a window, and only that match is checked
            // for visibility.
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no text " + text + " on " + AppRun.visibleTexts());
    }

    private static View withText(View view, String text) {
        // Exact, case-sensitive match after trimming the view's text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        // Depth first, children in order; views that aren't groups skip the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view, or its nearest clickable parent, and lets the app settle. */
    public static void tap(View view) {
        // Climbs to the nearest clickable ancestor; if there is none, the topmost View reached
        // gets the click.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Settles after every tap, so callers see the tap's result.
        AppRun.settle();
    }

    /** Scrolls the list row by row until a row shows this text; answers that row, or null. */
    public static View row(RecyclerView list, String text) {
        // One row at a time, because RecyclerView only binds rows that are laid out. Idling the
        // main looper lets the layout after each scroll run, so the holder for that position
        // exists.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            if (withText(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    /**
     * The drawer's settings entry with this title, or null, after a tap on the menu icon. Nothing
     * draws under Robolectric, so the drawer never ends its slide-in, and its TabHost shows no tab
     * indicators: the settings tab is chosen through the TabHost.
     */
    public static View drawerSetting(String title) {
        tap(view(R.id.hh_icon));
        ((TabHost) view(android.R.id.tabhost)).setCurrentTab(1);
        return row((RecyclerView) view(R.id.menu_settings_recycler_view), title);
    }

    /** The fragment of this class added anywhere in the activity, or null. */
    public static <T extends Fragment> T fragment(ActivityController<? extends FragmentActivity> activity, Class<T> type) {
        return find(activity.get().getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            // Only a fragment that doesn't match is searched for child fragments; the first match
            // in depth-first order wins.
            T found = type.isInstance(fragment) ? type.cast(fragment) : find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
