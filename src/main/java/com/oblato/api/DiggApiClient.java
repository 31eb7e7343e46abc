/*
 * Builds ApiRequest objects for a news and feed-reader web service and runs them over HTTP with
 * the Google HTTP client, parsing each JSON reply with Gson. Every factory method goes through
 * createPagedRequest, which assigns a process-wide sequential id and adds user_id, uuid and
 * optional paging parameters; the caller then adds endpoint parameters and later hands the request
 * to execute. execute picks GET or POST, adds platform, version and build headers, and passes the
 * reply to parseResponse, which checks the HTTP status and the body's success flag. A successful
 * user reply caches the user and userId, and later requests then carry that userId.
 * createTokenStore or createSessionStore must run first to fill tokenHolder, which is the
 * credential state kept for the CredentialInitializer built in execute.
 */
package com.oblato.api;

import android.content.SharedPreferences;

import com.oblato.api.auth.ClientCredentials;
import com.oblato.api.auth.PasswordCredentials;
import com.oblato.api.auth.PersistentCredential;
import com.oblato.api.crypto.IntPairStringBuilder;
import com.oblato.api.model.AuthServices;
import com.oblato.api.model.ContentResponse;
import com.oblato.api.model.DiggResponse;
import com.oblato.api.model.DiscoveryListResponse;
import com.oblato.api.model.FolderSubscriptions;
import com.oblato.api.model.NewsFeed;
import com.oblato.api.model.Page;
import com.oblato.api.model.ReaderFeedParams;
import com.oblato.api.model.ReaderFeedResponse;
import com.oblato.api.model.SubscriptionFetchResponse;
import com.oblato.api.model.SubscriptionListResponse;
import com.oblato.api.model.SubscriptionResponse;
import com.oblato.api.model.User;
import com.oblato.api.model.UserResponse;
import com.oblato.api.model.UserSettings;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.params.HttpConnectionParams;

public class DiggApiClient
{
    /**
     * Sent unchanged as the X-Digg-Build header on every request.
     */
    private String appBuild;
    /**
     * Fixed at construction; selects the default token URL, the default API host and which set of
     * client tables buildCredentialBuilder reads.
     */
    private final boolean useTestServer;

    /**
     * One static transport shared by every instance, used both by the credential builder and by
     * the request factory created in each execute call.
     */
    private static final HttpTransport transport = new NetHttpTransport();
    /**
     * Package-visible so other classes in this package can reuse the same JSON factory that the
     * credential builder is configured with.
     */
    static final GsonFactory jsonFactory = new GsonFactory();

    /**
     * Written by setUserId and by parseResponse after a successful UserResponse, and cleared by
     * clearUser; createPagedRequest copies its current value into each new request, so a request
     * built before login keeps the old value.
     */
    private String userId;
    /**
     * Cached user; submitDigg reads its isFbEnableOg flag to decide whether to send accessToken.
     */
    private User user;
    /**
     * Set only through setAccessToken and read only by submitDigg; it is separate from the OAuth
     * credential in tokenHolder.
     */
    private String accessToken;
    /**
     * The credential store created last by createTokenStore or createSessionStore; each call
     * replaces it, and closeCredential signs it out and nulls it.
     */
    PersistentCredential tokenHolder;
    /**
     * 10000 ms, so 10 seconds, applied by createPagedRequest as both the connect timeout and the
     * socket read timeout of every request.
     */
    private int timeoutMillis = 10000;
    /**
     * Supplies the X-Digg-Platform header name and the platform parameter sent by readerFeed.
     */
    private ClientPlatform platformInfo;
    private String appVersion;
    private String deviceUuid;
    /**
     * Static, so ids are unique across all client instances in the process; it is only incremented
     * under the DiggApiClient class lock in createPagedRequest.
     */
    private static int requestCounter = 0;
    /**
     * Starts true and no method in this class sets it, so while it stays true execute sends every
     * request as POST whatever the request's own flag says.
     */
    private boolean postForced = true;

    /**
     * The eight int tables are never used directly; buildCredentialBuilder passes each with a
     * length of 32 and two int keys to IntPairStringBuilder.buildString to get an OAuth client id
     * or secret. The init pair serves the client flow, the refresh pair the password flow, each in
     * a Test and a Live variant.
     */
    private static final int[] initIdTableTest = {1890657500, 616429303, 1221338351, -1079642471, 1506542834, -869771677, -604085004, 469350082, 474985695,
                                                   984327784, -738753307, -1841269054, -1114860316, 1489618536, -1971059493, -1593485678, 1130222838, -123382121,
                                                   2133153003, -579103032, 1022268632, 372917858, -2065292066, -32340327, -615471885, 648668817, -1489623834,
                                                   -682498409, 1783162082, -1563429232, 524956910, 1452234439, -731708182, -375183770, 1988920557, -1914280294,
                                                   -9177881, 416036495, 975381725, -250317111, 1065985271, -936302957, 2054493402, -1825790360, 1299186913,
                                                   -1469258092, -653945620, 1189516946, -1751407399, -1963129191, -983546656, 1052866199, -1148369688,
                                                   -1895196994, -1043720975, 1043850903, -335567627, 1890870885, 902194403, 1547818647, 642430185, -2094156093,
                                                   1962300656, -952523114};

