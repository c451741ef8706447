/*
 * Feeds a RecyclerView from the cells of a ConfigurationRessortViewModel. setData replaces the
 * backing list and rebinds every row. Each row is bound by a ConfigurationResortHolder, which
 * receives this adapter and the caller's click listener.
 */
package de.fenrevia.pp_newsapp.presentation.page.configurations

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.fenrevia.pp_newsapp.presentation.page.livedata.nolivedata.ConfigurationRessortViewModel
import de.fenrevia.pp_newsapp.presentation.page.viewholder.ConfigurationResortHolder
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.ConfigurationRecyclerModel

class RecycleConfigurationAdapter(
    context: Context?, private val clickListener: View.OnClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    lateinit var mInflator: LayoutInflater

    private val mList: MutableList<ConfigurationRecyclerModel> = mutableListOf()

    init {
        mInflator = LayoutInflater.from(context)
    }

    /**
     * Returns the live backing list under a read-only type, so later setData calls show through
     * it.
     */
    fun getmList(): List<ConfigurationRecyclerModel> {
        return mList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ConfigurationResortHolder(this, parent, clickListener)
    }

    /**
     * The cast cannot fail, because onCreateViewHolder only creates ConfigurationResortHolder
     * instances.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = mList[position]
        (holder as ConfigurationResortHolder)
            .apply {
                setStyles(model.isUserSelection)
                bindViewHolder(
                    model,
                    position,
                    null,
                )
            }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun setData(configurationRessortViewModel: ConfigurationRessortViewModel?) {
        mList.clear()
        // A null view model or null cells leaves the list empty, so getItemCount returns 0.
        configurationRessortViewModel?.let {
            it.cells?.let {
                mList.addAll(it)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * A single row type, matching the one holder class created above.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onClick(v: View) {
    }

}
