/*
 * Shows the placeholder row for an empty bookmark list. setup tints the icon and styles both text
 * views from the style manager. It then fills the texts from the remote config's bookmark
 * settings. bindViewHolder does nothing, so the row is only styled and filled when setup is
 * called.
 */
package de.fenrevia.pp_newsapp.presentation.page.viewholder

import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import de.echo.newsapp.R
import de.fenrevia.pp_newsapp.App
import de.fenrevia.pp_newsapp.presentation.lib.ui.ParallaxViewHolder
import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.CellModel

class NoBookmarksViewHolder(itemView: View) : ParallaxViewHolder(itemView), TeaserAdapter.BaseViewHolder<CellModel> {
    private val titleView: TextView = itemView.findViewById(R.id.tvTitle)
    private val detailsView: TextView = itemView.findViewById(R.id.tvDetails)
    private val noBookmarksImageView: ImageView = itemView.findViewById(R.id.ivNoBookmarks)

    fun setup() {
        val firebaseDataHolder = App.getFirebaseDataHolder()
        val manager = App.styleManager
        // The color is optional. Without it, no color filter is applied to the icon.
        val iconColor: Number? = manager.color("bookmarks.noBookmarksIconColor")
        if (iconColor != null) {
            noBookmarksImageView.setColorFilter(iconColor.toInt(), PorterDuff.Mode.SRC_ATOP)
        }
        manager.applyStyle(titleView, "bookmarks.noBookmarksTitle")
        manager.applyStyle(detailsView, "bookmarks.noBookmarksSubtitle")

        // When the config has no bookmark settings, both texts keep whatever the layout or an
        // earlier setup put there.
        val settings = firebaseDataHolder.config.bookmarkSettings
        if (settings != null) {
            titleView.text = settings.noBookmarksTitle
            detailsView.text = settings.noBookmarksSubtitle
        }
    }

    override fun bindViewHolder(cell: CellModel?, position: Int, config: ConfigurationManager.RessortCellConfig?) {}

    override val parallaxImageId: Int
        get() = 0

}
