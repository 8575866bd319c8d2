/*
 * Runnable for a worker thread: it fetches the list and builds NitnemSahib objects in a local
 * list, then on the UI thread replaces the contents of the caller's list and broadcasts so a
 * receiver can refresh. No adapter is notified here; the receiver of the broadcast has to refresh
 * its own view.
 */
package dalrovia.singh.livekirtan;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Downloads the Nitnem Sahib list (a JSON array of name, description, url, image) into the
 * caller's list on the UI thread, then broadcasts "nitnem_sahib_list_fetched" within this package.
 */
public class FetchNitnemSahibList implements Runnable {
    ArrayList<NitnemSahib> nitnemSahibs;
    Activity activity;

    public FetchNitnemSahibList(ArrayList<NitnemSahib> nitnemSahibs, Activity activity) {
        this.nitnemSahibs = nitnemSahibs;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            String body = GlobalAppNew.fetchText(GlobalApp.serverUrl + GlobalApp.nitnemSahibPath);
            // No body means no change to the list and no broadcast.
            if (body == null) {
                return;
            }
            JSONArray array = new JSONArray(body);
            ArrayList<NitnemSahib> fetched = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // A missing key throws and discards the whole fetch, leaving the caller's list as
                // it was.
                fetched.add(new NitnemSahib(object.getString("name"), object.getString("description"),
                        object.getString("url"), object.getString("image")));
            }
            activity.runOnUiThread(() -> {
                nitnemSahibs.clear();
                nitnemSahibs.addAll(fetched);
                activity.sendBroadcast(new Intent("nitnem_sahib_list_fetched").setPackage("dalrovia.singh.livekirtan"));
            });
        } catch (Exception e) {
            Log.d(getClass().getName(), "Error occurred", e);
        }
    }
}
