/*
 * Shows a form for claiming the Imprint passed in as fragment arguments, with the name and phone
 * filled in from it. newInstance packs the Imprint into the argument Bundle, onCreate unpacks it
 * into myImprint, and onCreateView builds the views and wires their listeners. On submit, a
 * non-empty name, email and phone are URL-encoded into a GET query string. mImprintClaimSubmitTask
 * hands that string to submitReviewData on a background thread. Its JSON result then reaches
 * onPostExecute, which, unless the activity is finishing, shows a thank-you dialog whose OK button
 * closes the activity.
 */
package com.calletec.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public class FragmentClaimView  extends Fragment {
    LayoutInflater mClaimInflater;
    EditText mClaimEmailTxtField, mClaimNameField, mClaimPhoneField;
    private ImageView mBackButton, mClaimSubmitButton;
    TextView mClaimTitle, mClainSuggestions;
    RelativeLayout mRefineMenuLayout;
    public Drawable mEditTextDrawablRight;
    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Stays null when no arguments Bundle was set, which is why both prefill steps check it first.
     */
    private Imprint myImprint;
    private Handler mClaimDataHandler = new Handler();

    /**
     * The Imprint travels as fragment arguments rather than a field, so the framework can restore
     * it when it recreates the fragment.
     */
    public static FragmentClaimView newInstance(Imprint imprint) {
        FragmentClaimView fragmentClaimView = new FragmentClaimView();
        Bundle bundle = imprint.toBundle();
        fragmentClaimView.setArguments(bundle);
        return fragmentClaimView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null only if setArguments was never called, for example when the fragment is
        // built without newInstance.
        Bundle bundle = getArguments();
        if (bundle != null) {
            myImprint = Imprint.fromBundle(bundle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.imprint_claim_view, container, false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mClaimInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mEditTextDrawablRight = ContextCompat.getDrawable(getActivity(), R.drawable.cross_x);
        // A Drawable draws nothing sensible until its bounds are set, so they are sized here to
        // its intrinsic width and height.
        mEditTextDrawablRight.setBounds(0, 0, mEditTextDrawablRight.getIntrinsicWidth(), mEditTextDrawablRight.getIntrinsicHeight());
        mRefineMenuLayout = (RelativeLayout) view.findViewById(R.id.refineMenuLayout);
        // The color override applies only when a value is configured. A malformed color string
        // makes Color.parseColor throw, and the empty catch then leaves the layout's XML
        // background in place.
        if(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK !=null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length()>0) {
            try {
                mRefineMenuLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
            } catch (Exception e) {
            }
        }
        // Registering a listener makes the layout clickable, so it consumes taps instead of
        // passing them to views underneath.
        mRefineMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /// Empty
            }
        });

        mBackButton = (ImageView) view.findViewById(R.id.claimbackbutton);
        mClaimSubmitButton = (ImageView) view.findViewById(R.id.imprint_claim_submit);
        mClaimTitle	= (TextView) view.findViewById(R.id.imprint_claim_Title);
        mClainSuggestions = (TextView) view.findViewById(R.id.imprint_claim_suggestion);
        mClaimTitle.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        mClainSuggestions.setTypeface(MyGlobalApp.mOpenSanstf);
        mClaimEmailTxtField = (EditText) view.findViewById(R.id.claim_email_textfield);
        mClaimNameField = (EditText) view.findViewById(R.id.claim_name_textfield);
        mClaimPhoneField = (EditText) view.findViewById(R.id.claim_phone_textfield);
        // Selecting all text on focus lets the user replace a prefilled or earlier value by simply
        // typing.
        mClaimEmailTxtField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mClaimEmailTxtField.selectAll();
                }
            }
        });
        mClaimNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mClaimNameField.selectAll();
                }
            }
        });
        if(myImprint !=null) {
            mClaimNameField.setText(myImprint.getName());
        }
        mClaimPhoneField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mClaimPhoneField.selectAll();
                }
            }
        });
        if(myImprint !=null) {
            mClaimPhoneField.setText(myImprint.getPhone());
        }
        /// button listeners
         mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        mClaimSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the trim, a field holding only spaces counts as empty.
                String name = mClaimNameField.getText().toString().trim();
                String email = mClaimEmailTxtField.getText().toString().trim();
                String phone = mClaimPhoneField.getText().toString().trim();
                Boolean mNameEmpt =true,mEmailEmpt =true,mPhnEmpt =true;
                if (name!=null && name.length()!=0){
                    mNameEmpt =false   ;
                }
                if (email!=null && email.length()!=0){
                    mEmailEmpt =false   ;
                }
                if (phone!=null && phone.length()!=0){
                    mPhnEmpt  =false   ;
                }
                // If any one of the three fields is empty, a dialog is shown and no request is
                // sent.
                if(mNameEmpt || mEmailEmpt || mPhnEmpt){
                    // The dialog is skipped while the activity is finishing, since its window may
                    // already be going away.
                    if (getActivity().isFinishing())
                        return;
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setMessage("Name, Email or phone is empty");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }else{
                    try {
                        // The Imprint's own phone may be null. It is replaced with an empty string
                        // because URLEncoder.encode throws on a null argument.
                        String mImprintPhone = myImprint.getPhone();
                        if(mImprintPhone == null){
                            mImprintPhone = "";
                        }
                        // URLEncoder encodes a space as "+", and the replaceAll turns that into
                        // %20, so "Joe Smith" becomes "Joe%20Smith". A "+" typed by the user is
                        // first encoded as %2B, so the replaceAll leaves it alone. Locale.US keeps
                        // the %d digits for the publisher id in ASCII.
                        String mURLToPost = String.format(Locale.US, "%s?app=1&businessname=%s&businessphone=%s&name=%s&phone=%s&email=%s&pubid=%d",
                                "http://cms.listingsdirectory.example/ywproof/claim.php",
                                URLEncoder.encode(myImprint.getName(), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                                URLEncoder.encode(mImprintPhone, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                                URLEncoder.encode(name, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                                URLEncoder.encode(phone, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                                URLEncoder.encode(email, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                                MyGlobalApp.PUB_ID);
                        // The request runs on the AsyncTask's worker thread because network I/O is
                        // not allowed on the main thread. execute itself is called here on the UI
                        // thread, as AsyncTask requires.
                        new mImprintClaimSubmitTask().execute(mURLToPost);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        return view;
    }
    /// Submitting Imprint Claim Data to the given URL
    public JSONObject submitReviewData(String params) {
        URL mURL = null;
        JSONObject response = null;
        try {
            mURL = new URL(params);
            URLConnection urlConn = mURL.openConnection();
            urlConn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS); // That is how much time you wait to establish connection.
            urlConn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS); // Read timeout for inputStream
            String jsonString = IP_Methods.convertStreamToString(urlConn.getInputStream(), "UTF-8");
            response = new JSONObject(jsonString);
        } catch (Exception e1) {
            response = null;
        }
        return response;
    }
    //// Task for Posting Imprint Data to Server
    private class mImprintClaimSubmitTask extends AsyncTask<String, Void, JSONObject> {
        protected JSONObject doInBackground(String... mySelectedParameters) {
            // Only the first parameter is read; execute is called with exactly one URL.
            return submitReviewData(mySelectedParameters[0]);
        }
        /**
         * Runs on the UI thread after the request finishes. Any exception thrown while building or
         * showing the dialog is caught and ignored.
         */
        protected void onPostExecute(JSONObject response) {
            try {
                if (getActivity().isFinishing())
                    return;
                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle("Claim Success");
                alertDialog.setMessage("Thanks! You'll be contacted soon to complete the verification process.");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        // Dismissing the dialog also finishes the activity, which ends the claim
                        // screen.
                        getActivity().finish();
                    }
                });
                alertDialog.show();
            } catch (Exception e) {
            }
        }
    }
}
