// Stand-in for the phone's media store (Robolectric has none), registered for the `media`
// authority: keeps the image rows inserted into content://media/<volume>/images/media, answers
// queries newest date_added first, keeps the bytes written through a row's Uri in a real file
// and notifies the observers of each new row.
package cordova.plugins.stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {
        "_id", "volume_name", "_data", "datetaken", "date_added", "width", "height",
        "_display_name", "mime_type", "relative_path"
    };

    private final List<ContentValues> mRows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = mRows.size() + 1;
        row.put("_id", id);
        row.put("volume_name", uri.getPathSegments().get(0));
        if (!row.containsKey("date_added")) {
            row.put("date_added", System.currentTimeMillis() / 1000);
        }
        // The file path is made under the app's files directory, not under shared storage as the
        // real media store does.
        if (!row.containsKey("_data")) {
            File dir = new File(getContext().getFilesDir(), String.valueOf(row.getAsString("relative_path")));
            row.put("_data", new File(dir, row.getAsString("_display_name")).getPath());
        }
        mRows.add(row);
        Uri rowUri = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        // Only the volume is matched here, and any selection in args is ignored; the real media
        // store applies the SQL selection.
        List<ContentValues> rows = new ArrayList<>();
        for (int i = mRows.size() - 1; i >= 0; i--) {
            if (uri.getPathSegments().get(0).equals(mRows.get(i).getAsString("volume_name"))) {
                rows.add(mRows.get(i));
            }
        }
        Bundle query = args == null ? Bundle.EMPTY : args;
        String[] sort = query.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS);
        if (sort != null) {
            Comparator<ContentValues> order = Comparator.comparingLong(r -> r.getAsLong(sort[0]) == null ? 0 : r.getAsLong(sort[0]));
            boolean descending = query.getInt(ContentResolver.QUERY_ARG_SORT_DIRECTION) == ContentResolver.QUERY_SORT_DIRECTION_DESCENDING;
            rows.sort(descending ? order.reversed() : order);
        }
        int offset = Math.min(query.getInt(ContentResolver.QUERY_ARG_OFFSET), rows.size());
        int end = Math.min(rows.size(), offset + query.getInt(ContentResolver.QUERY_ARG_LIMIT, rows.size()));
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows.subList(offset, end)) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : columns) {
                builder.add(row.get(column));
            }
        }
        return cursor;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int index = (int) ContentUris.parseId(uri) - 1;
        if (index < 0 || index >= mRows.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(mRows.get(index).getAsString("_data"));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Unlike the real media store, which answers this selection-and-sortOrder form, this stub
     * always throws, so only the Bundle form works.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException();
    }

    /**
     * Rows can't be updated or deleted here, unlike the real media store.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
