package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers, which can't be had: the sync server (sync.example/track/
 * sync-check, sync-compare, sync-receive), its sign-in page (www.tracker.example/track/auth.html,
 * a plain form in place of the Google sign-in pages; once signed in, the page's script hands the
 * session cookie to the app's JavaScriptInterface "sync"), the log receiver
 * (www.tracker.example/log.jsp) and the crash-report receiver (crash-reports.example/
 * exceptions.jsp). It answers sync from the accounts' stores it keeps (SyncStore) and keeps the
 * logs and crash reports it is sent, in memory.
 * The code's URLs have no port: it listens on port 80 of this machine, and the run points the
 * host names there (-Djdk.net.hosts.file). Run alone: java standin.server.TrackerServer [port]
 */
public final class TrackerServer implements HttpHandler {
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, SyncStore> accounts = new HashMap<String, SyncStore>();
    private final Map<String, SyncStore> sessions = new HashMap<String, SyncStore>();
    private final List<Map<String, String>> crashReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<Map<String, String>> logUploads = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, Integer> requests = new HashMap<String, Integer>();
    private volatile int minimumVersion = 9;
    private volatile long responseDelay = 0;
    private boolean stopped = false;

    public TrackerServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.setExecutor(executor);
    }

    /** A server on port 80, started. */
    public static TrackerServer start80() throws IOException {
        TrackerServer server = new TrackerServer(80);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        TrackerServer server = new TrackerServer(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        server.http.start();
        System.out.println("listening on " + server.http.getAddress());
    }

    public synchronized void stop() {
        if (!stopped) {
            stopped = true;
            http.stop(0);
            executor.shutdownNow();
        }
    }

    /** The store of the account signed in with this address; null before its first sign-in. */
    public synchronized SyncStore account(String email) {
        return accounts.get(email);
    }

    public List<Map<String, String>> crashReports() {
        return new ArrayList<Map<String, String>>(crashReports);
    }

    public List<Map<String, String>> logUploads() {
        return new ArrayList<Map<String, String>>(logUploads);
    }

    /** How many requests came for this path. */
    public synchronized int requests(String path) {
        Integer n = requests.get(path);
        return n == null ? 0 : n;
    }

    /** The oldest sync protocol version the server still takes; older apps are told to upgrade. */
    public void setMinimumVersion(int version) {
        minimumVersion = version;
    }

    /** Answers to sync requests are held back this long, as over a slow network. */
    public void setResponseDelay(long millis) {
        responseDelay = millis;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                requests.put(path, requests(path) + 1);
            }
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/track/sync-") && responseDelay > 0) {
                Thread.sleep(responseDelay);
            }
            if (path.equals("/track/sync-check.html")) {
                reply(exchange, 200, "application/octet-stream", syncCheck(parseForm(body)));
            } else if (path.equals("/track/sync-compare.html")) {
                reply(exchange, 200, "application/octet-stream", syncCompare(body));
            } else if (path.equals("/track/sync-receive.html")) {
                reply(exchange, 200, "application/octet-stream", syncReceive(body));
            } else if (path.equals("/track/auth.html")) {
                reply(exchange, 200, "text/html; charset=UTF-8", signIn(exchange.getRequestMethod(), parseForm(body)).getBytes("UTF-8"));
            } else if (path.equals("/log.jsp")) {
                logUploads.add(parseForm(body));
                reply(exchange, 200, "text/plain", "OK".getBytes("UTF-8"));
            } else if (path.equals("/exceptions.jsp")) {
                crashReports.add(parseForm(body));
                reply(exchange, 200, "text/plain", "OK".getBytes("UTF-8"));
            } else {
                reply(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
            }
        } catch (Exception e) {
            try {
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
            } catch (IOException ignored) {
                // the app gave up on the request
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * sync-check: 0 and a message for an unknown session or a bad request, 6 for an app too old,
     * 4 when the phone holds just what the store holds, else 5 and the account's id.
     */
    private synchronized byte[] syncCheck(Map<String, String> form) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        SyncStore store = sessions.get(form.get("cookie"));
        if (store == null) {
            out.writeInt(0);
            out.writeUTF("Invalid login information.");
        } else if (toLong(form.get("version")) < minimumVersion) {
            out.writeInt(6);
            out.writeUTF("This version of the app can no longer sync. Please upgrade it.");
        } else if ("0".equals(form.get("deleted")) && store.holdsSameAs(toLong(form.get("lastMod")), (int) toLong(form.get("dataCount")))) {
            out.writeInt(4);
        } else {
            out.writeInt(5);
            out.writeUTF(store.openId);
        }
        return bytes.toByteArray();
    }

    private byte[] syncCompare(byte[] body) throws IOException {
        DataInputStream in = payload(body);
        SyncStore store = session(in);
        if (store == null) {
            return failure("Invalid login information.");
        }
        in.readInt();
        try {
            return store.compare(in);
        } catch (IOException e) {
            return failure("Bad sync data");
        }
    }

    private byte[] syncReceive(byte[] body) throws IOException {
        DataInputStream in = payload(body);
        SyncStore store = session(in);
        if (store == null) {
            return failure("Invalid login information.");
        }
        try {
            store.receive(in);
        } catch (IOException e) {
            return failure("Bad sync data");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(4);
        return bytes.toByteArray();
    }

    /** The account of the openId and cookie a sync upload begins with, if they belong together. */
    private synchronized SyncStore session(DataInputStream in) throws IOException {
        String openId = in.readUTF();
        SyncStore store = sessions.get(in.readUTF());
        return store != null && store.openId.equals(openId) ? store : null;
    }

    private static byte[] failure(String message) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeUTF(message);
        return bytes.toByteArray();
    }

    /** The upload's data: what follows the blank line ending its multipart header. */
    private static DataInputStream payload(byte[] body) {
        int start = 0;
        for (int i = 0; i + 3 < body.length; i++) {
            if (body[i] == '\r' && body[i + 1] == '\n' && body[i + 2] == '\r' && body[i + 3] == '\n') {
                start = i + 4;
                break;
            }
        }
        return new DataInputStream(new ByteArrayInputStream(body, start, body.length - start));
    }

    /**
     * The sign-in page: a form asking for the address; posted, it signs the account in (making
     * it on its first sign-in) and its script hands the new session cookie to the app.
     */
    private synchronized String signIn(String method, Map<String, String> form) {
        String email = form.get("Email");
        if (!"POST".equals(method) || email == null || email.trim().length() == 0) {
            return "<html><body><form method=\"post\" action=\"/track/auth.html\">"
                    + "<p>Sign in with your e-mail address</p>"
                    + "<input type=\"text\" id=\"Email\" name=\"Email\" value=\"\"/>"
                    + "<input type=\"submit\" value=\"Sign in\"/></form></body></html>";
        }
        email = email.trim();
        SyncStore store = accounts.get(email);
        if (store == null) {
            store = new SyncStore("openid-" + (accounts.size() + 1));
            accounts.put(email, store);
        }
        String cookie = UUID.randomUUID().toString();
        sessions.put(cookie, store);
        return "<html><body><p>Signed in as " + email.replace("<", "&lt;") + "</p><script>"
                + "sync.signedIn('" + jsString(cookie) + "','" + jsString(email) + "');"
                + "</script></body></html>";
    }

    private static String jsString(String s) {
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** An application/x-www-form-urlencoded body; a name without "=" has an empty value. */
    private static Map<String, String> parseForm(byte[] body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String text = new String(body, "UTF-8");
        for (String pair : text.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
