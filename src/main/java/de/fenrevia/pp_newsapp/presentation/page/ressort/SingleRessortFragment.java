/*
 * A RessortFragment subclass whose factory attaches the given bundle as arguments, but only when
 * it is non-null, so a null bundle leaves the fragment without arguments.
 */
package de.fenrevia.pp_newsapp.presentation.page.ressort;

import android.os.Bundle;

public class SingleRessortFragment extends RessortFragment {

    public static final String TAG = SingleRessortFragment.class.getSimpleName();

    public static SingleRessortFragment newInstance(Bundle args) {
        SingleRessortFragment fragment = new SingleRessortFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

}
