package de.fenrevia.pp_newsapp.data.app.repository.firebase;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.fenrevia.pp_newsapp.component.module.JsonModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.transformer.FirebaseTransformer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the bundled default Remote Config from the assets. The file holds the same keys as
 * Remote Config ("config", "config_staging", "style", "style_v2"), as JSON objects.
 */
public class FirebaseDisk {

    public final Context context;
    public final JsonModule jsonModule;

    public FirebaseDisk(Context context, JsonModule jsonModule) {
        this.context = context;
        this.jsonModule = jsonModule;
    }

    /**
     * Never null: an unreadable file gives a holder without config and style.
     */
    public FirebaseDataHolder getFirebaseDefaults(boolean isStaging) {
        // try-with-resources closes the reader, and with it the asset stream, on every path.
        try (Reader reader = new InputStreamReader(context.getAssets().open("remote_config_defaults.json"), StandardCharsets.UTF_8)) {
            // Only IOException falls back to the empty holder. A file that is not a JSON object,
            // or that lacks one of the four keys, throws to the caller.
            JsonObject defaults = JsonParser.parseReader(reader).getAsJsonObject();
            // Each value is serialized back to text because the transformer takes JSON strings.
            return FirebaseTransformer.transform(jsonModule,
                    defaults.get(isStaging ? "config_staging" : "config").toString(),
                    defaults.get("style").toString(),
                    defaults.get("style_v2").toString());
        } catch (IOException e) {
            e.printStackTrace();
            return new FirebaseDataHolder(null, null);
        }
    }
}
