package standin.ble;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for a JuiceBox charger's Bluetooth LE side (the device cannot be had here). It advertises a name
 * and MAC address, offers the Nordic UART service (the phone writes to 6e400002, the charger notifies on
 * 6e400003) and answers the Wi-Fi setup's UART JSON commands (gaps/wifi.md 6.1) from its own state: each
 * command is one JSON object ended by "\n"; each reply is one JSON object carrying "resp" ("ok", or the reason
 * it was refused), sent in notifications of 20 bytes at most (MTU 23 - 3), ended by a lone "\n" notification.
 * <pre>
 * {"set":"time.rtc","data":"&lt;unix seconds&gt;"}  sets its clock          -> {"resp":"ok"}
 * {"get":"JNetID"}                               its JuiceNet id         -> {"resp":"ok","id":"..."}
 * {"get":"scan"}                                 the WLANs it sees       -> {"resp":"ok","ssids":[{"ssid","rssi","security"}]}
 * {"set":"network","ssid":"..","pass":".."}      stores the network      -> {"resp":"ok"}
 * {"set":"ota"}                                  asks for a firmware check once a network is stored
 * {"get":"reboot"}                               reboots; later commands on the link are refused
 * </pre>
 * The RxAndroidBle side that carries it: FakeRxBleClient, FakeRxBleDevice, FakeRxBleConnection.
 */
public class BleCharger {
    public static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /** RX: the phone writes commands here. */
    public static final UUID UART_RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /** TX: the charger notifies its replies here. */
    public static final UUID UART_TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    private final String name;
    private final String macAddress;
    private String deviceId;
    private boolean uartService = true;
    private final List<JsonObject> networks = new ArrayList<>();
    private final Map<String, JsonPrimitive> refusals = new HashMap<>();
    private final List<String> commands = new ArrayList<>();
    private String storedSsid;
    private String storedPassword;
    private Long clockSeconds;
    private long clockSetAtMillis;
    private boolean otaRequested;
    private boolean rebooted;

    public BleCharger(String name, String macAddress, String deviceId) {
        this.name = name;
        this.macAddress = macAddress.toUpperCase();
        this.deviceId = deviceId;
    }

    /** A WLAN the charger sees; security "open" needs no password. */
    public synchronized BleCharger addNetwork(String ssid, int rssi, String security) {
        JsonObject network = new JsonObject();
        network.addProperty("ssid", ssid);
        network.addProperty("rssi", rssi);
        network.addProperty("security", security);
        networks.add(network);
        return this;
    }

    /**
     * From now on the charger answers the command whose "get"/"set" value is {@code command} ("time.rtc",
     * "JNetID", "scan", "network", "ota", "reboot") with {"resp": resp} and does nothing; resp null lifts it.
     */
    public synchronized void refuse(String command, String resp) {
        if (resp == null) {
            refusals.remove(command);
        } else {
            refusals.put(command, new JsonPrimitive(resp));
        }
    }

    /** As {@link #refuse(String, String)}, with a numeric status (anything but 0 is an error). */
    public synchronized void refuse(String command, int resp) { refusals.put(command, new JsonPrimitive(resp)); }

    /** false: the device offers no UART service, like a BLE device that is not a charger. */
    public synchronized void setUartService(boolean uartService) { this.uartService = uartService; }
    public synchronized boolean hasUartService() { return uartService; }
    public String getName() { return name; }
    public String getMacAddress() { return macAddress; }
    public int getRssi() { return -60; }
    public synchronized String getDeviceId() { return deviceId; }
    public synchronized void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public synchronized String getStoredSsid() { return storedSsid; }
    public synchronized String getStoredPassword() { return storedPassword; }

    /** The charger's clock now, in unix seconds; null until the phone set it. */
    public synchronized Long getClockSeconds() {
        return clockSeconds == null ? null : clockSeconds + (System.currentTimeMillis() - clockSetAtMillis) / 1000;
    }

    public synchronized boolean isOtaRequested() { return otaRequested; }
    public synchronized boolean isRebooted() { return rebooted; }
    /** Every command line received, in order. */
    public synchronized List<String> getCommands() { return new ArrayList<>(commands); }

    /** One command line (without its "\n") in, the reply JSON out. */
    synchronized String answer(String line) {
        commands.add(line);
        JsonObject extras = new JsonObject();
        JsonObject reply = new JsonObject();
        JsonElement refusal = null;
        String error;
        try {
            JsonObject command = new JsonParser().parse(line).getAsJsonObject();
            String verb = command.has("get") ? "get" : command.has("set") ? "set" : null;
            String what = verb == null ? null : string(command, verb);
            refusal = what == null ? null : refusals.get(what);
            error = refusal != null ? null : rebooted ? "rebooting" : verb == null ? "unknown command"
                    : execute(verb + " " + what, command, extras);
        } catch (RuntimeException e) {
            error = "bad json";
        }
        if (refusal != null) {
            reply.add("resp", refusal);
        } else {
            reply.addProperty("resp", error == null ? "ok" : error);
        }
        if (error == null && refusal == null) {
            for (Map.Entry<String, JsonElement> entry : extras.entrySet()) {
                reply.add(entry.getKey(), entry.getValue());
            }
        }
        return reply.toString();
    }

    /** Carries out one command; returns null when done, else why it was refused. */
    private String execute(String command, JsonObject json, JsonObject reply) {
        switch (command) {
            case "set time.rtc":
                String data = string(json, "data");
                if (data == null || !data.matches("\\d{1,10}")) {
                    return "bad time";
                }
                clockSeconds = Long.parseLong(data);
                clockSetAtMillis = System.currentTimeMillis();
                return null;
            case "get JNetID":
                reply.addProperty("id", deviceId);
                return null;
            case "get scan":
                JsonArray ssids = new JsonArray();
                for (JsonObject network : networks) {
                    ssids.add(network);
                }
                reply.add("ssids", ssids);
                return null;
            case "set network":
                String ssid = string(json, "ssid");
                String pass = string(json, "pass");
                if (ssid == null || ssid.isEmpty() || ssid.getBytes(StandardCharsets.UTF_8).length > 32) {
                    return "bad ssid";
                }
                String security = securityOf(ssid);
                if (security != null && !security.equalsIgnoreCase("open")) {
                    if (pass == null || pass.isEmpty()) {
                        return "password required";
                    }
                    if (security.toUpperCase().startsWith("WPA") && (pass.length() < 8 || pass.length() > 63)) {
                        return "bad password";
                    }
                }
                storedSsid = ssid;
                storedPassword = pass;
                return null;
            case "set ota":
                if (storedSsid == null) {
                    return "no network";
                }
                otaRequested = true;
                return null;
            case "get reboot":
                rebooted = true;
                return null;
            default:
                return "unknown command";
        }
    }

    /** The security of a seen network, null for one it does not see (a hidden network). */
    private String securityOf(String ssid) {
        for (JsonObject network : networks) {
            if (ssid.equals(network.get("ssid").getAsString())) {
                return network.get("security").getAsString();
            }
        }
        return null;
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }
}
