/*
 * Stand-in for the stats log server (the app's getWaServerUrls(), path /collect): keeps each
 * upload it receives and answers 200. Alone: java stubs/servers/stubs/LogServer.java [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts serving at once when constructed, on the loopback address only, and records every request
 * to /collect, whatever its method or content, as UTF-8 text in received, printing it when echo is
 * set, then answers 200 with "ok".
 */
public class LogServer implements HttpHandler {
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer mServer;
    private final boolean mEcho;

    public LogServer(int port, boolean echo) throws IOException {
        mEcho = echo;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/collect", this);
        mServer.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String upload = new String(readAll(exchange.getRequestBody()), "UTF-8");
        received.add(upload);
        if (mEcho) {
            System.out.println("log server received:\n" + upload);
        }
        byte[] answer = "ok".getBytes("UTF-8");
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int len; (len = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new LogServer(args.length > 0 ? Integer.parseInt(args[0]) : 9081, true);
    }
}
