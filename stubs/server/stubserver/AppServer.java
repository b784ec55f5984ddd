/*
 * The constructor reads server.json once, and start() then serves TLS through a dispatcher that
 * answers each proxy CONNECT with an empty reply and records every other request for lastRequest.
 * Four paths get a JSON envelope with erro_code 0 and an empty erro_msg, filled from data on each
 * request, so a test's change to data applies to the next answer. The device-id path sets
 * erro_code 1 when token or device_id is missing. Any other path is served as a file under files/
 * in the data folder, or 404. Logo and download links are built on the host the request named.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import okio.Okio;

/**
 * Stand-in for the app's server (web.docshare.example, web.portal.example), which can't be had
 * here. It runs on this machine as this JVM's https proxy, so the app's unchanged URLs reach it,
 * and answers them from stubs/server-data/server.json and the files beside it.
 */
public class AppServer {

    /**
     * What server.json holds.
     */
    public static class Data {
        public List<String> documentTypes;
        public List<String> downloadTypes;
        public String logo;
        public String version;
        public String apk;
    }

    public final Data data;
    private final File dataDir = new File(System.getProperty("stubServer.data"));
    private final MockWebServer server = new MockWebServer();
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private final Gson gson = new Gson();

    public AppServer() throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(dataDir, "server.json")), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Data.class);
        }
    }

    /**
     * Starts on a free port of this machine and makes it the https proxy of this JVM.
     */
    public AppServer start() throws Exception {
        char[] password = System.getProperty("stubServer.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubServer.keyStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server.useHttps(ssl.getSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    return new MockResponse();
                }
                requests.add(request);
                return answer(request);
            }

            @Override
            public MockResponse peek() {
                // Each connection opens with CONNECT, after which TLS starts.
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        server.start();
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        return this;
    }

    public void shutdown() throws IOException {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.shutdown();
    }

    /**
     * The last request for this path (without the query), or null.
     */
    public RecordedRequest lastRequest(String path) {
        RecordedRequest last = null;
        for (RecordedRequest request : requests) {
            if (request.getRequestUrl().encodedPath().equals(path)) {
                last = request;
            }
        }
        return last;
    }

    private MockResponse answer(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        Map<String, Object> body = new HashMap<>();
        body.put("erro_code", 0);
        body.put("erro_msg", "");
        switch (path) {
            case "/app/appfiletype":
                body.put("data", data.documentTypes);
                body.put("data1", data.downloadTypes);
                break;
            case "/appdiagram/2.html":
                body.put("data", data.logo == null ? new ArrayList<>()
                        : Collections.singletonList(Collections.singletonMap("url", url(request, data.logo))));
                break;
            case "/version/android/2":
                Map<String, String> version = new HashMap<>();
                version.put("version", data.version);
                version.put("download", url(request, data.apk));
                body.put("data", version);
                break;
            case "/app/deviceid/2":
                if (request.getRequestUrl().queryParameter("token") == null
                        || request.getRequestUrl().queryParameter("device_id") == null) {
                    body.put("erro_code", 1);
                    body.put("erro_msg", "token and device_id are required");
                }
                break;
            default:
                return file(path.substring(1));
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body));
    }

    private MockResponse file(String name) {
        File file = new File(dataDir, name);
        if (!name.startsWith("files/") || name.contains("..") || !file.isFile()) {
            return new MockResponse().setResponseCode(404);
        }
        try (InputStream in = new FileInputStream(file)) {
            Buffer buffer = new Buffer();
            buffer.writeAll(Okio.source(in));
            return new MockResponse().setBody(buffer);
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    /**
     * An absolute URL on the host that the request was sent to.
     */
    private static String url(RecordedRequest request, String path) {
        String host = request.getHeader(":authority") != null ? request.getHeader(":authority") : request.getHeader("Host");
        return "https://" + host + "/" + path;
    }
}
