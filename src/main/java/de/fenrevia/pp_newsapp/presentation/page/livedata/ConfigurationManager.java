/*
 * Keeps one shared, lazily created object that holds session state for the app and turns the
 * remote configuration into small per-screen config objects. The state covers whether GDPR consent
 * was seen, the reset and first-start flags, the chosen local edition, subscription status and
 * finished in-app purchases. load asks the FirebaseRepository for a FirebaseDataHolder on the I/O
 * scheduler and receives it on the main scheduler. It then passes the holder to
 * handleConfiguration, which stores it in App before running the caller's success callback. The
 * static create methods and createTextConfiguration read App.getFirebaseDataHolder().config when
 * they are called, so they see the holder stored last and throw NullPointerException if none is
 * stored. Each factory call builds a new wrapper, but lists and nested config objects inside it
 * are the configuration's own references, not copies.
 */
package de.fenrevia.pp_newsapp.presentation.page.livedata;

import com.android.billingclient.api.Purchase;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.ThreadingModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigAppRate;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigCleverPush;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigCustomCookie;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigPurchaseInfo;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigPushChannel;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigSharingText;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigUserAccountDefinition;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigUserAccountDefinitionNotLoggedIn;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigWebViewHtAccess;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseWebViewLinkRule;
import de.fenrevia.pp_newsapp.data.app.repository.firebase.FirebaseRepository;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The state fields are public and also have setters, so they can be changed either way, and none
 * of them is persisted by this class.
 */
public class ConfigurationManager {

	/**
	 * Starts false on a new instance and changes only through setGdprConsentSeen or direct field
	 * access; nothing in this class reads it.
	 */
	public boolean gdprConsentSeen = false;

	/**
	 * Starts false and is written by setAppReset; nothing in this class reads it.
	 */
	public boolean isAppReset = false;

	/**
	 * The shared instance, created on the first getInstance call; because it is public and
	 * non-final, other code can also read or replace it directly.
	 */
	public static ConfigurationManager instance;

	/**
	 * Null until setCurrentLocalEdition is called; handleConfiguration does not clear it when new
	 * configuration arrives.
	 */
	public FirebaseConfigLocalEdition currentLocalEdition = null;

	/**
	 * False until a caller reports an active subscription through setUserActiveSubscription.
	 */
	public boolean userActiveSubscription = false;

	/**
	 * True on a new instance and set back to true by every handleConfiguration run, so each
	 * configuration load marks a first start again until setFirstStart(false) is called.
	 */
	public boolean isFirstStart = true;

	public List<Purchase> userInApppurchasesList = null; // List with finished user in app purchases, null if no purchases.
	public Map<String,String> userInAppPurchasesTitles = null;  // Map<skuID, localized Title> of user in app purchases.

	public static ConfigurationManager getInstance() {
		// On the first call the instance is created and, if App already holds a
		// FirebaseDataHolder, that holder is run through handleConfiguration without a callback;
		// later calls return the stored instance unchanged.
		if(instance == null) {
			// Assigned before handleConfiguration runs because handleConfiguration calls
			// getInstance again; with the field already set, that inner call returns this same
			// object instead of creating a second one.
			instance = new ConfigurationManager();
			FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
			// Without a stored holder the new instance stays unconfigured, and the factories need
			// a holder stored later, for example through load.
			if(firebaseDataHolder != null) {
				instance.handleConfiguration(firebaseDataHolder, null);
			}
		}

		return instance;
	}

	public void setGdprConsentSeen(boolean gdprConsentSeen) {
		this.gdprConsentSeen = gdprConsentSeen;
	}

	public void setAppReset(boolean appReset) {
		this.isAppReset = appReset;
	}

	public boolean isFirstStart() {
		return isFirstStart;
	}

	public void setFirstStart(boolean firstStart) {
		isFirstStart = firstStart;
	}

	/**
	 * Instance method, though it reads only App's stored configuration; it returns a new wrapper
	 * around the sharing-text config on each call and throws NullPointerException if no holder is
	 * stored.
	 */
	public SharingTextConfiguration createTextConfiguration() {
		return new SharingTextConfiguration(App.getFirebaseDataHolder().config.firebaseConfigSharingText);
	}



	public  FirebaseConfigLocalEdition getCurrentLocalEdition() {
		return currentLocalEdition;
	}

	public  void setCurrentLocalEdition(FirebaseConfigLocalEdition currentLocalEdition) {
		this.currentLocalEdition = currentLocalEdition;
	}


	public boolean isUserActiveSubscription() {
		return userActiveSubscription;
	}

	public void setUserActiveSubscription(boolean userActiveSubscription) {
		this.userActiveSubscription = userActiveSubscription;
	}


