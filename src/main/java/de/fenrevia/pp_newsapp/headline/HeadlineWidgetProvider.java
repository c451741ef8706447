/*
 * Keeps a home-screen headline widget in sync with a config that is looked up in this object's
 * field, then in the Firebase data holder and, when widget options change, in a JSON copy in
 * SharedPreferences. buildRemoteView wires the header button to MainActivity for one resort and
 * binds the list to HeadlineWidgetService, keyed by widget id. It also sets a broadcast template
 * that routes item taps back here. onReceive turns those "clickedArticle" broadcasts into a
 * tracking event and an "openArticle" launch of MainActivity. Adding and deleting widgets are
 * tracked as well.
 */
package de.fenrevia.pp_newsapp.headline;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigHeadlineWidget;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;

import timber.log.Timber;

public class HeadlineWidgetProvider extends AppWidgetProvider {

    /**
     * Null until filled from SharedPreferences in onAppWidgetOptionsChanged or from the Firebase
     * data holder in updateAppWidget, and it lives only as long as this provider instance.
     */
    public FirebaseConfigHeadlineWidget headlinesWidgetConfig;
    /**
     * Taken from the App component in the constructor, so that component must already exist when
     * the system creates this receiver.
     */
    public final TrackingRepository trackingRepository;

    public HeadlineWidgetProvider() {
        trackingRepository = App.getComponent().getDataModule().getTrackingRepository();
    }

    /**
     * Rebuilds the views and sizes them by the widget's reported minimum height: 180 shows the
     * header button with no padding, while 110 hides it and puts 48 bottom padding on the frame
     * layout. Without any config nothing is updated.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        if (headlinesWidgetConfig == null) {
            // Reads the persisted JSON; this stays null if updateAppWidget never saved a config.
            headlinesWidgetConfig = getHeadlinesWidgetConfig(context);
        }
        if (headlinesWidgetConfig != null) {
            RemoteViews views = buildRemoteView(appWidgetId, context, headlinesWidgetConfig);

            // Defaults to 0 when the option is absent, which selects the compact branch.
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            if (minHeight > 130) {
                views.setViewVisibility(R.id.widgetButton, View.VISIBLE);
                views.setViewPadding(R.id.frameLayout, 0, 0, 0, 0);
            } else {
                views.setViewVisibility(R.id.widgetButton, View.GONE);
                views.setViewPadding(R.id.frameLayout, 0, 0, 0, 48);
            }
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fill-in extras set by HeadlineWidgetService.getViewAt arrive here merged into the
        // "clickedArticle" template built in buildRemoteView.
        if (intent.getAction().equals("clickedArticle")) {
            ArticleCard articleCard;

            // On API 33 and up the typed overload is used; older releases only have the untyped
            // one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                articleCard = intent.getParcelableExtra("articleCard", ArticleCard.class);
            } else {
                articleCard = intent.getParcelableExtra("articleCard");
            }

            // Without an article nothing is tracked or opened, but super.onReceive still runs
            // below.
            if (articleCard != null) {

                String ressortId = intent.getStringExtra("ressortId");

                trackingRepository.trackHeadlineWidgetAction(TrackingRepository.HeadlineWidgetTrackEvent.ARTICLE_CLICK, articleCard.articleId, articleCard.articleUrl, articleCard.isPremium);

                Intent toOpenArticleIntent = new Intent(context, MainActivity.class);
                toOpenArticleIntent.setAction("openArticle");
                toOpenArticleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                toOpenArticleIntent.putExtra("ressortId", ressortId);
                toOpenArticleIntent.putExtra("articleCard", articleCard);
                // Encodes the whole intent, extras included, as its data URI, so each article
                // gives a distinct intent.
                toOpenArticleIntent.setData(Uri.parse(toOpenArticleIntent.toUri(Intent.URI_INTENT_SCHEME)));
                context.startActivity(toOpenArticleIntent);
            }
        }
        // Runs for every action, so the standard widget broadcasts still reach onUpdate, onEnabled
        // and onDeleted.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget id gets its own views, because the list adapter intent is keyed by id.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        // One ADD event, sent when the framework calls onEnabled.
        trackingRepository.trackHeadlineWidgetAction(TrackingRepository.HeadlineWidgetTrackEvent.ADD, null, null, null);

        super.onEnabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // One DELETE event per call, however many ids are removed together.
        trackingRepository.trackHeadlineWidgetAction(TrackingRepository.HeadlineWidgetTrackEvent.DELETE, null, null, null);

        super.onDeleted(context, appWidgetIds);
    }

    /**
     * With a cached config the widget is redrawn at once. Otherwise the config comes from the
     * Firebase data holder and is persisted. If the holder or its headline widget config is
     * missing the widget is left as it is, and exceptions are only printed.
     */
    public final void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (headlinesWidgetConfig != null) {
            RemoteViews views = buildRemoteView(appWidgetId, context, headlinesWidgetConfig);
            refreshWidget(appWidgetManager, appWidgetId, views);
        } else {
            try {
                FirebaseDataHolder dataHolder = App.getFirebaseDataHolder();
                if (dataHolder != null && dataHolder.config.widgets != null && dataHolder.config.widgets.headlineWidget != null) {
                    headlinesWidgetConfig = dataHolder.config.widgets.headlineWidget;
                    // Persisted so onAppWidgetOptionsChanged can rebuild the widget even when the
                    // Firebase data is not in memory.
                    saveConfigToSharedPrefs(context, headlinesWidgetConfig);
                    RemoteViews views = buildRemoteView(appWidgetId, context, headlinesWidgetConfig);
                    refreshWidget(appWidgetManager, appWidgetId, views);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final RemoteViews buildRemoteView(int appWidgetId, Context context, FirebaseConfigHeadlineWidget headlinesWidgetConfig) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.headline_widget_layout);

        // widgetTitle must be non-null; an empty title keeps the layout's default visibility for
        // the text view.
        if (!headlinesWidgetConfig.widgetTitle.isEmpty()) {
            views.setTextViewText(R.id.headlineWidgetText, headlinesWidgetConfig.widgetTitle);
            views.setViewVisibility(R.id.headlineWidgetText, View.VISIBLE);
        }
        // widget logo drawable
        views.setImageViewResource(R.id.headlineWidgetLogo, 2131231106);

        // Stays "" when reading the preference throws.
        String startResortId = "";
        try {
            startResortId = App.getComponent().getDataModule().getSharedPreferencesModule().getStringSynchronously("startResortId");
        } catch (Exception e) {
            Timber.e(e);
        }

        String ressortId;
        // A resort set in the config wins over the user's start resort.
        if (headlinesWidgetConfig.resortId != null) {
            ressortId = headlinesWidgetConfig.resortId;
        } else {
            ressortId = startResortId;
        }

        Intent clickIntent = new Intent(context, MainActivity.class);
        clickIntent.putExtra("id", ressortId);
        clickIntent.setAction("openAllHeadlinesTeasers");

        // Request code 0: every widget instance shares this PendingIntent, and its extras are
        // replaced with the current resort on each build.
        PendingIntent clickPI = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widgetButton, clickPI);

        // Setting the data URI to the intent's own encoding makes the adapter intent differ per
        // widget id, because intents that differ only in extras compare as equal when the system
        // binds the service.
        Intent adapter = new Intent(context, HeadlineWidgetService.class);
        adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.headlineWidgetListView, adapter);

