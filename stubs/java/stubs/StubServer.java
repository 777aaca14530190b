/*
 * Stand-in for the ad, stat and more-apps servers (and the logger's collector), which can't be had here.
 * A small HTTP server on 127.0.0.1: a request for path P is answered with the file P under the folder
 * it is given, 404 where there is none; each request it got is kept (method, full URL, body).
 * The library's host names stay as written: the JVM's proxy setting (http.proxyHost=127.0.0.1,
 * http.proxyPort=PORT, see asProxy) sends their requests here.
 * On its own: java stubs/java/stubs/StubServer.java PORT FOLDER (prints each request).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StubServer {

    public static class Request {
        public final String method;
        public final String url;
        public final String contentType;
        public final String body;

        Request(String method, String url, String contentType, String body) {
            this.method = method;
            this.url = url;
            this.contentType = contentType;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + url + (body.isEmpty() ? "" : " [" + contentType + "] " + body);
        }
    }

    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final File folder;
    private boolean print;

    public StubServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's proxy setting at this server, so that the library's host names reach it. */
    public StubServer asProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String url = uri.getHost() != null ? uri.toString()
                : "http://" + exchange.getRequestHeaders().getFirst("Host") + uri;
        Request request = new Request(exchange.getRequestMethod(), url,
                exchange.getRequestHeaders().getFirst("Content-Type"),
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        requests.add(request);
        if (print) {
            System.out.println(request);
        }
        File file = new File(folder, uri.getPath());
        boolean found = file.isFile();
        byte[] answer = found ? Files.readAllBytes(file.toPath())
                : ("no " + uri.getPath()).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(found ? 200 : 404, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(Integer.parseInt(args[0]), new File(args[1]));
        stub.print = true;
        System.out.println("serving " + args[1] + " on 127.0.0.1:" + stub.port());
    }
}
