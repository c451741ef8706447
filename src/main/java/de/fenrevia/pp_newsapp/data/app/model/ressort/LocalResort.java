/*
 * Pairs a list of ressorts with the cache time it was stored under. Both fields are final and are
 * read through plain getters.
 */
package de.fenrevia.pp_newsapp.data.app.model.ressort;

import java.util.List;

public class LocalResort {
	public final long cacheTime;
	public final List<Ressort> ressorts;

	public LocalResort(List<Ressort> ressorts, long cacheTime) {
		this.cacheTime = cacheTime;
		this.ressorts = ressorts;
	}

	public long getCacheTime() {
		return this.cacheTime;
	}

	public List<Ressort> getRessorts() {
		return this.ressorts;
	}
}
