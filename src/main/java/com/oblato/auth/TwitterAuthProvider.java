/*
 * Runs the Twitter OAuth sign-in inside the login web view supplied by WebLoginView. Building the
 * provider at once starts a TwitterRequestTokenTask. That task creates the Twitter client, obtains
 * a request token for the callback URL, and fills in the authorization URL. On success it marks
 * the token ready and loads the page. When the web view reaches the callback URL, onCallbackUrl
 * hands it to an OAuthTokenTask. The twitter, requestToken, authorizationUrl and requestTokenReady
 * fields are shared with those package-private tasks. reset and logOut start a new request-token
 * fetch. startLogin loads the page for the current token and shows the view.
 */
package com.oblato.auth;

import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;

import com.oblato.DiggApplication;
import com.oblato.api.crypto.IntPairStringBuilder;

import twitter4j.Twitter;
import twitter4j.auth.RequestToken;

public class TwitterAuthProvider extends WebLoginView {
    private static final int[] encodedTableD = {1218570839,
            1609582369,
            -1122338198,
            -205810018,
            -2011157926,
            -1886230828,
            2134600278,
            -1758603620,
            957958749,
            -1954404612,
            -2109973919,
            -1132366138,
            -164795816,
            -1374869872,
            -301860248,
            1175549628,
            -2093663652,
            941237961,
            -850466201,
            2139571902,
            -1840379296,
            -1487575336,
            -1483314586,
            2140640904,
            -841737634,
            1631745763,
            995064411,
            1173137085,
            -980661665,
            -57731402,
            -1008579997,
            475698856,
            1886820953,
            2116306694,
            844937833,
            -1978173766,
            -1559082396,
            -873175359,
            -636867995,
            -1014303080,
            -1303348638,
            572532446};
    private static final int[] encodedTableE = {-260156611,
            -1074844931,
            1237631792,
            -864388435,
            336048954,
            445844225,
            -327429325,
            959683228,
            1393804081,
            -1331766611,
            -872897732,
            -873821480,
            -372985047,
            -1479591259,
            -288697548,
            1409821364,
            -37338311,
            1605065440,
            -1216908490,
            472304277,
            -1848163538,
            -786941217,
            421647154,
            -1647404379,
            -1351331030,
            1274612388,
            -711675077,
            -1609925930,
            -268950731,
            2122574509,
            1766179640,
            -1069421886,
            -1706826963,
            -1642263870,
            -345369809,
            1698699944,
            -1456970953,
            -319538475,
            1608680236,
            -670549316,
            1190568747,
            1122286275};
    /**
     * Package-visible so that TwitterRequestTokenTask can build the OAuth consumer key from it. It
     * refers to the same array object as the private field.
     */
    static final int[] encodedTableEAlias = encodedTableE;
    private static final int[] encodedTableG = {816630930,
            861760320,
            -589529964,
            -618100048,
            1162460293,
            -333276472,
            -742941545,
            500652826,
            -847528821,
            301628069,
            1366899849,
            -1066398980,
            1975245964,
            1847302871,
            -332682113,
            -1141118286,
            -1893147525,
            625187576,
            -1144320900,
            708487837,
            -1830826867,
            -511509805,
            2017643662,
            -501892339,
            -1762845551,
            -614770010,
            -1302303589,
            -729318678,
            -771375996,
            -191055150,
            -1088037767,
            -1443444014,
            520293530,
            -966538503,
            -2001589117,
            -1086199114,
            800849032,
            -2131477769,
            369532047,
            -2110702947,
            286186646,
            -1589810432,
            2022997130,
            993098435,
            1788451974,
            -343192862,
            1871047798,
            -866747720,
            -463844205,
            915913453,
            1239391360,
            845974220,
            2004429943,
            -1457038620,
            619859074,
            -1371116823,
            -247980903,
            2034637533,
            1479363713,
            -1443398945,
            -1531773830,
            -1302639944,
            1405668496,
            886160082,
            -651879307,
            2076838653,
            -304612232,
            898521800,
            -1798681448,
            -1080296786,
            -2068820867,
            1031621382,
            -104604523,
            1486400212,
            1184689287,
            2014366384,
            -1491088258,
            1088129786};
    private static final int[] encodedTableH = {-2116569374,
            -1982953540,
            -82434363,
            -261359847,
            -1697081628,
            -628967555,
            -1617013029,
            803030819,
            -725395772,
            -1883326613,
            -798689574,
            -587253956,
            -1101027616,
            2114008880,
            739022553,
            -784672955,
            853464779,
            1763452737,
            1002215121,
            -1070790846,
            -1339926808,
            397592413,
            -407890216,
            -1530755237,
            1592202979,
            -1265678563,
            1842161364,
            -173500554,
            -1585432886,
            -1162803374,
            -76564793,
            618313544,
            -1964542233,
            -750139580,
            -526248238,
            1890170682,
            -297236787,
            -1830803666,
            -2019924250,
            296347507,
            -255777073,
            682710790,
            -2147395873,
            462690183,
            -1966709035,
            -1577617633,
            -1223858463,
            670992223,
            -461932858,
            -1142196389,
            1122047682,
            -1793550582,
            665028311,
            1590511463,
            -1170426146,
            -1406814362,
            -2142177592,
            -2026096840,
            -358635821,
            -1970817198,
            -2100058416,
            -1687013569,
            -1339238706,
            -247490724,
            1002821349,
            -1509419243,
            411641558,
            -1691928753,
            559707843,
            -1337542831,
            1031718592,
            2140694334,
            -1108150593,
            -1443182756,
            847484620,
            -1671436479,
            -603179327,
            616548187,
            -1843857700,
            1037240131,
            439420617,
            -1087039720,
            1114207965,
            -1698560184};
    /**
     * Package-visible so that TwitterRequestTokenTask can build the OAuth consumer secret from it.
     */
    static final int[] encodedTableHAlias = encodedTableH;
    private static final int[] encodedTableJ = {2139368530,
            404067541,
            -154076090,
            1725338662,
            514055255,
            -1685171035,
            -1874285489,
            -1649871770,
            1010977860,
            -1886428110,
            1637280841,
            1881490573,
            -671687600,
            -185944972,
            -992261024,
            -272776086,
            -1159386005,
            -268188571,
            -1921348518,
            1947382881,
            1248222282,
            -1813560224,
            1358453838,
            773637165,
            1984633958,
            -432241489,
            -1268458407,
            1930036253,
            -504165293,
            1563800749,
            -1014293410,
            -266288042,
            1980136529,
            -841550731,
            -408499136,
            -1257282470,
            -599024541,
            -689785748,
            919915618,
            -1504635801,
            -2143024035,
            1448309866,
            1394216011,
            1739637852,
            -1961157560,
            -949472143,
            -1001673637,
            -1081400233,
            -1231729563,
            -1621793675,
            903466087,
            1106949211,
            -1816126367,
            -1898040218,
            343641192,
            -1553890191,
            -174011300,
            632353825,
            -359338922,
            1889907872,
            -180822971,
            -417999828,
            1345629249,
            -1385917269,
            1038466132,
            -2128165803,
            -1949184957,
            -1168276365,
            -221762455,
            -838245270,
            647302229,
            1662964826,
            725036108,
            2020537452,
            -1515762600,
            -153877409,
            885963853,
            -465697690,
            1702829162,
            1404572772,
            1345031239,
            -574495628,
            -698954657,
            -687037338,
            -1506296766,
            707736679,
            1997020260,
            463365153};
    private static final int[] encodedTableK = {1610925550,
            -967378459,
            -212642309,
            -825558531,
            -1455716890,
            352782771,
            1340450304,
            1055893932,
            1749276158,
            -860153402,
            -1721641479,
            -2070525519,
            1660835301,
            1931426237,
            -1761004043,
            -1572505162,
            -656398856,
            1267689907,
            -2061314572,
            -2133919315,
            1508480484,
            852482502,
            -1536424467,
            -2085803606,
            -1030633985,
            -1118766652,
            -1151343128,
            -428582542,
            -1907481113,
            2079271362,
            1350034938,
            -1608316500,
            2086540791,
            -462272015,
            669566448,
            -1472407107,
            1435440617,
            1553070455,
            406251009,
            539539962,
            663143907,
            -1866126931,
            -504232470,
            979552691,
            -519424516,
            -500745782,
            -2014186001,
            791927203,
            1420973554,
            -136279677,
            2023249395,
            -606549509,
            -1190537749,
            578865581,
            946509297,
            -2044597829,
            -1055558164,
            1003276721,
            -258693642,
            -660313661,
            -503073283,
            -794945107};
    private static final int[] encodedTableKAlias = encodedTableK;

