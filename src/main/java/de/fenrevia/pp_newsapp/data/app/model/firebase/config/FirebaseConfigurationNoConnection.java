/*
 * Gson model with the two texts for the no-connection state: a description and the label of the
 * retry button.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseConfigurationNoConnection {
	@SerializedName("description")
	@Expose
	public String description;
	@SerializedName("retryButtonText")
	@Expose
	public String retryButtonText;
}
