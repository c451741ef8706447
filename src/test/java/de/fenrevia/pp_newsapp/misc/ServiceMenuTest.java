/*
 * Walks the hidden service menu from the drawer: ten taps on the version line open a PIN dialog,
 * and the test checks a wrong PIN, the debug-log PIN and the staging PIN. enterPin reuses the
 * dialog while it is still the topmost window, which matters after the wrong PIN leaves it open.
 * The staging switch is checked through the restart intent, the finishing activity, the cleared
 * preferences and the changed suffix of the version text after a relaunch.
 */
package de.fenrevia.pp_newsapp.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.AppRun;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;

/** The hidden service menu: ten taps on the version, then a PIN for the debug log or staging. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServiceMenuTest {

    @Test
    public void pinOpensDebugLogOrSwitchesToStagingAndRestarts() {
        AppRun.backend();
        AppRun.returningUser("sta");
        MainActivity activity = AppRun.launch().get();
        // The drawer must be open for the version views to be found by findViewById.
        activity.findViewById(R.id.hh_icon).performClick();
        AppRun.settle();
        TextView version = activity.findViewById(R.id.version_number_text);
        assertEquals("Version 4.8.12 (565) L", version.getText().toString());

        enterPin(activity, "1234");
        assertTrue(AppRun.visibleTexts().contains("Eingabe falsch, Bitte versuche es erneut."));
        // The dialog from the wrong PIN is still on top, so enterPin types into it without tapping
        // the version again.
        enterPin(activity, "debuglog");
        Screen.tap("Senden");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        enterPin(activity, "pp_service");
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // All prefs are cleared but the switch; the user goes through consent again (edition: default).
        assertEquals(Map.of("isStaging", true), prefs().getAll());
        // Restores three of the flags the clear removed, then relaunches and opens the drawer to
        // read the version suffix.
        prefs().edit().putBoolean("ONBOARDING_SEEN", true).putBoolean("banner_shown", true)
                .putBoolean("consent_choice_stored", true).commit();
        AppRun.launch().get().findViewById(R.id.hh_icon).performClick();
        AppRun.settle();
        assertTrue(AppRun.visibleTexts().toString(), AppRun.visibleTexts().contains("Version 4.8.12 (565) S"));
    }

    /**
     * Reads the app's default preferences file directly, so the test sees every key that survived
     * the switch.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("de.echo.newsapp_preferences", 0);
    }

    /** Taps the version ten times (the PIN dialog opens, unless it is open), then types the PIN. */
    private static void enterPin(MainActivity activity, String pin) {
        List<View> windows = AppRun.windows();
        // Only the topmost window is checked for the PIN input; if it is missing, the dialog is
        // opened first and the window list is read again.
        if (windows.get(windows.size() - 1).findViewById(R.id.pin_alert_input) == null) {
            for (int i = 0; i < 10; i++) {
                activity.findViewById(R.id.version_number).performClick();
            }
            AppRun.settle();
            windows = AppRun.windows();
        }
        View dialog = windows.get(windows.size() - 1);
        ((EditText) dialog.findViewById(R.id.pin_alert_input)).setText(pin);
        dialog.findViewById(R.id.pin_alert_button).performClick();
        AppRun.settle();
    }
}
