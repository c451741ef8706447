// Stand-in for the CleverPush SDK's listener: the subscription is removed.
package com.cleverpush.listener;

public interface UnsubscribedListener {
    void onSuccess();

    void onFailure(Throwable exception);
}
