/*
 * Builds the settings screen as a fragment. onCreateView inflates the layout, sets its fonts and
 * colours, chooses which display-mode choices and sections appear from static flags on
 * MyGlobalApp, and wires the buttons. onResume refreshes the user section and the checked radio
 * button from the same global state each time the screen comes back. The chosen mode is kept in
 * mSettingDisplayMode as a code string and is written to MyGlobalApp only when Save is pressed.
 * Clearing history and deleting the account both change lists held by MyGlobalApp; the account
 * case waits until an AsyncTask's GET request returns a JSON status other than 0.
 */
package com.calletec.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentSettings extends Fragment {

    /**
     * Fetched in onCreateView; onResume logs a view_item event through it, so onResume relies on
     * onCreateView having run first.
     */
    private FirebaseAnalytics mFirebaseAnalytics ;

    TextView mGeneralModeTextView;
    TextView mUserModeTextView;
    TextView mUserEditMeButton;
    TextView mUserDeleteMeButton;
    LinearLayout mRefineMenuLayout;
    LinearLayout mSettingsUserContainer;
    private ImageView mBackButton;
    private ImageView mSaveButton;
    LinearLayout mSsettingsMainContainer;
    LinearLayout mSettingsDisplayContainer;

    private RadioGroup radioDisplayGroup;

    TextView mSettingTitle;
    TextView mSettingDisplayModeTextView;

    /**
     * Display mode code: "3" is ribbon, "2" is wheel, and the radio listener writes "1" for grid.
     * onResume loads it from MyGlobalApp, and only the Save button copies it back.
     */
    String mSettingDisplayMode;
    TextView mClearHistoryButton;

    private ImageView mLogoutButton;
    private ImageView mContactAdminButton;
    private ImageView mDealAlertButton;
    ProgressBar mProgressbar;

    AlertDialog internetConnectionAlertDialog;

    // Save the SharedPreferences instance
    SharedPreferences mGlobalPrefs;

    /**
     * Set to true only when the tracker id resource exists, is non-empty and is not the one
     * literal excluded below. The back and save buttons and onResume check this flag before using
     * mTracker, while the other buttons check mTracker for null instead.
     */
    private boolean mEnableGoogleAnalytics		= false;
    private Tracker mTracker					= null;

    boolean isRetrievingData	= false;
    String mDataRetrievedURL;

    // For global dynamic message delivery
    private Handler mGlobalDataHandler = new Handler();

    private Runnable mHideProgressUpdateTask = new Runnable() {
        public void run() {
            mProgressbar.setVisibility(View.INVISIBLE);
        }
    };

    LayoutInflater mGlobalInflater;

    /**
     * Takes no arguments and puts nothing in a Bundle; all setup happens in onCreateView and
     * onResume.
     */
    public static FragmentSettings newInstance() {
        FragmentSettings fragment = new FragmentSettings();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Every view reference and listener used later is assigned here, so the other methods and the
     * deletion task assume this has already run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v =
                inflater.inflate(R.layout.profile_settings,
                        container, false);

        /*--- Tracker for Google analytics ---*/
        int cmnId			= IP_Methods.getResId(getActivity(), "string", "ga_trackingId");
        // The tracker is looked up only when the resource id is positive, and only then is the
        // string read.
        if (cmnId > 0) {
            String		trackerID	= getActivity().getApplication().getResources().getString(cmnId);
            if (trackerID != null && trackerID.length() > 0 && !trackerID.equalsIgnoreCase("UA-00000000-0")) {
                mEnableGoogleAnalytics	= true;
                MyGlobalApp application		= (MyGlobalApp) getActivity().getApplication();
                mTracker					= application.getTracker(MyGlobalApp.TrackerName.APP_TRACKER);
            }
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // Get the global preferences
        mGlobalPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);

        // Initiate the alertDialog
        internetConnectionAlertDialog =
                new AlertDialog.Builder(getActivity())
                        .setTitle("Network Connection Required")
                        .setMessage("Ensure that airplane mode is turned off or Wi-Fi is enabled.")
                        .setIcon(R.drawable.ic_bullet_key_permission)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create();

        // Figure out how big the screen is
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mGlobalInflater	= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        mProgressbar	= (ProgressBar) v.findViewById(R.id.progressbar_large);
        mProgressbar.setVisibility(View.INVISIBLE);


        /*-------------------------------------------*/
        /*---setup the menu backgound color---*/
        /*-------------------------------------------*/
        mRefineMenuLayout	= (LinearLayout) v.findViewById(R.id.refineMenuLayout);
        // A colour string that Color.parseColor rejects is caught and ignored, so the layout keeps
        // the background from its XML.
        if (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length() > 0) {
            try {
                mRefineMenuLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
            } catch (Exception e) {
            }
        }

        // Consume clicks so they don't reach the views behind the menu
        mRefineMenuLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });


        // Load the views
        mSsettingsMainContainer = v.findViewById(R.id.settings_container);

        // The display-mode section is shown or hidden below, depending on how many modes are
        // enabled.
        mSettingsDisplayContainer = (LinearLayout) v.findViewById(R.id.settings_display_container);

        mSettingTitle = v.findViewById(R.id.profile_setting_title);
        mSettingDisplayModeTextView = v.findViewById(R.id.profile_setting_display_mode);
        mSettingTitle.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        mSettingDisplayModeTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

        mBackButton = v.findViewById(R.id.profile_setting_back);
        mSaveButton = v.findViewById(R.id.profile_setting_save);


        radioDisplayGroup = (RadioGroup) v.findViewById(R.id.radioDisplayMode);
        RadioButton radioRibbonButton = (RadioButton) v.findViewById(R.id.radioRibbon);
        RadioButton radioWheelButton = (RadioButton) v.findViewById(R.id.radioWheel);
        RadioButton radioGridButton = (RadioButton) v.findViewById(R.id.radioGrid);

        radioRibbonButton.setTypeface(MyGlobalApp.mOpenSanstf);
        radioWheelButton.setTypeface(MyGlobalApp.mOpenSanstf);
        radioGridButton.setTypeface(MyGlobalApp.mOpenSanstf);

        // Counts the radio buttons left visible. The count stays 0 when
        // SETTING_ENABLE_USER_DISPLAY is false, and in that case the buttons keep their layout
        // visibility.
        int mNumDisplayModes = 0;

        // Example: wheel and grid enabled with ribbon off gives a count of 2 and the section is
        // shown; grid alone gives 1 and the section is hidden, since a single choice is not
        // offered.
        if (MyGlobalApp.SETTING_ENABLE_USER_DISPLAY) {
            if (MyGlobalApp.SETTING_ENABLE_USER_WHEEL) {
                radioWheelButton.setVisibility(View.VISIBLE);
                mNumDisplayModes++;
            } else {
                radioWheelButton.setVisibility(View.GONE);
            }

            if (MyGlobalApp.SETTING_ENABLE_USER_GRID) {
                radioGridButton.setVisibility(View.VISIBLE);
                mNumDisplayModes++;
            } else {
                radioGridButton.setVisibility(View.GONE);
            }

            if (MyGlobalApp.SETTING_ENABLE_USER_RIBBON) {
                radioRibbonButton.setVisibility(View.VISIBLE);
                mNumDisplayModes++;
            } else {
                radioRibbonButton.setVisibility(View.GONE);
            }
        }


        if (mNumDisplayModes > 1) {
            mSettingsDisplayContainer.setVisibility(View.VISIBLE);
        } else {
            mSettingsDisplayContainer.setVisibility(View.GONE);
        }




        // The listener only updates the local field. Nothing reaches MyGlobalApp until Save is
        // pressed.
        radioDisplayGroup.setOnCheckedChangeListener(

                new RadioGroup.OnCheckedChangeListener() {

                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {

                        // Any id other than ribbon or wheel, which here means grid, maps to "1".
                        if (checkedId == R.id.radioRibbon) {

                            mSettingDisplayMode = "3";

                        } else if (checkedId == R.id.radioWheel) {

                            mSettingDisplayMode = "2";

                        } else {

                            mSettingDisplayMode = "1";
                        }
                    }
                });



        // Load the views
        mGeneralModeTextView = (TextView) v.findViewById(R.id.profile_general_mode);
        mGeneralModeTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

        mClearHistoryButton = (TextView) v.findViewById(R.id.clear_search_button);
        mClearHistoryButton.setTypeface(MyGlobalApp.mOpenSansBoldtf);


        // Load the views
        mSettingsUserContainer = v.findViewById(R.id.settings_user_container);

        mUserModeTextView = (TextView) v.findViewById(R.id.profile_setting_user_mode);
        mUserModeTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        mUserEditMeButton	= (TextView) v.findViewById(R.id.user_edit_button);
        mUserDeleteMeButton = (TextView) v.findViewById(R.id.user_delete_button);
        mUserEditMeButton.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        mUserDeleteMeButton.setTypeface(MyGlobalApp.mOpenSansBoldtf);


        // Back finishes the activity without copying mSettingDisplayMode, so a radio choice made
        // on this screen is dropped.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mEnableGoogleAnalytics) {
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Button Category").setAction("Click").setLabel("Go Back").build());
                }
                mProgressbar.setVisibility(View.INVISIBLE);
                getActivity().finish();
            }
        });

        // Save copies the local mode code into MyGlobalApp, calls setSetting_DisplayMode and then
        // finishes the activity.
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mEnableGoogleAnalytics) {
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Button Category").setAction("Click").setLabel("Save").build());
                }
                mProgressbar.setVisibility(View.INVISIBLE);
                MyGlobalApp.SETTING_SHORTCUT_DISPLAY_MODE	= mSettingDisplayMode;
                MyGlobalApp.setSetting_DisplayMode();
                getActivity().finish();
            }
        });


        mClearHistoryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (mTracker != null) {
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Button").setAction("Click").setLabel("Clear History").build());
                }
                // The loop walks from the end, so remove(i) shifts only entries that were already
                // checked. Example: with 3 entries, removing index 2 and then index 0 never skips
                // an entry.
                for (int i=MyGlobalApp.mImprintSearchHistoryList.size() - 1; i >= 0; i--) {
                    if (MyGlobalApp.mImprintSearchHistoryList.get(i).getUserID() == MyGlobalApp.mLoginGlobalUser.getUserID())
                        MyGlobalApp.mImprintSearchHistoryList.remove(i);
                }
                // The filtered list is passed back even when nothing was removed.
                MyGlobalApp.setSearchHistoryList(MyGlobalApp.mImprintSearchHistoryList);

                // The confirmation dialog is skipped while the activity is finishing, because
                // showing it then would need a window that is going away.
                if (!getActivity().isFinishing()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setMessage("History is cleared successfully!");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
        });

        mUserEditMeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mTracker != null) {
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Button").setAction("Click").setLabel("Edit Me").build());
                }

                Intent		profileIntent		= new Intent(getActivity(), EditProfileActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if EditProfileActivity is already in the task, the
                // activities above it are closed instead of a second copy being stacked.
                profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(profileIntent);
            }
        });

        mUserDeleteMeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mTracker != null) {
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Button").setAction("Click").setLabel("Delete Me").build());
                }
                if (!getActivity().isFinishing()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Confirm Deletion");
                    alertDialog.setMessage("Are you sure to delete your account? By deleting you will lose your favorites, coupons, and deals. Any reviews or images you may have posted will be anonymised. Kindly note that your account will not be recoverable once deleted");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Delete Me", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The request is built and sent only for a positive user id; otherwise
                            // "Delete Me" just closes the dialog.
                            if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0) {
                                // Locale.US keeps the %d numbers in ASCII digits. Example: pub id,
                                // app id and user id go in that order, followed by the search key
                                // and the user's login token.
                                String				loginURL	= String.format(Locale.US, "%s?action=remove-user&pubid=%d&appid=%d&userid=%d&key=%s&token=%s",
                                        "https://sso.example/api/sso/user.php",
                                        MyGlobalApp.PUB_ID,
                                        MyGlobalApp.APP_ID,
                                        MyGlobalApp.mLoginGlobalUser.getUserID(),
                                        MyGlobalApp.mDealSearchKey,
                                        MyGlobalApp.mLoginGlobalUser.getLoginToken());
                                // The result is handled in the task's onPostExecute, not here;
                                // this click returns as soon as execute is called.
                                mUserDeletionTask		userTaskForCoupons = new mUserDeletionTask();
                                userTaskForCoupons.execute(loginURL);
                            }
                            // Runs whether or not a request was sent.
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
        });


        // Check the network status and show the alert if needed
        if (!checkInternetConnection()) {
            // The isShowing check stops the same dialog from being shown twice. Any exception from
            // show is swallowed, so a network failure never stops the view from being returned.
            try {
                if (!internetConnectionAlertDialog.isShowing() && !getActivity().isFinishing()) {
                    internetConnectionAlertDialog.show();
                }
            } catch (Exception e) {
            }
            mProgressbar.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs each time the fragment comes back into view, so a login or logout made on another
     * screen is reflected here.
     */
    @Override
    public void onResume() {
        try {
            // A user id of 0 hides the edit and delete section.
            if (MyGlobalApp.mLoginGlobalUser.getUserID() == 0) {
                mSettingsUserContainer.setVisibility(View.GONE);
            } else {
                mSettingsUserContainer.setVisibility(View.VISIBLE);
            }

            mSettingDisplayMode	= MyGlobalApp.SETTING_SHORTCUT_DISPLAY_MODE;

            // Example: a stored "2" checks the wheel button, and "7" or "1" checks grid. When
            // check changes the selection, the listener above rewrites mSettingDisplayMode to
            // match that button.
            if (mSettingDisplayMode.equals("3"))
                radioDisplayGroup.check(R.id.radioRibbon);
            else if (mSettingDisplayMode.equals("2"))
                radioDisplayGroup.check(R.id.radioWheel);
            else
                radioDisplayGroup.check(R.id.radioGrid);

            // Logged to Firebase on every resume, so returning to this screen from another one
            // counts again.
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "SettingsActivity");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

            if (mEnableGoogleAnalytics) {
                mTracker.setScreenName("SettingsActivity");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }

        } catch (Exception e) {

        }

        super.onResume();



    }


    // Used to check if the network is connected.
    private boolean checkInternetConnection() {
        // Returns true only when an active network exists and reports both available and
        // connected; a null active network gives false.
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // ARE WE CONNECTED TO THE NET
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    // Task for the user deletion request
    private class mUserDeletionTask extends AsyncTask<String, Void, JSONObject> {
        // Host captured when the task is created, so logout still reaches it after the fragment has left.
        private final Activity mHostActivity = getActivity();
        /**
         * The deletion request runs off the main thread. doInBackground receives the URL built in
         * the Delete Me handler, and onPostExecute updates the global lists and the UI on the main
         * thread.
         */
        @Override
        protected JSONObject doInBackground(String... URL) {
            String data = null;
            try {
                // Make an HTTP GET request to the web service.
                HttpURLConnection httpcon = (HttpURLConnection) ((new URL(URL[0]).openConnection()));
                // The same MyGlobalApp timeout is used for both connecting and reading.
                httpcon.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
                httpcon.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
                httpcon.setRequestMethod("GET");
                httpcon.connect();
                // Read the JSON response
                data = IP_Methods.convertStreamToString(httpcon.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
                // Any failure, such as a network error, an error status that makes getInputStream
                // throw, or a body that is not JSON, ends in the catch and returns null.
                return new JSONObject(data);
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObj) {
            int						returnStatus;

            // A null result returns at once, so no dialog appears and no list is changed.
            if (jsonObj == null) {
                return;
            }
            try {
                returnStatus	= jsonObj.getInt("status");
                // The "errors" array is read before the status is checked. A reply without it goes
                // to the empty catch, so nothing is cleared even when the status is non-zero.
                JSONArray jsonArray		= jsonObj.getJSONArray("errors");

                // Status 0 counts as failure, and only the first message in "errors" is shown.
                if (returnStatus == 0) {
                    if (!getActivity().isFinishing()) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        alertDialog.setTitle("Delete Error");
                        alertDialog.setMessage(jsonArray.getString(0));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                } else {
                    // Delete all user favorites and search history
                    if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0) {
                        // Removes the user's favorites, walking backward for the same reason as in
                        // the clear-history loop, and then saves the list. These removals read the
                        // current user id and come before logout().
                        for (int i=MyGlobalApp.mFavoriteList.size() - 1; i >= 0; i--) {
                            if (MyGlobalApp.mFavoriteList.get(i).getUserID() == MyGlobalApp.mLoginGlobalUser.getUserID())
                                MyGlobalApp.mFavoriteList.remove(i);
                        }
                        MyGlobalApp.saveFavoriteList(MyGlobalApp.mFavoriteList);

                        // The same backward filter as in the clear-history button, applied to the
                        // search history.
                        for (int i=MyGlobalApp.mImprintSearchHistoryList.size() - 1; i >= 0; i--) {
                            if (MyGlobalApp.mImprintSearchHistoryList.get(i).getUserID() == MyGlobalApp.mLoginGlobalUser.getUserID())
                                MyGlobalApp.mImprintSearchHistoryList.remove(i);
                        }
                        MyGlobalApp.setSearchHistoryList(MyGlobalApp.mImprintSearchHistoryList);
                    }

                    // Logout runs only when the host activity is a MainContainerActivity; any
                    // other host just gets the section hidden and the message.
                    if (mHostActivity instanceof MainContainerActivity) {
                        ((MainContainerActivity)mHostActivity).logout();
                    }

                    // Hides the edit and delete section at once instead of waiting for the next
                    // onResume.
                    mSettingsUserContainer.setVisibility(View.GONE);

                    if (!getActivity().isFinishing()) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        alertDialog.setMessage("The user has been deleted successfully!");
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                }

            } catch (Exception ex) {
            }
            // Runs after both branches and after any parse error caught above, but not after the
            // early return on a null result.
            mProgressbar.setVisibility(View.INVISIBLE);
        }
    }
}
