/*
 * Gives FlavorConfiguration switches a default, so a flavor overrides only what differs. Each
 * method here returns a constant boolean, string, array, resource id or null. None of them reads
 * state, so each call gives the same answer unless a subclass overrides it.
 */
package de.fenrevia.pp_newsapp.util;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.FlavorConfiguration;

import kotlin.Pair;

/**
 * Settings the flavors share. A flavor subclasses it and supplies its own backend version, deep-link
 * schemes, edition and analytics ids.
 */
public abstract class BaseFlavorConfiguration implements FlavorConfiguration {

    /**
     * An enum with one constant. cleverPushConsentPolicy hands on its int, which is 1, because the
     * interface method returns a plain int.
     */
    public enum CleverPushConsentPolicy {
        REQUIRED(1);

        public final int intValue;

        CleverPushConsentPolicy(int intValue) {
            this.intValue = intValue;
        }

        public int getIntValue() {
            return intValue;
        }
    }

    @Override
    public String baseAuth() {
        return "";
    }

    @Override
    public boolean addAuthHeaderForLoginRequest() {
        return false;
    }

    @Override
    public boolean useCustomLoginAndUserEndpoint() {
        return false;
    }

    @Override
    public boolean shouldExcludeVersioning() {
        return false;
    }

    @Override
    public boolean shouldEncodeSearchText() {
        // Search text is encoded by default; a flavor returns false to send it as typed.
        return true;
    }

    @Override
    public boolean supportsPurchaseTokenTransferFromAnotherApp() {
        // Both directions of the purchase-token transfer between the publisher's apps are on by
        // default.
        return true;
    }

    @Override
    public boolean canTransferPurchaseTokenToAnotherApp() {
        return true;
    }

    @Override
    public boolean shouldHandleDeepLinkForMyCard() {
        return true;
    }

    @Override
    public boolean sendUrlRequestAsReferer() {
        return true;
    }

    @Override
    public boolean addCiQueryParamToArticleUrl() {
        return true;
    }

    @Override
    public boolean trackWebViewErrors() {
        return true;
    }

    @Override
    public String[] shareUrlPathsToRemove() {
        // Returns a fresh empty array on each call, so a caller that changes it can't affect later
        // calls. By default no share-URL paths are stripped.
        return new String[0];
    }

    /**
     * The app's own consent screen (GdprConsentManagement).
     */
    @Override
    public boolean useGdprConsentManager() {
        // Of the three consent-manager switches, the defaults turn on exactly one: this one.
        return true;
    }

    @Override
    public boolean useTraffectiveConsentManager() {
        return false;
    }

    @Override
    public boolean useSourcePointConsentManager() {
        return false;
    }

    @Override
    public String sourcePointIvwGrant() {
        return "";
    }

    @Override
    public int cleverPushConsentPolicy() {
        // Resolves to 1 through the enum rather than a bare literal.
        return CleverPushConsentPolicy.REQUIRED.getIntValue();
    }

    @Override
    public boolean showCleverPushBadgeOnAppIcon() {
        return true;
    }

    @Override
    public boolean removeBreakingNewsCpChannel() {
        return false;
    }

    @Override
    public boolean trackingRepositoryUseEventReporting() {
        return true;
    }

    @Override
    public int statusBarColor() {
        // This and the two other resource methods return resource ids from this app's R, not
        // colours or drawables; the caller resolves them.
        return R.color.colorPrimaryDark;
    }

    @Override
    public boolean useLightStatusBar() {
        return false;
    }

    @Override
    public int drawerIconResId() {
        return R.drawable.ic_menu;
    }

    @Override
    public int resortPagerViewBackgroundResource() {
        return R.color.white;
    }

    @Override
    public boolean useCustomNoConnectionStyle() {
        return false;
    }

    @Override
    public int articlePagerOffscreenPageLimit() {
        // One page by default; a flavor overrides it to keep more article pages around the current
        // one.
        return 1;
    }

    @Override
    public boolean ressortPageBackButtonTintWhite() {
        return false;
    }

    @Override
    public boolean testPhaseBackButtonTintWhite() {
        return false;
    }

    @Override
    public boolean usePaywallBackButtonCustomFilter() {
        return false;
    }

    @Override
    public boolean resortBlockFirstItemIsWelcomeArticle() {
        // By default the first item of a ressort block is treated as a normal item, and sorting
        // within blocks is allowed.
        return false;
    }

    @Override
    public boolean allowSortingWithinResortBlocks() {
        return true;
    }

    @Override
    public boolean configurationResortUserAllCapsTitle() {
        return false;
    }

    @Override
    public boolean shouldShowDataScreenDuringOnboarding() {
        return false;
    }

    @Override
    public boolean showEpaperAppLinkIntheMenuAbovePrivacyOption() {
        return false;
    }

    @Override
    public boolean openPrivacyLinkInternally() {
        return true;
    }

    @Override
    public boolean loginScreenUseAllCaps() {
        return false;
    }

    @Override
    public Pair<Integer, Integer> loginScreenCustomInputStyleDrawables() {
        // null stands for "no custom drawables". Whoever reads this pair, or the splash logo size
        // below, must check for null before using first or second.
        return null;
    }

    @Override
    public boolean purchaseScreenUseAllCaps() {
        return false;
    }

    @Override
    public boolean searchResultScreenCustomizeTitle() {
        return false;
    }

    @Override
    public Pair<Integer, Integer> splashScreenCustomLogoSize() {
        return null;
    }

    /**
     * Off by default, with no ressort ids set for the two ressorts that would carry the mark.
     */
    public boolean showResortMarkOnTwoResorts() {
        return false;
    }

    public String showResortMarkFirstResortId() {
        return "";
    }

    public String showResortMarkSecondResortId() {
        return "";
    }
}
