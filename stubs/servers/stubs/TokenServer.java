/*
 * Stand-in for the sign-in service's token endpoint (https://login.uber.com/oauth/v2/token, port
 * 443): a POST whose query has grant_type=refresh_token and a refresh_token gets a new random
 * access token, its lifetime in seconds and a new random refresh token; anything else gets 400. It
 * keeps each refresh token it receives, and serves the PKCS12 key store that the build makes
 * (password changeit). Alone: java stubs/servers/stubs/TokenServer.java KEYSTORE [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TokenServer implements HttpHandler {
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private static final char[] PASSWORD = "changeit".toCharArray();
    private final HttpsServer mServer;
    private final long mExpiresIn;

    public TokenServer(String keyStorePath, int port, long expiresIn) throws Exception {
        mExpiresIn = expiresIn;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyStorePath);
        try {
            keyStore.load(in, PASSWORD);
        } finally {
            in.close();
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/oauth/v2/token", this);
        mServer.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        // Reads parameters only from the URL query, never from the request body, where RFC 6749
        // token requests send them form-encoded.
        String query = exchange.getRequestURI().getRawQuery();
        for (String part : (query == null ? "" : query).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        String refreshToken = params.get("refresh_token");
        int code = 400;
        String answer = "{\"error\": \"invalid_request\"}";
        // Checks no client_id or client_secret, unlike a real OAuth token endpoint, which
        // authenticates the client before refreshing.
        if ("POST".equals(exchange.getRequestMethod()) && "refresh_token".equals(params.get("grant_type"))
                && refreshToken != null && !refreshToken.isEmpty()) {
            received.add(refreshToken);
            code = 200;
            // Answers without token_type, which RFC 6749 requires in every successful token
            // response.
            answer = "{\"access_token\": \"" + UUID.randomUUID() + "\", \"expires_in\": " + mExpiresIn
                    + ", \"refresh_token\": \"" + UUID.randomUUID() + "\"}";
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws Exception {
        new TokenServer(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 443, 3600);
    }
}
