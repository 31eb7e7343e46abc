/*
 * Activity that signs a Google account in to the app's back end. onCreate checks Google Play
 * services and opens the account picker with request code 2. A picked account goes to
 * authenticateAccount, which starts a GoogleAuthTask. That task calls back into
 * fetchGoogleAuthResult through the static fetchAuthResult bridge. fetchGoogleAuthResult gets an
 * OAuth token for the profile and email scopes and loads the user info through GoogleApi, retrying
 * once after invalidating a rejected token. It also looks up the token's lifetime. When Google
 * needs user consent, it starts the recovery intent with request code 1, whose result comes back
 * through onActivityResult to the same authenticateAccount path. Any result other than RESULT_OK
 * ends the activity.
 */
package com.oblato.auth;

import android.accounts.AccountManager;
import android.accounts.AccountsException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.oblato.activities.BaseToolbarActivity;
import com.oblato.api.crypto.IntPairStringBuilder;
import com.oblato.friendapis.GoogleApi;
import com.oblato.friendapis.HttpStatusException;
import com.oblato.friendapis.UnauthorizedException;
import com.oblato.friendapis.model.GoogleAccessToken;
import com.oblato.friendapis.model.GoogleTokenInfo;
import com.oblato.friendapis.model.GoogleUserInfo;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class GoogleAuthActivity extends BaseToolbarActivity {

    private static final int[] encodedTableA = {-1669335285,
            2061755986,
            -1631738094,
            272094681,
            296843027,
            -1471326745,
            -1826855136,
            -1997253212,
            817444618,
            -1372195307,
            -1881299178,
            1568081396,
            -2037156063,
            1447228882,
            2057144093,
            -644700700,
            1698871066,
            1318319596,
            -1673382130,
            1516504481,
            482649873,
            1224812067,
            1262737186,
            1277367778,
            -1127016705,
            1221080492,
            2008172311,
            1027663374,
            1013917445,
            -1713007187,
            1937667838,
            -302078491,
            270415636,
            -2034215404,
            -1187158270,
            454391219,
            895760149,
            -2075965919,
            -1834043624,
            1886090719,
            -247875834,
            856917408,
            2039604996,
            1863808488,
            -482822391,
            -17988134,
            814614272,
            1134618089,
            413783824,
            -211511780,
            1865013005,
            2146362854,
            607135491,
            -1283312216,
            -1071012099,
            1461282269,
            -472828133,
            -2025150948,
            753071879,
            1427187116,
            571983628,
            -1545046502,
            522299164,
            885528038,
            1706112793,
            399988177,
            -501328093,
            -1327102484,
            -1406957823,
            1522705837,
            2042459935,
            -965126626,
            1584162590,
            -1077488164,
            -128325873,
            -1994484261,
            713553672,
            944018859};
    private static final int[] encodedTableB = {-1233951380,
            -1760172058,
            1256117589,
            -619862185,
            934671729,
            1844692922,
            844039524,
            -684525692,
            2127373674,
            -886507655,
            697636207,
            -1367857262,
            885646693,
            1600059254,
            908191062,
            -2013038770,
            -1816885935,
            -1875712126,
            1149121876,
            -721893497,
            1769391449,
            916797313,
            549930355,
            -2021709954,
            -65473173,
            -617289785,
            1287652696,
            -1995368630,
            -398576289,
            -1069840454,
            1716606305,
            -864266431,
            -2044230304,
            -366512184,
            1973495144,
            682002309,
            -1693366960,
            -1718937791,
            1905710441,
            630020035,
            -1243671204,
            1527179070,
            -597424782,
            1896228809,
            2101519699,
            1485580103,
            1896830317,
            542918586,
            1731159390,
            693872516,
            -1402690217,
            1652639560,
            1891865966,
            -1656203332,
            -1897015971,
            -2071537802,
            -924228262,
            871319382,
            748754267,
            -2102335609,
            903886182,
            -761231433,
            1489683810,
            -1699264642,
            -1133496985,
            -1436641407,
            -1324227229,
            711120781,
            -586283694,
            -365918389,
            -1231846028,
            -98072657,
            1352066416,
            1324812165,
            352154997,
            -254548083,
            -605788810,
            -1732827263};
    private static final int[] encodedTableBAlias = encodedTableB;
    private static final int[] encodedTableD = {390329567,
            976879475,
            -1530862387,
            -808751280,
            2130302154,
            -865525970,
            1280664789,
            1425526529,
            -787999532,
            -700162228,
            1708917963,
            2140815190,
            -1784425261,
            763797273,
            1047430364,
            -903631101,
            -728918819,
            1457168223,
            -446794544,
            -730939632,
            -70028078,
            1196695387,
            869823688,
            -700825825,
            1194009814,
            -864014567,
            1772582095,
            -247689393,
            -1169824562,
            742944554,
            -2090359590,
            -1533100233,
            -1292819255,
            478355243,
            1571112158,
            -1638662353,
            1251804376,
            554532595,
            -872258356,
            -1450111168,
            1678349521,
            -520044710,
            -49113897,
            -376148175,
            2026595545,
            -504062174,
            -357649189,
            1657945875};
    private static final int[] encodedTableE = {-1103643976,
            -605656237,
            571378354,
            -1304372459,
            -2050659667,
            288013062,
            -1363625284,
            -929916196,
            -1151472972,
            -823756046,
            489974449,
            -1476244713,
            -1164703061,
            435526346,
            -700380500,
            -1142146235,
            -1222751563,
            -533349679,
            -145208649,
            -1861338332,
            1164081834,
            -1392309567,
            -1024611654,
            1522260728,
            555268776,
            1450437396,
            1658755773,
            -1187452139,
            1362336432,
            -7025940,
            1493547694,
            1636707108,
            1344821950,
            1266547422,
            -1324471641,
            -2074723576,
            539491001,
            1828817665,
            -655234378,
            -1828275466,
            -1759925581,
            -1723544844,
            -1158124887,
            -1440089317,
            -1661990225,
            -1641248045,
            -306550085,
            2111830825};
    private static final int[] encodedTableEAlias = encodedTableE;

    // Lets GoogleAuthTask call the private fetch method.
    static GoogleAuthResult fetchAuthResult(GoogleAuthActivity activity, String accountName) throws AccountsException {
        return activity.fetchGoogleAuthResult(accountName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If Play services are missing or unusable the activity finishes at once, and the account
        // picker never opens.
        int err = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (err != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(err, this, -1);
            finish();
        } else {
            // The picker only offers accounts of type "com.google". The true argument makes it
            // prompt every time, even when only one account exists.
            Intent chooseAccountIntent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
            startActivityForResult(chooseAccountIntent, 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result that is not RESULT_OK ends the activity, from either request code. This
        // covers a cancelled picker or a refused consent screen.
        if (resultCode != Activity.RESULT_OK) {
            finish();
        } else {
            switch (requestCode) {

                // Request code 1 is the consent intent started from fetchGoogleAuthResult, and
                // code 2 is the account picker from onCreate. Both carry the account name under
                // KEY_ACCOUNT_NAME and restart authentication the same way.
                case 1:
                    authenticateAccount(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                    break;

                case 2:
                    authenticateAccount(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                    break;
            }
        }
    }

    /**
     * Each call builds a new task, so the consent path (code 1) runs the whole fetch and back-end
     * sign-in again.
     */
    public void authenticateAccount(String accountName) {
        GoogleAuthTask task = new GoogleAuthTask(this, accountName);
        task.executeCompat();
    }

    private GoogleAuthResult fetchGoogleAuthResult(String accountName) throws AccountsException {
        try {
            // GoogleAuthUtil expects "oauth2:" followed by space-separated scope URLs. The leading
            // space on the second URL is the separator.
            String scope = "oauth2:" + "https://www.googleapis.com/auth/userinfo.profile" + " https://www.googleapis.com/auth/userinfo.email";

            // This blocking call does network I/O. It is reached only from
            // GoogleAuthTask.authenticateInBackground through fetchAuthResult.
            String accessToken = GoogleAuthUtil.getToken(this, accountName, scope);

            // Both GoogleApi constructor arguments are built from the int tables by
            // IntPairStringBuilder.buildString, with the counts and number pairs given here.
            GoogleApi googleApi = new GoogleApi(IntPairStringBuilder.buildString(encodedTableBAlias, 39, 1360, 1923), IntPairStringBuilder.buildString(encodedTableEAlias, 24, 2727, 2813));
            googleApi.setAccessToken(accessToken);

            GoogleUserInfo userInfo;

            // Only an UnauthorizedException triggers the retry. The cached token is invalidated
            // first, so that getToken returns a new one and not the same rejected token. The retry
            // happens once; a second failure is not caught here and leaves the outer try.
            try {
                userInfo = googleApi.getUserInfo();
            } catch (UnauthorizedException unauthorizedException) {
                // Http response unauthorized, try to refresh the access token

                GoogleAuthUtil.invalidateToken(this, accessToken);

                accessToken = GoogleAuthUtil.getToken(this, accountName, scope);
                googleApi.setAccessToken(accessToken);
                userInfo = googleApi.getUserInfo();
            }

            // This is the fallback lifetime in seconds, used when the token-info lookup throws
            // HttpStatusException or returns a blank value.
            String expiresIn = String.valueOf(3599);

            try {
                GoogleTokenInfo googleTokenInfo = googleApi.getTokenInfo(accessToken);

                // isNotBlank is false for null, "" and whitespace-only strings. For example,
                // "3600" from the server replaces "3599", while "  " keeps the default.
                if (StringUtils.isNotBlank(googleTokenInfo.getExpiresIn())) {
                    expiresIn = googleTokenInfo.getExpiresIn();
                }
            } catch (HttpStatusException e) {
                // A token-info failure is logged and skipped. Only the lifetime depends on it, and
                // that already has a default.
                Log.w(GoogleAuthActivity.class.getSimpleName(), "An exception occurred while fetching the access token info. Continue.", e);
            }

            // isEmpty is true for null or "", so a user with no display name gets their email as
            // the name sent to the back end.
            if (StringUtils.isEmpty(userInfo.getName())) {
                userInfo.setName(userInfo.getEmail());
            }

            // This is a success
            GoogleAccessToken token = new GoogleAccessToken();
            token.setAccessToken(accessToken);
            token.setExpiresIn(expiresIn);

            // The token carries only the access token and lifetime set above.
            return new GoogleAuthResult(token, userInfo);

        } catch (IOException e) {
            // I/O failures are wrapped so that callers only have to handle AccountsException.
            throw new AccountsException(e);
        } catch (UserRecoverableAuthException userAuthEx) {
            // Consent is needed, so the system's recovery screen opens with request code 1 and
            // this method returns null. The recovery result is handled in onActivityResult. This
            // catch must precede the GoogleAuthException one, because UserRecoverableAuthException
            // is its subclass.
            startActivityForResult(userAuthEx.getIntent(), 1);
            return null;
        } catch (GoogleAuthException fatalException) {
            // A GoogleAuthException that the user cannot recover from is wrapped like the I/O
            // case.
            throw new AccountsException(fatalException);
        } catch (HttpStatusException e) {
            // This catches HTTP errors from getUserInfo, including a failed retry after the token
            // refresh.
            throw new AccountsException(e);
        }
    }

}
