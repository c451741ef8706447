/*
 * Immutable set of paywall texts and teaser data: an options text, two options each with a title
 * and a description, labels for the two option buttons and the purchase button, one teaser article
 * (id, image, title, topic and int position) and a register URL. The constructor copies its
 * fourteen parameters in order into the matching public final fields without checks, so null
 * strings pass through as they are.
 */
package de.fenrevia.pp_newsapp.presentation.model.paywall;

public class PaywallViewModel {
    public final String textPlusPaywallOptions;
    public final String textPlusPaywallOptionATitle;
    public final String textPlusPaywallOptionADescription;
    public final String textPlusPaywallOptionBTitle;
    public final String textPlusPaywallOptionBDescription;
    public final String textPlusPaywallButtonOptionA;
    public final String textPlusPaywallButtonOptionB;
    public final String textPlusPaywallButtonPurchase;
    public final String teaserArticleId;
    public final String teaserArticleImage;
    public final String teaserArticleTitle;
    public final String teaserArticleTopic;
    /**
     * The only primitive field, so unlike the thirteen strings it can never be null.
     */
    public final int teaserArticlePosition;
    public final String registerUrl;

    /**
     * Every parameter except teaserArticlePosition is a String, so swapping two arguments still
     * compiles; callers must keep this exact order.
     */
    public PaywallViewModel(String textPlusPaywallOptions,
                            String textPlusPaywallOptionATitle,
                            String textPlusPaywallOptionADescription,
                            String textPlusPaywallOptionBTitle,
                            String textPlusPaywallOptionBDescription,
                            String textPlusPaywallButtonOptionA,
                            String textPlusPaywallButtonOptionB,
                            String textPlusPaywallButtonPurchase,
                            String teaserArticleId,
                            String teaserArticleImage,
                            String teaserArticleTitle,
                            String teaserArticleTopic,
                            int teaserArticlePosition,
                            String registerUrl) {
        this.textPlusPaywallOptions = textPlusPaywallOptions;
        this.textPlusPaywallOptionATitle = textPlusPaywallOptionATitle;
        this.textPlusPaywallOptionADescription = textPlusPaywallOptionADescription;
        this.textPlusPaywallOptionBTitle = textPlusPaywallOptionBTitle;
        this.textPlusPaywallOptionBDescription = textPlusPaywallOptionBDescription;
        this.textPlusPaywallButtonOptionA = textPlusPaywallButtonOptionA;
        this.textPlusPaywallButtonOptionB = textPlusPaywallButtonOptionB;
        this.textPlusPaywallButtonPurchase = textPlusPaywallButtonPurchase;
        this.teaserArticleId = teaserArticleId;
        this.teaserArticleImage = teaserArticleImage;
        this.teaserArticleTitle = teaserArticleTitle;
        this.teaserArticleTopic = teaserArticleTopic;
        this.teaserArticlePosition = teaserArticlePosition;
        this.registerUrl = registerUrl;
    }
}
