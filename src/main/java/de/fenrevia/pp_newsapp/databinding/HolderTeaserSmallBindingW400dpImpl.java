package de.fenrevia.pp_newsapp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.echo.newsapp.R;

public class HolderTeaserSmallBindingW400dpImpl extends HolderTeaserSmallBinding  {

    /**
     * Same slot layout as the default small-teaser binding, for the w400dp resource version.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.card, 3);
        sViewsWithIds.put(R.id.imageholder, 4);
        sViewsWithIds.put(R.id.miniteaser_image_holder, 5);
        sViewsWithIds.put(R.id.articleImage, 6);
        sViewsWithIds.put(R.id.plusicon, 7);
        sViewsWithIds.put(R.id.plusiconBlock, 8);
        sViewsWithIds.put(R.id.textholder, 9);
        sViewsWithIds.put(R.id.teaser, 10);
        sViewsWithIds.put(R.id.title, 11);
    }
    @NonNull
    public final android.widget.FrameLayout mboundView0;
    @NonNull
    public final android.widget.RelativeLayout mboundView1;
    @NonNull
    public final android.widget.RelativeLayout mboundView2;

    public HolderTeaserSmallBindingW400dpImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The value 12 is the array size: the root, two unnamed containers and nine id-mapped
        // views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
    }
    public HolderTeaserSmallBindingW400dpImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The array slots must match the id table above, or the casts fail at runtime.
        super(bindingComponent, root, 0
            , (de.fenrevia.pp_newsapp.presentation.lib.ui.ParallaxImageView) bindings[6]
            , (com.google.android.material.card.MaterialCardView) bindings[3]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.TextView) bindings[11]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clearing the tags on the root and unnamed views keeps them from being looked up again as
        // bound views.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.RelativeLayout) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the invalidate-all bit and 0x1 the variable bit. Either one triggers the
                // visibility update.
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
        // 1 is the id of the ressortBlockEnabled variable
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
            // Set under the lock because executeBindings reads and clears the flags at the same
            // time.
            mDirtyFlags |= 0x1L;
        }
        // The value 1 is the same variable id that setVariable checks.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The flags are copied and cleared in one locked step, so a change made during binding
            // waits for the next pass.
            mDirtyFlags = 0;
        }
        Boolean ressortBlockEnabled = mRessortBlockEnabled;
        int mboundView1Visibility = 0;
        int mboundView2Visibility = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxRessortBlockEnabled = false;

        // The mask 0x3 covers the variable bit and the invalidate-all bit.
        if ((dirtyFlags & 0x3L) != 0) {



                    // read androidx.databinding.ViewDataBinding.safeUnbox(ressortBlockEnabled)
                    androidxDatabindingViewDataBindingSafeUnboxRessortBlockEnabled = androidx.databinding.ViewDataBinding.safeUnbox(ressortBlockEnabled);
                if((dirtyFlags & 0x3L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxRessortBlockEnabled) {
                            // These higher bits are only set on the local copy and never read
                            // afterwards.
                            dirtyFlags |= 0x8L;
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                            dirtyFlags |= 0x10L;
                    }
                }
                    // The two containers are always opposites. Null or false shows container 1,
                    // and true shows container 2.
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
