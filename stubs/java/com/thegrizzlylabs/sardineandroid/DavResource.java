// Stand-in for sardine-android's DavResource: one entry of a PROPFIND reply (href, size, date,
// folder flag), as impl.OkHttpSardine parses it.
package com.thegrizzlylabs.sardineandroid;

import java.net.URI;
import java.util.Date;
import java.util.logging.Logger;

public class DavResource {
    public static final Logger log = Logger.getLogger(DavResource.class.getName());

    private final URI href;
    private final long contentLength;
    private final Date modified;
    private final boolean directory;

    public DavResource(URI href, long contentLength, Date modified, boolean directory) {
        this.href = href;
        this.contentLength = contentLength;
        this.modified = modified;
        this.directory = directory;
    }

    public URI getHref() { return href; }

    /** -1 when the server gave no size (folders). */
    public long getContentLength() { return contentLength; }

    public Date getModified() { return modified; }

    public boolean isDirectory() { return directory; }
}
