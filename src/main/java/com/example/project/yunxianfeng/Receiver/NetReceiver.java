/*
 * Forwards connectivity changes to a single listener. onReceive checks the broadcast's action,
 * then asks CommonHelper.IsNetworkConnected for the current state, so the flag is read fresh on
 * each broadcast and not taken from the intent.
 */
package com.example.project.yunxianfeng.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.example.project.yunxianfeng.Utils.CommonHelper;

/**
 * Tells its listener whether the network is connected each time connectivity changes.
 */
public class NetReceiver extends BroadcastReceiver {

    public interface NetStatusListener {
        void onNetChange(boolean isAvailable);
    }

    private NetStatusListener netStatusListener;

    public void setNetStatusListener(NetStatusListener netStatusListener) {
        this.netStatusListener = netStatusListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set, or any other action, the broadcast is dropped; a listener set
        // later hears only later broadcasts.
        if (netStatusListener != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            netStatusListener.onNetChange(CommonHelper.IsNetworkConnected(context));
        }
    }
}
