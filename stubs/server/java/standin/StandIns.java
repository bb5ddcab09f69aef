package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Starts the stand-ins of the app's outside servers: the instance (https://instance.example/ and
 * https://demo-instance.example/, InstanceServer on 127.0.0.1:443) and the chat server
 * (http://chat-server.example:3000, ChatServer on 127.0.0.1:3000), both fed from
 * standin/seed.json. Registered in surefire as a JUnit RunListener so every test JVM has them;
 * tests may also call start() (idempotent, also from Robolectric's sandbox class loader), and
 * main() runs them standalone.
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
    private static boolean started;
    private static final Object HERE = new Object();
    private static Store store;
    private static ChatServer chat;

    @Override
    public void testRunStarted(Description description) {
        try {
            start();
        } catch (RuntimeException e) {
            System.err.println("standin.StandIns: the stand-in servers did not start");
            e.printStackTrace();
        }
    }

    /**
     * Starts both stand-ins once per JVM. Called from another class loader (Robolectric's sandbox),
     * it hands over to the copy of this class in the system class loader, so there is one set of
     * servers and one in-memory store.
     */
    public static void start() {
        if (viaSharedCopy("start") == HERE) {
            startHere();
        }
    }

    /**
     * Puts the instance stand-in's records back to the seed (records that tests added or changed
     * are dropped); issued tokens stay valid. Does nothing when the stand-ins run elsewhere.
     */
    public static void reset() {
        if (viaSharedCopy("reset") == HERE) {
            resetHere();
        }
    }

    /** The names announced by "add user" of the clients now connected to the chat stand-in. */
    @SuppressWarnings("unchecked")
    public static List<String> chatUsers() {
        Object shared = viaSharedCopy("chatUsers");
        if (shared != HERE) {
            return (List<String>) shared;
        }
        synchronized (StandIns.class) {
            return chat == null ? new ArrayList<String>() : chat.users();
        }
    }

    /**
     * Runs the named method of the system class loader's copy of this class and gives its result,
     * or HERE when this is that copy (or the system class loader cannot see the test classes).
     */
    private static Object viaSharedCopy(String method) {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (StandIns.class.getClassLoader() == system) {
            return HERE;
        }
        try {
            Class<?> shared = Class.forName(StandIns.class.getName(), true, system);
            if (shared == StandIns.class) {
                return HERE;
            }
            return shared.getMethod(method).invoke(null);
        } catch (ClassNotFoundException e) {
            return HERE;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("standin.StandIns: " + method + " through the system class loader failed", e);
        }
    }

    private static synchronized void resetHere() {
        if (store != null) {
            store.reset();
        }
    }

    private static synchronized void startHere() {
        if (started || "true".equals(System.getProperty(STARTED))) {
            return;
        }
        Store loaded;
        try {
            loaded = Store.load();
        } catch (IOException e) {
            throw new IllegalStateException("standin.StandIns: " + e, e);
        }
        KeyStore keys = null;
        Exception instanceFailure = null;
        try {
            keys = keyStore();
            if (portFree(INSTANCE_PORT)) {
                store = loaded;
                new InstanceServer(loaded).start(HOST, INSTANCE_PORT, serverTls(keys));
            } else {
                System.err.println("standin.StandIns: port " + INSTANCE_PORT + " is in use; using the instance stand-in already there");
            }
        } catch (IOException | GeneralSecurityException e) {
            instanceFailure = e;
        }
        try {
            if (portFree(CHAT_PORT)) {
                SSLContext clientTls = System.getProperty("javax.net.ssl.trustStore") == null && keys != null
                        ? trusting(keys) : null;
                chat = new ChatServer(loaded.seed().getAsJsonObject("chat"), clientTls);
                chat.start(HOST, CHAT_PORT);
            } else {
                System.err.println("standin.StandIns: port " + CHAT_PORT + " is in use; using the chat stand-in already there");
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("standin.StandIns: chat stand-in: " + e, e);
        }
        started = true;
        System.setProperty(STARTED, "true");
        if (instanceFailure != null) {
            throw new IllegalStateException("standin.StandIns: instance stand-in: " + instanceFailure, instanceFailure);
        }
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

    /** Runs both stand-ins until the process is stopped. */
    public static void main(String[] args) {
        startHere();
        System.out.println("Instance stand-in: https://instance.example/ (and demo-instance.example) on " + HOST + ":" + INSTANCE_PORT);
        System.out.println("Chat stand-in: http://chat-server.example:" + CHAT_PORT + " on " + HOST + ":" + CHAT_PORT);
        System.out.println("Users: alice.morgan / alice-pass, bob.keller / bob-pass. Stop with Ctrl-C.");
        try {
            new java.util.concurrent.CountDownLatch(1).await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
