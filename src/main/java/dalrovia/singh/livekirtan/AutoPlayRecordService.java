/*
 * Shows a foreground notification while an auto play/record alarm is armed and removes it when the
 * alarm is disarmed, steered by the action string of each start command. A start action carries a
 * "time" extra whose text goes into the notification, and a stop action tears the service down.
 */
package dalrovia.singh.livekirtan;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class AutoPlayRecordService extends Service {
    public AutoPlayRecordService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    Notification buildNotification(String time)
    {
        // The random data URI keeps each new intent from matching an earlier one under intent
        // equality, so the request code 0 PendingIntent below is not a reused one.
        Intent notificationIntent=new Intent(null, Uri.parse("hello : "+Math.random()),this, AutoplaySettingsActivity.class);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent= PendingIntent.getActivity(this, 0, notificationIntent,Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1?PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_UPDATE_CURRENT);

        return new NotificationCompat.Builder(this,"liveKirtanServiceChannel")
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.khanda_white)
                .setContentTitle("Gurbani Kirtan")
                .setContentIntent(pendingIntent)
                .setSubText("ੴ")
                .setContentText("Auto play/record is activated for - " + time)
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(intent!=null)
        {
            if(intent.getAction().equals("start_auto_play_record"))
            {
                String time = intent.getStringExtra("time");
                // Id 30 stays fixed, so a later start with a new time replaces the shown
                // notification instead of adding a second one.
                startForeground(30,buildNotification(time));
            }


            else if(intent.getAction().equals("stop_auto_play_record"))
            {
                stopForeground(true);
                this.stopSelf();
            }
        }
        // START_STICKY lets the system restart the service with a null intent, which the null
        // check above skips.
        return START_STICKY;
    }
}
