/*
 * Paywall settings for linked articles. active is a boxed Boolean, so a missing key leaves null,
 * and unboxing that null throws NullPointerException.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseConfigPayWallForLinkedArticles {

    @SerializedName("active")
    @Expose
    public Boolean active;
    @SerializedName("plusArticleHintParameterName")
    @Expose
    public String plusArticleHintParameterName;
}
