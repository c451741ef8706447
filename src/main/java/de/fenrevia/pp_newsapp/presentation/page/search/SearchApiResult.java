package de.fenrevia.pp_newsapp.presentation.page.search;

import de.fenrevia.pp_newsapp.data.app.model.ressort.RootRessort;

/**
 * Callback of SearchHelper.search; the result is null when the request failed.
 */
public interface SearchApiResult {
    /**
     * Check for null before reading the result.
     */
    void onResult(RootRessort result);
}
