/*
 * Shows recent Rozana Ek Shabad entries. onCreate binds the list to historyItems, shows a progress
 * dialog that cannot be dismissed by tapping outside it, registers a receiver, and starts a
 * background thread with FetchRozanaEkShabadHistoryList, passing it the same list, the adapter and
 * the activity. The dialog closes when a "history_ek_shabad_fetched" broadcast arrives, or when
 * the user presses its Cancel button, which also finishes the screen. Tapping an entry opens
 * PlayerActivity with that entry's url and shabad ID.
 */
package dalrovia.singh.livekirtan;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Objects;

public class RozanaEkShabadHistoryActivity extends AppCompatActivity {
    ListView listView;
    /**
     * The same list object is given to both the adapter and the fetch task.
     */
    ArrayList<RozanShabadHistoryItem> historyItems;
    ProgressDialog progressDialog;
    /**
     * Only the "history_ek_shabad_fetched" action closes the progress dialog; other actions are
     * ignored.
     */
    BroadcastReceiver fetchedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "history_ek_shabad_fetched")) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rozana_ek_shabad_history);

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        GlobalAppNew.setupActionBar(this, "Rozana Ek Shabad (Last 10 Shabads)", false, false);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        listView = findViewById(R.id.lv1);

        historyItems = new ArrayList<>();
        RozanaEkShabadHistoryListAdapter mAdapter = new RozanaEkShabadHistoryListAdapter(historyItems);
        listView.setAdapter(mAdapter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Fetching Data");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        // Cancel sits in the dialog's positive-button slot; it closes the dialog and finishes the
        // activity.
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", (dialogInterface, i) -> {
            progressDialog.dismiss();
            finish();
        });
        progressDialog.show();

        IntentFilter mFilter = new IntentFilter("history_ek_shabad_fetched");
        // An export flag must be given when registering for non-system broadcasts on newer
        // platforms. EXPORTED also accepts this action from other apps. Registered for the
        // screen's whole life, so a fetch that ends while it is paused still closes the dialog.
        registerReceiver(fetchedReceiver, mFilter, Context.RECEIVER_EXPORTED);
        // The receiver is registered before this thread starts, so a broadcast sent when the fetch
        // ends cannot arrive before anyone is listening.
        Thread t = new Thread(new FetchRozanaEkShabadHistoryList(historyItems, mAdapter, RozanaEkShabadHistoryActivity.this));
        t.start();

        // Taps are ignored while offline. position indexes historyItems.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (!GlobalAppNew.isNetworkConnected(this)) {
                return;
            }
            Intent intent = new Intent(getBaseContext(), PlayerActivity.class);
            // CLEAR_TOP means that if PlayerActivity is already in the task, the activities above
            // it are closed instead of a new player being stacked on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("url", historyItems.get(position).url);
            intent.putExtra("title", "Rozana Ek Shabad");
            intent.putExtra("shabad_id", historyItems.get(position).shabadId);
            intent.putExtra("desc", "offered by Sikh Studio");
            // The static icon path is set before the player starts, so the player reads the one
            // for this source.
            GlobalApp.channelIcon = "/logos/rojana_ek_shabad.png";
            intent.putExtra("is_live", true);
            startActivity(intent);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate.
        unregisterReceiver(fetchedReceiver);
    }
}
