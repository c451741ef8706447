package de.fenrevia.pp_newsapp.data.app.transformer;

import de.fenrevia.pp_newsapp.component.module.JsonModule;
import de.fenrevia.pp_newsapp.data.api.model.ressort.ApiRootRessort;
import de.fenrevia.pp_newsapp.data.app.model.ressort.RootRessort;

import java.util.ArrayList;

public class RessortTransformer {

    /**
     * The untyped ressorts are typed by a JSON round trip. A missing body (the search passes the
     * body of a failed response) gives a RootRessort without ressorts, never null.
     */
    public static RootRessort transform(JsonModule jsonModule, ApiRootRessort apiRootRessort) {
        // A search whose response failed passes null here.
        if (apiRootRessort == null) {
            RootRessort rootRessort = new RootRessort();
            rootRessort.ressorts = new ArrayList<>();
            return rootRessort;
        }
        // Gson maps the fields by serialized name, so both classes must keep the same keys. The
        // result is a new object.
        return jsonModule.fromJson(jsonModule.toJson(apiRootRessort), RootRessort.class);
    }
}
