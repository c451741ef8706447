package de.fenrevia.pp_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The options of the signed-in profile, in order; each row is tagged action--==--data--==--title.
 */
public class FirebaseConfigUserAccountDefinition {
    @SerializedName("options")
    @Expose
    public List<Option> options;

    public static class Option {
        @SerializedName("action")
        @Expose
        public String action;
        @SerializedName("data")
        @Expose
        public String data;
        @SerializedName("title")
        @Expose
        public String title;
    }
}
