/*
 * Binds a teaser banner cell: an image card whose tap goes to the adapter's click listener, with
 * the cell position stored as the view tag. The constructor inflates the layout, tints the card
 * shadows on API 28 and later, and keeps the adapter's listener only through a weak reference.
 * bindViewHolder loads the image URL chosen for tablet or phone, or shows a bundled fallback
 * drawable when there is no URL.
 */
package de.fenrevia.pp_newsapp.presentation.page.viewholder;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.presentation.lib.ui.ParallaxImageView;
import de.fenrevia.pp_newsapp.presentation.lib.ui.ParallaxViewHolder;
import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.CellModel;
import de.fenrevia.pp_newsapp.util.Util;

import java.lang.ref.WeakReference;

/**
 * ViewHolder für die Teaser-Banner
 */
public class BannerViewHolder extends ParallaxViewHolder implements TeaserAdapter.BaseViewHolder<CellModel>  {

    public final View imagecontainer;
    public final ParallaxImageView imageView;
    public final WeakReference<View.OnClickListener> onClickListenerWeakReference;

    /** Konstruktor */
    @SuppressLint("ResourceAsColor")
    public BannerViewHolder(final TeaserAdapter teaserAdapter, final ViewGroup viewGroup) {
        super(teaserAdapter.mInflator.inflate(R.layout.holder_teaser_banner, viewGroup, false));
        final CardView cardView = itemView.findViewById(R.id.card);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // These calls get the colors resolved from the resource ids.
            cardView.setOutlineAmbientShadowColor(itemView.getContext().getColor(R.color.cardAmbientShadow));
            cardView.setOutlineSpotShadowColor(itemView.getContext().getColor(R.color.cardSpotShadow));
        }

        imagecontainer = itemView.findViewById(R.id.imagecontainer);
        imageView = itemView.findViewById(R.id.articleImage);

        // Held weakly, so get() can return null once the listener has been collected; the cell
        // then gets no click handler on the next bind.
        onClickListenerWeakReference = new WeakReference<>(teaserAdapter.onClickListener);
    }

    /** Zustandsinitialisierung für die Anzeige im Cursor  */
    @Override
    public void bindViewHolder(final CellModel data, int position, ConfigurationManager.RessortCellConfig ressortCellConfig) {

        // Set Click Handling
        itemView.setTag(position);
        // The position tag is set before the listener is attached, so it is in place whenever a
        // click is delivered.
        itemView.setOnClickListener(onClickListenerWeakReference.get());

        final String imageURL = data.getImageURL(Util.isTablet());

        // A null or empty URL shows the fallback drawable; the image container is made visible in
        // both branches.
        if (imageURL != null && !imageURL.isEmpty()) {
            imagecontainer.setVisibility(View.VISIBLE);
            imageView.setPicassoURi(imageURL, null);
        } else {
            imagecontainer.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.feed_fallback_img);
        }
    }

    /** Image des Viewholders */
    @Override
    public int getParallaxImageId() {
        // Returns the id of the article image view in this layout, the same view that
        // bindViewHolder loads.
        return R.id.articleImage;
    }
}
