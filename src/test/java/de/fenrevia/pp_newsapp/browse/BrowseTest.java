/*
 * Robolectric tests that launch the app against the test backend as a returning user and then
 * drive the start page, its tabs, the drawer and the sub-ressort overlay through Ui taps, checking
 * the texts on screen or the stored preferences. Some tests skip the screen and bind an adapter's
 * holders by hand, one row after another, to check what a recycled holder shows. The helpers
 * listWith and position find, by article id, the list and the row a test needs.
 * startPageScrolledToItsEnd checks the start page's block layout and returns the list for the next
 * tap.
 */
package de.fenrevia.pp_newsapp.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.AppRun;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter;
import de.fenrevia.pp_newsapp.presentation.page.article.ArticleComparator;
import de.fenrevia.pp_newsapp.presentation.page.ressort.RessortComparator;
import de.fenrevia.pp_newsapp.presentation.page.ressort.SingleRessortFragment;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.CellModel;

/** Start page tabs, a single ressort from the drawer or a start page block, personalising a ressort. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp-xhdpi")
public class BrowseTest {

    private Activity activity;

    @Before
    public void startOnTheStartPage() {
        // The backend and the user are set up first and the activity launched after them; settle()
        // runs before any test reads the screen.
        AppRun.backend();
        AppRun.returningUser("sta");
        activity = AppRun.launch().get();
        AppRun.settle();
    }

    @Test
    public void tappingAnotherTabLoadsItsList() {
        // The start tab's teaser must be there first, or the assertFalse below would prove
        // nothing.
        assertTrue(AppRun.visibleTexts().contains("Stadtrat beschließt den Haushalt"));
        Ui.tap(tabs(), "Kultur");
        List<String> texts = AppRun.visibleTexts();
        assertTrue(texts.toString(), texts.contains("Theater zeigt neue Komödie"));
        // The start teaser being gone shows the list was replaced, not extended.
        assertFalse(texts.contains("Stadtrat beschließt den Haushalt"));
    }

    @Test
    public void drawerRessortOpensItsOwnListAndBackReturns() {
        // The drawer is opened and settled before any entry inside drawer_container is tapped.
        activity.findViewById(R.id.hh_icon).performClick();
        AppRun.settle();
        Ui.tap(activity.findViewById(R.id.drawer_container), "Politik");
        List<String> texts = AppRun.visibleTexts();
        assertTrue(texts.toString(), texts.contains("Bürgermeisterin lädt zur Sprechstunde"));

        // Back must leave the Politik list and show the start list again, so both sides are
        // checked.
        activity.onBackPressed();
        AppRun.settle();
        assertFalse(AppRun.visibleTexts().toString(), AppRun.visibleTexts().contains("Bürgermeisterin lädt zur Sprechstunde"));
        assertTrue(AppRun.visibleTexts().contains("Stadtrat beschließt den Haushalt"));
    }

    @Test
    public void subRessortsArePickedUpToMaxChoices() {
        Ui.tap(tabs(), "Lokales");
        assertTrue(AppRun.visibleTexts().contains("Wochenmarkt zieht auf den Domplatz"));
        Ui.tap(activity.findViewById(R.id.main_container), "MITTE");
        // The prompt shows the choice limit of 2 that the taps below run into.
        assertTrue(AppRun.visibleTexts().toString(), AppRun.visibleTexts().contains("Wählen Sie bis zu 2 Bereiche."));
        // The expected value follows if Mitte, the entry opened, starts chosen: {Mitte}, then
        // {Mitte, Nord}, Süd ignored, {Nord}, Nord kept, and {Nord, Mitte}.
        Ui.tap(overlay(), "Nord");
        Ui.tap(overlay(), "Süd");   // a third choice when maxChoices is 2 changes nothing
        Ui.tap(overlay(), "Mitte");
        Ui.tap(overlay(), "Nord");  // the last chosen one can't be taken away
        Ui.tap(overlay(), "Mitte");
        Ui.tap(activity.findViewById(R.id.buttonLayout), "Übernehmen");

        // The choice is saved under a key ending in the ressort id, as ids joined by a comma in
        // the order they were picked.
        assertEquals("lokales-nord,lokales-mitte", App.getComponent().getDataModule().getSharedPreferencesModule()
                .getStringSynchronously("de.ressort.selectionlokales"));
        List<String> texts = AppRun.visibleTexts();
        // The list now mixes the chosen sub-ressort's teasers with the Lokales teasers, and leaves
        // out the unchosen Süd.
        assertTrue(texts.toString(), texts.contains("Freibad Nord öffnet früher"));
        assertTrue(texts.contains("Wochenmarkt zieht auf den Domplatz"));
        assertFalse(texts.contains("Baustelle an der Südbrücke dauert länger"));
    }

    @Test
    public void startPageBlocksHaveHeadersAndAMoreFooterThatOpensTheirRessort() {
        // The first check shows the blocks on arrival, and the second shows they are still there
        // after leaving the tab and coming back.
        startPageScrolledToItsEnd();
        Ui.tap(tabs(), "Politik");
        Ui.tap(tabs(), "Start");   // coming back keeps the blocks
        RecyclerView list = startPageScrolledToItsEnd();

        Ui.tap(list, "Mehr aus HANDBALL");
        // The opened ressort page is found by its class name used as a fragment tag.
        View page = ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(SingleRessortFragment.class.getName()).requireView();
        assertTrue(Ui.texts(page).toString(), Ui.texts(page).containsAll(List.of("Handball", "Handballerinnen im Pokal-Halbfinale")));
        assertFalse(Ui.texts(page).contains("Mehr aus HANDBALL"));
    }

    @Test
    public void teasersSortNewestFirstWhateverTheirDateFormat() {
        // Both dates fall on the same day, one with and one without milliseconds; the 10:00 one is
        // newer and must come first.
        ArticleCard[] cards = new Gson().fromJson("[{\"publishDate\":\"2024-05-14T09:30:00+02:00\"},"
                + "{\"publishDate\":\"2024-05-14T10:00:00.000+02:00\"}]", ArticleCard[].class);
        List<ArticleCard> sorted = new ArrayList<>(List.of(cards));
        sorted.sort(new ArticleComparator());
        assertEquals(cards[1], sorted.get(0));
        // RessortComparator sorts cell models, so the same two cards are wrapped and must come out
        // in the same order.
        List<TeaserAdapter.BaseModel> cells = new ArrayList<>(List.of(new CellModel(cards[0]), new CellModel(cards[1])));
        cells.sort(new RessortComparator());
        assertEquals(cards[1], ((CellModel) cells.get(0)).getCard());
    }

    @Test
    public void aBigTeaserHolderRecycledFromARowWithHiddenLabelShowsTheLabel() {
        RecyclerView list = activity.findViewById(R.id.ressort_recyclerview);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // The holder takes its type from row 0, and rows 3 and 0 are then bound in turn, as when
        // the list reuses one holder.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 3);   // "Wochenmarkt zieht auf den Domplatz", no label colour: label hidden
        adapter.onBindViewHolder(holder, 0);   // "Stadtrat beschließt den Haushalt", an emphasized label
        TextView marker = holder.itemView.findViewById(R.id.articlemarker);
        assertEquals("Start", marker.getText().toString());
        assertEquals(View.VISIBLE, marker.getVisibility());
    }

    @Test
    public void aRecycledTeaserOfAPlusArticleWithoutIconShowsThePlusLabel() {
        assertEquals(R.drawable.ic_plus_label_big, plusIconAfter("a301", "a211"));   // a video teaser, then a plus one
        assertEquals(R.drawable.ic_plus_label_big, plusIconAfter("a302", "a102"));   // small teasers
        // The Kultur articles are only reachable after this tab has been opened.
        Ui.tap(tabs(), "Kultur");
        assertEquals(R.drawable.ic_plus_label_big, plusIconAfter("a403", "a402"));   // teasers without picture, a podcast first
    }

    /** Binds the teaser of FIRST and then that of SECOND to one holder, as a list does when it recycles it, and gives the plus icon's image. */
    private int plusIconAfter(String first, String second) {
        // The whole window is searched, because the two ids can sit in any teaser list on screen.
        RecyclerView list = listWith(activity.getWindow().getDecorView(), first, second);
        TeaserAdapter adapter = (TeaserAdapter) list.getAdapter();
        // The holder's type is that of FIRST's row, so SECOND is bound into a holder made for
        // another kind of teaser.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position(adapter, first)));
        adapter.onBindViewHolder(holder, position(adapter, first));
        adapter.onBindViewHolder(holder, position(adapter, second));
        ImageView icon = holder.itemView.findViewById(R.id.plusicon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The Robolectric shadow gives the resource id the drawable was created from, which the
        // callers compare with ic_plus_label_big.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * Depth-first search that returns the first RecyclerView with a TeaserAdapter whose list holds
     * every given id. Children are only searched in a ViewGroup, and null is returned when no list
     * matches.
     */
    private static RecyclerView listWith(View view, String... articleIds) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof TeaserAdapter
                && Arrays.stream(articleIds).allMatch(id -> position((TeaserAdapter) ((RecyclerView) view).getAdapter(), id) >= 0)) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = listWith(((ViewGroup) view).getChildAt(i), articleIds);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the index of the first CellModel whose card has the article id, or -1. Other models
     * and cells without a card are skipped.
     */
    private static int position(TeaserAdapter adapter, String articleId) {
        for (int i = 0; i < adapter.mList.size(); i++) {
            if (adapter.mList.get(i) instanceof CellModel && ((CellModel) adapter.mList.get(i)).getCard() != null
                    && articleId.equals(((CellModel) adapter.mList.get(i)).getCard().articleId)) {
                return i;
            }
        }
        return -1;
    }

    private RecyclerView startPageScrolledToItsEnd() {
        RecyclerView list = activity.findViewById(R.id.ressort_recyclerview);
        // The last adapter row is scrolled into view and settled, so the footer of the final block
        // is laid out before its texts are read.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRun.settle();
        List<String> texts = Ui.texts(list);
        // the first block has no header; the next block's header "Süd" follows the footer of "Handball"
        assertEquals(texts.toString(), "Süd", texts.get(texts.indexOf("Mehr aus HANDBALL") + 1));
        // The last text on the start page is the footer of the last block.
        assertEquals("Mehr aus SÜD", texts.get(texts.size() - 1));
        return list;
    }

    private View tabs() {
        return activity.findViewById(R.id.pager_tab_strip);
    }

    /**
     * The configuration list is where the sub-ressort choices are tapped.
     */
    private View overlay() {
        return activity.findViewById(R.id.configuration_list);
    }
}
