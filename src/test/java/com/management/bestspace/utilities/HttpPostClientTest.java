/*
 * Runs HttpPostClient.sendHttpPostString against a local JDK HttpServer bound to port 0, so the
 * system picks a free port. One test echoes the method, the Content-Type header and the body back,
 * to check what is sent. The other frees a port before calling, to check the result when the
 * connection fails.
 */
package com.management.bestspace.utilities;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J27 rests on sendHttpPostString: the page a POST of a JSON body answers, "" when nothing answers. */
@RunWith(RobolectricTestRunner.class)
public class HttpPostClientTest {

    @Test
    public void postsTheJsonBodyAndReturnsTheAnswer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The reply joins the method, Content-Type and body with spaces, so one string
            // comparison checks all three.
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
            String result = HttpPostClient.sendHttpPostString(url, new JSONObject().put("os", "Android"));
            // The expected string shows a POST with a UTF-8 JSON content type, carrying the
            // JSONObject's compact form as the body and returned unchanged.
            assertEquals("POST application/json; charset=utf-8 {\"os\":\"Android\"}", result);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void answersEmptyWhenNothingListens() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The port is read and the server stopped before the call, so nothing listens there. The
        // expected result is an empty string rather than an exception.
        int port = server.getAddress().getPort();
        server.stop(0);
        assertEquals("", HttpPostClient.sendHttpPostString("http://127.0.0.1:" + port + "/page", new JSONObject()));
    }
}
