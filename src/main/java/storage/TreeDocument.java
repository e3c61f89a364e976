package storage;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

/**
 * A folder tree granted through the system's document picker (a USB disk), over androidx's
 * DocumentFile.
 */
public class TreeDocument {
    public final DocumentFile document;

    public TreeDocument(DocumentFile document) {
        this.document = document;
    }

    /** The root folder of a tree URI from ACTION_OPEN_DOCUMENT_TREE. */
    public static TreeDocument fromTree(Context context, Uri treeUri) {
        return new TreeDocument(DocumentFile.fromTreeUri(context, treeUri));
    }

    public boolean exists() {
        return document.exists();
    }
}
