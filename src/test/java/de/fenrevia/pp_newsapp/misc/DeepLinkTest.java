/*
 * Drives MainActivity with intents that arrive from outside and checks which screen or state each
 * one leaves. A test starts the activity with Screen.launch, then sends later links to the same
 * running activity through ActivityController.newIntent followed by AppRun.settle. Results are
 * read from the fragment tree, the visible texts, the pager position and the static
 * MainFragment.firebaseDeepLinkUrl.
 */
package de.fenrevia.pp_newsapp.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.fenrevia.pp_newsapp.AppRun;
import de.fenrevia.pp_newsapp.presentation.page.article.article.ArticleFragment;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.pp_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.pp_newsapp.presentation.page.ressort.SingleRessortFragment;

/** Deep links into MainActivity, the intents other apps and the widget send it. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Runs before each test, so every launch below starts from the same backend and returning-user
     * state.
     */
    @Before
    public void returningUser() {
        AppRun.backend();
        AppRun.returningUser("sta");
    }

    @Test
    public void appLinkOpensItsRessortOnceTheAppIsReadyAnUnknownPathDoesNothing() {
        // The id query parameter picks the ressort; the assertions read it back from the
        // fragment's arguments and look for a text that ressort shows.
        ActivityController<MainActivity> app =
                Screen.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("echonews://open-resort?id=sport")));
        assertEquals("sport", singleRessort(app.get()).getArguments().getString("id"));
        assertTrue(AppRun.visibleTexts().toString(), AppRun.visibleTexts().contains("FUSSBALL"));

        // Backing out first removes the ressort fragment, so the null check below passes only if
        // the unknown link opens nothing new.
        app.get().onBackPressed();
        AppRun.settle();
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("echonews://foo")));
        AppRun.settle();
        assertNull(singleRessort(app.get()));
        assertFalse(AppRun.visibleTexts().contains("FUSSBALL"));
    }

    @Test
    public void aDynamicLinkReachesTheMyCardHandlerOnlyWhenItsTargetIsOnAnAllowedDomain() {
        // The field is static and keeps its value across tests, so it is reset first; every
        // assertion in this test compares against this empty value.
        MainFragment.firebaseDeepLinkUrl = "";
        ActivityController<MainActivity> app = Screen.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("echonews://open-article?url=http%3A%2F%2F127.0.0.1%3A8080%2Farticles%2Fa1.html")));
        assertEquals("", MainFragment.firebaseDeepLinkUrl);

        // A dynamic link whose link parameter points to a host other than the backend's must leave
        // the field untouched.
        app.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://echonews.page.link/?link=https%3A%2F%2Fexample.com%2Faktion.html")));
        AppRun.settle();
        assertEquals("", MainFragment.firebaseDeepLinkUrl);

        app.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://echonews.page.link/?link=http%3A%2F%2F127.0.0.1%3A8080%2Fpages%2Faktion.html")));
        AppRun.settle();
        // Only the link on the backend's host reaches the handler, which stores the decoded link
        // parameter.
        assertEquals("http://127.0.0.1:8080/pages/aktion.html", MainFragment.firebaseDeepLinkUrl);
    }

    /**
     * Looks up the single-ressort screen by tag inside MainFragment's child fragment manager;
     * returns null when no such child is attached.
     */
    private static Fragment singleRessort(MainActivity activity) {
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        return main.getChildFragmentManager().findFragmentByTag(SingleRessortFragment.TAG);
    }

    @Test
    public void allHeadlinesScrollsThePagerToTheRessortAnArticleWithoutCardIsIgnored() {
        ActivityController<MainActivity> app = Screen.launch(new Intent("openAllHeadlinesTeasers").putExtra("id", "sport"));
        ViewPager pager = Screen.find(app.get().getWindow().getDecorView(), ViewPager.class, null);
        // The id extra becomes a pager position; for id sport the pager must end on index 4.
        assertEquals(4, pager.getCurrentItem());

        // Only a ressort id and no article: no ArticleFragment may come to the top.
        app.newIntent(new Intent("openArticle").putExtra("ressortId", "sport"));
        AppRun.settle();
        assertFalse(app.get().getTopFragment() instanceof ArticleFragment);
    }
}
