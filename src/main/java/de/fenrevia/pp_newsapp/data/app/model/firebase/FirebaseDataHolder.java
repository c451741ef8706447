package de.fenrevia.pp_newsapp.data.app.model.firebase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.pp_newsapp.data.app.model.firebase.stylev2.AppStyle;

/**
 * The parsed Remote Config: app configuration and style sheet. appStyle is null when the style
 * failed to parse.
 */
public class FirebaseDataHolder {

    @Expose
    @SerializedName("config")
    public FirebaseConfig config;

    @Expose
    @SerializedName("appStyle")
    public AppStyle appStyle;

    /**
     * config may also be null, because FirebaseDisk returns a holder with neither when the
     * defaults are unreadable. DataModule.init checks for this.
     */
    public FirebaseDataHolder(FirebaseConfig config, AppStyle appStyle) {
        this.config = config;
        this.appStyle = appStyle;
    }
}
