package de.fenrevia.pp_newsapp.presentation.lib.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Teaser image of the list cells, loaded by Picasso into itself.
 */
public class ParallaxImageView extends AppCompatImageView {

    public ParallaxImageView(Context context) {
        super(context);
    }

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads the image cropped to the view's size. The scale type is reset because a recycled cell
     * may still have the one set for the fallback image.
     */
    public void setPicassoURi(String url, Drawable placeholder) {
        setScaleType(ScaleType.CENTER_CROP);
        // centerCrop in Picasso needs a target size, which fit() supplies once the view is
        // measured.
        RequestCreator request = Picasso.get().load(url).fit().centerCrop();
        if (placeholder != null) {
            request.placeholder(placeholder);
        }
        // Picasso cancels an earlier request into the same view, so a recycled cell does not
        // receive a stale image.
        request.into(this);
    }
}
