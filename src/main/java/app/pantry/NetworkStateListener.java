/*
 * Callback contract that reports progress counts, text messages and completion, and supplies
 * network information.
 */
package app.pantry;

import android.net.NetworkInfo;

/** Listener for network operations. */
public interface NetworkStateListener {
    void onProgressChanged(int current, int total);
    void onMessage(String message);
    void onFinished();
    NetworkInfo getNetworkInfo();
}
