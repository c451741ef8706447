package de.fenrevia.pp_newsapp.purchase

/**
 * Decides which texts, logo, tracking names and button behaviour AlertBanner uses.
 */
enum class MainBannerAction {
    /// In this case, the user is asked to write an email to support
    WRITE_EMAIL_AFTER_AZ_UPDATE,
    /// In this case the user is advised to install the app available on Google play
    REDIRECT_TO_WK_INSTALLATION
}
