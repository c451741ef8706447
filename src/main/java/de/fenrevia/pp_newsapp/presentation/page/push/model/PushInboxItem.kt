/*
 * Holds one push inbox entry as read-only values; only text and imageUrl may be null.
 */
package de.fenrevia.pp_newsapp.presentation.page.push.model

class PushInboxItem(
    val id: String,
    val date: String,
    val title: String,
    val text: String?,
    val imageUrl: String?,
    val url: String,
    val customData: Map<Any, Any>,
    val appBanner: String
) {
    override fun toString(): String {
        // The nullable fields are printed without quotes, so a missing value shows as null.
        return "PushInboxItem(id='$id', date='$date', title='$title', text=$text, imageUrl=$imageUrl, url='$url', customData=$customData) appBanner=$appBanner"
    }
}
