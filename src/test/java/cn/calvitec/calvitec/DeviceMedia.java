package cn.calvitec.calvitec;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The device's media store, which the JVM lacks: the videos a test or run adds, as the media
 * scanner would list them, answered to queries with their columns and order. It holds no
 * thumbnails, so readers fall back to the file's first frame as on a device without them.
 */
public class DeviceMedia extends ContentProvider {
    private final List<ContentValues> videos = new ArrayList<>();

    /** Puts the media store in place for the app. */
    public static void install() {
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    /** Lists a video file in the media store, as the scanner does for a file in shared storage. */
    public static Uri add(File video) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, video.getPath());
        values.put(MediaStore.Video.Media.SIZE, video.length());
        values.put(MediaStore.Video.Media.DURATION, Math.round(Double.parseDouble(TestMedia.probe(video, "format=duration", null)) * 1000));
        values.put(MediaStore.Video.Media.DATE_MODIFIED, video.lastModified() / 1000);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values.put(MediaStore.Video.Media._ID, videos.size() + 1);
        videos.add(values);
        return ContentUris.withAppendedId(uri, videos.size());
    }

    /** Videos only, in the order asked ("column ASC|DESC"); any other table is empty. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        if (!uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) return cursor;
        List<ContentValues> rows = new ArrayList<>(videos);
        if (sortOrder != null) {
            String[] order = sortOrder.split(" ");
            Comparator<ContentValues> byColumn = Comparator.comparingLong(v -> v.getAsLong(order[0]));
            rows.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? byColumn.reversed() : byColumn);
        }
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
