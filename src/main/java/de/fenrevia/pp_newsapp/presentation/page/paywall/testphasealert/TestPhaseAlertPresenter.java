package de.fenrevia.pp_newsapp.presentation.page.paywall.testphasealert;

import android.content.res.Resources;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.presentation.model.testphase.alert.TestPhaseAlertViewModel;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Builds the trial alert texts from the day count and tells the view to close or open the shop.
 */
public class TestPhaseAlertPresenter {

    public final Resources resources;
    public final int daysLeft;

    public TestPhaseAlertView view;

    /**
     * Constructs the presenter.
     *
     * @param daysLeft int. Number of days left until trial expiration.
     */
    public TestPhaseAlertPresenter(final Resources resources, final int daysLeft) {
        this.resources = resources;
        this.daysLeft = daysLeft;
    }

    /**
     * Loading happens on every attach, so the expiry date is computed from the current day each
     * time the fragment starts.
     */
    public void attach(final TestPhaseAlertView view) {
        this.view = view;
        load();
    }

    /**
     * Requires an attached view; calling it before attach fails on the null view.
     */
    public final void load() {
        final ConfigurationManager.TrialAlertConfig trialAlertConfig = ConfigurationManager.createTrialAlertConfig();
        final String title = trialAlertConfig.getTrialAlertTitle();
        final String description; // Description depends on the days left
        final String descriptionDate; // Expiration date
        final String daysLeftCounter;
        {
            final String description_first = resources.getString(R.string.test_phase_alert_description_text);
            final String days = Integer.toString(daysLeft);
            final String placeholder = resources.getString(R.string.test_phase_alert_description_text_days_placeholder);
            // German singular for exactly one day, plural otherwise, including 0.
            final String daysXX = (daysLeft == 1) ? " Tag" : " Tagen";

            // Every occurrence of the placeholder is replaced by the number; the day word is
            // appended after the whole text. With 3 days it ends in "3" + " Tagen".
            description = description_first.replace(placeholder, days) + daysXX;
            // The date string already carries a leading and trailing space, so "am " gives a
            // double space before the day.
            descriptionDate = "am " + getDescriptionDate();
            daysLeftCounter = days;
        }
        final TestPhaseAlertViewModel vm = new TestPhaseAlertViewModel(title, description, descriptionDate, daysLeftCounter);
        view.draw(vm);
    }

    /**
     * Construct a string of a format " 31. August 2020 " from the date when daysLeft == 0 by adding
     * number representing daysLeft to the current date.
     *
     * @return String. Expiration date in format " 31. August 2020 ".
     */
    public final String getDescriptionDate() {
        // German locale fixes month names, so the result is German regardless of device language.
        DateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.GERMANY);
        // Get current date
        Date date = new Date();
        // Increment current date by number representing days left
        final Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Adding days rolls month and year over, e.g. 29 August plus 3 gives 1 September.
        c.add(Calendar.DATE, daysLeft);
        // formatted date putted to array of strings
        String[] formattedDate = dateFormat.format(c.getTime()).split(" ");
        // append '.' to day's number
        for (int i = 0; i < formattedDate.length; i++) {
            // Only the first part, the day number, gets a period: "31" becomes "31.".
            if (i == 0) {
                formattedDate[i] = formattedDate[i] + ".";
            }
        }
        // and create final string out of array of formatted date's parts
        StringBuilder str = new StringBuilder(" ");
        for (String part : formattedDate) {
            str.append(part).append(" ");
        }

        return str.toString();
    }

    public void detach() {
    }

    public void onClick(final Clickable clickable) {
        // Close and confirm both only dismiss the alert; unknown ids are ignored.
        switch (clickable.id) {
            case R.id.test_phase_alert_close_button:
            case R.id.test_phase_confirm_button:
                view.close();
                break;
            case R.id.test_phase_open_shop_button:
                view.openShop();
                break;
            default:
        }
    }

}
