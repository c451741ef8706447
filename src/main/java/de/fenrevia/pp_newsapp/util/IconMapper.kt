package de.fenrevia.pp_newsapp.util

import android.content.Context
import android.view.MenuItem
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import de.echo.newsapp.R

/**
 * Maps the icon names of the remote tab bar configuration to drawables. An unknown or missing
 * name gets the home icon, as an unknown tab type becomes a home tab.
 */
object IconMapper {

    private val icons = mapOf(
        "home" to R.drawable.ic_tab_home,
        "account" to R.drawable.ic_tab_account,
        "webview" to R.drawable.ic_tab_webview,
        "bookmarks" to R.drawable.ic_tab_bookmarks,
        "fontSize" to R.drawable.ic_tab_font_size,
        "region" to R.drawable.ic_tab_region,
        "ressort" to R.drawable.ic_tab_ressort
    )

    /**
     * A null name also gets the home icon, because the map has no null key.
     */
    fun getIconHandler(icon: String?): IconHandler = IconHandler(icons[icon] ?: R.drawable.ic_tab_home)

    class IconHandler(@DrawableRes private val iconResId: Int) {
        fun setIcon(item: MenuItem, context: Context) {
            // Resolved on each call through the given context, so the drawable follows that
            // context's resources and theme.
            item.icon = ContextCompat.getDrawable(context, iconResId)
        }
    }
}
