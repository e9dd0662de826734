package com.tallavio.getnowat;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallavio.getnowat.model.LoginPojo;
import com.tallavio.getnowat.utility.SessionData;
import com.tallavio.getnowat.utility.Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test host helper: starts the shop server replacement (stubs/server) when nothing answers on this
 * machine's port 443, runs the main looper while the app's background work finishes, and holds the
 * tests' shared steps.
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
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Idles the main looper until the condition holds: AsyncTasks and services work on background
     * threads and post their results to it. Fails after 60 s (a push message takes about 25 s).
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached in 60 s");
    }

    /** Holds back the AsyncTasks that the steps start, as a slow network would, then lets them run. */
    public static void withRequestsHeld(Runnable steps) {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        steps.run();
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays the list out at a phone's size and gives the view of its row at position. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** LOGIN_DATA as the launcher stores it for the guest, or as verification stores a login. */
    public static void saveLogin(boolean loggedIn, String phone) {
        LoginPojo login = new LoginPojo();
        login.setUserId("1001");
        login.setIsLoggedIn(loggedIn);
        login.setPhone(phone);
        new SessionData(RuntimeEnvironment.getApplication()).setObjectAsString(Utils.LOGIN_DATA, new Gson().toJson(login));
    }
}
