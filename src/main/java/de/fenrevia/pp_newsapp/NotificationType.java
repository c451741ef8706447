package de.fenrevia.pp_newsapp;

/**
 * Where a {@link PushNotificationData} came from. The values travel through the Parcel, so
 * PushNotificationData reads them back by these numbers.
 */
public enum NotificationType {
    UNKNOWN(0),
    CLEVERPUSH(1),
    DEEPLINK(2),
    WIDGET(3),
    PUSH_INBOX(4);

    /**
     * This number is written instead of ordinal(), so reordering the constants keeps each number
     * stable. Keep the numbers unique.
     */
    private final int val;

    NotificationType(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }
}
