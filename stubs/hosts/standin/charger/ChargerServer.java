/*
 * Stand-in for the JuiceBox charger's hotspot HTTP command API ("http://10.10.10.1/command/"), as the app's
 * util/system/WifiCommandClient (through DeviceRequestQueue) and the wifiSetup screens use it.
 * GET /command/<cmd> or POST /command/ {"flags":0,"command":"<cmd>"} -> one-line JSON {"code":n,"response":"text"}.
 * The app reaches it through its proxy setting (proxy.address -> ApiEndpoint.getProxyAddress), so requests come as
 * proxy requests with an absolute URI (GET http://10.10.10.1/command/...). Proxy requests for other hosts are
 * passed on to loopback hosts only (e.g. the cloud stand-in at test.server.value), like the phone's proxy would.
 * Written from the app's callers: commands wlan_scan, get, set, save, nve wifi, ota, dfuu, reboot.
 */
package standin.charger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class ChargerServer {
    public static final String DEVICE_HOST = "10.10.10.1";
    /** Security names in the order of their nve wifi type index. */
    public static final List<String> SECURITY = Arrays.asList("", "WEP", "WPA-AES", "WPA-TKIP", "WPA2-AES", "WPA2-Mixed", "WPA2-TKIP");
    public static final int OK = 0, FAILED = 1, UNKNOWN_COMMAND = 2, JOIN_FAILED = 3, UNKNOWN_VARIABLE = 5;
    private static final Map<String, String> ALIASES = new LinkedHashMap<>();
    private static final List<String> HOP_HEADERS = Arrays.asList("host", "connection", "proxy-connection", "keep-alive", "content-length", "transfer-encoding");
    static {
        ALIASES.put("wl s", "wlan.ssid");
        ALIASES.put("wl p", "wlan.passkey");
        ALIASES.put("wl o e", "wlan.auto_join.enabled");
    }

    /** A network the charger's radio sees; passphrase null means any key joins it. */
    public static class Network {
        public final String ssid, bssid, security, passphrase;
        public final int channel, rssi;

        public Network(String ssid, String bssid, int channel, int rssi, String security, String passphrase) {
            this.ssid = ssid; this.bssid = bssid; this.channel = channel; this.rssi = rssi;
            this.security = security; this.passphrase = passphrase;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<Network> networks = new ArrayList<>();
    private final Map<String, String> ram = new LinkedHashMap<>();   // values set, not yet saved
    private final Map<String, String> flash = new LinkedHashMap<>(); // values kept over a reboot
    private final Map<String, String> nve = new LinkedHashMap<>();   // the network record nve wifi writes
    private final List<String> commands = new ArrayList<>();
    private String boxId = "012345678901234567890101";
    private String version = "JuiceBox gecko-4.2.0";
    private int rebootCount, updateCount;
    private String lastUpdate;
    private HttpServer server;
    private ExecutorService executor;

    /** Starts on 127.0.0.1:port (0 = a free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return getPort();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
    }

    public int getPort() { return server.getAddress().getPort(); }

    /** The value for the app's proxy.address setting. */
    public String getProxyAddress() { return "127.0.0.1:" + getPort(); }

    // region accessors for tests
    public synchronized void addNetwork(String ssid, String bssid, int channel, int rssi, String security, String passphrase) {
        networks.add(new Network(ssid, bssid, channel, rssi, security, passphrase));
    }
    public synchronized void clearNetworks() { networks.clear(); }
    public synchronized void setBoxId(String boxId) { this.boxId = boxId; }
    public synchronized void setVersion(String version) { this.version = version; }
    /** The network record nve wifi stored: ssid, key (hex PSK, WEP key or ""), security name ("Open", "WPA2-AES", ...). */
    public synchronized String getStoredSsid() { return nve.get("ssid"); }
    public synchronized String getStoredKey() { return nve.get("key"); }
    public synchronized String getStoredSecurity() { return nve.get("security"); }
    public synchronized String getStoredBssid() { return nve.get("bssid"); }
    /** Variables written by set + save (kept over reboot), e.g. getSaved("wlan.ssid"), "wlan.passkey", "wlan.auto_join.enabled". */
    public synchronized String getSaved(String variable) { return flash.get(variable); }
    public synchronized int getRebootCount() { return rebootCount; }
    public synchronized boolean isRebooted() { return rebootCount > 0; }
    public synchronized int getUpdateCount() { return updateCount; }
    public synchronized String getLastUpdateCommand() { return lastUpdate; }
    public synchronized List<String> getCommands() { return new ArrayList<>(commands); }
    // endregion

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            if (uri.getHost() != null && !uri.getHost().equals(DEVICE_HOST)) {
                relay(ex, uri);
                return;
            }
            String path = uri.getPath();
            if (!path.startsWith("/command/")) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String command;
            if ("GET".equals(ex.getRequestMethod())) {
                command = path.substring("/command/".length());
            } else if ("POST".equals(ex.getRequestMethod())) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonElement cmd = null;
                try {
                    JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                    cmd = json.get("command");
                    if (json.has("flags")) json.get("flags").getAsInt();
                } catch (RuntimeException e) {
                    cmd = null;
                }
                if (cmd == null || !cmd.isJsonPrimitive()) {
                    reply(ex, 400, FAILED, "Bad request");
                    return;
                }
                command = cmd.getAsString();
            } else {
                reply(ex, 405, FAILED, "Method not allowed");
                return;
            }
            String[] result = execute(command);
            reply(ex, 200, Integer.parseInt(result[0]), result[1]);
        } finally {
            ex.close();
        }
    }

    /** Runs one command; returns {code, response}. */
    synchronized String[] execute(String command) {
        commands.add(command);
        List<String> t = tokenize(command.trim());
        if (t == null) return failed();
        if (t.isEmpty()) return new String[]{"" + UNKNOWN_COMMAND, "Unknown command\r\n"};
        List<String> args = t.subList(1, t.size());
        switch (t.get(0)) {
            case "wlan_scan":
                if (!(args.isEmpty() || args.equals(Arrays.asList("-v")))) return failed();
                return ok(scan());
            case "get": {
                if (args.size() != 1) return failed();
                String value = read(args.get(0));
                return value == null ? new String[]{"" + UNKNOWN_VARIABLE, "Unknown variable\r\n"} : ok(value + "\r\n");
            }
            case "set":
                return set(args);
            case "save":
                if (!args.isEmpty()) return failed();
                flash.putAll(ram);
                return ok("Success\r\n");
            case "nve":
                return args.size() > 0 && args.get(0).equals("wifi") ? nveWifi(args.subList(1, args.size())) : failed();
            case "ota":
            case "dfuu":
                if (t.get(0).equals("ota") ? !args.isEmpty() : !(args.size() >= 2 && args.get(0).equals("-i"))) return failed();
                updateCount++;
                lastUpdate = command;
                return ok("Success\r\n");
            case "reboot":
                if (!args.isEmpty()) return failed();
                // Reboot here only counts the reboot and reloads the saved variables into ram, and
                // the server answers the next request at once, unlike a real charger, which cannot
                // answer while it restarts.
                rebootCount++;
                ram.clear();
                ram.putAll(flash);
                return ok("Rebooting\r\n");
            default:
                return new String[]{"" + UNKNOWN_COMMAND, "Unknown command\r\n"};
        }
    }

    private String scan() {
        if (networks.isEmpty()) return "No networks found\r\n";
        StringBuilder sb = new StringBuilder("! " + networks.size() + " networks found\r\n");
        sb.append("!  # Ch RSSI MAC (BSSID)       Network (SSID)\r\n");
        int i = 0;
        for (Network n : networks) {
            String security = n.security == null || n.security.isEmpty() ? "Open" : n.security;
            sb.append(String.format("# %2d %2d %d %s %s %s Infra 100 %s\r\n", i++, n.channel, n.rssi, n.bssid,
                    n.channel > 14 ? "5.0" : "2.4", security, n.ssid));
        }
        return sb.toString();
    }

    private String read(String variable) {
        String name = ALIASES.getOrDefault(variable, variable);
        switch (name) {
            case "email.name_address": return boxId;
            case "system.version": return version;
            case "wlan.ssid": case "wlan.passkey": case "wlan.auto_join.enabled":
                return ram.getOrDefault(name, "");
            default: return null;
        }
    }

    private String[] set(List<String> args) {
        for (int k = Math.min(3, args.size() - 1); k >= 1; k--) {
            String key = String.join(" ", args.subList(0, k));
            String name = ALIASES.getOrDefault(key, key);
            if (read(name) == null) continue;
            if (args.size() != k + 1) return failed();
            String value = args.get(k);
            int bytes = value.getBytes(StandardCharsets.UTF_8).length;
            switch (name) {
                case "wlan.ssid":
                    if (bytes < 1 || bytes > 32) return failed();
                    break;
                case "wlan.passkey":
                    if ((bytes > 0 && bytes < 8) || bytes > 64 || (bytes == 64 && !value.matches("[0-9a-fA-F]{64}"))) return failed();
                    break;
                case "wlan.auto_join.enabled":
                    if (!value.matches("0|1|true|false")) return failed();
                    break;
                default:
                    return failed(); // read-only
            }
            ram.put(name, value);
            return ok("Set OK\r\n");
        }
        return new String[]{"" + UNKNOWN_VARIABLE, "Unknown variable\r\n"};
    }

    /** nve wifi "<ssid>" <bssid> <channel> [<type> <key>]: joins the network and stores its record. */
    private String[] nveWifi(List<String> a) {
        if (a.size() != 3 && a.size() != 5) return failed();
        String ssid = a.get(0), bssid = a.get(1);
        int channel, type = 0;
        try {
            channel = Integer.parseInt(a.get(2));
            if (a.size() == 5) type = Integer.parseInt(a.get(3));
        } catch (NumberFormatException e) {
            return failed();
        }
        String key = a.size() == 5 ? a.get(4) : "";
        if (ssid.isEmpty() || ssid.getBytes(StandardCharsets.UTF_8).length > 32 || channel < 1 || channel > 165
                || !bssid.matches("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}") || type < 0 || type >= SECURITY.size()
                || (a.size() == 5 && type == 0)
                || (type == 1 && !key.matches(".{5}|.{13}|[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}"))
                || (type > 1 && !key.matches("[0-9A-Fa-f]{64}"))) {
            return failed();
        }
        Network target = null;
        for (Network n : networks) {
            if (n.ssid.equals(ssid) && n.bssid.equalsIgnoreCase(bssid)) target = n;
        }
        if (target == null) return new String[]{"" + JOIN_FAILED, "Network not found\r\n"};
        int targetType = Math.max(0, SECURITY.indexOf(target.security));
        if (targetType != type || (target.passphrase != null && type > 0
                && !key.equalsIgnoreCase(type == 1 ? target.passphrase : pbkdf2Hex(target.passphrase, ssid)))) {
            return new String[]{"" + JOIN_FAILED, "Failed to join network\r\n"};
        }
        nve.put("ssid", ssid);
        nve.put("bssid", bssid);
        nve.put("channel", "" + channel);
        nve.put("security", type == 0 ? "Open" : SECURITY.get(type));
        nve.put("key", key);
        return ok("Success\r\n");
    }

    /** Hex of PBKDF2-HmacSHA1(passphrase, salt = ssid, 4096 rounds, 32 bytes): the WPA pre-shared key. */
    public static String pbkdf2Hex(String passphrase, String ssid) {
        try {
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
                    new PBEKeySpec(passphrase.toCharArray(), ssid.getBytes(StandardCharsets.UTF_8), 4096, 256)).getEncoded();
            StringBuilder sb = new StringBuilder();
            for (byte b : key) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Splits on spaces; "double quoted" parts keep their spaces. Null on an unclosed quote. */
    private static List<String> tokenize(String s) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            if (s.charAt(i) == ' ') { i++; continue; }
            if (s.charAt(i) == '"') {
                int end = s.indexOf('"', i + 1);
                if (end < 0) return null;
                out.add(s.substring(i + 1, end));
                i = end + 1;
            } else {
                int end = s.indexOf(' ', i);
                if (end < 0) end = s.length();
                out.add(s.substring(i, end));
                i = end;
            }
        }
        return out;
    }

    private static String[] ok(String response) { return new String[]{"" + OK, response}; }
    private static String[] failed() { return new String[]{"" + FAILED, "Command failed\r\n"}; }

    private void reply(HttpExchange ex, int status, int code, String response) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("response", response);
        send(ex, status, "application/json", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Passes a proxy request for another host on, to loopback hosts only. */
    private static void relay(HttpExchange ex, URI uri) throws IOException {
        boolean loopback;
        try {
            loopback = InetAddress.getByName(uri.getHost()).isLoopbackAddress();
        } catch (IOException e) {
            loopback = false;
        }
        if (!loopback) {
            send(ex, 502, "text/plain", ("No route to " + uri.getHost()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        HttpURLConnection c = (HttpURLConnection) uri.toURL().openConnection(Proxy.NO_PROXY);
        c.setRequestMethod(ex.getRequestMethod());
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (HOP_HEADERS.contains(h.getKey().toLowerCase())) continue;
            for (String v : h.getValue()) c.addRequestProperty(h.getKey(), v);
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int status = c.getResponseCode();
        InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
        byte[] answer = in == null ? new byte[0] : in.readAllBytes();
        send(ex, status, c.getContentType(), answer);
    }

    /** Runs by hand: port on the command line (default 8081), with a few networks to scan. */
    public static void main(String[] args) throws Exception {
        ChargerServer charger = new ChargerServer();
        charger.addNetwork("HomeNet", "a4:2b:b0:11:22:33", 6, -48, "WPA2-AES", "password123");
        charger.addNetwork("Garage WiFi", "a4:2b:b0:44:55:66", 11, -67, "WPA-TKIP", "garage-pass");
        charger.addNetwork("Cafe", "c0:ff:ee:00:00:01", 1, -82, "", null);
        int port = charger.start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("Charger stand-in on 127.0.0.1:" + port + " (set proxy.address to 127.0.0.1:" + port + ")");
        Thread.currentThread().join();
    }
}
