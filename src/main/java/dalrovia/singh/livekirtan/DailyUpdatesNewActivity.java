/*
 * Shows the daily update list. onCreate ties a RecyclerView to a DailyUpdatesListAdapter over the
 * updates list and starts a thread running fetchList, which parses the server array and swaps the
 * results in on the UI thread. The SearchView forwards every query to the adapter's filter, and a
 * row tap opens ReadDailyUpdatesActivity with that row's id and category.
 */
package dalrovia.singh.livekirtan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Daily Updates list: fetched from the server (a JSON array of id, title, category), searchable
 * by title or category, a tap opens the update in ReadDailyUpdatesActivity.
 */
public class DailyUpdatesNewActivity extends AppCompatActivity {
    /**
     * Passed to the adapter, so it is changed only inside fetchList's runOnUiThread block and
     * always followed by notifyDataSetChanged.
     */
    final ArrayList<DailyUpdate> updates = new ArrayList<>();
    DailyUpdatesListAdapter adapter;
    TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_updates_new);
        setSupportActionBar(findViewById(R.id.app_bar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        GlobalAppNew.setupActionBar(this, "Daily Updates", false, false);

        messageView = findViewById(R.id.tvErrorMsg);
        RecyclerView recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new DailyUpdatesListAdapter(updates, item -> {
            Intent intent = new Intent(this, ReadDailyUpdatesActivity.class);
            intent.putExtra("id", item.getId());
            intent.putExtra("category", item.getCategory());
            startActivity(intent);
        });
        recyclerView.setAdapter(adapter);
        // The request runs off the UI thread; the unnamed Thread gets a default "Thread-" name,
        // which AppHost.untilWorkersEnd uses to find it.
        new Thread(this::fetchList).start();
    }

    @SuppressLint("NotifyDataSetChanged")
    void fetchList() {
        // Rows are parsed into a local list first, so the shared list is touched only on the UI
        // thread; rows parsed before a failure are still shown.
        ArrayList<DailyUpdate> fetched = new ArrayList<>();
        try {
            String body = GlobalAppNew.fetchText(GlobalApp.serverUrl + GlobalApp.dailyUpdatesPath);
            JSONArray array = new JSONArray(body);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                fetched.add(new DailyUpdate(object.getInt("id"), object.getString("title"), object.getString("category")));
            }
        } catch (Exception e) {
            // Any failure is only logged; the UI step below still runs with whatever was parsed.
            Log.d(getClass().getName(), "Error occurred", e);
        }
        runOnUiThread(() -> {
            updates.clear();
            updates.addAll(fetched);
            adapter.notifyDataSetChanged();
            // The error message shows only when nothing was fetched, for example after a network
            // failure or an empty array.
            messageView.setVisibility(fetched.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_daily_updates_new, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.btSearch).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit and text change both filter, so the results follow each keystroke;
                // returning false keeps the SearchView's default handling.
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                adapter.getFilter().filter(query);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and simply closes this
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
