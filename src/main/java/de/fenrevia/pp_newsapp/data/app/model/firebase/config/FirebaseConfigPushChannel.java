/*
 * A push channel node whose children list holds nested channels of the same type, forming a tree
 * of any depth. children is null rather than empty when the key is absent, so recursive walks must
 * null-check it. isDefault reads false when missing.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FirebaseConfigPushChannel {
    @SerializedName("isDefault")
    @Expose
    public boolean isDefault;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("children")
    @Expose
    public List<FirebaseConfigPushChannel> children;
}
