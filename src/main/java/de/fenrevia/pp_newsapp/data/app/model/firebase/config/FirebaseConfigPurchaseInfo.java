/*
 * One entry of the root config's textInAppPurchaseInfoAndroid list, tying a purchase id to a
 * profile title and body text; missing keys leave null.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseConfigPurchaseInfo {
    @SerializedName("purchaseId")
    @Expose
    public String purchaseId;
    @SerializedName("titleForProfile")
    @Expose
    public String titleForProfile;
    @SerializedName("text")
    @Expose
    public String text;
}
