package com.evsafen.bus.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evsafen.bus.data.city.taichung.JieBusTaichungDAO;
import com.evsafen.bus.data.city.tainan.JieBusTainanRouteDAO;
import com.evsafen.bus.data.city.taipei.JieBusTaipeiDAO;
import com.evsafen.stubs.JieStubDataServer;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JiePassObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * The data layer against the stand-in server; a scripted server fails or answers chosen paths and
 * forwards the rest to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JieBusDataTestBase {
    /**
     * This is only set by script(), and tearDown stops it after the test.
     */
    private HttpServer scriptedServer = null;
    /**
     * Each test instance has its own counts. The map is concurrent because the server's handler
     * threads update it while the test thread reads it.
     */
    final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        EvsaFenTools.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        System.setProperty("jie.http.base", JieStubDataServer.start());
        // The cached list is cleared by reflection so routes from an earlier test are not reused.
        setStatic(JieBusTainanRouteDAO.class, "routeList", null);
        JieBusTaipeiDAO.backupModeCount = 0;
        JieBusTaichungDAO.backupModeCount = 0;
    }

    @After
    public void tearDown() {
        if (scriptedServer != null) scriptedServer.stop(0);
    }

    /**
     * field.set with a null target works only for a static field, and setAccessible is needed
     * because it may be private.
     */
    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Paths starting with a key answer its Integer status or its String body (counted in hits);
     * the rest go to the stand-in. jie.http.base points at it.
     */
    void script(final Map<String, Object> script) throws Exception {
        // This is the address that unmatched requests are forwarded to.
        final String standIn = JieStubDataServer.start();
        // Port 0 lets the system pick a free port, which is read back when the property is set
        // below.
        scriptedServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        scriptedServer.createContext("/", exchange -> {
            Object answer = null;
            // Every prefix is tested. If several match, each one is counted and the last one in
            // the map's iteration order supplies the answer.
            for (String prefix : script.keySet()) {
                if (exchange.getRequestURI().getPath().startsWith(prefix)) {
                    answer = script.get(prefix);
                    hits.computeIfAbsent(prefix, k -> new AtomicInteger()).incrementAndGet();
                }
            }
            int code = 200;
            // For an Integer answer, the number's text is sent as the body together with that
            // status. For a String answer, the body is the string itself with status 200.
            byte[] body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            if (answer instanceof Integer) {
                code = (Integer) answer;
            } else if (answer == null) {
                // An unmatched request is forwarded with the same path, query, method,
                // Authorization header and body, and no other header is copied.
                HttpURLConnection connection = (HttpURLConnection) new URL(standIn + exchange.getRequestURI()).openConnection();
                connection.setRequestMethod(exchange.getRequestMethod());
                if (exchange.getRequestHeaders().containsKey("Authorization")) {
                    connection.setRequestProperty("Authorization", exchange.getRequestHeaders().getFirst("Authorization"));
                }
                byte[] request = exchange.getRequestBody().readAllBytes();
                if (request.length > 0) {
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(request);
                }
                code = connection.getResponseCode();
                // HttpURLConnection throws from getInputStream on a status of 400 or more, so the
                // error stream is read for those instead.
                try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    body = in.readAllBytes();
                }
            }
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        scriptedServer.start();
        System.setProperty("jie.http.base", "http://127.0.0.1:" + scriptedServer.getAddress().getPort());
    }

    /**
     * Makes the call and idles the main looper until it has answered count times: each answer is
     * the result, or "failure:" and the message.
     */
    protected static ArrayList<Object> answers(int count, Consumer<JieResponse> call) throws InterruptedException {
        final ArrayList<Object> answerList = new ArrayList<>();
        // The callbacks are collected into a list, so the test thread can check how many answers
        // have arrived.
        call.accept(new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                // A copy keeps the order a list had when it was answered.
                answerList.add(result instanceof ArrayList ? new ArrayList<>((ArrayList<?>) result) : result);
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                answerList.add("failure:" + message);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        // The loop stops after ten seconds or once count answers exist. The assertion then fails
        // if fewer arrived, or if more had arrived by that point.
        while (answerList.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(count, answerList.size());
        return answerList;
    }

    @SuppressWarnings("unchecked")
    protected static <T> T answer(Consumer<JieResponse> call) throws InterruptedException {
        // A failure answer is a String, so it only fits where the caller expects Object or String,
        // as in the tests that compare against "failure:…".
        return (T) answers(1, call).get(0);
    }
}
