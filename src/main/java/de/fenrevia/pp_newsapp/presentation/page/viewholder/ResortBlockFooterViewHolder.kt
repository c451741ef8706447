/*
 * Renders the footer below a ressort block as a tappable "more" label. setup builds the label from
 * a configured template and the ressort title, then applies the styles. It stores the model as the
 * tag of the clickable holder before attaching the listener, so a shared listener can read the
 * model back from the view.
 */
package de.fenrevia.pp_newsapp.presentation.page.viewholder

import android.view.View
import android.widget.TextView
import de.echo.newsapp.R
import de.fenrevia.pp_newsapp.App
import de.fenrevia.pp_newsapp.presentation.lib.ui.ParallaxViewHolder
import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.CellModel
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.ResortBlockFooterCell
import java.util.Locale

class ResortBlockFooterViewHolder(itemView: View) : ParallaxViewHolder(itemView), TeaserAdapter.BaseViewHolder<CellModel> {
    private val titleView: TextView = itemView.findViewById(R.id.titleView)
    private val titleHolder: View = itemView.findViewById(R.id.titleHolderResortBlockFooter)

    fun setup(model: ResortBlockFooterCell, clickListener: View.OnClickListener) {
        val data = App.getFirebaseDataHolder()
        // ressort title
        if (model.ressort.title == null) {
            titleView.text = ""
        } else {
            // Every {0} in the template is replaced by the upper-cased title. For example, "More
            // {0}" with "Sport" gives "More SPORT". Locale.ROOT keeps the case mapping the same on
            // any device language.
            titleView.text =
                data.config.ressortBlocksSettings.moreText.replace("{0}", model.ressort.title.uppercase(Locale.ROOT))
        }

        setStyles()
        // The tag is reset on every setup, so the listener always sees the current model when the
        // view is reused.
        titleHolder.tag = model
        titleHolder.setOnClickListener(clickListener)
    }

    private fun setStyles() {
        val manager = App.styleManager
        manager.applyStyle(titleView, "resort.moreBtn")
        manager.applyStyle(titleHolder, "resort.titleHolder")
        manager.setBackground(itemView, "resort.blockFooterBkg")
    }

    /**
     * Intentionally empty: the label and click handling are set only by setup.
     */
    override fun bindViewHolder(cell: CellModel?, position: Int, config: ConfigurationManager.RessortCellConfig?) {}

    override val parallaxImageId: Int
        get() = 0

}