    private static final int[] initSecretTableTest = {-1096241863, -791330257, -1254003373, 2027332095, 589790536, 574321198, -395215548, -1313021487,
                                                       -590877376, -547360264, 1261706551, -2118630912, 424664386, -130072023, -1965757114, -133279286,
                                                       -247157452, 404288047, 1172950330, -1804361216, 716836175, -1106226739, 1201630535, -2016050693,
                                                       -934732481, -1150586370, -881111734, -424918482, -575001290, -472464944, -416809648, -650386949,
                                                       -1886839483, 1163907624, 880569676, -1308687918, 1938713912, -800316888, -306201262, -220229171,
                                                       849726797, 468853245, 1867562299, 375861806, -1194250927, 1768722892, 1926802749, -97287680, 571690293,
                                                       -329608708, 423673163, -1582034431, 515005761, 1618579961, 522906942, -747232720, 1770507580, 563634634,
                                                       -1756652221, -917687810, -1468433079, -1367125508, -1181397682, 585318958};

    private static final int[] refreshIdTableTest = {1770007800, -1137401093, -404267785, 2080539334, 303439100, -1255415060, -1364874009, 629375642, 1381588192,
                                                      1131844288, -1360970499, 1402860278, 1983057122, 436449987, 984927459, -60304750, 1440623867, 1863828168,
                                                      1720151289, -914193678, 379854068, -686591335, 683199738, 411841211, 853531891, -859356426, -1388548881,
                                                      -850185574, -586183444, 859538112, -251876124, 389599936, -2010510102, -1404407094, -1250702107, -1280478522,
                                                      949361902, 1062249152, -1851605781, 355562181, 1232272626, -981552444, 745385185, 1693016820, -2133377793,
                                                      -1073139050, -792814355, -879418640, -1897059087, -1555283308, -1360540432, 1734386377, -872624919,
                                                      -2000080192, 647118056, 2035462856, 1131396341, 1342345970, -2101441306, -180813168, 434089206, -1241656632,
                                                      -734774018, -1564912911};

    private static final int[] refreshSecretTableTest = {1232604369, -757159610, 2058448084, -1558963948, 1814113463, 1675233603, 1744493774, -468207384, 1646996670,
                                                         531724608, -429527863, -1689597729, -1070908220, 1218480410, -2033050436, -326776562, -1998435141, 1714854160,
                                                         -1449399094, -1799075514, 2062302412, -838231837, 1465203894, -1161123520, -1571177279, 1532717286, 411393235,
                                                         554158356, 1022905529, 789870871, -1947063099, -1701779186, -1950241587, -1366673133, 339041472, 349235477,
                                                         1842326727, -1269360370, -1451348782, -1584551662, -1859060533, -971482852, -211284803, -787904194, -1909904198,
                                                         1429723364, 616991951, -1390405312, -236548929, -1561388828, -385950525, 2029848901, -430011179, -1821099757,
                                                         1217203398, 843581712, -1617638192, 956283108, -323187518, -329516780, -1525752648, -970790632, 888900808,
                                                         804137280};

    /**
     * Live counterparts of the test tables above, chosen when useTestServer is false.
     */
    private static final int[] initIdTableLive = {1174006417, -1257842398, 957078166, 668711060, -605156707, 1573525736, -1571612026, 1149122752,
                                                   -670844268, -575068012, 2127907463, -245573396, -1830782306, 481282240, 966146702, -627283824,
                                                   -1566250358, -2081142547, -103503208, -1089390448, -1488217467, 645814510, -1520657773, -642742083,
                                                   1219623552, -317060930, -283346281, 1721591956, -1981703524, 434698428, -787273067, 1473689794,
                                                   1696746116, 1123449066, 637000336, 291391637, -527390079, 2120022208, -946664814, -970565444,
                                                   923875971, -1434715973, -8246657, 1437415618, 1274813081, 1321253060, -356017527, -1770809113,
                                                   -892175731, 573155476, -897303921, 1662548203, 543337100, -2097960767, 943049346, -2137007981,
                                                   -499025269, 1313556667, -1255716197, -1286502204, 1805355656, -828577607, -86672742, 1872214207};

