/*
 * Drives the push inbox from start to end. Two notifications delivered through the CleverPush
 * instance are counted on the bell badge, and the bell opens a list of them. Tapping an entry
 * produces an intent that is handed back to the activity, which then loads the article. Delete-all
 * empties the list. The single test keeps one badge view across all steps, so each badge check
 * reads the state the preceding action left behind.
 */
package de.fenrevia.pp_newsapp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.cleverpush.CleverPush;
import com.cleverpush.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.AppRun;
import de.fenrevia.pp_newsapp.presentation.page.article.article.ArticleFragment;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.pp_newsapp.purchases.Taps;

/** The push inbox behind the toolbar bell. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushInboxTest {

    @Test
    public void receivedPushesAreListedOpenedAndDeleted() {
        AppRun.backend();
        AppRun.returningUser("sta");
        // commit writes synchronously, so the subscribed channel is stored before the launch on
        // the next step.
        RuntimeEnvironment.getApplication().getSharedPreferences("de.echo.newsapp_preferences", Context.MODE_PRIVATE)
                .edit().putStringSet("subscribed_push_channels", Collections.singleton("eilmeldungen")).commit();
        ActivityController<MainActivity> app = AppRun.launch();
        // Article links are built on the stub backend's own URL so the later web view check can
        // match the loaded page by its prefix.
        String base = AppRun.backend().url();
        CleverPush cleverPush = CleverPush.getInstance(app.get());
        cleverPush.deliverNotification(new Notification("p1", "Stadtrat beschließt den Haushalt", "Breite Mehrheit",
                base + "/articles/a101.html", null, "2024-05-14T07:30:00.000Z", null));
        cleverPush.deliverNotification(new Notification("p2", "Feuerwehr im Großeinsatz", "Brand in der Altstadt",
                base + "/articles/a201.html", null, "2024-05-14T08:00:00.000Z", null));
        // Settling lets the app handle both deliveries before the badge is read; two unread pushes
        // give the text 2.
        AppRun.settle();

        TextView badge = (TextView) Taps.view(R.id.bell_badge);
        assertTrue(badge.isShown());
        assertEquals("2", badge.getText().toString());
        // The inbox is expected to list the second push by its title and the first by its body
        // text.
        Taps.tap(Taps.view(R.id.bell_icon_root));
        List<String> texts = AppRun.visibleTexts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Mitteilungen", "Feuerwehr im Großeinsatz", "Breite Mehrheit")));

        Taps.tap(Taps.text("Feuerwehr im Großeinsatz"));
        // Tapping an entry starts an activity instead of navigating in place; the captured intent
        // is fed back into the same activity with newIntent, which opens the article.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        app.newIntent(opened);
        AppRun.settle();
        // startsWith lets the loaded URL carry extra text after the article path; opening one push
        // drops the badge from 2 to 1.
        assertTrue(shadowOf(Taps.fragment(app, ArticleFragment.class).webView).getLastLoadedUrl().startsWith(base + "/articles/a201.html"));
        assertEquals("1", badge.getText().toString());

        app.get().onBackPressed();
        AppRun.settle();
        // After delete-all the empty-state text shows and the badge is hidden, not merely set to a
        // lower count.
        Taps.tap(Taps.view(R.id.push_inbox_delete_all_btn));
        assertTrue(AppRun.visibleTexts().contains("Noch keine Mitteilungen."));
        assertFalse(badge.isShown());
    }
}
