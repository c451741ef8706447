package de.fenrevia.pp_newsapp.data.app.model.structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A link of the drawer menu; openInApp opens the url in the app's web view instead of the browser.
 */
public class MenuLink {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("url")
    public String url;

    /**
     * This is a primitive, so an absent key reads as false and the link opens in the browser.
     */
    @Expose
    @SerializedName("openInApp")
    public boolean openInApp;

    public MenuLink(String id, String title, String url, boolean openInApp) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.openInApp = openInApp;
    }
}
