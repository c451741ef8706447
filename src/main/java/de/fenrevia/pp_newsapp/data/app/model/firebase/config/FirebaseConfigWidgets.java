/*
 * Gson wrapper that holds one nested headline widget configuration under the key headlineWidget.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseConfigWidgets {
	@SerializedName("headlineWidget")
	@Expose
	public FirebaseConfigHeadlineWidget headlineWidget;
}
