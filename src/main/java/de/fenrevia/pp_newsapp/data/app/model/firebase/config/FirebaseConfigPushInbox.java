/*
 * Gson model for the push inbox settings: a title, an enabled flag, the text shown when the inbox
 * is empty and the text for deleting all items.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseConfigPushInbox {
	@SerializedName("title")
	@Expose
	public String title;

	@SerializedName("isEnabled")
	@Expose
	public boolean isEnabled;

	@SerializedName("noPushItemsMessage")
	@Expose
	public String noPushItemsMessage;

	@SerializedName("deleteAllText")
	@Expose
	public String deleteAllText;
}
