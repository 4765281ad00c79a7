/*
 * STAND-IN for the program's own server (VariableStore.baseUrl + "/pl/pl.pl"), which cannot be
 * had here. It is no part of the program: a small working replacement, written from what the
 * program sends and parses (app.pantry.DownloadFragment, activity_datenaustausch, SyncPayload,
 * activity_loadwebtable, BarcodeLookup). A plain JDK HTTPS server on 127.0.0.1; it keeps each
 * group's data, members and invite codes in memory, serves the web tables from a folder and
 * remembers the product names reported for barcodes. It never answers the per-step level list
 * that would enable BarcodeLookup's outside product pages.
 *
 * Its certificate (standin.p12 on the test class path) is made at build time by keytool (pom.xml,
 * generate-test-resources). Start by hand (README): java -cp <test class path> standin.StandInServer
 * [port] [folder of Prospekte-*.dat]; in a test: StandInServer.start(0, folder), trustInThisJvm(),
 * VariableStore.setBaseUrl(server.url()).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StandInServer {
    /** form-field names, the same as the program's (Vorrat.sessionKey, identifierKey, ...) */
    static final String ACTION = "S", DEVICE = "K", KEY = "A", NAME = "V", NEW_NAME = "U", QUERY = "q";
    /** the table of stock entries, whose changes make up a group's history (AppState) */
    static final int STOCK_TABLE = 5;
    /** a group made by the free version takes this many members */
    static final int FREE_MEMBERS = 2;
    static final String PASSWORD = "standin";

    static class Row {
        String line;
        Row(String line) { this.line = line; }
        /** server time it came in, in the program's stamp units */
        int received = nowStamp();
    }

    static class Table {
        int kind;
        final LinkedHashMap<String, Row> rows = new LinkedHashMap<>();
    }

    static class Group {
        String key, name;
        boolean free;
        int maxId;
        TreeMap<Integer, Table> tables = new TreeMap<>();
        /** member name -> joined (false: invited, not yet joined) */
        final LinkedHashMap<String, Boolean> members = new LinkedHashMap<>();
        final List<String> history = new ArrayList<>();
    }

    static class Invite {
        Group group;
        String name;
        boolean owner;
    }

    private final HttpsServer server;
    private final File files;
    private final Map<String, Group> groups = new HashMap<>();
    private final Map<String, Invite> invites = new HashMap<>();
    private final Map<String, String> barcodes = new HashMap<>();
    private final Random random = new Random();

    private StandInServer(int port, File files) throws Exception {
        this.files = files;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(2));
        server.start();
    }

    /** starts on 127.0.0.1 (port 0: any free port); files holds the Prospekte-*.dat tables */
    public static StandInServer start(int port, File files) throws Exception {
        return new StandInServer(port, files);
    }

    public int port() { return server.getAddress().getPort(); }

    /** the value for VariableStore.setBaseUrl */
    public String url() { return "https://127.0.0.1:" + port(); }

    public void stop() { server.stop(0); }

    static KeyStore keyStore() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin.p12")) {
            if (in == null) throw new IOException("standin.p12 is made by the build (mvn test-compile)");
            ks.load(in, PASSWORD.toCharArray());
        }
        return ks;
    }

    /** lets this JVM's HttpsURLConnections trust the stand-in's certificate (tests and runs only) */
    public static void trustInThisJvm() throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("standin", keyStore().getCertificate("standin"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443,
                new File(args.length > 1 ? args[1] : "."));
        System.out.println("stand-in server: " + s.url());
    }

    /** the program's change stamp: seconds since 1530000000 (DataTable.nowStamp) */
    static int nowStamp() {
        return (int) (System.currentTimeMillis() / 1000 + 0.5) - 1530000000;
    }

    // ---------------------------------------------------------------------------- request

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        try (InputStream in = ex.getRequestBody()) {
            Map<String, String> f = parseForm(ex.getRequestHeaders().getFirst("Content-Type"), in.readAllBytes());
            String query = ex.getRequestURI().getRawQuery();
            if (query != null)
                for (String pair : query.split("&"))
                    if (pair.indexOf('=') > 0) f.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            synchronized (this) {
                reply = answer(f);
            }
        } catch (RuntimeException e) {
            reply = "-OK";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** multipart/form-data: field name -> text; the file part also gives "filename" */
    static Map<String, String> parseForm(String contentType, byte[] bytes) {
        Map<String, String> f = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) return f;
        String delim = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim();
        String body = new String(bytes, StandardCharsets.ISO_8859_1);
        int pos = body.indexOf(delim);
        while (pos >= 0 && !body.startsWith("--", pos + delim.length())) {
            int next = body.indexOf("\r\n" + delim, pos + delim.length());
            if (next < 0) break;
            String part = body.substring(pos + delim.length() + 2, next);
            int head = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, Math.max(head, 0));
            String value = head < 0 ? "" : part.substring(head + 4);
            value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            f.put(attribute(headers, "name"), value);
            String file = attribute(headers, "filename");
            if (file != null) f.put("filename", file);
            pos = next + 2;
        }
        return f;
    }

    private static String attribute(String headers, String name) {
        int i = headers.indexOf(" " + name + "=\"");
        if (i < 0) return null;
        i += name.length() + 3;
        return headers.substring(i, headers.indexOf('"', i));
    }

    private static String field(Map<String, String> f, String name) {
        String v = f.get(name);
        return v == null ? "" : v;
    }

    String answer(Map<String, String> f) {
        String action = f.containsKey(ACTION) ? f.get(ACTION) : field(f, QUERY);
        String key = field(f, KEY);
        switch (action) {
            case "syncupneu": return create(f, key);
            case "join": return join(invites.get(key), null);
            case "joindirekt": return join(null, f);
            case "zusatzdatei": return webFile(field(f, "filename"));
            case "barcode": return barcodes.getOrDefault(field(f, "bc"), "-");
            case "bcneu":
                // a '|' would make the reply a level list, which this stand-in never gives
                barcodes.put(field(f, "bc"), field(f, "name").replace('|', '/'));
                return "OK";
            default:
        }
        Group g = groups.get(key);
        if (g == null) return key.isEmpty() ? "-OK" : "-FG";
        String name = field(f, NAME);
        switch (action) {
            case "syncup":
                store(g, field(f, "data"), true);
                return "OK";
            case "syncdown":
                return "OK\n" + export(g);
            case "sync":
                return sync(g, field(f, "data"));
            case "invite":
            case "inviteb":
                if (Boolean.TRUE.equals(g.members.get(name))) return "-CO";
                Invite inv = new Invite();
                inv.group = g;
                inv.name = name;
                inv.owner = action.equals("inviteb");
                String code;
                do code = "" + (100000 + random.nextInt(900000)); while (invites.containsKey(code));
                invites.put(code, inv);
                g.members.put(name, false);
                return "OK;" + code;
            case "kill":
            case "unjoin":
                if (g.members.remove(name) == null) return "-US";
                invites.values().removeIf(i -> i.group == g && i.name.equals(name));
                return "OK";
            case "syncdel":
                groups.remove(key);
                invites.values().removeIf(i -> i.group == g);
                return "OK";
            case "syncrename":
                g.name = field(f, NEW_NAME);
                return "OK";
            case "list":
                StringBuilder list = new StringBuilder("OK\n");
                g.members.forEach((n, joined) -> list.append(n).append(joined ? ";+" : ";-").append("\n"));
                return list.toString();
            case "historie":
                return history(g);
            default:
                return "-OK";
        }
    }

    // ---------------------------------------------------------------------------- groups

    private String create(Map<String, String> f, String key) {
        if (key.isEmpty()) return "-OK";
        if (groups.containsKey(key)) return "-CO";
        Group g = new Group();
        g.key = key;
        g.name = field(f, NEW_NAME);
        g.free = !field(f, "pro").equals("1") && !field(f, "FAK").equals("1");
        g.members.put(field(f, NAME), true);
        store(g, field(f, "data"), true);
        groups.put(key, g);
        return "OK";
    }

    /** by invite code (inv) or by share code: group key followed by its check number */
    private String join(Invite inv, Map<String, String> f) {
        Group g = null;
        String name;
        boolean owner = true;
        if (inv != null) {
            g = groups.get(inv.group.key);
            name = inv.name;
            owner = inv.owner;
        } else if (f != null) {
            for (Group c : groups.values())
                if (field(f, KEY).startsWith(c.key)) g = c;
            name = field(f, NAME);
            if (g != null && name.isEmpty()) name = "Mitglied " + (g.members.size() + 1);
        } else return "-OK";
        if (g == null) return inv == null ? "-OK" : "-FG";
        if (g.free && !Boolean.TRUE.equals(g.members.get(name))
                && g.members.values().stream().filter(b -> b).count() >= FREE_MEMBERS) return "-ZU";
        g.members.put(name, true);
        invites.values().remove(inv);
        return "OK;" + (owner ? "B_" : "") + name + ";" + g.key + ";" + g.name + "\n" + export(g);
    }

    // ---------------------------------------------------------------------------- data

    /** the group's tables as the program's export: "@=table[:kind]" blocks of rows */
    private static String export(Group g) {
        StringBuilder b = new StringBuilder();
        g.tables.forEach((t, table) -> {
            b.append("@=").append(t);
            if (table.kind > 0) b.append(":").append(table.kind);
            b.append("\n");
            for (Row r : table.rows.values())
                if (!r.line.startsWith(";")) b.append(r.line).append("\n");
        });
        return b.toString();
    }

    /** a full upload (replace: true) or the changes of a sync; ids above fromId move up by shift */
    private void store(Group g, String data, boolean replace) {
        store(g, data.split("\n"), 0, replace, Integer.MAX_VALUE, 0);
    }

    private void store(Group g, String[] lines, int from, boolean replace, int fromId, int shift) {
        TreeMap<Integer, Table> old = g.tables;
        if (replace) g.tables = new TreeMap<>();
        Table table = null;
        int t = -1;
        for (int i = from; i < lines.length; i++) {
            String line = lines[i];
            if (line.startsWith("@=")) {
                String[] h = line.substring(2).split(":");
                t = Integer.parseInt(h[0]);
                table = g.tables.computeIfAbsent(t, k -> new Table());
                if (h.length > 1) table.kind = Integer.parseInt(h[1]);
            } else if (table != null && line.length() >= 3) {
                String[] fields = line.split(";", -1);
                if (fields.length < 3) continue;
                int id = parseInt(fields[2]);
                if (id > fromId) {
                    fields[2] = "" + (id + shift);
                    line = String.join(";", fields);
                }
                g.maxId = Math.max(g.maxId, parseInt(fields[2]));
                Row known = table.rows.get(fields[2]);
                if (known == null && replace && old.containsKey(t)) known = old.get(t).rows.get(fields[2]);
                if (known != null && !replace && parseInt(known.line.split(";", -1)[1]) >= parseInt(fields[1]))
                    continue;
                if (t == STOCK_TABLE) log(g, known, line);
                table.rows.put(fields[2], new Row(line));
            }
        }
        if (replace && old.containsKey(STOCK_TABLE))
            for (Row r : old.get(STOCK_TABLE).rows.values())
                if (!g.tables.containsKey(STOCK_TABLE)
                        || !g.tables.get(STOCK_TABLE).rows.containsKey(r.line.split(";", -1)[2]))
                    log(g, r, ";");
    }

    /** a line of the group's stock history: date, name, what happened, time */
    private static void log(Group g, Row known, String line) {
        if (known != null && known.line.equals(line)) return;
        String name = line.startsWith(";") ? (known == null ? "" : known.line.split(";")[0]) : line.split(";")[0];
        if (name.isEmpty()) return;
        String what = line.startsWith(";") ? "entfernt" : known == null ? "neu" : "geändert";
        Date now = new Date();
        g.history.add(0, new SimpleDateFormat("dd.MM.yyyy").format(now) + "\t" + name + "\t" + what
                + "\t" + new SimpleDateFormat("HH:mm").format(now));
    }

    private static String history(Group g) {
        if (g.history.isEmpty()) return "---";
        StringBuilder b = new StringBuilder("Historie der Gruppe " + g.name + ": " + g.history.size() + "\n");
        for (String h : g.history) b.append(h).append("\n");
        return b.toString();
    }

    /**
     * The sync action. Request: lastSync, currentSync, lastSyncMaxId, "country;status", the
     * changed rows and deleted ids in "@=" blocks, "**ok**". Reply: "OK", the server's stamp, the
     * shift for the ids made on the device since its last sync, "country;status" as sent, the
     * rows others sent since the device's last sync, "**ok**".
     */
    private String sync(Group g, String data) {
        String[] lines = data.split("\n");
        if (lines.length < 4 || !lines[lines.length - 1].equals("**ok**")) return "-OK";
        int lastSync = parseInt(lines[0]);
        int lastMaxId = parseInt(lines[2]);
        int shift = Math.max(0, g.maxId - lastMaxId);
        StringBuilder b = new StringBuilder("OK\n" + nowStamp() + "\n" + shift + "\n" + lines[3] + "\n");
        g.tables.forEach((t, table) -> {
            boolean first = true;
            for (Row r : table.rows.values())
                if (r.received >= lastSync) {
                    if (first) b.append("@=").append(t).append(table.kind > 0 ? ":" + table.kind : "").append("\n");
                    first = false;
                    b.append(r.line).append("\n");
                }
        });
        store(g, java.util.Arrays.copyOf(lines, lines.length - 1), 4, false, lastMaxId, shift);
        return b.append("**ok**\n").toString();
    }

    private String webFile(String name) {
        File file = new File(files, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !file.isFile())
            return "---";
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "---";
        }
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
