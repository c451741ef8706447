/*
 * Binds a large teaser cell without a preview image: title, topic, teaser text, a label marker and
 * a plus or teaser-type icon. The constructor inflates the layout, tints the card shadows on API
 * 28 and later, reads three theme colours on API 23 and later, sets default line limits and takes
 * the click listener from the adapter. bindViewHolder applies line limits and styles from a cell
 * config when one is given, scales the teaser font by factor, and sets text and visibility from
 * the CellModel and the app's remote config. Most visibilities are set again on each bind, because
 * holders are reused for other cells.
 */
package de.fenrevia.pp_newsapp.presentation.page.viewholder;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.presentation.lib.ui.ParallaxViewHolder;
import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.CellModel;

/**
 * ViewHolder für eine Cursor-Zelle mit großer Artikelvorschau ohne Vorschaubilder
 *
 */
public class BigTeaserNoImageViewHolder extends ParallaxViewHolder implements TeaserAdapter.BaseViewHolder<CellModel> {
    /**
     * Theme colours read in the constructor; below API 23 they keep their default value of 0.
     */
    public int color1;
    public int color2;
    public int color3;

    public final TextView title;
    public final TextView topic;
    public final TextView teaser;
    public final TextView articlemarker;
    public final ImageView plusicon;
    public final View plusarticleholder;
    public final ImageView galleryImageView;
    public final ImageView podcastImageView;
    public final ImageView videoImageView;
    public final View.OnClickListener onClickListener;

    public TeaserAdapter adapter;
    /**
     * Whether the marker may be shown at all; false keeps it hidden on every bind, as INVISIBLE or
     * GONE.
     */
    public final boolean articleMarker;

    /** Konstruktor */
    @SuppressLint("ResourceAsColor")
    public BigTeaserNoImageViewHolder(final TeaserAdapter teaserAdapter, final ViewGroup viewGroup, final boolean articleMarker) {
        super(teaserAdapter.mInflator.inflate(R.layout.holder_teaser_big_no_image, viewGroup, false));

        // No initializer sets adapter, so it is always null at this point and always takes
        // teaserAdapter.
        if (this.adapter == null) {
            this.adapter = teaserAdapter;
        }

        // Ambient and spot shadow colors are only available from API 28
        CardView cardView = itemView.findViewById(R.id.card);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {

            cardView.setOutlineAmbientShadowColor(this.adapter.context.getColor(R.color.cardAmbientShadow));
            cardView.setOutlineSpotShadowColor(this.adapter.context.getColor(R.color.cardSpotShadow));
        }

        title = itemView.findViewById(com.cleverpush.R.id.title);
        topic = itemView.findViewById(R.id.topic);
        plusarticleholder = itemView.findViewById(R.id.plusarticleholder);
        plusicon = plusarticleholder.findViewById(R.id.plusicon);
        articlemarker = itemView.findViewById(R.id.articlemarker);
        // The gallery, podcast and video containers each hold a child with the same id ivChar, so
        // each lookup is made inside its own container to get three different views.
        View vGallery = itemView.findViewById(R.id.vGallery);
        galleryImageView = vGallery.findViewById(R.id.ivChar);
        View vPodcast = itemView.findViewById(R.id.vPodcast);
        podcastImageView = vPodcast.findViewById(R.id.ivChar);
        View vVideo = itemView.findViewById(R.id.vVideo);
        videoImageView = vVideo.findViewById(R.id.ivChar);
        teaser = itemView.findViewById(R.id.teaser);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color1 = this.adapter.context.getColor(R.color.colorPrimary);
            color2 = this.adapter.context.getColor(R.color.colorAccent);
            color3 = this.adapter.context.getColor(R.color.colorPrimaryDark);
        }
        // Default limits: three lines for title and teaser, one for topic. A bind with a cell
        // config overrides them; a bind without one keeps whatever limits were set last.
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setMaxLines(3);
        teaser.setEllipsize(TextUtils.TruncateAt.END);
        teaser.setMaxLines(3);
        topic.setEllipsize(TextUtils.TruncateAt.END);
        topic.setMaxLines(1);

        this.onClickListener = this.adapter.onClickListener;
        this.articleMarker = articleMarker;

