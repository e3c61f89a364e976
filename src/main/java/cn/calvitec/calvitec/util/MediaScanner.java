/*
 * Scans one file through a MediaScannerConnection. Connecting leads to onMediaScannerConnected,
 * which scans file with mimeType, and the completion callback then disconnects.
 */
package cn.calvitec.calvitec.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Adds one written file to the media store: set file and mimeType, then connection.connect().
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    public File file;
    public String mimeType;
    public MediaScannerConnection connection;

    public MediaScanner(Context context) {
        connection = new MediaScannerConnection(context, this);
    }

    @Override
    public void onMediaScannerConnected() {
        // file must be set before connect() is called, since the scan reads it here.
        connection.scanFile(file.getAbsolutePath(), mimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }
}
