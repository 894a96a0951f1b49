/*
 * Runs an in-memory HTTP server on loopback that answers JSON commands the way this code computes
 * them, so it shows nothing about how the real cloud service behaves. Each request is handled
 * under the server lock: GETs under /bill/ return stored upload bytes, other /bill/ requests store
 * the first multipart part, and the rest are parsed as JSON and routed by the last path segment to
 * answer. Only three commands work without a known account_token; box_api_secure commands also
 * need a grant token that matches the account and device_id. Any Fail thrown on the way becomes a
 * success false reply. Units update their charging state lazily from now() plus clockShift
 * whenever they are read or changed.
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stands in for the app's cloud API server (the "control-api" host of network/ApiEndpoint, reached through
 * network/ServerClient, DefaultServerApi and UnitClient). It listens on loopback and takes POSTs of a JSON object
 * with a "cmd" field at &lt;base&gt;box_pin (account and pairing commands) and &lt;base&gt;box_api_secure (per-unit
 * commands, with the unit's "token"), and answers HTTP 200 with success / error_code / error_message. It also
 * takes the utility-bill uploads at the URLs it hands out (get_utilitybill_url) and serves them back.
 *
 * Everything lives in memory: accounts (by account_token), units (state, info, schedule, garages and cars,
 * notification settings, tariff, history sessions and their plots, password, share PIN, session tokens), the car
 * model catalog, utilities and their tariffs. Answers come from what it was sent and what it holds; the charging
 * state moves on with the clock (energy while charging, a history session at each unplug).
 *
 * Started by tests in-process with {@link #start(int)} and the seeding methods, or by hand with {@link #main}.
 */
public final class CloudServer
{
    static final String[] NOTIFICATIONS = {"start_charging", "stop_charging", "is_offline", "is_back_online",
            "charging_delayed_due_to_ToU", "is_not_plugged_in_by"};
    static final String[] SIGNUP_STEP1 = {"first_name", "last_name", "name_is_different_in_bill", "email",
            "phone_number", "address", "city", "state", "post_code", "service_address", "service_city"};

    /** The commands received, in order (for tests). */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Unit> units = new LinkedHashMap<>();
    final Map<String, Grant> grants = new HashMap<>();
    final Map<String, JsonArray> garages = new HashMap<>();
    final Map<String, JsonObject> carModels = new LinkedHashMap<>();
    final List<JsonObject> utilities = new ArrayList<>();
    final JsonArray signupFields = new JsonArray();
    final Map<String, byte[]> files = new HashMap<>();
    final Random random = new Random();
    int seq;
    long clockShift;
    private HttpServer http;

    // ---------------------------------------------------------------- running

