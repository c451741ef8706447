/*
 * Immutable wrapper that passes one MyAccountNotLoggedInConfig from ConfigurationManager to its
 * consumer unchanged.
 */
package de.fenrevia.pp_newsapp.presentation.model.myprofile;

import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;

public class MyProfileNotLoggedInViewModel {
    public final ConfigurationManager.MyAccountNotLoggedInConfig configAndStyles;

    public MyProfileNotLoggedInViewModel(ConfigurationManager.MyAccountNotLoggedInConfig configAndStyles) {
        this.configAndStyles = configAndStyles;
    }
}
