/*
 * Lists the twelve targets that DeeplinkHandler can produce from a link string.
 */
package de.fenrevia.pp_newsapp.deeplinking

enum class DeeplinkType {
    Home,
    OpenArticle,
    OpenLogin,
    OpenRegistration,
    OpenResort,
    OpenResortDropdown,
    OpenPushInbox,
    OpenBookmarks,
    OpenFontSize,
    OpenRegionSelection,
    OpenPushSettings,
    OpenPurchases
}
