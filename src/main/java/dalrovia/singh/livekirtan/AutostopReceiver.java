/*
 * Listens for the app's auto-stop broadcast and, only when the action matches, sends a "stop"
 * action to PlayerService through startService; any other broadcast is ignored.
 */
package dalrovia.singh.livekirtan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

public class AutostopReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(Objects.equals(intent.getAction(), "dalrovia.singh.livekirtan.INTENT_AUTO_STOP")){
            Intent stopIntent = new Intent(context, PlayerService.class);
            stopIntent.setAction("stop");
            context.startService(stopIntent);
        }
    }
}
