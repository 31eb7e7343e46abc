// Local stand-ins for the outside services that com.oblato.friendapis and twitter4j call, served by
// the same loopback server as the API (each service's host setting points at its base url):
//  - Pocket: POST /v3/oauth/request, GET /auth/authorize (a page that asks for the username, then
//    redirects to the app's redirect_uri with the code), POST /v3/oauth/authorize, POST /v3/add.
//  - Instapaper: POST /api/1/oauth/access_token (xAuth), POST /api/1/bookmarks/add.
//  - Readability: POST /api/rest/v1/oauth/access_token (xAuth), POST /api/rest/v1/bookmarks.
//    For both xAuth services a username whose password matches the data file's "accounts" gets a
//    token pair; a wrong password gets 401.
//  - Google: GET /oauth2/v2/userinfo ("Authorization: OAuth <token>"), GET /oauth2/v1/tokeninfo.
//  - Twitter OAuth 1.0a: POST /oauth/request_token, GET /oauth/authorize or /oauth/authenticate (asks
//    for the screen name, then redirects to the callback with oauth_token and oauth_verifier),
//    POST /oauth/access_token, GET /1.1/account/verify_credentials.json.
// What each token added is kept and can be read back through ApiServer.getBookmarks.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every service's state lives in plain maps guarded by this object's lock, which context takes
 * around each handler, so requests run one at a time. Tokens that the grant handlers store in
 * grants are what the add, bookmark and verify handlers later look up.
 */
final class FriendServices {

    /** A granted token: whose it is and, for OAuth 1.0a, its secret. */
    static final class Grant {
        final String service;
        final String username;
        final String secret;
        final long issuedAt = System.currentTimeMillis() / 1000L;

        Grant(String service, String username, String secret) {
            this.service = service;
            this.username = username;
            this.secret = secret;
        }
    }

    private interface Handler {
        void handle(HttpExchange exchange, Map<String, List<String>> p) throws IOException;
    }

    private static final long GOOGLE_TOKEN_LIFETIME = 3600L;

    private final Gson gson = new Gson();
    /** Service name to username to password, from the data file's "accounts". */
    private final Map<String, Map<String, String>> accounts = new HashMap<>();
    private final Map<String, Grant> grants = new HashMap<>();
    /** Pocket request codes to their redirect uri and, once authorized, the username. */
    private final Map<String, String[]> pocketCodes = new HashMap<>();
    /** Twitter request tokens to {secret, callback, screen name once authorized, verifier}. */
    private final Map<String, String[]> twitterRequests = new HashMap<>();
    /** Service name to the "username url" entries added, in order. */
    private final Map<String, List<String>> bookmarks = new LinkedHashMap<>();
    private final Map<String, Long> googleTokens = new HashMap<>();

    FriendServices(String dataJson) {
        JsonObject root = new JsonParser().parse(dataJson).getAsJsonObject();
        if (root.has("accounts")) {
            for (Map.Entry<String, JsonElement> service : root.getAsJsonObject("accounts").entrySet()) {
                Map<String, String> users = new HashMap<>();
                for (Map.Entry<String, JsonElement> user : service.getValue().getAsJsonObject().entrySet()) {
                    users.put(user.getKey(), user.getValue().getAsString());
                }
                accounts.put(service.getKey(), users);
            }
        }
    }

    void register(HttpServer server) {
        context(server, "/v3/oauth/request", this::pocketRequest);
        context(server, "/auth/authorize", this::pocketAuthorizePage);
        context(server, "/v3/oauth/authorize", this::pocketAuthorize);
        context(server, "/v3/add", this::pocketAdd);
        context(server, "/api/1/oauth/access_token", (e, p) -> xAuth(e, p, "instapaper"));
        context(server, "/api/1/bookmarks/add", (e, p) -> oauthBookmark(e, p, "instapaper", HttpURLConnection.HTTP_OK));
        context(server, "/api/rest/v1/oauth/access_token", (e, p) -> xAuth(e, p, "readability"));
        context(server, "/api/rest/v1/bookmarks", (e, p) -> oauthBookmark(e, p, "readability", HttpURLConnection.HTTP_ACCEPTED));
        context(server, "/oauth2/v2/userinfo", this::googleUserInfo);
        context(server, "/oauth2/v1/tokeninfo", this::googleTokenInfo);
        context(server, "/oauth/request_token", this::twitterRequestToken);
        context(server, "/oauth/authorize", this::twitterAuthorizePage);
        context(server, "/oauth/authenticate", this::twitterAuthorizePage);
        context(server, "/oauth/access_token", this::twitterAccessToken);
        context(server, "/1.1/account/verify_credentials.json", this::twitterVerify);
    }