    private static final int[] initSecretTableLive = {-1722338755, -1428414645, 842621508, -1118478620, -1548488126, 1520254650, -1411988920, 576282389,
                                                       -2088443322, 2055818935, 1719648822, -1175159060, -2021305785, -216772891, -565296573, -373567772,
                                                       1730691659, 306544366, -491244980, -444707098, 662200889, 1790328594, -166301132, 1411612391,
                                                       1174651445, -852300099, -703720883, 1543491343, -441970120, -734347545, 988381758, -1283539220,
                                                       -298487227, -1620623692, -2142547383, -779981082, -1249906121, 951992044, -89763265, -1843974432,
                                                       -698297775, 1119551208, 787767873, 768036631, -1793224132, -1233928513, 940479050, -1091969313,
                                                       1248059987, 1497235178, -1886051776, -1293394201, -462904753, 504237847, -296988078, -1608491287,
                                                       -77888965, 1503493815, -564870576, -519233771, -872058310, -579072324, 1393713742, 1378123490};

    private static final int[] refreshIdTableLive = {1020741195, -1503743625, 1033815634, 420106601, -636643747, -734129906, 1929573986, 854421825, 1482159693,
                                                      503832938, 983623247, 1036079420, -1370122674, -1593589438, 823973465, 1360556299, 2002642523,
                                                      -139824785, -1460861350, 481947965, -1248922012, 1733886227, 1012143708, -1798639300, -1331644831,
                                                      957223233, 1811846737, 1886597437, 971171413, 1841561915, 680502886, 2106519869, 1326171747,
                                                      508076396, 436500071, 1984987457, -2039863724, -1187032773, -1738590637, -866475761, -570104240,
                                                      -347668110, 1715443276, 1382768906, 292677206, 1561198912, 1974433376, -79011526, 1047189066,
                                                      435953983, -668002728, 1403900271, 682944105, 1332130113, 2048759390, -407240390, 1283032680,
                                                      -1335119602, -875801001, 614846790, -696822171, 1127854389, -1027369377, -1342385809};

    private static final int[] refreshSecretTableLive = {-1124131664, -1836178103, -343786312, 1503851753, 941448374, -1293888327, 1017052343, 921416925,
                                                         -454050650, 1747805416, -201728857, -1970801432, 490118299, -1791740697, 332217507, -604072729,
                                                         1581063333, 1481831701, -1347326801, -136575814, -305754965, -1387510514, -1309320032, -1240132423,
                                                         -2092901195, -1209117468, 861490348, 653554920, 1989975218, -1810696939, 437091501, 441820348,
                                                         -194024291, 451544293, -1478644574, 1083016467, 1240714426, -845433678, -1091216210, 2001544424,
                                                         1644649628, 1139234071, -855339863, 1757484263, 648182945, 1851827381, -476648289, 646124775,
                                                         942677162, -590072557, -1807860557, 1137874100, 1706556593, -1339837156, -2040640348, 1354314932,
                                                         -162878306, 1173112085, 1502887080, -1789184842, 2024414393, 1254860006, 1664945332, 1310708967};


    /**
     * The token stored here is sent only by submitDigg, and only for a cached user with
     * isFbEnableOg set.
     */
    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    /**
     * execute reads this together with the request's own flag; either being true forces POST.
     */
    public boolean isPostForced()
    {
        return this.postForced;
    }

    /**
     * Only stores settings; no network call happens and tokenHolder, user and userId start null
     * until a store is created or a user reply arrives.
     */
    public DiggApiClient(ClientPlatform platformInfo, String appVersion, String appBuild, boolean useTestServer, String deviceUuid)
    {
        this.platformInfo = platformInfo;
        this.appVersion = appVersion;
        this.appBuild = appBuild;
        this.deviceUuid = deviceUuid;
        this.useTestServer = useTestServer;
    }

