/*
 * Runnable for a background thread: it fetches one update by id and parses the body there, then
 * fills the caller's DailyUpdate and broadcasts on the UI thread, so a receiver reads a complete
 * object.
 */
package dalrovia.singh.livekirtan;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

/**
 * Downloads one daily update by id into the caller's DailyUpdate, then broadcasts
 * "daily_updates_singleitem_fetched" within this package. Errors are only logged.
 */
public class FetchDailyUpdateSingleItem implements Runnable {
    String id;
    DailyUpdate dailyUpdate;
    Activity activity;

    public FetchDailyUpdateSingleItem(String id, DailyUpdate dailyUpdate, Activity activity) {
        this.id = id;
        this.dailyUpdate = dailyUpdate;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            String body = GlobalAppNew.fetchText(GlobalApp.serverUrl + GlobalApp.dailyUpdatePath + id);
            // A null body ends the run with no broadcast, so receivers keep whatever they showed
            // before.
            if (body != null) {
                JSONObject object = new JSONObject(body);
                activity.runOnUiThread(() -> {
                    try {
                        // fill throws on a missing required field, and the broadcast on the next
                        // line is then skipped.
                        dailyUpdate.fill(object);
                        activity.sendBroadcast(new Intent("daily_updates_singleitem_fetched").setPackage("dalrovia.singh.livekirtan"));
                    } catch (Exception e) {
                        Log.d(getClass().getName(), "Error occurred", e);
                    }
                });
            }
        } catch (Exception e) {
            Log.d(getClass().getName(), "Error occurred", e);
        }
    }
}
