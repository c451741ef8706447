/*
 * Gson model that pairs a url string with a target string, both copied from the JSON keys of the
 * same names.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseWebViewLinkRule {
	@SerializedName("url")
	@Expose
	public String url;
	@SerializedName("target")
	@Expose
	public String target;
}
