/*
 * Holds the app-wide remote configuration as a tree mapped by Gson: one JSON document is
 * deserialized into this root object. Its scalar fields carry texts, flags, intervals and ids, and
 * its object and list fields pass sub-sections to the other config classes in this package, such
 * as local editions, push channels, ad schemes, widgets and account definitions. Every field is
 * public and mutable, and there is no constructor logic or validation, so readers see exactly what
 * the JSON supplied. Keys missing from the JSON leave Java defaults: null for objects, lists and
 * boxed Booleans, 0 for numbers, and false for primitive booleans.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FirebaseConfig {
    /**
     * Platform-suffixed keys such as this one and ivwIdIOS arrive side by side in the same
     * document. Each is kept in its own field, and this class does not choose between them.
     */
    @SerializedName("ivwIdAndroid")
    @Expose
    public String ivwIdAndroid;
    @SerializedName("ivwIdIOS")
    @Expose
    public String ivwIdIOS;
    @SerializedName("ivwZensusIdAndroid")
    @Expose
    public String ivwZensusIdAndroid;
    @SerializedName("ivwZensusUrlAndroid")
    @Expose
    public String ivwZensusUrlAndroid;
    /**
     * The single cookieDomain and the cookieDomains list are mapped separately. Either one can be
     * null on its own when its key is absent.
     */
    @SerializedName("cookieDomain")
    @Expose
    public String cookieDomain;
    @SerializedName("cookieDomains")
    @Expose
    public List<String> cookieDomains;
    /**
     * The unit is not fixed by this class. Because the field is a primitive long, a missing key
     * yields 0, which cannot be told apart from an explicit 0; the same holds for updateInterval
     * and ressortCachingTime.
     */
    @SerializedName("testInterval")
    @Expose
    public long testInterval;
    @SerializedName("updateInterval")
    @Expose
    public long updateInterval;
    @SerializedName("appId")
    @Expose
    public String appId;
    @SerializedName("appendAppId")
    @Expose
    public boolean appendAppId;
    @SerializedName("ressortCachingTime")
    @Expose
    public long ressortCachingTime;
    /**
     * Kept as a String, so comparing it with an installed version needs parsing by the reader. It
     * is null when the key is absent.
     */
    @SerializedName("minCompatibleVersionAndroid")
    @Expose
    public String minCompatibleVersionAndroid;
    @SerializedName("forceUpdateTitleAndroid")
    @Expose
    public String forceUpdateTitleAndroid;
    @SerializedName("forceUpdateDescriptionAndroid")
    @Expose
    public String forceUpdateDescriptionAndroid;
    /**
     * A missing key leaves 0 here.
     */
    @SerializedName("splashDuration")
    @Expose
    public int splashDuration;
    @SerializedName("splashSponsorImage")
    @Expose
    public String splashSponsorImage;
    @SerializedName("splashSponsorLink")
    @Expose
    public String splashSponsorLink;
    @SerializedName("userAgent")
    @Expose
    public String userAgent;
    @SerializedName("ressortsSideMenuTitle")
    @Expose
    public String ressortsSideMenuTitle;
    @SerializedName("settingsSideMenuTitle")
    @Expose
    public String settingsSideMenuTitle;
    @SerializedName("settingsSelectEditionTitle")
    @Expose
    public String settingsSelectEditionTitle;
    @SerializedName("settingsBookmarksTitle")
    @Expose
    public String settingsBookmarksTitle;
    @SerializedName("settingsCookiesTitle")
    @Expose
    public String settingsCookiesTitle;
    @SerializedName("settingsEpaperTitle")
    @Expose
    public String settingsEpaperTitle;
    @SerializedName("settingsLoginTitle")
    @Expose
    public String settingsLoginTitle;
    @SerializedName("settingsPrivacyTitle")
    @Expose
    public String settingsPrivacyTitle;
    @SerializedName("settingsPushTitle")
    @Expose
    public String settingsPushTitle;
    @SerializedName("settingsPurchaseTitle")
    @Expose
    public String settingsPurchaseTitle;
    @SerializedName("settingsRestorePurchasesTitle")
    @Expose
    public String settingsRestorePurchasesTitle;
    @SerializedName("textSelectEdition")
    @Expose
    public String textSelectEdition;
    @SerializedName("textErrorNoInternet")
    @Expose
    public String textErrorNoInternet;
    @SerializedName("textLoginError")
    @Expose
    public String textLoginError;
    @SerializedName("textLoginTitle")
    @Expose
    public String textLoginTitle;
    @SerializedName("forgotPasswordUrl")
    @Expose
    public String forgotPasswordUrl;
    /**
     * An absent key reads as false, the same as an explicit false.
     */
    @SerializedName("loginEnabled")
    @Expose
    public boolean loginEnabled;
    @SerializedName("loginHint")
    @Expose
    public String loginHint;
    @SerializedName("loginRegistrationLinkTitle")
    @Expose
    public String loginRegistrationLinkTitle;
    @SerializedName("loginSuccessfulText")
    @Expose
    public String loginSuccessfulText;
    @SerializedName("registerUrl")
    @Expose
    public String registerUrl;
    /**
     * Null when the key is missing, which is distinct from an empty JSON array, which gives an
     * empty list.
     */
    @SerializedName("tabBarConfiguration")
    @Expose
    public List<FirebaseTabBarConfigurationOption> tabBarConfiguration;
    @SerializedName("localEditions")
    @Expose
    public List<FirebaseConfigLocalEdition> localEditions;
    /**
     * Held as one String, unlike the list-typed fields, so this class does no splitting into
     * separate ids.
     */
    @SerializedName("ressortIdsNotSavedInCacheAndroid")
    @Expose
    public String ressortIdsNotSavedInCacheAndroid;
    @SerializedName("trackingSections")
    @Expose
    public List<TrackingSection> trackingSections;
    @SerializedName("userStatusTrackingCookie")
    @Expose
    public String userStatusTrackingCookie;
    @SerializedName("plusSubscriberArticleParam")
    @Expose
    public String plusSubscriberArticleParam;
    @SerializedName("logoutSuccessfulText")
    @Expose
    public String logoutSuccessfulText;
    @SerializedName("importantUserInformation")
    @Expose
    public String importantUserInformation;
    /**
     * A boxed Boolean, so three states are possible: true, false, or null when the key is absent.
     * Assigning it to a primitive boolean auto-unboxes and throws NullPointerException on null.
     */
    @SerializedName("teaserTopicAllCaps")
    @Expose
    public Boolean teaserTopicAllCaps;
    /**
     * Both max-line fields are primitive ints and read 0 when their keys are missing.
     */
    @SerializedName("teaserTitleMaxLines")
    @Expose
    public int teaserTitleMaxLines;
    @SerializedName("teaserTextMaxLines")
    @Expose
    public int teaserTextMaxLines;
    @SerializedName("textPurchasePaywallFooter")
    @Expose
    public String textPurchasePaywallFooter;
    @SerializedName("dayPassIdentifier")
    @Expose
    public String dayPassIdentifier;
    @SerializedName("useBaseAuthForArticles")
    @Expose
    public boolean useBaseAuthForArticles;
    @SerializedName("restorePurchasesEnabled")
    @Expose
    public boolean restorePurchasesEnabled;
    /**
     * Gson fills a List from the JSON array in array order, so the order of the entries sent is
     * kept.
     */
    @SerializedName("startpageTeaserSorting")
    @Expose
    public List<String> startpageTeaserSorting;
    @SerializedName("teaserSorting")
    @Expose
    public List<String> teaserSorting;
    @SerializedName("userDataCookiesEnabled")
    @Expose
    public boolean userDataCookiesEnabled;
    /**
     * Unlike useBaseAuthForArticles above, this flag is a boxed Boolean and can be null, so the
     * two auth-related fields need different null handling.
     */
    @SerializedName("addAuthHeaderForArticles")
    @Expose
    public Boolean addAuthHeaderForArticles;
    @SerializedName("zoomScaleFactorAndroid")
    @Expose
    public int zoomScaleFactorAndroid;
    @SerializedName("trialAlertTitle")
    @Expose
    public String trialAlertTitle;
    /**
     * Elements are boxed Integers; a null inside the JSON array becomes a null element, which
     * throws NullPointerException if it is unboxed.
     */
    @SerializedName("trialAlertTriggerIntervals")
    @Expose
    public List<Integer> trialAlertTriggerIntervals;
    @SerializedName("forceHideTabBar")
    @Expose
    public boolean forceHideTabBar;
    @SerializedName("textPurchasePaywallTitle")
    @Expose
    public String textPurchasePaywallTitle;
    @SerializedName("multipleChoiceText")
    @Expose
    public String multipleChoiceText;
    @SerializedName("inAppSubscriptionEnabled")
    @Expose
    public boolean inAppSubscriptionEnabled;
    @SerializedName("subscriptionIdsAndroid")
    @Expose
    public List<String> subscriptionIdsAndroid;
    @SerializedName("ressortPreloadingEnabled")
    @Expose
    public boolean ressortPreloadingEnabled;
    @SerializedName("sortArticleCardsInRessorts")
    @Expose
    public boolean sortArticleCardsInRessorts;
    @SerializedName("webviewLinkRules")
    @Expose
    public List<FirebaseWebViewLinkRule> webviewLinkRules;
    @SerializedName("multipleRessortSelectionEnabled")
    @Expose
    public boolean multipleRessortSelectionEnabled;
    @SerializedName("myRegionId")
    @Expose
    public String myRegionId;
    @SerializedName("resetSubRessortsOnRegionChange")
    @Expose
    public boolean resetSubRessortsOnRegionChange;
    @SerializedName("webviewZoomIsEnabled")
    @Expose
    public boolean webviewZoomIsEnabled;
    @SerializedName("disablePlusBadges")
    @Expose
    public boolean disablePlusBadges;
    /**
     * Each entry pairs a purchaseId with its display texts.
     */
    @SerializedName("textInAppPurchaseInfoAndroid")
    @Expose
    public List<FirebaseConfigPurchaseInfo> textInAppPurchaseInfoAndroid;
    @SerializedName("myRegionRessortPrefix")
    @Expose
    public String myRegionRessortPrefix;


    @SerializedName("plusIcon")
    @Expose
    public String plusIcon;
    @SerializedName("plusIconSmall")
    @Expose
    public String plusIconSmall;
    @SerializedName("changeArticlesFontTitle")
    @Expose
    public String changeArticlesFontTitle;
    @SerializedName("articleFontManage")
    @Expose
    public FirebaseConfigArticleFont articleFontManage;
    @SerializedName("clientSecret")
    @Expose
    public String clientSecret;
    @SerializedName("clientId")
    @Expose
    public String clientId;

    @SerializedName("articleDetailsProperties")
    @Expose
    public ArticleDetailsProperties articleDetailsProperties;
    @SerializedName("qrCodeScannerSettings")
    @Expose
    public FirebaseConfigScannerSettings qrCodeScannerSettings;
    @SerializedName("payWallForLinkedArticles")
    @Expose
    public FirebaseConfigPayWallForLinkedArticles payWallForLinkedArticles;
    /**
     * The JSON key ends in "Android" while the Java field does not. Renaming the field is
     * harmless, but changing the annotation string breaks the mapping.
     */
    @SerializedName("disableIVWEventForArticlePagerAndroid")
    @Expose
    public boolean disableIVWEventForArticlePager;
    @SerializedName("characteristicPodcast")
    @Expose
    public String characteristicPodcast;
    @SerializedName("characteristicVideo")
    @Expose
    public String characteristicVideo;
    @SerializedName("characteristicGallery")
    @Expose
    public String characteristicGallery;
    @SerializedName("characteristicComments")
    @Expose
    public String characteristicComments;
    @SerializedName("textSelectPushChannel")
    @Expose
    public String textSelectPushChannel;

    @SerializedName("customCookies")
    @Expose
    public List<FirebaseConfigCustomCookie> customCookies;
    @SerializedName("textPlusPaywallOptions")
    @Expose
    public String textPlusPaywallOptions;
    @SerializedName("textPlusPaywallOptionATitle")
    @Expose
    public String textPlusPaywallOptionATitle;
    @SerializedName("textPlusPaywallOptionADescription")
    @Expose
    public String textPlusPaywallOptionADescription;
    @SerializedName("textPlusPaywallOptionBTitle")
    @Expose
    public String textPlusPaywallOptionBTitle;
    @SerializedName("textPlusPaywallOptionBDescription")
    @Expose
    public String textPlusPaywallOptionBDescription;
    @SerializedName("textPlusPaywallButtonOptionA")
    @Expose
    public String textPlusPaywallButtonOptionA;
    @SerializedName("textPlusPaywallButtonOptionB")
    @Expose
    public String textPlusPaywallButtonOptionB;
    @SerializedName("textPlusPaywallButtonPurchase")
    @Expose
    public String textPlusPaywallButtonPurchase;
    @SerializedName("textTrialPaywallExpired")
    @Expose
    public String textTrialPaywallExpired;
    @SerializedName("textTrialPaywallOptions")
    @Expose
    public String textTrialPaywallOptions;
    @SerializedName("textTrialPaywallButtonSelectAccess")
    @Expose
    public String textTrialPaywallButtonSelectAccess;
    /**
     * Mapped from the key cleverPushSettings into a field with a different name; only the
     * annotation string links this field to the JSON.
     */
    @SerializedName("cleverPushSettings")
    @Expose
    public FirebaseConfigCleverPush firebaseCleverPushSettings;
    @SerializedName("searchbarVisible")
    @Expose
    public boolean searchbarVisible;
    @SerializedName("textTrackingTitle")
    @Expose
    public String textTrackingTitle;
    /**
     * The annotation string, not the field name, must equal the remote key character for
     * character.
     */
    @SerializedName("textTrackingDesciption")
    @Expose
    public String textTrackingDesciption;
    @SerializedName("textTrackingFooter")
    @Expose
    public String textTrackingFooter;

    @SerializedName("articleGalleryEnabled")
    @Expose
    public boolean articleGalleryEnabled;
    @SerializedName("settingsCookiesEnabled")
    @Expose
    public boolean settingsCookiesEnabled;
    @SerializedName("settingsPrivacyEnabled")
    @Expose
    public boolean settingsPrivacyEnabled;
    @SerializedName("testPeriodLoginScreenEnabled")
    @Expose
    public boolean testPeriodLoginScreenEnabled;
    @SerializedName("testPeriodLoginScreenTitle")
    @Expose
    public String testPeriodLoginScreenTitle;
    @SerializedName("pushChannels")
    @Expose
    public List<FirebaseConfigPushChannel> pushChannels;
    @SerializedName("pushInbox")
    @Expose
    public FirebaseConfigPushInbox pushInbox;
    /**
     * The key is bookmarksSettings (plural) while the field is bookmarkSettings.
     */
    @SerializedName("bookmarksSettings")
    @Expose
    public FirebaseConfigBookmarkSettings bookmarkSettings;
    /**
     * The key showArticleLoadingSpinner maps to this differently named primitive flag, which is
     * false when the key is absent.
     */
    @SerializedName("showArticleLoadingSpinner")
    @Expose
    public boolean articleLoadingSpinnerConfig;
    @SerializedName("articlePagerSeparatorMessage")
    @Expose
    public String articlePagerSeparatorMessage;
    @SerializedName("sharingTexts")
    @Expose
    public FirebaseConfigSharingText firebaseConfigSharingText;
    @SerializedName("startRessortId")
    @Expose
    public String startRessortId;
    /**
     * adScheme and startpageAdScheme share one element type but are read from separate keys, and
     * each can be null on its own.
     */
    @SerializedName("adScheme")
    @Expose
    public List<FirebaseConfigAdScheme> adScheme;
    @SerializedName("startpageAdScheme")
    @Expose
    public List<FirebaseConfigAdScheme> startpageAdScheme;
    @SerializedName("ressortBlockAdScheme")
    @Expose
    public List<FirebaseConfigRessortBlockAdScheme> ressortBlockAdScheme;
    @SerializedName("ressortBlocksSettings")
    @Expose
    public FirebaseConfigRessortSettings ressortBlocksSettings;
    @SerializedName("ressortFloatingScrollToTopBtn")
    @Expose
    public FirebaseConfigRessortFloatingScrollToTopBtn ressortFloatingScrollToTopBtn;
    @SerializedName("appRating")
    @Expose
    public FirebaseConfigAppRate firebaseConfigAppRate;
    @SerializedName("loginBaseUrl")
    @Expose
    public String loginBaseUrl;
    @SerializedName("widgets")
    @Expose
    public FirebaseConfigWidgets widgets;
    /**
     * The key showRessortMarks fills the field isLabelActive. It is a boxed Boolean and null when
     * the key is missing.
     */
    @SerializedName("showRessortMarks")
    @Expose
    public Boolean isLabelActive;
    @SerializedName("startRessortMarksList")
    @Expose
    public List<String> startRessortMarksList;
    /**
     * Boxed as well, so it is null rather than false when the key is absent.
     */
    @SerializedName("showRessortMarksOnStartRessort")
    @Expose
    public Boolean showRessortMarksOnStartRessort;
    @SerializedName("labelColorEmphasized")
    @Expose
    public String labelColorEmphasized;
    @SerializedName("labelColorDefault")
    @Expose
    public String labelColorDefault;
    /**
     * Both IVW-related flags below are primitive and default to false.
     */
    @SerializedName("disableIVWEventForRessortFragmentAndroid")
    @Expose
    public boolean disableIVWEventForRessortFragmentAndroid;
    @SerializedName("trackParentRessortIVWIdForRessortBlockAndroid")
    @Expose
    public boolean trackParentRessortIVWIdForRessortBlockAndroid;
    @SerializedName("myCardSettings")
    @Expose
    public FirebaseConfigMyCardSettings myCardSettings;
    @SerializedName("traffectiveSDKSettings")
    @Expose
    public FirebaseConfigTraffectiveSdk firebaseTraffectiveSDKSettings;
    @SerializedName("webviewHtaccess")
    @Expose
    public FirebaseConfigWebViewHtAccess firebaseConfigWebViewHtAccess;
    @SerializedName("noConnectionSetting")
    @Expose
    public FirebaseConfigurationNoConnection noConnectionSetting;
    @SerializedName("userAccountDefinition")
    @Expose
    public FirebaseConfigUserAccountDefinition userAccountDefinition;

    /**
     * The logged-in and not-logged-in definitions come from separate keys and may each be null on
     * their own.
     */
    @SerializedName("userAccountDefinitionNotLoggedIn")
    @Expose
    public FirebaseConfigUserAccountDefinitionNotLoggedIn userAccountDefinitionNotLoggedIn;

    /**
     * Null when the key is missing, which is distinct from an empty array, so iteration over it
     * needs a null check.
     */
    @SerializedName("extraMenuItems")
    @Expose
    public List<FirebaseExtraMenuItem> extraMenuItems;
}
