/*
 * Runs when the scheduled alarm fires and decides, from the "autoplay" preferences alone, whether
 * to open the channel list for playback or recording, or to report a missed run. Play-and-record
 * is checked first, and plain play is consulted only when recording is off; nothing happens when
 * neither is set or no channel is stored. When online, the channel list activity is launched with
 * the channel in its extras. When offline, a missed-run notification is posted and the foreground
 * service is stopped. A non-daily alarm also has its stored switch state cleared, so the settings
 * screen reopens with the switch off.
 */
package dalrovia.singh.livekirtan;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class AutoplayReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences prefs = context.getSharedPreferences("autoplay", Context.MODE_PRIVATE);
        // "title" holds the channel name taken from the settings screen. It is passed on as the
        // "title" extra.
        String channelName = prefs.getString("title", null);
        boolean autoRepeatDaily = prefs.getBoolean("daily", false);
        boolean play = prefs.getBoolean("play", false);
        boolean playAndRecord = prefs.getBoolean("play_and_record", false);

        if(playAndRecord) {
            // Returning here leaves the stored switch flag and the foreground service as they are.
            if (channelName == null)
                return;

            if (GlobalAppNew.isNetworkConnected(context)) {
                Intent mainIntent = new Intent(context, ChannelsListActivity.class);
                // Starting an activity from a receiver's context requires FLAG_ACTIVITY_NEW_TASK.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainIntent.putExtra("fromautoplay", true);
                mainIntent.putExtra("title", channelName);
                mainIntent.putExtra("play_and_record", true);


                // A one-shot alarm will not fire again, so the stored switch goes off and the
                // service's notification is stopped; a daily alarm keeps both.
                if (!autoRepeatDaily) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("sw", false);
                    // commit writes synchronously, so the settings screen sees the cleared flag if
                    // it is opened right after.
                    editor.commit();

                    Intent in = new Intent(context, AutoPlayRecordService.class);
                    in.setAction("stop_auto_play_record");
                    context.startService(in);
                }

                context.startActivity(mainIntent);
            } else {
                if (!autoRepeatDaily) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("sw", false);
                    editor.commit();


                }
                // Type 1 selects the wording for a missed play-and-record run.
                showNotification(context,1);

                // Unlike the online path, the service is stopped here even when the alarm repeats
                // daily.
                Intent in = new Intent(context, AutoPlayRecordService.class);
                in.setAction("stop_auto_play_record");
                context.startService(in);
            }
        }
        else
        {
            if(!play)
                return;

            if (channelName == null)
                return;

            if (GlobalAppNew.isNetworkConnected(context)) {
                Intent mainIntent = new Intent(context, ChannelsListActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainIntent.putExtra("fromautoplay", true);
                mainIntent.putExtra("title", channelName);

                if (!autoRepeatDaily) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("sw", false);
                    editor.commit();

                    Intent in = new Intent(context, AutoPlayRecordService.class);
                    in.setAction("stop_auto_play_record");
                    context.startService(in);
                }

                context.startActivity(mainIntent);
            } else {
                if (!autoRepeatDaily) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("sw", false);
                    editor.commit();


                }
                // Type 2 selects the plain autoplay wording.
                showNotification(context,2);

                Intent in = new Intent(context, AutoPlayRecordService.class);
                in.setAction("stop_auto_play_record");
                context.startService(in);
            }
        }

    }

    @SuppressLint("UnspecifiedImmutableFlag")
    public void showNotification(Context context, int type)
    {
        Intent launchIntent =new Intent(context,FirstScreen.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int min=1000;
        int max = 10000;

        // Math.random() lies in [0,1), so the id falls between 1000 and 10999; for example 0.5
        // gives 5000 + 1000 = 6000. The same value serves as the PendingIntent request code, so
        // two missed runs usually get separate notifications and separate pending intents.
        int notificationId = (int) (Math.random() * max + min);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, launchIntent, Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1?PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigTextStyle style=new NotificationCompat.BigTextStyle();
        // The body text uses the recording wording for type 1 and the play wording otherwise,
        // while the ticker and title below test for type 2 instead.
        if(type==1)
        {
            style.bigText("You have missed scheduled auto play/record because of no internet connectivity");
            style.setBigContentTitle("Missed Scheduled Auto Play/Record");
        }
        else
        {
            style.bigText("You have missed scheduled auto play because of no internet connectivity");
            style.setBigContentTitle("Missed Scheduled Auto Play");
        }
        style.setSummaryText("Live Kirtan");

        Notification notification =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.khanda_white)
                        .setTicker((type==2)?"Autoplay Missed":"Auto Play / Auto Recording Missed")
                        .setWhen(0)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setContentTitle((type==2)?"Missed Scheduled Autoplay":"Missed Scheduled Auto Recording")
                        .setColor(context.getResources().getColor(R.color.colorAccent))
                        .setContentInfo("Waheguru")
                        .setSmallIcon(R.drawable.khanda_white)
                        .setChannelId("liveKirtanServiceChannel")
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setContentText("Reason : No Internet Connection")
                        .setStyle(style)
                        .build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, notification);

    }
}
