/*
 * Stand-in for the news RSS host the app reads (rss/NewsPresenter.RSS_LINK, "http://news-rss.example/cgi-bin/News_RSS.pl",
 * fetched by rss/NewsFactory as <RSS_LINK>?page=N with N = 0, 1, 2, ...). The app reaches it through the JVM's
 * http.proxyHost/http.proxyPort (the phone's proxy setting), so requests come as proxy requests with an absolute URI;
 * plain requests for the same path are answered too. Serves RSS 2.0 pages (title, link, description, pubDate,
 * enclosure image) from the items it holds, and small PNGs for its own /images/<n>.png links.
 */
package standin.feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Serves a paged RSS 2.0 feed, and solid-colour 64x64 PNGs for /images/<n>.png, over loopback
 * HTTP. Any method but GET gets 405, and a negative or non-numeric page gets 400. Page N lists
 * items N*pageSize up to (N+1)*pageSize, so with 25 items and size 10, page 2 holds three and page
 * 3 an empty channel. Each page served is logged for getPagesServed. Items, page size and log
 * share one lock with the request threads.
 */
public class FeedServer {
    public static final String FEED_PATH = "/cgi-bin/News_RSS.pl";
    public static final String FEED_HOST = "news-rss.example";

    /** One feed item; a null field is left out of the XML (so a test can serve an invalid item). */
    public static class Item {
        public String title, description, link, imageUrl;
        public Date pubDate;

        public Item(String title, String description, String link, Date pubDate, String imageUrl) {
            this.title = title; this.description = description; this.link = link;
            this.pubDate = pubDate; this.imageUrl = imageUrl;
        }
    }

    private final List<Item> items = new ArrayList<>();
    private final List<Integer> pagesServed = new ArrayList<>();
    private int pageSize = 10;
    private HttpServer server;
    private ExecutorService executor;

    /** Starts on 127.0.0.1:port (0 = a free port) and returns the port (for http.proxyPort). */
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

    public synchronized void addItem(Item item) { items.add(item); }
    public synchronized void clearItems() { items.clear(); pagesServed.clear(); }
    public synchronized void setPageSize(int pageSize) { this.pageSize = pageSize; }
    /** The page numbers requested so far, in order. */
    public synchronized List<Integer> getPagesServed() { return new ArrayList<>(pagesServed); }

    /** Adds count plain items, newest first, one day apart, each with its own image on this host. */
    public synchronized void seedDefault(int count) {
        long day = 24L * 3600 * 1000, newest = 1735732800000L; // 2025-01-01 12:00 UTC
        for (int i = 1; i <= count; i++) {
            items.add(new Item("JuiceNet news " + i,
                    "<p>News item " + i + " about home charging.</p><p><img src=\"http://" + FEED_HOST + "/images/" + i + ".png\"/></p>",
                    "http://" + FEED_HOST + "/news/" + i + ".html", new Date(newest - (i - 1) * day),
                    "http://" + FEED_HOST + "/images/" + i + ".png"));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(FEED_PATH)) {
                int page;
                try {
                    page = Integer.parseInt(queryParameter(uri.getRawQuery(), "page", "0"));
                } catch (NumberFormatException e) {
                    page = -1;
                }
                if (page < 0) {
                    send(ex, 400, "text/plain", "Bad page".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(ex, 200, "application/rss+xml; charset=UTF-8", rss(page).getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/images/\\d{1,9}\\.png")) {
                send(ex, 200, "image/png", png(Integer.parseInt(path.replaceAll("\\D", ""))));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private synchronized String rss(int page) {
        pagesServed.add(page);
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        rfc822.setTimeZone(TimeZone.getTimeZone("GMT"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n")
                .append("<title>JuiceNet News</title>\n<link>http://").append(FEED_HOST).append("/</link>\n")
                .append("<description>News page ").append(page).append("</description>\n");
        for (int i = page * pageSize; i < Math.min(items.size(), (page + 1) * pageSize); i++) {
            Item item = items.get(i);
            sb.append("<item>\n");
            element(sb, "title", item.title);
            element(sb, "link", item.link);
            element(sb, "guid", item.link);
            element(sb, "description", item.description);
            element(sb, "pubDate", item.pubDate == null ? null : rfc822.format(item.pubDate));
            if (item.imageUrl != null) {
                sb.append("<enclosure url=\"").append(escape(item.imageUrl)).append("\" type=\"image/png\" length=\"0\"/>\n");
            }
            sb.append("</item>\n");
        }
        return sb.append("</channel>\n</rss>\n").toString();
    }

    private static void element(StringBuilder sb, String name, String text) {
        if (text != null) sb.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append(">\n");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String queryParameter(String rawQuery, String name, String missing) {
        if (rawQuery == null) return missing;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (key.equals(name)) return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return missing;
    }

    /** A small solid PNG whose colour follows n. */
    private static byte[] png(int n) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((n * 0.13f) % 1f, 0.6f, 0.9f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs by hand: port on the command line (default 8082), with 25 plain items (pages 0-2 of 10). */
    public static void main(String[] args) throws Exception {
        FeedServer feed = new FeedServer();
        feed.seedDefault(25);
        int port = feed.start(args.length > 0 ? Integer.parseInt(args[0]) : 8082);
        System.out.println("Feed stand-in on 127.0.0.1:" + port + " (JVM -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ")");
        Thread.currentThread().join();
    }
}
