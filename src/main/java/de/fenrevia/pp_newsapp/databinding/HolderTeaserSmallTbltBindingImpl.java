/*
 * Concrete binding for the tablet small teaser: it captures the layout's six views and, on each
 * rebind, turns ressortBlockEnabled into the visibility of two RelativeLayouts so that exactly one
 * of them shows. The setter and invalidateAll set bits in mDirtyFlags under a lock and request a
 * rebind. executeBindings later takes and clears those bits, and applies the views only when the
 * variable bit or the invalidate-all bit is set.
 */
package de.fenrevia.pp_newsapp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.echo.newsapp.R;

public class HolderTeaserSmallTbltBindingImpl extends HolderTeaserSmallTbltBinding  {

    /**
     * Maps layout ids to slots in the bindings array: card, plusicon and plusiconBlock go to slots
     * 3, 4 and 5, while slots 0 to 2 hold the root and the two containers, which are not looked up
     * by id.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.card, 3);
        sViewsWithIds.put(R.id.plusicon, 4);
        sViewsWithIds.put(R.id.plusiconBlock, 5);
    }
    @NonNull
    public final android.widget.FrameLayout mboundView0;
    @NonNull
    public final android.widget.RelativeLayout mboundView1;
    @NonNull
    public final android.widget.RelativeLayout mboundView2;

    public HolderTeaserSmallTbltBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root, the two containers and the three views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    public HolderTeaserSmallTbltBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.material.card.MaterialCardView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.RelativeLayout) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Marks everything pending, so the first executeBindings sets a visibility even if the
        // setter is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 stands for rebinding everything; executeBindings treats it like a
                // variable change because both bits fall inside mask 0x3.
                mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // Variable id 1 is ressortBlockEnabled; any other id is reported back as not handled.
        if (1 == variableId) {
            setRessortBlockEnabled((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRessortBlockEnabled(@Nullable Boolean RessortBlockEnabled) {
        this.mRessortBlockEnabled = RessortBlockEnabled;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // The views are not changed here; the new value reaches them only in executeBindings.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so there is no field change to react to.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags under the lock means a setter call made during this
            // pass sets a fresh bit and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Boolean ressortBlockEnabled = mRessortBlockEnabled;
        int mboundView1Visibility = 0;
        int mboundView2Visibility = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxRessortBlockEnabled = false;

        // Mask 0x3 covers the variable bit and the invalidate-all bit.
        if ((dirtyFlags & 0x3L) != 0) {



                    // read androidx.databinding.ViewDataBinding.safeUnbox(ressortBlockEnabled)
                    androidxDatabindingViewDataBindingSafeUnboxRessortBlockEnabled = androidx.databinding.ViewDataBinding.safeUnbox(ressortBlockEnabled);
                if((dirtyFlags & 0x3L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxRessortBlockEnabled) {
                            // These extra bits stay in the local copy; the check further down
                            // reads only mask 0x3.
                            dirtyFlags |= 0x8L;
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                            dirtyFlags |= 0x10L;
                    }
                }
                    // Example: true hides the first container and shows the second, while false or
                    // null does the reverse.
                    mboundView1Visibility = androidxDatabindingViewDataBindingSafeUnboxRessortBlockEnabled ? View.GONE : View.VISIBLE;
                    mboundView2Visibility = androidxDatabindingViewDataBindingSafeUnboxRessortBlockEnabled ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.mboundView1.setVisibility(mboundView1Visibility);
            this.mboundView2.setVisibility(mboundView2Visibility);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