    /**
     * Replaced with a new client each time TwitterRequestTokenTask runs.
     */
    Twitter twitter;
    /**
     * Set by TwitterRequestTokenTask on success. A failed fetch leaves the previous value in
     * place.
     */
    RequestToken requestToken;
    /**
     * Set together with requestToken and loaded by openAuthorizationPage. It holds the
     * authenticate endpoint with the request token as the oauth_token query parameter.
     */
    String authorizationUrl;
    /**
     * Set true once a request token and authorization URL were fetched, not when the user has
     * authorized. It goes back to false on reset and at the start of every fetch.
     */
    Boolean requestTokenReady = false;
    /**
     * Stored here for subclasses and for the same-package token tasks. It is not used elsewhere in
     * this class.
     */
    LoginCallback callback;

    /**
     * The one-argument form requires the Context to implement LoginCallback, or the cast throws
     * ClassCastException.
     */
    public TwitterAuthProvider(Context context) {
        this(context, (LoginCallback) context);
    }

    public TwitterAuthProvider(Context context, LoginCallback callback) {
        super(context);
        this.callback = callback;
        this.requestTokenReady = false;
        // The fetch starts during construction, so by the time the provider is used the page may
        // already have loaded. Network work begins as soon as the object exists.
        this.fetchRequestToken();
    }

