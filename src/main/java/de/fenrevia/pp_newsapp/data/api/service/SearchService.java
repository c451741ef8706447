package de.fenrevia.pp_newsapp.data.api.service;

import de.fenrevia.pp_newsapp.data.api.model.ressort.ApiRootRessort;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * This returns a Call, so the caller picks when and on which thread it runs.
 */
public interface SearchService {

    /**
     * url is the search endpoint with the search term already appended.
     */
    @GET
    Call<ApiRootRessort> searchFor(@Url String url);
}
