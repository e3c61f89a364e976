/*
 * Writes an InputStream to a file in the app's private files directory, then registers that file
 * with the media store and asks for a media scan. saveStream takes its own Context and reports
 * whether the copy finished.
 */
package cn.calvitec.calvitec.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpDownloader {
    public Context context;

    public HttpDownloader(Context context) {
        this.context = context;
    }

    /**
     * Returns true only if every byte was read up to end of stream and written; a read or write
     * IOException is printed and leaves the result false.
     */
    public final boolean saveStream(Context context, String filename, InputStream in) {
        boolean saved = false;
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(filename, 0);
            try {
                try {
                    // The copy reads and writes one byte per call until read returns -1.
                    int b = in.read();
                    while (b != -1) {
                        fos.write(b);
                        b = in.read();
                    }
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } finally {
                // This cleanup also runs after a failed copy, so a partial file is still closed
                // and handed to the media store. An IOException thrown while closing skips the
                // media-store steps and lands in the outer catch.
                fos.close();
                in.close();
                // Register the written file with the media store and trigger a media scan
                String path = context.getFilesDir() + "/" + filename;
                try {
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), path, filename, null);
                } catch (FileNotFoundException e2) {
                    e2.printStackTrace();
                }
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + path)));
            }
        } catch (FileNotFoundException e3) {
            // openFileOutput failed, so nothing was written; only the input stream is closed, and
            // false is returned.
            e3.printStackTrace();
            try {
                in.close();
            } catch (IOException e5) {
                e5.printStackTrace();
            }
        } catch (IOException e4) {
            e4.printStackTrace();
        }
        return saved;
    }
}
