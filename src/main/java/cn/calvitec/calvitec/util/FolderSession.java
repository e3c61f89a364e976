package cn.calvitec.calvitec.util;

/**
 * One entry of an NFS export's folder: TaskRunnable fills it from the listing, NfsFolderDialog shows
 * and opens it. The size is in bytes, lastModified in epoch milliseconds.
 */
public class FolderSession {
    public String name;
    public String path;
    public boolean isDirectory;
    public long size;
    public long lastModified;
}
