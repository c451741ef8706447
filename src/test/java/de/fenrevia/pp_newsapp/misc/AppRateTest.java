/*
 * Covers the rating prompt, which is decided at launch from shared preferences: stored login
 * credentials, an article-read flag, "time" in whole hours since the epoch, and an "ignore" flag.
 * Setup marks a logged-in reader who has read an article and was last prompted 192 hours ago. Each
 * test changes one of these and launches the app, sometimes more than once, to see whether the
 * prompt appears.
 */
package de.fenrevia.pp_newsapp.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import de.fenrevia.pp_newsapp.AppRun;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;

/** The rating prompt for a logged-in reader, once the configured interval (7 days) has passed. */
@RunWith(RobolectricTestRunner.class)
public class AppRateTest {

    /**
     * "time" is stored as currentTimeMillis / HOUR, so eight days back is 8 * 24 = 192 hours less
     * than now.
     */
    private static final long HOUR = 3600_000L;
    private SharedPreferences prefs;

    @Before
    public void loggedInReaderFirstPromptedEightDaysAgo() {
        AppRun.backend();
        AppRun.returningUser("sta");
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("de.echo.newsapp_preferences", 0);
        prefs.edit().putString("USER_NAME", "abo@example.com").putString("USER_PASSWORD", "abo2024")
                .putBoolean("isArticleRead", true)
                .putLong("time", System.currentTimeMillis() / HOUR - 8 * 24).commit();
    }

    @Test
    public void promptAfterTheIntervalNeverAgainWhenDeclined() {
        AppRun.launch();
        assertEquals(List.of("Gefällt Ihnen die App?", "Wir freuen uns über eine Bewertung im Play Store.",
                "Bewerten", "Später", "Nicht mehr fragen"), AppRun.visibleTexts());
        Screen.tap("Nicht mehr fragen");
        assertTrue(prefs.getBoolean("ignore", false));
        assertFalse(AppRun.visibleTexts().contains("Bewerten"));
    }

    @Test
    public void readingAnArticleLetsThePromptComeAtTheNextStartAndLaterWaitsAgain() {
        // Without the read flag the first launch shows no prompt; opening a teaser then sets the
        // condition for the next launch.
        prefs.edit().remove("isArticleRead").commit();
        MainActivity first = AppRun.launch().get();
        assertFalse(AppRun.visibleTexts().contains("Gefällt Ihnen die App?"));
        Screen.tap("Stadtrat beschließt den Haushalt");
        // Leaves the article and settles so that the next launch starts from a quiet state.
        first.onBackPressed();
        AppRun.settle();

        AppRun.launch();
        assertTrue(AppRun.visibleTexts().contains("Gefällt Ihnen die App?"));
        Screen.tap("Später");
        // "Später" resets "time" to the current hour; a delta of 1 allows for crossing an hour
        // boundary between the tap and this check.
        assertEquals(System.currentTimeMillis() / HOUR, prefs.getLong("time", 0), 1);
        assertFalse(prefs.getBoolean("ignore", false));
        AppRun.launch();
        assertFalse(AppRun.visibleTexts().contains("Gefällt Ihnen die App?"));
    }

    @Test
    public void noPromptForALoggedOutReader() {
        // Removing the stored credentials is enough to suppress the prompt, even though the
        // interval has passed and the read flag is still set.
        prefs.edit().remove("USER_NAME").remove("USER_PASSWORD").commit();
        AppRun.launch();
        assertFalse(AppRun.visibleTexts().contains("Gefällt Ihnen die App?"));
    }
}
