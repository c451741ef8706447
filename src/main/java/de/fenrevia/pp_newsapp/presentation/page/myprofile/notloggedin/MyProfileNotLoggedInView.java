/*
 * Contract the not-logged-in presenter uses to draw the page and open login.
 */
package de.fenrevia.pp_newsapp.presentation.page.myprofile.notloggedin;

import de.fenrevia.pp_newsapp.presentation.model.myprofile.MyProfileNotLoggedInViewModel;

public interface MyProfileNotLoggedInView {

    void draw(MyProfileNotLoggedInViewModel viewModel);

    void openLoginFragment();
}
