/*
 * Shows the saved bookmarks as a list and opens an article when one is tapped. onAttach creates a
 * BookmarksPresenter and attaches this fragment as its view. onResume and every back stack change
 * call fetchBookMarks, which asks the presenter for bookmarks after a 500 ms delay. The presenter
 * answers through onBookmarksAvailable, and the list is rebuilt only when isListRefreshRequired
 * finds that the bookmarked articles changed. currentBookmarkList is the list both the refresh
 * check and the click handler use.
 */
package de.fenrevia.pp_newsapp.presentation.page.article.bookmark

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.echo.newsapp.R
import de.fenrevia.pp_newsapp.App
import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.pp_newsapp.data.app.repository.tracking.TrackingRepository
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseActivity
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.pp_newsapp.presentation.lib.base.NABaseActivity
import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter
import de.fenrevia.pp_newsapp.presentation.page.StyleManager
import de.fenrevia.pp_newsapp.presentation.page.article.article.ArticleFragment
import de.fenrevia.pp_newsapp.util.TrackingUtils

import timber.log.Timber

/**
 * When opened from the bottom navigation, the back button and header are hidden. The flag is kept
 * in the fragment arguments, so a fragment the system recreates keeps it.
 */
class BookmarksFragment(openedFromBottomNavigation: Boolean = false) : BaseFragment(), BookmarksView {
    companion object {
        /**
         * Argument key for the flag that hides the back button and header.
         */
        private const val OPENED_FROM_BOTTOM_NAVIGATION = "OpenedFromBottomNavigation"
    }

    init {
        // Runs at construction, so the flag is in the arguments before any lifecycle method reads
        // it.
        arguments = Bundle().apply { putBoolean(OPENED_FROM_BOTTOM_NAVIGATION, openedFromBottomNavigation) }
    }

    /**
     * Read from the arguments on each access; requireArguments cannot throw here because init
     * always sets them.
     */
    private val openedFromBottomNavigation get() = requireArguments().getBoolean(OPENED_FROM_BOTTOM_NAVIGATION)

