/*
 * Holds the logic of the signed-in profile page. It builds the headline and badge, reads the
 * option list from the account config, and turns tapped rows into website, mail, phone or logout
 * actions on the view. attach must come before any other call, because it sets the view and
 * creates the CompositeDisposable that logout uses; detach disposes that container. Logout clears
 * saved data on an IO thread and reports back on the main thread.
 */
package de.fenrevia.pp_newsapp.presentation.page.myprofile.loggedin;

import android.content.Intent;
import android.text.TextUtils;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigUserAccountDefinition;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.MainViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class MyProfileLoggedInPresenter {

    public final MainViewModel mainViewModel;
    public MyProfileLoggedInView view;
    public final boolean userHasAbo;
    public final Map<String, String> userInAppPurchasesTitles;
    /**
     * Shown as the headline; the fragment passes the user name here.
     */
    public String welcomeText;

    /**
     * Recreated on every attach, because a disposed CompositeDisposable disposes anything added to
     * it afterwards.
     */
    public CompositeDisposable compositeDisposable;
    public MyProfileLoggedInPresenter(
            MainViewModel mainViewModel,
            String welcomeText,
            boolean userHasAbo,
            Map<String, String> userInAppPurchasesTitles
    ) {
        this.mainViewModel = mainViewModel;
        this.welcomeText = welcomeText;
        this.userHasAbo = userHasAbo;
        this.userInAppPurchasesTitles = userInAppPurchasesTitles;
    }

    public void attach(MyProfileLoggedInView view) {
        this.view = view;
        compositeDisposable = new CompositeDisposable();
        load();
    }

    public void detach() {
        compositeDisposable.dispose();
    }

    public void onClick(Clickable clickable) {
        if (clickable.id == R.id.layout_logged_in_option) {
            String tag = (String) clickable.tag;
            // For example, "phone--==--tel:123--==--Hotline" splits into action "phone", data
            // "tel:123" and title "Hotline". String.split drops trailing empty strings, so the
            // length checks fill any missing field with "".
            String[] tagArray = tag.split("--==--");

            String action = (tagArray.length > 0) ? tagArray[0] : "";
            String data = (tagArray.length > 1) ? tagArray[1] : "";
            String headlineTitle = (tagArray.length > 2) ? tagArray[2] : "";

            // An empty action means the row has nothing to do, so the tap is ignored.
            if (action != null && !action.isEmpty()) {
                openTarget(action, data, headlineTitle);
            }
        }
    }

    public final void openTarget(String action, String data, String headlineTitle) {
        switch (action) {
            case "logout":
                logout();
                break;
            case "mail":
                if (data != null && !data.isEmpty()) {
                    sendEmail(data);
                }
                break;
            case "phone":
                if (data != null && !data.isEmpty()) {
                    callNumber(data);
                }
                break;
            // Any action other than logout, mail or phone is treated as a link and opens data as a
            // URL. Mail, phone and links all need non-empty data.
            default:
                if (data != null && !data.isEmpty()) {
                    view.navigateToWebsite(data, headlineTitle);
                }
                break;
        }
    }

    public final void logout() {
        // The clearing runs asynchronously, so the current user is set to null right after it
        // starts, before onUserLoggedOut runs.
        clearSavedDataAndLoad();

        App.getComponent().getDataModule().getUserRepository().setCurrentUser(null);
    }

    public final void  clearSavedDataAndLoad() {
        compositeDisposable.add(
                App.getComponent().getDataModule().getUserUseCase().clearAllSavedData()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            () -> onUserLoggedOut(),
                            error -> onError(error)
                        )
        );
    }

    public final void onUserLoggedOut() {
        // Receivers of "refresh_user_settings" elsewhere in the app are told about the logout.
        // postValue(false) on the shared view model marks the drawer as closed and may be called
        // from any thread.
        App.getApplication().sendBroadcast(
                new Intent("refresh_user_settings")
        );
        mainViewModel.drawerOpenActionLiveData.postValue(false);
    }

    public final void onError(Throwable error) {
        // A failure while clearing is only printed; the view shows no message.
        error.printStackTrace();

    }

    public final void sendEmail(String data) {
        // Data is split on "&" into recipient, subject and message. For example,
        // "mailto:recipient&Hello&Text" gives recipient "recipient", subject "Hello" and message
        // "Text".
        String[] mailDataArray = data.split("&");

        String mailTo = (mailDataArray.length > 0) ? mailDataArray[0] : "";
        // Keeps what follows the first colon, dropping a scheme such as "mailto:". Without a
        // colon, indexOf returns -1, so substring(0) keeps the whole string.
        mailTo = mailTo.substring(mailTo.indexOf(":") + 1);
        String emailSubject = (mailDataArray.length > 1) ? mailDataArray[1] : "";
        String emailMessage = (mailDataArray.length > 2) ? mailDataArray[2] : "";

        view.sendEmail(mailTo, emailSubject, emailMessage);
    }

    public final void callNumber(String phoneNumber) {
        view.dialPhoneNumber(phoneNumber);
    }

    /**
     * The badge names the user's in-app purchases where there are any, otherwise whether the user
     * has an abo.
     */
    public final void load() {
        FirebaseConfigUserAccountDefinition userAccountDefinition = ConfigurationManager.createMyAccountLoggedInConfig().getUserAccountDefinition();
        String badge = App.getApplication().getString(userHasAbo ? R.string.my_profile_abo_badge : R.string.my_profile_no_abo_badge);
        // Purchase titles replace the badge only when userHasAbo is also true. For example, titles
        // with the values "Plus" and "Digital" give "Plus, Digital", in the map's iteration order.
        if (userHasAbo && userInAppPurchasesTitles != null && !userInAppPurchasesTitles.isEmpty()) {
            badge = TextUtils.join(", ", userInAppPurchasesTitles.values());
        }
        view.showProfile(welcomeText, badge, userAccountDefinition.options);
    }
}
