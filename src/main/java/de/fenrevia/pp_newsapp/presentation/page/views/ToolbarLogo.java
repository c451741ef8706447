/*
 * A toolbar view holding a logo image and a hidden progress spinner inside a linear layout. The
 * constructor builds both children and loads the bundled logo. setOnClickListener both forwards
 * the listener to the spinner and subscribes to the main view model's refresh state. For that
 * reason, setFragmentActivity must be called before any listener is set, and the activity's
 * lifecycle bounds the subscription.
 */
package de.fenrevia.pp_newsapp.presentation.page.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import de.fenrevia.pp_newsapp.R;
import de.fenrevia.pp_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.pp_newsapp.util.LayoutUtils;

public class ToolbarLogo extends LinearLayout {

    public ImageView imageView;
    public ProgressBar progressBar;

    public FragmentActivity fragmentActivity;

    public ToolbarLogo(Context context, AttributeSet attrs) {
        super(context, attrs);

        imageView = new ImageView(context);
        LayoutParams imageParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageParam.gravity = Gravity.CENTER;
        imageView.setLayoutParams(imageParam);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);
        LayoutParams containerParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerParam.gravity = Gravity.CENTER;

        // addView with containerParam replaces the wrap-content params set on the image above, so
        // the image fills the layout's width.
        addView(imageView, containerParam);

        progressBar = new ProgressBar(context);
        addView(progressBar);
        progressBar.setVisibility(View.GONE);

        setImage(null);
    }

    // the logo is swapped for the progress spinner while a page refresh is running
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        progressBar.setOnClickListener(l);

        // Each call adds another observer on the same activity. The state must be exactly DONE to
        // show the logo; any other value shows the spinner.
        MainViewModel mainViewModel = ViewModelProviders.of(fragmentActivity).get(MainViewModel.class);
        Observer<String> logoImageLiveData = state ->{
            if( state.equals("DONE")){
                imageView.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
            }
            else {
                imageView.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
            }
        };
        mainViewModel.refreshPageActionLiveData.observe(fragmentActivity, logoImageLiveData);
    }

    public void setImage(String url) {

        // Always loads the bundled logo and centers it, overriding the FIT_XY scale set in the
        // constructor.
        Drawable imageDefault = LayoutUtils.getVectorGraphic( R.mipmap.logo_doku, getContext());
        imageView.setImageDrawable(imageDefault);

        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    public void setFragmentActivity(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }
}
