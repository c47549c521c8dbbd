/*
 * Starts a local HttpServer for the gateway path and enqueues a real BaseApiRequest. Each test
 * checks the query parameters the server saw and the outcome delivered to a ResultCallback.
 * Server-time calls always get a fixed timestamp and are kept out of the recorded URIs. Other
 * methods get the body stored for them and the status code the test chose. Two actions are
 * registered once per JVM and record into a static list, which each test clears in setUp.
 */
package com.valsaro.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpServer;
import com.valsaro.android.action.ActionProvider;
import com.valsaro.android.action.ActionSender;
import com.valsaro.android.action.BaseAction;
import com.valsaro.android.net.exception.ApiException;
import com.valsaro.android.net.exception.ResponseException;
import com.valsaro.android.net.model.ApiError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gateway requests reach the configured server signed, and the callback gets the parsed model or
 * the error; server errors dispatch the app's actions.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayRequestTest {
    private HttpServer server;
    /**
     * Response body for each gateway method name, filled in by each test before it runs a request.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Every non-timestamp request URI, in arrival order, for checking parameters such as session
     * and sign.
     */
    private final List<Uri> seen = Collections.synchronizedList(new ArrayList<Uri>());
    /**
     * Changed by a test and read on the server thread, hence volatile. Server-time requests ignore
     * it.
     */
    private volatile int status = 200;

    /**
     * Static because the action classes are created by ActionSender, not by the test, so they have
     * no other way to report.
     */
    static final List<String> dispatched = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Extends ApiError so the parsed model also carries the success flag that the test checks.
     */
    public static class Profile extends ApiError {
        @SerializedName("nick")
        public String nick;
    }

    public static class ProfileRequest extends BaseApiRequest<Profile> {
        public ProfileRequest() {
            setMethod("yuerbao.user.profile.get");
            addParam("uid", 7);
        }
    }

    /**
     * Records that it ran when its action is dispatched without parameters.
     */
    public static class LoginDialog extends BaseAction<String> {
        @Override
        public Object getEmptyResult() {
            dispatched.add("login_dialog");
            return null;
        }
    }

    public static class OperationParams {
        @SerializedName("operate_code")
        int code;
    }

    /**
     * Records the operate_code parsed from the response, for example "operation:6000".
     */
    public static class Operation extends BaseAction<OperationParams> {
        @Override
        public Object onResult(OperationParams param) {
            dispatched.add("operation:" + param.code);
            return null;
        }
    }

    /**
     * Handlers are registered once and kept across tests. This flag stops setUp from registering
     * them a second time.
     */
    private static boolean registered;

    private static class Result implements ResultCallback<Profile> {
        Profile data;
        Exception error;
        boolean finished;

        @Override
        public void onFinish() {
            finished = true;
        }

        @Override
        public void onError(Exception e) {
            error = e;
        }

        @Override
        public void onSuccess(Profile data) {
            this.data = data;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gateway/route", exchange -> {
            Uri uri = Uri.parse("http://127.0.0.1" + exchange.getRequestURI());
            String method = uri.getQueryParameter("method");
            String body = "minebex.system.timestamp.get".equals(method)
                    ? "{\"timestamp\":1700000000}" : answers.get(method);
            if (!"minebex.system.timestamp.get".equals(method)) {
                seen.add(uri);
            }
            // A method with no stored answer gets an empty body. A length of -1 then tells
            // HttpServer that no body follows.
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders("minebex.system.timestamp.get".equals(method) ? 200 : status, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        final String gateway = "http://127.0.0.1:" + server.getAddress().getPort() + "/gateway/route";

        // Sets session-1 as the session, which the first test expects to find as the "session"
        // query parameter.
        TestApiConfig.use("session-1", gateway, null);
        // Cleared before each test, so every assertion sees only the actions its own request
        // dispatched.
        dispatched.clear();
        if (registered) {
            return;
        }
        registered = true;
        ActionSender.registerHandlers(new ActionProvider() {
            @Override
            public ArrayMap<String, Class> getActions() {
                ArrayMap<String, Class> actions = new ArrayMap<>();
                actions.put("action://login_dialog", LoginDialog.class);
                actions.put("action://operation_support", Operation.class);
                return actions;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Enqueues the request and pumps the main looper until onFinish runs, or for at most ten
     * seconds. A final idle lets callbacks posted just before onFinish run too.
     */
    private Result run(BaseApiRequest<Profile> request) throws InterruptedException {
        Result result = new Result();
        request.setCallback(result);
        request.enqueue();
        long end = System.currentTimeMillis() + 10000;
        while (!result.finished && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("callback finished", result.finished);
        return result;
    }

    @Test
    public void methodReachesConfiguredGatewaySignedAndModelIsParsed() throws Exception {
        answers.put("yuerbao.user.profile.get", "{\"success\":true,\"nick\":\"小宝\"}");

        Result result = run(new ProfileRequest());

        assertNull(result.error);
        assertEquals("小宝", result.data.nick);
        assertTrue(result.data.isSuccess());
        Uri uri = seen.get(0);
        assertEquals("7", uri.getQueryParameter("uid"));
        assertEquals("session-1", uri.getQueryParameter("session"));
        // the server clock is read once and signs every request
        long timestamp = Long.parseLong(uri.getQueryParameter("timestamp"));
        // Read from the server clock, which answers 1700000000. The 100-second window allows for
        // time passing between reading the clock and signing the request.
        assertTrue(timestamp >= 1700000000L && timestamp < 1700000100L);
        assertNotNull(uri.getQueryParameter("client_info"));
        // Only the length of the signature is checked: 32 characters.
        assertEquals(32, uri.getQueryParameter("sign").length());
    }

    @Test
    public void sessionErrorGivesApiExceptionAndAsksForLogin() throws Exception {
        answers.put("yuerbao.user.profile.get", "{\"success\":false,\"err_code\":\"100\",\"err_msg\":\"请先登录\"}");

        Result result = run(new ProfileRequest());

        assertTrue(result.error instanceof ApiException);
        // The string err_code "100" reaches the ApiException as the integer 100, and no model is
        // delivered.
        assertEquals(100, ((ApiException) result.error).code);
        assertNull(result.data);
        // Error code 100 dispatches only the login-dialog action.
        assertEquals(Collections.singletonList("login_dialog"), dispatched);
    }

    @Test
    public void operationCodeIsDispatchedAndResultStillDelivered() throws Exception {
        answers.put("yuerbao.user.profile.get", "{\"success\":true,\"nick\":\"a\",\"operate_code\":6000}");

        Result result = run(new ProfileRequest());

        assertEquals("a", result.data.nick);
        // operate_code 6000 dispatches the operation action, and the profile still reaches
        // onSuccess.
        assertEquals(Collections.singletonList("operation:6000"), dispatched);
    }

    @Test
    public void httpErrorGivesResponseException() throws Exception {
        // A 502 with a body that is not JSON gives a ResponseException carrying the HTTP status as
        // its errCode.
        status = 502;
        answers.put("yuerbao.user.profile.get", "bad gateway");

        Result result = run(new ProfileRequest());

        assertTrue(result.error instanceof ResponseException);
        assertEquals(502, ((ResponseException) result.error).errCode);
    }
}