    private lateinit var recyclerView: RecyclerView
    /**
     * Replaced by a new adapter on each refresh, not updated in place.
     */
    private var adapter: TeaserAdapter? = null
    private var presenter: BookmarksPresenter? = null
    /**
     * The cards currently shown; null until the first callback, which forces the first refresh.
     */
    private var currentBookmarkList: List<ArticleCard>? = null
    private lateinit var bookMarkHeaderTextView: TextView
    private var listFetchedAtleastOneTime = false
    /**
     * One listener instance, so onDestroyView removes exactly the one onCreateView added.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener { fetchBookMarks() }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // inflate ui
        val view = inflater.inflate(R.layout.fragment_bookmarks, container, false)
        // header
        val headerContainer = view.findViewById<View>(R.id.bookmark_header_container)
        headerContainer.isClickable = true
        // An empty listener makes the header consume taps so they do not reach views beneath it.
        headerContainer.setOnClickListener { } // swallow clicks
        bookMarkHeaderTextView = view.findViewById(R.id.bookmark_header_text)

        // style
        val styleManager = App.styleManager
        styleManager.setBackground(headerContainer, "search.navBarBkg")
        styleManager.applyStyle(bookMarkHeaderTextView, "search.navTitle")
        styleManager.setBackground(view, "search.rootViewBkg")

        adjustUi(view, styleManager, headerContainer)

        // setup list
        recyclerView = view.findViewById<View>(R.id.recyclerView) as RecyclerView
        recyclerView.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)



        // The title from the remote config replaces the layout text only when it is set.
        val bookMarksTitle = App.getFirebaseDataHolder().config.settingsBookmarksTitle
        if (bookMarksTitle != null) {
            bookMarkHeaderTextView.text = bookMarksTitle
        }

        // Every back stack change triggers a refetch, so bookmarks removed in an opened article
        // disappear on return. The listener is added on each onCreateView and removed with the view.
        naActivity().supportFragmentManager.addOnBackStackChangedListener(backStackListener)

        return view
    }

    private fun adjustUi(view: View, manager: StyleManager, headerContainer: View) {
        val backButton = view.findViewById<ImageView>(R.id.ivBack)
        // Opened from another screen: show the back button and header, tinted with the style color
        // when one is defined.
        if (!openedFromBottomNavigation) {
            backButton.visibility = View.VISIBLE
            headerContainer.visibility = View.VISIBLE
            val color: Number? = manager.color("search.background")
            if (color != null) {
                backButton.setColorFilter(color.toInt(), PorterDuff.Mode.SRC_IN)
            }
            backButton.setOnClickListener {
                naActivity().goBack()
            }
        } else {
            // Opened from the bottom navigation: GONE also removes the header's space from the
            // layout.
            backButton.visibility = View.GONE
            headerContainer.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        TrackingUtils.trackScreenView("BookmarkFragment")
        // Refetch on each resume, so the list matches bookmarks changed elsewhere.
        fetchBookMarks()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A new presenter is created on each attach and released in onDetach.
        presenter = BookmarksPresenter()
        presenter!!.attach(this)
    }

    override fun onBookmarksAvailable(list: List<ArticleCard>) {
        // When the article ids are unchanged, the current adapter stays in place and no rebuild
        // happens.
        if (isListRefreshRequired(list)) {
            val bookmarksFragmentHelper = BookmarksFragmentHelper()
            adapter = bookmarksFragmentHelper.onBookmarksAvailable(list, context) { view ->
                val position = view.tag as Int
                currentBookmarkList?.let {
                    openArticle(position, currentBookmarkList!!)
                }
            }
            adapter!!.setConfig()
            // Setting a new adapter redraws the list.
            recyclerView.adapter = adapter
            adapter!!.notifyDataSetChanged()
        }
    }

    private fun openArticle(articlePosition: Int, list: List<ArticleCard>) {
        val naBaseActivity: NABaseActivity? = activity as BaseActivity?
        val articleCard = list[articlePosition]
        // "Merkliste" is passed as the source label both here and to tracking below.
        naBaseActivity?.openFragmentBottomInBottomOut(
            ArticleFragment.newInstance(
                articleCard,
                "Merkliste"
            )
        )
        // Records that a bookmarked article was opened.
        App.getComponent().getDataModule().getTrackingRepository()
            .trackBookmark(
                TrackingRepository.BookmarkTrackEvent.OPEN_BOOKMARKED_ARTICLE,
                articleCard,
                "Merkliste"
            )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, the listener would keep calling fetchBookMarks after the view is gone.
        naActivity().supportFragmentManager.removeOnBackStackChangedListener(backStackListener)
    }

    override fun onDetach() {
        super.onDetach()
        if (presenter != null) presenter!!.detach()
    }

    private fun fetchBookMarks() {
        // Each call posts its own delayed fetch, so a resume plus a back stack change gives two
        // fetches; the second one then finds the same list and does not rebuild.
        BaseFragment.uiHandler.postDelayed({
            // Checked when the post runs, so a fragment detached during the 500 ms delay does not
            // fetch.
            if (activity != null) {
                listFetchedAtleastOneTime = true
                presenter?.fetchBookmarks()
            }
        }, 500)
    }

    /**
     * Returns true and stores newList when no list is stored yet, the sizes differ, or any stored
     * article id is missing from newList. Example: stored [A,B] and new [B,A] gives false, so a
     * change of order alone does not refresh. Stored [A,B] and new [A,C] gives true, because B is
     * not found.
     */
    private fun isListRefreshRequired(newList: List<ArticleCard>): Boolean {
        var isRefreshRequired = false
        currentBookmarkList?.run {
            if (currentBookmarkList!!.size != newList.size) {
                isRefreshRequired = true
                Timber.d("Different size lists. need to refresh")
            } else {
                Timber.d("Lists has same size. need to check the article ids")
                for (article in currentBookmarkList!!) {
                    var articleMatchFound = false
                    // Once a difference is found, the inner scan is skipped for the remaining
                    // articles.
                    if (!isRefreshRequired)
                        for (articleNew in newList) {
                            if (articleNew.articleId.equals(article.articleId))
                                articleMatchFound = true
                        }

                    if (!isRefreshRequired && !articleMatchFound) {
                        isRefreshRequired = true
                        Timber.d("Lists are different. need to refresh")
                    }
                }
                if (!isRefreshRequired) Timber.d("Lists are same. No need to refresh")
            }
        }
        // The first result always refreshes, even when it is empty.
        if (currentBookmarkList == null) {
            Timber.d("current list was empty. Need to refresh")
            isRefreshRequired = true
        }

        // newList is stored only on refresh, so the click handler's indices stay tied to the
        // adapter being shown.
        if (isRefreshRequired) currentBookmarkList = newList
        return isRefreshRequired
    }

}
