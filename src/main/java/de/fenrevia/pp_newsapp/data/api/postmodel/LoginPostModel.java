/*
 * Holds login parameters and turns them into a flat string map. It serializes the object with Gson
 * and reads the keys back through JSONObject. The seven annotated fields become keys under their
 * SerializedName names. A plain Gson ignores Expose, so appendAppId and appId are serialized too,
 * under their field names. Gson skips null fields by default, so any parameter passed as null is
 * absent from the map.
 */
package de.fenrevia.pp_newsapp.data.api.postmodel;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LoginPostModel {
    public LoginPostModel(
            String clientId, String clientSecret, String grantType,
            String username, String password, String scope,
            String currentAccessToken, String appId, Boolean appendAppId) {
        super();
        this.client_id = clientId;
        this.client_secret = clientSecret;
        this.grant_type = grantType;
        this.username = username;
        this.password = password;
        this.scope = scope;
        this.current_access_token = currentAccessToken;
        this.appendAppId = appendAppId;
        this.appId = appId;
    }

    @SerializedName("client_id")
    @Expose
    public final String client_id;

    @SerializedName("client_secret")
    @Expose
    public final String client_secret;

    @SerializedName("grant_type")
    @Expose
    public final String grant_type;

    @SerializedName("username")
    @Expose
    public final String username;

    @SerializedName("password")
    @Expose
    public final String password;

    @SerializedName("scope")
    @Expose
    public final String scope;

    @SerializedName("current_access_token")
    @Expose
    public final String current_access_token;

    /**
     * Not annotated, yet toMap still emits it as "appendAppId" because the default Gson serializes
     * every non-transient field.
     */
    public final Boolean appendAppId;

    public final String appId;

    /**
     * For example, username "a", password null and appendAppId true give a map with "username"="a"
     * and "appendAppId"="true" and no "password" key.
     */
    public Map<String, String> toMap() {
        Gson gson = new Gson();

        String json = gson.toJson(this);
        Map<String, String> result = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keysItr = object.keys();

            while(keysItr.hasNext()) {
                String key = keysItr.next();

                Object value = object.get(key);
                // toString turns every value into a string, so a Boolean true becomes "true".
                result.put(key, value.toString());
            }

        } catch (Exception e) {
            // If parsing fails, the map holds whatever was collected before the error and may be
            // empty.
            e.printStackTrace();
        }
        return result;
    }
}
