package com.app.aplustore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The tests' side of the stub server (stubs/StubServer.java): starts it once for the test JVM, reads
 * the SMS codes it prints, settles payments, and lets the app's main looper run until a condition holds.
 */
public final class Stub {

    static final Path LOG = Path.of("target", "stubs", "server.log");

    public static synchronized void start() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (reachable()) {
            return;
        }
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/StubServer.java", "target/stubs/keystore.p12")
                .redirectErrorStream(true).redirectOutput(LOG.toFile()).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 300 && !reachable(); i++) {
            Thread.sleep(100);
        }
    }

    static boolean reachable() {
        try (Socket socket = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // the last code that the SMS stand-in sent to that phone
    public static String smsCode(String tel) throws IOException {
        String code = null;
        for (String line : Files.readAllLines(LOG)) {
            if (line.startsWith("SMS to " + tel + ": ")) {
                code = line.substring(line.indexOf(": ") + 2);
            }
        }
        return code;
    }

    // a network on which plain http goes nowhere (a closed proxy) and https still reaches the stub; start() undoes it
    public static void httpsOnly() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
    }

    // what the payment service's operator does: settles a payment paid ("1") or failed ("-1")
    public static void settle(String paymentId, String status) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1/stub/settle?paymentId="
                + paymentId + "&status=" + status).openConnection();
        try (InputStream in = connection.getInputStream()) {
            in.readAllBytes();
        }
    }

    // runs the main looper, its clock 100 ms ahead each turn, until the condition holds (at most 20 s)
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    // the activity that the app started last
    public static Intent nextIntent() throws InterruptedException {
        Intent[] intent = new Intent[1];
        waitUntil(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return intent[0];
    }

    // the activity that the app started last, of that type, built and shown as Android would
    public static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        Intent intent = nextIntent();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
