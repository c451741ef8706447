package de.fenrevia.pp_newsapp.data.app.repository.ressort;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.ThreadingModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigRessortSettings;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.pp_newsapp.data.app.model.ressort.RootRessort;
import de.fenrevia.pp_newsapp.data.app.repository.DataSourceStrategy;
import de.fenrevia.pp_newsapp.presentation.page.article.ArticleComparator;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RessortRepository {

    public final RessortCloud cloud;
    public final RessortCache cache;

    public RessortRepository(RessortCache cache, RessortCloud cloud) {
        this.cache = cache;
        this.cloud = cloud;
    }

    /**
     * Gets resorts data. Behavior, depending on the [DataSourceStrategy]:
     * <ul>
     * <li>[DataSourceStrategy.CLOUD_ONLY]: Gets the data from the cloud and writes it to the cache.</li>
     * <li>[DataSourceStrategy.TEST_CACHE_ONLY] : Gets the data from the cache.</li>
     * <li>Any other strategy: If there is data in the cache, the data from the cache is returned. If not, fetch from the cloud, write to cache and return data.</li>
     * </ul>
     */
    public Single<List<Ressort>> getResorts(DataSourceStrategy strategy, String url, String originalRessortId) {

        if (strategy.equals(DataSourceStrategy.CLOUD_ONLY)) {
            return getRessortFromServerAndCache(url, originalRessortId);
        } else if (strategy.equals(DataSourceStrategy.TEST_CACHE_ONLY)) {
            return getRessortFromCacheOnly(originalRessortId);
        } else {
            return getRessortFromCacheFirst(url, originalRessortId);
        }
    }

    ///gets data from the server and saves it in the cache
    public final Single<List<Ressort>> getRessortFromServerAndCache(String url, String originalRessortId) {
        ThreadingModule threadingModule = App.getComponent().getThreadingModule();

        return cloud
                .get(url, originalRessortId)
                .subscribeOn(threadingModule.getIoScheduler())
                .observeOn(threadingModule.getMainScheduler())

                .flatMap(rootRessort -> cache.save(rootRessort, originalRessortId))
                .map(rootRessort -> getResortsFromRootResort(rootRessort, originalRessortId));
    }

    public final List<Ressort> getResortsFromRootResort(RootRessort rootRessort, String originalRessortId) {
        if (null != rootRessort) {
            List<Ressort> resorts = rootRessort.ressorts;
            List<Ressort> rootResortList = new LinkedList<>();
            final FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
            // An empty or missing list maps to null, which a downstream RxJava map rejects as an
            // error.
            if (null == resorts || resorts.isEmpty()) {
                return null;
            }
            // A single sub ressort is passed through untouched, without relabelling or sorting its
            // cards.
            if (resorts.size() > 1) {
                if (null != firebaseDataHolder && null != firebaseDataHolder.config && null != firebaseDataHolder.config.ressortBlocksSettings && firebaseDataHolder.config.ressortBlocksSettings.getEnabled()) {

                    //with ressort blocks enabled every sub ressort is kept as its own entry
                    for (Ressort ressort : resorts) {
                        List<ArticleCard> cards = setLabelsAndSortArticleCards(ressort.title, ressort.articleCards);
                        if (firebaseDataHolder.config.sortArticleCardsInRessorts) {
                            Collections.sort(cards, new ArticleComparator());
                        }
                        // The tracking id combines root and sub ressort values, e.g. "root" and
                        // "sub" become "root;sub".
                        Ressort resort = new Ressort(ressort.id, ressort.title, ressort.adzone, rootRessort.ivw + ";" + ressort.ivw, cards);
                        rootResortList.add(resort);
                    }

                } else {
                    //If we don't use blocks we need to compact the resort object so we use every ressort we find to collect articles
                    String adZone = null != rootRessort.adzone && !rootRessort.adzone.isEmpty() ? rootRessort.adzone : resorts.get(0).adzone;
                    String ivwString = null != rootRessort.ivw && !rootRessort.ivw.isEmpty() ? rootRessort.ivw : resorts.get(0).ivw;
                    List<ArticleCard> cards = new ArrayList<>();
                    for (Ressort ressort : resorts) {
                        cards.addAll(setLabelsAndSortArticleCards(ressort.title, ressort.articleCards));
                    }
                    if (null != firebaseDataHolder && null != firebaseDataHolder.config && firebaseDataHolder.config.sortArticleCardsInRessorts) {
                        Collections.sort(cards, new ArticleComparator());
                    }
                    // The merged entry takes the requested id and an empty title, since it stands
                    // for all sub ressorts together.
                    Ressort resort = new Ressort(originalRessortId, "", adZone, ivwString, cards);
                    rootResortList.add(resort);

                }
            } else {
                rootResortList.add(resorts.get(0));
            }
            return rootResortList;
        }
        return null;
    }

    ///Set the Resort title into the the label
    public final List<ArticleCard> setLabelsAndSortArticleCards(String title, List<ArticleCard> articleCards) {
        List<ArticleCard> tempCards = new ArrayList<>();
        if (null != articleCards && !articleCards.isEmpty()) {
            for (ArticleCard card : articleCards) {
                String forcedTitle = title;
                // With forceHideLabel set every copied card gets an empty label instead of the
                // ressort title.
                if (null != App.firebaseDataHolder.config.ressortBlocksSettings && App.firebaseDataHolder.config.ressortBlocksSettings.getForceHideLabel()) {
                    forcedTitle = "";
                }
                // Cards are copied rather than changed so the cached originals keep their own
                // labels.
                tempCards.add(new ArticleCard(card.id, card.pictureUrl, card.title, card.topic, card.teaserText, card.publishDate, card.updatedAt, card.articleId, card.shareUrl, card.articleUrl, card.isPremium, forcedTitle, card.labelColor, card.viewType, card.characteristics, card.teaserIcon, card.pictureUrlWide, card.targetBrowser));
            }
        }
        return tempCards;
    }


    /**
     * Method where the ressort data is firstly taken from the cache. If there is no data in the cache,
     * then data is gets from the server, in the method [getRessortFromServerAndCache].
     */
    public final Single<List<Ressort>> getRessortFromCacheFirst(String url, String originalRessortId) {
        // The server request is built eagerly but only subscribed when the cache completes empty.
        return cache.get(originalRessortId).switchIfEmpty(getRessortFromServerAndCache(url, originalRessortId));
    }

    public final Single<List<Ressort>> getRessortFromCacheOnly(String originalRessortId) {
        // Fails with NoSuchElementException when nothing is cached for the id.
        return cache.get(originalRessortId).toSingle();
    }
}
