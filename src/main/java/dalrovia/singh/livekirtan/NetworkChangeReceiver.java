/*
 * Starts PlayerService with the action "restart" whenever this receiver gets a broadcast while the
 * device is on Wi-Fi or mobile data.
 */
package dalrovia.singh.livekirtan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other status, for example no connection, leaves the service untouched.
        int status = GlobalAppNew.getConnectivityStatusString(context);
        // Restart the player service only on Wi-Fi or mobile data
        if (status == GlobalAppNew.NETWORK_STATUS_WIFI || status == GlobalAppNew.NETWORK_STATUS_MOBILE) {
            try {
                // Exceptions from startService, such as the platform refusing a start from the
                // background, are logged and dropped.
                context.startService(new Intent(context, PlayerService.class).setAction("restart"));
            } catch (Exception e) {
                Log.d(this.getClass().getName(), "Error occurred", e);
            }
        }
    }
}
