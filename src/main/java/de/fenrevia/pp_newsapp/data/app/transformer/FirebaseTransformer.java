/*
 * Parses the configuration JSON and the app style JSON into one FirebaseDataHolder. A failure to
 * parse the style is caught and printed, which leaves the style null in the holder. A
 * configuration parse error is not caught and propagates to the caller.
 */
package de.fenrevia.pp_newsapp.data.app.transformer;

import de.fenrevia.pp_newsapp.component.module.JsonModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.pp_newsapp.data.app.model.firebase.stylev2.AppStyle;

public class FirebaseTransformer {

    public static FirebaseDataHolder transform(JsonModule jsonModule, String configJson, String initialArticlesJson, String appStyle) {
        FirebaseConfig firebaseConfig = jsonModule.fromJson(configJson, FirebaseConfig.class);
        AppStyle appStyleModel = null;
        try {
            appStyleModel = jsonModule.fromJson(appStyle, AppStyle.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new FirebaseDataHolder(firebaseConfig, appStyleModel);
    }
}
