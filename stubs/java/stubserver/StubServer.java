// Stands in for the app's two servers: the HTTP API that unnamed.ZantrioApi calls and the TCP voice relay
// that PacketWriter / PlaybackController write to and PacketReader reads from; one program on loopback.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class StubServer {

    // Protocol bytes, the same values as RalneTro's static fields.
    static final byte[] CONTROL_HEAD = {(byte) 0xF1, (byte) 0xF2, (byte) 0xF3};
    static final byte[] CONTROL_TAIL = {(byte) 0xF3, (byte) 0xF2, (byte) 0xF1};
    static final byte[] AUDIO_MARKER = {(byte) 0xFA, (byte) 0xFB, (byte) 0xFC, (byte) 0xFD,
            (byte) 0xFA, (byte) 0xFB, (byte) 0xFC, (byte) 0xFD};
    static final byte[] END_MARKER = {(byte) 0xEE, (byte) 0xEF, (byte) 0xEE};
    static final byte[] FRAME_HEAD = {'#', 'O', '#'};
    static final byte[] FRAME_TAIL = {'#', 'H', '#'};
    static final int AUDIO_BYTES = 2048;
    // Longest control packet or frame header accepted before the bytes are dropped as garbage.
    static final int MAX_HEADER = 4096;

    static final int TYPE_JOIN = 0;
    static final int TYPE_ENTERED = 7;
    static final int TYPE_PING = 17;
    static final int TYPE_PING_ACK = 18;

    private final Map<String, Object> data;
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final AtomicLong packetIds = new AtomicLong();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });
    private HttpServer http;
    private ServerSocket relay;
    private volatile boolean running;

    private StubServer(Map<String, Object> data) {
        this.data = data;
        for (Object u : list(data.get("users"))) {
            Map<String, Object> user = newUser(obj(u));
            users.put(str(user.get("id")), user);
        }
    }

    /** Starts both servers on 127.0.0.1; a port of 0 picks a free one; a null file means stubs/data.json. */
    public static StubServer start(int apiPort, int relayPort, Path dataFile) {
        try {
            Path file = dataFile != null ? dataFile : Paths.get("stubs", "data.json");
            Object parsed = Json.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            StubServer server = new StubServer(obj(parsed));
            server.open(apiPort, relayPort);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stub server failed to start: " + e, e);
        }
    }

    private void open(int apiPort, int relayPort) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        running = true;
        relay = new ServerSocket();
        relay.setReuseAddress(true);
        relay.bind(new InetSocketAddress(loopback, relayPort));
        pool.execute(this::acceptClients);
        http = HttpServer.create(new InetSocketAddress(loopback, apiPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public void stop() {
        running = false;
        if (http != null) {
            http.stop(0);
        }
        try {
            relay.close();
        } catch (IOException ignored) {
        }
        for (Client c : clients) {
            c.close();
        }
        clients.clear();
        pool.shutdownNow();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public int relayPort() {
        return relay.getLocalPort();
    }

    /** The channel that the relay client with this user number joined, or -1. */
    public int channelOf(String number) {
        for (Client c : clients) {
            if (number.equals(c.number)) {
                return c.channel;
            }
        }
        return -1;
    }

    public int clientCount() {
        return clients.size();
    }

    /** Sends a server-originated control packet (key "0") to every client on the channel. */
    public void sendControl(int channel, int type, String name, String number, String data) {
        sendControl(channel, type, name, number, data, "0");
    }

    public void sendControl(int channel, int type, String name, String number, String data, String key) {
        byte[] packet = control(packetIds.incrementAndGet(), name, number, channel, type, data, key);
        for (Client c : clients) {
            if (c.channel == channel) {
                c.send(packet);
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length < 2) {
            System.err.println("usage: java stubserver.StubServer apiPort relayPort [dataFile]");
            System.exit(2);
        }
        Path file = args.length > 2 ? Paths.get(args[2]) : null;
        StubServer server = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), file);
        System.out.println("API   " + server.apiUrl());
        System.out.println("relay 127.0.0.1:" + server.relayPort());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP API

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        int code = 200;
        try {
            // The app puts user ids into paths unescaped; an id may hold '/' and '?' (base-30 digits).
            String raw = ex.getRequestURI().getPath()
                    + (ex.getRequestURI().getRawQuery() != null ? "?" + ex.getRequestURI().getQuery() : "");
            String[] p = splitId(raw.replaceAll("^/+|/+$", "").split("/", -1));
            answer = route(ex, p);
            if (answer == null) {
                code = 404;
                answer = fail("Tidak ditemukan");
            }
        } catch (RuntimeException e) {
            code = 400;
            answer = fail("Permintaan tidak sah");
        }
        byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Joins the segments between the command and its trailing arguments back into one id. */
    private static String[] splitId(String[] p) {
        int args = List.of("logout", "naikGrade", "update_status", "bonus").contains(p[0]) ? 1
                : p[0].equals("warga") ? 2 : 0;
        if (p.length < args + 3) {
            return p;
        }
        String[] joined = new String[args + 2];
        joined[0] = p[0];
        joined[1] = String.join("/", Arrays.copyOfRange(p, 1, p.length - args));
        System.arraycopy(p, p.length - args, joined, 2, args);
        return joined;
    }

    private String route(HttpExchange ex, String[] p) throws IOException {
        String path = p[0];
        int n = p.length;
        if (n == 1) {
            switch (path) {
                case "channel_default":
                case "status":
                case "pesan":
                case "broadcast":
                case "channel_radio":
                    return Json.write(list(data.get(path)));
                case "register":
                    return register(readForm(ex));
                default:
                    return null;
            }
        }
        synchronized (users) {
            Map<String, Object> user = users.get(p[1]);
            if (path.equals("login") && n == 2) {
                // An unknown id gets an empty array: ZantrioApi.login fails to read a user from it.
                return user == null ? "[]" : Json.write(List.of(user)) + Json.write(List.of(serverInfo()));
            }
            if (user == null) {
                return fail("ID tidak terdaftar");
            }
            switch (path + "/" + n) {
                case "logout/3":
                    Long.parseLong(p[2]);
                    return ok(user);
                case "naikGrade/3":
                    return spend(user, Integer.parseInt(p[2]), true);
                case "update_status/3":
                    return updateStatus(user, p[2]);
                case "bonus/3":
                    return add(user, Integer.parseInt(p[2]));
                case "colek/2":
                case "privat/2":
                case "kirim/2":
                    return spend(user, cost(path), false);
                case "dapat/2":
                    return add(user, cost(path));
                case "warga/4":
                    return warga(user, p[2], p[3]);
                default:
                    return null;
            }
        }
    }

    private String register(Map<String, String> form) {
        String id = form.getOrDefault("id", "").trim();
        String name = form.getOrDefault("nama", "").trim();
        if (name.isEmpty()) {
            return Json.write(List.of(Map.of("message", "Nama harus diisi")));
        }
        if (id.isEmpty()) {
            return Json.write(List.of(Map.of("message", "ID harus diisi")));
        }
        synchronized (users) {
            if (users.containsKey(id)) {
                return Json.write(List.of(Map.of("message", "ID sudah terdaftar")));
            }
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put("id", id);
            fields.put("nama", name);
            fields.put("email", form.getOrDefault("email", ""));
            fields.put("pin", form.getOrDefault("pin", ""));
            fields.put("imsi", form.getOrDefault("imsi", ""));
            Map<String, Object> user = newUser(fields);
            users.put(id, user);
            Map<String, Object> done = new LinkedHashMap<>();
            done.put("sukses", true);
            done.put("message", "Registrasi berhasil");
            return Json.write(List.of(user)) + Json.write(List.of(done));
        }
    }

    /** A stored user: the given fields over the data file's "user_default" values. */
    private Map<String, Object> newUser(Map<String, Object> fields) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", "");
        user.put("nama", "");
        user.put("email", "");
        user.put("pin", "");
        user.put("imsi", "");
        user.put("warga", "");
        user.put("poin", 0L);
        user.put("grade", 0L);
        user.put("ch", "0");
        user.put("akun", "user");
        user.put("status", "");
        user.putAll(obj(data.get("user_default")));
        user.putAll(fields);
        // ZantrioApi reads these with getString.
        for (String k : new String[] {"id", "pin", "warga", "ch", "akun", "status"}) {
            user.put(k, str(user.get(k)));
        }
        return user;
    }

    private Map<String, Object> serverInfo() {
        Map<String, Object> server = new LinkedHashMap<>(obj(data.get("server")));
        server.put("mport", relayPort());
        return server;
    }

    private String updateStatus(Map<String, Object> user, String statusId) {
        for (Object o : list(data.get("status"))) {
            Map<String, Object> s = obj(o);
            if (str(s.get("status_id")).equalsIgnoreCase(statusId)) {
                int price = num(s.get("status_poin"));
                if (num(user.get("poin")) < price) {
                    return fail("Poin tidak cukup untuk status ini");
                }
                user.put("poin", (long) (num(user.get("poin")) - price));
                user.put("status", str(s.get("status_id")));
                return ok(user);
            }
        }
        return fail("Status tidak dikenal");
    }

    private String warga(Map<String, Object> user, String channel, String pin) {
        if (!pin.equals(str(user.get("pin")))) {
            return fail("PIN salah");
        }
        int ch;
        try {
            ch = Integer.parseInt(channel);
        } catch (NumberFormatException e) {
            return fail("Channel tidak tersedia");
        }
        Map<String, Object> server = obj(data.get("server"));
        if (ch < num(server.get("minch")) || ch > num(server.get("maxch"))) {
            return fail("Channel tidak tersedia");
        }
        user.put("warga", String.valueOf(ch));
        return ok(user);
    }

    private String spend(Map<String, Object> user, int price, boolean gradeUp) {
        if (price < 0) {
            return fail("Jumlah poin tidak sah");
        }
        int points = num(user.get("poin"));
        if (points < price) {
            return fail("Poin tidak cukup (" + points + " dari " + price + ")");
        }
        user.put("poin", (long) (points - price));
        if (gradeUp) {
            user.put("grade", (long) (num(user.get("grade")) + 1));
        }
        return ok(user);
    }

    private String add(Map<String, Object> user, int amount) {
        if (amount < 0) {
            return fail("Jumlah poin tidak sah");
        }
        user.put("poin", (long) (num(user.get("poin")) + amount));
        return ok(user);
    }

    private int cost(String action) {
        return num(obj(data.get("biaya")).getOrDefault(action, 0L));
    }

    private static String ok(Map<String, Object> user) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("sukses", true);
        m.put("poin", user.get("poin"));
        m.put("grade", user.get("grade"));
        return Json.write(m);
    }

    private static String fail(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("sukses", false);
        m.put("message", message);
        return Json.write(m);
    }

    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    private static String str(Object o) {
        if (o == null) {
            return "";
        }
        if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return String.valueOf(o);
    }

    private static int num(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(str(o).trim());
    }

    // ---------------------------------------------------------------- TCP relay

    private void acceptClients() {
        while (running) {
            try {
                Socket s = relay.accept();
                s.setTcpNoDelay(true);
                Client c = new Client(s);
                clients.add(c);
                pool.execute(() -> serve(c));
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void serve(Client c) {
        byte[] buf = new byte[16384];
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        try {
            InputStream in = c.socket.getInputStream();
            int n;
            while ((n = in.read(buf)) != -1) {
                pending.write(buf, 0, n);
                byte[] rest = consume(c, pending.toByteArray());
                pending.reset();
                pending.write(rest, 0, rest.length);
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            clients.remove(c);
            c.close();
        }
    }

    /** Handles every whole unit at the front of the stream; returns the bytes still incomplete. */
    private byte[] consume(Client c, byte[] b) {
        int pos = 0;
        while (b.length - pos >= 3) {
            if (startsWith(b, pos, CONTROL_HEAD)) {
                int tail = indexOf(b, CONTROL_TAIL, pos + 3, Math.min(b.length, pos + 3 + MAX_HEADER));
                if (tail < 0) {
                    if (b.length - pos > MAX_HEADER) {
                        pos++;
                        continue;
                    }
                    break;
                }
                String text = new String(b, pos + 3, tail - pos - 3, StandardCharsets.ISO_8859_1);
                onControl(c, text, Arrays.copyOfRange(b, pos, tail + 3));
                pos = tail + 3;
            } else if (startsWith(b, pos, FRAME_HEAD)) {
                int marker = indexOf(b, AUDIO_MARKER, pos + 3, Math.min(b.length, pos + 3 + MAX_HEADER));
                if (marker < 0) {
                    if (b.length - pos > MAX_HEADER + AUDIO_MARKER.length) {
                        pos++;
                        continue;
                    }
                    break;
                }
                if (marker < pos + 6 || !startsWith(b, marker - 3, FRAME_TAIL)) {
                    pos++;
                    continue;
                }
                int end = marker + AUDIO_MARKER.length + AUDIO_BYTES;
                if (end > b.length) {
                    break;
                }
                forward(c, Arrays.copyOfRange(b, pos, end));
                pos = end;
            } else if (startsWith(b, pos, END_MARKER)) {
                forward(c, END_MARKER.clone());
                pos += 3;
            } else {
                pos++; // bytes outside any unit are dropped
            }
        }
        return Arrays.copyOfRange(b, pos, b.length);
    }

    private void onControl(Client c, String text, byte[] raw) {
        String[] f = text.split("#", -1);
        int type;
        try {
            type = Integer.parseInt(f[4].trim());
        } catch (RuntimeException e) {
            forward(c, raw);
            return;
        }
        if (type == TYPE_JOIN) {
            int channel;
            try {
                channel = Integer.parseInt(f[3].trim());
            } catch (NumberFormatException e) {
                return;
            }
            c.name = f[1];
            c.number = f[2];
            c.channel = channel;
            byte[] entered = control(packetIds.incrementAndGet(), c.name, c.number, channel, TYPE_ENTERED,
                    "nama=" + c.name, "");
            forward(c, entered);
        } else if (type == TYPE_PING) {
            String[] ack = Arrays.copyOf(f, Math.max(f.length, 7));
            ack[4] = String.valueOf(TYPE_PING_ACK);
            for (int i = 0; i < ack.length; i++) {
                ack[i] = ack[i] == null ? "" : ack[i];
            }
            c.send(wrap(String.join("#", ack)));
        } else {
            forward(c, raw);
        }
    }

    /** Sends to the other clients on the sender's channel; nothing while the sender has not joined. */
    private void forward(Client from, byte[] bytes) {
        int channel = from.channel;
        if (channel < 0) {
            return;
        }
        for (Client c : clients) {
            if (c != from && c.channel == channel) {
                c.send(bytes);
            }
        }
    }

    private static byte[] control(long id, String name, String number, int channel, int type, String data,
                                  String key) {
        return wrap(id + "#" + name + "#" + number + "#" + channel + "#" + type + "#" + data + "#" + key);
    }

    private static byte[] wrap(String text) {
        byte[] body = text.getBytes(StandardCharsets.ISO_8859_1);
        byte[] out = new byte[body.length + 6];
        System.arraycopy(CONTROL_HEAD, 0, out, 0, 3);
        System.arraycopy(body, 0, out, 3, body.length);
        System.arraycopy(CONTROL_TAIL, 0, out, 3 + body.length, 3);
        return out;
    }

    private static boolean startsWith(byte[] b, int at, byte[] what) {
        if (at < 0 || at + what.length > b.length) {
            return false;
        }
        for (int i = 0; i < what.length; i++) {
            if (b[at + i] != what[i]) {
                return false;
            }
        }
        return true;
    }

    private static int indexOf(byte[] b, byte[] what, int from, int limit) {
        for (int i = from; i + what.length <= limit; i++) {
            if (startsWith(b, i, what)) {
                return i;
            }
        }
        return -1;
    }

    private static final class Client {
        final Socket socket;
        volatile int channel = -1;
        volatile String name = "";
        volatile String number = "";

        Client(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(byte[] bytes) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- JSON

    /** A small JSON reader/writer: objects as LinkedHashMap, arrays as List, whole numbers as Long. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.space();
            if (j.i != text.length()) {
                throw j.error("trailing text");
            }
            return v;
        }

        private Object value() {
            space();
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                space();
                if (peek('}')) {
                    return m;
                }
                do {
                    space();
                    String k = string();
                    space();
                    expect(':');
                    m.put(k, value());
                    space();
                } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                space();
                if (peek(']')) {
                    return l;
                }
                do {
                    l.add(value());
                    space();
                } while (peek(','));
                expect(']');
                return l;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            // Numbers are read as any run of + - digits . e E, so forms JSON forbids, such as a
            // leading plus or leading zeros, are accepted. Digits with an optional minus become a
            // Long; anything else goes to Double.valueOf.
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String num = s.substring(start, i);
            if (num.isEmpty()) {
                throw error("unexpected '" + c + "'");
            }
            return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) {
                    throw error("unterminated string");
                }
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                }
                // Raw control characters inside a string are kept, where JSON requires them to be
                // escaped.
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    // Any other escaped character is kept as it is, so escapes that JSON rejects
                    // are accepted.
                    default: b.append(e);
                }
            }
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw error("expected '" + c + "'");
            }
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("JSON: " + what + " at " + i);
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) {
                        b.append(',');
                    }
                    first = false;
                    quote(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) {
                        b.append(',');
                    }
                    first = false;
                    write(b, o);
                }
                b.append(']');
            } else if (v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else {
                quote(b, String.valueOf(v));
            }
        }

        private static void quote(StringBuilder b, String s) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 0x20) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            b.append('"');
        }
    }
}
