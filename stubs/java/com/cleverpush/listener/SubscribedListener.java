// Stand-in for the CleverPush SDK's listener: the device is subscribed.
package com.cleverpush.listener;

public interface SubscribedListener {
    void subscribed(String subscriptionId);
}
