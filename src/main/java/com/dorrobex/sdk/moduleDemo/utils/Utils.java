/*
 * Reports whether the device has an active, connected network, reaching ConnectivityManager
 * through the current application of the process, which is looked up by reflection.
 */
package com.dorrobex.sdk.moduleDemo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    /**
     * Whether the device is online now. It takes no context, so the application of the running process
     * is asked.
     */
    public static boolean isLiveStreamingAvailable() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager.getActiveNetworkInfo();
            // With no active network this is null, which counts as offline.
            return network != null && network.isConnected();
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            return false;
        }
    }
}
