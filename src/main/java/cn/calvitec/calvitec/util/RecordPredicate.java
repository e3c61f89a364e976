package cn.calvitec.calvitec.util;

import android.text.TextUtils;

import java.util.function.Predicate;

/**
 * Tells which stored connection records are unusable and are dropped when the history is loaded.
 */
public final class RecordPredicate {
    /** A WebDAV record needs a host; the path may be empty (it means "/"). */
    public static final Predicate<WebDavConnectDialog.WebDavRecord> WEBDAV_VALIDATOR =
            record -> record == null || TextUtils.isEmpty(record.getHost());
}
