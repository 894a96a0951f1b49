/*
 * Stand-in for the two hosts network/VersionMonitor polls: the update host (GET
 * https://updates.contractor.example/jbox/version.json, {"minVersion":int,"targetVersion":int}) and the dashboard's licence
 * page (GET https://dashboard.vendor.example/Home/Licence, any body; the app hashes it into its TOS version). The app
 * reaches it through the JVM's proxy properties (the phone's proxy setting): http requests come as proxy requests with an
 * absolute URI, https ones as CONNECT host:443 tunnels, which this server ends itself with TLS under a certificate for the
 * requested host, signed by the stand-in CA (target/standin/ca.p12, made by the build with keytool; -Dstandin.ca=... names
 * another). The app trusts that CA through the JVM's trust-store properties, as a certificate installed on the phone:
 * -Djavax.net.ssl.trustStore=target/standin/ca.p12 -Djavax.net.ssl.trustStorePassword=standin.
 * Answers from the versions and the licence text it holds; with no licence text the page is not found.
 */
package standin.version;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class VersionServer {
    public static final String VERSION_HOST = "updates.contractor.example", VERSION_PATH = "/jbox/version.json";
    public static final String LICENCE_HOST = "dashboard.vendor.example", LICENCE_PATH = "/Home/Licence";
    public static final char[] CA_PASSWORD = "standin".toCharArray();

    private volatile int minVersion = 1, targetVersion = 1;
    private volatile String licence = "JuiceBox terms of service (stand-in copy).";
    private final Map<String, SSLContext> tls = new HashMap<>();
    private final PrivateKey caKey;
    private final X509Certificate caCert;
    private final ServerSocket server;

    private VersionServer(int port) throws Exception {
        KeyStore ca = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.ca", "target/standin/ca.p12"))) {
            ca.load(in, CA_PASSWORD);
        }
        caKey = (PrivateKey) ca.getKey("ca", CA_PASSWORD);
        caCert = (X509Certificate) ca.getCertificate("ca");
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread connection = new Thread(() -> serve(socket), "VersionServer-connection");
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "VersionServer");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port): the JVM's http(s).proxyPort. */
    public static VersionServer start(int port) throws Exception {
        return new VersionServer(port);
    }

    public int getPort() { return server.getLocalPort(); }

    public void stop() throws IOException { server.close(); }

    public void setVersions(int minVersion, int targetVersion) {
        this.minVersion = minVersion;
        this.targetVersion = targetVersion;
    }

    /** The licence page's text; null: the page is not found. */
    public void setLicence(String licence) { this.licence = licence; }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            String[] request = readHead(s.getInputStream()).split(" ");
            if (request.length == 3 && request[0].equals("CONNECT")) {
                String host = request[1].replaceFirst(":\\d+$", "");
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                try (SSLSocket tunnel = (SSLSocket) tls(host).getSocketFactory().createSocket(s, host, s.getPort(), true)) {
                    tunnel.setUseClientMode(false);
                    String[] inner = readHead(tunnel.getInputStream()).split(" ");
                    answer(tunnel.getOutputStream(), inner[0], host, inner.length > 1 ? inner[1] : "/");
                }
            } else if (request.length == 3) {
                // a proxy request names the host in its absolute URI
                URI uri = new URI(request[1]);
                answer(s.getOutputStream(), request[0], uri.getHost(), uri.getRawPath());
            }
        } catch (Exception e) {
            System.err.println("VersionServer: " + e);
        }
    }

    private void answer(OutputStream out, String method, String host, String path) throws IOException {
        String licence = this.licence;
        int status = 200;
        String type = "text/plain; charset=UTF-8", body;
        if (!method.equals("GET")) {
            status = 405;
            body = "Method not allowed";
        } else if (VERSION_HOST.equals(host) && VERSION_PATH.equals(path)) {
            type = "application/json";
            body = "{\"minVersion\":" + minVersion + ",\"targetVersion\":" + targetVersion + "}";
        } else if (LICENCE_HOST.equals(host) && LICENCE_PATH.equals(path) && licence != null) {
            type = "text/html; charset=UTF-8";
            body = licence;
        } else {
            status = 404;
            body = "Not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    /** Reads the request line and headers; returns the request line. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            head.write(c);
            String text = head.toString(StandardCharsets.ISO_8859_1);
            if (text.endsWith("\r\n\r\n")) return text.substring(0, text.indexOf("\r\n"));
        }
        throw new IOException("request cut short");
    }

    /** TLS as the host: a key and a certificate for its name, signed by the stand-in CA. */
    private synchronized SSLContext tls(String host) throws Exception {
        SSLContext context = tls.get(host);
        if (context == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keys = generator.generateKeyPair();
            long now = System.currentTimeMillis();
            X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                    caCert, BigInteger.valueOf(now), new Date(now - 3600_000L), new Date(now + 30L * 24 * 3600_000),
                    new X500Principal("CN=" + host), keys.getPublic())
                    .addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, host)))
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey)));
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry(host, keys.getPrivate(), CA_PASSWORD, new Certificate[] {cert, caCert});
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(store, CA_PASSWORD);
            context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            tls.put(host, context);
        }
        return context;
    }

    /** Runs by hand: port on the command line (default 8084). */
    public static void main(String[] args) throws Exception {
        VersionServer hosts = start(args.length > 0 ? Integer.parseInt(args[0]) : 8084);
        System.out.println("Version/licence stand-in on 127.0.0.1:" + hosts.getPort() + " (JVM -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="
                + hosts.getPort() + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + hosts.getPort()
                + " -Djavax.net.ssl.trustStore=target/standin/ca.p12 -Djavax.net.ssl.trustStorePassword=standin)");
        Thread.currentThread().join();
    }
}
