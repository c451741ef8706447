package de.fenrevia.pp_newsapp.data.app.transformer;

import de.fenrevia.pp_newsapp.component.module.JsonModule;
import de.fenrevia.pp_newsapp.data.api.model.login.ApiLogin;
import de.fenrevia.pp_newsapp.data.api.model.user.ApiUser;
import de.fenrevia.pp_newsapp.data.app.model.login.Login;
import de.fenrevia.pp_newsapp.data.app.model.user.User;

/**
 * The login and user answers are parsed straight into subclasses of the app models, so they are
 * handed on as they are.
 */
public class UserTransformer {

    public static Login transform(JsonModule jsonModule, ApiLogin apiLogin) {
        // This returns the same object, not a copy, so a change to the result also changes the API
        // object.
        return apiLogin;
    }

    public static User transform(JsonModule jsonModule, ApiUser apiUser) {
        return apiUser;
    }
}
