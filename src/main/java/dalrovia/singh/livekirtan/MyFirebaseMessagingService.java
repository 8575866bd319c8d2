package dalrovia.singh.livekirtan;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void handleIntent(Intent intent) {
        // With "notification_on_off" off, a message is dropped before the base class sees it, so
        // onMessageReceived never runs; a new token still reaches onNewToken. The default is on.
        if(SharedPreferencesMangerUtility.getInstance(this).getBoolean("notification_on_off", true)
                || "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            super.handleIntent(intent);
        }
    }

    //This method is only generating push notification
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        NotificationUtility.generateNotification(getApplicationContext(), remoteMessage);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.d(this.getClass().getName(), "New token received");
        // Each new token overwrites the stored one.
        SharedPreferencesMangerUtility.getInstance(getApplicationContext()).setString("tagtoken", token);
    }
}
