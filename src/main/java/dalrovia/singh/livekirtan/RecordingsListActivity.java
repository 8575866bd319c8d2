/*
 * Lists the audio recordings in the public Downloads "Live Kirtan" folder and lets the user play,
 * rename, delete or share each one. On every resume the activity builds a new adapter and asks the
 * media scanner to index each file under that folder. It then queries MediaStore for audio rows in
 * that folder and refills fileList, which the adapter, the row click listener and the context menu
 * all index by list position. On Android 13 and later, tapping a row opens PlayerActivity only
 * once notification permission is granted; otherwise it goes through a dialog and the permission
 * request, whose result is stored in shared preferences.
 */
package dalrovia.singh.livekirtan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Lint treats every member as needing API 33, which covers the POST_NOTIFICATIONS and
 * RELATIVE_PATH uses below; the runtime SDK checks inside still branch as written.
 */
@RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
public class RecordingsListActivity extends AppCompatActivity {

    /**
     * Looked up again on every onResume, where its adapter and listeners are replaced.
     */
    ListView listView;
    /**
     * Replaced on every onResume; loadRecordings calls notifyDataSetChanged on it, so it must be
     * assigned before loadRecordings runs.
     */
    private RecordingsListAdapter mAdapter;
    /**
     * Shared by the adapter, the row click listener and the context menu, which all treat a list
     * position as an index here. It is cleared and refilled in place, so the adapter keeps seeing
     * the same list object.
     */
    private final List<FileInfo> fileList = new ArrayList<>();
    /**
     * Only index 0 is read, by the permission checks and the request launcher.
     */
    String[] permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};

    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires; a grant stores true and a denial stores false.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncherNotification =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(), isGranted -> {
                        // Handle the result of the permission request here
                        SharedPreferencesMangerUtility preferences = SharedPreferencesMangerUtility.getInstance(this);
                        preferences.setBoolean("notification_on_off", isGranted);
                    });


    /**
     * Hides the plain title and shows an inflated layout whose text view draws with a font loaded
     * from assets. The support action bar must already be set; requireNonNull throws if it is not.
     */
    @SuppressLint("SetTextI18n")
    private void createCustomActionBarTitle() {
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowCustomEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(R.layout.custom_action_bar, null);

        Typeface tf = Typeface.createFromAsset(this.getAssets(), "WebAkharThick.ttf");
        TextView tv1 = customView.findViewById(R.id.tv1);
        tv1.setTypeface(tf);
        tv1.setText("irkwifMg");
        getSupportActionBar().setCustomView(customView);
    }

    /**
     * Walks the tree depth-first and sends one scan request per regular file; a null MIME type
     * lets the scanner infer it. A path that is not a directory, or a listFiles call that returns
     * null, adds nothing.
     */
    private void scanDirectory(File directory) {
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        // Notify MediaScanner to add the file
                        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
                    } else if (file.isDirectory()) {
                        // Recursively scan subdirectories
                        scanDirectory(file);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds fileList from MediaStore rather than from the file system, so only files the media
     * store already knows about appear.
     */
    void loadRecordings() {
        fileList.clear();
        Uri contentUri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.RELATIVE_PATH,
                MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.MIME_TYPE
        };
        // The relative path must equal the folder exactly, so files in its subfolders do not match
        // even though scanDirectory sends them for indexing.
        String selection = MediaStore.Audio.Media.RELATIVE_PATH + "=?";
        String[] selectionArgs = {"Download/Live Kirtan/"};
        // Rows come back with the highest media ID first.
        String sortOrder = MediaStore.Audio.Media._ID + " DESC";

        // try-with-resources closes the cursor on both success and failure; query may return null,
        // which the loop skips.
        try (Cursor cursor = getContentResolver().query(contentUri, projection, selection, selectionArgs, sortOrder)) {
            Log.d(getClass().getName(), "Cursor: " + cursor);
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    String fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    // The path is rebuilt from the public Downloads folder plus the display name,
                    // so it points at the file only when that name matches the name on disk.
                    String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "Live Kirtan" + File.separator + fileName;
                    fileList.add(new FileInfo(fileName, filePath));
                }
            }
        } catch (Exception e) {
            // If a query fails partway through, entries added before the failure stay in the list.
            Log.d(getClass().getName(), "error: ", e);
            Toast.makeText(this, "Error occurred while querying media store", Toast.LENGTH_SHORT).show();
        }

        // Runs after errors too, so the list shows whatever was loaded.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The row position comes from the menu info that the ListView supplies because onResume
     * registered it for context menus. The branch is chosen by the item title, and every item is
     * reported as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;

        // The File is captured when the menu opens, and the dialog cannot be cancelled, so only
        // its two buttons close it.
        if (item.getTitle() == "Rename") {
            String path = fileList.get(position).path;
            File file = new File(path);
            Dialog dialog = new Dialog(RecordingsListActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.rename_recorded_file_layout);
            dialog.setCancelable(false);

            EditText renameText = dialog.findViewById(R.id.et_rename);
            Button btnRename = dialog.findViewById(R.id.bt_rename);
            Button btnCancel = dialog.findViewById(R.id.bt_cancel);

            // Prefilled with the current name, extension included.
            renameText.setText(fileList.get(position).name);

            btnRename.setOnClickListener(view -> {
                String newName = renameText.getText().toString();
                // An empty name closes the dialog and leaves the file untouched.
                if (!newName.isEmpty()) {
                    String folder = file.getParent();
                    File newFile;
                    // The ".mp3" check is case-sensitive: "kirtan" becomes "kirtan.mp3" and
                    // "kirtan.mp3" is kept, but "kirtan.MP3" becomes "kirtan.MP3.mp3".
                    if (newName.endsWith(".mp3")) {
                        newFile = new File(folder + File.separator + newName);
                    } else {
                        newFile = new File(folder + File.separator + newName + ".mp3");
                    }
                    // The row changes only when the file was really renamed.
                    if (file.renameTo(newFile)) {
                        fileList.get(position).name = newFile.getName();
                        fileList.get(position).path = newFile.getPath();
                        mAdapter.notifyDataSetChanged();
                    }
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            });

            btnCancel.setOnClickListener(view -> dialog.dismiss());

            // Copying the current attributes first keeps the window's other settings; only the
            // width is widened to full screen and the height wraps the content.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());

            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            dialog.show();
        } else if (item.getTitle() == "Delete") {
            // The position is captured when the menu opens and is used later, when YES is pressed.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Delete Confirmation");
            builder.setMessage("Are you sure want to delete this file ?");
            builder.setPositiveButton("YES", (dialog, which) -> {
                File f = new File(fileList.get(position).path);
                // The row goes only when the file is gone. Later entries shift down by one; the
                // refresh re-indexes the rows.
                if (f.delete() || !f.exists()) {
                    fileList.remove(position);
                    mAdapter.notifyDataSetChanged();
                }
            });
            // NO does nothing beyond the dialog's own dismissal.
            builder.setNegativeButton("NO", (dialog, which) -> {
            });
            builder.setCancelable(false);
            builder.create().show();
        } else if (item.getTitle() == "Share") {
            // Other apps open the file through this app's FileProvider.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(fileList.get(position).path));
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("audio/*");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The chooser lets the user pick the target app on every share.
            startActivity(Intent.createChooser(sharingIntent, "Share Live Kirtan recorded file"));
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar must become the support action bar before createCustomActionBarTitle reads
        // it.
        setContentView(R.layout.activity_recordings_list);

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        createCustomActionBarTitle();

        // Up is handled in onOptionsItemSelected, which finishes the activity.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, v.getId(), 0, "Rename");
        menu.add(0, v.getId(), 0, "Delete");
        menu.add(0, v.getId(), 0, "Share");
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
    public void onResume() {
        super.onResume();
        mAdapter = new RecordingsListAdapter();
        listView = findViewById(R.id.listViewRecordings);
        registerForContextMenu(listView);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Below Android 13, no notification permission is needed, so the player opens straight
            // away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                int notificationPermission = ContextCompat.checkSelfPermission(this, permissions[0]);
                if (notificationPermission != PackageManager.PERMISSION_GRANTED) {
                    // The tap only starts the permission flow; the user must tap the row again
                    // once permission is granted.
                    showPermissionDialogPrimary();
                } else {
                    // The url extra is a file-system path, and is_live false marks the item as a
                    // recorded file.
                    Intent intent = new Intent(getBaseContext(), PlayerActivity.class);
                    intent.putExtra("url", fileList.get(position).path);
                    intent.putExtra("title", fileList.get(position).name);
                    intent.putExtra("desc", "Recorded File");
                    intent.putExtra("is_live", false);
                    GlobalApp.channelIcon = "";
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(getBaseContext(), PlayerActivity.class);
                intent.putExtra("url", fileList.get(position).path);
                intent.putExtra("title", fileList.get(position).name);
                intent.putExtra("desc", "Recorded File");
                intent.putExtra("is_live", false);
                GlobalApp.channelIcon = "";
                startActivity(intent);

            }
        });

        listView.setAdapter(mAdapter);
        // This is the same folder that loadRecordings queries by relative path.
        File downloadsDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Live Kirtan");
        scanDirectory(downloadsDirectory);
        loadRecordings();
    }

    /**
     * Has three outcomes: an existing grant stores true; a rationale case sends the user toward
     * Settings; otherwise the system prompt is shown and its result is handled by the launcher.
     * Below Android 13 it does nothing.
     */
    public void requestPermissionNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int permissionCheck = ContextCompat.checkSelfPermission(
                    this, permissions[0]
            );
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                SharedPreferencesMangerUtility preferences = SharedPreferencesMangerUtility.getInstance(this);
                preferences.setBoolean("notification_on_off", true);
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                showPermissionDialog();
            } else {
                requestPermissionLauncherNotification.launch(permissions[0]);
            }
        }
    }

    /**
     * The Settings button opens this app's details page through a "package" URI; returning from it
     * triggers onResume, which reloads the list.
     */
    public void showPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle("TURN ON - NOTIFICATIONS")
                .setMessage("Open 'Settings' and 'Turn On' the Notifications.\n\n\u0a2c\u0a47\u0a28\u0a24\u0a40 \u0a39\u0a48 \u0a15\u0a3f '\u0a38\u0a48\u0a1f\u0a3f\u0a70\u0a17' \u0a06\u0a2a\u0a36\u0a28 \u0a24\u0a47 \u0a1c\u0a3e\u0a15\u0a47 '\u0a28\u0a4b\u0a1f\u0a40\u0a2b\u0a3f\u0a15\u0a47\u0a36\u0a28' \u0a06\u0a2a\u0a36\u0a28 \u0a28\u0a42\u0a70 \u0a1a\u0a3e\u0a32\u0a42 \u0a15\u0a30 \u0a26\u0a47\u0a35\u0a4b \u0a1c\u0a40 \u0964")
                .setPositiveButton("Settings", (dialog, which) -> {
                    Intent settingsIntent = new Intent();
                    settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    settingsIntent.setData(uri);
                    startActivity(settingsIntent);
                    dialog.dismiss();
                })
                .setNegativeButton("Exit", (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * Allow leads to requestPermissionNotification, and Don't Allow only closes the dialog, so the
     * row that was tapped is not played.
     */
    public void showPermissionDialogPrimary() {
        new AlertDialog.Builder(this)
                .setTitle("Allow Permissions")
                .setMessage("For Android-13 or above devices, Notifications should be turned on for playing audio and for receiving the notifications.\n\n\u0a10\u0a02\u0a21\u0a30\u0a3e\u0a07\u0a21-13 \u0a1c\u0a3e\u0a02 \u0a07\u0a38\u0a24\u0a4b\u0a02 \u0a09\u0a71\u0a2a\u0a30 \u0a26\u0a47 \u0a2b\u0a4b\u0a28 \u0a24\u0a47 \u0a06\u0a21\u0a40\u0a13 \u0a1a\u0a32\u0a3e\u0a09\u0a23 \u0a32\u0a08 \u0a05\u0a24\u0a47 \u0a28\u0a4b\u0a1f\u0a40\u0a2b\u0a3f\u0a15\u0a47\u0a36\u0a28 \u0a2a\u0a4d\u0a30\u0a3e\u0a2a\u0a24 \u0a15\u0a30\u0a28 \u0a32\u0a08 '\u0a28\u0a4b\u0a1f\u0a40\u0a2b\u0a3f\u0a15\u0a47\u0a36\u0a28 \u0a06\u0a2a\u0a36\u0a28' \u0a1a\u0a3e\u0a32\u0a42 \u0a39\u0a4b\u0a23\u0a40 \u0a1c\u0a30\u0a42\u0a30\u0a40 \u0a39\u0a48\u0964")
                .setPositiveButton("Allow", (dialog, which) -> {
                    requestPermissionNotification();
                    dialog.dismiss();
                })
                .setNegativeButton("Don't Allow", (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * An inner class that reads the outer fileList directly; item IDs are simply positions.
     */
    public class RecordingsListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public Object getItem(int i) {
            return fileList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * A fresh row view is inflated on every call, and the recycled view is ignored.
         */
        @SuppressLint({"ViewHolder", "SetTextI18n"})
        @Override
        public View getView(int position, View view, ViewGroup viewgroup) {
            view = LayoutInflater.from(viewgroup.getContext()).inflate(R.layout.single_list_item_for_recording, viewgroup, false);

            TextView tvFileName = view.findViewById(R.id.tv_file_name);
            TextView tvduration = view.findViewById(R.id.tvduration);
            TextView tvdateandtime = view.findViewById(R.id.tv_date_time);

            // Duration is read synchronously from the file on every bind.
            // The retriever is closed however the read ends.
            try (MediaMetadataRetriever mmr = new MediaMetadataRetriever()) {
                tvduration.setText("");
                // The date-and-time field is hidden by default and shown only for the
                // corrupted-file message.
                tvdateandtime.setVisibility(View.GONE);
                mmr.setDataSource(fileList.get(position).path);
                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                tvduration.setText(milliSecondsToTimer(Long.parseLong(durationStr)));
            } catch (Exception e) {
                // A failure whose message contains "setDataSource failed" leaves the row blank;
                // any other failure marks the row "File Corrupted !!" in red.
                if (Objects.requireNonNull(e.getMessage()).contains("setDataSource failed")) {
                    tvduration.setText("");
                    tvdateandtime.setVisibility(View.GONE);
                } else {
                    tvduration.setText("");
                    tvdateandtime.setVisibility(View.VISIBLE);
                    tvdateandtime.setText("File Corrupted !!");
                    tvdateandtime.setTextColor(Color.RED);
                }

            }
            tvFileName.setText(fileList.get(position).name);
            return view;
        }

        /**
         * Example: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, so the result is "1:2:05";
         * 65,000 ms gives "1:05". Only seconds are zero-padded, and the hours part appears only
         * when it is above zero.
         */
        public String milliSecondsToTimer(long milliseconds) {
            String finalTimerString = "";

            int hours = (int) (milliseconds / (1000 * 60 * 60));
            int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
            int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
            if (hours > 0) {
                finalTimerString = hours + ":";
            }
            if (seconds < 10) {
                finalTimerString = finalTimerString + minutes + ":" + "0" + seconds;
            } else {
                finalTimerString = finalTimerString + minutes + ":" + seconds;
            }
            return finalTimerString;
        }
    }

    /**
     * Holds mutable fields, because a successful rename updates name and path in place.
     */
    static class FileInfo {
        String name;
        String path;

        public FileInfo(String name, String path) {
            this.name = name;
            this.path = path;
        }
    }
}
