/*
 * Signs the user in to the app's back end with the Facebook SDK's current access token.
 * loginWithCurrentToken reads the token, stores it in the accessToken field and starts a
 * FacebookAuthTask. That task reads the field back and reports to the Context, which must be an
 * Activity that implements FacebookAuthCallback. The provider keeps no result state beyond that
 * token. signOut only logs out of the Facebook SDK; it does not touch the app's back end.
 */
package com.oblato.auth;

import android.app.Activity;
import android.content.Context;

import com.oblato.DiggApplication;
import com.oblato.api.crypto.IntPairStringBuilder;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.lang.ref.WeakReference;

public class FacebookAuthProvider extends BaseAuthProvider {
    String accessToken;
    private final String providerName = "FBAuthProvider";

    private WeakReference<FacebookAuthCallback> listenerRef;

    private String appId;

    private static final int[] encodedTableD = {-642164955,
            -1858498753,
            1471371048,
            1015799566,
            1910810413,
            -1331396850,
            -767187159,
            1256136455,
            2018817843,
            837918476,
            -945387730,
            1498906386,
            1782277938,
            -1593147641,
            -75765974,
            -246853875,
            -1130080464,
            2095587089,
            1017235247,
            1323482885,
            994973478,
            435638028,
            1793775409,
            626630417,
            -1340610772,
            758632206,
            -130173145,
            -773390587,
            1072084779,
            1275985680};
    private static final int[] encodedTableE = {-681211002,
            -1292104291,
            -1450816628,
            -136098456,
            -339379326,
            482520414,
            2104105870,
            501255526,
            1877855117,
            931020136,
            -216839281,
            1120865642,
            1194765195,
            -113173147,
            -786203767,
            -1370981019,
            -923927664,
            -1077768854,
            -196789368,
            535002463,
            1386441604,
            -549905049,
            1856854917,
            1904831845,
            1972640650,
            1662983531,
            -487556221,
            -2011742879,
            -1769780345,
            -2107560597};
    private static final int[] encodedTableEAlias = encodedTableE;

    /**
     * The cast throws ClassCastException unless the Context implements FacebookAuthCallback. appId
     * is built once here from the int table by IntPairStringBuilder.buildString, using the count
     * and the two numbers passed in.
     */
    public FacebookAuthProvider(Context context) {
        super(context);
        this.listenerRef = new WeakReference<FacebookAuthCallback>((FacebookAuthCallback) context);
        appId = IntPairStringBuilder.buildString(encodedTableEAlias, 15, 2946, 3430);
    }

    public void signOut() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Package-visible so that FacebookAuthTask can reach the repository. It throws
     * ClassCastException unless the Context is an Activity whose Application is a DiggApplication.
     */
    final DiggApplication getDiggApplication() {
        return (DiggApplication) ((Activity) this.context).getApplication();
    }

    // Starts the authentication process with the given Facebook token
    private void startAuthentication(String accessToken, String accessTokenExpires) {

        // The token has to be stored before the task starts, because FacebookAuthTask reads
        // provider.accessToken and is not passed it.
        this.accessToken = accessToken;
        FacebookAuthTask task = new FacebookAuthTask(this, accessTokenExpires);
        task.executeCompat();
    }

    public void loginWithCurrentToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // getExpires() holds milliseconds and the back end gets whole seconds as a string: 90,500
        // ms / 1000 gives "90", because integer division drops the remainder. A current Facebook
        // token must exist, or getCurrentAccessToken() returns null and this line throws.
        String accessTokenExpires = String.valueOf(accessToken.getExpires().getTime() / 1000);

        startAuthentication(accessToken.getToken(), accessTokenExpires);
    }


}
