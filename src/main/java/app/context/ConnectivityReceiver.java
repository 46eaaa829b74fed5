/*
 * Turns connectivity broadcasts into show and hide calls on one listener. onReceive does nothing
 * while no listener is set or for any other action. Otherwise it asks the system for the active
 * network: a connected one calls onPageShow, while a missing manager, no active network or one not
 * yet connected calls onPageHide.
 */
package app.context;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Follows CONNECTIVITY_CHANGE broadcasts: a connected network shows the page again, a lost one
 * hides it.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public interface NetworkListener {
        void onPageShow();

        void onPageHide();
    }

    public NetworkListener listener;

    public void setNetworkListener(NetworkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            listener.onPageShow();
        } else {
            listener.onPageHide();
        }
    }
}
