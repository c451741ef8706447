/*
 * Shows search results as a scrolling teaser list inside the ressort layout, with the app
 * navigation bar swapped for a search bar that has a back button. onCreateView builds a
 * SearchResultPresenter from the "title" and "url" arguments and the activity-scoped
 * MainViewModel. onStart attaches the presenter, which reloads and later calls draw and
 * drawRefreshLayout. Pull-to-refresh and a setArguments call made after the view exists both lead
 * to presenter.reload. Taps on anything other than the back button or ressort selection go to the
 * presenter, which resolves them to an article and calls openArticle, and that hands navigation to
 * the host BaseActivity.
 */
package de.fenrevia.pp_newsapp.presentation.page.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseActivity;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter;
import de.fenrevia.pp_newsapp.presentation.model.ressort.RessortModel;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.configurations.ConfigurationRessortFragment;
import de.fenrevia.pp_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.pp_newsapp.util.TrackingUtils;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 */
public class SearchResultFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SearchResultView, View.OnClickListener {
    public static final String TAG = "SearchResultFragment";

    public SearchResultPresenter presenter;

    public TeaserAdapter mAdapter;

    public SwipeRefreshLayout refreshLayout;

    public ImageButton backButton;

    public View rootView;

    public View searchnavigationbar;


    /**
     * Callers must pass a bundle holding "title" and "url", because onCreateView reads both from
     * getArguments without a null check.
     */
    public static SearchResultFragment newInstance(Bundle bundle) {
        SearchResultFragment fragment = new SearchResultFragment();

        if (bundle != null) {
            // Set Fragment Arguments
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The presenter exists only once onCreateView has run, so a fragment detached before then
        // skips this.
        if (this.presenter != null)
            this.presenter.detach();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Arguments set before the view exists are read later by onCreateView. Only once both the
        // presenter and the view exist does a new bundle update the criteria, which first clears
        // and redraws an empty list, and then start a reload.
        if (this.presenter != null && getView() != null && getArguments() != null) {
            //in case if arguments got setted after onCreate method got called
            presenter.updateSearchCriteria(getArguments().getString("title"), getArguments().getString("url"));
            presenter.reload();
        }
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SearchResultFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ressort, container, false);
        rootView = view;

        // The shared ressort layout carries both bars; search mode hides the app bar and shows the
        // search bar.
        View naView = view.findViewById(R.id.appnavigationbar);
        naView.setVisibility(View.GONE);

        searchnavigationbar = view.findViewById(R.id.searchnavigationbar);
        TextView tvTitle = searchnavigationbar.findViewById(R.id.tvTitle);

        searchnavigationbar.setVisibility(View.VISIBLE);
        backButton = searchnavigationbar.findViewById(R.id.backButton);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ressort_refresh);

        // Set the adapter
        RecyclerView rvTeaser = (RecyclerView) view.findViewById(R.id.ressort_recyclerview);

        Bundle bundle = getArguments();
        // Observers inside the presenter are bound to the view lifecycle owner, so they stop when
        // the view is destroyed. The "url" argument becomes the presenter's search term.
        presenter = new SearchResultPresenter(getViewLifecycleOwner(),
                new ViewModelProvider(requireActivity()).get(MainViewModel.class),
                bundle.getString("title"),  bundle.getString("url"));

        ArrayList<TeaserAdapter.BaseModel> baseModels = new ArrayList<>();

        // The adapter starts empty; the presenter fills it through draw after attach.
        mAdapter = new TeaserAdapter(baseModels, getContext(), this);
        refreshLayout.setOnRefreshListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvTeaser.setLayoutManager(linearLayoutManager);
        rvTeaser.setAdapter(mAdapter);

        setStyles(tvTitle);

        return view;
    }

    /**
     * Needs onCreateView to have assigned backButton, searchnavigationbar and rootView first. The
     * back button is tinted only when the style manager defines "search.background".
     */
    public final void setStyles(TextView tvTitle) {
        StyleManager styles = App.styleManager;

        styles.applyStyle(tvTitle, "search.navTitle");
        Integer c = styles.color("search.background");
        if (c != null)
            this.backButton.setColorFilter(c);

        styles.setBackground(this.searchnavigationbar.findViewById(R.id.toolbarSearchBar), "search.toolbar");
        styles.setBackground(this.searchnavigationbar, "search.navBarBkg");
        styles.setBackground(this.rootView, "search.rootViewBkg");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Configures the adapter before attach, because attach starts a reload whose result is
        // drawn into this adapter.
        this.mAdapter.setConfig();
        this.presenter.attach(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView(TAG);
        // The listener is registered in onResume and cleared in onPause, so back taps are handled
        // only while the fragment is resumed.
        this.backButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.backButton.setOnClickListener(null);
    }

    @Override
    public void draw(RessortModel model) {
        // The spinner is not hidden here directly. Posting "DONE" reaches the presenter's
        // refreshPageActionLiveData observer, which calls drawRefreshLayout(false). The
        // getActivity check keeps requireActivity from throwing when the fragment is detached.
        mAdapter.setData(model.baseModels);
        if (refreshLayout.isRefreshing()) {
            if (getActivity() != null)
                new ViewModelProvider(requireActivity()).get(MainViewModel.class).refreshPageActionLiveData.postValue("DONE");
        }

    }

    @Override
    public void openArticle(String searchTerm, ArticleCard card) {
        // Does nothing when the fragment is no longer attached to an activity.
        BaseActivity ma = ((BaseActivity) getActivity());
        if (ma != null) {
            ma.openSearchArticleFragment(searchTerm, card);
        }
    }

    @Override
    public void drawRefreshLayout(boolean show) {
        this.refreshLayout.setRefreshing(show);
    }

    @Override
    public void onRefresh() {
        this.presenter.reload();
    }

    @Override
    public void onClick(View v) {
        // Handles three cases. The back button, when arguments exist, uses onBackPressed if
        // "ressortOpenedFromMainFragment" is true and goBack otherwise. The ressort selection
        // holder opens the configuration screen with an empty bundle. Any other view goes to the
        // presenter.
        if (v.equals(this.backButton) && getArguments() != null) {
            if (getArguments().getBoolean("ressortOpenedFromMainFragment", false)) {
                naActivity().onBackPressed();
            } else {
                naActivity().goBack();
            }
        } else if (v.getId() == R.id.holder_ressort_selection) {

            ConfigurationRessortFragment configurationRessortFragment = new ConfigurationRessortFragment();
            Bundle bundle = new Bundle();
            configurationRessortFragment.setArguments(bundle);
            naActivity().openFragmentBottomInBottomOut(configurationRessortFragment);
        } else {
            // The presenter reads the view tag as an Integer article position.
            presenter.onClick(new Clickable(v.getId(), v.getTag()));
        }
    }
}