    public User getUser()
    {
        return this.user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    /**
     * Forgets only the cached user and id; tokenHolder and accessToken stay as they are, so
     * closeCredential is needed to sign out.
     */
    public void clearUser()
    {
        this.userId = null;
        this.user = null;
    }

    public String getUserId()
    {
        return this.userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    /**
     * True only when a store exists and its isAppAuth returns false, so no store or an app-level
     * store both count as not signed in.
     */
    public boolean isCredentialValid()
    {
        return (this.tokenHolder != null && !this.tokenHolder.isAppAuth());
    }

    /**
     * Returns a configured builder rather than a credential so the store classes can build their
     * own Credential from it. clientFlow true reads the init tables and false the refresh tables;
     * for example clientFlow true with useTestServer false decodes initIdTableLive with keys 2687
     * and 2239 and initSecretTableLive with keys 564 and 3815.
     */
    private Credential.Builder buildCredentialBuilder(boolean clientFlow)
    {
        String tokenServerUrl;
        String clientId;
        String clientSecret;
        if (useTestServer) {
            // The digg.token.url system property overrides the default in both branches, so test
            // and live share it when it is set.
            tokenServerUrl = System.getProperty("digg.token.url", "https://oauth.staging.example/token");
        } else {
            tokenServerUrl = System.getProperty("digg.token.url", "https://oauth.service.example/token");
        }
        // Four table pairs are chosen from two flags: clientFlow picks init or refresh,
        // useTestServer picks Test or Live.
        if (clientFlow) {
            if (useTestServer) {
                clientId = IntPairStringBuilder.buildString(initIdTableTest, 32, 1240, 1685);
                clientSecret = IntPairStringBuilder.buildString(initSecretTableTest, 32, 3380, 509);
            } else {
                clientId = IntPairStringBuilder.buildString(initIdTableLive, 32, 2687, 2239);
                clientSecret = IntPairStringBuilder.buildString(initSecretTableLive, 32, 564, 3815);
            }
        } else if (useTestServer) {
            clientId = IntPairStringBuilder.buildString(refreshIdTableTest, 32, 3296, 708);
            clientSecret = IntPairStringBuilder.buildString(refreshSecretTableTest, 32, 3254, 2323);
        } else {
            clientId = IntPairStringBuilder.buildString(refreshIdTableLive, 32, 1610, 318);
            clientSecret = IntPairStringBuilder.buildString(refreshSecretTableLive, 32, 3227, 1254);
        }
        // The built credential sends its access token in a Bearer Authorization header, and
        // ClientParametersAuthentication sends the client id and secret as form parameters on
        // token-server calls.
        return new Credential.Builder(BearerToken.authorizationHeaderAccessMethod()).setTransport(transport).setJsonFactory(jsonFactory).setTokenServerUrl(new GenericUrl(tokenServerUrl)).setClientAuthentication(new ClientParametersAuthentication(clientId, clientSecret));
    }

    /**
     * Replaces any existing tokenHolder without signing it out; call closeCredential first if the
     * old store must be cleared.
     */
    public ClientCredentials createTokenStore(SharedPreferences preferences)
    {
        Credential.Builder builder = buildCredentialBuilder(true);
        ClientCredentials clientCredential = new ClientCredentials(builder, preferences);
        this.tokenHolder = clientCredential;
        return clientCredential;
    }

    /**
     * Same as createTokenStore but with the refresh-table credentials and a PasswordCredentials
     * store, which then becomes tokenHolder.
     */
    public PasswordCredentials createSessionStore(SharedPreferences preferences)
    {
        Credential.Builder builder = buildCredentialBuilder(false);
        PasswordCredentials pwCredential = new PasswordCredentials(builder, preferences);
        this.tokenHolder = pwCredential;
        return pwCredential;
    }

    /**
     * Does nothing when no store is held, so a second call is harmless; otherwise signs the store
     * out before dropping it.
     */
    public void closeCredential()
    {
        if (this.tokenHolder != null) {
            this.tokenHolder.signOut();
            this.tokenHolder = null;
        }
    }

    /**
     * SneakyThrows lets the checked ApiException and ApiStatusException thrown by parseResponse
     * leave this method without a throws clause. Any IOException from building or sending the
     * request becomes an ApiException with a fixed message and no response.
     */
    @SneakyThrows
    public <T extends DiggResponse> T execute(ApiRequest<T> request)
    {
        // The request path is resolved against the host chosen by buildUrl, e.g. "digg/submit"
        // becomes host/v3/digg/submit.
        String url = buildUrl(request.getPath());
        // A new factory per call, so the CredentialInitializer sees this client's current
        // tokenHolder at the moment of the call.
        HttpRequestFactory requestFactory = transport.createRequestFactory(new CredentialInitializer(this));
        try {
            HttpRequest httpRequest;
            // GET only when neither the request nor the client forces POST
            if (!request.isPostForced() && !isPostForced()) {
                // On the GET branch every parameter from getParams becomes a query parameter on
                // the URL.
                GenericUrl getUrl = new GenericUrl(url);
                for (NameValuePair param : request.getParams()) {
                    getUrl.set(param.getName(), param.getValue());
                }
                httpRequest = requestFactory.buildGetRequest(getUrl);
            } else {
                // updateSettings sets the request's postForced flag, so its request always takes this POST
                // branch, even if postForced is false.
                httpRequest = requestFactory.buildPostRequest(new GenericUrl(url), new UrlEncodedContent(request.getParamMap()));
            }
            // A fresh header object replaces the request's headers after the factory has built it,
            // carrying the three client-identification values.
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.set("X-Digg-Platform", this.platformInfo.getName());
            httpHeaders.set("X-Digg-Version", this.appVersion);
            httpHeaders.set("X-Digg-Build", this.appBuild);
            httpRequest.setHeaders(httpHeaders);
            // parseResponse both checks the HTTP status and closes the connection, so nothing
            // further is needed here.
            return parseResponse(httpRequest.execute(), request);
        } catch (IOException e) {
            throw new ApiException("IO Exception on HTTP response", request, null);
        }
    }

    /**
     * Any status other than 200, including other 2xx codes, throws ApiException after
     * disconnecting. The body is read fully as UTF-8, the connection is closed in finally even if
     * reading fails, and Gson maps the text onto the request's result type. A reply whose
     * isSuccess is false becomes an ApiStatusException carrying the server's message and the
     * parsed response.
     */
    private <T extends DiggResponse> T parseResponse(HttpResponse httpResponse, ApiRequest<T> request)
            throws ApiException, IOException
    {
        int status = httpResponse.getStatusCode();
        if (status != HttpURLConnection.HTTP_OK) {
            httpResponse.disconnect();
            throw new ApiException("HttpResponse status not OK: " + status + " " + httpResponse.getStatusMessage(), request, null);
        }
        String responseString;
        try {
            responseString = IOUtils.toString(httpResponse.getContent(), "UTF-8");
        } finally {
            httpResponse.disconnect();
        }
        // A default Gson is built per call, so field names in the JSON must match the model
        // classes exactly.
        Gson gson = new GsonBuilder().create();
        T response = gson.fromJson(responseString, request.getResultType());
        if (response.isSuccess()) {
            // Side effect of a successful user reply: fetchUser or any auth method updates the
            // cached user and userId, and every request created afterwards sends the new user_id.
            if ((response instanceof UserResponse)) {
                this.user = ((UserResponse)response).getData();
                this.userId = ((UserResponse)response).getData().getUserId();
            }
            // The subscription map is keyed by folder name; copying each key into its
            // FolderSubscriptions value lets a folder object report its own name once taken out of
            // the map.
            if ((response instanceof SubscriptionListResponse)) {
                Set<Map.Entry<String, FolderSubscriptions>> folders = ((SubscriptionListResponse)response).getData().getSubscriptions().entrySet();
                for (Map.Entry<String, FolderSubscriptions> folder : folders) {
                    folder.getValue().setName(folder.getKey());
                }
            }
            return response;
        }
        throw new ApiStatusException(response.getMesg(), request, response);
    }

    /**
     * The feed enum's name is lowercased into the path, so NewsFeed.TOP gives "news/top"; no token
     * is used.
     */
    ApiRequest<ContentResponse> newsRequest(ApiMethod method, NewsFeed feed) {
        String path = String.format("news/%s", feed.toString().toLowerCase());


        return createRequest(method, false, path, ContentResponse.class);
    }

    public ApiRequest<ContentResponse> getNewsTop() {
        return newsRequest(ApiMethod.newsTop, NewsFeed.TOP);
    }

    /**
     * A paged search without a token that always asks for relevance sorting and a JSON response;
     * fullText is sent as a boxed Boolean.
     */
    public ApiRequest<ContentResponse> search(String query, boolean fullText, Page page) {
        ApiRequest<ContentResponse> request = createPagedRequest(ApiMethod.search, false, "search", ContentResponse.class, page);
        request.addParam(true, "query", query);
        request.addParam(true, "full_text", Boolean.valueOf(fullText));
        request.addParam(true, "sort_by", "relevance");
        request.addParam(true, "response_format", "json");
        request.findParam(query);
        return request;
    }

    /**
     * Needs a token; feed_url is optional, and access_token is added only when a cached user
     * exists and has isFbEnableOg set.
     */
    public ApiRequest<DiggResponse> submitDigg(String contentId, String feedUrl) {
        ApiRequest<DiggResponse> request = createRequest(ApiMethod.diggSubmit, true, "digg/submit", DiggResponse.class);
        request.addParam(true, "content_id", contentId);
        request.addParam(false, "feed_url", feedUrl);
        User user = getUser();
        if (user != null && user.isFbEnableOg()) {
            request.addParam(false, "access_token", this.accessToken);
        }
        return request;
    }

    /**
     * Needs a token and takes only the content id.
     */
    public ApiRequest<DiggResponse> deleteDigg(String contentId) {
        ApiRequest<DiggResponse> request = createRequest(ApiMethod.diggDelete, true, "digg/delete", DiggResponse.class);
        request.addParam(true, "content_id", contentId);
        return request;
    }

    /**
     * Paged list of the user's diggs; needs a token.
     */
    public ApiRequest<ContentResponse> getDiggs(Page page) {
        return createPagedRequest(ApiMethod.diggs, true, "diggs", ContentResponse.class, page);
    }

    /**
     * Its UserResponse passes through parseResponse, which refreshes the cached user and userId on
     * success.
     */
    public ApiRequest<UserResponse> fetchUser() {
        return createRequest(ApiMethod.userShow, true, "user/show", UserResponse.class);
    }

    /**
     * Each setting is added with a false first argument, and every service in getServicesToUnlink
     * becomes its own unlink_ parameter named after the lowercased enum constant with value
     * "true". The settings object is attached as the request value, and setPostForced makes
     * execute send it as POST.
     */
    public ApiRequest<DiggResponse> updateSettings(UserSettings settings) {
        ApiRequest<DiggResponse> apiRequest = createRequest(ApiMethod.userSettings, true, "user/settings", DiggResponse.class);
        apiRequest.addParam(false, "fb_enable_og", settings.getFbEnableOg());
        apiRequest.addParam(false, "diggs_public", settings.getDiggsPublic());
        apiRequest.addParam(false, "saves_public", settings.getSavesPublic());
        apiRequest.addParam(false, "email", settings.getEmail());
        apiRequest.addParam(false, "email_subscriber", settings.getEmailSubscriber());
        apiRequest.addParam(false, "delete_account", settings.getDeleteAccount());
        apiRequest.addParam(false, "auto_save", settings.getAutoSave());
        apiRequest.addParam(false, "show_unread_counts", settings.getShowUnreadCounts());
        apiRequest.addParam(false, "show_only_unread_feeds", settings.getShowOnlyUnreadFeeds());
        apiRequest.addParam(false, "digg_deeper_enabled", settings.getDiggDeeperEnabled());
        if (settings.getServicesToUnlink() != null) {
            Iterator<AuthServices> iterator = settings.getServicesToUnlink().iterator();
            while (iterator.hasNext()) {
                apiRequest.addParam(true, "unlink_" + iterator.next().toString().toLowerCase(), "true");
            }
        }
        apiRequest.setValue(settings);
        apiRequest.setPostForced(true);
        return apiRequest;
    }

    /**
     * Builds a fresh UserSettings whose only set field is a one-element unlink set, so the request
     * carries one unlink_ parameter plus whatever the other getters return for a new object.
     */
    public ApiRequest<DiggResponse> unlinkService(AuthServices service)
    {
        UserSettings settings = new UserSettings();
        settings.setServicesToUnlink(EnumSet.of(service));
        return updateSettings(settings);
    }

    /**
     * Sends delete_account as true through the same settings endpoint; the request is only built
     * here and acts when passed to execute.
     */
    public ApiRequest<DiggResponse> deleteAccount()
    {
        UserSettings settings = new UserSettings();
        settings.setDeleteAccount(Boolean.valueOf(true));
        return updateSettings(settings);
    }

    /**
     * Paged request with a token; the four sync lists are handed to addParam as Iterables, so how
     * they are encoded is decided by ApiRequest.
     */
    public ApiRequest<ContentResponse> getSaved(boolean fullText, Iterable<String> addList, Iterable<Long> addTimesList, Iterable<String> archiveList, Iterable<String> cachedList, Page page) {
        ApiRequest<ContentResponse> request = createPagedRequest(ApiMethod.saved, true, "saved", ContentResponse.class, page);
        request.addParam(true, "full_text", Boolean.valueOf(fullText));
        request.addParam(false, "add_list", addList);
        request.addParam(false, "add_times_list", addTimesList);
        request.addParam(false, "archive_list", archiveList);
        request.addParam(false, "cached_list", cachedList);
        return request;
    }

    /**
     * epoch is a nullable Long and an optional parameter here, unlike archiveSaved where it is a
     * required primitive.
     */
    public ApiRequest<DiggResponse> addSaved(String contentId, Long epoch, String feedUrl) {
        ApiRequest<DiggResponse> request = createRequest(ApiMethod.savedAdd, true, "saved/add", DiggResponse.class);
        request.addParam(true, "content_id", contentId);
        request.addParam(false, "epoch", epoch);
        request.addParam(false, "feed_url", feedUrl);
        return request;
    }

    /**
     * The primitive epoch is boxed so it can be passed as a required parameter.
     */
    public ApiRequest<DiggResponse> archiveSaved(String contentId, long epoch) {
        ApiRequest<DiggResponse> request = createRequest(ApiMethod.savedArchive, true, "saved/archive", DiggResponse.class);
        request.addParam(true, "content_id", contentId);
        request.addParam(true, "epoch", Long.valueOf(epoch));
        return request;
    }

    /**
     * Records a view without a token; feed_url is optional.
     */
    public ApiRequest<DiggResponse> recordView(String contentId, String feedUrl) {
        ApiRequest<DiggResponse> request = createRequest(ApiMethod.analyticsView, false, "analytics/view", DiggResponse.class);
        request.addParam(true, "content_id", contentId);
        request.addParam(false, "feed_url", feedUrl);
        return request;
    }

    /**
     * Needs no token; the email is the only endpoint parameter.
     */
    public ApiRequest<DiggResponse> sendDailyDiggEmail(String email) {
        ApiRequest<DiggResponse> request = createRequest(ApiMethod.dailyDiggEmail, false, "dailydiggemail", DiggResponse.class);
        request.addParam(true, "email", email);
        return request;
    }

    /**
     * No token is needed; a successful UserResponse sets the cached user and userId through
     * parseResponse.
     */
    public ApiRequest<UserResponse> authFacebook(String accessToken, String expires) {
        ApiRequest<UserResponse> request = createRequest(ApiMethod.userAuthFacebook, false, "user/auth/facebook", UserResponse.class);
        request.addParam(true, "access_token", accessToken);
        request.addParam(true, "expires_in", expires);
        return request;
    }

    /**
     * userId here is the external account id sent as twitter_user_id; it does not touch the
     * client's userId field.
     */
    public ApiRequest<UserResponse> authTwitter(String token, String secret, String username, String userId) {
        ApiRequest<UserResponse> request = createRequest(ApiMethod.userAuthTwitter, false, "user/auth/twitter", UserResponse.class);
        request.addParam(true, "oauth_token", token);
        request.addParam(true, "oauth_token_secret", secret);
        request.addParam(true, "screen_name", username);
        request.addParam(true, "twitter_user_id", userId);
        return request;
    }

    /**
     * Four values are required while refresh_token is optional, and they are added in that order.
     */
    public ApiRequest<UserResponse> authGoogle(String accessToken, String expirationDate, String refreshToken, String googleId, String googleUsername) {
        ApiRequest<UserResponse> request = createRequest(ApiMethod.userAuthGoogle, false, "user/auth/google", UserResponse.class);
        request.addParam(true, "access_token", accessToken);
        request.addParam(true, "expiration_date", expirationDate);
        request.addParam(true, "google_uid", googleId);
        request.addParam(true, "google_username", googleUsername);
        request.addParam(false, "refresh_token", refreshToken);
        return request;
    }

    /**
     * Same pattern as the other auth calls, with token, secret and username all required.
     */
    public ApiRequest<UserResponse> authInstapaper(String token, String secret, String username) {
        ApiRequest<UserResponse> request = createRequest(ApiMethod.userAuthInstapaper, false, "user/auth/instapaper", UserResponse.class);
        request.addParam(true, "token", token);
        request.addParam(true, "secret", secret);
        request.addParam(true, "username", username);
        return request;
    }

    /**
     * Same pattern with only token and username.
     */
    public ApiRequest<UserResponse> authPocket(String token, String username) {
        ApiRequest<UserResponse> request = createRequest(ApiMethod.userAuthPocket, false, "user/auth/pocket", UserResponse.class);
        request.addParam(true, "token", token);
        request.addParam(true, "username", username);
        return request;
    }

    /**
     * Same pattern as authInstapaper against the readability path.
     */
    public ApiRequest<UserResponse> authReadability(String token, String secret, String username) {
        ApiRequest<UserResponse> request = createRequest(ApiMethod.userAuthReadability, false, "user/auth/readability", UserResponse.class);
        request.addParam(true, "token", token);
        request.addParam(true, "secret", secret);
        request.addParam(true, "username", username);
        return request;
    }

    /**
     * Only feed_url is required; folder, html_url and feed_title are optional.
     */
    public ApiRequest<SubscriptionResponse> addSubscription(String feedUrl, String folder, String feedHtmlUrl, String feedTitle) {
        ApiRequest<SubscriptionResponse> request = createRequest(ApiMethod.subscriptionAdd, true, "subscription/add", SubscriptionResponse.class);
        request.addParam(true, "feed_url", feedUrl);
        request.addParam(false, "folder", folder);
        request.addParam(false, "html_url", feedHtmlUrl);
        request.addParam(false, "feed_title", feedTitle);
        return request;
    }

    /**
     * Throws before createRequest runs, so a rejected call uses no request id. Each URL and each
     * folder is added as its own parameter, so two folders give two separate folder entries rather
     * than one joined value.
     */
    public ApiRequest<DiggResponse> deleteSubscriptions(Iterable<String> feedUrlsOrNull, Iterable<String> foldersOrNull) {
        if (ApiRequest.isEmpty(feedUrlsOrNull) && ApiRequest.isEmpty(foldersOrNull)) {
            throw new IllegalArgumentException("At least one of these argumeents must be non-null and non-empty: feedUrlsOrNull, foldersOrNull");
        }

        ApiRequest<DiggResponse> request = createRequest(ApiMethod.subscriptionDelete, true, "subscription/delete", DiggResponse.class);
        if (feedUrlsOrNull != null) {
            for (String feedUrl : feedUrlsOrNull) {
                request.addParam(false, "feed_url", feedUrl);
            }
        }
        if (foldersOrNull != null) {
            for (String folder : foldersOrNull) {
                request.addParam(false, "folder", folder);
            }
        }


        return request;
    }

    public ApiRequest<SubscriptionListResponse> listSubscriptions() {
        return createRequest(ApiMethod.subscriptionList, true, "subscription/list", SubscriptionListResponse.class);
    }

    /**
     * The request, and so a request id, is created before the argument check, so a call with both
     * values null still advances requestCounter. Both optional values are added even when one is
     * null; stream_date is required.
     */
    public ApiRequest<DiggResponse> markAsRead(String feedUrlOrNull, String folderOrNull, long streamDate) {
        ApiRequest<DiggResponse> request = createRequest(ApiMethod.readerMarkAsRead, true, "reader/markasread", DiggResponse.class);
        if (feedUrlOrNull == null && folderOrNull == null) {
            throw new IllegalArgumentException("Feed url or folder must be specified");
        }
        request.addParam(false, "feed_url", feedUrlOrNull);
        request.addParam(false, "folder", folderOrNull);
        request.addParam(true, "stream_date", Long.valueOf(streamDate));
        return request;
    }

    /**
     * Needs no token and has no endpoint parameters.
     */
    public ApiRequest<DiscoveryListResponse> listDiscovery() {
        return createRequest(ApiMethod.discoveryList, false, "discovery/list", DiscoveryListResponse.class);
    }

    /**
     * The single url parameter may be a feed or a site address, as passed in.
     */
    public ApiRequest<SubscriptionFetchResponse> fetchSubscription(String feedOrSiteUrl) {
        ApiRequest<SubscriptionFetchResponse> request = createRequest(ApiMethod.subscriptionFetch, false, "subscription/fetch", SubscriptionFetchResponse.class);
        request.addParam(true, "url", feedOrSiteUrl);
        return request;
    }

    /**
     * The switch adds exactly one source parameter for the five listed feed types; any other type
     * adds none. For example, FOLDER with source "Tech" sends folder=Tech, while SAVED and DIGGS
     * send a true flag and ignore the source. The remaining paging and display values are
     * optional, platform and response_format are required, show=unread is added only when
     * unreadOnly is true, and the params object is attached as the request value.
     */
    public ApiRequest<ReaderFeedResponse> readerFeed(ReaderFeedParams params, boolean unreadOnly) {
        ApiRequest<ReaderFeedResponse> request = createRequest(ApiMethod.readerFeed, true, "reader/feed", ReaderFeedResponse.class);
        switch (params.getFeedType()) {
            case URL:
                request.addParam(true, "feed_url", params.getFeedSource());
                break;
            case SAVED:
                request.addParam(true, "saved", Boolean.valueOf(true));
                break;
            case DIGGS:
                request.addParam(true, "diggs", Boolean.valueOf(true));
                break;
            case FOLDER:
                request.addParam(true, "folder", params.getFeedSource());
                break;
            case TAG:
                request.addParam(true, "tag", params.getFeedSource());
        }

        request.addParam(false, "position", params.getPosition());
        request.addParam(false, "full_text", Boolean.valueOf(params.isFullText()));
        request.addParam(false, "count", Integer.valueOf(params.getCount()));
        request.addParam(false, "sortby", params.getSortBy());
        request.addParam(true, "platform", this.platformInfo.getClientId());
        request.addParam(true, "response_format", "json");
        if (unreadOnly) {
            request.addParam(true, "show", "unread");
        }
        request.setValue(params);
        return request;
    }

    /**
     * Shorthand for createPagedRequest with no page, so no count or position is added.
     */
    private <T extends DiggResponse> ApiRequest<T> createRequest(ApiMethod method, boolean useToken, String path, Class<T> resultType) {
        return createPagedRequest(method, useToken, path, resultType, null);
    }

    /**
     * Every request starts with an id, user_id and uuid; a non-null page adds count and position
     * as required parameters, and both timeouts are written into the request's own HTTP
     * parameters.
     */
    private <T extends DiggResponse> ApiRequest<T> createPagedRequest(ApiMethod method, boolean useToken, String path, Class<T> resultType, Page page) {
        int requestId;
        // The counter is static, so the lock is on the class rather than on this instance.
        synchronized(DiggApiClient.class)
        {
            requestId = requestCounter++;
        }
        ApiRequest<T> request = new ApiRequest<>(requestId, method, useToken, path, resultType, this);

        // user_id reuses useToken as its first addParam argument, so token-based endpoints pass
        // true and the others false.
        request.addParam(useToken, "user_id", this.userId);
        request.addParam(true, "uuid", this.deviceUuid);

        if (page != null) {
            request.addParam(true, "count", Integer.valueOf(page.getCount()));
            request.addParam(true, "position", page.getPosition());
        }
        // Both timeouts take timeoutMillis, 10 seconds by default.
        HttpConnectionParams.setConnectionTimeout(request.getHttpParams(), this.timeoutMillis);
        HttpConnectionParams.setSoTimeout(request.getHttpParams(), this.timeoutMillis);
        return request;
    }

    /**
     * Joins host, the fixed version segment and the path; with useTestServer false, no property
     * set and path "news/top", the result is the live host followed by /v3/news/top.
     */
    private String buildUrl(String path) {
        String host;
        if (useTestServer) {
            // The digg.api.host system property overrides the default host for both test and live.
            host = System.getProperty("digg.api.host", "http://api.staging.example/api");
        } else {
            host = System.getProperty("digg.api.host", "https://api.service.example/api");
        }


        return String.format("%s/%s/%s", host, "v3", path);
    }
}
