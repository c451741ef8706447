/*
 * Models one row of the push settings list in two shapes chosen by constructor: a channel row or a
 * category header row, with exactly one of the two public fields non-null. The three layout flags
 * start false and are set afterwards through their setters.
 */
package de.fenrevia.pp_newsapp.data.app.model.notification;

import de.fenrevia.pp_newsapp.push.model.NotificationChannel;

/**
 * A row of the push settings list: either a channel (with the id of its category, if any) or a
 * category header, plus the spacing and divider flags of the row.
 */
public class NotificationItem {
    public final NotificationChannel notificationChannel;
    public final NotificationChannelCategory notificationChannelCategory;
    private final String parentTopicId;
    /**
     * These flags default to false until a setter runs; nothing in this class derives them from
     * the row's position in the list.
     */
    private boolean shouldShowSpaceOnFirstItem;
    private boolean shouldShowSpaceOnLastItem;
    private boolean shouldShowGroupDivider;

    public NotificationItem(NotificationChannel notificationChannel, String parentTopicId) {
        this.notificationChannel = notificationChannel;
        // Left null so a reader can tell a channel row from a header row by which field is set.
        this.notificationChannelCategory = null;
        this.parentTopicId = parentTopicId;
    }

    public NotificationItem(NotificationChannelCategory notificationChannelCategory) {
        this.notificationChannel = null;
        this.notificationChannelCategory = notificationChannelCategory;
        // Header rows belong to no category, so getParentTopicId returns null for them.
        this.parentTopicId = null;
    }

    public String getParentTopicId() {
        return parentTopicId;
    }

    public boolean shouldShowSpaceOnFirstItem() {
        return shouldShowSpaceOnFirstItem;
    }

    public void setShouldShowSpaceOnFirstItem(boolean shouldShowSpaceOnFirstItem) {
        this.shouldShowSpaceOnFirstItem = shouldShowSpaceOnFirstItem;
    }

    public boolean shouldShowSpaceOnLastItem() {
        return shouldShowSpaceOnLastItem;
    }

    public void setShouldShowSpaceOnLastItem(boolean shouldShowSpaceOnLastItem) {
        this.shouldShowSpaceOnLastItem = shouldShowSpaceOnLastItem;
    }

    public boolean shouldShowGroupDivider() {
        return shouldShowGroupDivider;
    }

    public void setShouldShowGroupDivider(boolean shouldShowGroupDivider) {
        this.shouldShowGroupDivider = shouldShowGroupDivider;
    }
}
