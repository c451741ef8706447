/*
 * Concrete binding for the card screen layout with no bound variables: it only locates views, so
 * rebinding does nothing beyond clearing the dirty flag.
 */
package de.fenrevia.pp_newsapp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.echo.newsapp.R;

public class FragmentMycardBindingImpl extends FragmentMycardBinding  {

    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array that mapBindings fills; slot 0 is
        // the root, which is why the slot count passed below is 7.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.progress_layout, 1);
        sViewsWithIds.put(R.id.navigation_header_container, 2);
        sViewsWithIds.put(R.id.navigation_back_click_area, 3);
        sViewsWithIds.put(R.id.navigation_header_text, 4);
        sViewsWithIds.put(R.id.webviewBottomPoint, 5);
        sViewsWithIds.put(R.id.mycard_webview, 6);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentMycardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }
    public FragmentMycardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are cast in the order of the base constructor's parameters, e.g. slot 6 becomes
        // the web view and slot 1 the progress layout; a slot holding another view type would
        // throw ClassCastException.
        super(bindingComponent, root, 0
            , (android.webkit.WebView) bindings[6]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[1]
            , (android.view.View) bindings[5]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag used while locating views, then tags the root with this binding so it can
        // be looked up from the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value marks a pending rebind; 0x1 is the only bit this class sets.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // With no variables declared, every id is reported as set and has no effect.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Nothing to bind, so only the pending state is cleared and hasPendingBindings turns
            // false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
