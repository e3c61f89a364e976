// Stand-in for the WebDAV client interface of sardine-android (not served by the registries here).
// The app holds its client under this type and calls impl.OkHttpSardine's members.
package com.thegrizzlylabs.sardineandroid;

public interface Sardine {
}
