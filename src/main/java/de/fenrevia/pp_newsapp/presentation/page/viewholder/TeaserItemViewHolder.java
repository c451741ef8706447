/*
 * Base holder for small teaser cells, with a phone and a tablet binding variant. The constructor
 * sets the ressort block flag and, where supported, the card shadow colors, then finds the views
 * and sets initial line limits. bindViewHolder fills the title, topic and details, applies styles,
 * stores the position for clicks, loads the image and sets the plus or teaser badges.
 * bindTitleView and bindDetailsView are hooks that subclasses extend. setStyles runs after both
 * hooks.
 */
package de.fenrevia.pp_newsapp.presentation.page.viewholder;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ViewDataBinding;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.databinding.HolderTeaserSmallBinding;
import de.fenrevia.pp_newsapp.databinding.HolderTeaserSmallTbltBinding;
import de.fenrevia.pp_newsapp.presentation.lib.ui.ParallaxImageView;
import de.fenrevia.pp_newsapp.presentation.lib.ui.ParallaxViewHolder;
import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.CellModel;
import de.fenrevia.pp_newsapp.util.Util;

public class TeaserItemViewHolder extends ParallaxViewHolder implements TeaserAdapter.BaseViewHolder<CellModel> {
    public final TextView title;
    public final TextView details;
    public final TextView topic;
    public final View.OnClickListener onClickListener;
    public final Drawable placeholder;
    /**
     * These two fields are not final and are found by id in the constructor. imageView is the view
     * that gets the picture or the fallback.
     */
    public View miniteaserImageHolder;
    public ParallaxImageView imageView;
    public final ViewDataBinding binding;

    @SuppressLint("ResourceAsColor")
    public TeaserItemViewHolder(TeaserAdapter teaserAdapter, ViewGroup viewGroup, ViewDataBinding binding, boolean showDetails) {
        super(binding.getRoot());
        this.binding = binding;
        FrameLayout card = null;

        // Only these two binding classes are recognised. Any other binding leaves card null, which
        // skips the shadow colors and later also the plus badges.
        if (this.binding instanceof HolderTeaserSmallBinding) {
            HolderTeaserSmallBinding bindingTyped = (HolderTeaserSmallBinding) this.binding;
            bindingTyped.setRessortBlockEnabled( Util.isRessortsBlockEnabled() );
            card = ((HolderTeaserSmallBinding) this.binding).card;
        }
        else if (this.binding instanceof HolderTeaserSmallTbltBinding) {
            HolderTeaserSmallTbltBinding bindingTyped = (HolderTeaserSmallTbltBinding) this.binding;
            bindingTyped.setRessortBlockEnabled( Util.isRessortsBlockEnabled() );
            card = ((HolderTeaserSmallTbltBinding) this.binding).card;
        }

        // Outline shadow colors can only be set from API 28 (P), and only when a card view was
        // found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && card != null) {
            card.setOutlineAmbientShadowColor(viewGroup.getContext().getColor(R.color.cardAmbientShadow));
            card.setOutlineSpotShadowColor(viewGroup.getContext().getColor(R.color.cardSpotShadow));
        }

        this.title = itemView.findViewById(R.id.title);
        this.details = itemView.findViewById(R.id.details);
        this.topic = itemView.findViewById(R.id.teaser);
        this.miniteaserImageHolder = itemView.findViewById(R.id.miniteaser_image_holder);
        // Loaded once per holder and reused as the placeholder for every image load.
        this.placeholder = AppCompatResources.getDrawable(viewGroup.getContext(), R.drawable.holder_placeholder_small);
        // These are initial limits only. bindTitleView replaces the title limit on every bind.
        this.title.setMaxLines(3);
        this.topic.setEllipsize(TextUtils.TruncateAt.END);
        this.topic.setMaxLines(1);

        // Some layouts have no details view, so every use of it is null-checked.
        if (this.details != null) {
            this.details.setMaxLines(4);
            this.details.setEllipsize(TextUtils.TruncateAt.END);
        }

