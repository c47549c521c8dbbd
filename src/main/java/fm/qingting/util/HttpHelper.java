/*
 * Sends HTTP GET and POST requests through one shared instance and returns the body text together
 * with a status code. Both public methods build an HttpRequest, pass it through a retry loop, and
 * each attempt opens a new connection. The request object is also the key of a shared cache of
 * response bodies: when a matching entry exists, the attempt sends If-Modified-Since, and a 304
 * answer reuses the cached body. A 200 answer replaces that entry. Local failures are reported as
 * the status codes 602–604 defined in HttpResult.
 */
package fm.qingting.util;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import fm.qingting.DebugSwitch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HttpHelper {
    /**
     * Created in the static initializer, so getInstance needs no locking and always returns this
     * same object.
     */
    private final static HttpHelper instance;
    /**
     * Maps an HttpRequest to its last 200 body. It is a ConcurrentHashMap because the shared
     * instance can be called from several threads at once.
     */
    private ConcurrentHashMap cache;

    static {
        instance = new HttpHelper();
    }

    private HttpHelper() {
        cache = new ConcurrentHashMap();
    }

    // Retries while the server answers with a 5xx status, up to three extra attempts.
    private HttpResult sendWithRetry(HttpRequest request) {
        // Counts attempts made. If every answer is 503, attempts 1 to 4 run, the break fires when
        // tryCount reaches 4, and the fourth result is returned. A 200 on the first try returns
        // with tryCount 1. The local codes 602–604 are at least 500, so they are retried too.
        int tryCount = 0;
        HttpResult result;
        do {
            result = doRequest(request);
            DebugSwitch.log(this, "Request " + request.requestId + " got statusCode " + result.statusCode);

            tryCount++;
            if (tryCount > 3) {
                break;
            }
            if (result.statusCode < 500) {
                break;
            }
        } while (true);

        DebugSwitch.log(this, String.format(Locale.CHINA, "Request %s tried %d times.", new Object[]{
                request.requestId, tryCount}));
        return result;
    }

    public static HttpHelper getInstance() {
        return instance;
    }

    // Replaces each '?' in the URL with the next URL-encoded argument.
    private String formatUrl(String url, String[] args) {
        if (args != null) {
            int argIndex = 0;
            StringBuilder formatedUrl = new StringBuilder(url);
            // The length is re-read on each pass because each insertion grows the builder.
            // Scanning continues through the inserted text, but it cannot match, since URLEncoder
            // turns '?' into %3F. For example, "a?b?" with ["x y", "z"] becomes "ax+ybz".
            for (int i = 0; i < formatedUrl.length() && argIndex < args.length; ++i) {
                if (formatedUrl.charAt(i) == '?') {
                    formatedUrl.deleteCharAt(i);
                    try {
                        String value = URLEncoder.encode(args[argIndex++], "UTF-8");
                        formatedUrl.insert(i, value);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Only too few placeholders is rejected. When there are more '?' than arguments, the
            // extra ones stay in the URL unchanged.
            if (argIndex < args.length) {
                throw new IllegalArgumentException("You should input " + args.length + " Arguments.");
            }
            url = formatedUrl.toString();
        }
        return url;
    }

    private void configureConnection(HttpURLConnection connection) {
        connection.setUseCaches(true);
        // Values are in milliseconds: 2 s to connect and 3 s for each read.
        connection.setConnectTimeout(2000);
        connection.setReadTimeout(3000);
    }

    private HttpResult doRequest(HttpRequest request) {
        HttpResult result = new HttpResult(request.requestId);
        OutputStream outputRequest = null;
        InputStream inputResponse = null;
        ByteArrayOutputStream   outResult = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) NBSInstrumentation.openConnection((new URL(request.url)).openConnection ());
            configureConnection(connection);

            // The lookup uses HttpRequest.equals and hashCode, so any earlier request with the
            // same method, URL and parameters matches, whatever its requestId.
            CachedResponse cachedResponse = (CachedResponse) cache.get(request);
            if (cachedResponse != null) {
                connection.setIfModifiedSince(cachedResponse.lastModified);
            }

            if (request.method == HttpRequest.Method_Post) {
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);

                outputRequest = connection.getOutputStream();
                // Writes the body as form pairs, key=value&, with each key and value encoded
                // separately. A trailing '&' is left after the last pair. Keys and values must be
                // Strings or the casts fail.
                Set<Map.Entry> entrys = request.params.entrySet();
                for (Map.Entry entry : entrys) {
                    outputRequest.write((URLEncoder.encode((String) entry.getKey(), "utf-8") + "=" + URLEncoder.encode((String) entry.getValue(), "utf-8") + "&").getBytes("utf-8"));
                }

            }

            connection.connect();
            // A call with no status yet leaves statusCode at 0, which the catch block uses to tell
            // a connection failure from a failure that happened after a response arrived.
            result.statusCode = connection.getResponseCode();

            if (result.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // Relies on a cache entry existing. The If-Modified-Since header is only set above
                // when a cached response was found.
                result.content = ((CachedResponse) cache.get(request)).content;
            } else if (result.statusCode == HttpURLConnection.HTTP_OK) {
                inputResponse = connection.getInputStream();
                // getContentLength returns -1 when the length is unknown, so only a positive value
                // is used to presize the buffer.
                int len = connection.getContentLength();
                if (len > 0) {
                    outResult = new ByteArrayOutputStream(len);
                } else {
                    outResult = new ByteArrayOutputStream();
                }

                byte[] buffer = new byte[1024];
                int count;
                // read returns -1 at end of stream. The loop ends at any value that is not
                // positive.
                while ((count = inputResponse.read(buffer, 0, buffer.length)) > 0) {
                    outResult.write(buffer, 0, count);
                }
                outResult.flush();
                // Bytes are decoded with the platform default charset, not with the response's
                // declared charset.
                result.content = outResult.toString();

                // getLastModified returns 0 when the server sent no Last-Modified header. Statuses
                // other than 200 and 304 leave content null and do not touch the cache.
                CachedResponse cacheResponse = new CachedResponse(result.content, connection.getLastModified());
                cache.put(request, cacheResponse);
            }
        } catch (IOException e) {
            e.printStackTrace();

            // Branches are checked in order. A malformed URL gives 602. A failure before any
            // status arrived, or while reading a 200 body, gives 604 and so discards partial
            // content. In other cases the status already received is kept.
            if (e instanceof MalformedURLException) {
                result.statusCode = HttpResult.STATUS_CODE_UNKNOWN_HOST;
            } else if (result.statusCode == 0 || result.statusCode == HttpURLConnection.HTTP_OK) {
                result.statusCode = HttpResult.STATUS_CODE_CONNECTION_ERROR;
            } else if ((request.method == HttpRequest.Method_Post) && (outputRequest == null)) {
                result.statusCode = HttpResult.STATUS_CODE_UNKNOWN;
            }
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not stop the
            // others from being closed.
            if (outputRequest != null) {
                try {
                    outputRequest.flush();
                    outputRequest.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (outResult != null) {
                try {
                    outResult.flush();
                    outResult.close();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputResponse != null) {
                try{
                    inputResponse.close();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return result;
    }

    /**
     * A null params map is replaced by an empty one in HttpRequest. The requestId is only copied
     * into logs and the result.
     */
    public HttpResult post(String url, HashMap params, String requestId) {
        HttpRequest request = new HttpRequest(HttpRequest.Method_Post, url, params, requestId);
        DebugSwitch.log(this, request);
        HttpResult result = sendWithRetry(request);
        DebugSwitch.log(this, result);
        return result;
    }

    public HttpResult get(String url, String[] args, String requestId) {
        // An argument-count mismatch throws here, before any connection is opened.
        String formatedUrl = formatUrl(url, args);
        HttpRequest request = new HttpRequest(HttpRequest.Method_Get, formatedUrl, null, requestId);
        DebugSwitch.log(this, request);
        HttpResult result = sendWithRetry(request);
        DebugSwitch.log(this, result);
        return result;
    }

    static class CachedResponse {
        String content;
        /**
         * Milliseconds since the epoch, as returned by getLastModified, and passed back unchanged
         * to setIfModifiedSince.
         */
        long lastModified;

        public CachedResponse(String content, long lastModified) {
            this.content = content;
            this.lastModified = lastModified;
        }

    }

    /**
     * Serves both as the description of one call and as the cache key. equals and hashCode ignore
     * requestId, so repeated calls with new ids still hit the same entry.
     */
    static class HttpRequest {
        static final int Method_Get = 0;
        static final int Method_Post = 1;
        String url;
        int method;
        String requestId;
        HashMap params;

        public HttpRequest(int method, String url, HashMap params, String requestId) {
            this.method = method;
            this.url = url;
            this.params = params == null ? new HashMap() : params;
            this.requestId = requestId;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if ((o instanceof HttpRequest)) {
                HttpRequest other = (HttpRequest) o;
                if (method == other.method && url.equals(other.url)) {
                    // Equal sizes plus a match for every entry of this map mean both maps hold the
                    // same pairs.
                    if (params.size() == other.params.size()) {
                        result = true;
                        Iterator<Map.Entry> entryIterator = params.entrySet().iterator();
                        Map.Entry entry;
                        while (entryIterator.hasNext()) {
                            entry = entryIterator.next();
                            if (!((String) other.params.get(entry.getKey())).equals(entry.getValue())) {
                                result = false;
                                break;
                            }
                        }
                    }
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            // Entry hashes are added together, so the sum does not depend on HashMap iteration
            // order. This matches equals, which also ignores order.
            int result = method + url.hashCode() * 31;
            Iterator iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                result += ((String) entry.getKey()).hashCode();
                result += ((String) entry.getValue()).hashCode() * 31;
            }
            return result;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(">>>>>>> HttpUriRequest: ").append("\n");
            sb.append("URL: ").append(url).append("\n");
            sb.append("METHOD: ").append(method == Method_Get ? "GET" : "POST").append("\n");
            sb.append("REQUESTID: ").append(requestId).append("\n");
            sb.append("Params: ").append("\n");
            Set<Map.Entry> entrys = params.entrySet();
            for (Map.Entry entry : entrys) {
                // Pairs are appended with no separator between them, so several parameters print
                // on one line.
                sb.append("Key: ").append((String) entry.getKey()).append("\t").append("Value: ").append((String) entry.getValue());
            }
            sb.append(">>>>>>> HttpUriRequest End  <<<<<<<").append("\n");

            return sb.toString();
        }
    }

    public static class HttpResult {
        /**
         * Values above the standard HTTP range, set only by doRequest for local failures. Being
         * 600 or more, they also count as retryable in sendWithRetry.
         */
        public static final int STATUS_CODE_UNKNOWN_HOST = 602;
        public static final int STATUS_CODE_UNKNOWN = 603;
        public static final int STATUS_CODE_CONNECTION_ERROR = 604;

        /**
         * Stays 0 until a response code is read or a local failure code is assigned.
         */
        public int statusCode;
        public String requestId;
        public String content;

        public HttpResult(String requestId) {
            this.requestId = requestId;
        }

        public boolean isSuccessful() {
            // 304 counts as success because doRequest then fills content from the cache.
            return statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_NOT_MODIFIED;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(">>>>>>> HttpResponse: ").append("\n");
            sb.append("REQUESTID: ").append(requestId).append("\n");
            sb.append("StatusLine: ").append(statusCode).append("\n");
            sb.append(">>>>>>> HttpResponse End  <<<<<<<").append("\n");
            return sb.toString();
        }
    }
}
