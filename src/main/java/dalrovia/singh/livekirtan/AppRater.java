/*
 * Counts launches in the shared settings and shows a three-button rating dialog once the count
 * reaches the threshold; two of the buttons stop all future prompts and the third resets the
 * count.
 */
package dalrovia.singh.livekirtan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks for a rating once the app has been launched LAUNCHES_UNTIL_PROMPT times, unless the user
 * chose "No, thanks" or already rated.
 */
public class AppRater {
    static final int LAUNCHES_UNTIL_PROMPT = 5;

    public static void app_launched(Context context) {
        SharedPreferencesMangerUtility preferences = SharedPreferencesMangerUtility.getInstance(context);
        // Once "Rate Now" or "No, thanks" has set this flag, the count stops growing and no dialog
        // is shown again.
        if (preferences.getBoolean("dont_show_again", false)) {
            return;
        }
        // A missing key counts as 0. Example: a stored count of 4 becomes 5 here, which meets
        // LAUNCHES_UNTIL_PROMPT and shows the dialog.
        int launches = preferences.getInt("launch_count", 0) + 1;
        preferences.setInt("launch_count", launches);
        if (launches >= LAUNCHES_UNTIL_PROMPT) {
            showRateDialog(context, preferences);
        }
    }

    static void showRateDialog(Context context, SharedPreferencesMangerUtility preferences) {
        // "Later" resets the count to 0, so the dialog returns after five more launches; a dialog
        // dismissed without a button leaves the count growing, so every later launch shows it
        // again.
        new AlertDialog.Builder(context)
                .setTitle("Rate Live Kirtan")
                .setMessage("If you enjoy using Live Kirtan, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate Now", (dialog, which) -> {
                    preferences.setBoolean("dont_show_again", true);
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                })
                .setNeutralButton("Later", (dialog, which) -> preferences.setInt("launch_count", 0))
                .setNegativeButton("No, thanks", (dialog, which) -> preferences.setBoolean("dont_show_again", true))
                .show();
    }
}
