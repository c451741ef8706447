package de.fenrevia.pp_newsapp.data.api.service;

import de.fenrevia.pp_newsapp.data.api.model.ressort.ApiRootRessort;

import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RessortService {

    /**
     * originalRessortId may list several ressort ids, separated by commas.
     */
    @GET
    Single<ApiRootRessort> getRessort(@Url String url, @Query("id") String originalRessortId);
}
