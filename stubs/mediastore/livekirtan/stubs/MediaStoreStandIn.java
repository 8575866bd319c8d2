// Stand-in for the device's MediaStore audio listing, which Robolectric does not have. It answers
// the audio query from the files on disk under the public Downloads folder, with only the columns,
// the "relative_path=?" selection and the "_id DESC" order the app asks for. The host registers it
// under the "media" authority.
package livekirtan.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File root = downloads.getParentFile();
        List<File> files = new ArrayList<>();
        collect(downloads, files);
        // Ids follow the order the files were written in, as the media scanner would add them.
        files.sort(Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        List<Object[]> rows = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            String relativePath = root.toURI().relativize(file.getParentFile().toURI()).getPath();
            if (MediaStore.Audio.Media.RELATIVE_PATH.concat("=?").equals(selection) && !relativePath.equals(selectionArgs[0])) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    // Ids are renumbered from 1 on each query by file age, so an older file added
                    // later shifts them; MediaStore keeps a row's id.
                    case MediaStore.Audio.Media._ID: row[c] = i + 1; break;
                    case MediaStore.Audio.Media.DISPLAY_NAME: row[c] = file.getName(); break;
                    case MediaStore.Audio.Media.RELATIVE_PATH: row[c] = relativePath; break;
                    case MediaStore.Audio.Media.DATE_MODIFIED: row[c] = file.lastModified() / 1000; break;
                    // Every file, .wav or .ogg too, reads as audio/mpeg; MediaStore gives each
                    // file's own type.
                    case MediaStore.Audio.Media.MIME_TYPE: row[c] = "audio/mpeg"; break;
                    default: row[c] = null;
                }
            }
            rows.add(row);
        }
        if (sortOrder != null && sortOrder.endsWith("DESC")) {
            Collections.reverse(rows);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        rows.forEach(cursor::addRow);
        return cursor;
    }

    private static void collect(File directory, List<File> files) {
        File[] entries = directory.listFiles();
        for (File entry : entries == null ? new File[0] : entries) {
            if (entry.isDirectory()) {
                collect(entry, files);
            } else if (entry.getName().toLowerCase().matches(".*\\.(mp3|m4a|aac|ogg|wav)")) {
                files.add(entry);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
