/*
 * Runs a search in two steps and reports the result through a callback. It first fetches the
 * search endpoint for the stored edition and waits for it. It then appends the term and sends the
 * request without waiting. The caller receives a RootRessort once the response arrives, or null on
 * failure.
 */
package de.fenrevia.pp_newsapp.presentation.page.search

import de.fenrevia.pp_newsapp.App
import de.fenrevia.pp_newsapp.component.ApplicationComponent
import de.fenrevia.pp_newsapp.component.module.DataModule
import de.fenrevia.pp_newsapp.component.module.JsonModule
import de.fenrevia.pp_newsapp.data.api.model.ressort.ApiRootRessort
import de.fenrevia.pp_newsapp.data.app.model.ressort.RootRessort
import de.fenrevia.pp_newsapp.data.app.repository.firebase.FirebaseRepository
import de.fenrevia.pp_newsapp.data.app.transformer.RessortTransformer
import de.fenrevia.pp_newsapp.util.FlavorConfigurator
import java.net.URLEncoder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class SearchHelper {

    fun search(term: String, callback: SearchApiResult) {
        val component: ApplicationComponent = App.getComponent()
        val dataModule: DataModule = component.getDataModule()
        val jsonModule: JsonModule = component.getJsonModule()

        // blockingGet stalls the calling thread until the endpoint for the current edition is
        // known. The edition id falls back to "sta" when none is stored.
        val firebaseEndpoint: String = dataModule.getFirebaseRepository().getEndpointUrl(
                FirebaseRepository.ENDPOINT.SEARCH,
                dataModule.getSharedPreferencesModule().getStringSynchronously("CURRENT_LOCAL_EDITION_ID", "sta")
            ).blockingGet()
        // The flavor configuration decides whether the term is percent-encoded. For example, "a b"
        // becomes "a+b" when encoding is on.
        val search = if (FlavorConfigurator.configuration().shouldEncodeSearchText()) {
            URLEncoder.encode(term, "UTF-8")
        } else term


        // The term is joined straight onto the endpoint with no separator added. enqueue runs the
        // call off the caller's thread.
        App.getComponent().getDataModule().networkModule.getSearchService()
                .searchFor(firebaseEndpoint + search)
                .enqueue(object : Callback<ApiRootRessort> {
                    override fun onResponse(call: Call<ApiRootRessort>, response: Response<ApiRootRessort>) {
                        // Retrofit calls this method for every HTTP response, including error
                        // statuses. For those, body() has no parsed result.
                        val ressort: RootRessort = RessortTransformer.transform(jsonModule, response.body())
                        callback.onResult(ressort)
                    }

                    override fun onFailure(call: Call<ApiRootRessort>, t: Throwable) {
                        Timber.e(t)
                        // Network and parsing errors are logged, then reach the caller as a null
                        // result.
                        callback.onResult(null)
                    }
                })
    }
}
