// Stand-in for the CleverPush SDK's received or opened notification event.
package com.cleverpush;

public class NotificationOpenedResult {

    private final Notification notification;

    NotificationOpenedResult(Notification notification) {
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }
}
