package de.fenrevia.pp_newsapp.presentation.page.article.bookmark

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import de.fenrevia.pp_newsapp.App
import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard

/**
 * Bookmarks kept on the device as JSON in the app preferences, newest first. Every call reads the
 * stored list, so all instances see the same bookmarks.
 */
class BookmarkService {

    fun getBookmarks(): List<ArticleBookmark> {
        val json = prefs().getStringSynchronously(KEY_BOOKMARKS, "")
        if (json.isEmpty()) {
            return emptyList()
        }
        // Gson can return null, for example for stored "null"; the list then counts as empty.
        return Gson().fromJson<List<ArticleBookmark>>(json, object : TypeToken<List<ArticleBookmark>>() {}.type)
            ?: emptyList()
    }

    fun isBookmarked(articleId: String?, articleUrl: String?): Boolean {
        return getBookmarks().any { matches(it, articleId, articleUrl) }
    }

    fun addArticle(ressortId: String?, articleCard: ArticleCard) {
        val bookmarks = getBookmarks().toMutableList()
        // Index 0 keeps newest first; a null ressortId is stored as "". Nothing checks for an
        // existing match, so adding the same article twice stores two entries.
        bookmarks.add(0, ArticleBookmark(ressortId.orEmpty(), System.currentTimeMillis(), articleCard))
        save(bookmarks)
    }

    fun removeArticle(articleId: String?, articleUrl: String?) {
        // Every matching bookmark goes, duplicates included; the list is written back even when
        // none matched.
        save(getBookmarks().filterNot { matches(it, articleId, articleUrl) })
    }

    /**
     * A bookmark matches by article id or by URL; push articles, for example, carry no id.
     */
    private fun matches(bookmark: ArticleBookmark, articleId: String?, articleUrl: String?): Boolean {
        // A bookmark read back without a card never matches.
        val card = bookmark.articleCard ?: return false
        // A null or empty id or URL never matches, so two cards lacking ids aren't taken as the
        // same.
        return (!articleId.isNullOrEmpty() && articleId == card.articleId)
                || (!articleUrl.isNullOrEmpty() && articleUrl == card.articleUrl)
    }

    private fun save(bookmarks: List<ArticleBookmark>) {
        prefs().putStringSynchronously(KEY_BOOKMARKS, Gson().toJson(bookmarks))
    }

    private fun prefs() = App.getComponent().dataModule.sharedPreferencesModule

    private companion object {
        const val KEY_BOOKMARKS = "bookmarks"
    }
}
