/*
 * Gson model holding a username and a password string, each read from the JSON key of the same
 * name.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseConfigWebViewHtAccess {
	@SerializedName("username")
	@Expose
	public String username;
	@SerializedName("password")
	@Expose
	public String password;
}
