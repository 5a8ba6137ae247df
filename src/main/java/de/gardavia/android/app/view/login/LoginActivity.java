/*
 * Startup and login screen. onResume skips the form when a valid token and a stored username exist
 * and fetches that user directly; otherwise it shows the form, and attemptLogin validates the
 * input and calls login. A successful login fetches the user, and a fetched user leads to push
 * registration. Registration either reuses a stored ID or registers in the background, saves the
 * ID and sends it to the backend when it differs from the user's first device identifier. Every
 * success or failure on that path ends in startupFinished, which opens BodymassActivity once per
 * resume; login and user errors hide progress and show a dialog instead.
 */
package de.gardavia.android.app.view.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caverock.androidsvg.SVGImageView;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.gardavia.android.app.R;
import de.gardavia.android.app.model.BodymassModel;
import de.gardavia.android.app.model.PreferencesBodyMass;
import de.gardavia.android.app.model.User;
import de.gardavia.android.app.service.IGcmRegistrationCallback;
import de.gardavia.android.app.service.INetworkCallback;
import de.gardavia.android.app.service.IServiceCallback;
import de.gardavia.android.app.service.IUserCallback;
import de.gardavia.android.app.service.ServiceManager;
import de.gardavia.android.app.util.PlayServicesHelper;
import de.gardavia.android.app.util.TypefaceCache;
import de.gardavia.android.app.view.BodymassActivity;
import de.gardavia.android.app.view.dialoglayer.DialogHelper;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Checks for valid token and user in local storage. If so, directly redirect to main activity.
 * If not: Build the login view for filling in the credentials.
 *
 */
public class LoginActivity extends Activity implements IServiceCallback, IUserCallback, INetworkCallback, IGcmRegistrationCallback
{
    /**
     * Read from the incoming intent and forwarded unchanged to BodymassActivity.
     */
    public static final String EXTRA_NOTIFICATION_VIEW_ID = "EXTRA_NOTIFICATION_VIEW_ID";

	public static final String TAG = "Bodymass.LoginActivity";

    private EditText 			mTvUser;
    private EditText 			mTvPassword;
    private TextView            mTvPasswordLink;
    private TextView            mTvRegisterText;
    private TextView            mTvRegisterLink;
    private View 				mLoginForm;
    private View 				mProgress;
    private FrameLayout         mLogoContainer;

    /**
     * Stops startupFinished from launching the main activity twice; it is reset in each onResume.
     */
    private boolean             startupFinishedCalled;
    /**
     * Empty when the intent has no extras, and null when extras exist without this key.
     */
    private String              notificationViewId;

    /**
     * Created on first use in registerPushNotifications, or in the background task if it is still
     * null there.
     */
    private GoogleCloudMessaging 	gcm;
    private String 					regid;
    private AtomicInteger 			msgId = new AtomicInteger();
    /**
     * The application context, used for GCM and for looking up the app version.
     */
    private Context 				context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        context = getApplicationContext();

        // Set up the login form.
        mTvUser = (EditText) findViewById(R.id.email);

