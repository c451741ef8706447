/*
 * Keeps a field-by-field copy of a PushNotificationData so that a pager page can hold push
 * details, and rebuilds an equivalent PushNotificationData on demand.
 */
package de.fenrevia.pp_newsapp.data.app.model.ressort;

import de.fenrevia.pp_newsapp.NotificationType;
import de.fenrevia.pp_newsapp.PushNotificationData;

public class ResortPagerPushData {
    public final String pushUrl;
    public final NotificationType notificationType;
    public final boolean isPremium;
    public final String pushArticleTitle;
    public final String iconUrl;
    public final String shareUrl;
    public final ArticleCard articleCard;
    public final String ressortId;

    /**
     * Calls a getter on pushData for every field, so a null argument throws a
     * NullPointerException.
     */
    public ResortPagerPushData(PushNotificationData pushData) {
        this.pushUrl = pushData.getPushUrl();
        this.isPremium = pushData.isPremium();
        this.pushArticleTitle = pushData.getPushArticleTitle();
        this.iconUrl = pushData.getIconUrl();
        this.shareUrl = pushData.getShareUrl();
        this.articleCard = pushData.getArticleCard();
        this.notificationType = pushData.getNotificationType();
        this.ressortId = pushData.getRessortId();
    }

    public PushNotificationData getNotificationData() {
        // Creates a new object on each call. The argument order (pushUrl, shareUrl, isPremium,
        // title, iconUrl, card, type, ressortId) must match the PushNotificationData constructor,
        // and it differs from the field order in this class.
        return new PushNotificationData(this.pushUrl, this.shareUrl, this.isPremium, this.pushArticleTitle, this.iconUrl, this.articleCard, this.notificationType, this.ressortId);
    }
}
