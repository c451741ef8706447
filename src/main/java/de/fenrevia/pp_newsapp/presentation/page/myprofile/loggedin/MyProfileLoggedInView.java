package de.fenrevia.pp_newsapp.presentation.page.myprofile.loggedin;

public interface MyProfileLoggedInView {

    /**
     * The title may be dropped by the implementation.
     */
    void navigateToWebsite(String targetUrl, String title);

    /**
     * Arguments are passed to the mail client as given, and empty ones are allowed.
     */
    void sendEmail(String recipient, String subject, String mailText);

    /**
     * Open Android Phone app pre-filled with [phoneNumber].
     */
    void dialPhoneNumber(String phoneNumber);
}
