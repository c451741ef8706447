// Stand-in for the CleverPush SDK's listener: a notification arrived; the answer says whether to show it.
package com.cleverpush.listener;

import com.cleverpush.NotificationOpenedResult;

public interface NotificationReceivedCallbackListener {
    boolean notificationReceivedCallback(NotificationOpenedResult result);
}