        mTvPassword = (EditText) findViewById(R.id.password);
        // Any editor action on the password field, such as the done key, submits the form.
        mTvPassword.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
            {
                attemptLogin();
                return true;
            }
        });

        Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                attemptLogin();
            }
        });

        mLoginForm = findViewById(R.id.login_form);
        mProgress = findViewById(R.id.login_progress);

        mTvPasswordLink = (TextView) findViewById(R.id.login_password_link);
        // Adds the underline flag to the existing paint flags so that the text looks like a link.
        mTvPasswordLink.setPaintFlags(mTvPasswordLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTvPasswordLink.setText(getString(R.string.login_forgot_password));
        mTvPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the password reset page in the browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.nutrition-portal.example/lost-password/request"));
                startActivity(browserIntent);
            }
        });

        mTvRegisterText = (TextView) findViewById(R.id.login_register_text);
        mTvRegisterText.setTypeface(TypefaceCache.getFont(this, PreferencesBodyMass.FONT_RALEWAY_EXTRALIGHT));
        mTvRegisterText.setText(getString(R.string.login_register_text));

        mTvRegisterLink = (TextView) findViewById(R.id.login_register_link);
        mTvRegisterLink.setPaintFlags(mTvRegisterLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTvRegisterLink.setText(getString(R.string.login_register_link));
        mTvRegisterLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.nutrition-portal.example/registration"));
                startActivity(browserIntent);
            }
        });

        mLogoContainer = (FrameLayout) findViewById(R.id.login_logo_container);
        // The logo is drawn from an SVG asset inside a view added to the container at runtime.
        SVGImageView svgImageView = new SVGImageView(this);
        svgImageView.setImageAsset("Logo.svg");
        mLogoContainer.addView(svgImageView);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reset flag
        startupFinishedCalled = false;

        // Check for token
        boolean tokenValid = ServiceManager.getInstance(this).isTokenValid();
        User user = BodymassModel.getInstance(this).getUser();

        // All four conditions must hold to skip the form; a stored user with an empty username
        // still sees the login screen.
        if (tokenValid && user != null && user.username != null && !user.username.isEmpty())
        {
            // Token is available and user object exists => no interruption by login screen
            mProgress.setVisibility(View.VISIBLE);
            getUser(user.username);
        }
        else
        {
            // Show login screen
            mLoginForm.setVisibility(View.VISIBLE);
        }

        Bundle extras = getIntent().getExtras();
        if(extras == null) {
            notificationViewId = "";
        } else {
            notificationViewId= extras.getString(EXTRA_NOTIFICATION_VIEW_ID);
        }
    }

    /**
     * Swaps the form and the spinner. From API 13 both views get their final visibility at once,
     * fade their alpha, and have that visibility set again when the fade ends; older versions only
     * toggle visibility.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show)
    {
        // On Honeycomb MR2 we have the ViewPropertyAnimator API, which allows for very easy animations
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mLoginForm.setVisibility(show ? View.GONE : View.VISIBLE);
            mLoginForm.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    mLoginForm.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgress.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        }
        else
        {
            // On Honeycomb MR1 and earlier, we use traditional animation APIs.
            mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    public void attemptLogin()
    {
        // Reset errors
        mTvUser.setError(null);
        mTvPassword.setError(null);

        String email = mTvUser.getText().toString();
        String password = mTvPassword.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Both fields are checked, so with both empty two dialogs are shown and focus goes to the
        // password field, the last one set.
        if (TextUtils.isEmpty(email))
        {
            DialogHelper.showInfo(this, getString(R.string.error_empty_email));
            focusView = mTvUser;
            cancel = true;
        }

        if (TextUtils.isEmpty(password))
        {
            DialogHelper.showInfo(this, getString(R.string.error_empty_password));
            focusView = mTvPassword;
            cancel = true;
        }

        if (cancel)
        {
            // There was an error; don't attempt login and focus the last form field with an error
            focusView.requestFocus();
        }
        else
        {
            // Hide keyboard
            InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(mTvPassword.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

            // Get token from backend
            showProgress(true);
            // The result arrives in callbackServiceSuccess, callbackServiceError or
            // callbackNoNetwork.
            ServiceManager.getInstance(this).login(this, this, email, password);

        }
    }

    @Override
    public void callbackServiceSuccess()
    {
        // After login, the user is fetched by the name typed in the email field.
        getUser(mTvUser.getText().toString());
    }

    @Override
    public void callbackServiceError(String errorMessage, boolean exception)
    {
        showProgress(false);
        DialogHelper.showInfo(this, DialogHelper.buildError(this, errorMessage));
    }

    private void getUser(String username)
    {
        ServiceManager.getInstance(this).getUserByName(this, this, username);
    }

    /**
     * Called on successful retrieval of user object from backend
     */
    @Override
    public void callbackUserSuccess()
    {
        // A fetched user does not finish startup directly; push registration decides when startup
        // continues.
        registerPushNotifications();
    }

    @Override
    public void callbackUserError(String errorMessage, boolean exception)
    {
        showProgress(false);
        DialogHelper.showInfo(this, DialogHelper.buildError(this, errorMessage));
    }

    // GCM Registration for Push Notifications

    private void registerPushNotifications()
    {
        // Check device for google play services
        if (PlayServicesHelper.checkPlayServices(this))
        {
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getGcmRegistrationId(context);

            // An empty ID means no stored registration, or one from another app version, so a new
            // one is requested.
            if (regid.isEmpty()) {
                registerGcmInBackground();
            }
            else {
                startupFinished(); // Startup can be continued
            }
        }
        else
        {
            Log.i(TAG, "No valid Google Play Services APK found.");
            startupFinished(); // Startup can be continued
        }
    }

    @Override
    public void callbackNoNetwork()
    {
        showProgress(false);
        DialogHelper.showInfo(this, getString(R.string.error_general_network));
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getGcmRegistrationId(Context context)
    {
        String registrationId = BodymassModel.getInstance(this).getGcmRegId();

        // No stored ID returns "", which makes the caller register.
        if (registrationId.isEmpty())
        {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        // Check if app was updated; if so, the stored registration ID is discarded
        int registeredVersion = BodymassModel.getInstance(this).getGcmRegIdAppVersion();
        int currentVersion = PlayServicesHelper.getAppVersion(context);

        // An ID stored under another version, e.g. 5 when the app is now 6, is treated as missing
        // so the app registers again.
        if (registeredVersion != currentVersion)
        {
            Log.i(TAG, "App version changed.");
            return "";
        }

        return registrationId;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the model.
     */
    private void registerGcmInBackground()
    {
        // doInBackground does the blocking register call off the main thread; onPostExecute then
        // handles the result on the main thread.
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                String msg = "";

                try
                {
                    if (gcm == null)
                    {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }

                    // On IOException, msg stays "", and onPostExecute lets startup go on without a
                    // registration.
                    regid = gcm.register(PreferencesBodyMass.GCM_SENDER);
                    msg = regid;
                }
                catch (IOException ex)
                {
                }

                return msg;
            }

            @Override
            protected void onPostExecute(String msg)
            {
                if (msg.isEmpty())
                {
                    // Let the app start up
                    startupFinished();
                }
                else
                {
                    // Persist the regID - no need to register again.
                    BodymassModel.getInstance(LoginActivity.this).setGcmRegId(msg);
                    BodymassModel.getInstance(LoginActivity.this).setGcmRegIdAppVersion(PlayServicesHelper.getAppVersion(context));

                    User user = BodymassModel.getInstance(LoginActivity.this).getUser();
                    long userid = user.id;
                    String oldId = "";

                    // With a null or empty identifier array, oldId stays "", so any new non-empty
                    // ID differs from it and is sent.
                    if (user.android_device_identifiers != null && user.android_device_identifiers.length > 0){
                        oldId = user.android_device_identifiers[0];
                    }

                    if(!msg.equals(oldId)){
                        // Send the registration ID to the backend
                        ServiceManager.getInstance(LoginActivity.this).sendGcmRegistrationIdToBackend(
                                LoginActivity.this, Long.toString(userid), msg, LoginActivity.this);
                    }else{
                        // Let the app start up
                        startupFinished();
                    }
                }
            }
        }.execute(null, null, null);
    }

    @Override
    public void callbackGcmRegistrationSuccess()
    {
        startupFinished();
    }

    @Override
    public void callbackGcmRegistrationError(String errorMessage, boolean exception)
    {
        // A failed backend registration does not block startup.
        startupFinished();
    }

    private void startupFinished()
    {
        // Only the first call after a resume starts the main activity.
        if(!startupFinishedCalled){
            // Start tabs activity
            startupFinishedCalled = true;

            Intent intent = new Intent(this, BodymassActivity.class);
            intent.putExtra(EXTRA_NOTIFICATION_VIEW_ID, notificationViewId);
            startActivity(intent);
            // Finishing removes the login screen, so back from the main activity does not return
            // here.
            finish();
        }
    }
}
