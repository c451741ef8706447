/*
 * Reports network connectivity as ConnectionModel values while this LiveData has active observers.
 * onActive registers a receiver for connectivity broadcasts and onInactive unregisters it, so the
 * two calls must stay paired. A regained connection is posted at once, while a loss is posted only
 * if the network is still down five seconds later.
 */
package de.fenrevia.pp_newsapp.presentation.page.livedata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.lifecycle.LiveData;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.data.app.model.connection.ConnectionModel;
import de.fenrevia.pp_newsapp.util.NetUtils;

public class ConnectionLiveData extends LiveData<ConnectionModel> {

    public final Context context;
    /**
     * Created without a Looper argument, so the delayed re-check runs on the looper of the thread
     * that constructs this object.
     */
    public final Handler handler = new Handler();

    public ConnectionLiveData(Context context) {
        this.context = context;
    }

    public final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                Bundle bundle = intent.getExtras();

                // Broadcasts without extras are ignored.
                if (bundle != null) {
                    if (!NetUtils.isNetworkAvailable(App.getApplication())) {
                        // Report the loss only if the network is still unavailable after a delay
                        handler.postDelayed(() -> {
                            if (!NetUtils.isNetworkAvailable(App.getApplication())) {
                                // postValue can be called from any thread and delivers the value
                                // to observers on the main thread.
                                postValue(new ConnectionModel(false));
                            }
                        }, 5000);
                    } else {
                        postValue(new ConnectionModel(true));
                    }
                }
            } catch (Exception e) {
                // A failure while checking is only logged and does not reach the broadcast
                // dispatcher.
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onActive() {
        super.onActive();

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // From API 33 the receiver is registered as not exported, so other apps cannot send
        // broadcasts to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(networkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(networkReceiver, filter);
        }
    }

    @Override
    public void onInactive() {
        super.onInactive();
        context.unregisterReceiver(networkReceiver);
    }
}
