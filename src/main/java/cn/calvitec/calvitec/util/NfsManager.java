/*
 * Holds one NFSv3 client from the com.emc.ecs nfsclient library, plus a connected flag. connect
 * must succeed before resolveFile can be used; disconnect drops the client and clears the flag.
 */
package cn.calvitec.calvitec.util;

import android.util.Log;

import com.emc.ecs.nfsclient.nfs.io.Nfs3File;
import com.emc.ecs.nfsclient.rpc.CredentialUnix;

import java.io.IOException;
import java.util.Objects;

public class NfsManager {
    public com.emc.ecs.nfsclient.nfs.nfs3.Nfs3 nfsClient;
    public boolean connected = false;

    /**
     * Adds a leading slash when it is missing, so "movies/a.mp4" becomes "/movies/a.mp4". Throws
     * NullPointerException if there is no client.
     */
    public final Nfs3File resolveFile(String path) throws IOException {
        String p = path;
        if (!p.startsWith("/")) p = "/" + p;
        com.emc.ecs.nfsclient.nfs.nfs3.Nfs3 c = nfsClient;
        Objects.requireNonNull(c);
        return new Nfs3File(c, p);
    }

    public boolean connect(String serverIp, String exportPath) {
        Log.v("NfsManager", "connect ip " + serverIp + ", exportPath " + exportPath);
        try {
            // These JVM-wide system properties are set before the client is built: a 1 MiB read
            // size and TCP transport.
            System.setProperty("nfs.rsize", "1048576");
            System.setProperty("nfs.proto", "tcp");

            // Any exception while building the client is logged and returns false, and connected
            // is left as it was.
            nfsClient = new com.emc.ecs.nfsclient.nfs.nfs3.Nfs3(serverIp, exportPath, new CredentialUnix(), 3);
            connected = true;
            Log.v("NfsManager", "NFS connected successfully");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("NfsManager", "connect Exception " + e);
            return false;
        }
    }

    /**
     * Only drops the client reference and clears the flag; no call to the server is made here.
     */
    public void disconnect() {
        try {
            if (nfsClient != null) {
                nfsClient = null;
            }
            connected = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks for byte progress, for completion with a local file path, and for failure.
     */
    public interface DownloadProgressListener {
        void onProgress(long bytesRead, long totalBytes);

        void onComplete(String localPath);

        void onError(Exception e);
    }
}
