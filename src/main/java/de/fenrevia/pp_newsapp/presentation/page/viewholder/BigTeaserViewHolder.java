/*
 * Builds and binds the large teaser card in a teaser list. The constructor inflates the layout and
 * tints the card shadows on newer APIs. It also recolors the backgrounds of the video, podcast and
 * gallery badges and sets default line limits for phone or tablet. bindViewHolder fills the title,
 * teaser, topic, image, media badges, label and plus icon from a CellModel. It sets every view's
 * visibility on each bind, so a recycled holder shows nothing left over from its previous item.
 * With a cell config, line limits come from that config and setStyles applies StyleManager styles;
 * without one, only the teaser text size is set.
 */
package de.fenrevia.pp_newsapp.presentation.page.viewholder;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.presentation.lib.ui.ParallaxImageView;
import de.fenrevia.pp_newsapp.presentation.lib.ui.ParallaxViewHolder;
import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.CellModel;
import de.fenrevia.pp_newsapp.util.Util;

public class BigTeaserViewHolder extends ParallaxViewHolder implements TeaserAdapter.BaseViewHolder<CellModel> {

    //Views
    public final TextView title;
    public final TextView topic;
    public final TextView articlemarker;
    public final TextView teaser;
    public final ImageView plusicon;
    public final ParallaxImageView imageView;
    public final ImageView videoImageView;
    public final ImageView podcastImageView;
    public final ImageView galleryImageView;
    public final View imagecontainer;

    public final View.OnClickListener onClickListener;

    //Other Data
    public int color3;
    /**
     * Fixed at construction. When false, no bind ever makes the marker visible: a label with style
     * DEFAULT or EMPHASIZED gets INVISIBLE, and every other case gets GONE.
     */
    public final boolean showArticleMarker;

    @SuppressLint("ResourceAsColor")
    public BigTeaserViewHolder(TeaserAdapter parent, ViewGroup container, boolean showArticleMarker) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        super(parent.mInflator.inflate(R.layout.holder_teaser_big, container, false));

