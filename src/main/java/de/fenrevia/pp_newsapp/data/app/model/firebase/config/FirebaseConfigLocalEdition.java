/*
 * One edition from the root config's localEditions list. It carries an id, display name and logo
 * plus base URLs and path strings, along with endpoints for subscription sync, e-paper and
 * user-data signing. Every String is null when its key is absent, while isDefault and
 * loginRequestEncodeInUrl read false. As a result, a list in which no edition has isDefault set to
 * true is possible.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseConfigLocalEdition {
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("isDefault")
    @Expose
    public boolean isDefault;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("logo")
    @Expose
    public String logo;
    @SerializedName("baseUrl")
    @Expose
    public String baseUrl;
    @SerializedName("contentConfigPath")
    @Expose
    public String contentConfigPath;
    @SerializedName("ressortPath")
    @Expose
    public String ressortPath;
    @SerializedName("userPath")
    @Expose
    public String userPath;
    @SerializedName("loginPath")
    @Expose
    public String loginPath;
    /**
     * Relative paths such as loginPath and full ones such as loginPathFull are mapped side by
     * side; this class does not join either with baseUrl.
     */
    @SerializedName("searchPath")
    @Expose
    public String searchPath;
    @SerializedName("loginPathFull")
    @Expose
    public String loginPathFull;
    @SerializedName("userPathFull")
    @Expose
    public String userPathFull;
    /**
     * Separate from the root config's own loginBaseUrl field; the two are filled independently.
     */
    @SerializedName("loginBaseUrl")
    @Expose
    public String loginBaseUrl;
    @SerializedName("loginRequestEncodeInUrl")
    @Expose
    public boolean loginRequestEncodeInUrl;
    @SerializedName("subscriptionSyncEndpointAndroid")
    @Expose
    public String subscriptionSyncEndpointAndroid;
    @SerializedName("epaperLinkStoreAndroid")
    @Expose
    public String epaperLinkStoreAndroid;
    @SerializedName("epaperDeeplinkAndroid")
    @Expose
    public String epaperDeeplinkAndroid;
    @SerializedName("signUserDataEndpoint")
    @Expose
    public String signUserDataEndpoint;
    @SerializedName("resortBaseUrl")
    @Expose
    public String resortBaseUrl;
    @SerializedName("hiddenPushChannel")
    @Expose
    public String hiddenPushChannel;
}
