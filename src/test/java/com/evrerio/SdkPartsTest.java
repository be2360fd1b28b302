/*
 * Exercises SDK helper classes one at a time under Robolectric. It covers permission checks
 * against the shadowed package manager, the Retrofit-based HTTP client against a local JDK
 * HttpServer, console and geolocation handling in the web chrome client, click URL parsing, and
 * the log level of the response logger. Only the HTTP test holds a resource, the server, and it
 * stops that server in a finally block.
 */
package com.evrerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;

import com.evrerio.controller.impl.ResponseLogCallback;
import com.evrerio.internal.module.RetrofitClient;
import com.evrerio.internal.utility.PermissionHelper;
import com.evrerio.vo.AdClickParams;
import com.evrerio.webview.client.VponWebChromeClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class SdkPartsTest {

    @Test
    public void permissionMasksAndAllOrAny() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionHelper helper = new PermissionHelper(app);
        assertEquals(0, helper.getLocationPermissionMask());
        assertFalse(helper.isPermissionGranted(false, Manifest.permission.ACCESS_FINE_LOCATION));

        // Robolectric's shadow hands back the mutable PackageInfo it serves, so writing the
        // requested permissions and their grant flags here changes what the helper sees on its
        // next call.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE};
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED, PackageInfo.REQUESTED_PERMISSION_GRANTED};
        assertEquals(2, helper.getLocationPermissionMask());
        assertEquals(1, helper.getStoragePermissionMask());
        // With false as the first argument, one granted permission is enough, so fine location
        // alone passes. With true, every listed permission must be granted, and coarse location is
        // not.
        assertTrue(helper.isPermissionGranted(false, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION));
        assertFalse(helper.isPermissionGranted(true, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION));
        // The test expects a helper built with a null context to answer false rather than throw.
        assertFalse(new PermissionHelper(null).isPermissionGranted(false, Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void retrofitClientBlockingQueuedAndBlank() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back below. Each reply echoes the raw
        // query and the User-Agent header, so the assertions see exactly what the client sent.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getRawQuery() + "|" + exchange.getRequestHeaders().getFirst("User-Agent")).getBytes(StandardCharsets.UTF_8);
            // Requests to /missing get a 404 but still carry the echoed body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            RetrofitClient client = RetrofitClient.Companion.get("test-agent");
            Response<ResponseBody> blocking = client.getResponse(base + "/a?x=1");
            assertEquals("x=1|test-agent", blocking.body().string());
            assertNull(client.getResponse(" "));

            List<Object> answers = new ArrayList<>();
            Callback<ResponseBody> callback = new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Asserting inside the callback checks that queued answers arrive on the main
                    // looper.
                    assertSame(Looper.getMainLooper(), Looper.myLooper());
                    try {
                        answers.add(response.body().string());
                    } catch (Exception e) {
                        answers.add(e);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    answers.add(t);
                }
            };
            // There are two queued calls. One has an empty URL. The other goes to a 404 path whose
            // URL already holds an encoded query; the map's q is appended to it with its space
            // encoded as %20.
            client.getResponse("", Collections.singletonMap("q", "a"), callback);
            client.getResponse(base + "/missing?v=a%3Db%2Bc", Collections.singletonMap("q", "a b"), callback);
            // Queued callbacks are posted to the main looper, which Robolectric runs only when
            // idled. The loop therefore idles it every 20 ms until an answer arrives or five
            // seconds pass.
            long end = System.currentTimeMillis() + 5000;
            while (answers.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // The single answer is the 404 call's echo, read through body(), with %3D and %2B left
            // as they were. The empty URL call produced nothing before it.
            assertEquals(Collections.singletonList("v=a%3Db%2Bc&q=a%20b|test-agent"), answers);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void chromeClientKeepsErrorsAndRefusesGeolocation() {
        VponWebChromeClient client = new VponWebChromeClient();
        assertFalse(client.onConsoleMessage(new ConsoleMessage("boom", "a.js", 1, ConsoleMessage.MessageLevel.ERROR)));
        assertTrue(client.onConsoleMessage(new ConsoleMessage("hi", "a.js", 1, ConsoleMessage.MessageLevel.LOG)));

        List<Object> granted = new ArrayList<>();
        // The lambda records the origin and both flags. The client is expected to deny the request
        // and not retain that decision.
        client.onGeolocationPermissionsShowPrompt("https://ad.example", (origin, allow, retain) -> {
            granted.add(origin);
            granted.add(allow);
            granted.add(retain);
        });
        assertEquals(List.of("https://ad.example", false, false), granted);
    }

    @Test
    public void adClickParamsReadsItsKeys() {
        AdClickParams params = new AdClickParams("https://c.example/click?uid=u1&ad=a2&vid_tid=v3&e=e4");
        // Each getter reads one query key, in this order: uid, ad, vid_tid and e.
        assertEquals(List.of("u1", "a2", "v3", "e4"), List.of(params.getUid(), params.getAd(), params.getVidTid(), params.getEventId()));
        assertNull(new AdClickParams("https://c.example/click?uid=u1").getEventId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void responseLogCallbackLevelFollowsDebug() {
        // A dynamic proxy answers every Call method with null, so onResponse gets a Call with no
        // real request behind it.
        Call<ResponseBody> call = (Call<ResponseBody>) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Call.class}, (proxy, method, args) -> null);
        Response<ResponseBody> response = Response.success(ResponseBody.create(null, ""));
        new ResponseLogCallback("debugTag", true).onResponse(call, response);
        new ResponseLogCallback("quietTag", false).onResponse(call, response);
        // With debug true the logger writes at INFO. With debug false it writes "response.code :
        // 200" at VERBOSE.
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("debugTag").get(0).type);
        assertEquals("response.code : 200", ShadowLog.getLogsForTag("quietTag").get(0).msg);
        assertEquals(Log.VERBOSE, ShadowLog.getLogsForTag("quietTag").get(0).type);
    }
}
