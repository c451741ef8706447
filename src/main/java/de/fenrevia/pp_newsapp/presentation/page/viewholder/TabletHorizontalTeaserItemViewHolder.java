/*
 * Binds one small teaser cell in the tablet horizontal layout, on top of the shared teaser
 * binding, and adds a label badge, gallery, video and podcast icons, and a details text sized to
 * the space the title leaves. The constructor finds the views once and tints the icon backgrounds
 * from the style color. bindViewHolder runs the base binding first, and that binding calls the
 * overridden bindTitleView and bindDetailsView. Only then do the label and icon bindings run. The
 * details line limit is set later, just before the next draw, once the title has been laid out.
 */
package de.fenrevia.pp_newsapp.presentation.page.viewholder;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.CellModel;
import de.fenrevia.pp_newsapp.util.Util;

/**
 * The title and details fields here are looked up by the same ids as the base class fields, so
 * both sets refer to the same views.
 */
public class TabletHorizontalTeaserItemViewHolder extends TeaserItemViewHolder {
    public final TextView articlemarker;
    public final ImageView galleryImageView;
    public final ImageView videoImageView;
    public final ImageView podcastImageView;
    public final TextView title;
    public final TextView details;
    /**
     * Holds showDetails. A label that is present is shown VISIBLE when this is true and INVISIBLE
     * when false, so its space is kept either way.
     */
    public final boolean labelVisible;

