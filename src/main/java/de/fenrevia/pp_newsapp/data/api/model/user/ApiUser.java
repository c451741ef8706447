package de.fenrevia.pp_newsapp.data.api.model.user;

import de.fenrevia.pp_newsapp.data.app.model.user.User;

/**
 * The user answer; it has the keys of {@link User}.
 */
public class ApiUser extends User {
}
