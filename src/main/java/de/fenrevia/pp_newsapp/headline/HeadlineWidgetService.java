/*
 * Supplies the rows of the headline widget list through one RemoteViewsFactory per bind. On each
 * data refresh the factory blocks on the Firebase config and picks the resort from the config or
 * the user's start resort. It loads that resort from the cache or the cloud and keeps at most the
 * first 15 article cards. getViewAt turns a card into a row with title, topic, premium badge and a
 * rounded image, then adds a fill-in intent that HeadlineWidgetProvider.onReceive reads. data,
 * articlesRessortId and the bitmap map are the state shared between the refresh and the row
 * callbacks.
 */
package de.fenrevia.pp_newsapp.headline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.squareup.picasso.Picasso;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigHeadlineWidget;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.pp_newsapp.data.app.repository.DataSourceStrategy;
import de.fenrevia.pp_newsapp.data.app.repository.firebase.FirebaseRepository;
import de.fenrevia.pp_newsapp.data.app.repository.ressort.RessortCache;
import de.fenrevia.pp_newsapp.data.app.repository.ressort.RessortCacheController;
import de.fenrevia.pp_newsapp.data.app.repository.ressort.RessortRepository;
import de.fenrevia.pp_newsapp.util.LayoutUtils;
import de.fenrevia.pp_newsapp.util.RoundedCornersTransform;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class HeadlineWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The incoming intent, with its widget id, is not passed on, so every factory loads the
        // same resort.
        return new HeadlineWidgetItemFactory(getApplicationContext());
    }

    public static class HeadlineWidgetItemFactory implements RemoteViewsFactory {

        public final SharedPreferencesModule sharedPreferencesModule;
        public final FirebaseRepository firebaseRepository;
        public final RessortRepository ressortRepository;
        public final Context context;
        /**
         * The first loaded resort's id, written into every row's click extras.
         */
        public String articlesRessortId = "";
        /**
         * Empty until the first successful fetch, so getCount reports 0 before then.
         */
        public List<ArticleCard> data = Collections.emptyList();
        /**
         * Row images keyed by articleId; nothing removes entries while the factory lives, so an
         * image is downloaded once per article.
         */
        public final HashMap<String, Bitmap> map = new HashMap<>();

        public HeadlineWidgetItemFactory(Context context) {
            this.context = context;
            this.firebaseRepository = App.getComponent().getDataModule().getFirebaseRepository();
            this.sharedPreferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();
            this.ressortRepository = App.getComponent().getDataModule().getRessortRepository();
        }

        // Called when your factory is first constructed.
        // The same factory may be shared across multiple RemoteViewAdapters depending
        // on the intent passed.
        @Override
        public void onCreate() {
        }

        // Called when notifyDataSetChanged() is triggered on the remote adapter.
        // This allows a RemoteViewsFactory to respond to data changes by updating
        // any internal references.
        //
        // Note: expensive tasks can be safely performed synchronously within this
        // method, and a loading view will be displayed in the interim. See
        // {@link #getLoadingView()}.
        @Override
        public void onDataSetChanged() {
            // Loads synchronously here, as this callback allows.
            fetchData();
        }

        /**
         * Every step blocks. data is assigned last, so if anything throws it keeps the previous
         * list. An empty resort list or a config without widgets ends in the catch this way.
         */
        public final void fetchData() {
            try {

                FirebaseDataHolder firebaseDataHolder = firebaseRepository.getFirebaseDataHolder().blockingGet();
                FirebaseConfigHeadlineWidget headlinesWidgetConfig = firebaseDataHolder.config.widgets.headlineWidget;

                String startResortId = sharedPreferencesModule.getStringSynchronously("startResortId");
                // A null preference becomes "" so the fallback resort id is never null.
                if (startResortId == null || startResortId.isEmpty()) {
                    startResortId = "";
                }

                String ressortId;
                if (headlinesWidgetConfig.resortId != null) {
                    ressortId = headlinesWidgetConfig.resortId;
                } else {
                    ressortId = startResortId;
                }

                List<Ressort> resorts = doGetResorts(ressortId, firebaseDataHolder).blockingGet();

                // Only the first resort's id is kept, even for cards that come from later resorts.
                articlesRessortId = resorts.get(0).id != null ? resorts.get(0).id : "";

                List<ArticleCard> articleCards = new ArrayList<>();
                for (Ressort ressort : resorts) {
                    articleCards.addAll(ressort.articleCards);
                }

                // Caps the list at 15 cards. Resorts with 8, 6 and 4 cards give 18, so rows are
                // all 8, all 6 and the first card of the third. With 10 cards all are kept.
                // subList is a view on articleCards.
                if (articleCards.size() < 15) {
                    data = articleCards.subList(0, articleCards.size());
                } else {
                    data = articleCards.subList(0, 15);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Resolves the resort endpoint URL for the stored local edition, "sta" when none is
         * stored. It then serves the resort from the cache controller when allowed, or else from
         * the cloud.
         */
        public final Single<List<Ressort>> doGetResorts(String resortId, final FirebaseDataHolder firebaseDataHolder) {

            // The cache key comes from the resort id, so both the cache lookup and the cloud load
            // use the same entry.
            String ressortCacheId = RessortCache.ressortCacheIdentifier(resortId);

            String currentLocalEditionId = sharedPreferencesModule.getStringSynchronously("CURRENT_LOCAL_EDITION_ID", "sta");
            Single<String> ressortEndpointUrl = firebaseRepository.getEndpointUrl(FirebaseRepository.ENDPOINT.RESSORT, currentLocalEditionId);

            return ressortEndpointUrl
                    .flatMap(restUrl -> {
                        RessortCacheController ressortCacheController = App.getComponent().getDataModule().provideRessortCacheController();

                        List<Ressort> ressorts = null;
                        // The cache is checked only when preloading is enabled, with the
                        // configured caching time; a null result falls through to the network.
                        if (firebaseDataHolder.config.ressortPreloadingEnabled) {
                            ressorts = ressortCacheController.getCachedRessort(ressortCacheId, firebaseDataHolder.config.ressortCachingTime);
                        }

                        if (ressorts != null) {
                            return Single.just(ressorts);
                        } else {
                            // CLOUD_ONLY loads from the network for this cache id.
                            return ressortRepository.getResorts(DataSourceStrategy.CLOUD_ONLY, restUrl, ressortCacheId);
                        }
                    });
        }

        // Called when the last RemoteViewsAdapter that is associated with this factory is
        // unbound.
        @Override
        public void onDestroy() {
            // Clearing a subList also empties its backing list; either way getCount returns 0
            // afterwards.
            data.clear();
        }

        @Override
        public int getCount() {
            // At most 15, because of the cap in fetchData.
            return data.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // Builds one row; any exception is printed and the partly filled row is still
            // returned.
            RemoteViews headlineItem = new RemoteViews(context.getPackageName(), R.layout.headline_widget_item);

            //region fill list item
            try {
                // The empty branch shows the empty text and hides the list view within this row's
                // RemoteViews.
                if (data.size() != 0) {
                    ArticleCard articleCard = data.get(position);
                    if (articleCard.title != null) {
                        headlineItem.setTextViewText(R.id.widgetHeadlineTitleTextView, articleCard.title);
                    }

                    if (articleCard.topic != null) {
                        headlineItem.setTextViewText(R.id.widgetHeadlineVariantTextView, articleCard.topic);
                    }

                    // Both branches pad the topic by 14dp. Premium rows show the plus badge unless
                    // "hide_premium_badges" is set, and other rows always hide it.
                    if (articleCard.isPremium) {
                        headlineItem.setViewPadding(R.id.widgetHeadlineVariantTextView, LayoutUtils.dpToPx(14), 0, 0, 0);
                        if (sharedPreferencesModule.getBooleanSynchronously("hide_premium_badges")) {
                            headlineItem.setViewVisibility(R.id.widgetHeadlineVariantImageView, View.GONE);
                        } else {
                            headlineItem.setViewVisibility(R.id.widgetHeadlineVariantImageView, View.VISIBLE);
                            headlineItem.setImageViewResource(R.id.widgetHeadlineVariantImageView, R.drawable.ic_plus_label_big);
                        }
                    } else {
                        headlineItem.setViewPadding(R.id.widgetHeadlineVariantTextView, LayoutUtils.dpToPx(14), 0, 0, 0);
                        headlineItem.setViewVisibility(R.id.widgetHeadlineVariantImageView, View.GONE);
                    }

                    if (articleCard.pictureUrl != null) {
                        Bitmap bitmap;
                        // Failed loads are not cached, so they are tried again the next time the
                        // row is built.
                        if (map.containsKey(articleCard.articleId)) {
                            bitmap = map.get(articleCard.articleId);
                        } else {
                            try {
                                // Picasso's synchronous get() waits for the download and is not
                                // allowed on the main thread.
                                bitmap = Picasso.get().load(articleCard.pictureUrl).transform(new RoundedCornersTransform()).get();
                                map.put(articleCard.articleId, bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                                bitmap = null;
                            }
                        }
                        if (bitmap != null) {
                            headlineItem.setImageViewBitmap(R.id.widgetHeadlineImageView, bitmap);
                        }
                    }

                    // Merged into the broadcast template set in
                    // HeadlineWidgetProvider.buildRemoteView, where onReceive reads "ressortId"
                    // and "articleCard".
                    Intent onItemClick = new Intent();
                    onItemClick.putExtra("ressortId", articlesRessortId);
                    onItemClick.putExtra("articleCard", articleCard);
                    headlineItem.setOnClickFillInIntent(R.id.widgetItemLayout, onItemClick);
                } else {
                    headlineItem.setViewVisibility(R.id.emptyTextView, View.VISIBLE);
                    headlineItem.setViewVisibility(R.id.headlineWidgetListView, View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //endregion
            return headlineItem;
        }

        // This allows for the use of a custom loading view which appears between the time that
        // {@link #getViewAt(int)} is called and returns. If null is returned, a default loading
        // view will be used.
        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        // Indicates the number of different types of views that will be returned from the
        // {@link #getViewAt(int)} callback.
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        // A unique identifier for this item. Should be the position of the current item by default.
        @Override
        public long getItemId(int position) {
            // Ids are positions, so after a refetch an id points to whichever card now sits at
            // that position.
            return position;
        }

        // Return whether the item ids are stable across changes to the underlying data source.
        @Override
        public boolean hasStableIds() {
            return true;
        }

    }
}