        this.imageView = itemView.findViewById(R.id.articleImage);
        // The listener comes from the adapter, so all holders share one instance and tell cells
        // apart by the position tag set in bindViewHolder.
        onClickListener = teaserAdapter.onClickListener;
    }

    @Override
    public void bindViewHolder(CellModel article, int position, ConfigurationManager.RessortCellConfig config) {
        // Title and details are bound through the overridable hooks, and setStyles is applied
        // after both.
        bindTitleView(article);

        // show caps always if not specified otherwise (no caps: ,"teaserTopicAllCaps":false)
        Boolean allCaps = App.getFirebaseDataHolder().config.teaserTopicAllCaps;
        if (allCaps == null)
            allCaps = true;

        topic.setAllCaps(allCaps);
        topic.setText(normalizeTopic(article.getTopic()));

        bindDetailsView(article);
        topic.setEllipsize(TextUtils.TruncateAt.END);
        topic.setMaxLines(1);
        setStyles();

        //Wird für Clicklistener von Nöten benötigt
        itemView.setTag(position);
        itemView.setOnClickListener(onClickListener);

        String imageURL = article.getImageURL(false);
        miniteaserImageHolder.setVisibility(View.VISIBLE);
        // A null or empty URL shows the bundled fallback image, centered without cropping.
        if (imageURL == null || imageURL.isEmpty()) {
            imageView.setImageResource(R.drawable.feed_fallback_img);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else
            imageView.setPicassoURi(imageURL, placeholder);

        // The badge views exist only in the two known binding classes. For any other binding both
        // stay null and the badge block is skipped.
        ImageView plusicon = null;
        ImageView plusiconBlock = null;
        if (binding instanceof HolderTeaserSmallBinding) {
            plusicon = ((HolderTeaserSmallBinding) binding).plusicon;
            plusiconBlock = ((HolderTeaserSmallBinding) binding).plusiconBlock;
        } else if (binding instanceof HolderTeaserSmallTbltBinding) {
            plusicon = ((HolderTeaserSmallTbltBinding) binding).plusicon;
            plusiconBlock = ((HolderTeaserSmallTbltBinding) binding).plusiconBlock;
        }

        if (plusicon != null) {
            // The global switch hides plusicon with INVISIBLE, so its space stays reserved.
            if (App.firebaseDataHolder.config.disablePlusBadges) {
                plusicon.setVisibility(View.INVISIBLE);
            } else {
                if (article.isPlusArticle()) {
                    // For plus articles, a teaser icon type overrides the default plus label. Both
                    // badge views show the same image.
                    if (article.getTeaserIconType() != null) {
                        plusicon.setImageResource(getTeaserIcon(article.getTeaserIconType()));
                        plusiconBlock.setImageResource(getTeaserIcon(article.getTeaserIconType()));
                    } else {
                        plusicon.setImageResource(R.drawable.ic_plus_label_big);
                        plusiconBlock.setImageResource(R.drawable.ic_plus_label_big);
                    }
                    plusicon.setVisibility(View.VISIBLE);
                    plusiconBlock.setVisibility(View.VISIBLE);
                } else {
                    // A non-plus article shows a badge only when it has a teaser icon type.
                    // Otherwise both views are removed with GONE.
                    if(article.getTeaserIconType() != null){
                        plusicon.setImageResource(getTeaserIcon(article.getTeaserIconType()));
                        plusiconBlock.setImageResource(getTeaserIcon(article.getTeaserIconType()));
                        plusicon.setVisibility(View.VISIBLE);
                        plusiconBlock.setVisibility(View.VISIBLE);
                    }else{
                        plusicon.setVisibility(View.GONE);
                        plusiconBlock.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * The line limit depends on the system font scale and the device type. A scale above 1 gives 5
     * lines on tablet and 2 on phone, otherwise 6 and 3. For example, a scale of 1.15 on a phone
     * gives 2 lines. If reading the setting fails, the limit falls back to 2 lines.
     */
    public void bindTitleView(CellModel article) {
        title.setText(article.getTitle());
        title.setEllipsize(TextUtils.TruncateAt.END);
        try {
            if (Settings.System.getFloat(App.getApplication().getContentResolver(), Settings.System.FONT_SCALE) > 1) {
                title.setMaxLines(Util.isTablet() ? 5 : 2);
            } else {
                title.setMaxLines(Util.isTablet() ? 6 : 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            title.setMaxLines(2);
        }
    }

    /**
     * The details view is made visible again on every bind, so a recycled view that was hidden
     * does not stay hidden.
     */
    public void bindDetailsView(CellModel article) {
        if (this.details != null) {
            this.details.setText(article.getTeaser());
            this.details.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getParallaxImageId() {
        // Uses the same id as imageView, so the parallax effect acts on the teaser picture.
        return R.id.articleImage;
    }

    /**
     * The style keys depend on whether the device is a tablet. Details are styled only when the
     * layout has a details view.
     */
    public final void setStyles() {
        StyleManager sm = App.styleManager;
        if (Util.isTablet()) {
            sm.applyStyle(this.title, "resort.tabletTeaserSmallTitle");
            sm.applyStyle(this.topic, "resort.tabletTeaserSmallTopic");
            if (this.details != null)
                sm.applyStyle(this.details, "resort.tabletTeaserSmallText");
        } else {
            sm.applyStyle(this.title, "resort.teaserSmallTitle");
            sm.applyStyle(this.topic, "resort.teaserSmallTopic");
            if (this.details != null)
                sm.applyStyle(this.details, "resort.teaserSmallText");
        }
    }

}