        CardView card = itemView.findViewById(R.id.card);
        // The outline shadow color setters exist only from API 28 (P).
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // These setters take color ints, resolved here from the resource ids.
            card.setOutlineAmbientShadowColor(itemView.getContext().getColor(R.color.cardAmbientShadow));
            card.setOutlineSpotShadowColor(itemView.getContext().getColor(R.color.cardSpotShadow));
        }

        title = itemView.findViewById(R.id.title);
        topic = itemView.findViewById(R.id.topic);
        articlemarker = itemView.findViewById(R.id.articlemarker);
        plusicon = itemView.findViewById(R.id.plusarticleholder).findViewById(R.id.plusicon);
        // The three media icons share the id ivChar, so each one is looked up inside its own
        // container view.
        videoImageView = itemView.findViewById(R.id.vVideo).findViewById(R.id.ivChar);
        podcastImageView = itemView.findViewById(R.id.vPodcast).findViewById(R.id.ivChar);
        galleryImageView = itemView.findViewById(R.id.vGallery).findViewById(R.id.ivChar);

        //ResortColor of Background of Video, Audio and Gallery Signs
        Integer colorInt = App.styleManager.color("resort.characteristicBkg");
        // A null color keeps the layout's badge backgrounds. All three getBkg lookups run before
        // any setColor, so if one background has the wrong shape, none of the three is recolored.
        if (colorInt != null) {
            try {
                GradientDrawable backgroundGradient = getBkg(galleryImageView.getBackground());
                GradientDrawable backgroundGradient2 = getBkg(podcastImageView.getBackground());
                GradientDrawable backgroundGradient3 = getBkg(videoImageView.getBackground());
                backgroundGradient.setColor(colorInt);
                backgroundGradient2.setColor(colorInt);
                backgroundGradient3.setColor(colorInt);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        imagecontainer = itemView.findViewById(R.id.imagecontainer);


        teaser = itemView.findViewById(R.id.teaser);
        // Context.getColor(int) exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color3 = parent.context.getColor(R.color.colorPrimaryDark);
        }


        title.setEllipsize(TextUtils.TruncateAt.END);
        // These are defaults until the first bind: tablet gets 5 title and 4 teaser lines, phone
        // gets 3 and 3. A bind with a cell config replaces them.
        title.setMaxLines(Util.isTablet() ? 5 : 3);
        teaser.setEllipsize(TextUtils.TruncateAt.END);
        teaser.setMaxLines(Util.isTablet() ? 4 : 3);
        topic.setEllipsize(TextUtils.TruncateAt.END);
        topic.setMaxLines(1);
        articlemarker.setMaxLines(1);
        this.showArticleMarker = showArticleMarker;

        // INVISIBLE, unlike GONE, keeps the marker's space in the layout.
        if(!showArticleMarker) setArticleMarkerOff();
        imageView = itemView.findViewById(R.id.articleImage);
        // The listener comes from the adapter, so every holder of that adapter shares it.
        onClickListener = parent.onClickListener;
    }

	/**
	 * Expects a LayerDrawable whose second layer (index 1) is a GradientDrawable and returns that
	 * layer. Any other shape throws a RuntimeException, which the constructor catches.
	 */
	public GradientDrawable getBkg(Drawable draw) {
		if (!(draw instanceof LayerDrawable))
			throw new RuntimeException("View's drawable is not a LayerDrawable");

		Drawable backgroundDraw = ((LayerDrawable) draw).getDrawable(1);

		if (!(backgroundDraw instanceof GradientDrawable))
			throw new RuntimeException("View's drawable is not a GradientDrawable");
		return (GradientDrawable) backgroundDraw;
	}

	/**
	 * This is the same view that the constructor stores in imageView.
	 */
	public int getParallaxImageId() {
        return R.id.articleImage;
    }

    public void setArticleMarkerOff() {
        articlemarker.setVisibility(View.INVISIBLE);
    }

    @Override
    public void bindViewHolder(CellModel data, int position, ConfigurationManager.RessortCellConfig cellConfig) {

        // Without a config, the line limits the view already has stay in place, whether they came
        // from the constructor or an earlier bind.
        if (cellConfig != null) {
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setMaxLines(cellConfig.getTeaserTitleMaxLines());
            teaser.setEllipsize(TextUtils.TruncateAt.END);
            teaser.setMaxLines(cellConfig.getTeaserTextMaxLines());
            topic.setEllipsize(TextUtils.TruncateAt.END);
            topic.setMaxLines(1);

            setStyles();
        } else {
            // The teaser size is 14 scaled by factor, for example 14 × 1.0 gives 14sp.
            teaser.setTextSize(14 * factor);
        }

        // The shared click listener receives the clicked view, whose tag holds this adapter
        // position.
        itemView.setTag(position);
        itemView.setOnClickListener(onClickListener);

        // Title
        title.setText(data.getTitle());

        // Teaser
        if( data.getTeaser() != null && !data.getTeaser().isEmpty() ) {
            // Only non-empty teaser text is shown. Both null and "" give GONE, which collapses the
            // teaser's space.
            teaser.setVisibility(View.VISIBLE);
            teaser.setText(data.getTeaser());
        } else{
            teaser.setVisibility(View.GONE);

        }


        // Topic
		if (data.getTopic() == null) {
			topic.setVisibility(View.GONE);
		} else{
			// teaserTopicAllCaps is a nullable Boolean. When it is unset, the topic is
			// upper-cased, so only an explicit false turns caps off.
			Boolean allCaps = App.getFirebaseDataHolder().config.teaserTopicAllCaps != null ? App.getFirebaseDataHolder().config.teaserTopicAllCaps : true;
			topic.setAllCaps(allCaps);

            topic.setVisibility(View.VISIBLE);
            topic.setText(normalizeTopic(data.getTopic()));
        }

        // On tablets the model is asked for its tablet image URL.
        String uri = data.getImageURL(Util.isTablet() );

        if( uri != null && !uri.isEmpty() ) {
            imagecontainer.setVisibility(View.VISIBLE);
            imageView.setPicassoURi(uri, null);
        } else{
            // A null or empty URL shows the fallback drawable. CENTER_INSIDE keeps it whole within
            // the container.
            imagecontainer.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.feed_fallback_img);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }


        // Visibility is toggled on each icon's container, not on the icon itself. A badge shows
        // only if the meta list contains its type, and an empty list hides all three.
        if( data.getArticleMeta().size() > 0 ) {
            ((View) videoImageView.getParent()).setVisibility(data.hasMeta(TeaserAdapter.articleMeta.VIDEO) ? View.VISIBLE : View.GONE);
            ((View) podcastImageView.getParent()).setVisibility(data.hasMeta(TeaserAdapter.articleMeta.PODCAST) ? View.VISIBLE : View.GONE);
            ((View) galleryImageView.getParent()).setVisibility(data.hasMeta(TeaserAdapter.articleMeta.GALLERY) ? View.VISIBLE : View.GONE);

            galleryImageView.setImageResource(R.drawable.cell_gallery);
            videoImageView.setImageResource(R.drawable.cell_play);
            podcastImageView.setImageResource(R.drawable.cell_podcast);
        } else{
            ((View) videoImageView.getParent()).setVisibility(View.GONE);
            ((View) podcastImageView.getParent()).setVisibility(View.GONE);
            ((View) galleryImageView.getParent()).setVisibility(View.GONE);
        }



        // Teaser Label
        if( data.getLabel() != null && !data.getLabel().isEmpty() ) {
            articlemarker.setText(data.getLabel());

            StyleManager styleManager = App.styleManager;
            // Casts the marker background to GradientDrawable, so the layout must give it that
            // type or a ClassCastException follows.
            GradientDrawable labelBackgroundDrawable = (GradientDrawable) articlemarker.getBackground();


            //change label style per resort
            if (Util.isTablet()) {
                // The tablet and phone label styles use different StyleManager keys.
                styleManager.applyStyle(articlemarker, "resort.tabletTeaserBigLabel");
            } else {
                styleManager.applyStyle(articlemarker, "resort.teaserBigLabel");
            }


            // Label styles other than DEFAULT and EMPHASIZED hide the label even when its text is
            // set. A label hidden by an earlier bind is shown again, unless the marker is off.
            articlemarker.setVisibility(showArticleMarker ? View.VISIBLE : View.INVISIBLE);
            // If the style key has no color, the label background keeps its current color.
            if (data.getLabelStyle() == CellModel.LABELSTYLE.DEFAULT) {
                Integer colorInt = styleManager.color("resort.labelColorDefault");
                if (colorInt != null) {
                    Util.changeBackgroundColor(labelBackgroundDrawable, colorInt);
                }
            } else if (data.getLabelStyle() == CellModel.LABELSTYLE.EMPHASIZED) {
                Integer colorInt = styleManager.color("resort.labelColorEmphasized");
                if (colorInt != null) {
                    Util.changeBackgroundColor(labelBackgroundDrawable, colorInt);
                }
            } else {
                articlemarker.setVisibility(View.GONE);
            }

        } else{
            articlemarker.setVisibility(View.GONE);
        }


        // Plus-Icon
        if (App.getFirebaseDataHolder().config.disablePlusBadges) {
            // The global switch hides the icon for every article, plus or not. INVISIBLE keeps the
            // icon's space.
            plusicon.setVisibility(View.INVISIBLE);
        } else if (data.isPlusArticle()) {
            // A plus article with no icon type shows the plus label.
            if (data.getTeaserIconType() != null) {
                plusicon.setImageResource(ParallaxViewHolder.getTeaserIcon(data.getTeaserIconType()));
            } else {
                plusicon.setImageResource(R.drawable.ic_plus_label_big);
            }
            plusicon.setVisibility(View.VISIBLE);
        } else{
            // A non-plus article shows an icon only if it has an icon type; otherwise GONE frees
            // the space.
            if( data.getTeaserIconType() != null ) {
                plusicon.setImageResource(ParallaxViewHolder.getTeaserIcon(data.getTeaserIconType()));
                plusicon.setVisibility(View.VISIBLE);
            } else {
                plusicon.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Applies the title, topic and teaser styles for tablet or phone. Then it overrides the teaser
     * size with that style's font size times factor; for example, 16 × 1.25 gives 20sp. If the
     * style has no font size, the teaser keeps the size it has after applyStyle.
     */
    public final void setStyles(){
        StyleManager styleManager = App.styleManager;
        Float textSize = null;

        if (Util.isTablet()) {
            styleManager.applyStyle(title, "resort.tabletTeaserBigTitle");
            styleManager.applyStyle(topic, "resort.tabletTeaserBigTopic");
            styleManager.applyStyle(teaser, "resort.tabletTeaserBigText");
            textSize = styleManager.fontSize("resort.tabletTeaserBigText");
        } else {
            styleManager.applyStyle(title, "resort.teaserBigTitle");
            styleManager.applyStyle(topic, "resort.teaserBigTopic");
            styleManager.applyStyle(teaser, "resort.teaserBigText");
            textSize = styleManager.fontSize("resort.teaserBigText");
        }


        if (textSize != null) {
            teaser.setTextSize(textSize * factor);
        }
    }

}