    /** Starts a server on 127.0.0.1:port (0 = a free port), with no data. */
    public static CloudServer start(int port) throws IOException
    {
        CloudServer server = new CloudServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int port()
    {
        return http.getAddress().getPort();
    }

    /** The value for the app's test server setting (test.server.value). */
    public String baseUrl()
    {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop()
    {
        http.stop(0);
    }

    /** Port on the command line (default 50508, the app's local-mode default); starts with the demo seed. */
    public static void main(String[] args) throws Exception
    {
        CloudServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 50508).seedDemo();
        System.out.println("Cloud stand-in at " + server.baseUrl() + " - account token: demo-account");
        Thread.currentThread().join();
    }

    /** Moves the server's clock on (charging energy, schedules and sessions follow it). */
    public synchronized void advanceClock(long seconds)
    {
        for (Unit u : units.values())
        {
            u.advance();
        }
        clockShift += seconds;
        for (Unit u : units.values())
        {
            u.advance();
        }
    }

    long now()
    {
        return System.currentTimeMillis() / 1000 + clockShift;
    }

    // ---------------------------------------------------------------- seeding

    public synchronized Account addAccount(String token)
    {
        return accounts.computeIfAbsent(token, Account::new);
    }

    public synchronized Account account(String token)
    {
        return accounts.get(token);
    }

    public synchronized Unit unit(String unitId)
    {
        return units.get(unitId);
    }

    /**
     * A unit that is online, idle and unplugged. With an account token it belongs to (and is owned by) that
     * account; with null it belongs to nobody yet (it can be added by id).
     */
    public synchronized Unit addUnit(String accountToken, String unitId, String name)
    {
        Unit u = new Unit(unitId, name);
        units.put(unitId, u);
        if (accountToken != null)
        {
            Account a = addAccount(accountToken);
            a.units.add(u);
            u.owner = a;
        }
        return u;
    }

    public synchronized void addCarModel(String modelId, String make, String model, int year, int rangeM,
                                         int batterySizeWh, int chargingRateW)
    {
        carModels.put(modelId, obj("model_id", modelId, "description", make + " " + model + " " + year,
                "make", make, "model", model, "year", year, "range_m", rangeM, "range_city_m", rangeM * 11 / 10,
                "range_highway_m", rangeM * 9 / 10, "battery_size_wh", batterySizeWh,
                "charging_rate_w", chargingRateW));
    }

    /** A utility serving the zip codes that start with zipPrefix, with one tariff per name. */
    public synchronized void addUtility(String zipPrefix, String utilityId, String name, String... tariffNames)
    {
        JsonArray tariffs = new JsonArray();
        for (int i = 0; i < tariffNames.length; i++)
        {
            tariffs.add(obj("tariff_id", utilityId + "-" + (i + 1), "tariff_name", tariffNames[i],
                    "currency_iso_code", "USD", "uom", "kWh", "provider_id", utilityId));
        }
        utilities.add(obj("zip_prefix", zipPrefix, "utility", obj("utility_id", utilityId, "utility_name", name),
                "tariffs", tariffs));
    }

    /** An extra question of the rewards sign-up form (step2). */
    public synchronized void addSignupField(String fieldId, String title)
    {
        signupFields.add(obj("field_id", fieldId, "title", title));
    }

    /** The small data set a hand-started app shows: one account with one charging unit, one unit to add. */
    public CloudServer seedDemo()
    {
        addCarModel("leaf-2018", "Nissan", "Leaf", 2018, 243000, 40000, 6600);
        addCarModel("model3-2019", "Tesla", "Model 3", 2019, 354000, 54000, 11500);
        addCarModel("bolt-2020", "Chevrolet", "Bolt EV", 2020, 417000, 66000, 7200);
        addUtility("94", "pge", "Pacific Gas and Electric", "E-1 Residential", "EV2-A Time of Use");
        addSignupField("utility_account", "Utility account number");
        Unit u = addUnit("demo-account", "1234567890", "Garage");
        synchronized (this)
        {
            u.info.addProperty("zip", "94105");
            u.info.addProperty("city", "San Francisco");
            u.info.addProperty("timeZoneId", "America/Los_Angeles");
            u.info.addProperty("tzone", -8);
            JsonObject car = obj("car_id", "C" + ++seq, "model_id", "leaf-2018", "model_info", carModels.get("leaf-2018"));
            garages.get(u.info.get("garage_id").getAsString()).add(car);
            u.info.addProperty("selected_car", car.get("car_id").getAsString());
        }
        long day = 24 * 3600;
        u.addSession(now() - 2 * day, 3 * 3600, 19800);
        u.addSession(now() - day, 2 * 3600, 13200);
        u.plug(true);
        addUnit(null, "1111122222", "New JuiceBox");
        return this;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException
    {
        byte[] body = readAll(ex.getRequestBody());
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        int status = 200;
        String type = "application/json";
        byte[] out;
        synchronized (this)
        {
            int bill = path.indexOf("/bill/");
            if (bill >= 0 && ex.getRequestMethod().equals("GET"))
            {
                out = files.get(path.substring(bill));
                status = out == null ? 404 : 200;
                type = "application/octet-stream";
                out = out == null ? new byte[0] : out;
            }
            else
            {
                JsonObject res;
                try
                {
                    if (bill >= 0)
                    {
                        files.put(path.substring(bill), multipartFile(body, ex.getRequestHeaders().getFirst("Content-Type")));
                        res = obj("success", true);
                    }
                    else
                    {
                        JsonObject q;
                        try
                        {
                            q = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                        }
                        catch (RuntimeException e)
                        {
                            throw new Fail(1002, "Invalid JSON");
                        }
                        String base = "http://" + host + path.substring(0, path.lastIndexOf('/') + 1);
                        res = answer(path.substring(path.lastIndexOf('/') + 1), q, base,
                                ex.getRemoteAddress().getAddress().getHostAddress());
                        res.addProperty("success", true);
                    }
                }
                catch (Fail f)
                {
                    res = obj("success", false, "error_code", f.code, "error_message", f.getMessage());
                }
                out = res.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** The bytes of the first part of a multipart/form-data body (the app sends one file, images[0]). */
    static byte[] multipartFile(byte[] body, String contentType)
    {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        int start = text.indexOf("\r\n\r\n");
        if (b < 0 || start < 0)
        {
            throw new Fail(1001, "Expected a multipart/form-data upload");
        }
        int end = text.indexOf("\r\n--" + contentType.substring(b + 9).replace("\"", ""), start);
        return text.substring(start + 4, end < 0 ? text.length() : end).getBytes(StandardCharsets.ISO_8859_1);
    }

    static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- commands

    JsonObject answer(String endpoint, JsonObject q, String base, String callerIp)
    {
        String cmd = str(q, "cmd");
        log.add(String.valueOf(cmd));
        if (cmd == null)
        {
            throw new Fail(1003, "Missing command");
        }
        switch (cmd)
        {
            case "get_car_models":
                return obj("version", modelsVersion(), "models", array(carModels.values()));
            case "get_timezones":
                return obj("timezones", timezones());
            case "get_server_info":
                if (carModels.isEmpty())
                {
                    throw new Fail(1001, "No car models");
                }
                return obj("caller_ip", callerIp, "version_car_model_db", modelsVersion(),
                        "default_car_model", carModels.values().iterator().next(),
                        "version_timezones_db", ZoneId.getAvailableZoneIds().size() + "",
                        "version_api", obj("_Major", 1, "_Minor", 7, "_Build", 2226, "_Revision", 0));
        }
        Account a = accounts.get(str(q, "account_token"));
        if (a == null)
        {
            throw new Fail(1010, "Your session has expired, please sign in again");
        }
        if (endpoint.equals("box_api_secure"))
        {
            return unitCommand(cmd, q, a, base);
        }
        if (!endpoint.equals("box_pin"))
        {
            throw new Fail(1003, "Unknown endpoint " + endpoint);
        }
        String device = str(q, "device_id");
        switch (cmd)
        {
            case "get_account_units":
                JsonArray list = new JsonArray();
                for (Unit u : a.units)
                {
                    list.add(obj("unit_id", u.id, "name", str(u.info, "name"), "token", tokenFor(a, u, device)));
                }
                return obj("units", list);
            case "get_units_byIP":
                JsonArray near = new JsonArray();
                for (Unit u : units.values())
                {
                    if (u.ip.equals(callerIp) && now() - u.lastPing() <= num(q, "sec_since", 300))
                    {
                        near.add(obj("unit_ID", u.id, "unit_name", str(u.info, "name"), "time_last_ping", u.lastPing()));
                    }
                }
                return obj("units", near);
            case "register_pushes":
                a.pushTokens.put(device, str(q, "push_token"));
                return obj();
        }
        Unit u = units.get(str(q, "ID"));
        if (u == null)
        {
            throw new Fail(1004, "Invalid JuiceBox id");
        }
        u.advance();
        switch (cmd)
        {
            case "check_device":
                return obj("ID", u.id, "time_last_ping", u.lastPing(), "secured_box", u.pin != null);
            case "add_unit":
                if (!u.online)
                {
                    throw new Fail(1004, "JuiceBox " + u.id + " has not connected to the server yet");
                }
                if (a.units.contains(u))
                {
                    throw new Fail(3101, "This JuiceBox is already in your account");
                }
                if (u.owner != null && u.owner != a)
                {
                    throw new Fail(1400, "You are not the owner of this JuiceBox");
                }
                return link(a, u, device);
            case "pair_device":
                if (u.pin == null)
                {
                    throw new Fail(1009, "This JuiceBox has no password yet");
                }
                if (!u.pin.equals(str(q, "pin")))
                {
                    throw new Fail(1500, "Incorrect PIN");
                }
                return link(a, u, device);
            case "share_device":
                if (u.sharePin == null || !u.sharePin.equals(str(q, "pin")))
                {
                    throw new Fail(1500, "Incorrect PIN");
                }
                return link(a, u, device);
            case "reset_pin":
            case "reset_ownership":
                return u.resetStep(cmd, q, a);
        }
        throw new Fail(1003, "Invalid command " + cmd);
    }

    JsonObject unitCommand(String cmd, JsonObject q, Account a, String base)
    {
        Grant g = grants.get(str(q, "token"));
        if (g == null || g.account != a || !Objects.equals(g.device, str(q, "device_id")))
        {
            throw new Fail(1007, "Invalid token");
        }
        Unit u = g.unit;
        u.advance();
        JsonObject info = q.has("info") && q.get("info").isJsonObject() ? q.getAsJsonObject("info") : new JsonObject();
        switch (cmd)
        {
            case "get_state":
                return u.state();
            case "get_info":
                return u.infoJson();
            case "set_info":
                for (Map.Entry<String, JsonElement> e : q.entrySet())
                {
                    if (!List.of("cmd", "device_id", "token", "account_token", "ID", "id", "cars", "restrictions",
                            "info_timestamp", "garage_id", "load_group_id").contains(e.getKey()))
                    {
                        u.info.add(e.getKey(), e.getValue());
                    }
                }
                if (q.has("garage_id"))
                {
                    u.setGarage(str(q, "garage_id"));
                }
                return u.touched();
            case "set_override":
                if (q.has("override"))
                {
                    // on: charge now (a target time already past); off: back to the schedule's target
                    u.overrideTime = q.get("override").getAsBoolean() ? u.unitTime() - 1200 : 0;
                }
                u.overrideTime = num(q, "override_time", u.overrideTime);
                u.whAtPlugin = num(q, "energy_at_plugin", u.whAtPlugin);
                u.whToAdd = num(q, "energy_to_add", u.whToAdd);
                return obj();
            case "get_schedule":
                return u.schedule.deepCopy();
            case "set_schedule":
                for (String key : new String[] {"type", "weekday", "weekend"})
                {
                    if (q.has(key))
                    {
                        u.schedule.add(key, q.get(key));
                    }
                }
                u.schedule.addProperty("info_timestamp", now());
                return obj();
            case "get_notifications":
                return u.notifications.deepCopy();
            case "set_notifications":
                JsonObject in = q.has("notifications") ? q.getAsJsonObject("notifications") : q;
                for (String key : NOTIFICATIONS)
                {
                    if (in.has(key) && in.get(key).isJsonObject())
                    {
                        in.getAsJsonObject(key).entrySet().forEach(e -> u.notifications.getAsJsonObject(key).add(e.getKey(), e.getValue()));
                    }
                }
                return obj();
            case "get_tariff_optimization_info":
                return obj("is_activated", u.tariffOptimization);
            case "set_tariff_optimization_info":
                boolean on = q.has("is_activated") && q.get("is_activated").getAsBoolean();
                if (on && !u.info.has("utility_tariff"))
                {
                    throw new Fail(3104, "Choose your utility tariff first");
                }
                u.tariffOptimization = on;
                return u.touched();
            case "get_location_tariffs":
                JsonArray items = new JsonArray();
                String zip = str(u.info, "zip");
                for (JsonObject utility : utilities)
                {
                    if (zip != null && !zip.isEmpty() && zip.startsWith(str(utility, "zip_prefix")))
                    {
                        items.add(obj("utility", utility.get("utility"), "tariffs", utility.get("tariffs")));
                    }
                }
                return obj("items", items);
            case "set_tariff":
                JsonObject pair = q.getAsJsonObject("utility_tariff");
                String utilityId = pair == null ? null : str(pair.getAsJsonObject("utility"), "utility_id");
                String tariffId = pair == null ? null : str(pair.getAsJsonObject("tariff"), "tariff_id");
                for (JsonObject utility : utilities)
                {
                    for (JsonElement t : utility.getAsJsonArray("tariffs"))
                    {
                        if (str(t.getAsJsonObject(), "tariff_id").equals(tariffId)
                                && str(utility.getAsJsonObject("utility"), "utility_id").equals(utilityId))
                        {
                            u.info.add("utility_tariff", obj("utility", utility.get("utility"), "tariff", t));
                            return u.touched();
                        }
                    }
                }
                throw new Fail(1001, "Unknown utility tariff");
            case "get_plot":
                return u.plot(str(q, "session_id"), str(q, "attribute"), (int) num(q, "intervals", 500));
            case "get_history":
                return u.history(str(q, "continuity_token"));
            case "get_share_pin":
                if (u.sharePin == null)
                {
                    u.sharePin = String.format("%04d", random.nextInt(10000));
                }
                return obj("pin", u.sharePin);
            case "add_account_unit":
                a.units.add(u);
                return obj();
            case "delete_account_unit":
                a.units.remove(u);
                grants.values().removeIf(x -> x.account == a && x.unit == u);
                if (u.owner == a)
                {
                    u.owner = null;
                }
                return obj();
            case "select_car":
                if (info.has("car_id"))
                {
                    u.car(str(info, "car_id"));
                    u.info.add("selected_car", info.get("car_id"));
                }
                else
                {
                    u.info.remove("selected_car");
                }
                return u.touched();
            case "set_garage":
                u.setGarage(str(q, "garage_id"));
                return u.touched();
            case "add_car":
                JsonObject car = obj("car_id", "C" + ++seq);
                u.updateCar(car, info);
                u.garage().add(car);
                return u.touched();
            case "update_car":
                u.updateCar(u.car(str(info, "car_id")), info);
                return u.touched();
            case "delete_car":
                JsonObject gone = u.car(str(info, "car_id"));
                u.garage().remove(gone);
                for (Unit other : units.values())
                {
                    if (gone.get("car_id").equals(other.info.get("selected_car")))
                    {
                        other.info.remove("selected_car");
                    }
                }
                return u.touched();
            case "get_program_signup_info":
                JsonObject step1 = new JsonObject();
                for (String key : SIGNUP_STEP1)
                {
                    if (a.signup.has(key))
                    {
                        step1.add(key, a.signup.get(key));
                    }
                }
                return obj("step1", step1, "step2", signupFields.deepCopy(), "enrolled", u.enrolled);
            case "set_program_signup_info":
                JsonObject user = q.getAsJsonObject("userinfo");
                if (user == null || str(user, "email") == null)
                {
                    throw new Fail(1001, "The e-mail address is missing");
                }
                user.entrySet().forEach(e -> a.signup.add(e.getKey(), e.getValue()));
                u.enrolled = true;
                return obj("enrolled", true);
            case "delete_program_signup_info":
                u.enrolled = false;
                return obj("enrolled", false);
            case "get_utilitybill_url":
                String url = base + "bill/" + u.id + "/" + ++seq;
                return obj("uploadTo", url, "downloadFrom", url);
        }
        throw new Fail(1003, "Invalid command " + cmd);
    }

    JsonObject link(Account a, Unit u, String device)
    {
        a.units.add(u);
        if (u.owner == null)
        {
            u.owner = a;
        }
        return obj("token", tokenFor(a, u, device));
    }

    String tokenFor(Account a, Unit u, String device)
    {
        for (Map.Entry<String, Grant> e : grants.entrySet())
        {
            Grant g = e.getValue();
            if (g.account == a && g.unit == u && Objects.equals(g.device, device))
            {
                return e.getKey();
            }
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        grants.put(token, new Grant(a, u, device));
        return token;
    }

    String modelsVersion()
    {
        return "models-" + carModels.size();
    }

    JsonArray timezones()
    {
        JsonArray list = new JsonArray();
        Instant now = Instant.ofEpochSecond(now());
        for (String id : new TreeSet<>(ZoneId.getAvailableZoneIds()))
        {
            if (id.matches("(Africa|America|Asia|Atlantic|Australia|Europe|Indian|Pacific)/.*"))
            {
                ZoneOffset offset = ZoneId.of(id).getRules().getStandardOffset(now);
                list.add(obj("id", id, "display_name", "(UTC" + (offset.getTotalSeconds() == 0 ? "" : offset.getId())
                        + ") " + id.replace('_', ' '), "base_utc_offset", offset.getTotalSeconds()));
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- model

    public static final class Account
    {
        public final String token;
        public final Set<Unit> units = new LinkedHashSet<>();
        /** push token by phone (device_id), from register_pushes */
        public final Map<String, String> pushTokens = new HashMap<>();
        /** the rewards sign-up answers (set_program_signup_info userinfo) */
        public final JsonObject signup = new JsonObject();

        Account(String token)
        {
            this.token = token;
        }
    }

    static final class Grant
    {
        final Account account;
        final Unit unit;
        final String device;

        Grant(Account account, Unit unit, String device)
        {
            this.account = account;
            this.unit = unit;
            this.device = device;
        }
    }

    /** One charging session of the history, with its power samples [epoch s, W]. */
    public static final class Session
    {
        public final String id;
        public final long start;
        public long end, wh;
        public final List<long[]> points = new ArrayList<>();

        Session(String id, long start)
        {
            this.id = id;
            this.start = start;
        }
    }

    /** A charger as the cloud knows it. Its methods are the test/run handle; they lock the server. */
    public final class Unit
    {
        public final String id;
        /** get_info fields (set_info, cars, garage, tariff write here) */
        public final JsonObject info;
        public final JsonObject schedule;
        public final JsonObject notifications = new JsonObject();
        public final List<Session> sessions = new ArrayList<>();
        public Account owner;
        public String pin, sharePin, ip = "127.0.0.1";
        public boolean online = true, plugged, error, tariffOptimization, enrolled;
        /** electricity price, US cents per kWh */
        public int price = 12;
        public int voltage = 240;
        public long overrideTime, whAtPlugin, whToAdd;
        public double whSession, whLifetime;
        public long secondsCharging, lastPingAt, plugUnplugTime, lastAdvance;
        Session current;
        String resetSession;
        int resetStep;
        long resetAt;

        Unit(String id, String name)
        {
            this.id = id;
            String garageId = "G" + id;
            garages.put(garageId, new JsonArray());
            info = obj("name", name, "address", "", "city", "", "country_code", "US", "zip", "", "tzone", 0,
                    "timeZoneId", "", "amps_unit_rating", 40, "amps_wire_rating", 40, "efficiency", 0.9,
                    "minimal_charge", 0, "is_3phase_input_power", false, "garage_id", garageId,
                    "policy", obj("name", "Default", "charge_control_type", "start_by", "user_control_allowed", true));
            schedule = obj("type", "disabled", "weekday", obj("start", 1380, "end", 420, "car_ready_by", 420),
                    "weekend", obj("start", 1260, "end", 840, "car_ready_by", 840));
            for (String key : NOTIFICATIONS)
            {
                notifications.add(key, obj("email", false, "push", true));
            }
            notifications.getAsJsonObject("is_not_plugged_in_by").addProperty("time", 1320);
            lastPingAt = lastAdvance = plugUnplugTime = now();
            info.addProperty("info_timestamp", lastAdvance);
            schedule.addProperty("info_timestamp", lastAdvance);
        }

        public void plug(boolean in)
        {
            synchronized (CloudServer.this)
            {
                advance();
                if (in == plugged)
                {
                    return;
                }
                plugged = in;
                plugUnplugTime = now();
                if (in)
                {
                    current = new Session("S" + ++seq, now());
                    whSession = 0;
                    secondsCharging = 0;
                }
                else
                {
                    current.end = now();
                    current.wh = Math.round(whSession);
                    sessions.add(current);
                    current = null;
                    overrideTime = 0;
                }
            }
        }

        public void setOnline(boolean on)
        {
            synchronized (CloudServer.this)
            {
                advance();
                online = on;
            }
        }

        public void setPin(String password)
        {
            synchronized (CloudServer.this)
            {
                pin = password;
            }
        }

        /** A past session charged at an even power: startEpoch (s), its length (s) and its energy (Wh). */
        public Session addSession(long startEpoch, int seconds, int wh)
        {
            synchronized (CloudServer.this)
            {
                Session s = new Session("S" + ++seq, startEpoch);
                s.end = startEpoch + seconds;
                s.wh = wh;
                for (long t = startEpoch; t <= s.end; t += Math.max(60, seconds / 50))
                {
                    s.points.add(new long[] {t, wh * 3600L / Math.max(1, seconds)});
                }
                sessions.add(s);
                whLifetime += wh;
                return s;
            }
        }

        /** Runs the unit from the last look until now: energy while charging, one power sample. */
        void advance()
        {
            long t = now();
            long dt = t - lastAdvance;
            lastPingAt = lastPing();
            if (dt <= 0)
            {
                return;
            }
            boolean charging = stateName().equals("charging");
            double wh = charging ? watts() * dt / 3600.0 : 0;
            if (whToAdd > 0)
            {
                wh = Math.max(0, Math.min(wh, whToAdd - whSession));
            }
            whSession += wh;
            whLifetime += wh;
            secondsCharging += charging ? dt : 0;
            lastAdvance = t;
            if (current != null)
            {
                current.points.add(new long[] {t, stateName().equals("charging") ? watts() : 0});
            }
        }

        long lastPing()
        {
            return online ? now() : lastPingAt;
        }

        /** Local time of the unit, as epoch seconds shifted by its zone (timeZoneId, else tzone hours). */
        long unitTime()
        {
            String zone = str(info, "timeZoneId");
            try
            {
                if (zone != null && !zone.isEmpty())
                {
                    return now() + ZoneId.of(zone).getRules().getOffset(Instant.ofEpochSecond(now())).getTotalSeconds();
                }
            }
            catch (RuntimeException ignored)
            {
            }
            return now() + num(info, "tzone", 0) * 3600;
        }

        /** With a custom schedule: the start of the current charging window, or of the next one. */
        long defaultTargetTime()
        {
            if (!"custom".equals(str(schedule, "type")))
            {
                return 0;
            }
            long ut = unitTime();
            long day = Math.floorDiv(ut, 86400) * 86400;
            int minute = (int) ((ut - day) / 60);
            DayOfWeek dow = LocalDate.ofEpochDay(day / 86400).getDayOfWeek();
            JsonObject window = schedule.getAsJsonObject(dow.getValue() >= 6 ? "weekend" : "weekday");
            long start = num(window, "start", 0), end = num(window, "end", 0);
            boolean inside = start <= end ? minute >= start && minute < end : minute >= start || minute < end;
            if (inside)
            {
                return day + start * 60 - (start > minute ? 86400 : 0);
            }
            return day + start * 60 + (start <= minute ? 86400 : 0);
        }

        long targetTime()
        {
            return overrideTime != 0 ? overrideTime : defaultTargetTime();
        }

        String stateName()
        {
            if (!online)
            {
                return "disconnect";
            }
            if (error)
            {
                return "error";
            }
            if (!plugged)
            {
                return "standby";
            }
            boolean full = whToAdd > 0 && whSession >= whToAdd;
            return targetTime() <= unitTime() && !full ? "charging" : "plugged";
        }

        int amps()
        {
            long unitRating = num(info, "amps_unit_rating", 40), wire = num(info, "amps_wire_rating", 0);
            return (int) (wire > 0 ? Math.min(unitRating, wire) : unitRating);
        }

        int watts()
        {
            return amps() * voltage;
        }

        JsonObject energy(double wh, JsonObject into)
        {
            double kwh = wh / 1000;
            into.addProperty("wh_energy", Math.round(wh));
            // savings in cents: fuel at about 25 cents per kWh-equivalent, less the electricity price
            into.addProperty("savings", Math.round(kwh * (25 - price)));
            into.add("co2", obj("nonstop", kwh * 1.127, "actual", kwh * 0.89));
            return into;
        }

        JsonObject state()
        {
            String state = stateName();
            boolean charging = state.equals("charging");
            long left = charging && whToAdd > 0 ? Math.round((whToAdd - whSession) * 3600 / watts()) : -1;
            JsonObject charge = obj("amps_limit", amps(), "amps_current", charging ? amps() : 0,
                    "watt_power", charging ? watts() : 0, "voltage", plugged ? voltage : 0, "flags", 0,
                    "wh_energy_at_plugin", whAtPlugin, "wh_energy_to_add", whToAdd,
                    "seconds_charging", secondsCharging);
            JsonObject res = obj("ID", id, "state", state, "time_last_ping", lastPing(),
                    "show_override", "custom".equals(str(schedule, "type")), "override_time", overrideTime,
                    "target_time", targetTime(), "default_target_time", defaultTargetTime(), "unit_time", unitTime(),
                    "utc_time", now(), "update_interval", charging ? 10 : 30, "charging_time_left", left,
                    "info_timestamp", num(info, "info_timestamp", 0), "plug_unplug_time", plugUnplugTime,
                    "message", "", "temperature", 25, "frequency", 6000,
                    "charging", energy(whSession, charge), "lifetime", energy(whLifetime, new JsonObject()));
            if (info.has("selected_car"))
            {
                res.add("car_id", info.get("selected_car"));
            }
            return res;
        }

        JsonObject infoJson()
        {
            JsonObject res = info.deepCopy();
            res.addProperty("id", id);
            res.add("cars", garage().deepCopy());
            return res;
        }

        JsonObject touched()
        {
            info.addProperty("info_timestamp", now());
            return new JsonObject();
        }

        JsonArray garage()
        {
            return garages.get(str(info, "garage_id"));
        }

        void setGarage(String garageId)
        {
            if (!garages.containsKey(garageId))
            {
                throw new Fail(1001, "Unknown garage");
            }
            info.addProperty("garage_id", garageId);
        }

        JsonObject car(String carId)
        {
            for (JsonElement car : garage())
            {
                if (str(car.getAsJsonObject(), "car_id").equals(carId))
                {
                    return car.getAsJsonObject();
                }
            }
            throw new Fail(1001, "Unknown car");
        }

        /** Copies the car fields of an add_car / update_car "info" onto the car (model_info from the catalog). */
        void updateCar(JsonObject car, JsonObject fields)
        {
            for (String key : new String[] {"model_id", "description", "vin", "battery_size_wh", "battery_range_m",
                    "charging_rate_w", "is_3phase_input_power"})
            {
                if (fields.has(key))
                {
                    car.add(key, fields.get(key));
                }
            }
            JsonObject model = carModels.get(str(car, "model_id"));
            if (model == null)
            {
                throw new Fail(1001, "Unknown car model");
            }
            car.add("model_info", model);
        }

        /** reset_pin (sets the password) and reset_ownership (makes the caller the only owner): two steps. */
        JsonObject resetStep(String cmd, JsonObject q, Account a)
        {
            long step = num(q, "step", 1);
            if (step == 1)
            {
                resetSession = cmd + "-" + Long.toHexString(random.nextLong());
                resetStep = 2;
                resetAt = now();
                return obj("next_step", 2, "session", resetSession, "user_message",
                        "Confirm at the JuiceBox: unplug the car, then plug it in again.");
            }
            if (resetSession == null || !resetSession.equals(str(q, "session")))
            {
                throw new Fail(1100, "Invalid reset session");
            }
            if (now() - resetAt > 600)
            {
                throw new Fail(1101, "The reset session has expired");
            }
            if (step != resetStep)
            {
                throw new Fail(1102, "Reset steps out of order");
            }
            resetSession = null;
            if (cmd.equals("reset_pin"))
            {
                pin = str(q, "pin");
            }
            else
            {
                for (Account other : accounts.values())
                {
                    if (other != a)
                    {
                        other.units.remove(this);
                    }
                }
                grants.values().removeIf(g -> g.unit == this && g.account != a);
                owner = a;
                a.units.add(this);
                pin = id;
                sharePin = null;
            }
            return obj("next_step", -1, "user_message", "Done");
        }

        JsonObject plot(String sessionId, String attribute, int intervals)
        {
            List<long[]> points = null;
            if (sessionId == null)
            {
                points = current != null ? current.points : null;
            }
            else
            {
                for (Session s : sessions)
                {
                    points = s.id.equals(sessionId) ? s.points : points;
                }
                if (points == null)
                {
                    throw new Fail(1001, "Unknown session");
                }
            }
            if (points == null || points.isEmpty())
            {
                points = List.of(new long[] {now(), stateName().equals("charging") ? watts() : 0});
            }
            JsonArray out = new JsonArray();
            int step = Math.max(1, (points.size() + intervals - 1) / Math.max(1, intervals));
            for (int i = 0; i < points.size(); i += step)
            {
                long[] p = points.get(i);
                out.add(obj("t", p[0], "v", "tariff_cost".equals(attribute) ? price / 100.0 : p[1]));
            }
            JsonObject res = obj("points", out);
            if (!str(info, "timeZoneId").isEmpty())
            {
                res.add("timeZoneId", info.get("timeZoneId"));
            }
            return res;
        }

        /** Closed sessions, newest first, ten a page; the continuity token is the next page's offset. */
        JsonObject history(String continuity)
        {
            int from = continuity == null ? 0 : Integer.parseInt(continuity);
            JsonArray list = new JsonArray();
            for (int i = sessions.size() - 1 - from; i >= 0 && list.size() < 10; i--)
            {
                Session s = sessions.get(i);
                list.add(obj("id", s.id, "duration", s.end - s.start, "time_start", s.start, "time_end", s.end,
                        "wh_energy", s.wh, "currency_iso_code", "USD", "electricity_cost", s.wh / 1000.0 * price / 100,
                        "carbon_savings", s.wh / 1000.0 * (1.127 - 0.89)));
            }
            JsonObject res = obj("sessions", list);
            if (from + list.size() < sessions.size())
            {
                res.addProperty("continuity_token", String.valueOf(from + list.size()));
            }
            return res;
        }
    }

    /** An answer with success false and this error_code. */
    static final class Fail extends RuntimeException
    {
        final int code;

        Fail(int code, String message)
        {
            super(message);
            this.code = code;
        }
    }

    // ---------------------------------------------------------------- JSON helpers

    /** A JSON object from key, value pairs (String, Number, Boolean or JsonElement values). */
    static JsonObject obj(Object... pairs)
    {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2)
        {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    static JsonArray array(Iterable<JsonObject> items)
    {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static String str(JsonObject o, String key)
    {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long num(JsonObject o, String key, long fallback)
    {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsLong();
    }
}
