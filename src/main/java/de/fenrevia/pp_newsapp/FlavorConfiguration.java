package de.fenrevia.pp_newsapp;

import kotlin.Pair;

/**
 * Build settings that differ between the app flavors: backend access, deep-link schemes, the
 * consent manager, analytics ids and a few UI switches. FlavorConfigurator supplies the flavor
 * this app is built for.
 */
public interface FlavorConfiguration {

    // Backend

    /**
     * Path segment put between an edition's base URL and the endpoint path, e.g. "/v1".
     */
    String backendVersion();

    /**
     * "user:password" for Basic auth on backend requests; empty means no Authorization header.
     */
    String baseAuth();

    boolean addAuthHeaderForLoginRequest();

    boolean useCustomLoginAndUserEndpoint();

    boolean shouldExcludeVersioning();

    boolean shouldEncodeSearchText();

    String edition();

    String subscriptionReportMobileAppId();

    // Deep links and purchase transfer

    String deeplinkSchema();

    /**
     * This scheme is separate from deeplinkSchema, so purchase-token transfers can use a scheme of
     * their own.
     */
    String purchaseTokenTransferDeeplinkSchema();

    /**
     * Receiving a token and sending one are separate switches, so a flavor may support one
     * direction without the other.
     */
    boolean supportsPurchaseTokenTransferFromAnotherApp();

    boolean canTransferPurchaseTokenToAnotherApp();

    boolean shouldHandleDeepLinkForMyCard();

    // Web views

    boolean sendUrlRequestAsReferer();

    String urlReferer();

    boolean addCiQueryParamToArticleUrl();

    boolean trackWebViewErrors();

    String[] shareUrlPathsToRemove();

    // Consent and tracking

    boolean useGdprConsentManager();

    /**
     * The consent-manager switches are independent booleans, and nothing in this interface stops
     * two of them from being true together.
     */
    boolean useTraffectiveConsentManager();

    boolean useSourcePointConsentManager();

    String sourcePointIvwGrant();

    /**
     * One of the BaseFlavorConfiguration.CleverPushConsentPolicy int values.
     */
    int cleverPushConsentPolicy();

    boolean showCleverPushBadgeOnAppIcon();

    boolean removeBreakingNewsCpChannel();

    boolean trackingRepositoryUseEventReporting();

    String altetraSiteId();

    String altetraOrigin();

    String altetraUserName();

    String altetraApiKey();

    String altetraPrefix();

    String altetraRessortTitleEventName();

    String altetraTrialPeriodEventName();

    String altetraEventName();

    String altetraPageEventName();

    // UI

    int statusBarColor();

    boolean useLightStatusBar();

    int drawerIconResId();

    int resortPagerViewBackgroundResource();

    boolean useCustomNoConnectionStyle();

    /**
     * This is the number of articles kept alive on each side of the visible one, as in ViewPager's
     * offscreen page limit.
     */
    int articlePagerOffscreenPageLimit();

    boolean ressortPageBackButtonTintWhite();

    boolean testPhaseBackButtonTintWhite();

    boolean usePaywallBackButtonCustomFilter();

    boolean resortBlockFirstItemIsWelcomeArticle();

    boolean allowSortingWithinResortBlocks();

    boolean configurationResortUserAllCapsTitle();

    boolean shouldShowDataScreenDuringOnboarding();

    boolean showEpaperAppLinkIntheMenuAbovePrivacyOption();

    boolean openPrivacyLinkInternally();

    boolean loginScreenUseAllCaps();

    /**
     * Background drawables of the login input fields, focused first; null keeps the layout's.
     */
    Pair<Integer, Integer> loginScreenCustomInputStyleDrawables();

    boolean purchaseScreenUseAllCaps();

    boolean searchResultScreenCustomizeTitle();

    /**
     * Width and height of the splash logo in dp; null keeps the layout's size.
     */
    Pair<Integer, Integer> splashScreenCustomLogoSize();
}
