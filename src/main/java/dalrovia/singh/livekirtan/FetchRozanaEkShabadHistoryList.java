/*
 * Runnable for a worker thread: it fetches and parses the history off the UI thread, then on the
 * UI thread replaces the contents of the list the adapter was built with, notifies the adapter and
 * broadcasts. Parsing into a local list first means the shared list is never seen half-filled.
 */
package dalrovia.singh.livekirtan;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Downloads the Rozana Ek Shabad history (a JSON array of shabad_id, url, date) into the list the
 * adapter shows, redraws it and broadcasts "history_ek_shabad_fetched" within this package.
 */
public class FetchRozanaEkShabadHistoryList implements Runnable {
    ArrayList<RozanShabadHistoryItem> historyItems;
    RozanaEkShabadHistoryListAdapter adapter;
    Activity activity;

    public FetchRozanaEkShabadHistoryList(ArrayList<RozanShabadHistoryItem> historyItems, RozanaEkShabadHistoryListAdapter adapter, Activity activity) {
        this.historyItems = historyItems;
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            String body = GlobalAppNew.fetchText(GlobalApp.serverUrl + GlobalApp.shabadHistoryPath);
            if (body == null) {
                return;
            }
            JSONArray array = new JSONArray(body);
            ArrayList<RozanShabadHistoryItem> fetched = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // The constructor takes url first, then shabad_id, then date, unlike the order the
                // keys are listed in; keep the arguments matched to RozanShabadHistoryItem's
                // fields.
                fetched.add(new RozanShabadHistoryItem(object.getString("url"), object.getString("shabad_id"),
                        object.getString("date")));
            }
            activity.runOnUiThread(() -> {
                historyItems.clear();
                historyItems.addAll(fetched);
                adapter.notifyDataSetChanged();
                activity.sendBroadcast(new Intent("history_ek_shabad_fetched").setPackage("dalrovia.singh.livekirtan"));
            });
        } catch (Exception e) {
            // Errors such as a missing key are only logged; the adapter keeps its previous rows
            // and no broadcast is sent.
            Log.d(getClass().getName(), "Error occurred", e);
        }
    }
}
