/*
 * Builds Google Mobile Ads banner cells and splices them into teaser lists for ressort pages.
 * getAdvertisementBanners picks an ad scheme from the Firebase config held by the view model's
 * data holder, then getAdsForRessortBlock (fixed ads plus optional repeats for one block) or
 * getAdsForRessort (ads keyed by list index) inserts CellModel entries into a copy of the teaser
 * list. Every cell comes from getCellModelForAd, which creates an AdManagerAdView with its unit id
 * and sizes but does not load it; loadBannerAd later starts the request for the cell at a given
 * position. initialise starts the SDK itself.
 */
package de.fenrevia.pp_newsapp.component.module;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.BuildConfig;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigAdScheme;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigAdSchemeSize;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigRessortBlockAdScheme;
import de.fenrevia.pp_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter;
import de.fenrevia.pp_newsapp.presentation.page.livedata.RessortViewModel;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.CellModel;
import de.fenrevia.pp_newsapp.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import timber.log.Timber;

public class AdModule {

    /**
     * Fixed at build time; selects the test or live branch in getCellModelForAd.
     */
    public final static boolean debugMode = BuildConfig.DEBUG_MODE;

    /**
     * The completion callback is empty and any exception is only printed, so the caller cannot
     * tell whether initialisation succeeded.
     */
    public void initialise(Context context) {

        try {
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cell gets a random UUID as id; cell type 6 is chosen only for a height of exactly 150,
     * so 250 or 50 give type 5.
     */
    public CellModel getCellModelForAd(AdSize[] validSizesList, String adzone, int heightForCell, String adKey) {

        // ads with a height of 150 use cell type 6, all others cell type 5
        int cellType = 5;

        if (heightForCell == 150) {
            cellType = 6;
        }

        // The view is created on the application context, not on an activity.
        AdManagerAdView adView = new AdManagerAdView(App.getApplication().getApplicationContext());

        // In debug builds the test device list is set globally through MobileAds, only the first
        // size is used and a fixed unit id replaces the composed one, so an empty validSizesList
        // throws ArrayIndexOutOfBoundsException there; live builds pass every size.
        if (debugMode) {
            Timber.d("Creating Ad Cell for Testing Purpose");
            RequestConfiguration requestConfiguration = new RequestConfiguration
                    .Builder()
                    .setTestDeviceIds(Collections.singletonList("9A89F39C45B7FCD8A1AF4E144E698595"))
                    .build();
            MobileAds.setRequestConfiguration(requestConfiguration);
            adView.setAdSize(validSizesList[0]);
            adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
        } else {
            Timber.d("Creating Ad Cell for Live Purpose");
            adView.setAdSizes(validSizesList);
            adView.setAdUnitId(getAdUnitId(adzone, adKey));
        }

        return new CellModel(UUID.randomUUID().toString(), cellType, adView);
    }

    public final String getAdUnitId(String adzone, String adKey) {
        // Joins zone and key with "/" and collapses a doubled slash: adzone "news/" with adKey
        // "top" gives "news//top", then "news/top". A null or empty key returns the zone alone.
        String output = ((adKey != null && !adKey.isEmpty()) ? (adzone + "/" + adKey) : adzone);
        return output.replace("//", "/");
    }

    /**
     * validSizes wins when non-empty, for example two entries 300x250 and 320x50 give a
     * two-element array; otherwise the single size becomes a one-element array, which needs
     * adScheme.size to be set.
     */
    public AdSize[] getAdsSizeArray(FirebaseConfigAdScheme adScheme) {
        AdSize[] sizes;

        List<FirebaseConfigAdSchemeSize> validSizes = adScheme.validSizes;
        if (validSizes != null && validSizes.size() > 0) {
            sizes = new AdSize[validSizes.size()];
            for (int i = 0; i < validSizes.size(); i++) {
                FirebaseConfigAdSchemeSize adSize = validSizes.get(i);
                sizes[i] = new AdSize(adSize.width, adSize.height);
            }
        } else {
            FirebaseConfigAdSchemeSize size = adScheme.size;
            sizes = new AdSize[] {new AdSize(size.width, size.height)};
        }
        return sizes;
    }

    /**
     * Chooses the config list: with the ressort-block model on, blocks use ressortBlockAdScheme
     * and other pages adScheme; with it off, blocks use startpageAdScheme and other pages
     * adScheme. The result is always a new list, and teasersArrList itself is left unchanged.
     */
    public ArrayList<TeaserAdapter.BaseModel> getAdvertisementBanners(ArrayList<TeaserAdapter.BaseModel> teasersArrList, RessortViewModel.TemporaryRessortDataHolder holder, Integer blockIndex, Ressort ressort, boolean isBlock) {
        List<FirebaseConfigRessortBlockAdScheme> adRessortBlockScheme = null;
        List<FirebaseConfigAdScheme> adScheme = null;
        boolean isNewRessortBlockModelEnabled = Util.isRessortsBlockEnabled();
        if (isNewRessortBlockModelEnabled) {
            if (isBlock) {
                adRessortBlockScheme = holder.firebaseDataHolder.config.ressortBlockAdScheme;
            } else {
                adScheme = holder.firebaseDataHolder.config.adScheme;
            }
        } else {
            if (isBlock) {
                adScheme = holder.firebaseDataHolder.config.startpageAdScheme;
            } else {
                adScheme = holder.firebaseDataHolder.config.adScheme;
            }
        }
        List<TeaserAdapter.BaseModel> copiedTeasersArrList = new LinkedList<>();
        // The block path returns here; when no scheme matches blockIndex, the teasers come back
        // without ads.
        if (isNewRessortBlockModelEnabled && adRessortBlockScheme != null) {
            FirebaseConfigRessortBlockAdScheme copyRessortBlockScheme = null;
            for (FirebaseConfigRessortBlockAdScheme scheme : adRessortBlockScheme) {
                if (scheme.blockIndex == blockIndex) {
                    copyRessortBlockScheme = scheme;
                    break;
                }
            }
            if (copyRessortBlockScheme != null) {
                copiedTeasersArrList.addAll(getAdsForRessortBlock(teasersArrList, copyRessortBlockScheme, ressort));
            } else {
                Timber.d("Block Ad scheme not defined for this block at index %d", blockIndex);
                copiedTeasersArrList.addAll(teasersArrList);
            }
            return new ArrayList<>(copiedTeasersArrList);
        } else {
            copiedTeasersArrList = new LinkedList<>(teasersArrList);
        }

        // When no scheme list applies, the plain copy made above is returned, for example a block
        // with the new model on but no ressortBlockAdScheme.
        if (adScheme != null) {
            copiedTeasersArrList = new LinkedList<>(getAdsForRessort(teasersArrList, adScheme, ressort.adzone));
        }
        return new ArrayList<>(copiedTeasersArrList);
    }

    /**
     * Schemes are keyed by index in a TreeMap, so ads are placed in ascending index order, and of
     * two schemes sharing an index only the later one survives.
     */
    public LinkedList<TeaserAdapter.BaseModel> getAdsForRessort(ArrayList<TeaserAdapter.BaseModel> teasersArr, List<FirebaseConfigAdScheme> adScheme, String adzone) {
        LinkedList<TeaserAdapter.BaseModel> copiedTeaserArr = new LinkedList<>(teasersArr);
        TreeMap<Integer, FirebaseConfigAdScheme> adsArr = new TreeMap<>();

        for (FirebaseConfigAdScheme scheme : adScheme) {
            adsArr.put(scheme.index, scheme);
        }

        if (!adsArr.isEmpty()) {
            int offset = 0;
            int copyTeaserArrSize = teasersArr.size();
            // An empty teaser list gives a null first model, which fails the instanceof check, so
            // the offset stays 0.
            TeaserAdapter.BaseModel optionModel = copyTeaserArrSize > 0 ? teasersArr.get(0) : null;

            // a leading cell of type 3 shifts all ad positions by one
            if (optionModel instanceof CellModel && ((CellModel) optionModel).getType() == 3) {
                offset = 1;
            }

            for (int adIndex : adsArr.keySet()) {
                FirebaseConfigAdScheme ad = adsArr.get(adIndex);

                if (ad == null) {
                    continue;
                }

                FirebaseConfigAdSchemeSize adSize = ad.size;
                AdSize adSizeForCell = new AdSize(adSize.width, adSize.height);
                AdSize[] validSizesArr = getAdsSizeArray(ad);

                // The bound is the current copy size, which grows with each inserted ad, so
                // earlier ads can bring a later index into range.
                if (ad.index < copiedTeaserArr.size()) {
                    // With several schemes each ad is placed once, counting earlier ads: indices 2
                    // and 5 over ten teasers put ads at 2 and 5 of the final list, leaving two
                    // teasers between them.
                    if (adsArr.size() != 1) {
                        CellModel cellModel = getCellModelForAd(validSizesArr, adzone, adSizeForCell.getHeight(), ad.prefix);
                        cellModel.setPosition(ad.index + offset);
                        copiedTeaserArr.add((ad.index + offset), cellModel);
                    } else {
                        // A lone scheme repeats through the list in steps of adIndex + 1 up to the
                        // original teaser count: adIndex 3 with ten teasers inserts at 3 and 7, so
                        // three teasers sit between ads, and 11 exceeds 10 and stops.
                        int index = adIndex;
                        for (; index <= teasersArr.size(); index += adIndex + 1) {
                            CellModel cellModel = getCellModelForAd(validSizesArr, adzone, adSizeForCell.getHeight(), ad.prefix);
                            cellModel.setPosition(index + offset);
                            copiedTeaserArr.add((index + offset), cellModel);
                        }
                    }
                }
            }
        }
        return copiedTeaserArr;
    }

    /**
     * Places fixed ads and, if enabled, repeats of the last fixed ad at absolute positions of the
     * final list; repeatDistance is raised to at least 1 and sizeLimit is one more than the
     * article count.
     */
    public final LinkedList<TeaserAdapter.BaseModel> getAdsForRessortBlock(ArrayList<TeaserAdapter.BaseModel> teasersArr, FirebaseConfigRessortBlockAdScheme adScheme, Ressort ressort) {
        LinkedList<TeaserAdapter.BaseModel> copiedTeaserArr = new LinkedList<>(teasersArr);
        boolean isRepeatAdEnabled = adScheme.repeatAdEnabled;

        int repeatDistance = adScheme.repeatDistance;
        if (repeatDistance < 1) {
            repeatDistance = 1;
        }
        int repeatTill = adScheme.repeatTill;
        boolean isRepeatTillEnabled = !adScheme.repeatNoLimit;
        FirebaseConfigAdScheme lastAdObj = null;
        int lastAdIndex = 0;
        int sizeLimit = ressort.articleCards.size() + 1;

        List<FirebaseConfigAdScheme> fixedAds = adScheme.fixedAds;
        List<FirebaseConfigAdScheme> fValidAds = new ArrayList<>();
        if (fixedAds != null && fixedAds.size() > 0) {
            for (FirebaseConfigAdScheme fixedAdScheme : fixedAds) {
                // Fixed ads beyond the article count are dropped; lastAdObj follows the highest
                // kept index, and on a tie the later entry wins.
                if (fixedAdScheme.index < ressort.articleCards.size()) {
                    fValidAds.add(fixedAdScheme);
                    //track the last ad position
                    if (lastAdIndex <= fixedAdScheme.index) {
                        lastAdIndex = fixedAdScheme.index;
                        lastAdObj = fixedAdScheme;
                    }
                }
            }
        }

        // Adds an ad when i reaches lastAdIndex + 1 + repeatDistance and pushes the end out by
        // one: last fixed ad 2, distance 3, ten articles, no till limit gives startPoint 3 and end
        // 11, an ad at 6 (end 12), an ad at 10 (end 13), then the next target 14 is past the end.
        // repeatTill only caps the starting end point.
        if (isRepeatAdEnabled && lastAdObj != null && lastAdIndex < sizeLimit) {
            int startPoint = lastAdIndex + 1;
            int fendPoint = isRepeatTillEnabled ? Math.min(repeatTill, sizeLimit) : sizeLimit;

            // every inserted ad moves the end point one position further
            for (int i = startPoint; i <= fendPoint; i++) {
                if (((lastAdIndex + 1) + repeatDistance) == i) {
                    fValidAds.add(createAdSchemeForIndex(i, lastAdObj));
                    fendPoint += 1;
                    lastAdIndex = i;
                }
            }
        }
        if (fValidAds.size() > 0) {
            // Each index counts the ads before it, so ads at 6 and 10 leave teasers at 7 to 9;
            // LinkedList.add throws if an index exceeds the current size.
            for (FirebaseConfigAdScheme ad : fValidAds) {
                FirebaseConfigAdSchemeSize adSize = ad.size;
                AdSize adSizeForCell = new AdSize(adSize.width, adSize.height);
                AdSize[] validSizesArr = getAdsSizeArray(ad);
                CellModel cellModel = getCellModelForAd(validSizesArr, ressort.adzone, adSizeForCell.getHeight(), ad.prefix);
                cellModel.setPosition(ad.index);
                copiedTeaserArr.add(ad.index, cellModel);
            }
        }

        return copiedTeaserArr;
    }

    public final FirebaseConfigAdScheme createAdSchemeForIndex(int index, FirebaseConfigAdScheme referenceAdScheme) {
        // Only the index differs from the reference; prefix, size and validSizes are passed
        // through from it.
        FirebaseConfigAdScheme adSchemeForIndex = new FirebaseConfigAdScheme(index, referenceAdScheme.prefix, referenceAdScheme.size, referenceAdScheme.validSizes);
        return adSchemeForIndex;
    }

    /**
     * Positions past the list end, non-ad models and cells without a view are ignored; each call
     * replaces the listener and sends a new request.
     */
    public void loadBannerAd(int position, ArrayList<TeaserAdapter.BaseModel> teasersArrList, AdListener adListener) {
        if (position >= teasersArrList.size()) {
            return;
        }
        TeaserAdapter.BaseModel model = teasersArrList.get(position);
        if (model instanceof CellModel) {
            AdManagerAdView adView = ((CellModel) model).getAdView();
            if (adView != null) {
               adView.setAdListener(adListener);
               AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
               adView.loadAd(adRequest);
            }
        }
    }
}
