/*
 * Opens and closes one SMB disk-share connection with the smbj library. connect builds a client
 * config, authenticates and keeps the resulting DiskShare and SMBClient in public fields that
 * callers use directly for file work; disconnect closes the share and then the client. Callers
 * call connect, check its boolean, use diskShare and then call disconnect.
 */
package cn.calvitec.calvitec.util;

import android.util.Log;

import com.hierynomus.mssmb2.SMB2Dialect;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.SmbConfig;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.Share;

public class SmbManager {
    /**
     * Set by a successful connect; the Connection and Session behind it are not stored in fields,
     * only this share and the client.
     */
    public DiskShare diskShare;
    public SMBClient client;

    /**
     * 连接到NAS SMB共享
     * @param host 主机地址 (例如: 192.168.1.100)
     * @param username 用户名
     * @param password 密码
     * @param share 共享名称
     * @param encrypt 是否使用加密传输
     * @return 是否连接成功
     */
    public boolean connect(String host, String username, String password, String share,boolean encrypt) {

        Log.v("SmbManager", "connect ip " + host + ",username " + username + ",shareName " + share );
        try {
            SmbConfig config ;
            // Encrypted mode names no dialects, leaving the choice to the library's defaults, and
            // turns on signing and encryption with a 2 MB buffer (2,097,152 bytes); fast mode pins
            // SMB 2.1 and 2.0.2, turns both off and uses a 10 MB buffer (10,485,760 bytes).
            if (encrypt) {
                // Encrypted mode - slower but secure
                Log.v("SmbManager", "connect: using encrypted mode (slower but secure)");
                config = SmbConfig.builder()
                    .withMultiProtocolNegotiate(true)
                    .withSigningEnabled(true)
                    .withEncryptData(true)
                    .withBufferSize(2 * 1024 * 1024)  // 2MB for encrypted mode
                    .build();
            } else {
                // Fast mode without encryption
                Log.v("SmbManager", "connect: using fast mode (no encryption)");
                config = SmbConfig.builder()
                    .withDialects(SMB2Dialect.SMB_2_1, SMB2Dialect.SMB_2_0_2)
                    .withMultiProtocolNegotiate(true)
                    .withSigningEnabled(false)
                    .withEncryptData(false)
                    .withBufferSize(10 * 1024 * 1024)  // 10MB for faster transfer
                    .build();
            }

            client = new SMBClient(config);

            // The domain argument is null; a null password makes toCharArray throw, which the
            // catch turns into false.
            AuthenticationContext auth = new AuthenticationContext(
                username,
                password.toCharArray(),
                null
            );

            Connection connection = client.connect(host);
            Session session = connection.authenticate(auth);
            Share share1 = session.connectShare(share);
            // Throws ClassCastException if the named share is not a disk share; that also lands in
            // the catch and returns false.
            diskShare = (DiskShare) share1;
            Log.v("SmbManager","connect diskShare "+diskShare);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("SmbManager","connect Exception "+e);
            // Closing the client here means a false return leaves the caller no open client to
            // disconnect.
            if (client != null) {
                try {
                    client.close();
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }
            }
            return false;
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // Each close has its own try, so an error while closing the share still lets the client
        // close.
        try {
            if (diskShare != null) {
                diskShare.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (client != null) {
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载进度监听器
     */
    public interface DownloadProgressListener {
        /**
         * SmbDownloadTask acts only on onProgress; downloadedBytes is cumulative and totalBytes is
         * the remote file's end-of-file size.
         */
        void onProgress(long downloadedBytes, long totalBytes);
        void onComplete(String localPath);
        void onError(Exception e);
    }

}
