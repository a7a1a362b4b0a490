package com.lanvedor.video.status.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.lanvedor.video.status.downloader.model.GSTextStatus;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLContext;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import statusserver.ContentServer;

/** Starts the app as a user does and waits for what the background threads deliver. */
final class TestSupport {

    private TestSupport() {
    }

    /** Launches SplashScreen, follows its intent to MainActivity and returns MainActivity laid out. */
    static MainActivity launchMain() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("SplashScreen started nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return (MainActivity) layout(Robolectric.buildActivity(MainActivity.class, next).setup().get());
    }

    /** Starts the activity an intent names, as Android would, and lays it out. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        assertNotNull("no activity was started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return layout(Robolectric.buildActivity(type, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> T layout(T activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        idle();
        return activity;
    }

    /** Shows a section of MainActivity: 0 Video, 1 Pictures, 2 Text, 3 GIF. */
    static void selectSection(MainActivity main, int position) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(position);
        layout(main);
    }

    /** The screen a section shows in its container: each section's own fragment manager holds it. */
    static Fragment shown(MainActivity main, int containerId) {
        for (Fragment section : main.getSupportFragmentManager().getFragments()) {
            Fragment shown = section.getChildFragmentManager().findFragmentById(containerId);
            if (shown != null) {
                return shown;
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets any answer a step asked for reach the main looper. */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The ids of the statuses a tap on the grid's first tile hands to the viewer, in list order. */
    @SuppressWarnings("unchecked")
    static List<String> ids(Activity activity, RecyclerView grid) {
        layout(activity);
        grid.getChildAt(0).findViewById(R.id.thumbnail).performClick();
        List<String> ids = new ArrayList<>();
        for (GSTextStatus status : (List<GSTextStatus>) shadowOf(activity).getNextStartedActivity()
                .getSerializableExtra("arraystatus")) {
            ids.add(status.getId());
        }
        return ids;
    }

    /** Pumps the main looper (and its clock) until the condition holds, for up to 10 s. */
    static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int itemCount(Activity activity, int recyclerViewId) {
        RecyclerView list = (RecyclerView) activity.findViewById(recyclerViewId);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Runs the content server stand-in around each test, which may stop and start it again. */
    static final class Server extends ExternalResource {
        private ContentServer server;

        @Override
        protected void before() throws Exception {
            start();
            // FileProvider keeps the roots it read in a static map, and each test has its own storage folder.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        }

        @Override
        protected void after() {
            stop();
        }

        void start() throws Exception {
            server = ContentServer.start();
        }

        void stop() {
            server.close();
        }
    }

    /**
     * Swipes a viewer onto its last item (index 9) while the server answers with an HTML page, first as 200 and then
     * as 503, and waits each time for the viewer's progress dialog to show and close. Then, with the content server
     * back, swipes there again and waits for that page's three items.
     */
    static void lastPageFailsAsHtmlThenLoads(Server server, ViewPager pager) throws Exception {
        server.stop();
        for (int status : new int[]{200, 503}) {
            try (AutoCloseable html = htmlPages(status)) {
                int dialogs = ShadowDialog.getShownDialogs().size();
                pager.setCurrentItem(8);
                pager.setCurrentItem(9);
                waitUntil("the dialog closed after " + status, () -> ShadowDialog.getShownDialogs().size()
                        > dialogs && !ShadowDialog.getLatestDialog().isShowing());
            }
        }
        server.start();
        pager.setCurrentItem(8);
        pager.setCurrentItem(9);
        waitUntil("page 2", () -> pager.getAdapter().getCount() == 13);
    }

    /** Answers every request on ports 80 and 443 with the status and an HTML page, as a failing web server does. */
    private static AutoCloseable htmlPages(int status) throws Exception {
        Method tls = ContentServer.class.getDeclaredMethod("sslContext");
        tls.setAccessible(true);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator((SSLContext) tls.invoke(null)));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", exchange -> {
                byte[] page = "<html><body>Service unavailable</body></html>".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            });
            server.start();
        }
        return () -> {
            http.stop(0);
            https.stop(0);
        };
    }

    /** A URL whose download stops halfway: it sends the first half of a media file, then the network drops. */
    static String droppedDownload(String media) throws Exception {
        byte[] file = Files.readAllBytes(Paths.get("stubs/server/media", media));
        ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread serve = new Thread(() -> {
            while (true) {
                try (Socket socket = listener.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                    }
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + file.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(file, 0, file.length / 2);
                    out.flush();
                    socket.setSoLinger(true, 0);
                } catch (IOException e) {
                    return;
                }
            }
        });
        serve.setDaemon(true);
        serve.start();
        return "http://127.0.0.1:" + listener.getLocalPort() + "/" + media;
    }

    /** Records the URLs the app asks a WebView to load (a WebView loads nothing here). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        static final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }
}
