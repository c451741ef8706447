/*
 * Exercises the headline widget without a launcher: the test creates a widget through
 * Robolectric's AppWidgetManager shadow, calls the provider's onUpdate itself and reads the
 * resulting views. The list comes from the service's factory, whose calls run off the main thread
 * through onBinderThread. A row's fill-in intent is merged into the provider's click intent and
 * delivered to onReceive, and the activity this starts must load the article. A second test checks
 * that the all-headlines button follows a changed ressort.
 */
package de.fenrevia.pp_newsapp.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.AppRun;
import de.fenrevia.pp_newsapp.headline.HeadlineWidgetProvider;
import de.fenrevia.pp_newsapp.headline.HeadlineWidgetService;
import de.fenrevia.pp_newsapp.presentation.page.article.article.ArticleFragment;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;

/** The headline widget: its views, its list from the backend, a tap on a headline. */
@RunWith(RobolectricTestRunner.class)
public class HeadlineWidgetTest {

    @Test
    public void widgetListsTheRessortsHeadlinesAndATapOpensTheArticle() throws Exception {
        AppRun.backend();
        AppRun.returningUser("sta");
        ActivityController<MainActivity> app = AppRun.launch();
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        // The shadow creates a widget instance from the layout; onUpdate is then called directly,
        // as the system would on an update broadcast, to fill its RemoteViews.
        int widgetId = shadowOf(widgets).createWidget(HeadlineWidgetProvider.class, R.layout.headline_widget_layout);
        HeadlineWidgetProvider provider = new HeadlineWidgetProvider();
        provider.onUpdate(context, widgets, new int[] {widgetId});
        TextView title = shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.headlineWidgetText);
        assertEquals("Schlagzeilen", title.getText().toString());

        // The launcher asks the service's factory on a binder thread; it blocks on the backend.
        HeadlineWidgetService.HeadlineWidgetItemFactory factory = (HeadlineWidgetService.HeadlineWidgetItemFactory)
                Robolectric.setupService(HeadlineWidgetService.class).onGetViewFactory(new Intent());
        // onDataSetChanged must not run on the main thread, so it goes through onBinderThread,
        // which keeps the main looper moving while the worker waits.
        onBinderThread(factory::onDataSetChanged);
        assertEquals(11, factory.getCount());
        RemoteViews[] item = new RemoteViews[1];
        onBinderThread(() -> item[0] = factory.getViewAt(3));
        // As the launcher's list does: the item is a collection child, its tap fills in the template.
        ReflectionHelpers.callInstanceMethod(item[0], "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 2));
        // apply inflates the RemoteViews into a real view, so its text and tags can be read.
        View itemView = item[0].apply(context, null);
        assertEquals("Heimsieg im Derby", ((TextView) itemView.findViewById(R.id.widgetHeadlineTitleTextView)).getText().toString());
        // Collection items keep their fill-in intent as a view tag under an internal framework id;
        // the test reads that id and the tag's mFillIntent field by reflection.
        int fillInTag = Class.forName("com.android.internal.R$id").getField("fillInIntent").getInt(null);
        Intent fillIn = ReflectionHelpers.getField(itemView.findViewById(R.id.widgetItemLayout).getTag(fillInTag), "mFillIntent");
        Intent tap = new Intent(context, HeadlineWidgetProvider.class).setAction("clickedArticle");
        // With flags 0, fillIn copies only fields that tap leaves unset, plus the extras, so the
        // action and target class stay as set above while the row's extras are added.
        tap.fillIn(fillIn, 0);
        provider.onReceive(context, tap);

        // The provider's onReceive started an activity; that intent is handed to the running
        // MainActivity as a new intent.
        app.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppRun.settle();
        ArticleFragment article = (ArticleFragment) app.get().getTopFragment();
        String url = shadowOf(article.webView).getLastLoadedUrl();
        assertTrue(url, url.contains("/articles/a301"));
    }

    @Test
    public void theAllHeadlinesButtonOpensTheNewlyConfiguredRessort() {
        AppRun.backend();
        AppRun.returningUser("sta");
        AppRun.launch();
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        int widgetId = shadowOf(widgets).createWidget(HeadlineWidgetProvider.class, R.layout.headline_widget_layout);
        new HeadlineWidgetProvider().onUpdate(context, widgets, new int[] {widgetId});
        // The ressort changes in the config after the first update; the second onUpdate must write
        // the new value into the button's intent.
        App.getFirebaseDataHolder().config.widgets.headlineWidget.resortId = "sport";
        new HeadlineWidgetProvider().onUpdate(context, widgets, new int[] {widgetId});

        shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.widgetButton).performClick();
        assertEquals("sport", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("id"));
    }

    /**
     * Starts work on its own thread; for up to 200 rounds it advances the main looper by 100 ms of
     * virtual time, then waits up to 20 ms for the thread, and it stops as soon as the thread
     * ends. After 200 rounds, at most 4 s of real waiting, it returns without checking whether the
     * work finished.
     */
    private static void onBinderThread(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        for (int i = 0; i < 200 && thread.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            thread.join(20);
        }
    }
}
