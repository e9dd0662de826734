package com.tallavio.getnowat;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test host helper: starts the shop server replacement (stubs/server) when nothing answers on this
 * machine's port 80, and runs the main looper while the app's background work finishes.
 */
public final class ShopServer {

    private static Process process;

    private ShopServer() {
    }

    public static synchronized void ensureRunning() throws Exception {
        if (answers()) return;
        File log = new File(System.getProperty("java.io.tmpdir"), "shop-server.log");
        process = new ProcessBuilder("python3", System.getProperty("shop.server", "stubs/server/shop_server.py"))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
        for (int i = 0; i < 100 && !answers(); i++) Thread.sleep(100);
        if (!answers()) throw new IllegalStateException("shop server did not start, see " + log);
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 80), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Idles the main looper until the condition holds: AsyncTasks work on background threads and
     * post their results to it. Fails after 20 s.
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached in 20 s");
    }
}
