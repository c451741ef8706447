package de.fenrevia.pp_newsapp.data.api.model.login;

import de.fenrevia.pp_newsapp.data.app.model.login.Login;

/**
 * The login (token) answer; it has the keys of {@link Login}.
 */
public class ApiLogin extends Login {
}