        // Taps on list items broadcast back to this class; each row supplies ressortId and
        // articleCard as fill-in extras.
        Intent itemIntent = new Intent(context, HeadlineWidgetProvider.class);
        itemIntent.setAction("clickedArticle");
        // mutable so the list items can fill in their article extras
        PendingIntent itemPendingIntent = PendingIntent.getBroadcast(context, 0, itemIntent, PendingIntent.FLAG_MUTABLE);
        views.setPendingIntentTemplate(R.id.headlineWidgetListView, itemPendingIntent);
        return views;
    }

    /**
     * notifyAppWidgetViewDataChanged makes the service's factory run onDataSetChanged, which
     * fetches the articles again.
     */
    public final void refreshWidget(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {
        appWidgetManager.updateAppWidget(appWidgetId, views);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.headlineWidgetListView);
    }

    /**
     * Stores the config as Gson JSON under "headlinesWidgetConfig"; apply() writes in the
     * background and failures are only logged.
     */
    public final void saveConfigToSharedPrefs(Context context, FirebaseConfigHeadlineWidget headlinesWidgetConfig) {
        try {
            SharedPreferences sharedPref = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE);
            String config = new Gson().toJson(headlinesWidgetConfig);
            sharedPref.edit().putString("headlinesWidgetConfig", config).apply();
        } catch (Exception e) {
            Timber.e(e, "Error while persisting headlines widget config");
        }
    }

    /**
     * Returns null when nothing was saved, since Gson maps a null string to null, and also when
     * parsing throws.
     */
    public final FirebaseConfigHeadlineWidget getHeadlinesWidgetConfig(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE);
        FirebaseConfigHeadlineWidget headlinesWidgetConfig = null;

        try {
            String configRaw = sharedPref.getString("headlinesWidgetConfig", null);
            headlinesWidgetConfig = new Gson().fromJson(configRaw, FirebaseConfigHeadlineWidget.class);
        } catch (Exception e) {
            Timber.e(e, "Error while getting persisted headlines widget config");
        }

        return headlinesWidgetConfig;
    }
}
