/*
 * Texts and timing for an app-rating dialog, read from the root config's appRating key.
 * timeInterval is an int whose unit this class does not fix, and it reads 0 when its key is
 * missing; the button and title Strings are null in that case.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseConfigAppRate {
    @SerializedName("timeInterval")
    @Expose
    public int timeInterval;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("ignoreButtonNext")
    @Expose
    public String ignoreButtonNext;
    @SerializedName("skipButtonText")
    @Expose
    public String skipButtonText;
    @SerializedName("rateButtonText")
    @Expose
    public String rateButtonText;
}
