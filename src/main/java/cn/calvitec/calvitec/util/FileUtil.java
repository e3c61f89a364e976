package cn.calvitec.calvitec.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Random;

/**
 * File name and path helpers, and random strings for names and numbers.
 */
public class FileUtil {
    /** The last part of a path: "/a/b/c.mp4" gives "c.mp4". */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Makes the file empty, creating it if needed. */
    public static void clearFile(String path) {
        try {
            new FileOutputStream(path).close();
        } catch (IOException e) {
            Log.e("FileUtil", "clearFile " + path + ": " + e);
        }
    }

    /** Appends text to the file, creating it if needed. */
    public static void appendToFile(String path, String text) {
        try (FileOutputStream out = new FileOutputStream(path, true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("FileUtil", "appendToFile " + path + ": " + e);
        }
    }

    /** Deletes a folder with all it holds. */
    public static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
        dir.delete();
    }

    /** The file name without its extension: "/a/b/c.mp4" gives "c". */
    public static String getFileNameWithoutExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The extension without the dot: "/a/b/c.mp4" gives "mp4", a name without one "", no path null. */
    public static String getFileExtension(String path) {
        if (path == null) {
            return null;
        }
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot + 1) : "";
    }

    /** The path itself when no file is there, else the first free "name(i).ext" beside it. */
    public static String getUniquePath(String path) {
        if (!new File(path).exists()) {
            return path;
        }
        String ext = getFileExtension(path);
        String base = ext.isEmpty() ? path : path.substring(0, path.length() - ext.length() - 1);
        String suffix = ext.isEmpty() ? "" : "." + ext;
        int i = 1;
        while (new File(base + "(" + i + ")" + suffix).exists()) {
            i++;
        }
        return base + "(" + i + ")" + suffix;
    }

    /** A size for people: 1536 gives "1.50 KB". */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + " KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + " MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + " GB";
    }

    /** The file path behind a picked Uri, or null when it has none. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] columns = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // a provider without the data column
        }
        return null;
    }

    /** The MIME type of an extension, "mp4" gives "video/mp4". */
    public static String getMimeType(String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static void setLastModified(String path, long time) {
        new File(path).setLastModified(time);
    }

    /** Deletes the file and lets the media store forget it. */
    public static void deleteFile(Context context, String path) {
        new File(path).delete();
        scanMediaFile(context, path);
    }

    /** Tells the media store about a file that was written, renamed or deleted. */
    public static void scanMediaFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    public static boolean copyFile(String from, String to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The file name in a Uri's path: "/document/primary:Movies/c.mp4" gives "c.mp4". */
    public static String getUriFileName(String uriPath) {
        String name = getFileName(uriPath);
        return name.substring(name.lastIndexOf(':') + 1);
    }

    /** count random digits, e.g. for an order number. */
    public static String randomDigits(int count) {
        return randomOf("0123456789", count);
    }

    /** count random letters and digits, e.g. for a nonce. */
    public static String randomAlphanumeric(int count) {
        return randomOf("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", count);
    }

    private static String randomOf(String chars, int count) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
