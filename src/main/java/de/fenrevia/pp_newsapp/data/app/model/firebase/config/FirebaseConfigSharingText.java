/*
 * Gson model for sharing texts: a subject line, a short and a long text, and a flag named
 * shareWithLongText. Each field is also readable through a plain getter that returns it unchanged,
 * so a missing text reads as null and a missing flag as false.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseConfigSharingText {

	@Expose
	@SerializedName("subjectLine")
	public String subjectLine;

	@Expose
	@SerializedName("shortText")
	public String shortText;

	@Expose
	@SerializedName("longText")
	public String longText;

	@Expose
	@SerializedName("shareWithLongText")
	public boolean shareWithLongText;

	public String getSubjectLine() {
		return subjectLine;
	}

	public String getShortText() {
		return shortText;
	}

	public String getLongText() {
		return longText;
	}

	public boolean getShareWithLongText() {
		return shareWithLongText;
	}

}