        // Hidden once here; whenever a label is present, bindViewHolder applies INVISIBLE again
        // from the articleMarker flag.
        if (!articleMarker) {
            setArticleMarkerOff();
        }
    }

    // Provides a handle to switch the article marker off.
    public void setArticleMarkerOff() {
        articlemarker.setVisibility(View.INVISIBLE);
    }

    /** Zustandsinitialisierung für die Anzeige im Cursor  */
    @Override
    public void bindViewHolder(final CellModel data, int position, ConfigurationManager.RessortCellConfig ressortCellConfig) {
        // With a cell config, the topic uses the teaser text limit, not a limit of its own.
        if (ressortCellConfig != null) {
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setMaxLines(ressortCellConfig.getTeaserTitleMaxLines());
            teaser.setEllipsize(TextUtils.TruncateAt.END);
            teaser.setMaxLines(ressortCellConfig.getTeaserTextMaxLines());
            topic.setEllipsize(TextUtils.TruncateAt.END);
            topic.setMaxLines(ressortCellConfig.getTeaserTextMaxLines());
            StyleManager styleManager = App.styleManager;
            styleManager.applyStyle(title, "resort.teaserBigTitle");
            styleManager.applyStyle(topic, "resort.teaserBigTopic");
            styleManager.applyStyle(teaser, "resort.teaserBigText");
            Float fontSize = styleManager.fontSize("resort.teaserBigText");
            // The configured teaser size is multiplied by factor, for example 16 with factor 1.25
            // gives 20; without a configured size, setTextSize is skipped.
            if (fontSize != null) {
                fontSize = fontSize * factor;
                teaser.setTextSize(fontSize);
            }
        } else {
            // Without a config, the base size is 14 scaled by factor, for example factor 1.5 gives
            // 21.
            float fontSize = (float) (factor * 14.0);
            teaser.setTextSize(fontSize);
        }

        // Set Click Handling
        itemView.setTag(position);
        itemView.setOnClickListener(onClickListener);

        title.setText(data.getTitle());
        // Only null hides the teaser; an empty string keeps the view visible with no text.
        if (data.getTeaser() == null) {
            teaser.setVisibility(View.GONE);
        } else {
            teaser.setVisibility(View.VISIBLE);
            teaser.setText(data.getTeaser());
        }

        if (data.getTopic() == null) {
            topic.setVisibility(View.GONE);
        } else {
            topic.setVisibility(View.VISIBLE);
            Boolean allCaps = App.getFirebaseDataHolder().config.teaserTopicAllCaps;
            // A missing remote value means the topic is shown in all caps.
            if (allCaps == null) {
                allCaps = true;
            }
            topic.setAllCaps(allCaps);
            topic.setText(normalizeTopic(data.getTopic()));
        }

        // The holder follows isPlusArticle, while the icon inside it is chosen further down.
        if (data.isPlusArticle()) {
            plusarticleholder.setVisibility(View.VISIBLE);
        } else {
            plusarticleholder.setVisibility(View.GONE);
        }

        // All three media markers are hidden on every bind; no branch in this method shows them
        // again.
        galleryImageView.setVisibility(View.GONE);
        videoImageView.setVisibility(View.GONE);
        podcastImageView.setVisibility(View.GONE);

        // A marker hidden with GONE by an earlier bind is shown again for a label; one switched
        // off stays INVISIBLE.
        if (data.getLabel() != null && !data.getLabel().isEmpty()) {
            articlemarker.setVisibility(articleMarker ? View.VISIBLE : View.INVISIBLE);
            articlemarker.setText(data.getLabel());
            StyleManager styleManager = App.styleManager;
            styleManager.applyStyle(articlemarker, "resort.teaserBigLabel");
            // Only DEFAULT and EMPHASIZED tint the background, and SRC_IN keeps the drawable's
            // shape while replacing its colour. Any other style hides the marker. If the colour is
            // missing, the background keeps its current filter.
            if (data.getLabelStyle() == CellModel.LABELSTYLE.DEFAULT) {
                Integer color = styleManager.color("resort.labelColorDefault");
                if (color != null) {
                    articlemarker.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            } else if (data.getLabelStyle() == CellModel.LABELSTYLE.EMPHASIZED) {
                Integer color = styleManager.color("resort.labelColorEmphasized");
                if (color != null) {
                    articlemarker.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            } else {
                articlemarker.setVisibility(View.GONE);
            }
        } else {
            articlemarker.setVisibility(View.GONE);
        }

        // The remote flag is checked first: the icon becomes INVISIBLE and keeps its space, even
        // though the plus holder may still be visible. After that, plus articles take precedence
        // over teaser-type-only icons, and with neither the icon is GONE.
        if (App.firebaseDataHolder.config.disablePlusBadges) {
            plusicon.setVisibility(View.INVISIBLE);
        } else if (data.isPlusArticle()) {
            // Plus articles show the icon even without a teaser icon type, then the plus label.
            if (data.getTeaserIconType() != null) {
                plusicon.setImageResource(getTeaserIcon(data.getTeaserIconType()));
            } else {
                plusicon.setImageResource(R.drawable.ic_plus_label_big);
            }
            plusicon.setVisibility(View.VISIBLE);
        } else if(data.getTeaserIconType() != null) {
            plusicon.setImageResource(getTeaserIcon(data.getTeaserIconType()));
            plusicon.setVisibility(View.VISIBLE);
        } else {
            plusicon.setVisibility(View.GONE);
        }
    }

    /** Image des ViewHolders */
    @Override
    public int getParallaxImageId() {
        // Overrides the parallax hook with the article image id.
        return R.id.articleImage;
    }
}
