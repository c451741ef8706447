/*
 * Drives the main activity under Robolectric on a fixed phone-sized screen. Each test starts with
 * the stub backend, a returning user of the "sta" edition and the drawer opened from the start
 * page. Tests act by tapping views found through their visible text with Ui. They then check which
 * texts are on screen, whether the drawer is open and which values the shared preferences module
 * holds. The search test also hooks the fragment manager, so the list of every
 * SearchResultFragment records any adapter change that arrives off the main thread.
 */
package de.fenrevia.pp_newsapp.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.AppRun;
import de.fenrevia.pp_newsapp.presentation.page.search.SearchResultFragment;

/** Drawer tabs and bottom tab bar, search from the drawer, change of the local edition. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawerTest {

    private Activity activity;

    /**
     * The click on hh_icon opens the drawer, and settle runs its effects before any test looks at
     * the screen; later tests click it again to reopen the drawer after an action closed it.
     */
    @Before
    public void startOnTheStartPage() {
        AppRun.backend();
        AppRun.returningUser("sta");
        activity = AppRun.launch().get();
        activity.findViewById(R.id.hh_icon).performClick();
        AppRun.settle();
    }

    @Test
    public void drawerTabsAndBottomTabBar() {
        // Ui.texts only collects views with a visible rectangle, so the absent "Ausgabe wählen"
        // shows that only the ressorts tab's entries are on screen at first.
        List<String> ressorts = Ui.texts(drawer());
        assertTrue(ressorts.toString(), ressorts.containsAll(List.of("RESSORTS", "EINSTELLUNGEN", "Lokales", "Kultur", "Impressum")));
        assertFalse(ressorts.contains("Ausgabe wählen"));

        // Switching to the settings tab replaces the drawer's contents, which is why "Kultur" must
        // be gone afterwards.
        Ui.tap(drawer(), "EINSTELLUNGEN");
        List<String> settings = Ui.texts(drawer());
        assertTrue(settings.toString(), settings.containsAll(List.of("Anmelden", "Ausgabe wählen", "Schriftgröße")));
        assertFalse(settings.contains("Kultur"));

        // The font size screen opened from the drawer is left with two backs: the first returns to
        // the still-open drawer, and the second closes the drawer.
        Ui.tap(drawer(), "Schriftgröße");
        assertTrue(AppRun.visibleTexts().toString(), AppRun.visibleTexts().contains("So groß erscheint der Text in Artikeln."));
        activity.onBackPressed();
        AppRun.settle();
        assertTrue(drawerLayout().isDrawerOpen(drawer()));
        activity.onBackPressed();
        AppRun.settle();
        assertFalse(drawerLayout().isDrawerOpen(drawer()));

        // The bottom bar reaches the same font size screen directly, and "Start" leaves it again.
        Ui.tap(activity.findViewById(R.id.bottom_navigation), "Schrift");
        assertTrue(AppRun.visibleTexts().toString(), AppRun.visibleTexts().contains("So groß erscheint der Text in Artikeln."));
        Ui.tap(activity.findViewById(R.id.bottom_navigation), "Start");
        assertFalse(AppRun.visibleTexts().contains("So groß erscheint der Text in Artikeln."));
    }

    /**
     * An empty term only hides the keyboard and keeps the drawer open, while a real term shows a
     * hit-count header and closes the drawer.
     */
    @Test
    public void searchShowsHeaderAndTeasersAnEmptyTermOnlyClosesTheKeyboard() {
        // the threads that hand a search result to its list, other than the main thread
        List<String> drawnOffMainThread = new CopyOnWriteArrayList<>();
        ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            // Passing true as the recursive flag below makes this fire for fragment views created
            // at any nesting depth.
            @Override
            public void onFragmentViewCreated(FragmentManager manager, Fragment fragment, View view, Bundle state) {
                // Only lists of search results are watched; other fragments' adapters are left
                // alone.
                if (fragment instanceof SearchResultFragment) {
                    ((RecyclerView) view.findViewById(R.id.ressort_recyclerview)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onChanged() {
                            // The thread name is recorded only when onChanged runs outside the
                            // main looper, so the list stays empty, as asserted after each search,
                            // when every update arrives on the main thread.
                            if (Looper.myLooper() != Looper.getMainLooper()) {
                                drawnOffMainThread.add(Thread.currentThread().getName());
                            }
                        }
                    });
                }
            }
        }, true);
        // The search field lives in the drawer, so the same reference is reused after the drawer
        // is reopened.
        EditText field = activity.findViewById(R.id.drawer_text_input);
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        // Focus and an explicitly shown keyboard are needed so the empty search can prove it hides
        // the keyboard.
        field.requestFocus();
        keyboard.showSoftInput(field, 0);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.settle();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertTrue(drawerLayout().isDrawerOpen(drawer()));

        // "Freibad" matches exactly one teaser in the stub data, which produces the "1 Treffer
        // für" header and that teaser.
        field.setText("Freibad");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.settle();
        assertEquals(List.of(), drawnOffMainThread);
        List<String> texts = AppRun.visibleTexts();
        assertTrue(texts.toString(), texts.contains("1 Treffer für"));
        assertTrue(texts.contains("Freibad Nord öffnet früher"));
        assertFalse(drawerLayout().isDrawerOpen(drawer()));

        // The search closed the drawer, so it is reopened before the second term is typed.
        activity.findViewById(R.id.hh_icon).performClick();
        AppRun.settle();
        // A term with no matches still shows the header, with a count of 0.
        field.setText("Zeppelin");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.settle();
        assertEquals(List.of(), drawnOffMainThread);
        assertTrue(AppRun.visibleTexts().toString(), AppRun.visibleTexts().contains("0 Treffer für"));
    }

    /**
     * Switching to the "land" edition and back checks that each switch stores the edition and
     * region and rebuilds the tabs and start page from that edition's data.
     */
    @Test
    public void anotherEditionReloadsTheStartPageFromItsData() {
        chooseEdition("Landkreisausgabe");
        assertEquals("land", App.getComponent().getDataModule().getSharedPreferencesModule()
                .getStringSynchronously("CURRENT_LOCAL_EDITION_ID"));
        // The pager's tab strip follows the chosen edition's structure, so "Kultur" from the "sta"
        // edition must vanish.
        List<String> tabs = Ui.texts(activity.findViewById(R.id.pager_tab_strip));
        assertTrue(tabs.toString(), tabs.contains("Landkreis"));
        assertFalse(tabs.contains("Kultur"));
        assertStartAndRegion("Kreistag wählt neuen Landrat", "region-land");

        // Choosing an edition leaves the drawer closed, so it is reopened before switching back.
        activity.findViewById(R.id.hh_icon).performClick();
        AppRun.settle();
        chooseEdition("Stadtausgabe");
        assertStartAndRegion("Stadtrat beschließt den Haushalt", "region-sta");
        // The land teaser must be gone, which shows that the start page was reloaded rather than
        // extended.
        assertFalse(AppRun.visibleTexts().contains("Kreistag wählt neuen Landrat"));
    }

    /**
     * Reaches the edition list through the settings tab and confirms with the button; because each
     * Ui.tap settles, every lookup sees the screen left by the previous tap.
     */
    private void chooseEdition(String name) {
        Ui.tap(drawer(), "EINSTELLUNGEN");
        Ui.tap(drawer(), "Ausgabe wählen");
        Ui.tap(activity.findViewById(R.id.configuration_list), name);
        Ui.tap(activity.findViewById(R.id.buttonLayout), "Übernehmen");
    }

    /**
     * The region preference is checked together with the start teaser because each edition stores
     * its own region id there.
     */
    private void assertStartAndRegion(String startTeaser, String region) {
        assertTrue(AppRun.visibleTexts().toString(), AppRun.visibleTexts().contains(startTeaser));
        assertEquals(region, App.getComponent().getDataModule().getSharedPreferencesModule()
                .getStringSynchronously("de.ressort.selectionmeineregion"));
    }

    /**
     * Returns the drawer child itself, which is the view isDrawerOpen expects and the root for
     * text lookups inside the drawer.
     */
    private View drawer() {
        return activity.findViewById(R.id.drawer_container);
    }

    private DrawerLayout drawerLayout() {
        return activity.findViewById(R.id.drawer_layout);
    }
}
