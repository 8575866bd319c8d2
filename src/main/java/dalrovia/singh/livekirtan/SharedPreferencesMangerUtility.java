/*
 * Thin wrapper over one private SharedPreferences file, offering typed get and set pairs plus key
 * removal. Writes use apply, so readers in this process see a new value at once while the disk
 * write happens in the background.
 */
package dalrovia.singh.livekirtan;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in the "LIVE_KIRTAN_SHARED_PREFERENCE" file that PlayerActivity also
 * reads directly.
 */
public class SharedPreferencesMangerUtility {
    private final SharedPreferences preferences;

    private SharedPreferencesMangerUtility(Context context) {
        // Taking the application context means the wrapper never holds an activity, whichever
        // Context the caller passes.
        preferences = context.getApplicationContext().getSharedPreferences("LIVE_KIRTAN_SHARED_PREFERENCE", Context.MODE_PRIVATE);
    }

    /** Android keeps one SharedPreferences object per file, so every wrapper sees the same values. */
    public static SharedPreferencesMangerUtility getInstance(Context context) {
        return new SharedPreferencesMangerUtility(context);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        // Each setter applies its own edit, so setting two keys makes two separate writes, and a
        // reader between them sees only the first.
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        // A null value removes the key, as SharedPreferences.Editor.putString does.
        preferences.edit().putString(key, value).apply();
    }

    public void removeKey(String key) {
        preferences.edit().remove(key).apply();
    }
}
