/*
 * Callback interface through which drawer logic drives its host screen. It draws a
 * DrawerViewModel, opens screens, browsers and the store, and reads values back from the host.
 * Three methods return something to the caller: the two tab titles and the current activity. All
 * the others are commands with no result.
 */
package de.fenrevia.pp_newsapp.presentation.page.drawer;

import android.os.Bundle;

import de.fenrevia.pp_newsapp.data.app.model.user.User;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseActivity;
import de.fenrevia.pp_newsapp.presentation.page.livedata.nolivedata.DrawerViewModel;

public interface DrawerView {

    void draw(DrawerViewModel model);
    void openInBrowser(String url);

    void setStagingOrLive(boolean on);

    void openRessortOrSubressort(Bundle data);
    void openBookmarksScreen(String title);

    void openPushInboxFragment();

    void openNotificationFragment();
    void openTracking();
    void openTitleSelection();

    void openConsentScreen();
    void hideKeyBoardOnMenuItemClicked();
    void openPurchaseFragment();
    void manageSubscriptions();
    void openInApp(String url, String title);
    String getSettingsTabTitle();
    String getRessortsTabTitle();
    BaseActivity getCurrentActivity();
    void forwardDrawerCloseAction();
    void changeSelectedTabBackground(String choice);
    void openSearch(String query);

    void openGooglePlayStore(String url);

    void openArticleFontSizeChangeScreen();

    void openPinAlert();
    void openLoginFragment(User data);
}
