package de.fenrevia.pp_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One tab of the bottom bar. type picks the screen, icon is an IconMapper name, id the ressort of
 * a ressortFragment tab, url the page of a webview tab; showPaywall is null when absent.
 */
public class FirebaseTabBarConfigurationOption {
    @SerializedName("title")
    @Expose
    public String title;
    /**
     * type decides whether id or url is read; the other one may be null.
     */
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("icon")
    @Expose
    public String icon;
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("url")
    @Expose
    public String url;
    /**
     * This is a Boolean, so an absent key stays null and differs from false. Unboxing it without a
     * check throws.
     */
    @SerializedName("showPaywall")
    @Expose
    public Boolean showPaywall;

    public FirebaseTabBarConfigurationOption(String title, String type, String icon, String id, String url, Boolean showPaywall) {
        this.title = title;
        this.type = type;
        this.icon = icon;
        this.id = id;
        this.url = url;
        this.showPaywall = showPaywall;
    }
}
