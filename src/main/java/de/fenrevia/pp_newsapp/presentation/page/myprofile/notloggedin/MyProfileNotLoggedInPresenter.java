/*
 * Drives the not-logged-in profile page. On attach it builds a view model from the not-logged-in
 * configuration and draws it, and it turns a tap on the login button into opening the login page.
 */
package de.fenrevia.pp_newsapp.presentation.page.myprofile.notloggedin;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.presentation.model.myprofile.MyProfileNotLoggedInViewModel;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;

public class MyProfileNotLoggedInPresenter {

    public MyProfileNotLoggedInView view;

    public void attach(MyProfileNotLoggedInView view) {
        this.view = view;
        loadStylesAndConfigs();
    }

    public final void loadStylesAndConfigs() {
        view.draw(
                new MyProfileNotLoggedInViewModel(ConfigurationManager.createMyAccountNotLoggedInConfig())
        );
    }

    public void detach() {
    }

    public void onClick(Clickable item) {
        // Clicks from any other view are ignored.
        if (item.id == R.id.my_profile_not_logged_login_button) {
            view.openLoginFragment();
        }
    }
}
