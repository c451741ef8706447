/*
 * Mutable item for one notification category, holding a fixed title, an id, a subscription flag
 * and a list position that is set apart from construction.
 */
package de.fenrevia.pp_newsapp.data.app.model.notification;

public class NotificationChannelCategory {
    public final String categoryTitle;
    public boolean isSubscribed;
    /**
     * The constructor does not set this, so it reads 0 until setPosition is called.
     */
    public int position;
    public String id;

    /**
     * isSubscribed is a Boolean that is unboxed into a boolean field, so passing null throws a
     * NullPointerException.
     */
    public NotificationChannelCategory(String categoryId, String categoryTitle, Boolean isSubscribed) {
        this.categoryTitle = categoryTitle;
        this.id = categoryId;
        this.isSubscribed = isSubscribed;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public void setSubscribed(boolean subscribed) {
        isSubscribed = subscribed;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }

    public String getId() {
        return this.id;
    }
}
