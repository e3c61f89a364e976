// Stand-in for sardine-android's OkHttpSardine (not served by the registries here): a WebDAV client
// over okhttp with basic auth, PROPFIND (Depth 1) listing parsed from the multistatus reply, and GET.
package com.thegrizzlylabs.sardineandroid.impl;

import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Lists a WebDAV folder by sending a Depth 1 PROPFIND that asks only for resource type, size and
 * last-modified date, then turns each DAV:response in the reply into a DavResource; get opens a
 * GET body as a stream. Both go through execute, which closes the response and throws IOException
 * on any status that is not a success.
 */
public class OkHttpSardine implements Sardine {
    private static final String DAV = "DAV:";
    private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<D:propfind xmlns:D=\"DAV:\"><D:prop><D:resourcetype/><D:getcontentlength/>"
            + "<D:getlastmodified/></D:prop></D:propfind>";

    private OkHttpClient client = new OkHttpClient();

    /** Answers the server's 401 once with basic auth; a second 401 ends the call. */
    public void setCredentials(String username, String password) {
        final String credential = Credentials.basic(username, password);
        client = client.newBuilder().authenticator((route, response) ->
                response.request().header("Authorization") != null ? null
                        : response.request().newBuilder().header("Authorization", credential).build())
                .build();
    }

    public List<DavResource> list(String url) throws IOException {
        Request request = new Request.Builder().url(url).header("Depth", "1")
                .method("PROPFIND", RequestBody.create(PROPFIND_BODY, MediaType.get("text/xml; charset=utf-8")))
                .build();
        try (Response response = execute(request)) {
            return parseMultistatus(response.body().byteStream());
        }
    }

    public InputStream get(String url) throws IOException {
        Response response = execute(new Request.Builder().url(url).build());
        return response.body().byteStream();
    }

    private Response execute(Request request) throws IOException {
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException(request.method() + " " + request.url() + ": " + response.code() + " " + response.message());
        }
        return response;
    }

    /** One DavResource per DAV:response, in the server's order (the listed folder comes first). */
    private static List<DavResource> parseMultistatus(InputStream in) throws IOException {
        List<DavResource> resources = new ArrayList<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            NodeList responses = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(DAV, "response");
            for (int i = 0; i < responses.getLength(); i++) {
                Element response = (Element) responses.item(i);
                String length = text(response, "getcontentlength");
                String modified = text(response, "getlastmodified");
                resources.add(new DavResource(URI.create(text(response, "href")),
                        length == null ? -1 : Long.parseLong(length),
                        modified == null ? null : Date.from(ZonedDateTime.parse(modified, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant()),
                        response.getElementsByTagNameNS(DAV, "collection").getLength() > 0));
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Bad PROPFIND reply: " + e.getMessage(), e);
        }
        return resources;
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagNameNS(DAV, name);
        String text = nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
        return text.isEmpty() ? null : text;
    }
}
