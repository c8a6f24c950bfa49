/*
 * Reports network connect and disconnect changes to one listener through a dynamically registered
 * connectivity broadcast receiver. startListening must come before stopListening, which
 * unregisters the receiver created last.
 */
package com.adsdk.android.ads.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class ConnectivityMonitor {
    private final Context context;
    private ConnectivityReceiver receiver;


    public ConnectivityMonitor(Context context) {
        this.context = context;
    }

    public void startListening(ConnectivityListener connectivityListener) {
        receiver = new ConnectivityReceiver(connectivityListener);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stopListening() {
        context.unregisterReceiver(receiver);
    }

    public static class ConnectivityReceiver extends BroadcastReceiver {
        private ConnectivityListener listener;
        /**
         * Holds the state last reported, so repeated broadcasts with the same state are not passed
         * on.
         */
        private boolean lastConnected = false;
        private boolean firstEvent = true;

        public ConnectivityReceiver(ConnectivityListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without EXTRA_NO_CONNECTIVITY counts as connected.
            boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            // The first broadcast is always reported; after that, only changes are. For example,
            // true, true, false gives two callbacks: true, then false.
            if (firstEvent) {
                lastConnected = connected;
                firstEvent = false;
            } else {
                if (lastConnected == connected) {
                    return;
                }
            }

            this.lastConnected = connected;
            listener.onConnectivityChanged(connected);
        }
    }

    public interface ConnectivityListener {
        /**
         * 网络变化时触发
         */
        void onConnectivityChanged(boolean connected);
    }
}
