/*
 * A plain holder that pairs the notification list with a screen title; both are set once, and the
 * list is kept by reference.
 */
package de.fenrevia.pp_newsapp.presentation.page.notification.model;

import de.fenrevia.pp_newsapp.data.app.model.notification.NotificationItem;

import java.util.List;

public class NotificationViewModel {
    public final List<NotificationItem> notificationItems;
    public final String title;

    public NotificationViewModel(List<NotificationItem> notificationItems, String title) {
        this.notificationItems = notificationItems;
        this.title = title;
    }
}
