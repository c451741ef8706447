/*
 * Loads bookmarks for a BookmarksView and answers bookmark questions for other code. The companion
 * keeps one BookmarkService shared by all presenters and reads bookmark settings from the remote
 * config. When the config or its settings are null, it falls back to bookmarks disabled, an empty
 * message and a limit of 50. attach must be called before fetchBookmarks, or the results are
 * dropped.
 */
package de.fenrevia.pp_newsapp.presentation.page.article.bookmark

import de.fenrevia.pp_newsapp.App
import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard

import timber.log.Timber

class BookmarksPresenter() {
    private var view: BookmarksView? = null
    fun attach(view: BookmarksView?) {
        this.view = view
    }

    fun detach() {}

    companion object {
        /**
         * Shared by every presenter and by the companion helpers.
         */
        private val bookmarkService =  BookmarkService()

        fun isBookMarkEnabled(): Boolean {
            val firebaseDataHolder = App.firebaseDataHolder
            if (firebaseDataHolder != null) {
                val config = firebaseDataHolder.config
                if (config != null) {
                    val settings = config.bookmarkSettings
                    if (settings != null) {
                        return settings.enabled
                    }
                }
            }

            return false
        }

        fun getMaxItemReachedMessage(): String {
            val firebaseDataHolder = App.firebaseDataHolder
            if (firebaseDataHolder != null) {
                val config = firebaseDataHolder.config
                if (config != null) {
                    val settings = config.bookmarkSettings
                    if (settings != null) {
                        settings.maxBookmarkCountReachedHintText?.let {
                            // Example: hint "max {0} bookmarks" with a limit of 50 becomes "max 50
                            // bookmarks".
                            return it.replace("{0}", "${maxBookmarkCount()}")
                        }
                    }
                }
            }

            return ""
        }
        fun maxBookmarkCount(): Int {
            val firebaseDataHolder = App.firebaseDataHolder
            if (firebaseDataHolder != null) {
                val config = firebaseDataHolder.config
                if (config != null) {
                    val settings = config.bookmarkSettings
                    if (settings != null) {
                        return settings.maxBookmarkCount
                    }
                }
            }
            return 50 // by default max 50
        }
        fun canAddBookMarks(): Boolean {
            // Example: with 49 stored and a limit of 50 this returns true; with 50 stored it
            // returns false.
            return getBookMarksList().size < maxBookmarkCount()
        }

        fun getBookMarksList() : List<ArticleBookmark> {
            return bookmarkService.getBookmarks()
        }

        fun isArticleBookmarked(articleId: String, articleUrl: String): Boolean
        {
            return bookmarkService.isBookmarked(articleId, articleUrl)
        }
    }

    fun fetchBookmarks() {
        val bookmarks = getBookMarksList()
        val bookmarksArticles  = ArrayList<ArticleCard>()
        // An empty store also reaches the view, so the fragment still clears or builds its list.
        if (bookmarks.isEmpty()) {
            view?.onBookmarksAvailable(bookmarksArticles)
            Timber.d("BookMark List is empty")
        } else {
            for (item in bookmarks){
                // Bookmarks without a card are dropped, so the view can receive fewer items than
                // are stored.
                if(item.articleCard != null)
                bookmarksArticles.add(item.articleCard)
            }
            view?.onBookmarksAvailable(bookmarksArticles)
        }

    }
}
