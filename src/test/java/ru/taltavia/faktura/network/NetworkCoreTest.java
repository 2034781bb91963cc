/*
 * Exercises request encoding, NetworkConnection and RequestService against StandInHttp.
 * StandInHttp answers each path with the body mapped to it and records the last method, content
 * type, query and body. Request.baseUrl is static and decides where every request goes; the last
 * step points it at a port nothing listens on. RequestService is driven directly through
 * onStartCommand with a ResultReceiver, and a latch waits up to 20 seconds for its answer.
 */
package ru.taltavia.faktura.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.taltavia.faktura.jur.api.network.request.GetServerInfo;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.impl.NetworkConnectionImpl;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.network.service.RequestService;

@RunWith(RobolectricTestRunner.class)
public class NetworkCoreTest {

    @Test
    public void formAndMultipartEncodingDropEmptyValues() throws Exception {
        // In a form body, empty strings and null values are dropped. A space becomes '+' and '&'
        // becomes %26. Each pair ends with '&', in the order it was appended.
        Request form = new StandInHttp.ValueRequest("json/x", NetworkConnection.Method.POST);
        form.appendParameter("a", "1");
        form.appendParameter("b", "x y&z");
        form.appendParameter("empty", "");
        form.appendParameter("nothing", (Long) null);
        String body = form.parametersToString();
        assertTrue(body, body.endsWith("a=1&b=x+y%26z&"));
        assertFalse(body.contains("empty") || body.contains("nothing"));
        // A reqId is added to form requests on its own and appears before the appended pairs.
        assertTrue(body.contains("reqId=" + form.reqId + "&"));

        // Overriding the content type to MULTIPART switches the body to multipart parts, each with
        // a boundary, a disposition and a text/plain header. Values are not URL-encoded: "a b"
        // stays as it is.
        Request multipart = new StandInHttp.ValueRequest("json/x", NetworkConnection.Method.POST) {
            @Override
            public int getContentType() {
                return NetworkConnectionImpl.MULTIPART;
            }
        };
        multipart.appendParameter("name", "a b");
        assertNull("multipart requests get no reqId", multipart.getParameterValue("reqId"));
        assertTrue(multipart.parametersToString().endsWith("--******\r\nContent-Disposition: form-data; name=\"name\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\na b\r\n"));
    }

    @Test
    public void connectionSendsBodyAndMapsAnswersToErrors() throws Exception {
        try (StandInHttp http = new StandInHttp()) {
            // JSON requests are served under /v1/; GetServerInfo uses /actuator/info, outside that
            // prefix.
            http.bodies.put("/v1/json/ok", "{\"value\":\"hi\"}");
            http.bodies.put("/v1/json/empty", "");
            http.bodies.put("/v1/json/bad", "<html>");
            http.bodies.put("/actuator/info", "{\"build\":1}");

            Request ok = new StandInHttp.ValueRequest("json/ok", NetworkConnection.Method.POST);
            ok.appendParameter("login", "ivan");
            // execute returns the answer's JSON fields as a Bundle; both leading constructor
            // arguments may be null here.
            assertEquals("hi", new NetworkConnection(null, null, ok).execute().getString("value"));
            assertEquals("POST", http.lastMethod);
            assertTrue(http.lastContentType.startsWith("application/x-www-form-urlencoded"));
            assertTrue(http.lastBody.endsWith("login=ivan&"));

            Request get = new StandInHttp.ValueRequest("json/ok", NetworkConnection.Method.GET);
            get.appendParameter("id", "7");
            new NetworkConnection(null, null, get).execute();
            // A GET sends its parameters in the query string, still ending with '&'.
            assertTrue(http.lastQuery, http.lastQuery.endsWith("&id=7&"));

            Bundle info = new NetworkConnection(null, null, new GetServerInfo()).execute();
            // GetServerInfo keeps the raw body, with a newline appended, under
            // "saved_bundle_data".
            assertEquals("{\"build\":1}\n", info.getString("saved_bundle_data"));

            // An empty body counts as no network, while a body that is not JSON counts as a data
            // error.
            expectFailure(new StandInHttp.ValueRequest("json/empty", NetworkConnection.Method.POST),
                    ConnectionException.class, R.string.error_no_network);
            expectFailure(new StandInHttp.ValueRequest("json/bad", NetworkConnection.Method.POST),
                    DataException.class, R.string.error_data);
        }
        int closedPort;
        // Binding to port 0 picks a free port; closing the socket leaves that port with no
        // listener, so the connection is refused and reported as no network.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Request.baseUrl = "http://127.0.0.1:" + closedPort + "/";
        expectFailure(new StandInHttp.ValueRequest("json/ok", NetworkConnection.Method.POST),
                ConnectionException.class, R.string.error_no_network);
    }

    /**
     * fail throws an AssertionError, which is not an Exception, so it escapes the catch and fails
     * the test. The caught exception must have exactly the given class and carry the given message
     * resource id.
     */
    private static void expectFailure(Request request, Class<?> type, int message) {
        try {
            new NetworkConnection(null, null, request).execute();
            fail("expected " + type.getSimpleName());
        } catch (Exception e) {
            assertEquals(type, e.getClass());
            assertEquals(message, ((ru.taltavia.faktura.network.exception.ResourcesException) e).message);
        }
    }

    @Test
    public void requestServiceAnswersThroughItsReceiver() throws Exception {
        try (StandInHttp http = new StandInHttp()) {
            http.bodies.put("/v1/json/ok", "{\"value\":\"done\"}");
            http.bodies.put("/v1/json/bad", "[]");
            RequestService service = Robolectric.buildService(RequestService.class).create().get();

            // A good answer reports result code 0 with the JSON fields. A JSON array where an
            // object is expected reports code 2, with a DataException under the error extra.
            assertEquals(0, run(service, new StandInHttp.ValueRequest("json/ok", NetworkConnection.Method.POST),
                    b -> assertEquals("done", b.getString("value"))));
            assertEquals(2, run(service, new StandInHttp.ValueRequest("json/bad", NetworkConnection.Method.POST),
                    b -> assertTrue(b.getSerializable("com.ftc.faktura.extra.error") instanceof DataException)));
        }
    }

    /**
     * Starts the request through the service and returns the result code it delivers; the code
     * stays -1 if nothing arrives. The data bundle is passed to check.
     */
    private static int run(RequestService service, Request request, java.util.function.Consumer<Bundle> check)
            throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicInteger code = new AtomicInteger(-1);
        AtomicReference<Bundle> data = new AtomicReference<>();
        // With a null handler, a ResultReceiver calls onReceiveResult on whichever thread sends
        // the result, so the latch is what makes the test wait for it.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code.set(resultCode);
                data.set(resultData);
                done.countDown();
            }
        };
        Intent intent = new Intent()
                .putExtra("com.ftc.faktura.extra.request", request)
                .putExtra("com.ftc.faktura.extra.receiver", receiver);
        // onStartCommand is called directly with start id 1, without going through startService.
        service.onStartCommand(intent, 0, 1);
        // An answer that takes longer than 20 seconds fails the test before check runs.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        check.accept(data.get());
        return code.get();
    }
}
