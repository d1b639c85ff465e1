/*
 * Runs stubs.AdServer on a free loopback port over a fresh temporary folder, and points the SDK at
 * it through the adsdk.server property for as long as it is open. Tests add files or redirects
 * with put and redirect, and count logged request lines with hits. close stops the server and
 * clears the property, so it suits try-with-resources.
 */
package com.cyrevo.adsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.AdServer;

/**
 * stubs/AdServer on loopback over a temporary folder, set as the SDK's ad server, with its log.
 */
class TestServer implements Closeable {
    /**
     * Field initialisers run in this order before the constructor body, so dir and log exist when
     * the server is started with them.
     */
    private final File dir = Files.createTempDirectory("adserver").toFile();
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * Auto-flush makes each logged request line reach the buffer at once, so hits sees it. Port 0
     * lets the system pick a free port.
     */
    private final HttpServer server = AdServer.start(0, dir, new PrintStream(log, true));

    TestServer() throws IOException {
        System.setProperty("adsdk.server", url(""));
    }

    String url(String path) {
        // The port is read back from the bound address because port 0 was requested.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    TestServer put(String path, String body) throws IOException {
        return put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    TestServer put(String path, byte[] body) throws IOException {
        File file = new File(dir, path);
        // Creates any missing folders so nested paths such as /v3/api/x can be served.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
        return this;
    }

    TestServer redirect(String path, String location) throws IOException {
        // AdServer answers a path with a 302 to location when path.redirect exists, even if a
        // plain file is also there.
        return put(path + ".redirect", location);
    }

    /** How many requests for this path, query included when given, the server has had. */
    int hits(String pathAndQuery) {
        int count = 0;
        for (String line : log.toString().split("\n")) {
            // This is a prefix match on "GET <uri>", so "/a" also counts "/ab" and "/a?x=1".
            if (line.startsWith("GET " + pathAndQuery)) {
                count++;
            }
        }
        return count;
    }

    /** Runs the main looper, its clock too, until the condition holds; fails after ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // Advances the looper clock by 10 ms, so delayed posts become due. The real sleep
            // gives background threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty("adsdk.server");
    }
}
