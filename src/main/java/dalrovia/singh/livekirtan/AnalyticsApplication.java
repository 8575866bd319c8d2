/*
 * Application subclass that exposes itself through a static getter, registers the low-importance
 * notification channel on Android O and later, and keeps the night mode flag in the shared
 * settings file.
 */
package dalrovia.singh.livekirtan;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

/**
 * The app's Application: holds the night mode choice and creates the notification channel that
 * every notification of the app posts to.
 */
public class AnalyticsApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static AnalyticsApplication instance;

    public static AnalyticsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Notification channels exist only from API 26, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("liveKirtanServiceChannel", "Live Kirtan",
                    NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public boolean isNightModeEnabled() {
        return SharedPreferencesMangerUtility.getInstance(this).getBoolean("night_mode", false);
    }

    public void setIsNightModeEnabled(boolean enabled) {
        SharedPreferencesMangerUtility.getInstance(this).setBoolean("night_mode", enabled);
    }
}
