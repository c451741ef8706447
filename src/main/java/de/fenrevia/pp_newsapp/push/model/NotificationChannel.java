package de.fenrevia.pp_newsapp.push.model;

/**
 * A push channel (CleverPush topic) the user can subscribe to; position is its row in the
 * settings list.
 */
public class NotificationChannel {
    public final String id;
    public final String channelName;
    public final boolean isDefault;
    /**
     * subscribed and position start as false and 0 and are the only fields that change.
     */
    private boolean subscribed;
    private int position;

    public NotificationChannel(String id, String channelName, boolean isDefault) {
        this.id = id;
        this.channelName = channelName;
        this.isDefault = isDefault;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
