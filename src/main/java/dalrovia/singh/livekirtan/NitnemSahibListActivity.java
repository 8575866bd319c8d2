/*
 * Shows a searchable list of Nitnem Sahib items and opens PlayerActivity for the one tapped.
 * onCreate shows a blocking progress dialog, registers a receiver, and then starts
 * FetchNitnemSahibList on a background thread with the same nitnemSahibs list the adapter reads.
 * When the "nitnem_sahib_list_fetched" broadcast arrives, the dialog closes and the adapter
 * redraws from that list. Opening an item needs a network connection and the notification
 * permission. When the permission is missing, dialogs lead the user to grant it, and the result is
 * saved as the notification_on_off preference.
 */
package dalrovia.singh.livekirtan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Marked for API 33 and up, the level at which POST_NOTIFICATIONS and the RECEIVER_EXPORTED flag
 * exist.
 */
@RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
public class NitnemSahibListActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private NitnemSahibListAdapter mAdapter;
    ProgressDialog progressDialog;
    /**
     * This single list object is handed to both the adapter and the fetcher, which is why
     * notifyDataSetChanged alone is enough to show the fetched items.
     */
    ArrayList<NitnemSahib> nitnemSahibs = new ArrayList<>();
    /**
     * Hides the progress dialog and redraws the list once the fetched action arrives. It listens
     * from onCreate to onDestroy, so a broadcast sent while paused is still handled.
     */
    BroadcastReceiver fetchedReceiver = new BroadcastReceiver() {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "nitnem_sahib_list_fetched")) {
                progressDialog.dismiss();
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Only one permission is listed, so index 0 is used everywhere.
     */
    String[] permissionNames = {Manifest.permission.POST_NOTIFICATIONS};
    /**
     * Registered in a field initializer, so it runs before the activity is started, as the result
     * API requires. The grant result is saved as the notification preference, so a denial turns
     * notifications off.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncherNotification =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> SharedPreferencesMangerUtility.getInstance(this).setBoolean("notification_on_off", isGranted));

    /**
     * Each call starts a new plain thread. onCreate calls this only after the receiver is
     * registered, so the fetched broadcast is received however soon it comes.
     */
    void fetchData() {
        FetchNitnemSahibList fetcher = new FetchNitnemSahibList(nitnemSahibs, this);
        new Thread(fetcher).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nitnem_sahib_list);
        setSupportActionBar(findViewById(R.id.app_bar));
        // requireNonNull throws if no action bar is set; the setSupportActionBar call just above
        // supplies one.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        GlobalAppNew.setupActionBar(this, "Nitnem Sahib", false, false);

        mRecyclerView = findViewById(R.id.rv1);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(mDividerItemDecoration);
        // Checks run in order. With no network, a red snackbar is shown. If the permission is
        // missing, the explanation dialog opens. Only when both pass is the player started, and
        // either failure returns without starting playback.
        final NitnemSahibListAdapter.OnItemClickListener listener = item -> {
            if (!GlobalAppNew.isNetworkConnected(this)) {
                Snackbar snackbar = Snackbar.make(mRecyclerView, "Check your internet connection.", Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(Color.parseColor("#B71C1C"));
                snackbar.show();
                return;
            }
            if (ContextCompat.checkSelfPermission(this, permissionNames[0]) != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialogPrimary();
                return;
            }
            Intent intent = new Intent(getBaseContext(), PlayerActivity.class);
            intent.putExtra("url", item.url);
            intent.putExtra("title", item.name);
            intent.putExtra("desc", item.description);
            intent.putExtra("from", "nitnem sahib");
            // The icon travels through a static field rather than the intent, so it must be set
            // before startActivity.
            GlobalApp.channelIcon = item.image;
            startActivity(intent);
        };
        mAdapter = new NitnemSahibListAdapter(nitnemSahibs, listener);
        mRecyclerView.setAdapter(mAdapter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Fetching List");
        progressDialog.setMessage("Please wait...");
        // Back and outside taps do not close the dialog. Until the broadcast arrives, the only way
        // out is Cancel, which also closes the activity.
        progressDialog.setCancelable(false);

        progressDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel",
                (dialog, which) -> {
                    progressDialog.dismiss();
                    finish();
                });

        progressDialog.show();

        IntentFilter doneFetchingFilter = new IntentFilter("nitnem_sahib_list_fetched");
        // RECEIVER_EXPORTED lets broadcasts from other apps reach this receiver as well as this
        // app's own.
        registerReceiver(fetchedReceiver, doneFetchingFilter, Context.RECEIVER_EXPORTED);
        fetchData();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_waheguru_simran_list, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem menuItem = menu.findItem(R.id.search_channel);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Both submitting and every text change re-filter, so the list updates while typing;
        // returning false leaves the SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mAdapter.getFilter().filter(newText);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.share) {
            GlobalAppNew.shareApp(this);
        }
        // super is still called after finish or share, and its result is what gets returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must stay paired with the registration in onCreate; unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(fetchedReceiver);
    }

    /**
     * Does nothing below API 33. If the permission is already granted, it only records the
     * preference as on. If the system asks for a rationale, it sends the user toward app settings
     * through showPermissionDialog; otherwise it asks through the launcher.
     */
    public void requestPermissionNotification() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, permissionNames[0]) == PackageManager.PERMISSION_GRANTED) {
            SharedPreferencesMangerUtility.getInstance(this).setBoolean("notification_on_off", true);
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            showPermissionDialog();
        } else {
            // The registered ActivityResultCallback gets the result of this request.
            requestPermissionLauncherNotification.launch(permissionNames[0]);
        }
    }

    public void showPermissionDialog() {
        // Settings opens this app's details page in the system settings, where notifications can
        // be turned on; Exit only closes the dialog.
        new AlertDialog.Builder(this).setTitle("TURN ON - NOTIFICATIONS").setMessage("Open 'Settings' and 'Turn On' the Notifications.\n\n\u0a2c\u0a47\u0a28\u0a24\u0a40 \u0a39\u0a48 \u0a15\u0a3f '\u0a38\u0a48\u0a1f\u0a3f\u0a70\u0a17' \u0a06\u0a2a\u0a36\u0a28 \u0a24\u0a47 \u0a1c\u0a3e\u0a15\u0a47 '\u0a28\u0a4b\u0a1f\u0a40\u0a2b\u0a3f\u0a15\u0a47\u0a36\u0a28' \u0a06\u0a2a\u0a36\u0a28 \u0a28\u0a42\u0a70 \u0a1a\u0a3e\u0a32\u0a42 \u0a15\u0a30 \u0a26\u0a47\u0a35\u0a4b \u0a1c\u0a40 \u0964").setPositiveButton("Settings", (dialog, which) -> {
            // Open the app settings
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
            dialog.dismiss();
        }).setNegativeButton("Exit", (dialog, which) -> dialog.dismiss()).show();
    }

    public void showPermissionDialogPrimary() {
        // Shown when a tap finds the permission missing. Allow goes on to
        // requestPermissionNotification, and the user has to tap the item again after granting it.
        new AlertDialog.Builder(this).setTitle("Allow Permissions").setMessage("For Android-13 or above devices, Notifications should be turned on for playing audio and for receiving the notifications.\n\n\u0a10\u0a02\u0a21\u0a30\u0a3e\u0a07\u0a21-13 \u0a1c\u0a3e\u0a02 \u0a07\u0a38\u0a24\u0a4b\u0a02 \u0a09\u0a71\u0a2a\u0a30 \u0a26\u0a47 \u0a2b\u0a4b\u0a28 \u0a24\u0a47 \u0a06\u0a21\u0a40\u0a13 \u0a1a\u0a32\u0a3e\u0a09\u0a23 \u0a32\u0a08 \u0a05\u0a24\u0a47 \u0a28\u0a4b\u0a1f\u0a40\u0a2b\u0a3f\u0a15\u0a47\u0a36\u0a28 \u0a2a\u0a4d\u0a30\u0a3e\u0a2a\u0a24 \u0a15\u0a30\u0a28 \u0a32\u0a08 '\u0a28\u0a4b\u0a1f\u0a40\u0a2b\u0a3f\u0a15\u0a47\u0a36\u0a28 \u0a06\u0a2a\u0a36\u0a28' \u0a1a\u0a3e\u0a32\u0a42 \u0a39\u0a4b\u0a23\u0a40 \u0a1c\u0a30\u0a42\u0a30\u0a40 \u0a39\u0a48\u0964").setPositiveButton("Allow", (dialog, which) -> {
            requestPermissionNotification();
            dialog.dismiss();
        }).setNegativeButton("Don't Allow", (dialog, which) -> dialog.dismiss()).show();
    }
}
