/*
 * Covers bookmarks set from the article header. A logged-in subscriber adds a bookmark and removes
 * it again, and a logged-out reader sees a paywall text on the bookmark tab. Once 50 bookmarks are
 * stored, another one is refused. Confirmations show as short messages, so taps on the bookmark
 * button go through Ui.press, which looks half a second later while the message still shows.
 */
package de.fenrevia.pp_newsapp.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.AppRun;
import de.fenrevia.pp_newsapp.presentation.page.article.article.ArticleFragment;
import de.fenrevia.pp_newsapp.presentation.page.article.bookmark.BookmarksPresenter;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;

/** Bookmarks from the article header, the list and the limit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookmarksTest {

    private static final String TEASER = "Stadtrat beschließt den Haushalt";

    @Test
    public void aSubscriberBookmarksAnArticleFindsItInTheListAndRemovesIt() {
        // Stored credentials make this the only test here with a logged-in user.
        MainActivity activity = Ui.start("abo@example.com", "abo2024");

        Ui.tap(TEASER);
        Ui.press(Ui.opened(activity, ArticleFragment.class), R.id.btn_bookmark_article);
        assertTrue(AppRun.visibleTexts().contains("Auf die Merkliste gesetzt"));
        activity.onBackPressed();
        AppRun.settle();

        Ui.tap("Merkliste");
        Ui.tap(TEASER);
        ArticleFragment article = Ui.opened(activity, ArticleFragment.class);
        // The article opened from the bookmark list must be a101, the one bookmarked from the
        // start page.
        assertEquals("a101", article.articleCard.articleId);
        Ui.press(article, R.id.btn_bookmark_article);
        assertTrue(AppRun.visibleTexts().contains("Von der Merkliste entfernt"));
        activity.onBackPressed();
        AppRun.settle();
        // With its only entry removed, the list shows its empty-state text after going back.
        assertTrue(AppRun.visibleTexts().contains("Noch nichts gemerkt"));
    }

    @Test
    public void theTabShowsTheBookmarkPaywallToALoggedOutReader() {
        Ui.start();
        Ui.tap("Merkliste");
        assertTrue(AppRun.visibleTexts().toString(), AppRun.visibleTexts().contains("Die Merkliste gehört zum Digital-Abo."));
    }

    @Test
    public void aFullListRefusesAnotherBookmark() {
        // Builds a JSON array of 50 entries, b0 to b49, with bookmarkTime 0 to 49, and stores it
        // before launch so the app starts with a full list.
        StringBuilder stored = new StringBuilder("[");
        for (int i = 0; i < 50; i++) {
            stored.append(i == 0 ? "" : ",").append("{\"ressortId\":\"start\",\"bookmarkTime\":").append(i)
                    .append(",\"articleCard\":{\"articleId\":\"b").append(i).append("\",\"title\":\"Gemerkt ").append(i).append("\"}}");
        }
        Ui.prefs().edit().putString("bookmarks", stored.append("]").toString()).commit();
        MainActivity activity = Ui.start();

        Ui.tap(TEASER);
        Ui.press(Ui.opened(activity, ArticleFragment.class), R.id.btn_bookmark_article);
        assertTrue(AppRun.visibleTexts().contains("Sie können höchstens 50 Artikel merken."));
        // The list still holds 50, so the refused bookmark was not added.
        assertEquals(50, BookmarksPresenter.Companion.getBookMarksList().size());
    }
}
