// Stand-in for the platform type com.melvaza.sharedutils100.http.HttpUtil: the HTTP client helper; it opens no connection: the servers of this machine that the stand-in holds answer in process, other fetches fail as unreachable.
package com.melvaza.sharedutils100.http;

import com.melvaza.standin.ConnectorRegistry;
import com.melvaza.standin.MediaManagementServer;
import com.viragemediabin.www.VirageMediaBinServerStub;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class HttpUtil {

    private static final HttpUtil INSTANCE = new HttpUtil();

    public static HttpUtil getInstance() {
        return INSTANCE;
    }

    /** What one request sends: URL, headers, form parameters, body, time-out and retries. */
    public class HTTPRequestParameters {
        private String url;
        private Map<String, String> headers = new HashMap<String, String>();
        private Map<String, String> parameters = new HashMap<String, String>();
        private String[] requestEntity;
        /**
         * The retries and the time-out are stored, but fetch never reads them, so a request here
         * is never retried or timed out, where a real HTTP client applies both.
         */
        private int maxRetries;
        private int connectionTimeOut;

        public void setURL(String url) {
            this.url = url;
        }

        public String getURL() {
            return url;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }

        public void setParameters(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        /** Body, content type and charset, in that order. */
        public void setRequestEntity(String[] requestEntity) {
            this.requestEntity = requestEntity;
        }

        public void setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
        }

        public void setConnectionTimeOut(int connectionTimeOut) {
            this.connectionTimeOut = connectionTimeOut;
        }
    }

    /** The connection a response holds until it is released. */
    public static class ClientWrapper {
        private boolean released;
    }

    /** A received response: status, headers, cookies and body. */
    public static class Response {
        private final int statusCode;
        private final String statusLine;
        private final Map<String, String> headers;
        private final Map<String, String> cookies;
        private final byte[] body;
        private final ClientWrapper clientWrapper = new ClientWrapper();

        public Response(int statusCode, String statusLine, Map<String, String> headers, Map<String, String> cookies,
                byte[] body) {
            this.statusCode = statusCode;
            this.statusLine = statusLine;
            this.headers = headers == null ? new HashMap<String, String>() : headers;
            this.cookies = cookies == null ? new HashMap<String, String>() : cookies;
            this.body = body == null ? new byte[0] : body;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getStatusLine() {
            return statusLine;
        }

        public InputStream getResponseDataStream() {
            return new ByteArrayInputStream(body);
        }

        public ClientWrapper getClientWrapper() {
            return clientWrapper;
        }
    }

    public Response fetchGetResponse(HTTPRequestParameters parameters) throws URISyntaxException, IOException {
        return fetch("GET", parameters);
    }

    public Response fetchPostResponse(HTTPRequestParameters parameters) throws URISyntaxException, IOException {
        return fetch("POST", parameters);
    }

    /**
     * The URL is checked; the servers of this machine that the stand-in holds (the connector registry, the media
     * management server, the media server's previews) answer in process, any other request fails: the stand-in opens
     * no network connection.
     */
    private Response fetch(String method, HTTPRequestParameters parameters) throws URISyntaxException, IOException {
        if (parameters == null || parameters.getURL() == null) {
            throw new URISyntaxException("", "No URL to " + method);
        }
        URI uri = new URI(parameters.getURL());
        String host = uri.getHost() == null ? "" : uri.getHost();
        if (host.equals("localhost") || host.equals(System.getProperty("wcm.server", "localhost"))) {
            String path = uri.getPath() == null ? "" : uri.getPath();
            if (path.startsWith(ConnectorRegistry.PATH)) {
                return ConnectorRegistry.execute(parameters.requestEntity == null ? "" : parameters.requestEntity[0]);
            }
            // Only the registry reads the request entity; the media server and the previews get
            // just the headers and form parameters, so a POST body sent to them is dropped, not
            // sent on.
            Response response = MediaManagementServer.serve(method, path, parameters.headers, parameters.parameters);
            if (response == null) {
                response = VirageMediaBinServerStub.preview(path, parameters.headers);
            }
            if (response != null) {
                return response;
            }
        }
        throw new ConnectException(method + " " + uri + " not sent: the platform stand-in opens no network connection");
    }

    public String getValueFromHeader(Response response, String name) {
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            if (header.getKey().equalsIgnoreCase(name)) {
                return header.getValue();
            }
        }
        return null;
    }

    public String getValueFromCookie(Response response, String name) {
        return response.cookies.get(name);
    }

    public void releaseConnection(ClientWrapper clientWrapper) {
        if (clientWrapper != null) {
            clientWrapper.released = true;
        }
    }
}
