// Stand-in for the CleverPush SDK's listener: a request is done.
package com.cleverpush.listener;

public interface CompletionListener {
    void onComplete();
}
