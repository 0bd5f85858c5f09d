package com.galmetor.sportsdaytalk.testing;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * A server of the test's own in place of the stand-in server, on its port and in its formats: each
 * request, as "METHOD /path?query body", is recorded and answered with the body the test gives.
 */
public final class InTestServer implements AutoCloseable {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public InTestServer(Function<String, String> answers) throws IOException, InterruptedException {
        StandInServerProcess.stop();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", StandInServerProcess.PORT), 0);
        server.createContext("/", exchange -> {
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(request.trim());
            byte[] body = answers.apply(request.trim()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Frees the port; the next test that needs the stand-in server starts it again. */
    @Override
    public void close() {
        server.stop(0);
    }
}