	/**
	 * Stores both references as given, without copying, so later changes the caller makes to the
	 * list or map show up here too; the two are always replaced together.
	 */
	public void setUserInAppPurchasesList(List<Purchase> userInAppPurchasesList, Map<String,String> userInAppTitles) {
		this.userInApppurchasesList = userInAppPurchasesList;
		this.userInAppPurchasesTitles = userInAppTitles;
	}

	/** @return List with finished user in app purchases, null if no purchases. */
	public List<Purchase> getUserInAppPurchaseList() {
		// Returns the stored reference itself, so a caller that changes the list changes the state
		// kept here.
		return this.userInApppurchasesList;
	}
	/** @return Map<skuID, localized Title> of user in app purchases. */
	public Map<String,String> getUserInAppPurchaseTitles() {
		return this.userInAppPurchasesTitles;
	}



	/**
	 * Same as calling load directly, and either callback may be null.
	 */
	public void attach(Runnable successCallback, Runnable errorCallback) {
		load(successCallback, errorCallback);
	}


	public final void load(Runnable successCallback, Runnable errorCallback) {
		// Both dependencies come from App's component at call time, so the component has to be
		// built before load runs.
		FirebaseRepository firebaseRepository = App.getComponent().getDataModule().getFirebaseRepository();
		ThreadingModule threadingModule = App.getComponent().getThreadingModule();

		// A new CompositeDisposable per call owns only this one subscription and is disposed by
		// its own callback, so repeated load calls run independently and none cancels another.
		CompositeDisposable disposable = new CompositeDisposable();
		// The repository work is subscribed on the I/O scheduler and the result is observed on the
		// scheduler from getMainScheduler, so handleConfiguration and both callbacks run there.
		disposable.add(firebaseRepository.getFirebaseDataHolder()
			.subscribeOn(threadingModule.getIoScheduler())
			.observeOn(threadingModule.getMainScheduler())
			.subscribe((repositoryDataHolder, error) -> {
				// The callback gets either a holder or an error; on error the stored configuration
				// is left unchanged and only errorCallback runs, if one was given.
				if(error != null) {
					error.printStackTrace();
					if(errorCallback != null) {
						errorCallback.run();
					}
				} else {
					// Any exception from handleConfiguration, including one thrown by
					// successCallback, is printed and swallowed here, so it reaches neither
					// errorCallback nor the stream's error handling.
					try {
						handleConfiguration(repositoryDataHolder, successCallback);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs after both branches and releases the subscription once its single result
				// has been handled.
				disposable.dispose();
			})
		);
	}

	/**
	 * Holder for the three tracking texts; the constructor takes the title first, then the
	 * description and the footer, which is the order createTrackingConfig passes them in.
	 */
	public static class TrackingConfig {

		public String textTrackingDesciption;
		public String textTrackingTitle;
		public String textTrackingFooter;

		public TrackingConfig(String textTrackingTitle, String textTrackingDesciption, String textTrackingFooter) {
			this.textTrackingDesciption = textTrackingDesciption;
			this.textTrackingTitle = textTrackingTitle;
			this.textTrackingFooter = textTrackingFooter;
		}

		public String getTextTrackingTitle() {
			return textTrackingTitle;
		}

		public String getTextTrackingDesciption() {
			return textTrackingDesciption;
		}

		public String getTextTrackingFooter() { return textTrackingFooter; }
	}

	/**
	 * Line limits for the teaser title and text plus two label colors as strings; the colors have
	 * no getters and are read from the public fields.
	 */
	public static class RessortCellConfig {

		public int teaserTitleMaxLines;
		public int teaserTextMaxLines;
		public String labelColorDefault;
		public String labelColorEmphasized;

		public RessortCellConfig(int teaserTitleMaxLines, int teaserTextMaxLines, String labelColorDefault, String labelColorEmphasized) {
			this.teaserTitleMaxLines = teaserTitleMaxLines;
			this.teaserTextMaxLines = teaserTextMaxLines;
			this.labelColorDefault = labelColorDefault;
			this.labelColorEmphasized = labelColorEmphasized;
		}

		public int getTeaserTitleMaxLines() {
			return teaserTitleMaxLines;
		}

		public int getTeaserTextMaxLines() {
			return teaserTextMaxLines;
		}
	}

	/**
	 * Builds a new TrackingConfig from the current configuration on each call.
	 */
	public static TrackingConfig createTrackingConfig() {
		FirebaseConfig firebaseConfig = App.getFirebaseDataHolder().config;
		return new TrackingConfig(firebaseConfig.textTrackingTitle, firebaseConfig.textTrackingDesciption, firebaseConfig.textTrackingFooter);
	}

	/**
	 * Copies the two int limits by value, so later configuration changes do not alter a
	 * RessortCellConfig that was already returned.
	 */
	public static RessortCellConfig getRessortCellConfig() {
		FirebaseConfig firebaseConfig = App.getFirebaseDataHolder().config;
		return new RessortCellConfig(firebaseConfig.teaserTitleMaxLines, firebaseConfig.teaserTextMaxLines, firebaseConfig.labelColorDefault, firebaseConfig.labelColorEmphasized);
	}

	/**
	 * Collects the cookie domains, the status-tracking cookie name, the user-data cookie switch
	 * and the custom cookies taken from the configuration.
	 */
	public static class CookieConfig {

		public String cookieDomain;
		public String userStatusTrackingCookie;
		public boolean userDataCookiesEnabled;
		public List<String> additionalCookieDomains;
		public List<FirebaseConfigCustomCookie> customCookies;

		public CookieConfig(String cookieDomain, String userStatusTrackingCookie, List<String> additionalCookieDomains, boolean userDataCookiesEnabled, List<FirebaseConfigCustomCookie> customCookies) {
			this.cookieDomain = cookieDomain;
			// A null domain list becomes an empty LinkedList so that the main domain can still be
			// added to it.
			if (additionalCookieDomains == null) { additionalCookieDomains = new LinkedList<>(); }
			this.userStatusTrackingCookie = userStatusTrackingCookie;
			// Appends the main cookie domain unless it is null, empty or already present. Example:
			// cookieDomain d1 with list [d2] gives [d2, d1], and a second build with that same
			// list finds d1 and adds nothing. The list passed in is modified itself, so a list
			// taken from the configuration gains the entry as well.
			if (cookieDomain != null && !cookieDomain.isEmpty() && !additionalCookieDomains.contains(cookieDomain)) { additionalCookieDomains.add(cookieDomain); }
			// Holds the same list object that was passed in or created above.
			this.additionalCookieDomains = additionalCookieDomains;
			this.userDataCookiesEnabled = userDataCookiesEnabled;
			this.customCookies = customCookies;
		}

		public List<FirebaseConfigCustomCookie> getCustomCookies() {
			// A missing custom-cookie list yields a new empty ArrayList, so callers can iterate
			// without a null check; items added to that returned list are not kept.
			if(customCookies == null) {
				return new ArrayList<>();
			}
			return customCookies;
		}

		public String getCookieDomain() {
			return cookieDomain;
		}
		public String getUserStatusTrackingCookie() {
			return userStatusTrackingCookie;
		}

		public List<String> getAdditionalCookieDomains() {
			return additionalCookieDomains;
		}


	}

	/**
	 * Passes config.cookieDomains as the additional domains, so the first call makes the
	 * constructor append cookieDomain to that configuration list.
	 */
	public static CookieConfig createCookieConfig() {
		FirebaseConfig firebaseConfig = App.getFirebaseDataHolder().config;
		return new CookieConfig(firebaseConfig.cookieDomain, firebaseConfig.userStatusTrackingCookie, firebaseConfig.cookieDomains, firebaseConfig.userDataCookiesEnabled, firebaseConfig.customCookies);
	}

	/**
	 * Final values for the regular login screen, including the success and logout messages;
	 * testInterval is passed through from the configuration unchanged.
	 */
	public static class LoginConfig {

		public final boolean loginEnabled;
		public final String textLoginTitle;
		public final String registerUrl;
		public final String forgotPasswordUrl;
		public final String loginHint;
		public final String textLoginError;
		public final long testInterval;
		public final String loginSuccessfulText;
		public final String logoutSuccessfulText;

		public LoginConfig(boolean loginEnabled, String textLoginTitle, String registerUrl, String forgotPasswordUrl, String loginHint, String textLoginError, long testInterval, String loginSuccessfulText, String logoutSuccessfulText) {
			this.loginEnabled = loginEnabled;
			this.textLoginTitle = textLoginTitle;
			this.registerUrl = registerUrl;
			this.forgotPasswordUrl = forgotPasswordUrl;
			this.loginHint = loginHint;
			this.textLoginError = textLoginError;
			this.testInterval = testInterval;
			this.loginSuccessfulText = loginSuccessfulText;
			this.logoutSuccessfulText = logoutSuccessfulText;
		}

		public long getTestInterval() { return testInterval; }
		public String getTextLoginError() { return textLoginError; }
		public String getTextLoginTitle() { return textLoginTitle; }
		public String getRegisterUrl() { return registerUrl; }
		public String getForgotPasswordUrl() { return forgotPasswordUrl; }
		public String getLoginHint() { return loginHint; }
		public String getLoginSuccessfulText() { return loginSuccessfulText; }

		public String getLogoutSuccessfulText() { return logoutSuccessfulText; }
	}

	/**
	 * Like LoginConfig, but it adds the client id and secret from the configuration and has no
	 * success or logout texts.
	 */
	public static class TestPeriodLoginConfig {

		public final boolean loginEnabled;
		public final String textLoginTitle;
		public final String registerUrl;
		public final String forgotPasswordUrl;
		public final String clientSecret;
		public final String clientId;
		public final String loginHint;
		public final String textLoginError;
		public final long testInterval;

		public TestPeriodLoginConfig(boolean loginEnabled, String textLoginTitle, String registerUrl, String forgotPasswordUrl, String clientSecret, String clientId, String loginHint, String textLoginError, long testInterval) {
			this.loginEnabled = loginEnabled;
			this.textLoginError = textLoginError;
			this.registerUrl = registerUrl;
			this.forgotPasswordUrl = forgotPasswordUrl;
			this.clientSecret = clientSecret;
			this.clientId = clientId;
			this.loginHint = loginHint;
			this.textLoginTitle = textLoginTitle;
			this.testInterval = testInterval;
		}

		public long getTestInterval() { return testInterval; }
		public String getTextLoginError() { return textLoginError; }
		public String getTextLoginTitle() { return textLoginTitle; }
		public String getRegisterUrl() { return registerUrl; }
		public String getForgotPasswordUrl() { return forgotPasswordUrl; }
		public String getLoginHint() { return loginHint; }
	}

	/**
	 * The title comes from config.textLoginTitle, unlike the test-period variant below.
	 */
	public static LoginConfig createLoginConfigModel() {
		FirebaseConfig firebaseConfig = App.getFirebaseDataHolder().config;
		return new LoginConfig(firebaseConfig.loginEnabled, firebaseConfig.textLoginTitle, firebaseConfig.registerUrl, firebaseConfig.forgotPasswordUrl, firebaseConfig.loginHint, firebaseConfig.textLoginError, firebaseConfig.testInterval, firebaseConfig.loginSuccessfulText, firebaseConfig.logoutSuccessfulText);
	}

	/**
	 * Fills the title from config.testPeriodLoginScreenTitle instead of textLoginTitle; every
	 * other field it shares with createLoginConfigModel comes from the same configuration value.
	 */
	public static TestPeriodLoginConfig createTestPeriodLoginConfig() {
		FirebaseConfig firebaseConfig = App.getFirebaseDataHolder().config;
		return new TestPeriodLoginConfig(firebaseConfig.loginEnabled, firebaseConfig.testPeriodLoginScreenTitle, firebaseConfig.registerUrl, firebaseConfig.forgotPasswordUrl, firebaseConfig.clientSecret, firebaseConfig.clientId, firebaseConfig.loginHint, firebaseConfig.textLoginError, firebaseConfig.testInterval);
	}


	/**
	 * Title and description for the update prompt; whether an update is forced is decided
	 * separately by checkIfShouldForceUpdate.
	 */
	public static class UpdateAppConfig {

		public final String title;
		public final String description;

		public UpdateAppConfig(String title, String description) {
			this.title = title;
			this.description = description;
		}

		public String getTitle() {
			return title;
		}
		public String getDescription() {
			return description;
		}
	}

	/**
	 * Reads the Android-specific force-update title and description.
	 */
	public static UpdateAppConfig createUpdateAppConfig() {
		FirebaseConfig firebaseConfig = App.getFirebaseDataHolder().config;
		return new UpdateAppConfig(firebaseConfig.forceUpdateTitleAndroid, firebaseConfig.forceUpdateDescriptionAndroid);
	}


	public static class MyAccountNotLoggedInConfig {

		public MyAccountNotLoggedInConfig(FirebaseConfigUserAccountDefinitionNotLoggedIn userAccountDefinitionNotLoggedIn) {
		}

		public FirebaseConfigUserAccountDefinitionNotLoggedIn getFirebaseConfigUserAccountDefinitionNotLoggedIn() {
			return null;
		}
	}

	public static MyAccountNotLoggedInConfig createMyAccountNotLoggedInConfig() {
		return new MyAccountNotLoggedInConfig(null);
	}


	/**
	 * Wraps the logged-in user-account definition as a single object reference.
	 */
	public static class MyAccountLoggedInConfig {

		public final FirebaseConfigUserAccountDefinition userAccountDefinition;

		public MyAccountLoggedInConfig(FirebaseConfigUserAccountDefinition userAccountDefinition) {
			this.userAccountDefinition = userAccountDefinition;
		}

		public FirebaseConfigUserAccountDefinition getUserAccountDefinition() {
			return userAccountDefinition;
		}

	}

	public static MyAccountLoggedInConfig createMyAccountLoggedInConfig() {
		return new MyAccountLoggedInConfig(App.getFirebaseDataHolder().config.userAccountDefinition);
	}


	/**
	 * Paywall texts for an expired trial, together with the purchase paywall title and footer and
	 * the test interval; the title and footer are the same configuration values that
	 * PurchaseConfig uses.
	 */
	public static class TrialPeriod {

		public String textTrialPaywallExpired;
		public String textTrialPaywallOptions;
		public String textTrialPaywallButtonSelectAccess;
		public String textPurchasePaywallTitle;
		public String textPurchasePaywallFooter;
		public long testInterval;

		public TrialPeriod(String textTrialPaywallExpired, String textTrialPaywallOptions, String textTrialPaywallButtonSelectAccess, String textPurchasePaywallTitle, String textPurchasePaywallFooter, long testInterval) {
			this.textTrialPaywallExpired = textTrialPaywallExpired;
			this.textTrialPaywallOptions = textTrialPaywallOptions;
			this.textTrialPaywallButtonSelectAccess = textTrialPaywallButtonSelectAccess;
			this.textPurchasePaywallTitle = textPurchasePaywallTitle;
			this.textPurchasePaywallFooter = textPurchasePaywallFooter;
			this.testInterval = testInterval;
		}

		public String getTextTrialPaywallExpired() {
			return textTrialPaywallExpired;
		}

		public String getTextTrialPaywallOptions() {
			return textTrialPaywallOptions;
		}

		public String getTextTrialPaywallButtonSelectAccess() {
			return textTrialPaywallButtonSelectAccess;
		}

	}

	/**
	 * Alert title plus the trigger intervals, kept as the configuration's own list.
	 */
	public static class TrialAlertConfig {

		public final List<Integer> trialAlertTriggerIntervals;
		public final String trialAlertTitle;


		public TrialAlertConfig(String trialAlertTitle, List<Integer> trialAlertTriggerIntervals) {
			this.trialAlertTitle = trialAlertTitle;
			this.trialAlertTriggerIntervals = trialAlertTriggerIntervals;
		}

		public String getTrialAlertTitle() {
			return trialAlertTitle;
		}

		public List<Integer> getTrialAlertTriggerIntervals() {
			return trialAlertTriggerIntervals;
		}
	}

	/**
	 * Paywall title and footer, Android subscription ids, in-app purchase info and the day-pass
	 * identifier; dayPassIdentifier has no getter and is read from the field.
	 */
	public static class PurchaseConfig {

		public final String textPurchasePaywallTitle;
		public final String textPurchasePaywallFooter;
		public final List<String> subscriptionIDsAndroid;
		public final List<FirebaseConfigPurchaseInfo> textInAppPurchaseInfo;
		public final String dayPassIdentifier;

		public PurchaseConfig(String textPurchasePaywallTitle, String textPurchasePaywallFooter, List<String> subscriptionIDsAndroid, List<FirebaseConfigPurchaseInfo> textInAppPurchaseInfo, String dayPassIdentifier) {
			this.textPurchasePaywallTitle = textPurchasePaywallTitle;
			this.textPurchasePaywallFooter = textPurchasePaywallFooter;
			this.subscriptionIDsAndroid = subscriptionIDsAndroid;
			this.textInAppPurchaseInfo = textInAppPurchaseInfo;
			this.dayPassIdentifier = dayPassIdentifier;
		}

		public String getTextPurchasePaywallTitle() { return textPurchasePaywallTitle; }
		public String getTextPurchasePaywallFooter() { return textPurchasePaywallFooter; }
		public List<String> getSubscriptionIDsAndroid() { return subscriptionIDsAndroid; }
		public List<FirebaseConfigPurchaseInfo> getTextInAppPurchaseInfo() { return textInAppPurchaseInfo; }
	}

	public static TrialPeriod createTrialPeriod() {
		FirebaseConfig firebaseConfig = App.getFirebaseDataHolder().config;
		 // The six values are copied in constructor order, and testInterval is the same long that
		 // both login configs carry.
		 return new TrialPeriod(firebaseConfig.textTrialPaywallExpired,
				firebaseConfig.textTrialPaywallOptions,
				firebaseConfig.textTrialPaywallButtonSelectAccess,
				firebaseConfig.textPurchasePaywallTitle,
				firebaseConfig.textPurchasePaywallFooter,
				firebaseConfig.testInterval);
	}

	public static TrialAlertConfig createTrialAlertConfig() {
		FirebaseConfig firebaseConfig = App.getFirebaseDataHolder().config;
		return new TrialAlertConfig(firebaseConfig.trialAlertTitle, firebaseConfig.trialAlertTriggerIntervals);
	}


	/**
	 * Uses the Android-specific lists subscriptionIdsAndroid and textInAppPurchaseInfoAndroid from
	 * the configuration.
	 */
	public static PurchaseConfig createPurchaseConfig() {
		FirebaseConfig firebaseConfig = App.getFirebaseDataHolder().config;
		return new PurchaseConfig(firebaseConfig.textPurchasePaywallTitle, firebaseConfig.textPurchasePaywallFooter, firebaseConfig.subscriptionIdsAndroid, firebaseConfig.textInAppPurchaseInfoAndroid, firebaseConfig.dayPassIdentifier);
	}


	/**
	 * Boolean switches and title texts for drawer entries, built by createDrawerConfig;
	 * restorePurchaseEnabled, inAppSubscriptionEnabled and settingsRestorePurchasesTitle have no
	 * getters and are read from the fields.
	 */
	public static class DrawerConfig {
		public final boolean loginEnabled;
		public final boolean pushNotificationsEnabled;
		public final boolean localEditionsEnabled;
		public final boolean inAppPurchasesEnabled;
		public final boolean restorePurchaseEnabled;
		public final boolean inAppSubscriptionEnabled;
		public final boolean isEpaperOptionEnabled;
		public final boolean settingsCookiesEnabled;
		public final boolean isArticleFontSizeChangeEnabled;
		public final String settingsLoginTitle;
		public final String settingsPushTitle;
		public final String settingsPushInboxTitle;
		public final String settingsEditionTitle;
		public final String settingsPurchaseTitle;
		public final String settingsRestorePurchasesTitle;
		public final String settingsEpaperTitle;
		public final String settingsCookiesTitle;
		public final String settingsPrivacyTitle;
		public final String settingsChangeFontTitle;
		public final String settingsBookmarksTitle;
		public final boolean settingsPrivacyEnabled;

		public DrawerConfig(boolean loginEnabled, boolean pushNotificationsEnabled, boolean localEditionsEnabled, boolean inAppPurchasesEnabled, boolean restorePurchaseEnabled, boolean inAppSubscriptionEnabled, boolean isEpaperOptionEnabled, boolean settingsCookiesEnabled, boolean isArticleFontSizeChangeEnabled, String settingsLoginTitle, String settingsPushTitle, String settingsPushInboxTitle, String settingsEditionTitle, String settingsPurchaseTitle, String settingsRestorePurchasesTitle, String settingsEpaperTitle, String settingsCookiesTitle, String settingsPrivacyTitle, String settingsChangeFontTitle, String settingsBookmarksTitle, boolean settingsPrivacyEnabled) {

			this.loginEnabled = loginEnabled;
			this.pushNotificationsEnabled = pushNotificationsEnabled;
			this.localEditionsEnabled = localEditionsEnabled;
			this.inAppPurchasesEnabled = inAppPurchasesEnabled;
			this.restorePurchaseEnabled = restorePurchaseEnabled;
			this.inAppSubscriptionEnabled = inAppSubscriptionEnabled;
			this.isEpaperOptionEnabled = isEpaperOptionEnabled;
			this.settingsCookiesEnabled = settingsCookiesEnabled;
			this.isArticleFontSizeChangeEnabled = isArticleFontSizeChangeEnabled;

			this.settingsLoginTitle = settingsLoginTitle;
			this.settingsPushTitle = settingsPushTitle;
			this.settingsPushInboxTitle = settingsPushInboxTitle;
			this.settingsEditionTitle = settingsEditionTitle;
			this.settingsPurchaseTitle = settingsPurchaseTitle;
			this.settingsRestorePurchasesTitle = settingsRestorePurchasesTitle;
			this.settingsEpaperTitle = settingsEpaperTitle;
			this.settingsCookiesTitle = settingsCookiesTitle;
			this.settingsPrivacyTitle = settingsPrivacyTitle;
			this.settingsChangeFontTitle = settingsChangeFontTitle;
			this.settingsBookmarksTitle = settingsBookmarksTitle;
			this.settingsPrivacyEnabled = settingsPrivacyEnabled;
		}

		public boolean isLoginEnabled() {
			return loginEnabled;
		}
		public boolean isPushNotificationsEnabled() {
			return pushNotificationsEnabled;
		}

		public boolean isLocalEditionsEnabled() {
			return localEditionsEnabled;
		}

		public boolean isInAppPurchasesEnabled() {
			return inAppPurchasesEnabled;
		}

		public boolean settingsCookiesEnabled() { return settingsCookiesEnabled; }

		public boolean settingsPrivacyEnabled() { return settingsPrivacyEnabled; }

		public String getSettingsLoginTitle() { return settingsLoginTitle; }

		public String getSettingsPushTitle() { return settingsPushTitle; }
		public String getSettingsPushInboxTitle() { return settingsPushInboxTitle; }

		public String getSettingsEditionTitle() { return settingsEditionTitle; }

		public String getSettingsPurchaseTitle() { return settingsPurchaseTitle; }

		public String getSettingsEpaperTitle() { return settingsEpaperTitle; }

		public String getSettingsCookiesTitle() { return settingsCookiesTitle; }

		public String getSettingsPrivacyTitle() { return settingsPrivacyTitle; }

		public String getSettingsChangeFontTitle() { return settingsChangeFontTitle; }

		public String getSettingsBookmarksTitle() { return settingsBookmarksTitle; }


		public boolean isArticleFontSizeChangeEnabled() {
			return isArticleFontSizeChangeEnabled;
		}
	}



	/**
	 * Wraps the sharing-text configuration object built by createTextConfiguration.
	 */
	public static class SharingTextConfiguration {
		public final FirebaseConfigSharingText configSharingTexts;

		public SharingTextConfiguration(FirebaseConfigSharingText configSharingTexts) {
			this.configSharingTexts = configSharingTexts;
		}

		public FirebaseConfigSharingText getConfigSharingTexts() {
			return configSharingTexts;
		}
	}

	public static DrawerConfig createDrawerConfig() {
		// The selected edition id is read synchronously from shared preferences; when none is
		// stored, the empty default makes isEpaperOptionEnabled return false.
		String localEditionId = App.getComponent().getDataModule().getSharedPreferencesModule().getStringSynchronously("CURRENT_LOCAL_EDITION_ID", "");

		FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
		boolean hasPushChannels = false;
		List<FirebaseConfigPushChannel> pushChannels = firebaseDataHolder.config.pushChannels;
		// Any configured push channel turns the push switch on, and a null or empty list leaves it
		// off.
		if(pushChannels != null && pushChannels.size() > 0) {
			hasPushChannels = true;
		}

		boolean hasLocalEditions = false;

		List<FirebaseConfigLocalEdition> localEditions = firebaseDataHolder.config.localEditions;
		// Local editions count only when there are at least two. Example: sizes 0 and 1 give
		// false, and 2 gives true.
		if(localEditions != null && localEditions.size() > 1) {
			hasLocalEditions = true;
		}

		boolean isEpaperOptionEnabled = isEpaperOptionEnabled(firebaseDataHolder, localEditionId);

		// The push inbox title is used only when the inbox block exists and is enabled; otherwise
		// the empty string is passed.
		String pushInboxMainTitle = "";
		if(firebaseDataHolder.config.pushInbox != null) {
			if(firebaseDataHolder.config.pushInbox.isEnabled) {
				pushInboxMainTitle = firebaseDataHolder.config.pushInbox.title;
			}
		}

		// Purchase, restore and subscription entries all follow inAppSubscriptionEnabled
		return new DrawerConfig(
				firebaseDataHolder.config.loginEnabled,
				hasPushChannels,
				hasLocalEditions,
				firebaseDataHolder.config.inAppSubscriptionEnabled,
				firebaseDataHolder.config.inAppSubscriptionEnabled,
				firebaseDataHolder.config.inAppSubscriptionEnabled,
				isEpaperOptionEnabled,
				firebaseDataHolder.config.settingsCookiesEnabled,
				firebaseDataHolder.config.articleFontManage.featureEnabled,
				firebaseDataHolder.config.settingsLoginTitle,
				firebaseDataHolder.config.settingsPushTitle,
				pushInboxMainTitle,
				firebaseDataHolder.config.settingsSelectEditionTitle,
				firebaseDataHolder.config.settingsPurchaseTitle,
				firebaseDataHolder.config.settingsRestorePurchasesTitle,
				firebaseDataHolder.config.settingsEpaperTitle,
				firebaseDataHolder.config.settingsCookiesTitle,
				firebaseDataHolder.config.settingsPrivacyTitle,
				firebaseDataHolder.config.changeArticlesFontTitle,
				firebaseDataHolder.config.settingsBookmarksTitle,
				firebaseDataHolder.config.settingsPrivacyEnabled
		);
	}




	/**
	 * A missing localEditions list is treated as having no matching edition.
	 */
	public static boolean isEpaperOptionEnabled(FirebaseDataHolder firebaseDataHolder, String localEditionId) {
		// Needs a non-empty id and a present edition list; otherwise it falls through to false.
		if(localEditionId != null && !localEditionId.isEmpty() && firebaseDataHolder.config.localEditions != null) {
			// Only the first edition with a matching id is considered
			for (FirebaseConfigLocalEdition edition : firebaseDataHolder.config.localEditions) {
				// Example: id 2 with editions 1 and 2, where edition 2 has epaperLinkStoreAndroid
				// set, returns true; id 3 matches nothing and returns false.
				if (edition.id.equals(localEditionId)) {
					// Only nullness of epaperLinkStoreAndroid matters; its content is not checked,
					// so an empty string still yields true.
					return edition.epaperLinkStoreAndroid != null;
				}
			}
		}

		return false;
	}

	/**
	 * Passes the configured link-rule list through as it is.
	 */
	public static WebViewLinkRuleConfig createWebviewLinkConfig() {
		return new WebViewLinkRuleConfig(App.getFirebaseDataHolder().config.webviewLinkRules);
	}

	public static WebViewHtAccessConfig createWebViewHtAccessConfig() {
		return new WebViewHtAccessConfig(App.getFirebaseDataHolder().config.firebaseConfigWebViewHtAccess);
	}

	public static CleverPushConfig createCleverpushConfig() {
		return new CleverPushConfig(App.getFirebaseDataHolder().config.firebaseCleverPushSettings);
	}

	public static class WebViewLinkRuleConfig {

		public final List<FirebaseWebViewLinkRule> webViewLinkRules;

		public WebViewLinkRuleConfig(List<FirebaseWebViewLinkRule> webViewLinkRules) {
			this.webViewLinkRules = webViewLinkRules;
		}

		public List<FirebaseWebViewLinkRule> getWebViewLinkRules() { return webViewLinkRules; }
	}

	public static class WebViewHtAccessConfig {

		public final FirebaseConfigWebViewHtAccess firebaseConfigWebViewHtAccess;

		public WebViewHtAccessConfig(FirebaseConfigWebViewHtAccess firebaseConfigWebViewHtAccess) {
			this.firebaseConfigWebViewHtAccess = firebaseConfigWebViewHtAccess;
		}

		public FirebaseConfigWebViewHtAccess getFirebaseConfigWebViewHtAccess() {
			return firebaseConfigWebViewHtAccess;
		}
	}

	public static class CleverPushConfig {

		public final FirebaseConfigCleverPush firebaseConfigCleverPush;

		public CleverPushConfig(FirebaseConfigCleverPush firebaseConfigCleverPush) {
			this.firebaseConfigCleverPush = firebaseConfigCleverPush;
		}

		public FirebaseConfigCleverPush getFirebaseCleverPushConfig() { return firebaseConfigCleverPush; }
	}

	/**
	 * Stores the holder in App first, so every factory called afterwards, including from
	 * successCallback, reads the new configuration.
	 */
	public final void handleConfiguration(FirebaseDataHolder firebaseDataHolder, Runnable successCallback) {
		App.setFirebaseDataHolder(firebaseDataHolder);
		// Goes through getInstance rather than this, so the flag is set on the shared instance;
		// when this runs during creation inside getInstance, that is the same object.
		getInstance().isFirstStart = true;

		// A null callback, as getInstance passes, skips the notification.
		if(successCallback != null) {
			successCallback.run();
		}
	}

	/**
	 * Wraps config.firebaseConfigAppRate in a new AppRatingConfig on each call.
	 */
	public static AppRatingConfig createAppRatingConfig() { return new AppRatingConfig(App.getFirebaseDataHolder().config.firebaseConfigAppRate); }

	public static class AppRatingConfig {

		public final FirebaseConfigAppRate firebaseConfigAppRate;

		public AppRatingConfig(FirebaseConfigAppRate firebaseConfigAppRate) {
			this.firebaseConfigAppRate = firebaseConfigAppRate;
		}

		public FirebaseConfigAppRate getFirebaseConfigAppRate() {
			return firebaseConfigAppRate;
		}
	}


	public boolean checkIfShouldForceUpdate() {
		// The configuration keeps the minimum version as a string, which is parsed below.
		String minVersionAndroid = App.getFirebaseDataHolder().config.minCompatibleVersionAndroid;

		// A null or non-numeric value makes parseInt throw, which is caught below, so the method
		// returns false instead of forcing an update.
		try {
			final int minVersion = Integer.parseInt(minVersionAndroid);
			int currentVersion = 565; // version code of this build

			// Only a strictly higher minimum forces an update. Example: "566" gives 566 > 565 and
			// returns true, while "565" equals the current code and returns false.
			if(minVersion > currentVersion) {
				return true;
			}
		} catch (Exception ignore) {}

		return false;
	}
}
