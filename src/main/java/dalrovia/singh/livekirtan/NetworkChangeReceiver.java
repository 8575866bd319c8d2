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
        int status = GlobalAppNew.getConnectivityStatusString(context);
        // Restart the player service only for connectivity status 1 or 2
        if (status == 1 || status == 2) {
            // startService can throw, e.g. when the app may not start a background service. The
            // error is only logged, and the broadcast is otherwise ignored.
            try {
                context.startService(new Intent(context, PlayerService.class).setAction("restart"));
            } catch (Exception e) {
                Log.d(this.getClass().getName(), "Error occurred", e);
            }
        }
    }
}
