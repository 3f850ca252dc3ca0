/*
 * Replacement for the app's back end: one in-process HTTP server (com.sun.net.httpserver) on 127.0.0.1
 * that answers every path the app calls, by path whatever the host. The app reaches it through the JVM
 * proxy setting that start() sets, so no URL in the app changes. State (users, SMS codes, comments, SOS
 * reports, missing-person notices, uploaded images, followed channels) lives in memory; content comes
 * from data.json beside this file. Tests read the state and the requests received through the accessors.
 */
package cneb.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class ReplacementServer {

    /** One request as the server received it: query and body parameters merged (body wins), uploaded files by part name. */
    public static final class Req {
        public final String method, path;
        public final Map<String, String> params;
        public final Map<String, byte[]> files;

        Req(String method, String path, Map<String, String> params, Map<String, byte[]> files) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.files = files;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer server;
    static Map<String, Object> data;
    static final List<Req> requests = new ArrayList<>();
    static final List<Map<String, String>> users = new ArrayList<>(), comments = new ArrayList<>(),
            sosReports = new ArrayList<>(), notices = new ArrayList<>();
    /** phone -> last code issued; userId -> sign issued by valitdateShortMessage/REP; userId -> followed page ids. */
    static final Map<String, String> codes = new HashMap<>(), signs = new HashMap<>(), focus = new HashMap<>();
    /** path -> bytes of the images uploaded to it. */
    static final Map<String, byte[]> images = new HashMap<>();
    /** Path ends answered with 503 until reset: a failed request, as a server that is down gives. */
    static final List<String> failing = new ArrayList<>();
    static int seq;

    private ReplacementServer() {
    }

    /** Starts the server once, loads the data file and points the JVM's http proxy at it. */
    public static synchronized void start() {
        if (server == null) {
            System.setProperty("java.awt.headless", "true");
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", ReplacementServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "replacement-server");
                t.setDaemon(true);
                return t;
            }));
            // started from a daemon thread, so the server's dispatcher thread is a daemon too and never keeps a JVM alive
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            reset();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
    }

    public static int port() {
        return server.getAddress().getPort();
    }

    /** Puts the in-memory state back to what the data file holds and forgets the requests received. */
    @SuppressWarnings("unchecked")
    public static synchronized void reset() {
        data = load();
        requests.clear();
        codes.clear();
        signs.clear();
        focus.clear();
        images.clear();
        users.clear();
        comments.clear();
        sosReports.clear();
        notices.clear();
        failing.clear();
        seq = 1000;
        for (Map<String, Object> u : (List<Map<String, Object>>) data.get("users")) {
            users.add(strings(u));
        }
        for (Map<String, Object> c : (List<Map<String, Object>>) data.get("comments")) {
            Api.addComment(c.get("pageid").toString(), c.get("userId").toString(), c.get("content").toString(),
                    c.get("creatime").toString());
        }
    }

    /** The last SMS code issued for this phone (there is no SMS gateway; a test reads it here). */
    public static synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    /** Makes the server answer 503 to every request whose path ends with the given text, until reset. */
    public static synchronized void fail(String pathEnd) {
        failing.add(pathEnd);
    }

    public static synchronized List<Req> requests() {
        return new ArrayList<>(requests);
    }

    /** The last request whose path ends with the given text, or null. */
    public static synchronized Req lastRequest(String pathEnd) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.endsWith(pathEnd)) {
                return requests.get(i);
            }
        }
        return null;
    }

    public static List<Map<String, String>> users() {
        return users;
    }

    public static List<Map<String, String>> comments() {
        return comments;
    }

    public static List<Map<String, String>> sosReports() {
        return sosReports;
    }

    public static List<Map<String, String>> notices() {
        return notices;
    }

    /** The content items of data.json (news, warnings, videos, audio, science) as served until the next reset. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> items() {
        return (List<Map<String, Object>>) data.get("items");
    }

    /** userId -> the page ids it follows (AppAddfocus). */
    public static Map<String, String> focus() {
        return focus;
    }

    /** Uploaded images by the path they are served at. */
    public static Map<String, byte[]> images() {
        return images;
    }

    static Map<String, String> strings(Map<String, Object> m) {
        Map<String, String> r = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) {
            r.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return r;
    }

    private static Map<String, Object> load() {
        try {
            File f = new File("stubs/server/cneb/server/data.json");
            InputStream in = f.exists() ? Files.newInputStream(f.toPath())
                    : ReplacementServer.class.getResourceAsStream("data.json");
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return GSON.fromJson(r, new TypeToken<Map<String, Object>>() {
                }.getType());
            }
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("data.json not found", e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Api.Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), params);
            java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = ex.getRequestBody().read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            byte[] body = buf.toByteArray();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), params, files);
            } else if (type.startsWith("image/") || type.startsWith("application/octet-stream")) {
                files.put("body", body);
            } else if (body.length > 0) {
                form(new String(body, StandardCharsets.UTF_8), params);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            synchronized (ReplacementServer.class) {
                requests.add(new Req(ex.getRequestMethod(), path, params, files));
                reply = failing.stream().anyMatch(path::endsWith) ? new Api.Reply(503, "text/plain", "unavailable")
                        : Api.route(host == null ? "127.0.0.1" : host, path, params, files);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Api.Reply(500, "text/plain", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            ex.getResponseBody().write(reply.body);
        }
        ex.close();
    }

    /** A name's first value counts, the query's before the body's, as a servlet's getParameter gives it. */
    static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) {
                into.putIfAbsent(decode(k), decode(v));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    /** Splits a multipart/form-data body: text parts go to params, parts with a filename to files. */
    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, sep, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String name = attr(head, "name"), file = attr(head, "filename");
                if (file != null) {
                    files.put(name == null ? file : name, content);
                } else if (name != null) {
                    params.putIfAbsent(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
