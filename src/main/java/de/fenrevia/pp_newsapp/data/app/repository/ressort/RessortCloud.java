/*
 * Fetches the raw ressort response for a URL and ressort id from the service and turns it into a
 * RootRessort through RessortTransformer and the JSON module. It does no caching.
 */
package de.fenrevia.pp_newsapp.data.app.repository.ressort;

import de.fenrevia.pp_newsapp.component.module.JsonModule;
import de.fenrevia.pp_newsapp.data.api.service.RessortService;
import de.fenrevia.pp_newsapp.data.app.model.ressort.RootRessort;
import de.fenrevia.pp_newsapp.data.app.transformer.RessortTransformer;

import io.reactivex.Single;

public class RessortCloud {
    public final RessortService service;
    public final JsonModule jsonModule;

    public RessortCloud(
            JsonModule jsonModule,
            RessortService service) {
        this.jsonModule = jsonModule;
        this.service = service;
    }

    /**
     * If the request or the transform fails, the returned Single emits an error.
     */
    public Single<RootRessort> get(String url, String originalRessortId) {
        return service
                .getRessort(url, originalRessortId)
                .map(apiResponse -> RessortTransformer.transform(jsonModule, apiResponse));
    }

}
