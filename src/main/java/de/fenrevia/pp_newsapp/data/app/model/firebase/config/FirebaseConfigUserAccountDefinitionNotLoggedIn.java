/*
 * An empty class that declares no fields, so JSON mapped onto it keeps no data.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config;

public class FirebaseConfigUserAccountDefinitionNotLoggedIn {
}
