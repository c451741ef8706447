/*
 * Writes cookies into the WebView CookieManager from a cookie config built out of the Firebase
 * data holder. One shared instance is created by init once the holder exists, and getInstance
 * rebuilds its config on every call, so callers see the current domains and cookie definitions.
 * adjustCookies runs the custom-cookie cycle: names from the previous run that are no longer
 * configured are blanked, configured cookies are filled from the current user and stored access
 * token, and the current names are saved for the next run. Separate entry points set tracking
 * on/off cookies, a user status cookie and the "userData" auth cookie, whose value is mirrored
 * into preferences.
 */
package de.fenrevia.pp_newsapp.util;

import android.content.Intent;
import android.webkit.CookieManager;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigCustomCookie;
import de.fenrevia.pp_newsapp.data.app.model.user.User;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public final class CookieHelper {

	/**
	 * Shared instance; stays null until init succeeds, and getInstance retries init on each call
	 * while it is null.
	 */
	public static CookieHelper cookieHelper;
	public ConfigurationManager.CookieConfig cookieConfig;

	/**
	 * Does nothing while no Firebase data holder exists; getInstance then hands out an instance
	 * without a cookie config, whose setters do nothing.
	 */
	public static void init() {
		Timber.d("Trying to initialise CookieHelper");

		FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
		if(firebaseDataHolder == null) {
			Timber.e(new Throwable("Failed to initialise CookieHelper - No firebase data holder present."));
			return;
		}

		if(cookieHelper != null) {
			Timber.d(new Throwable("CookieHelper is already initialised"));
			return;
		}

		cookieHelper = new CookieHelper();
		Timber.d("CookieHelper successfully initialised.");
	}

	public static CookieHelper getInstance() {
		if (CookieHelper.cookieHelper == null) init();
		if (CookieHelper.cookieHelper == null) return new CookieHelper();
		// Refreshing here gives each caller a config matching the holder's current state, not the
		// one present when init ran.
		CookieHelper.cookieHelper.updateCookieConfig();
		return CookieHelper.cookieHelper;
	}

	/**
	 * Rebuilds the current cookie config to it's latest status.
	 */
	public void updateCookieConfig() { this.cookieConfig = getCookieConfig(); }

	public void adjustCookies() { if (cookieConfig != null) setConfigurableCookies(); }

	public ConfigurationManager.CookieConfig getCookieConfig() {
		FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
		// A fresh config is built on each call; without a holder the last known config is kept,
		// which is null on an instance that never had one.
		return firebaseDataHolder != null
			? new ConfigurationManager.CookieConfig(firebaseDataHolder.config.cookieDomain, firebaseDataHolder.config.userStatusTrackingCookie, firebaseDataHolder.config.cookieDomains, firebaseDataHolder.config.userDataCookiesEnabled, firebaseDataHolder.config.customCookies)
			: cookieConfig;
	}

	/**
	 * Set Configurable Custom Cookies
	 */
	public void setConfigurableCookies() {
		SharedPreferencesModule sharedPreferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();
		CookieManager cookieManager = CookieManager.getInstance();

		String accessToken = sharedPreferencesModule.getStringSynchronously("USER_ACCESS_TOKEN");

		// Order matters: stale names come from the set saved by the previous run, so removal has
		// to happen before saveCustomCookies overwrites that set with the current names.
		removeUnneededCustomCookies(sharedPreferencesModule, cookieManager);
		addCustomCookies(accessToken, cookieManager);
		saveCustomCookies(sharedPreferencesModule);
	}

	/**
	 * Add Custom Cookies
	 */
	public void addCustomCookies(String accessToken, CookieManager cookieManager) {
		// Each configured value is a field key or a comma-separated list of keys resolved by
		// getCookiesValue; with "user.userId,user.isSubscribed", a user id of 42 and a subscribed
		// user the cookie value becomes ",42,true", since every found value gets a leading comma,
		// while a single key gives just "42". Keys resolving to empty are dropped, and a cookie
		// with a blank configured value is not written at all.
		if (cookieConfig.getCustomCookies().size() > 0) {
			User currentUser = App.getComponent().getDataModule().getUserRepository().getCurrentUser();
			for (FirebaseConfigCustomCookie firebaseConfigCustomCookie: cookieConfig.getCustomCookies()) {
				StringBuilder value = new StringBuilder();
				if (firebaseConfigCustomCookie.value != null && !firebaseConfigCustomCookie.value.isEmpty()) {
					if (firebaseConfigCustomCookie.value.contains(",")) {
						String[] fields = firebaseConfigCustomCookie.value.split(",");
						for (String field: fields) {
							String foundValue = getCookiesValue(field, currentUser, accessToken);
							if (foundValue != null && !foundValue.isEmpty()) {
								value.append(String.format(",%s", foundValue));
							}
						}

					} else {
						String foundValue = getCookiesValue(firebaseConfigCustomCookie.value, currentUser, accessToken);
						if (foundValue != null && !foundValue.isEmpty()) {
							value.append(foundValue);
						}
					}

					String cookie = String.format("%s=%s", firebaseConfigCustomCookie.name, value.toString());
					// The same name=value pair goes to the main domain and to every additional
					// domain.
					cookieManager.setCookie(cookieConfig.getCookieDomain(), cookie);
					setCookieToAdditionalDomains(cookie, cookieConfig.getAdditionalCookieDomains(), cookieManager);
				}
			}
			// A single flush after the loop persists all cookies set above.
			cookieManager.flush();
		}
	}

	/**
	 * Only keep Custom cookies which are defined in firebase.
	 */
	public void removeUnneededCustomCookies(SharedPreferencesModule sharedPreferencesModule, CookieManager cookieManager) {
		List<String> cookieNames = new ArrayList<>();
		for (FirebaseConfigCustomCookie firebaseConfigCustomCookie: cookieConfig.getCustomCookies()) {
			cookieNames.add(firebaseConfigCustomCookie.name);
		}
		// Example: names saved last time {a, b} and configured now {b, c} leave {a}, which is
		// written as "a=" on the main and additional domains; b is rewritten afterwards by
		// addCustomCookies.
		Set<String> currentNames = new HashSet<>(cookieNames);

		Set<String> lastCookieSet = sharedPreferencesModule.getSetSynchronously("last_custom_cookies");
		if (lastCookieSet != null && !lastCookieSet.isEmpty()) {
			lastCookieSet.removeAll(currentNames);
			for (String removingCookie: lastCookieSet) {
				String cookie = String.format("%s=%s", removingCookie, "");
				cookieManager.setCookie(cookieConfig.getCookieDomain(), cookie);
				setCookieToAdditionalDomains(cookie, cookieConfig.getAdditionalCookieDomains(), cookieManager);
			}
		}
		cookieManager.flush();
	}

	public void setCookieToAdditionalDomains(String cookie, List<String> domains, CookieManager cookieManager) {
		for (String domain : domains) {
			cookieManager.setCookie(domain, cookie);
		}
	}

	/**
	 * Save the last created cookies. Save only the names of the cookies.
	 */
	public void saveCustomCookies(SharedPreferencesModule sharedPreferencesModule) {
		List<String> currentCustomCookies = new ArrayList<>();
		for (FirebaseConfigCustomCookie firebaseConfigCustomCookie: cookieConfig.getCustomCookies()) {
			currentCustomCookies.add(firebaseConfigCustomCookie.name);
		}
		sharedPreferencesModule.putSetSynchronously("last_custom_cookies", new HashSet<>(currentCustomCookies));
	}

	/**
	 * Return Cookie value based on the unique identifier in custom cookies.
	 */
	public String getCookiesValue(String fieldName, User currentUser, String accessToken) {
		// Any missing input yields "", which the caller skips, so even the user id is returned
		// only while an access token is stored; a token equal to the keyNotFound literal counts as
		// missing, and unknown keys also give "".
		if (currentUser == null || fieldName == null || accessToken == null || accessToken.equals("shared.preferences.keyNotFound")) {
			return "";
		}
		String cookiesValue = "";
		switch (fieldName) {
			case "user.userId":
				cookiesValue = currentUser.userId;
				break;
			case "user.isSubscribed":
				cookiesValue = Boolean.toString(currentUser.isSubscribed);
				break;
			case "login.accessToken":
				cookiesValue = accessToken;
				break;
			default:
				cookiesValue = "";
				break;
		}
		return cookiesValue;
	}

	public void setTrackingCookie(int status) {
		CookieManager cookieManager = CookieManager.getInstance();
		SharedPreferencesModule sharedPreferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();

		// Each entry pairs a preference key, read with a default of true, with a cookie name,
		// giving e.g. "name=on;path=/"; it is written only to the additional domains, not the main
		// cookie domain.
		Iterator itr = TrackingUtils.getTrackingHashMapIterator();
		while (itr.hasNext()){
			Map.Entry entry = (Map.Entry) itr.next();
			if (cookieConfig != null && sharedPreferencesModule != null) {
				boolean isTrackingActivated = sharedPreferencesModule.getBooleanSynchronously(entry.getKey().toString(), true);
				String trackingCookie = entry.getValue().toString() + (isTrackingActivated ? "=on;path=/" : "=off;path=/");

				for (String cookieDomain : this.cookieConfig.getAdditionalCookieDomains()) {
					cookieManager.setCookie(cookieDomain, trackingCookie);
				}
			}
		}

		// The status cookie is written as name=status on the additional domains; this method does
		// not flush.
		if (cookieConfig != null && cookieConfig.getUserStatusTrackingCookie() != null) {
			for (String cookieDomain : this.cookieConfig.getAdditionalCookieDomains()) {
				cookieManager.setCookie(cookieDomain, cookieConfig.getUserStatusTrackingCookie() + "=" + status);
			}
		}
	}

	public String getAuthCookie() {
		try {
			// Any exception while reading becomes a null result instead of propagating.
			return App.getComponent().getDataModule().getSharedPreferencesModule().getStringSynchronously("user_data_cookie_val");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean isTimeToRenewAuthCookie() {
		App.getComponent().getDataModule().getSharedPreferencesModule().getLongSynchronously("user_data_cookie_time", 0l);
		getAuthCookie();
		return true;
	}

	public void setAuthCookie(String value) {

		// The keyNotFound literal becomes an empty value, which clears "userData" and removes the
		// stored timestamp below; a null value writes nothing.
		if (value != null && value.equalsIgnoreCase("shared.preferences.keyNotFound")) {
			value = "";
		}
		String cookie = "userData" + "=" + value;
		CookieManager cookieManager = CookieManager.getInstance();
		SharedPreferencesModule sharedPreferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();

		if (cookieConfig != null && value != null) {
			sharedPreferencesModule.putStringSynchronously("user_data_cookie_val", value);
			if (!value.isEmpty()) {
				// Milliseconds since the epoch, stored only for a non-empty value.
				sharedPreferencesModule.putLongSynchronously("user_data_cookie_time", System.currentTimeMillis());
			} else {
				sharedPreferencesModule.removeSynchronously("user_data_cookie_time");
			}

			// Additional domains are null-checked here, and the main domain is written only when
			// it is set and non-empty.
			if (cookieConfig.getAdditionalCookieDomains() != null) {
				for (String cookieDomain : cookieConfig.getAdditionalCookieDomains()) {
					cookieManager.setCookie(cookieDomain, cookie);
				}
			}
			if (cookieConfig.getCookieDomain() != null && !cookieConfig.getCookieDomain().isEmpty()) {
				cookieManager.setCookie(cookieConfig.getCookieDomain(), cookie);
			}

			cookieManager.flush();
			System.out.println("COOKIIIII: set");
			// Sent only after the cookie has been flushed, so receivers are told of the change
			// once it is stored.
			App.getApplication().sendBroadcast(new Intent("com.vrm.news.msg.user_data_cookie_changed"));
		}
	}
}