    @Override
    protected String getCallbackUrl() {
        // The callback URL is built from the int table by IntPairStringBuilder.buildString. The
        // request-token fetch passes it to Twitter, and it is also the URL whose arrival
        // onCallbackUrl receives.
        return IntPairStringBuilder.buildString(
                encodedTableKAlias,
                31,
                1507,
                2487);
    }

    /**
     * Each call creates a new task. Nothing stops two fetches from overlapping, and the one that
     * finishes last leaves its values in the shared fields.
     */
    private void fetchRequestToken() {
        TwitterRequestTokenTask task = new TwitterRequestTokenTask(this);
        task.executeCompat();
    }

    /**
     * The value can only be true after deliverResult has run for a successful fetch.
     */
    public Boolean isRequestTokenReady() {
        return this.requestTokenReady;
    }

    /**
     * Used by the token tasks to reach the app's repository. The Context must be an Activity whose
     * Application is a DiggApplication.
     */
    final DiggApplication getDiggApplication() {
        return (DiggApplication) ((Activity) this.context).getApplication();
    }

    /**
     * The exchange of the callback URL for an access token runs in a separate task, so it stays
     * off the caller's path.
     */
    private void completeAuthentication(String callbackUrl) {
        OAuthTokenTask task = new OAuthTokenTask(this, callbackUrl);
        task.executeCompat();
    }

    @Override
    protected void onCallbackUrl(String callbackUrl) {
        // This hook receives the callback URL from the web login flow. The URL is forwarded
        // unchanged.
        completeAuthentication(callbackUrl);
    }

    /**
     * Views are created on first use. authorizationUrl is set by TwitterRequestTokenTask, which
     * calls this after a successful fetch; startLogin calls it again.
     */
    public void openAuthorizationPage() {
        // initViews runs only while webView is null, so later calls reuse the same view.
        if (webView == null) {
            initViews();
        }
        // Call this only when isRequestTokenReady() is true, because authorizationUrl is assigned
        // only by a successful fetch.
        webView.loadUrl(authorizationUrl);
    }

    @Override
    protected void onLoginSuccess() {
    }

    /**
     * Fetches a new request token to replace the old one. isRequestTokenReady() returns false until
     * the new fetch succeeds.
     */
    public void reset() {
        // The flag is cleared here as well as in the task's onPreExecute, so it reads false as
        // soon as reset returns.
        this.requestTokenReady = false;
        this.fetchRequestToken();
    }

    /**
     * Loads the authorization page for the fetched request token and shows the login view.
     */
    public void startLogin() {
        // The page is loaded before the view is shown. A successful fetch may already have loaded
        // it, so this reloads the same URL.
        openAuthorizationPage();
        showImmediately();
    }

    /**
     * Drops the web view's Twitter session and starts over with a new request token.
     */
    public void logOut() {
        // removeAllCookie clears every cookie in the app's shared WebView CookieManager, not only
        // Twitter's.
        CookieManager.getInstance().removeAllCookie();
        reset();
    }
}
