package de.fenrevia.pp_newsapp.reading;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import de.fenrevia.pp_newsapp.AppRun;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;

/** A user's taps: on a text shown on the screen, or on a view of the screen on top. */
final class Ui {

    /**
     * Not instantiable: only static helpers.
     */
    private Ui() {
    }

    /** Starts the app of a returning user on the start page, logged in as USER when given. */
    static MainActivity start(String... user) {
        return launch(user).get();
    }

    /** As start, handing over the activity's controller. */
    static ActivityController<MainActivity> launch(String... user) {
        AppRun.backend();
        AppRun.returningUser("sta");
        // Only a name and password pair is stored. Any other number of arguments, including none,
        // starts the app logged out.
        if (user.length == 2) {
            // commit() writes synchronously, so the credentials are stored before the launch below
            // reads them.
            prefs().edit().putString("USER_NAME", user[0]).putString("USER_PASSWORD", user[1]).commit();
        }
        return AppRun.launch();
    }

    static SharedPreferences prefs() {
        // This is the name of the default shared preferences of package de.echo.newsapp (package
        // name plus "_preferences"). Values written under any other name are not seen by the app.
        return RuntimeEnvironment.getApplication().getSharedPreferences("de.echo.newsapp_preferences", Context.MODE_PRIVATE);
    }

    /** Taps the topmost view that shows TEXT (the clickable part around it) and lets the app settle. */
    static void tap(String text) {
        View found = null;
        // A match in a later window replaces one from an earlier window, so the last listed window
        // showing TEXT is the one tapped.
        for (View window : AppRun.windows()) {
            View inWindow = find(window, text, true);
            found = inWindow != null ? inWindow : found;
        }
        if (found == null) {
            throw new AssertionError("\"" + text + "\" is not on the screen: " + AppRun.visibleTexts());
        }
        // Climbs to the nearest ancestor with a click listener. If there is none, the walk leaves
        // the view tree and fails with an exception instead of tapping nothing.
        while (!found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        found.performClick();
        AppRun.settle();
    }

    /**
     * Taps TEXT inside ROOT, also while ROOT is still sliding in: the drawer's animation runs only
     * as it is drawn, and nothing draws here.
     */
    static void tap(View root, String text) {
        // onScreen is false so that views not yet inside the visible area still count. GONE views
        // are still skipped. If TEXT is absent, found is null and the loop below throws without
        // the list of visible texts.
        View found = find(root, text, false);
        while (!found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        found.performClick();
        AppRun.settle();
    }

    /** Taps the view ID of FRAGMENT's screen. */
    static void tap(Fragment fragment, int id) {
        press(fragment, id);
        AppRun.settle();
    }

    /** Taps the view ID of FRAGMENT's screen and looks half a second later, while a short message shows. */
    static void press(Fragment fragment, int id) {
        fragment.requireView().findViewById(id).performClick();
        // The clock advances only 500 ms, so tasks delayed longer, such as hiding the message,
        // have not run when the caller looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The fragment of TYPE that the app opened (by its tag, the class name), or null. */
    static <T extends Fragment> T opened(FragmentActivity activity, Class<T> type) {
        // Gives null when no fragment has this tag. It throws ClassCastException when a fragment
        // of another type holds the tag.
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    static TextView find(View view, String text, boolean onScreen) {
        // && binds tighter than ||. GONE subtrees are always skipped. Only with onScreen must a
        // view also be shown and have a non-empty visible rectangle.
        if (view.getVisibility() == View.GONE || onScreen && (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))) {
            return null;
        }
        // The comparison is exact and case-sensitive after trimming the shown text.
        TextView found = view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text) ? (TextView) view : null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView inChild = find(group.getChildAt(i), text, onScreen);
                // A match in a later child, or deeper down, replaces an earlier one, so the
                // last-drawn, innermost match wins.
                found = inChild != null ? inChild : found;
            }
        }
        return found;
    }

    /** The request a web view hands its client when the page navigates to URL, by a tap (GESTURE) or by itself. */
    static WebResourceRequest request(String url, boolean gesture) {
        // Always a main-frame GET that is not a redirect and has no headers; only the URL and the
        // gesture flag vary.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return gesture; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
