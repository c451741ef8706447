/*
 * Represents one article teaser card, which can be filled by Gson from JSON, built by hand, or
 * passed between Android components as a Parcelable. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so the two methods must change together. A short
 * constructor builds a minimal BIG card with random ids. getCardFor creates a WEB card in which
 * articleUrl and viewType are the only non-empty strings.
 */
package de.fenrevia.pp_newsapp.data.app.model.ressort;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class ArticleCard implements Parcelable {

    @Expose
    @SerializedName("id")
    public final String id;

    @Expose
    @SerializedName("pictureUrl")
    public final String pictureUrl;

    @Expose
    @SerializedName("title")
    public final String title;

    @Expose
    @SerializedName("topic")
    public final String topic;

    @Expose
    @SerializedName("teaserText")
    public final String teaserText;

    @Expose
    @SerializedName("publishDate")
    public final String publishDate;

    @Expose
    @SerializedName("updatedAt")
    public final String updatedAt;

    @Expose
    @SerializedName("articleId")
    public final String articleId;

    @Expose
    @SerializedName("shareUrl")
    public final String shareUrl;

    @Expose
    @SerializedName("articleUrl")
    public final String articleUrl;

    @Expose
    @SerializedName("isPremium")
    public final boolean isPremium;

    @Expose
    @SerializedName("label")
    public String label;

    @Expose
    @SerializedName("labelColor")
    public final String labelColor;

    @Expose
    @SerializedName("viewType")
    public String viewType;


    @Expose
    @SerializedName("characteristics")
    public final List<String> characteristics;

    @Expose
    @SerializedName("teaserIcon")
    public final String teaserIcon;

    @Expose
    @SerializedName("pictureUrlWide")
    public final String pictureUrlWide;


    @Expose
    @SerializedName("targetBrowser")
    public final String targetBrowser;

    /**
     * Returns a card only when cardType equals "WEB". Objects.equals makes a null type return null
     * instead of throwing. In the WEB card every other string is empty, isPremium is false and
     * characteristics is null. Any other type returns null.
     */
    public static ArticleCard getCardFor(String cardType) {
        if (Objects.equals(cardType, "WEB")) {
            return new ArticleCard("", "", "", "", "", "", "", "", "", String.format("https://d.nativendo.de/cds/delivery/feed/aid/2hslc?gdpr=${GDPR}&gdpr_consent=${GDPR_CONSENT_371}", "gdpr_consent"), false, "", "", "WEB", null, "", "", "");
        }

        return null;
    }

    /**
     * Reads the values in write order. pictureUrl is read after teaserIcon, which follows
     * writeToParcel and not the field declaration order, so moving either call breaks every field
     * after it.
     */
    public ArticleCard(Parcel in) {
        id = in.readString();
        title = in.readString();
        topic = in.readString();
        teaserText = in.readString();
        publishDate = in.readString();
        updatedAt = in.readString();
        articleId = in.readString();
        shareUrl = in.readString();
        articleUrl = in.readString();
        // isPremium travels as a string. Only "1" gives true, so "0", any other text, or null
        // gives false.
        String isPremiumString = in.readString();
        isPremium = isPremiumString != null && isPremiumString.equals("1");
        label = in.readString();
        labelColor = in.readString();
        viewType = in.readString();
        // A null list written with writeStringList comes back as null, because the Android Parcel
        // encodes null lists.
        characteristics = in.createStringArrayList();
        teaserIcon = in.readString();
        pictureUrl = in.readString();
        pictureUrlWide = in.readString();
        targetBrowser = in.readString();
    }

    /**
     * Parcelable creator that Android uses to rebuild single cards and typed arrays from a Parcel.
     */
    public static final Creator<ArticleCard> CREATOR = new Creator<ArticleCard>() {
        @Override
        public ArticleCard createFromParcel(Parcel in) {
            return new ArticleCard(in);
        }

        @Override
        public ArticleCard[] newArray(int size) {
            return new ArticleCard[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(topic);
        dest.writeString(teaserText);
        dest.writeString(publishDate);
        dest.writeString(updatedAt);
        dest.writeString(articleId);
        dest.writeString(shareUrl);
        dest.writeString(articleUrl);
        // Writes "1" or "0" so that the reader can compare against "1".
        dest.writeString(isPremium ? "1" : "0");
        dest.writeString(label);
        dest.writeString(labelColor);
        dest.writeString(viewType);
        dest.writeStringList(characteristics);
        dest.writeString(teaserIcon);
        dest.writeString(pictureUrl);
        dest.writeString(pictureUrlWide);
        dest.writeString(targetBrowser);
    }

    @Override
    public int describeContents() {
        // The card writes no file descriptors, so 0 is returned.
        return 0;
    }

    /**
     * Assigns every field straight from its argument. The characteristics list is kept by
     * reference, so later changes to it by the caller show up in the card.
     */
    public ArticleCard(String id, String pictureUrl, String title, String topic, String teaserText, String publishDate, String updatedAt, String articleId, String shareUrl, String articleUrl, boolean isPremium, final String label,
                       final String labelColor, final String viewType, final List<String> characteristics, final String teaserIcon, final String pictureUrlWide, final String targetBrowser) {
        this.id = id;
        this.pictureUrl = pictureUrl;
        this.title = title;
        this.topic = topic;
        this.teaserText = teaserText;
        this.publishDate = publishDate;
        this.updatedAt = updatedAt;
        this.articleId = articleId;
        this.shareUrl = shareUrl;
        this.articleUrl = articleUrl;
        this.isPremium = isPremium;
        this.label = label;
        this.labelColor = labelColor;
        this.viewType = viewType;
        this.characteristics = characteristics;
        this.teaserIcon = teaserIcon;
        this.pictureUrlWide = pictureUrlWide;
        this.targetBrowser = targetBrowser;
    }

    /**
     * Builds a card from the display fields only. id and articleId are two separate random UUIDs,
     * viewType is BIG, characteristics is a new empty list, and the remaining strings are empty
     * rather than null.
     */
    public ArticleCard(final String pictureUrl, final String title, final String articleUrl, final boolean isPremium, final String shareUrl, final String pictureUrlWide, final String teaserText) {
        this.pictureUrlWide = pictureUrlWide;
        this.id = UUID.randomUUID().toString();
        this.pictureUrl = pictureUrl;
        this.title = title;
        this.topic = "";
        this.teaserText = teaserText;
        this.publishDate = "";
        this.updatedAt = "";
        this.articleId = UUID.randomUUID().toString();
        this.shareUrl = shareUrl;
        this.articleUrl = articleUrl;
        this.isPremium = isPremium;
        this.label = "";
        this.labelColor = "";
        this.viewType = "BIG";
        this.characteristics = new ArrayList<>();
        this.teaserIcon = "";
        this.targetBrowser = "";
    }

}