    public TabletHorizontalTeaserItemViewHolder(TeaserAdapter teaserAdapter, ViewGroup viewGroup,
                                                ViewDataBinding binding, boolean showDetails) {
        super(teaserAdapter, viewGroup, binding, showDetails);
        articlemarker = itemView.findViewById(R.id.articlemarker);
        // All three icons share the id ivChar, so each one is looked up inside its own container.
        // bindGalleryIconView toggles those containers.
        galleryImageView = itemView.findViewById(R.id.vGallery).findViewById(R.id.ivChar);
        podcastImageView = itemView.findViewById(R.id.vPodcast).findViewById(R.id.ivChar);
        videoImageView = itemView.findViewById(R.id.vVideo).findViewById(R.id.ivChar);
        title = itemView.findViewById(R.id.title);
        details = itemView.findViewById(R.id.details);

        // The style color is optional. When it is null, the layout's own icon background colors
        // stay.
        Integer resortCharBkg = App.styleManager.color("resort.characteristicBkg");
        if (resortCharBkg != null) {
            // All three lookups come before any setColor. If one background is not layered as
            // getBkg expects, none of the icons is tinted, and the holder is still built.
            try {
                GradientDrawable resortCharBkgDrawable = getBkg(galleryImageView.getBackground());
                GradientDrawable resortCharBkgDrawable1 = getBkg(podcastImageView.getBackground());
                GradientDrawable resortCharBkgDrawable2 = getBkg(videoImageView.getBackground());
                resortCharBkgDrawable.setColor(resortCharBkg);
                resortCharBkgDrawable1.setColor(resortCharBkg);
                resortCharBkgDrawable2.setColor(resortCharBkg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        articlemarker.setMaxLines(1);
        labelVisible = showDetails;

        // INVISIBLE rather than GONE keeps the label's space, so the layout stays the same with or
        // without details.
        if (!showDetails) {
            articlemarker.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the second layer (index 1) of a layered background, which is the part that gets
     * recolored. It throws when the background or that layer is of an unexpected type.
     */
    public GradientDrawable getBkg(Drawable backgroundDrawable) {
        if (!(backgroundDrawable instanceof LayerDrawable)) {
            throw new RuntimeException("View's drawable is not a LayerDrawable");
        }
        Drawable layer1Drawable = ((LayerDrawable)backgroundDrawable).getDrawable(1);
        if (!(layer1Drawable instanceof GradientDrawable)) {
            throw new RuntimeException("View's drawable is not a GradientDrawable");
        }
        return (GradientDrawable)layer1Drawable;
    }

    @Override
    public void bindViewHolder(CellModel article, int position, ConfigurationManager.RessortCellConfig config) {
        // The super call runs this class's bindTitleView and bindDetailsView overrides, so the
        // title limit and the pre-draw listener are set up inside it.
        super.bindViewHolder(article, position, config);
        bindLabelView(article, config);
        bindGalleryIconView(article);
    }


    public final void bindLabelView(CellModel article, ConfigurationManager.RessortCellConfig config) {
        // A null or empty label removes the badge with GONE, so it takes no space.
        if (article.getLabel() != null && !article.getLabel().isEmpty()) {
            articlemarker.setText(article.getLabel());
            articlemarker.setVisibility(labelVisible ? View.VISIBLE : View.INVISIBLE);
            App.styleManager.applyStyle(articlemarker, Util.isTablet() ? "resort.tabletTeaserSmallLabel" : "resort.teaserSmallLabel");
            // Only the DEFAULT and EMPHASIZED styles show a badge, each with its own background
            // tint through SRC_IN. Any other style hides the badge even when it has text.
            if (article.getLabelStyle() == CellModel.LABELSTYLE.DEFAULT) {
                Integer resortDefColor = App.styleManager.color("resort.labelColorDefault");
                if (resortDefColor != null) {
                    articlemarker.getBackground().setColorFilter(resortDefColor, PorterDuff.Mode.SRC_IN);
                }
            } else if (article.getLabelStyle() == CellModel.LABELSTYLE.EMPHASIZED) {
                Integer resortEmphasizedColor = App.styleManager.color("resort.labelColorEmphasized");
                if (resortEmphasizedColor != null) {
                    articlemarker.getBackground().setColorFilter(resortEmphasizedColor, PorterDuff.Mode.SRC_IN);
                }
            } else {
                articlemarker.setVisibility(View.GONE);
            }
        } else {
            articlemarker.setVisibility(View.GONE);
        }
    }

    /**
     * Each container is shown on its own meta flag, so several icons can be visible at once. The
     * images are set again on every bind.
     */
    public final void bindGalleryIconView(CellModel article) {
        View galleryView = (View) galleryImageView.getParent();
        galleryView.setVisibility(article.hasMeta(TeaserAdapter.articleMeta.GALLERY) ? View.VISIBLE : View.GONE);

        View videoView = (View) videoImageView.getParent();
        videoView.setVisibility(article.hasMeta(TeaserAdapter.articleMeta.VIDEO) ? View.VISIBLE : View.GONE);

        View podcastView = (View) podcastImageView.getParent();
        podcastView.setVisibility(article.hasMeta(TeaserAdapter.articleMeta.PODCAST) ? View.VISIBLE : View.GONE);

        galleryImageView.setImageResource(R.drawable.cell_gallery);
        videoImageView.setImageResource(R.drawable.cell_play);
        podcastImageView.setImageResource(R.drawable.cell_podcast);
    }

    @Override
    public void bindTitleView(CellModel article) {
        super.bindTitleView(article);
        // Replaces the base class limit, which depends on font scale and device, with a fixed 4
        // lines.
        title.setMaxLines(4);
    }

    @Override
    public void bindDetailsView(CellModel article) {
        super.bindDetailsView(article);
        // The title's line count is only known after layout, so the details limit is deferred
        // until just before the next draw.
        title.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first, so it runs once per bind and does not
                        // pile up on recycled views.
                        title.getViewTreeObserver().removeOnPreDrawListener(this);
                        int lineCount = title.getLineCount();

                        // Title and details together fill about six lines. A 2-line title gives
                        // details 4 lines. Any other count, such as 0 or 4 lines, falls through to
                        // 1.
                        int detailsMaxLines = 1;
                        switch (lineCount) {
                            case 1:
                                detailsMaxLines = 5;
                                break;
                            case 2:
                                detailsMaxLines = 4;
                                break;
                            case 3:
                                detailsMaxLines = 3;
                                break;
                        }

                        details.setMaxLines(detailsMaxLines);
                        // Returning true lets the pending draw go ahead with the new limit.
                        return true;
                    }
                }
        );

    }
}
