/*
 * Shows push inbox entries in a RecyclerView. setPushInboxItems stores the list.
 * onCreateViewHolder inflates the item layout and styles its views through App.styleManager.
 * onBindViewHolder then fills the date, title, text and image from the item at that position.
 * Tapping a row's card passes that item to the ItemClickListener given at construction.
 */
package de.fenrevia.pp_newsapp.presentation.page.push

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.card.MaterialCardView

import de.echo.newsapp.R
import de.fenrevia.pp_newsapp.App
import de.fenrevia.pp_newsapp.presentation.page.push.model.PushInboxItem

class PushInboxAdapter(private val itemClickListener: ItemClickListener) :
    RecyclerView.Adapter<PushInboxAdapter.PushInboxItemViewHolder>() {

    /**
     * Null until a list is set; getItemCount counts null as zero rows.
     */
    private var pushInboxItems: ArrayList<PushInboxItem>? = null

    /**
     * Only stores the reference and notifies no observers, so the new list appears once the caller
     * requests a refresh.
     */
    fun setPushInboxItems(pushInboxItems: ArrayList<PushInboxItem>?) {
        this.pushInboxItems = pushInboxItems
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PushInboxItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_push_inbox, parent, false)

        val dateTv = view.findViewById<TextView>(R.id.push_item_date)
        val titleTv = view.findViewById<TextView>(R.id.push_item_title)
        val detailsTv = view.findViewById<TextView>(R.id.push_item_details)
        val imageView = view.findViewById<ImageView>(R.id.push_item_image)
        val contentContainer = view.findViewById<View>(R.id.push_item_content_container)

        // Styling happens here, so it runs once per inflated view rather than on every rebind.
        App.styleManager.let { sm ->
            sm.applyStyle(dateTv, "pushInbox.date")
            sm.applyStyle(titleTv, "pushInbox.title")
            sm.applyStyle(detailsTv, "pushInbox.description")

            sm.setBackground(contentContainer, "pushInbox.itemContentBkg")
            sm.applyStyle(view, " pushInbox.cellContainer")
            sm.applyStyle(imageView, " pushInbox.cellImageView")
        }

        return PushInboxItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: PushInboxItemViewHolder, position: Int) {
        getNotification(position).apply {
            holder.date.text = date
            holder.title.text = title
            holder.details.text = text
            holder.image.setImageURI(imageUrl)

            // The listener is replaced on each bind, so a recycled card never keeps the previous
            // item's handler. The item is looked up again at click time using the bound position.
            holder.cardView.setOnClickListener {
                itemClickListener.onPushItemClicked(getNotification(position))
            }
        }
    }

    override fun getItemCount(): Int {
        return this.pushInboxItems?.size ?: 0
    }

    private fun getNotification(position: Int): PushInboxItem {
        // While the list is null, getItemCount reports 0, so the RecyclerView binds no row and the
        // assertion is not reached.
        return this.pushInboxItems!![position]
    }

    interface ItemClickListener {
        fun onPushItemClicked(pushItem: PushInboxItem)
    }

    class PushInboxItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView: MaterialCardView = itemView.findViewById(R.id.push_inbox_card_view)
        val date: TextView = itemView.findViewById(R.id.push_item_date)
        val title: TextView = itemView.findViewById(R.id.push_item_title)
        val image: SimpleDraweeView = itemView.findViewById(R.id.push_item_image)
        val details: TextView = itemView.findViewById(R.id.push_item_details)
    }
}
