package de.fenrevia.pp_newsapp.misc;

import static org.junit.Assert.assertEquals;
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
import java.util.ArrayList;
import java.util.List;

import de.fenrevia.pp_newsapp.AppRun;

/** Ad cells in the start page's list: with consent in the rows the ad scheme gives, without it none. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void returningUser() {
        AppRun.backend();
        AppRun.returningUser("sta");
    }

    @Test
    public void startPageShowsAdsWithConsentInTheSchemesRows() {
        // ressortBlockAdScheme, block 0 (the start ressort, 9 cards): the fixed ad at row 2, then one after 4 more rows
        assertEquals(List.of(2, 7), rowsShowingAnAd());
    }

    @Test
    public void startPageShowsNoAdsWithoutConsent() {
        // Switching both flags off withdraws ad consent; commit() writes them before the launch
        // reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("de.echo.newsapp_preferences", 0).edit()
                .putBoolean("googleAndFirebaseAnalytics", false).putBoolean("alteTra", false).commit();
        assertEquals(List.of(), rowsShowingAnAd());
    }

    /** Scrolls through the start page's rows, noting those that show an ad on the screen. */
    private static List<Integer> rowsShowingAnAd() {
        // The first shown RecyclerView in the window is the start page's list.
        RecyclerView list = Screen.find(AppRun.launch().get().getWindow().getDecorView(), RecyclerView.class, null);
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is scrolled to and the looper idled a second, so it is bound and its ad has
            // time to load.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AdManagerAdView ad = Screen.find(list.findViewHolderForAdapterPosition(i).itemView, AdManagerAdView.class, null);
            // An ad view counts only once its "Ad" label is on screen, so an empty ad slot is not
            // reported.
            if (ad != null && Screen.find(ad, TextView.class, "Ad") != null) {
                rows.add(i);
            }
        }
        return rows;
    }
}
