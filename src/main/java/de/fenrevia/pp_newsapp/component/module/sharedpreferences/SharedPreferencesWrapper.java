/*
 * Thin layer over Android SharedPreferences. It offers typed getters with fixed fallbacks and put
 * methods that return the value they were given. Each put opens an editor, removes an existing
 * entry, writes the new value and saves it. Strings are saved with apply, which returns at once,
 * while booleans, longs and sets use commit, which blocks until written. Removal comes in an
 * immediate form and a lazy Observable form.
 */
package de.fenrevia.pp_newsapp.component.module.sharedpreferences;

import android.content.SharedPreferences;

import io.reactivex.Observable;

import java.util.HashSet;
import java.util.Set;

public class SharedPreferencesWrapper {

	public final SharedPreferences sharedPreferences;

	public SharedPreferencesWrapper(SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;
	}

	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}

	public String getStringSynchronously(String key) {
		// The sentinel default lets callers tell a missing key apart from a stored empty string.
		return sharedPreferences.getString(key, "shared.preferences.keyNotFound");
	}

	public String getStringSynchronously(String key, String default_value) {
		return sharedPreferences.getString(key, default_value);
	}

	public Boolean getBooleanSynchronously(String key) {
		return sharedPreferences.getBoolean(key, false);
	}

	public Boolean getBooleanSynchronously(String key, boolean default_value) {
		return sharedPreferences.getBoolean(key, default_value);
	}

	public Long getLongSynchronously(String key) {
		return sharedPreferences.getLong(key, 0);
	}

	public Long getLongSynchronously(String key, long default_value) {
		return sharedPreferences.getLong(key, default_value);
	}

	public Set<String> getSetSynchronously(String key) {
		// Copying into a new HashSet lets callers modify the result without touching the set held
		// by SharedPreferences.
		return new HashSet<>(sharedPreferences.getStringSet(key, new HashSet<>()));
	}

	public String putStringSynchronously(String key, String value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Within one editor, removals are applied before puts, so the new value is still stored.
		if (sharedPreferences.contains(key)) {
			editor.remove(key);
		}
		editor.putString(key, value);
		// apply returns before the disk write finishes, and the given value is returned either
		// way.
		editor.apply();
		return value;
	}

	public Boolean putBooleanSynchronously(String key, boolean value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (sharedPreferences.contains(key)) {
			editor.remove(key);
		}
		editor.putBoolean(key, value);
		// The boolean result of commit is discarded, so the caller always gets back the value it
		// passed in.
		editor.commit();
		return value;
	}

	public Long putLongSynchronously(String key, Long value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (sharedPreferences.contains(key)) {
			editor.remove(key);
		}
		// The Long is unboxed here, so a null value throws a NullPointerException.
		editor.putLong(key, value);
		editor.commit();
		return value;
	}

	public Set<String> putSetSynchronously(String key, Set<String> value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (sharedPreferences.contains(key)) {
			editor.remove(key);
		}
		editor.putStringSet(key, value);
		editor.commit();
		return value;
	}

	// Remove.	
	public Observable<String> remove(String key) {
		// Runs only when subscribed. It emits the key once and then completes, whether or not the
		// key existed.
		return Observable.create(e -> {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (sharedPreferences.contains(key)) {
				editor.remove(key);
				editor.commit();
			}
			e.onNext(key);
			e.onComplete();
		});
	}

	public void removeSynchronously(String key) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (sharedPreferences.contains(key)) {
			editor.remove(key);
			editor.commit();
		}
	}

	/**
	 * Removes every key and commits, blocking until written.
	 */
	public void clearAllPreferencesNow() { sharedPreferences.edit().clear().commit(); }
}
