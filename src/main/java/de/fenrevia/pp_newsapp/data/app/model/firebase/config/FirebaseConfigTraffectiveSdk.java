/*
 * Gson model for an SDK's settings: a domain string, three integer vendor IDs and an enabled flag.
 * A missing ID stays 0 and a missing flag stays false.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseConfigTraffectiveSdk {
	@SerializedName("domain")
	@Expose
	public String domain;
	@SerializedName("daltaLixVendorID")
	@Expose
	public int daltaLixVendorID;
	@SerializedName("firebaseVendorID")
	@Expose
	public int firebaseVendorID;
	@SerializedName("cleverPushVendorID")
	@Expose
	public int cleverPushVendorID;
	@SerializedName("enabled")
	@Expose
	public boolean enabled;
}
