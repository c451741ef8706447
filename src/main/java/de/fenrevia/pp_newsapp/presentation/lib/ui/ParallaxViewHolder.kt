package de.fenrevia.pp_newsapp.presentation.lib.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import de.echo.newsapp.R
import java.util.Locale

/**
 * Base of the teaser list's view holders: names the cell's parallax image (0 for none) and
 * carries the teaser text size factor that TeaserAdapter sets from the article font size.
 */
abstract class ParallaxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * 1 stands for the Medium size. TeaserAdapter overwrites it before every bind.
     */
    @JvmField
    var factor: Float = 1f

    abstract val parallaxImageId: Int

    /**
     * Topics come from the backend with stray line breaks and blanks; they are shown on one line.
     * A missing topic gives an empty text.
     */
    fun normalizeTopic(topic: String?): String {
        if (topic == null) {
            return ""
        }
        // For example, "  Politik\n  Bund " becomes "Politik Bund".
        return topic.trim().replace(Regex("\\s+"), " ")
    }

    companion object {
        /**
         * Drawable for a card's teaserIcon, 0 (no image) for an unknown type.
         */
        @JvmStatic
        fun getTeaserIcon(type: String): Int {
            // Locale.ROOT keeps the match independent of the device language, for example under
            // Turkish casing rules for "i".
            return when (type.uppercase(Locale.ROOT)) {
                "GALLERY" -> R.drawable.ic_teaser_gallery
                "VIDEO" -> R.drawable.ic_teaser_video
                "PODCAST" -> R.drawable.ic_teaser_podcast
                "COMMENTS" -> R.drawable.ic_teaser_comments
                else -> 0
            }
        }
    }
}
