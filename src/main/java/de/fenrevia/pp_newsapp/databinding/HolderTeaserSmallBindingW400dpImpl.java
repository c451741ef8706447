package de.fenrevia.pp_newsapp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Binding of layout-w400dp/holder_teaser_small: the same views and ids as the default layout.
 */
public class HolderTeaserSmallBindingW400dpImpl extends HolderTeaserSmallBindingImpl {

    /**
     * The wider layout variant is bound exactly like the default one, so this binding adds nothing
     * of its own.
     */
    public HolderTeaserSmallBindingW400dpImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
