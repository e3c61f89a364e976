/*
 * Holds one sardine-android client for a WebDAV base URL. connect creates it, applies optional
 * credentials and checks that the server answers by listing the base directory. After that,
 * resolvePath and fetchFileSize work relative to that base. disconnect only drops the client and
 * clears the connected flag.
 */
package cn.calvitec.calvitec.util;

import android.util.Log;

import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;

import java.util.List;

/**
 * WebDAV 连接管理器。
 */
public class WebDavManager {
    public Sardine sardine;
    public String baseUrl;
    public boolean connected = false;

    /** 进度监听接口 */
    public interface DownloadProgressListener {
        void onProgress(long downloadedBytes, long totalBytes);
        void onComplete(String localFilePath);
        void onError(Exception e);
    }

    /** 连接 WebDAV 服务器 */
    public boolean connect(String url, String username, String password) {
        // The base always ends in "/" so the test listing targets the directory itself;
        // resolvePath removes that slash again before joining.
        this.baseUrl = (url == null) ? null :
                (url.endsWith("/") ? url : url + "/");

        // Credentials are set only for a non-empty user name, with a null password sent as empty;
        // any failure of the test listing leaves connected false.
        try {
            // 使用 sardine-android 默认构造器
            sardine = new OkHttpSardine();

            // 如果提供了用户名，设置认证
            if (username != null && !username.isEmpty()) {
                ((OkHttpSardine) sardine).setCredentials(username, password != null ? password : "");
            }

            // 测试连接 - 列出基础目录
            ((OkHttpSardine)sardine).list(baseUrl);

            connected = true;
            Log.d("WebDavManager", "WebDAV 连接成功: " + baseUrl);
            return true;
        } catch (Exception e) {
            Log.e("WebDavManager", "WebDAV 连接失败: " + e.getMessage());
            connected = false;
            return false;
        }
    }

    /** 断开连接 */
    public void disconnect() {
        if (sardine != null) {
            try {
                // Only the reference is cleared; the next connect builds a new client.
                sardine = null;
            } catch (Exception e) {
                Log.e("WebDavManager", "断开连接异常: " + e.getMessage());
            }
        }
        connected = false;
        Log.d("WebDavManager", "WebDAV 连接已断开");
    }

    /** 拼接完整 URL */
    public final String resolvePath(String path) {
        String base = baseUrl;
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String normalizedPath = path.startsWith("/") ? path : "/" + path;
        return base + normalizedPath;
    }

    /** 从 PROPFIND 获取文件大小 - 使用 DavResource.getContentLength() 方法 */
    public final long fetchFileSize(String remotePath) {
        try {
            String fullUrl = resolvePath(remotePath);
            // 使用 list 方法获取当前文件资源
            List<DavResource> resources = ((OkHttpSardine)sardine).list(fullUrl);
            if (resources != null && !resources.isEmpty()) {
                // 第一个资源就是当前文件
                DavResource file = resources.get(0);
                // The first entry of the listing is taken as the resource itself; an empty listing
                // or any exception gives -1, meaning unknown size.
                return file.getContentLength(); // 使用 getContentLength() 方法获取文件大小
            }
        } catch (Exception e) {
            Log.e("WebDavManager", "获取文件大小失败: " + e.getMessage());
        }
        return -1;
    }

    /** 去掉末尾斜杠 */
    public final String stripTrailingSlash(String path) {
        // A lone "/" is returned unchanged, so the root never becomes an empty string.
        if (path.endsWith("/") && path.length() > 1) {
            return path.substring(0, path.length() - 1);
        }
        return path;
    }
}
