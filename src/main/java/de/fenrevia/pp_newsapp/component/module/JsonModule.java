/*
 * Wraps one default Gson instance for parsing and writing JSON; transformers round-trip API models
 * through it.
 */
package de.fenrevia.pp_newsapp.component.module;

import com.google.gson.Gson;

public class JsonModule {

    public final Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
