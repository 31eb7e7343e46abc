// Local stand-in for the app's API server and its OAuth token server (what DiggApiClient reaches at
// {host}/v3/{path} and at its token url). One HTTP server on loopback serves both: the token
// endpoint at /token, the API under /api/v3/. Requests are form-encoded POSTs (query strings are
// read too; repeated parameters are kept). Every API call needs a bearer token from /token; an
// unknown or expired one gets 401. Other answers are status 200 with {"success": ..., "mesg": ...,
// "data": ...}, computed by ApiState from the data file and what the users did.
//
// The same server also stands in for the bookmark, Google and Twitter services (FriendServices).
//
// Start: java stubs.server.ApiServer <data-file.json> [port]   (port 0 or absent: a free port)
// It prints the host settings (-Dname=url) that point the app at it.
// Tests: ApiServer.start(dataFile) on a free loopback port, hostProperties(), stop().
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    private static final Gson GSON = new GsonBuilder().create();

    private final HttpServer server;
    private final ExecutorService executor;
    final ApiState state;
    private final FriendServices services;
    private boolean verbose;

    private ApiServer(String dataJson, int port) throws IOException {
        services = new FriendServices(dataJson);
        state = new ApiState(ServerData.parse(dataJson, System.currentTimeMillis() / 1000L), services);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/token", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveToken(exchange);
            }
        });
        server.createContext("/api/v3/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveApi(exchange);
            }
        });
        services.register(server);
    }

    /** Starts a server with the given data file on a free loopback port. */
    public static ApiServer start(Path dataFile) throws IOException {
        return start(dataFile, 0);
    }

    public static ApiServer start(Path dataFile, int port) throws IOException {
        ApiServer apiServer = new ApiServer(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8), port);
        apiServer.server.start();
        return apiServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    /** The API host, under which the client adds /v3/{path}. */
    public String getApiUrl() {
        return getBaseUrl() + "/api";
    }

    public String getTokenUrl() {
        return getBaseUrl() + "/token";
    }

    /**
     * The app's host settings (Java system properties read by DiggApiClient, friendapis and the
     * Twitter task) mapped to this server's urls.
     */
    public Map<String, String> hostProperties() {
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put("digg.api.host", getApiUrl());
        properties.put("digg.token.url", getTokenUrl());
        for (String host : new String[] {"pocket.host", "instapaper.host", "readability.host", "google.api.host", "twitter.oauth.host"}) {
            properties.put(host, getBaseUrl());
        }
        return properties;
    }

    /** The addresses recorded by dailydiggemail, in order. */
    public List<String> getDailyDiggEmails() {
        synchronized (state) {
            return new ArrayList<>(state.dailyDiggEmails);
        }
    }

    /** Whether this user turned Digg Deeper on through user/settings. */
    public boolean isDiggDeeperEnabled(String userId) {
        synchronized (state) {
            return state.users.containsKey(userId) && state.users.get(userId).diggDeeperEnabled;
        }
    }

    /** How often analytics/view recorded each content id. */
    public Map<String, Integer> getViews() {
        synchronized (state) {
            return new LinkedHashMap<>(state.views);
        }
    }

    /**
     * The bookmarks that reached a service stand-in ("pocket", "instapaper" or "readability"), as
     * "username url" entries in the order they were added.
     */
    public List<String> getBookmarks(String service) {
        return services.bookmarks(service);
    }

    /** The Google stand-in refuses this token from now on, as Google does once it has expired. */
    public void expireGoogleToken(String token) {
        services.expireGoogleToken(token);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs.server.ApiServer <data-file.json> [port]");
            System.exit(2);
        }
        Path dataFile = Paths.get(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        final ApiServer apiServer = start(dataFile, port);
        apiServer.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread(apiServer::stop));
        for (Map.Entry<String, String> property : apiServer.hostProperties().entrySet()) {
            System.out.println("-D" + property.getKey() + "=" + property.getValue());
        }
    }

    private void serveToken(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, new ApiState.Reply(HttpURLConnection.HTTP_BAD_METHOD, null));
                return;
            }
            send(exchange, state.token(params(exchange)));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, new ApiState.Reply(HttpURLConnection.HTTP_INTERNAL_ERROR, null));
        }
    }

    private void serveApi(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/v3/".length());
            Map<String, List<String>> params = params(exchange);
            ApiState.Token token = state.tokenFor(exchange.getRequestHeaders().getFirst("Authorization"));
            if (token == null) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
                send(exchange, new ApiState.Reply(HttpURLConnection.HTTP_UNAUTHORIZED, null));
                return;
            }
            ApiState.Reply reply;
            try {
                reply = state.api(path, token, params);
            } catch (ApiState.MissingParam | NumberFormatException e) {
                reply = ApiState.failure(e.getMessage());
            }
            send(exchange, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, new ApiState.Reply(HttpURLConnection.HTTP_INTERNAL_ERROR, null));
        }
    }

    /** The query string's and the form body's parameters; a repeated name keeps every value. */
    static Map<String, List<String>> params(HttpExchange exchange) throws IOException {
        Map<String, List<String>> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    static void parseForm(String form, Map<String, List<String>> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void send(HttpExchange exchange, ApiState.Reply reply) throws IOException {
        if (verbose) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + reply.status);
        }
        if (reply.json == null) {
            exchange.sendResponseHeaders(reply.status, -1);
            exchange.close();
            return;
        }
        sendBody(exchange, reply.status, "application/json; charset=UTF-8", GSON.toJson(reply.json));
    }

    static void sendBody(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
