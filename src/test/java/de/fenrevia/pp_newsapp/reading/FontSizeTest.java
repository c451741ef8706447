/*
 * Tests the article font size screen from two entry points: the Schrift tab and an article's font
 * icon. A saved choice is checked in three places: the stored preference, the teaser text size on
 * the start page, and a pp_fs cookie set for the article URL. The second test shows that closing
 * the screen without saving leaves the cookie at the earlier value, while saving applies the new
 * one.
 */
package de.fenrevia.pp_newsapp.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.AppRun;
import de.fenrevia.pp_newsapp.presentation.page.article.article.ArticleFragment;
import de.fenrevia.pp_newsapp.presentation.page.article.articlefont.ArticleFontManagerFragment;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;

/** The article font size screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FontSizeTest {

    private static final String TEASER = "Stadtrat beschließt den Haushalt";
    private static final String TEASER_TEXT = "Nach langer Debatte stimmt eine breite Mehrheit für den Etat. Die Opposition warnt vor neuen Schulden.";

    @Test
    public void largeIsSavedForTeasersAndArticles() {
        MainActivity activity = Ui.start();
        // The teaser size is read before any change and serves as the baseline for the scaled size
        // below.
        float teaserSize = Ui.find(activity.getWindow().getDecorView(), TEASER_TEXT, true).getTextSize();

        Ui.tap("Schrift");
        Ui.tap("Groß");
        // The chosen option is marked by white text while the others keep a different color.
        assertEquals(Color.WHITE, Ui.find(activity.getWindow().getDecorView(), "Groß", true).getCurrentTextColor());
        assertNotEquals(Color.WHITE, Ui.find(activity.getWindow().getDecorView(), "Normal", true).getCurrentTextColor());
        Ui.tap("Speichern");
        assertEquals("Die Einstellungen für die Schriftgröße wurden gespeichert!", ShadowToast.getTextOfLatestToast());
        // Groß is stored as 120, read back as a long.
        assertEquals(120, Ui.prefs().getLong("key_article_font_size", 0));

        Ui.tap("Start");
        // 120 scales the teaser by 1.2; the delta of 1 pixel absorbs rounding of the scaled text
        // size.
        assertEquals(teaserSize * 1.2f, Ui.find(activity.getWindow().getDecorView(), TEASER_TEXT, true).getTextSize(), 1f);
        Ui.tap(TEASER);
        assertTrue(CookieManager.getInstance().getCookie(AppRun.backend().url() + "/articles/a101.html").contains("pp_fs=120"));
    }

    @Test
    public void fromAnArticleClosingKeepsTheSizeAndSavingAppliesIt() {
        MainActivity activity = Ui.start();
        Ui.tap(TEASER);
        ArticleFragment article = Ui.opened(activity, ArticleFragment.class);
        String url = AppRun.backend().url() + "/articles/a101.html";

        // Picking Klein and then closing discards it: the cookie keeps pp_fs=100, the size in
        // effect when nothing has been saved.
        Ui.tap(article, R.id.font_change_click_area);
        Ui.tap("Klein");
        Ui.tap(Ui.opened(activity, ArticleFontManagerFragment.class), R.id.ivClose);
        assertNull(Ui.opened(activity, ArticleFontManagerFragment.class));
        assertTrue(CookieManager.getInstance().getCookie(url).contains("pp_fs=100"));

        Ui.tap(article, R.id.font_change_click_area);
        Ui.tap("Klein");
        // Saving Klein sets the cookie to 85, on the same scale where Groß is 120.
        Ui.tap("Speichern");
        assertNull(Ui.opened(activity, ArticleFontManagerFragment.class));
        assertTrue(CookieManager.getInstance().getCookie(url).contains("pp_fs=85"));
    }
}
