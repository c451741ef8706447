/*
 * Settings for changing the article font, reached through the root config's articleFontManage
 * field. featureEnabled is false when its key is absent. The remaining Strings hold the title,
 * save, details and the three size option labels, each null if missing.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseConfigArticleFont {
    @SerializedName("featureEnabled")
    @Expose
    public boolean featureEnabled;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("save")
    @Expose
    public String save;
    @SerializedName("details")
    @Expose
    public String details;
    @SerializedName("optionSmall")
    @Expose
    public String optionSmall;
    @SerializedName("optionMedium")
    @Expose
    public String optionMedium;
    @SerializedName("optionLarge")
    @Expose
    public String optionLarge;
}
