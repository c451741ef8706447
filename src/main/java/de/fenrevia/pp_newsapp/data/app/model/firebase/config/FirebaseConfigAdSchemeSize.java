/*
 * Ad scheme width and height. The class has no annotations, so its JSON keys are the field names.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config;

public class FirebaseConfigAdSchemeSize {
    public int width;
    public int height;
}
