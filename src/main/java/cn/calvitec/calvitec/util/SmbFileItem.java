package cn.calvitec.calvitec.util;

/**
 * One entry of an SMB folder: TaskRunnable fills it from the share's listing, SmbFolderDialog and
 * FileItemAdapter show and open it. The size is in bytes, lastModified in epoch milliseconds.
 */
public class SmbFileItem {
    public String name;
    public String path;
    public boolean isDirectory;
    public long size;
    public long lastModified;
}
