/*
 * Onboarding screen that offers Twitter sign-in for the Digg Deeper feature, with its pages held
 * in a ViewFlipper. Tapping the sign-in button starts the auth provider's login and posts a
 * SignInDelayTask. The result comes back through onResult. That method hides the progress bar. On
 * success it saves settings with Digg Deeper enabled and flips to page 1; on failure it logs out
 * and shows an error dialog. Either dismiss button, or Back when no auth dialog is open, finishes
 * the activity.
 */
package com.oblato.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.oblato.activities.preferences.SaveSettingsTask;
import com.oblato.api.model.UserSettings;
import com.oblato.auth.LoginCallback;
import com.oblato.auth.TwitterAuthProvider;
import com.diggreader.R;

public class DiggDeeperOnboarding extends BaseToolbarActivity implements View.OnClickListener, LoginCallback {

    ViewFlipper flipper;
    Button signInTwitterButton;
    Button dismissButton;
    Button dismissButton2;
    Animation slideInLeftAnim;
    Animation slideOutRightAnim;
    Animation slideInRightAnim;
    Animation slideOutLeftAnim;
    ProgressBar progressBar;
    private TwitterAuthProvider authHelper;
    /**
     * Index of the flipper child taken to be on screen. Only showPage changes it, so flipping the
     * ViewFlipper any other way would put the two out of step.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digg_deeper_onboarding);
        // The activity is passed in here; it also implements LoginCallback, which declares
        // onResult.
        authHelper = new TwitterAuthProvider(this);

        progressBar = (ProgressBar)findViewById(R.id.progress);
        flipper = (ViewFlipper)findViewById(R.id.flipper);
        signInTwitterButton = (Button)findViewById(R.id.sign_in_twitter_btn);
        dismissButton = (Button)findViewById(R.id.dismiss);
        dismissButton2 = (Button)findViewById(R.id.dismiss_2);

        slideInLeftAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        slideOutRightAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

        // The right-hand pair comes from app resources, since the platform's android.R.anim offers
        // only slide_in_left and slide_out_right.
        slideInRightAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slideOutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);


        // All four get the same 300 ms duration, so forward and backward flips run at the same
        // speed.
        slideInLeftAnim.setDuration(300);
        slideOutRightAnim.setDuration(300);
        slideInRightAnim.setDuration(300);
        slideOutLeftAnim.setDuration(300);

        signInTwitterButton.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
        dismissButton2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == signInTwitterButton) {
            signInWithTwitter();
        } else if (v == dismissButton || v == dismissButton2) {
            finish();
        }
    }

    private void signInWithTwitter() {
        authHelper.startLogin();
        // Login starts first. The Handler is created on the UI thread, so the task runs on that
        // thread's looper 600 ms later. The task holds a reference to this activity.
        new Handler().postDelayed(new SignInDelayTask(DiggDeeperOnboarding.this), 600);
    }

    public void showPage(int index) {
        // A forward move, such as 0 to 1, slides the new page in from the right. A backward move
        // or the same index uses the left-in and right-out pair. With the same index the loops
        // below do nothing.
        if (currentIndex < index) {
            flipper.setInAnimation(slideInRightAnim);
            flipper.setOutAnimation(slideOutLeftAnim);
        } else {
            flipper.setInAnimation(slideInLeftAnim);
            flipper.setOutAnimation(slideOutRightAnim);
        }

        // flip to next page
        while (currentIndex < index) {
            flipper.showNext();
            currentIndex++;
        }
        // flip to previous page
        while (currentIndex > index) {
            flipper.showPrevious();
            currentIndex--;
        }
    }

    @Override
    public void onResult(Boolean success) {
        progressBar.setVisibility(View.GONE);

        // success is a boxed Boolean, so a null value would throw when unboxed here.
        if (success) {
            saveDiggDeeperSetting();
            showPage(1);
        } else {
            authHelper.logOut();
            // "Twitter" fills the format argument of the login-error string.
            showMessageDialog(getString(R.string.preferences_dialog_login_error, "Twitter"));
        }
    }

    public void saveDiggDeeperSetting() {
        UserSettings settings = new UserSettings();
        settings.setDiggDeeperEnabled(true);

        // Only the Digg Deeper flag is set on a fresh UserSettings, which is passed as a
        // one-element array to a task built with the application object.
        new SaveSettingsTask(getDiggApplication()).executeCompat(new UserSettings[]{settings});
    }

    @Override
    public void onBackPressed() {
        // Back closes an open Twitter auth dialog first, and leaves the screen only when none is
        // showing.
        if (authHelper.isAuthDialogShowing()) {
            authHelper.hide();
        } else {
            finish();
        }
    }

    public void showMessageDialog(String message) {
        // With a null listener, tapping Ok just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ok", null)
                .create()
                .show();
    }
}
