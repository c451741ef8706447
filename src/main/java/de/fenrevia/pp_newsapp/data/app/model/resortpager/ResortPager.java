/*
 * Holds one page of the ressort pager as one of three kinds: a paywall teaser with its push data,
 * a regular ressort page, or a push article page. Each constructor sets its own payload and nulls
 * every other field. Callers therefore tell the kind apart by which field is non-null.
 * getArticleTitle and getArticleCard read from whichever payload is present.
 */
package de.fenrevia.pp_newsapp.data.app.model.resortpager;

import de.fenrevia.pp_newsapp.PushNotificationData;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.data.app.model.ressort.PaywallTeaserData;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ResortPagerData;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ResortPagerPushData;
import de.fenrevia.pp_newsapp.presentation.page.paywall.PaywallTeaserTimerData;

public class ResortPager {
    public final PaywallTeaserTimerData paywallDataTimer;
    public final PaywallTeaserData paywallData;
    public final ResortPagerData resortPagerData;
    public final ResortPagerPushData resortPagerPushData;
    public final PushNotificationData pushNotificationData;

    public ResortPager(PaywallTeaserData paywallData, PushNotificationData pushNotificationData) {
        this.paywallData = paywallData;
        this.pushNotificationData = pushNotificationData;

        this.resortPagerData = null;
        this.paywallDataTimer = null;
        this.resortPagerPushData =null;
    }

    public ResortPager(ResortPagerData resortPagerData) {
        this.resortPagerData = resortPagerData;

        this.paywallData = null;
        this.paywallDataTimer = null;
        this.resortPagerPushData = null;
        this.pushNotificationData = null;
    }

    public ResortPager(ResortPagerPushData pushData) {
        this.resortPagerPushData = pushData;

        this.paywallData = null;
        this.resortPagerData = null;
        this.paywallDataTimer = null;
        this.pushNotificationData = null;
    }

    /**
     * Checks resortPagerData first and then paywallData. A push page falls through both checks and
     * yields an empty string, not null.
     */
    public String getArticleTitle() {
        if (resortPagerData != null) {
            return resortPagerData.getArticleTitle();
        } else if (paywallData != null) {
            return paywallData.articleTitle;
        }
        return "";
    }

    /**
     * Only a regular ressort page yields a card here. Paywall and push pages return null, even
     * though their payloads carry an articleCard.
     */
    public ArticleCard getArticleCard() {
        if (resortPagerData != null) {
            return resortPagerData.getArticleCard();
        }
        return null;
    }
}
