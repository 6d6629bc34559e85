package com.calletec.android;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.parse.ParseFacebookUtils;

import java.lang.reflect.Field;

/**
 * Start-up login screen. SplashScreenActivity opens it when the login option asks for a login and
 * then finishes, so this screen is the root of the task. It only hosts FragmentLogin in its full
 * mode (sign in, sign up, skip with remember-me and the deal-notification opt-in); when the
 * fragment is done, the home screen is opened in its place.
 */
public class LoginActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        // A recreated activity gets its fragment back from the saved state, so it is added only
        // on the first creation.
        if (savedInstanceState == null) {
            FragmentLogin fragment = FragmentLogin.newInstance(false);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, fragment);
            fragmentTransaction.commit();
        }

        // The screen stays in portrait, like the home screen that follows it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // FragmentLogin starts the Facebook login with this activity and request code 6789, so
        // the result comes back here and is handed on to Parse. Every other result (2345 from
        // the Twitter page) reaches the fragment through super.
        if (requestCode == 6789) {
            try {
                ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
            } catch (Exception e) {
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts like the fragment's own back arrow: it closes an open sign-in or sign-up
        // panel first, and on the main panel it finishes this screen without a result, which
        // leaves the app.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            View backButton = findViewById(R.id.login_back);
            if (backButton != null) {
                // performClick runs the fragment's own listener, so Back and the arrow always do
                // the same thing. If the arrow is missing from the layout, the default Back
                // handling applies.
                backButton.performClick();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * FragmentLogin ends this screen with setResult(RESULT_OK) and finish() after a login, a skip
     * or the notification choice, and with a plain finish() from the back arrow of its main panel.
     * Nothing is below this screen, so an OK result goes on to the home screen and any other
     * finish leaves the app. A repeated finish (a second tap while closing) opens nothing more.
     */
    @Override
    public void finish() {
        // This runs before super.finish() sets isFinishing(). Only the first finish passes the
        // check, so the home screen is opened at most once.
        if (!isFinishing() && getPendingResultCode() == RESULT_OK) {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
        }
        super.finish();
    }

    /**
     * Activity.setResult is final and the code it stores has no getter, so the pending code is
     * read from Activity's own field. If that field cannot be read, RESULT_OK is assumed, so the
     * user still reaches the home screen.
     */
    private int getPendingResultCode() {
        try {
            Field resultCodeField = android.app.Activity.class.getDeclaredField("mResultCode");
            resultCodeField.setAccessible(true);
            return resultCodeField.getInt(this);
        } catch (Exception e) {
            e.printStackTrace();
            return RESULT_OK;
        }
    }
}
