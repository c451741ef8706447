// Stand-in for the CleverPush SDK's listener: the user opened a notification.
package com.cleverpush.listener;

import com.cleverpush.NotificationOpenedResult;

public interface NotificationOpenedListener {
    void notificationOpened(NotificationOpenedResult result);
}
