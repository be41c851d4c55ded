/*
 * Exercises HttpRequest's get, post and getJSON against a loopback HttpServer that is created
 * before each test and stopped after it. Each request's callback appends "success" or "error" to
 * results and its ResponseData to responses. await polls the main looper until a response arrives
 * and takes the oldest one off the list, so each request is awaited before the next is sent. The
 * tests check status codes, echoed bodies, parsed JSON, and the error codes for an HTTP 404 and a
 * refused connection.
 */
package com.pelmerio.globallib.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private HttpServer server;
    private String base;
    /**
     * results keeps the order of outcomes across a whole test, so the final toString assertions
     * check both how many callbacks ran and which ones.
     */
    private final ArrayList<String> results = new ArrayList<>();
    /**
     * await removes index 0 from this list, so an entry left over from an earlier request would be
     * handed back as the answer to the next one.
     */
    private final ArrayList<HttpRequest.ResponseData> responses = new ArrayList<>();
    private final HttpRequest.ResponseCallback callback = new HttpRequest.ResponseCallback() {
        @Override
        public void onSuccess(HttpRequest.ResponseData response) {
            results.add("success");
            responses.add(response);
        }

        @Override
        public void onError(HttpRequest.ResponseData response) {
            results.add("error");
            responses.add(response);
        }
    };

    /** Loopback server: /echo answers with the method, the raw query and the body; anything else is 404. */
    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS pick a free port, which is read back into base once the server
        // starts, so runs never depend on a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The request body is read in full before replying. A GET has no body and gives an
                // empty string, which is why the GET echo ends in a trailing space.
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply(exchange, 200, exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body);
            }
        });
        // /json answers any method with a fixed object whose id is 25, which getJSON has to parse.
        server.createContext("/json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, 200, "{\"name\": \"Pikachu\", \"id\": 25}");
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The length is taken from the UTF-8 bytes rather than text.length(), so the declared
        // content length would still match non-ASCII text.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once instead of waiting for open exchanges to finish.
        server.stop(0);
    }

    /** Waits up to 5 s for the callback, which runs on the main looper. */
    private HttpRequest.ResponseData await() throws InterruptedException {
        // 250 rounds of 20 ms give the 5 s limit. Each round idles the main looper so that a
        // callback posted there gets to run.
        for (int i = 0; i < 250 && responses.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If nothing arrived in time, the list is still empty and remove(0) throws
        // IndexOutOfBoundsException, which fails the test.
        return responses.remove(0);
    }

    private static Bundle parameters() {
        Bundle parameters = new Bundle();
        // The value holds spaces, '&' and '='. The echoes show HttpRequest encoding them as %20,
        // %26 and %3D while leaving '.' as it is.
        parameters.putString("q", "mr. mime & co=1");
        return parameters;
    }

    @Test
    public void getPostAndJsonReturnBodyAndStatus() throws InterruptedException {
        HttpRequest.get(base + "/echo", parameters(), callback);
        HttpRequest.ResponseData response = await();
        assertEquals("success", results.get(0));
        assertEquals(200, response.getStatusCode());
        // GET sends the encoded parameters in the query string and no body, so the echo is the
        // method, the query and an empty string after the last space.
        assertEquals("GET q=mr.%20mime%20%26%20co%3D1 ", response.getText());

        HttpRequest.post(base + "/echo", parameters(), callback);
        // POST sends the same encoding as the body and no query, so getRawQuery returns null and
        // is printed as "null".
        assertEquals("POST null q=mr.%20mime%20%26%20co%3D1", await().getText());

        // A null parameters bundle is accepted. getJSONObject parses the text, and optInt reads
        // the id 25.
        HttpRequest.getJSON(base + "/json", null, callback);
        assertEquals(25, await().getJSONObject().optInt("id"));
        assertEquals("[success, success, success]", results.toString());
    }

    @Test
    public void notFoundAndUnreachablePortReachOnError() throws Exception {
        // A 404 goes to onError rather than onSuccess. Its ResponseData carries both the status
        // code and ERROR_HTTP_CONNECTION.
        HttpRequest.get(base + "/missing", null, callback);
        HttpRequest.ResponseData response = await();
        assertEquals(404, response.getStatusCode());
        assertEquals(HttpRequest.ERROR_HTTP_CONNECTION, response.getError());

        int closedPort;
        // Binding a socket and closing it at once yields a loopback port with no listener, so the
        // connection is refused and HttpRequest reports ERROR_IO.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        HttpRequest.getJSON("http://127.0.0.1:" + closedPort + "/json", null, callback);
        assertEquals(HttpRequest.ERROR_IO, await().getError());
        // Both failures went through onError, and no success was recorded.
        assertEquals("[error, error]", results.toString());
    }
}
