/*
 * Title and ressort id for a headline widget. The Java names widgetTitle and resortId differ from
 * the JSON keys title and ressortId.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseConfigHeadlineWidget {
    @SerializedName("title")
    @Expose
    public String widgetTitle;
    @SerializedName("ressortId")
    @Expose
    public String resortId;
}
