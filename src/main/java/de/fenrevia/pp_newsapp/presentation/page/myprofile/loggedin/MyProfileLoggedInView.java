package de.fenrevia.pp_newsapp.presentation.page.myprofile.loggedin;

import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigUserAccountDefinition;

import java.util.List;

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

    /**
     * Draws the headline, the badge and one tagged row per option.
     */
    void showProfile(String headline, String badge, List<FirebaseConfigUserAccountDefinition.Option> options);
}
