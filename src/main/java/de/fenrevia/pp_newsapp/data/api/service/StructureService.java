/*
 * Retrofit GET of the app structure at a full URL passed per call, emitted as an Observable.
 */
package de.fenrevia.pp_newsapp.data.api.service;

import de.fenrevia.pp_newsapp.data.api.model.structure.ApiRootStructure;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface StructureService {

    @GET
    Observable<ApiRootStructure> getStructure(@Url String url);
}
