package de.fenrevia.pp_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One ad slot: index is the position in the card list; validSizes, when not empty, is used
 * instead of size.
 */
public class FirebaseConfigAdScheme {
	/**
	 * Gson fills these fields by reflection, so a missing key leaves null for objects and 0 for
	 * index.
	 */
	@SerializedName("index")
	@Expose
	public int index;
	@SerializedName("prefix")
	@Expose
	public String prefix;
	@SerializedName("size")
	@Expose
	public FirebaseConfigAdSchemeSize size;
	/**
	 * This is null when the key is absent, so check for null as well as for empty.
	 */
	@SerializedName("validSizes")
	@Expose
	public List<FirebaseConfigAdSchemeSize> validSizes;

	public FirebaseConfigAdScheme(int index, String prefix, FirebaseConfigAdSchemeSize size, List<FirebaseConfigAdSchemeSize> validSizes) {
		this.index = index;
		this.prefix = prefix;
		this.size = size;
		this.validSizes = validSizes;
	}
}
