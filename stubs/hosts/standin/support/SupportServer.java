/*
 * Stand-in for the Zendesk support site the feedback screen files its requests with (the URL given to
 * ZendeskConfig.init by util/ZendeskHelper, from R.string.com_zendesk_sdk_url_enel). It takes what the Zendesk SDK
 * stand-in (stubs/java com.zendesk.sdk.network.impl.ZendeskClient) sends, in the shape of Zendesk's REST API:
 *   POST /api/v2/uploads.json?filename=<name>  body = the file, Content-Type = its mime type
 *     -> 201 {"upload":{"token","attachment":{"id","file_name","content_type","size","content_url"}}}
 *   POST /api/v2/requests.json  {"request":{"requester","subject","tags","comment":{"body","uploads"},
 *     "custom_fields","metadata"}} -> 201 {"request":{"id","status","subject","description",...}}
 *   GET  /attachments/<id>/<name>  -> the uploaded bytes
 * A request without a description, or naming an upload token it never issued, is refused with 422 and a
 * RecordInvalid description. Uploads and requests are kept in memory. Plain requests and proxy requests (absolute
 * URI, through the JVM's http.proxyHost/http.proxyPort) are both answered.
 */
package standin.support;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every exchange goes through handle, which dispatches by method and path and always closes the
 * exchange in its finally block. A RuntimeException from parsing the JSON or reading a missing or
 * mistyped field becomes a 400 BadRequest answer. Uploads and requests draw their ids from one
 * counter that starts at 1000 and is taken under the server's lock, so no two share an id within
 * one server. An upload's content URL names the host the client addressed, so the attachment GET
 * scans the stored uploads and matches on that URL's path alone.
 */
public final class SupportServer {

    /** One stored upload. */
    public static final class Upload {
        public final long id;
        public final String token, fileName, contentType, contentUrl;
        public final byte[] data;

        Upload(long id, String token, String fileName, String contentType, String contentUrl, byte[] data) {
            this.id = id; this.token = token; this.fileName = fileName; this.contentType = contentType;
            this.contentUrl = contentUrl; this.data = data;
        }
    }

    /** One filed request, as it was sent, with the uploads its tokens named. */
    public static final class Request {
        public final long id;
        public final JsonObject json;
        public final List<Upload> uploads;

        Request(long id, JsonObject json, List<Upload> uploads) {
            this.id = id; this.json = json; this.uploads = uploads;
        }

        public String description() {
            return json.getAsJsonObject("comment").get("body").getAsString();
        }
    }

    public final Map<String, Upload> uploads = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private HttpServer server;
    private ExecutorService executor;
    private long nextId = 1000;

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static SupportServer start(int port) throws IOException {
        SupportServer s = new SupportServer();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.createContext("/", s::handle);
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        SupportServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8083);
        System.out.println("Support stand-in at " + s.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            String method = ex.getRequestMethod();
            if (method.equals("POST") && path.equals("/api/v2/uploads.json")) {
                upload(ex, uri);
            } else if (method.equals("POST") && path.equals("/api/v2/requests.json")) {
                request(ex);
            } else if (method.equals("GET") && path.startsWith("/attachments/")) {
                Upload u = null;
                synchronized (uploads) {
                    for (Upload each : uploads.values()) {
                        if (URI.create(each.contentUrl).getPath().equals(path)) u = each;
                    }
                }
                if (u == null) send(ex, 404, error("RecordNotFound", "Not found"));
                else send(ex, 200, u.contentType, u.data);
            } else {
                send(ex, 404, error("InvalidEndpoint", "Not found"));
            }
        } catch (RuntimeException e) {
            send(ex, 400, error("BadRequest", String.valueOf(e.getMessage())));
        } finally {
            ex.close();
        }
    }

    private void upload(HttpExchange ex, URI uri) throws IOException {
        String fileName = null;
        String query = uri.getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("filename=")) {
                    fileName = URLDecoder.decode(pair.substring(9), "UTF-8");
                }
            }
        }
        if (fileName == null || fileName.isEmpty()) {
            send(ex, 422, error("RecordInvalid", "filename: cannot be blank"));
            return;
        }
        byte[] data = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        long id;
        synchronized (this) {
            id = nextId++;
        }
        String url = "http://" + host(ex) + "/attachments/" + id + "/" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        Upload u = new Upload(id, UUID.randomUUID().toString().replace("-", ""), fileName,
                type == null ? "application/binary" : type, url, data);
        uploads.put(u.token, u);
        JsonObject attachment = new JsonObject();
        attachment.addProperty("id", id);
        attachment.addProperty("file_name", u.fileName);
        attachment.addProperty("content_type", u.contentType);
        attachment.addProperty("size", data.length);
        attachment.addProperty("content_url", url);
        JsonObject upload = new JsonObject();
        upload.addProperty("token", u.token);
        upload.add("attachment", attachment);
        JsonObject answer = new JsonObject();
        answer.add("upload", upload);
        send(ex, 201, answer);
    }

    private void request(HttpExchange ex) throws IOException {
        JsonObject body = new JsonParser().parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
        JsonObject req = body.getAsJsonObject("request");
        JsonObject comment = req == null ? null : req.getAsJsonObject("comment");
        if (comment == null || !comment.has("body") || comment.get("body").isJsonNull()
                || comment.get("body").getAsString().trim().isEmpty()) {
            send(ex, 422, error("RecordInvalid", "Description: cannot be blank"));
            return;
        }
        List<Upload> named = new ArrayList<>();
        if (comment.has("uploads")) {
            for (JsonElement token : comment.getAsJsonArray("uploads")) {
                Upload u = uploads.get(token.getAsString());
                if (u == null) {
                    send(ex, 422, error("RecordInvalid", "Uploads: token " + token.getAsString() + " is invalid"));
                    return;
                }
                named.add(u);
            }
        }
        long id;
        synchronized (this) {
            id = nextId++;
        }
        requests.add(new Request(id, req, named));
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        answer.addProperty("status", "new");
        answer.add("subject", req.get("subject"));
        answer.add("description", comment.get("body"));
        if (req.has("tags")) answer.add("tags", req.get("tags"));
        JsonArray attachments = new JsonArray();
        for (Upload u : named) attachments.add(u.contentUrl);
        answer.add("attachments", attachments);
        JsonObject wrapped = new JsonObject();
        wrapped.add("request", answer);
        send(ex, 201, wrapped);
    }

    private static String host(HttpExchange ex) {
        URI uri = ex.getRequestURI();
        if (uri.getHost() != null) return uri.getAuthority();
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort();
    }

    private static JsonObject error(String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("description", description);
        return o;
    }

    private static void send(HttpExchange ex, int status, JsonObject json) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
