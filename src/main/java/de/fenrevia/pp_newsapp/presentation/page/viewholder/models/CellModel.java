/*
 * Holds the data for one teaser cell, either backed by an ArticleCard or filled through
 * constructor fields for placeholders and ad slots. When a card is present, most getters read from
 * it and ignore the matching field. getViewType turns the card's view type string into an integer
 * layout code. The meta list built from the card's characteristics is what hasMeta searches.
 */
package de.fenrevia.pp_newsapp.presentation.page.viewholder.models;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.TeaserItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CellModel extends TeaserAdapter.BaseModel<TeaserItemViewHolder> {

    public enum LABELSTYLE {
        DEFAULT, EMPHASIZED, OPTI_2
    }

    public CellModel() {
    }

    /**
     * Needs a non-null card, because its articleId is read at once. Each characteristic is checked
     * against all four known strings, so unknown strings add nothing, and a repeated GALLERY adds
     * GALLERY twice. A null characteristics list leaves meta empty, not null.
     */
    public CellModel(ArticleCard mCard) {
        this.card = mCard;
        cellId = card.articleId;

        List<String> tmpChar = card.characteristics;
        meta = new ArrayList<>();
        if( tmpChar != null) {
            for( String chr : tmpChar) {
                if( chr.contentEquals("GALLERY"))
                    meta.add(TeaserAdapter.articleMeta.GALLERY);

                if( chr.contentEquals("VIDEO"))
                    meta.add(TeaserAdapter.articleMeta.VIDEO);

                if( chr.contentEquals("PODCAST"))
                    meta.add(TeaserAdapter.articleMeta.PODCAST);

                if( chr.contentEquals("COMMENTS"))
                    meta.add(TeaserAdapter.articleMeta.COMMENTS);
            }
        }

    }

    /**
     * A cell without a card, so every getter returns these fields. A null meta argument is stored
     * as a null list entry, which hasMeta skips.
     */
    public CellModel(String cellId, String headline, String teaser, int type, TeaserAdapter.articleMeta meta, TeaserAdapter.extraTypes types, boolean plus, String imageUrl, String topic, String label, LABELSTYLE labelstyle) {
        this.cellId = cellId;
        this.title = headline;
        this.type = type;
        this.imageURL = imageUrl;
        this.teaser = teaser;
        this.extraTypes = types;
        this.meta = new ArrayList<>();
        this.meta.add(meta);
        this.isPlusArticle = plus;
        this.topic = topic;
        this.label = label;
        this.labelStyle = labelstyle;
    }

    /**
     * Ad slot cell: only the id, type and ad view are set, so card and meta stay null.
     */
    public CellModel(String articleId, int type, AdManagerAdView adView) {
        cellId = articleId;
        this.adView = adView;
        this.type = type;
    }

    @Override
    public int getViewType() {

        // A null viewType becomes empty and falls to the default 2. For BIG, a missing or empty
        // pictureUrl gives 1 instead of 0; for example, BIG with pictureUrl "" returns 1. Without
        // a card, the constructor's type is returned.
        if (this.card != null) {

            String viewType = card.viewType != null ? card.viewType : "";
            switch (viewType) {
                case "BIG":

                    String imageUrl = card.pictureUrl;
                    if (imageUrl == null || imageUrl.isEmpty()) {
                        return 1;
                    }
                    return 0;

                case "TABLET_BIG":
                    return 0;
                case "TABLET_SMALL":
                    return 10;
                case "BANNER":
                    return 11;
                case "WEB":
                    return 12;
                default:
                    return 2;
            }
        }

        return type;
    }

    public List<TeaserAdapter.articleMeta> getArticleMeta() {
        return meta;
    }

    public boolean hasMeta(TeaserAdapter.articleMeta value) {
        for (TeaserAdapter.articleMeta i : meta) {
            if (i != null && i.equals(value)) {
                return true;
            }
        }

        return false;
    }

    public boolean isPlusArticle() {
        if( card != null)
            return card.isPremium;

        return isPlusArticle;
    }

    public String getCellId() {
        return cellId;
    }

    public AdManagerAdView getAdView() {
        return adView;
    }

    public String getImageURL(boolean wide) {

        if (card != null) {

            // Prefers the wide picture when asked for and present, then the normal picture. For
            // example, wide=true with an empty pictureUrlWide but a set pictureUrl returns
            // pictureUrl. If both are empty, or there is no card, the imageURL field is returned.
            if (wide) {
                String imageUrlWide = card.pictureUrlWide;
                if (imageUrlWide != null && !imageUrlWide.isEmpty())
                    return card.pictureUrlWide;
            }

            String imageUrl = card.pictureUrl;
            if (imageUrl != null && !imageUrl.isEmpty())
                return card.pictureUrl;
        }

        return imageURL;
    }

    public String getTeaser() {
        if (card != null)
            return card.teaserText;
        return teaser;
    }

    public String getTitle() {
        if (card != null)
            return card.title;
        return title;
    }

    public String getRessortId() {
        return ressortId;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public String getTopic() {
        if (card != null)
            return card.topic;

        return topic;
    }

    public String getLabel() {
        if (card != null)
            return card.label;

        return label;
    }

    public LABELSTYLE getLabelStyle() {
        // Only the exact string EMPHASIZED maps to EMPHASIZED, and any other non-null labelColor
        // gives DEFAULT. A null labelColor falls through to the field, so OPTI_2 can only come
        // from there.
        if (card != null && card.labelColor != null) {
            if (card.labelColor.contentEquals("EMPHASIZED")) {
                return LABELSTYLE.EMPHASIZED;
            }
            return LABELSTYLE.DEFAULT;
        }

        return this.labelStyle;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRessortId(String ressortId) {
        this.ressortId = ressortId;
    }

    /**
     * Reads straight from the card, so it only applies to card-backed cells.
     */
    public String getTeaserIconType() {
        return card.teaserIcon;
    }

    public String cellId;
    /**
     * position and ressortId are set only through their setters, never by a constructor.
     */
    public int position;
    public String ressortId;
    public ArticleCard card;
    public int type;

    //for loading placeholder
    public String title;
    public String teaser;
    public String imageURL;
    public boolean isPlusArticle;
    public TeaserAdapter.extraTypes extraTypes;
    public List<TeaserAdapter.articleMeta> meta;
    public AdManagerAdView adView;

    public String topic;
    public String label;
    public LABELSTYLE labelStyle;

    public ArticleCard getCard() {
        return card;
    }
}
