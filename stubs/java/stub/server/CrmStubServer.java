/*
 * Stand-in for the app's CRM server: an HTTPS server on 127.0.0.1 that answers the REST calls under
 * rest/api/private/ and the web pages under infoboard/ from in-memory data (CrmData), loaded from
 * stubs/data/crm-data.json. It makes its own self-signed certificate at start; clientContext() trusts
 * exactly that certificate. This class holds TLS, request parsing, session checks and routing.
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The CRM server stand-in. Start it with {@link #start(int)}, point the app at it through its settings
 * (serverName 127.0.0.1, serverPort "10" for port 18443) and stop it with {@link #stop()}.
 */
public final class CrmStubServer {

    /** The data file, relative to the project directory; the class path resource is its fallback. */
    public static final String DATA_FILE = "stubs/data/crm-data.json";
    static final String REST = "/rest/api/private/";

    private final HttpsServer mServer;
    private final ExecutorService mExecutor;
    private final SSLContext mClientContext;
    private final CrmData mData;
    private final List<Route> mRoutes = new ArrayList<>();
    /** One certificate for every stand-in of the JVM, so that one trusted context reaches them all. */
    private static KeyStore sKeyStore;

    /** How a route checks the caller. */
    enum Auth { TOKEN, CREDENTIALS_OR_TOKEN, NONE }

    interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        String[] methods;
        String[] segments;
        Auth auth;
        Handler handler;
    }

    private CrmStubServer(int port, CrmData data) throws Exception {
        mData = data;
        char[] pass = "stubpass".toCharArray();
        KeyStore keyStore = keyStore(pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null, null);
        Certificate certificate = keyStore.getCertificate("crmstub");
        trustStore.setCertificateEntry("crmstub", certificate);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        mClientContext = SSLContext.getInstance("TLS");
        mClientContext.init(null, tmf.getTrustManagers(), null);

        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        mServer.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        mServer.createContext("/", this::dispatch);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "crm-stub");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        SessionApi.register(this, data);
        EntryApi.register(this, data);
        mServer.start();
    }

    /** Starts the stand-in on 127.0.0.1:port with the data of {@link #DATA_FILE}. */
    public static CrmStubServer start(int port) throws IOException {
        return start(port, null);
    }

    /**
     * Starts the stand-in with the given data file; null takes {@link #DATA_FILE} from the working
     * directory (or its parents), then the class path resource /crm-data.json.
     */
    public static CrmStubServer start(int port, Path dataFile) throws IOException {
        try {
            return new CrmStubServer(port, CrmData.load(readData(dataFile)));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("CRM stub server could not start: " + e, e);
        }
    }

    /** Stops the server and its threads. */
    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
        try {
            mExecutor.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The TLS context that trusts exactly this server's certificate (for HttpsURLConnection). */
    public SSLContext clientContext() {
        return mClientContext;
    }

    /** Expires a session as the server does after its idle time: its token is refused from then on. */
    public void expireSession(String token) {
        synchronized (mData) {
            mData.sessions.remove(token);
        }
    }

    /** Whether the token names an open session. */
    public boolean hasSession(String token) {
        synchronized (mData) {
            return mData.sessions.containsKey(token);
        }
    }

    /** The push registrations that the user's devices sent, by device id. */
    public ObjectNode pushRegistrations(String shortCut) {
        synchronized (mData) {
            ObjectNode out = CrmData.NODES.objectNode();
            mData.states.get(shortCut).devices.forEach(out::set);
            return out;
        }
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    /**
     * What the stand-in holds now for a record's field, in its plain form (text, lookup pk, epoch ms, an image's
     * md5), or null: for checks of what a run stored.
     */
    public String storedValue(String pk, String field) {
        synchronized (mData) {
            CrmData.Rec rec = mData.records.get(pk);
            return rec == null || !rec.values.hasNonNull(field) ? null : rec.values.get(field).asText();
        }
    }

    /** The bytes the stand-in holds for a record's image field, or for a document's file when field is null. */
    public byte[] storedBytes(String pk, String field) {
        synchronized (mData) {
            return field == null ? mData.files.get(pk) : mData.images.get(pk + "/" + field);
        }
    }

    /** The base URL the app builds for this server, e.g. https://127.0.0.1:18443/. */
    public String url() {
        return "https://127.0.0.1:" + port() + "/";
    }

    /** What the server stored: a record's value of an attribute as text (lookups as pk), null if none. */
    public String stored(String pk, String attribute) {
        synchronized (mData) {
            CrmData.Rec rec = mData.records.get(pk);
            return rec == null || CrmData.isEmpty(rec.values.get(attribute)) ? null : rec.values.get(attribute).asText();
        }
    }

    /** The pks of the entity's records whose attribute holds the given text. */
    public List<String> pksWhere(String entity, String attribute, String value) {
        List<String> pks = new ArrayList<>();
        synchronized (mData) {
            for (CrmData.Rec rec : mData.recordsOf(entity)) {
                if (value.equals(rec.values.path(attribute).asText(null))) {
                    pks.add(rec.pk);
                }
            }
        }
        return pks;
    }

    /** Whether the server still holds the workspace with this id. */
    public boolean hasWorkspace(String id) {
        synchronized (mData) {
            return mData.workspaces.containsKey(id);
        }
    }

    /** Changes a record's text value on the server, as another client's save would. */
    public void change(String pk, String attribute, String value) {
        synchronized (mData) {
            mData.records.get(pk).values.put(attribute, value);
            mData.records.get(pk).updated = mData.now();
        }
    }

    /**
     * Adds a task as the server's processes and jobs do: the JSON of a stored task as in the data file
     * (taskType, id, title, assignee or candidates, metaInfo, optional process or clientUpdate).
     */
    public void addTask(String json) throws IOException {
        ObjectNode task = (ObjectNode) CrmData.JSON.readTree(json);
        synchronized (mData) {
            mData.tasks.add(task);
        }
    }

    /** A copy of the stored task with this id, or null when there is none (done, removed, completed). */
    public JsonNode task(String id) {
        synchronized (mData) {
            ObjectNode task = mData.task(id);
            return task == null ? null : task.deepCopy();
        }
    }

    /** A copy of the variables a process instance was completed with, or null. */
    public JsonNode processVariables(String instanceId) {
        synchronized (mData) {
            ObjectNode vars = mData.processVariables.get(instanceId);
            return vars == null ? null : vars.deepCopy();
        }
    }

    private static byte[] readData(Path dataFile) throws IOException {
        if (dataFile != null) {
            return Files.readAllBytes(dataFile);
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path candidate = dir.resolve(DATA_FILE);
            if (Files.isRegularFile(candidate)) {
                return Files.readAllBytes(candidate);
            }
        }
        try (InputStream in = CrmStubServer.class.getResourceAsStream("/crm-data.json")) {
            if (in == null) {
                throw new IOException("no " + DATA_FILE + " and no class path resource /crm-data.json");
            }
            return in.readAllBytes();
        }
    }

    private static synchronized KeyStore keyStore(char[] pass) throws Exception {
        if (sKeyStore == null) {
            sKeyStore = createKeyStore(pass);
        }
        return sKeyStore;
    }

    /**
     * Makes a self-signed certificate for 127.0.0.1/localhost with the JDK's keytool; it also names
     * demo.example, the app's demo server, for a run that resolves that name to this machine.
     */
    private static KeyStore createKeyStore(char[] pass) throws Exception {
        Path dir = Files.createTempDirectory("crmstub");
        Path file = dir.resolve("server.p12");
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "crmstub", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost, O=CRM stub",
                "-ext", "san=ip:127.0.0.1,dns:localhost,dns:demo.example", "-storetype", "PKCS12", "-keystore", file.toString(),
                "-storepass", new String(pass), "-keypass", new String(pass))
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            keyStore.load(in, pass);
        }
        Files.deleteIfExists(file);
        Files.deleteIfExists(dir);
        return keyStore;
    }

    /** Registers a handler; methods like "GET|POST", pattern segments below the base with {} as a wildcard. */
    void on(String methods, String pattern, Auth auth, Handler handler) {
        Route route = new Route();
        route.methods = methods.split("\\|");
        route.segments = pattern.split("/");
        route.auth = auth;
        route.handler = handler;
        mRoutes.add(route);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange);
            reply = route(call);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "Internal error: " + e);
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
            if (reply.bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.bytes);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(Call call) throws Exception {
        String path = call.path;
        boolean rest = path.startsWith(REST);
        String rel = rest ? path.substring(REST.length()) : path.substring(1);
        call.parseSegments(rest ? rel : "web/" + rel);
        boolean pathFound = false;
        for (Route route : mRoutes) {
            if (!matches(route.segments, call.segments)) {
                continue;
            }
            pathFound = true;
            if (!Arrays.asList(route.methods).contains(call.method)) {
                continue;
            }
            synchronized (mData) {
                if (route.auth != Auth.NONE) {
                    call.session = mData.sessionFor(call.basicUser(), call.basicPassword());
                    if (call.session == null && route.auth == Auth.CREDENTIALS_OR_TOKEN) {
                        call.session = mData.login(call.basicUser(), call.basicPassword());
                    }
                    if (call.session == null) {
                        return Reply.error(401, "Session invalid or expired");
                    }
                }
                return route.handler.handle(call);
            }
        }
        return Reply.error(pathFound ? 405 : 404, (pathFound ? "Method not allowed: " : "Not found: ") + call.method + " " + path);
    }

    private static boolean matches(String[] pattern, List<String> segments) {
        if (pattern.length != segments.size()) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (!pattern[i].equals("{}") && !pattern[i].equals(segments.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** One request: method, decoded path segments, matrix and query parameters, body and session. */
    static final class Call {
        final HttpExchange exchange;
        final String method;
        final String path;
        final List<String> segments = new ArrayList<>();
        final Map<String, Map<String, String>> matrix = new LinkedHashMap<>();
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final byte[] body;
        CrmData.Session session;
        private String[] mBasic;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                    query.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            }
        }

        void parseSegments(String rel) {
            for (String raw : rel.split("/")) {
                if (raw.isEmpty()) {
                    continue;
                }
                String[] parts = raw.split(";");
                String name = decode(parts[0]);
                segments.add(name);
                for (int i = 1; i < parts.length; i++) {
                    int eq = parts[i].indexOf('=');
                    if (eq > 0) {
                        matrix.computeIfAbsent(name, k -> new LinkedHashMap<>())
                                .put(parts[i].substring(0, eq), decode(parts[i].substring(eq + 1)));
                    }
                }
            }
        }

        static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        String seg(int i) {
            return segments.get(i);
        }

        String q(String key) {
            List<String> values = query.get(key);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> qs(String key) {
            List<String> values = query.get(key);
            return values == null ? new ArrayList<>() : values;
        }

        JsonNode json() throws IOException {
            return body.length == 0 ? CrmData.JSON.createObjectNode() : CrmData.JSON.readTree(body);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        private String[] basic() {
            if (mBasic == null) {
                mBasic = new String[] {null, null};
                String header = exchange.getRequestHeaders().getFirst("Authorization");
                if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
                    try {
                        String plain = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
                        int colon = plain.indexOf(':');
                        if (colon >= 0) {
                            mBasic = new String[] {plain.substring(0, colon), plain.substring(colon + 1)};
                        }
                    } catch (IllegalArgumentException ignored) {
                        // not Base64: no credentials
                    }
                }
            }
            return mBasic;
        }

        String basicUser() {
            return basic()[0];
        }

        String basicPassword() {
            return basic()[1];
        }
    }

    /** One answer: status, content type and bytes. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        static Reply json(Object node) {
            return json(200, node);
        }

        static Reply json(int status, Object node) {
            try {
                return new Reply(status, "application/json; charset=utf-8", CrmData.JSON.writeValueAsBytes(node));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        static Reply text(String text) {
            return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(String type, byte[] bytes) {
            return new Reply(200, type, bytes);
        }

        /**
         * An error with a JSON body. The app maps error bodies too; workspace calls dereference
         * data.rows and count calls read count, so both are present.
         */
        static Reply error(int status, String message) {
            ObjectNode body = CrmData.JSON.createObjectNode();
            body.put("message", message);
            body.putObject("data").putArray("rows");
            body.put("count", 0);
            return json(status, body);
        }
    }
}
