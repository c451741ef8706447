/*
 * Gson model for ad placement in one ressort block: the block index, settings for repeating an ad
 * and a list of fixed ad schemes. Missing integer keys stay 0, missing booleans stay false, and a
 * missing fixedAds stays null.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FirebaseConfigRessortBlockAdScheme {
	@SerializedName("blockIndex")
	@Expose
	public int blockIndex;
	@SerializedName("repeatAdEnabled")
	@Expose
	public boolean repeatAdEnabled;
	@SerializedName("repeatNoLimit")
	@Expose
	public boolean repeatNoLimit;
	@SerializedName("repeatDistance")
	@Expose
	public int repeatDistance;
	@SerializedName("repeatTill")
	@Expose
	public int repeatTill;
	@SerializedName("fixedAds")
	@Expose
	public List<FirebaseConfigAdScheme> fixedAds;
}