    /** The Twitter screen name whose access token and secret these are, or null. */
    synchronized String twitterScreenName(String token, String secret) {
        Grant grant = token == null ? null : grants.get(token);
        return grant != null && grant.service.equals("twitter") && grant.secret.equals(secret) ? grant.username : null;
    }

    synchronized List<String> bookmarks(String service) {
        return new ArrayList<>(bookmarks.getOrDefault(service, new ArrayList<String>()));
    }

    private void context(HttpServer server, String path, final Handler handler) {
        server.createContext(path, exchange -> {
            try {
                Map<String, List<String>> p = ApiServer.params(exchange);
                synchronized (FriendServices.this) {
                    handler.handle(exchange, p);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                status(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR);
            }
        });
    }

    // ---- Pocket ----

    private void pocketRequest(HttpExchange e, Map<String, List<String>> p) throws IOException {
        String redirect = ApiState.first(p, "redirect_uri");
        if (ApiState.empty(ApiState.first(p, "consumer_key")) || ApiState.empty(redirect)) {
            status(e, HttpURLConnection.HTTP_BAD_REQUEST);
            return;
        }
        String code = ApiState.newToken();
        pocketCodes.put(code, new String[] {redirect, null});
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("code", code);
        // The code is always sent as JSON, whereas Pocket answers form-encoded unless the request
        // carries X-Accept: application/json.
        json(e, HttpURLConnection.HTTP_OK, json);
    }

    private void pocketAuthorizePage(HttpExchange e, Map<String, List<String>> p) throws IOException {
        String code = ApiState.first(p, "request_token");
        String[] request = code == null ? null : pocketCodes.get(code);
        if (request == null) {
            status(e, HttpURLConnection.HTTP_FORBIDDEN);
            return;
        }
        String username = ApiState.first(p, "username");
        if (ApiState.empty(username)) {
            html(e, "<html><body><h1>Connect to Pocket</h1><form method=\"get\" action=\"/auth/authorize\">"
                    + "<input type=\"hidden\" name=\"request_token\" value=\"" + escape(code) + "\">"
                    + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + escape(request[0]) + "\">"
                    + "Username <input name=\"username\"> <button type=\"submit\">Authorize</button></form></body></html>");
            return;
        }
        // Any username is accepted without a password, unlike Pocket's page, which authorizes only
        // a signed-in user.
        request[1] = username;
        String redirect = ApiState.first(p, "redirect_uri") != null ? ApiState.first(p, "redirect_uri") : request[0];
        redirect(e, redirect + (redirect.contains("?") ? "&" : "?") + "code=" + encode(code));
    }

    private void pocketAuthorize(HttpExchange e, Map<String, List<String>> p) throws IOException {
        String code = ApiState.first(p, "code");
        String[] request = code == null ? null : pocketCodes.get(code);
        if (ApiState.empty(ApiState.first(p, "consumer_key")) || request == null || request[1] == null) {
            status(e, HttpURLConnection.HTTP_FORBIDDEN);
            return;
        }
        pocketCodes.remove(code);
        String token = ApiState.newToken();
        grants.put(token, new Grant("pocket", request[1], null));
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("access_token", token);
        json.put("username", request[1]);
        json(e, HttpURLConnection.HTTP_OK, json);
    }

    private void pocketAdd(HttpExchange e, Map<String, List<String>> p) throws IOException {
        Grant grant = grants.get(ApiState.first(p, "access_token"));
        // Only access_token is checked here, while Pocket also requires the app's consumer_key on
        // every call and rejects a request without it.
        if (grant == null || !grant.service.equals("pocket")) {
            status(e, HttpURLConnection.HTTP_UNAUTHORIZED);
            return;
        }
        if (ApiState.empty(ApiState.first(p, "url"))) {
            status(e, HttpURLConnection.HTTP_BAD_REQUEST);
            return;
        }
        added("pocket", grant.username, ApiState.first(p, "url"));
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("given_url", ApiState.first(p, "url"));
        item.put("title", ApiState.first(p, "title"));
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("item", item);
        json.put("status", 1);
        json(e, HttpURLConnection.HTTP_OK, json);
    }

    // ---- Instapaper and Readability ----

    private void xAuth(HttpExchange e, Map<String, List<String>> p, String service) throws IOException {
        Map<String, String> oauth = oauthHeader(e);
        String username = ApiState.first(p, "x_auth_username");
        String password = ApiState.first(p, "x_auth_password");
        Map<String, String> known = accounts.getOrDefault(service, new HashMap<String, String>());
        // Only the presence of oauth_consumer_key is checked. The oauth_signature is never
        // verified, whereas these services reject a request whose OAuth 1.0a signature does not
        // match.
        if (oauth.get("oauth_consumer_key") == null || !"client_auth".equals(ApiState.first(p, "x_auth_mode"))) {
            status(e, HttpURLConnection.HTTP_BAD_REQUEST);
            return;
        }
        if (username == null || password == null || !password.equals(known.get(username))) {
            status(e, HttpURLConnection.HTTP_UNAUTHORIZED);
            return;
        }
        String token = ApiState.newToken();
        String secret = ApiState.newToken();
        grants.put(token, new Grant(service, username, secret));
        text(e, HttpURLConnection.HTTP_OK, "oauth_token=" + token + "&oauth_token_secret=" + secret);
    }

    private void oauthBookmark(HttpExchange e, Map<String, List<String>> p, String service, int okStatus) throws IOException {
        Grant grant = grants.get(oauthHeader(e).get("oauth_token"));
        if (grant == null || !grant.service.equals(service)) {
            status(e, HttpURLConnection.HTTP_UNAUTHORIZED);
            return;
        }
        String url = ApiState.first(p, "url");
        if (ApiState.empty(url)) {
            status(e, HttpURLConnection.HTTP_BAD_REQUEST);
            return;
        }
        added(service, grant.username, url);
        Map<String, Object> bookmark = new LinkedHashMap<>();
        bookmark.put("type", "bookmark");
        bookmark.put("url", url);
        bookmark.put("title", ApiState.first(p, "title"));
        List<Object> json = new ArrayList<>();
        json.add(bookmark);
        byte[] body = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        e.getResponseHeaders().set("Content-Type", "application/json");
        e.sendResponseHeaders(okStatus, body.length);
        e.getResponseBody().write(body);
        e.close();
    }

    // ---- Google ----

    /** A token is valid for an hour from its first use here; its account is derived from it. */
    private boolean googleValid(String token) {
        if (ApiState.empty(token)) {
            return false;
        }
        long now = System.currentTimeMillis() / 1000L;
        Long first = googleTokens.get(token);
        // A token never seen before is accepted and starts its hour here, whereas Google answers
        // 401 for a token it did not issue.
        if (first == null) {
            googleTokens.put(token, now);
            return true;
        }
        return now - first < GOOGLE_TOKEN_LIFETIME;
    }

    /** Google refuses this token from now on, as it does once the token has expired. */
    synchronized void expireGoogleToken(String token) {
        googleTokens.put(token, 0L);
    }

    private static String googleId(String token) {
        return String.valueOf(new java.math.BigInteger(ApiState.md5("google:" + token).substring(0, 15), 16));
    }

    private void googleUserInfo(HttpExchange e, Map<String, List<String>> p) throws IOException {
        String header = e.getRequestHeaders().getFirst("Authorization");
        String token = header == null ? null : header.replaceFirst("^(OAuth|Bearer) ", "");
        if (!googleValid(token)) {
            status(e, HttpURLConnection.HTTP_UNAUTHORIZED);
            return;
        }
        String id = googleId(token);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", id);
        json.put("email", "user" + id + "@gmail.example");
        json.put("verified_email", true);
        json(e, HttpURLConnection.HTTP_OK, json);
    }

    private void googleTokenInfo(HttpExchange e, Map<String, List<String>> p) throws IOException {
        String token = ApiState.first(p, "access_token");
        if (!googleValid(token)) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("error", "invalid_token");
            json(e, HttpURLConnection.HTTP_BAD_REQUEST, json);
            return;
        }
        String id = googleId(token);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("user_id", id);
        json.put("email", "user" + id + "@gmail.example");
        json.put("expires_in", String.valueOf(GOOGLE_TOKEN_LIFETIME - (System.currentTimeMillis() / 1000L - googleTokens.get(token))));
        json(e, HttpURLConnection.HTTP_OK, json);
    }

