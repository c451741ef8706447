/*
 * Runs a search for a term and flattens the article cards of every returned ressort into
 * CellModels numbered from 0. It puts a SearchResultModel header holding the card count in front
 * and gives the list to the view as a RessortModel. The constructor subscribes to three
 * MainViewModel LiveData streams for the owner's lifetime. attach sets the view and triggers
 * reload, which shows the spinner and starts SearchHelper.search. Clicks are resolved against the
 * same baseModels list, so click positions must match what handleRessort built.
 */
package de.fenrevia.pp_newsapp.presentation.page.search;

import androidx.lifecycle.LifecycleOwner;

import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.pp_newsapp.data.app.model.ressort.RootRessort;
import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter;
import de.fenrevia.pp_newsapp.presentation.model.ressort.RessortModel;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.CellModel;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.SearchResultModel;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

public class SearchResultPresenter {

    public final LifecycleOwner lifecycleOwner;
    public SearchResultView view;
    public CompositeDisposable compositeDisposable;
    public final MainViewModel mainViewModel;
    /**
     * Shared by handleRessort and onClick; it is cleared and rebuilt for every result.
     */
    public final ArrayList<TeaserAdapter.BaseModel> baseModels = new ArrayList<>();
    public String resortTitle;
    public String searchTerm;


    public SearchResultPresenter(LifecycleOwner lifecycleOwner,
                                 MainViewModel mainViewModel,
                                 String title, String searchTerm
    ) {
        this.lifecycleOwner = lifecycleOwner;
        this.mainViewModel = mainViewModel;
        this.resortTitle = title;
        this.searchTerm = searchTerm;

        // The observers call view directly, so they rely on attach having set it before any value
        // is delivered.
        loadMainViewModel();
    }

    public void updateSearchCriteria(String title, String searchTerm) {
        this.resortTitle = title;
        this.searchTerm = searchTerm;
        // Passing null clears the list and draws an empty model, so old results disappear before
        // the caller reloads.
        handleRessort(null);
    }

    /**
     * runs the search for the current search term
     */
    public void load() {

        SearchResultPresenter self = this;
        SearchHelper searchHelper = new SearchHelper();
        // A new SearchHelper is made per call, and its result goes to handleRessort, which redraws
        // the view.
        searchHelper.search(searchTerm, (rootRessort) -> self.handleRessort(rootRessort));
    }

    public final void handleRessort(RootRessort rootRessort) {

        // A null result leaves the list empty with no header.
        baseModels.clear();

        if (rootRessort != null) {

            if (rootRessort.ressorts != null) {
                // The position keeps counting across ressorts. For example, ressort A with 2 cards
                // and B with 1 gives positions 0, 1, 2 and the list [header, A0, A1, B0].
                int position = 0;
                for (Ressort res : rootRessort.ressorts) {
                    if (res != null && res.articleCards != null && !res.articleCards.isEmpty()) {
                        for (ArticleCard card : res.articleCards) {
                            CellModel cellModel = new CellModel(card);
                            cellModel.setPosition(position);
                            baseModels.add(cellModel);
                            position++;
                        }
                    }

                }
            }

            // The size is read before the header is inserted, so it is the card count: 3 in the
            // example above. A header is added even when there are no cards.
            baseModels.add(0, new SearchResultModel(searchTerm, this.baseModels.size()));

        }

        RessortModel model = new RessortModel(baseModels);

        if (this.view != null) {
            this.view.draw(model);
        }
    }


    public final void loadMainViewModel() {
        // "DONE" is posted by the fragment's draw while a refresh is showing.
        mainViewModel.refreshPageActionLiveData.observe(lifecycleOwner, status -> {
            if (status.equals("DONE")) {
                view.drawRefreshLayout(false);

            }
        });

        mainViewModel.userRessortSelectionActionLiveData.observe(lifecycleOwner, userRessortSelectionData -> {
            // This match ignores case, while the reload observer below uses exact equals.
            if (userRessortSelectionData.getRessortId().equalsIgnoreCase(resortTitle)) {
                view.drawRefreshLayout(true);
                reload();
            }
        });

        mainViewModel.reloadRessortActionLiveData.observe(lifecycleOwner, aresortTitle -> {
            if (resortTitle.equals(aresortTitle)) {
                view.drawRefreshLayout(true);
                reload();
            }
        });
    }

    /**
     * Shows the spinner when a view is attached, then runs the search.
     */
    public void reload() {
        if (this.view != null) {
            this.view.drawRefreshLayout(true);
        }
        this.load();
    }

    public void attach(SearchResultView view) {
        this.view = view;

        // Disposes any container left from an earlier attach before creating a new one.
        if (this.compositeDisposable != null) {
            this.compositeDisposable.dispose();
        }
        this.compositeDisposable = new CompositeDisposable();

        reload();
    }

    public void detach() {
        if (this.compositeDisposable != null) {
            this.compositeDisposable.dispose();
            this.compositeDisposable = null;
        }
    }

    public void onClick(Clickable clickable) {

        // index 0 holds the search result header, so article positions are shifted by one
        Integer articlePosition = (Integer) clickable.tag;
        // The tag is the card position, and +1 skips the header. Tag 2 maps to index 3, which is
        // B0 in the example above.
        TeaserAdapter.BaseModel model = baseModels.get(articlePosition + 1);

        CellModel cellModel = (CellModel) model;

        ArticleCard card = cellModel.getCard();

        this.view.openArticle(this.searchTerm, card);

    }


}
