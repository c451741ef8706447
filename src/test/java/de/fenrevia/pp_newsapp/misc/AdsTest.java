package de.fenrevia.pp_newsapp.misc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import de.fenrevia.pp_newsapp.AppRun;

/** J37 ad cells in the start page's list: with consent at the configured places, without it none. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void returningUser() {
        AppRun.backend();
        AppRun.returningUser("sta");
    }

    @Test
    public void startPageShowsAdsWithConsent() {
        assertTrue(startPageShowsAnAd());
    }

    @Test
    public void startPageShowsNoAdsWithoutConsent() {
        RuntimeEnvironment.getApplication().getSharedPreferences("de.echo.newsapp_preferences", 0).edit()
                .putBoolean("googleAndFirebaseAnalytics", false).putBoolean("alteTra", false).commit();
        assertFalse(startPageShowsAnAd());
    }

    /** Scrolls through the start page's teasers, looking for an ad on the screen. */
    private static boolean startPageShowsAnAd() {
        RecyclerView list = Screen.find(AppRun.launch().get().getWindow().getDecorView(), RecyclerView.class, null);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AdManagerAdView ad = Screen.find(list, AdManagerAdView.class, null);
            if (ad != null && Screen.find(ad, TextView.class, "Ad") != null) {
                return true;
            }
        }
        return false;
    }
}