    // ---- Twitter ----

    private void twitterRequestToken(HttpExchange e, Map<String, List<String>> p) throws IOException {
        Map<String, String> oauth = oauthHeader(e);
        String callback = oauth.get("oauth_callback") != null ? oauth.get("oauth_callback") : ApiState.first(p, "oauth_callback");
        // Neither the oauth_signature nor the consumer key's match to a registered app is checked,
        // whereas Twitter rejects a badly signed request with 401.
        if (oauth.get("oauth_consumer_key") == null || callback == null) {
            status(e, HttpURLConnection.HTTP_UNAUTHORIZED);
            return;
        }
        String token = ApiState.newToken();
        String secret = ApiState.newToken();
        twitterRequests.put(token, new String[] {secret, callback, null, null});
        text(e, HttpURLConnection.HTTP_OK, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
    }

    private void twitterAuthorizePage(HttpExchange e, Map<String, List<String>> p) throws IOException {
        String token = ApiState.first(p, "oauth_token");
        String[] request = token == null ? null : twitterRequests.get(token);
        if (request == null) {
            status(e, HttpURLConnection.HTTP_UNAUTHORIZED);
            return;
        }
        String screenName = ApiState.first(p, "screen_name");
        if (ApiState.empty(screenName)) {
            html(e, "<html><body><h1>Authorize app</h1><form method=\"get\" action=\"/oauth/authorize\">"
                    + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + escape(token) + "\">"
                    + "Screen name <input name=\"screen_name\"> <button type=\"submit\">Sign in</button></form></body></html>");
            return;
        }
        // Any non-empty screen name is taken with no password or sign-in, unlike Twitter, which
        // authorizes only a logged-in account.
        request[2] = screenName;
        request[3] = ApiState.newToken().substring(0, 12);
        if ("oob".equals(request[1])) {
            html(e, "<html><body>PIN: <code>" + request[3] + "</code></body></html>");
            return;
        }
        redirect(e, request[1] + (request[1].contains("?") ? "&" : "?") + "oauth_token=" + encode(token)
                + "&oauth_verifier=" + encode(request[3]));
    }

    private void twitterAccessToken(HttpExchange e, Map<String, List<String>> p) throws IOException {
        Map<String, String> oauth = oauthHeader(e);
        String[] request = oauth.get("oauth_token") == null ? null : twitterRequests.get(oauth.get("oauth_token"));
        String verifier = oauth.get("oauth_verifier") != null ? oauth.get("oauth_verifier") : ApiState.first(p, "oauth_verifier");
        if (request == null || request[3] == null || !request[3].equals(verifier)) {
            status(e, HttpURLConnection.HTTP_UNAUTHORIZED);
            return;
        }
        twitterRequests.remove(oauth.get("oauth_token"));
        // The same screen name always gets the same access token, as a real account would.
        String token = twitterUserId(request[2]) + "-" + ApiState.md5("twitter-token:" + request[2]);
        String secret = ApiState.md5("twitter-secret:" + request[2]);
        grants.put(token, new Grant("twitter", request[2], secret));
        text(e, HttpURLConnection.HTTP_OK, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + twitterUserId(request[2])
                + "&screen_name=" + encode(request[2]));
    }

    private void twitterVerify(HttpExchange e, Map<String, List<String>> p) throws IOException {
        Grant grant = grants.get(oauthHeader(e).get("oauth_token"));
        if (grant == null || !grant.service.equals("twitter")) {
            status(e, HttpURLConnection.HTTP_UNAUTHORIZED);
            return;
        }
        Map<String, Object> json = new LinkedHashMap<>();
        // Only these four fields are sent, far fewer than the user object Twitter returns.
        json.put("id", twitterUserId(grant.username));
        json.put("id_str", String.valueOf(twitterUserId(grant.username)));
        json.put("name", grant.username);
        json.put("screen_name", grant.username);
        json(e, HttpURLConnection.HTTP_OK, json);
    }

    private static long twitterUserId(String screenName) {
        return Long.parseLong(ApiState.md5("twitter:" + screenName.toLowerCase()).substring(0, 12), 16);
    }

    // ---- helpers ----

    private void added(String service, String username, String url) {
        bookmarks.computeIfAbsent(service, k -> new ArrayList<>()).add(username + " " + url);
    }

    /** The parameters of an "Authorization: OAuth k="v", ..." header, decoded. */
    private static Map<String, String> oauthHeader(HttpExchange e) {
        Map<String, String> params = new HashMap<>();
        String header = e.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            for (String part : header.substring(6).split(",")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    String value = part.substring(eq + 1).trim();
                    if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                        value = value.substring(1, value.length() - 1);
                    }
                    try {
                        params.put(part.substring(0, eq).trim(), URLDecoder.decode(value, "UTF-8"));
                    } catch (java.io.UnsupportedEncodingException ex) {
                        throw new IllegalStateException(ex);
                    }
                }
            }
        }
        return params;
    }

    private void json(HttpExchange e, int status, Object json) throws IOException {
        ApiServer.sendBody(e, status, "application/json; charset=UTF-8", gson.toJson(json));
    }

    private static void text(HttpExchange e, int status, String body) throws IOException {
        ApiServer.sendBody(e, status, "application/x-www-form-urlencoded", body);
    }

    private static void html(HttpExchange e, String body) throws IOException {
        ApiServer.sendBody(e, HttpURLConnection.HTTP_OK, "text/html; charset=UTF-8", body);
    }

    private static void redirect(HttpExchange e, String location) throws IOException {
        e.getResponseHeaders().set("Location", location);
        e.sendResponseHeaders(HttpURLConnection.HTTP_MOVED_TEMP, -1);
        e.close();
    }

    private static void status(HttpExchange e, int status) throws IOException {
        e.sendResponseHeaders(status, -1);
        e.close();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
