package cn.calvitec.calvitec.util;

import android.net.Uri;

/**
 * One video row of the device's media store, as VideoListActivity reads it.
 */
public class MediaItem2 {
    /** The media store id. */
    public int index;
    /** The duration in milliseconds. */
    public int type;
    /** The file size in bytes. */
    public long duration;
    /** The file path. */
    public String name;
    public Uri uri;
}
