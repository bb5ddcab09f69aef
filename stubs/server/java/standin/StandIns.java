// Starts the stand-ins of the instance and the chat server (JUnit RunListener, start(), main()).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Starts the stand-ins of the app's outside servers: the instance (https://instance.example/ and
 * https://demo-instance.example/, InstanceServer on 127.0.0.1:443) and the chat server
 * (http://chat-server.example:3000, ChatServer on 127.0.0.1:3000), both fed from
 * standin/seed.json.
 *
 * Registered in surefire as a JUnit RunListener, so every test JVM has them; tests may also call
 * start() (idempotent, from any class loader). For tests they run in a child JVM on the same
 * class path (Robolectric puts Conscrypt first among the test JVM's security providers, which
 * breaks an in-process TLS server); the child logs one line per call to target/stub-servers.log
 * and ends with the test JVM. When the ports already answer (a stand-in started elsewhere), that
 * one is used. main() runs both in its own process, for a standalone start.
 *
 * System properties: stub.keystore (PKCS12 with the TLS key of instance.example, default
 * target/stub-tls/server.p12), stub.keystore.password (default "changeit"),
 * stub.token.ttl.seconds (access token lifetime, default 1800), stub.log=true (one line per call).
 * The JVM that talks to them needs -Djdk.net.hosts.file=stubs/hosts and a trust store holding the
 * instance's certificate (-Djavax.net.ssl.trustStore=...).
 */
public class StandIns extends RunListener {

    public static final String HOST = "127.0.0.1";
    public static final int INSTANCE_PORT = 443;
    public static final int CHAT_PORT = 3000;

    private static final String STARTED = "standin.started";
    private static final String CHILD = "--child";
    private static final long START_TIMEOUT_MS = 120000;
    private static boolean started;

    @Override
    public void testRunStarted(Description description) {
        try {
            start();
        } catch (RuntimeException e) {
            System.err.println("standin.StandIns: the stand-in servers did not start");
            e.printStackTrace();
        }
    }

    /** Makes sure both stand-ins answer, starting them in a child JVM if nothing does yet. */
    public static synchronized void start() {
        if (started || "true".equals(System.getProperty(STARTED))) {
            return;
        }
        if (answers(INSTANCE_PORT) && answers(CHAT_PORT)) {
            watchBorrowed();
        } else {
            spawn();
        }
        started = true;
        System.setProperty(STARTED, "true");
    }

    /**
     * The stand-ins that answer belong to another process (another test JVM's child, or a
     * standalone start): should they go away while this JVM runs, it starts its own.
     */
    private static void watchBorrowed() {
        Thread watch = new Thread(() -> {
            try {
                while (answers(INSTANCE_PORT) && answers(CHAT_PORT)) {
                    Thread.sleep(1000);
                }
                System.err.println("standin.StandIns: the borrowed stand-ins went away; starting this JVM's own");
                spawn();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, "standin-watch");
        watch.setDaemon(true);
        watch.start();
    }

    /**
     * Puts the instance stand-in's records back to the seed (records that tests added or changed
     * are dropped); issued tokens stay valid.
     */
    public static void reset() {
        start();
        control("POST", "/standin/reset");
    }

    /**
     * Sets the lifetime of the access tokens that the instance stand-in issues from now on (0: a
     * token is refused at once); tokens already issued keep theirs.
     */
    public static void tokenLifetime(long seconds) {
        start();
        control("POST", "/standin/token-ttl?seconds=" + seconds);
    }

    /** The names announced by "add user" of the clients now connected to the chat stand-in. */
    public static List<String> chatUsers() {
        start();
        List<String> names = new ArrayList<>();
        for (JsonElement e : control("GET", "/standin/chat-users").getAsJsonArray("users")) {
            names.add(e.getAsString());
        }
        return names;
    }

    // ---------------------------------------------------------------- the child JVM

    private static synchronized void spawn() {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("-Xmx256m");
        for (Map.Entry<Object, Object> p : System.getProperties().entrySet()) {
            String key = String.valueOf(p.getKey());
            if (key.startsWith("stub.") || key.equals("jdk.net.hosts.file") || key.startsWith("javax.net.ssl.trustStore")) {
                cmd.add("-D" + key + "=" + p.getValue());
            }
        }
        if (System.getProperty("stub.log") == null) {
            cmd.add("-Dstub.log=true");
        }
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(StandIns.class.getName());
        cmd.add(CHILD);
        File dir = new File("target");
        final File log = new File(dir.isDirectory() ? dir : new File(System.getProperty("java.io.tmpdir")), "stub-servers.log");
        final Process child;
        try {
            child = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
        } catch (IOException e) {
            throw new IllegalStateException("standin.StandIns: cannot start the stand-in JVM: " + e, e);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(child::destroy, "standin-stop"));
        long deadline = System.currentTimeMillis() + START_TIMEOUT_MS;
        while (!(answers(INSTANCE_PORT) && answers(CHAT_PORT))) {
            if (!child.isAlive() || System.currentTimeMillis() > deadline) {
                child.destroy();
                throw new IllegalStateException("standin.StandIns: the stand-ins did not come up; see " + log.getAbsolutePath()
                        + ":\n" + tail(log));
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("standin.StandIns: interrupted while starting", e);
            }
        }
    }

    private static boolean answers(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(HOST, port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A test-control call on the chat stand-in's port. */
    private static JsonObject control(String method, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http", HOST, CHAT_PORT, path).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            if (method.equals("POST")) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(new byte[0]);
                }
            }
            int status = c.getResponseCode();
            String body = read(status >= 400 ? c.getErrorStream() : c.getInputStream());
            if (status != 200) {
                throw new IllegalStateException("standin.StandIns: " + path + " answered " + status + ": " + body);
            }
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("standin.StandIns: " + path + ": " + e, e);
        }
    }

    /** The whole stream as UTF-8 text; a null stream gives "". */
    static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream s = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = s.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static String tail(File log) {
        try {
            List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
            return String.join("\n", lines.subList(Math.max(0, lines.size() - 30), lines.size()));
        } catch (IOException e) {
            return "(no log: " + e + ")";
        }
    }

    // ---------------------------------------------------------------- the servers themselves

    /** Starts whichever of the two servers has its port free, in this JVM; false if neither. */
    private static boolean serve() throws IOException, GeneralSecurityException {
        final Store store = Store.load();
        KeyStore keys = keyStore();
        boolean any = false;
        if (portFree(INSTANCE_PORT)) {
            new InstanceServer(store).start(HOST, INSTANCE_PORT, serverTls(keys));
            any = true;
        } else {
            System.err.println("standin.StandIns: port " + INSTANCE_PORT + " is in use; the instance stand-in is not started");
        }
        if (portFree(CHAT_PORT)) {
            SSLContext clientTls = System.getProperty("javax.net.ssl.trustStore") == null ? trusting(keys) : null;
            new ChatServer(store.seed().getAsJsonObject("chat"), clientTls, store::reset).start(HOST, CHAT_PORT);
            any = true;
        } else {
            System.err.println("standin.StandIns: port " + CHAT_PORT + " is in use; the chat stand-in is not started");
        }
        return any;
    }

    private static boolean portFree(int port) {
        try (ServerSocket s = new ServerSocket()) {
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(HOST, port));
            return true;
        } catch (BindException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    private static KeyStore keyStore() throws IOException, GeneralSecurityException {
        File file = new File(System.getProperty("stub.keystore", "target/stub-tls/server.p12"));
        if (!file.isFile()) {
            throw new IOException("no TLS key store at " + file.getAbsolutePath()
                    + " (set -Dstub.keystore; the build's test-setup writes target/stub-tls/server.p12)");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, password());
        }
        return ks;
    }

    private static char[] password() {
        return System.getProperty("stub.keystore.password", "changeit").toCharArray();
    }

    private static SSLContext serverTls(KeyStore keys) throws GeneralSecurityException {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** A client context that trusts the stand-in's own certificate (when no trust store is set). */
    private static SSLContext trusting(KeyStore keys) throws GeneralSecurityException, IOException {
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        Enumeration<String> aliases = keys.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            Certificate cert = keys.getCertificate(alias);
            if (cert != null) {
                trust.setCertificateEntry(alias, cert);
            }
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        return ctx;
    }

    /**
     * Runs both stand-ins in this process until it is stopped (with --child: until the parent
     * JVM, which holds this process's standard input, ends).
     */
    public static void main(String[] args) throws Exception {
        if (!serve()) {
            System.exit(1);
        }
        System.out.println("Instance stand-in: https://instance.example/ (and demo-instance.example) on " + HOST + ":" + INSTANCE_PORT);
        System.out.println("Chat stand-in: http://chat-server.example:" + CHAT_PORT + " on " + HOST + ":" + CHAT_PORT);
        System.out.println("Users: alice.morgan / alice-pass, bob.keller / bob-pass.");
        if (args.length > 0 && args[0].equals(CHILD)) {
            while (System.in.read() != -1) {
                // the parent never writes; end of input means it is gone
            }
            System.exit(0);
        }
        System.out.println("Stop with Ctrl-C.");
        new CountDownLatch(1).await();
    }
}
