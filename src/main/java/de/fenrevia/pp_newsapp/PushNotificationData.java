/*
 * Carries an article target, such as one opened from a notification, between Android components as
 * a Parcelable: article and share URLs, title, icon URL, premium flag, the ArticleCard itself, a
 * NotificationType and a ressort id. It is built either from an ArticleCard whose fields are
 * copied out, or from explicit values, and restored from a Parcel through CREATOR. writeToParcel
 * and the Parcel constructor must keep exactly the same field order and encodings, because the
 * parcel stores values without names.
 */
package de.fenrevia.pp_newsapp;

import android.os.Parcel;
import android.os.Parcelable;

import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;

public class PushNotificationData implements Parcelable {

    public final String pushUrl;
    public final String shareUrl;
    public final boolean isPremium;
    public final String pushArticleTitle;
    public final String iconUrl;
    public final NotificationType notificationType;
    public final ArticleCard articleCard;
    public final String ressortId;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public String getPushArticleTitle() {
        return pushArticleTitle;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public ArticleCard getArticleCard() {
        return articleCard;
    }

    public String getRessortId() {
        return ressortId;
    }

    /**
     * Copies URL, share URL, premium flag, title and picture URL out of the card and also keeps
     * the card itself; a null articleCard throws a NullPointerException on the first field access.
     */
    public PushNotificationData(ArticleCard articleCard, NotificationType notificationType, String ressortId) {
        this.pushUrl = articleCard.articleUrl;
        this.shareUrl = articleCard.shareUrl;
        this.isPremium = articleCard.isPremium;
        this.pushArticleTitle = articleCard.title;
        this.iconUrl = articleCard.pictureUrl;
        this.articleCard = articleCard;
        this.notificationType = notificationType;
        this.ressortId = ressortId;
    }

    public PushNotificationData(String pushUrl, String shareUrl, boolean isPremium, String pushArticleTitle, String iconUrl, ArticleCard articleCard, NotificationType notificationType, String ressortId) {
        this.pushUrl = pushUrl;
        this.shareUrl = shareUrl;
        this.isPremium = isPremium;
        this.pushArticleTitle = pushArticleTitle;
        this.iconUrl = iconUrl;
        this.articleCard = articleCard;
        this.notificationType = notificationType;
        this.ressortId = ressortId;
    }

    /**
     * Reads in writeToParcel's order, where iconUrl comes before the premium flag unlike the field
     * declarations; swapping any two reads would shift every later field.
     */
    public PushNotificationData(Parcel in) {
        this.pushUrl = in.readString();
        this.shareUrl = in.readString();
        this.iconUrl = in.readString();
        // The premium flag travels as the string "1" or "0"; null or any other string reads as
        // false.
        String boolString = in.readString();
        this.isPremium = boolString != null && boolString.equals("1");

        this.pushArticleTitle = in.readString();
        this.articleCard = in.readParcelable(ArticleCard.class.getClassLoader());

        // The int comes from notificationType.getVal() in writeToParcel, so these codes must match
        // NotificationType; codes 1 to 4 map to named types and anything else becomes UNKNOWN.
        switch (in.readInt()) {
            case 1:
                this.notificationType = NotificationType.CLEVERPUSH;
                break;
            case 2:
                this.notificationType = NotificationType.DEEPLINK;
                break;
            case 3:
                this.notificationType = NotificationType.WIDGET;
                break;
            case 4:
                this.notificationType = NotificationType.PUSH_INBOX;
                break;
            default:
                this.notificationType = NotificationType.UNKNOWN;
        }

        this.ressortId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeString(pushUrl);
        out.writeString(shareUrl);
        out.writeString(iconUrl);
        out.writeString(isPremium ? "1" : "0");
        out.writeString(pushArticleTitle);
        out.writeParcelable(articleCard, flags);
        // notificationType must not be null here, or getVal() throws a NullPointerException.
        out.writeInt(notificationType.getVal());
        out.writeString(ressortId);
    }

    public static final Creator<PushNotificationData> CREATOR = new Creator<PushNotificationData>() {
        @Override
        public PushNotificationData createFromParcel(Parcel in) {
            return new PushNotificationData(in);
        }

        @Override
        public PushNotificationData[] newArray(int size) {
            return new PushNotificationData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
