/*
 * Passes every read, write and remove call to the SharedPreferencesWrapper given to the
 * constructor and adds no logic of its own. Defaults, missing-key results and how writes are saved
 * are therefore set by the wrapper. DefaultHeaderInterceptor reaches this module through the app
 * component's data module.
 */
package de.fenrevia.pp_newsapp.component.module.sharedpreferences;

import io.reactivex.Observable;

import java.util.Set;

public class SharedPreferencesModule {

	public final SharedPreferencesWrapper wrapper;

	public SharedPreferencesModule(SharedPreferencesWrapper wrapper) {
		this.wrapper = wrapper;
	}

	/**
	 * The wrapper returns a Boolean, which is unboxed here.
	 */
	public boolean getBooleanSynchronously(String key) {
		return wrapper.getBooleanSynchronously(key);
	}

	public boolean getBooleanSynchronously(String key, boolean defaultValue) {
		return wrapper.getBooleanSynchronously(key, defaultValue);
	}

	/**
	 * A missing key yields the wrapper's sentinel "shared.preferences.keyNotFound", not null.
	 */
	public String getStringSynchronously(String key) {
		return wrapper.getStringSynchronously(key);
	}

	public String getStringSynchronously(String key, String defaultValue) {
		return wrapper.getStringSynchronously(key, defaultValue);
	}

	/**
	 * A missing key yields 0.
	 */
	public Long getLongSynchronously(String key){
		return wrapper.getLongSynchronously(key);
	}

	public Long getLongSynchronously(String key, long defaultValue){
		return wrapper.getLongSynchronously(key, defaultValue);
	}

	public Set<String> getSetSynchronously(String key) {
		return wrapper.getSetSynchronously(key);
	}

	/**
	 * The wrapper saves strings with apply, which writes in the background, unlike the other put
	 * methods, which commit.
	 */
	public String putStringSynchronously(String key, String value) {
		return wrapper.putStringSynchronously(key,value);
	}

	public Boolean putBooleanSynchronously(String key, boolean value) {
    	return wrapper.putBooleanSynchronously(key,value);
	}

	public Long putLongSynchronously(String key, Long value) {
    	return wrapper.putLongSynchronously(key,value);
	}

	/**
	 * The raw Set return type drops the element type that the wrapper's Set<String> carries.
	 */
	public Set putSetSynchronously(String key, Set<String> value) {
    	return wrapper.putSetSynchronously(key,value);
	}

	/**
	 * Nothing is removed until the returned Observable is subscribed.
	 */
	public Observable<String> remove(String key) {
		return wrapper.remove(key);
	}

	public void removeSynchronously(String key) {
		wrapper.removeSynchronously(key);
	}

	public void clearAllPrefsNow() { wrapper.clearAllPreferencesNow(); }
}
