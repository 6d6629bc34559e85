package com.calletec.android;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileActivity extends FragmentActivity implements
        View.OnTouchListener, OnMapReadyCallback {
    /**
     * This stays null until the map is ready, and createElementMapView returns early while it is
     * null.
     */
    private GoogleMap googleMapView = null;

    ProgressBar mProgressbar;
    Imprint myImprint = null;
    private ImprintAccessory mImprintAccessory = null;
    ImprintElement mTempImprintElement;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false never consumes the touch, so the view's normal handling still runs.
        return false;
    }

    HashMap<Marker, Integer> marker2ImprintMap;
    SparseArray<Marker> imprintIndexMarkerMap;
    private Handler mAppDataHandler;

    private void createElementMapView() {
        // Nothing is drawn until the map is ready.
        if (googleMapView == null) {
            return;
        }

        try {
            // The map and both lookup tables are cleared together so that no stale marker maps to
            // an old list position.
            googleMapView.clear();
            marker2ImprintMap.clear();
            imprintIndexMarkerMap.clear();

            LatLngBounds bbox = null;
            int index = -1;

            ImprintElementList eleList = myImprint.getElementList();
            for (int i = 0; i < eleList.size(); i++) {
                ImprintElement element = eleList.get(i);
                if (element.getDistance() > -1) {
                    // Only elements with a distance above -1 get a marker. The counter runs 0..25
                    // over the 26 icons in markerReSurceIDs, so the 27th plotted element reuses
                    // index 0.
                    if (++index > 25)
                        index %= 26;
                    int Resid = markerReSurceIDs[index];

                    String line1 = element.getStreet();
                    String line2 = element.getCityStateZip();
                    // The snippet is the street, then a newline, then city/state/zip. If either
                    // part is null or empty, only the other part is used.
                    if (line1 == null || line1.length() == 0)
                        line1 = line2;
                    else {
                        if (line2 != null && line2.length() != 0) {
                            line1 = String.format("%s\n%s", line1, line2);
                        }
                    }

                    try {
                        MarkerOptions markerOpt =
                                new MarkerOptions().position(new LatLng(element.getLat(),
                                        element.getLng()))
                                        .title(element.getName())
                                        .snippet(line1);
                        markerOpt.icon(BitmapDescriptorFactory.fromResource(Resid));

                        Marker myMarker = googleMapView.addMarker(markerOpt);

                        // Both maps are keyed by the element's position i in the list, not by the
                        // icon index, so a marker resolves back to its element even after the icon
                        // index wraps.
                        marker2ImprintMap.put(myMarker, i);
                        imprintIndexMarkerMap.put(i, myMarker);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    } catch (OutOfMemoryError ooe) {
                        System.gc();
                    }

                    // The first plotted point starts the bounds as a zero-size box. Each later
                    // point widens it through including().
                    if (bbox == null) {
                        LatLng start = new LatLng(element.getLat(), element.getLng());
                        bbox = new LatLngBounds(start, start);
                    } else
                        bbox = bbox.including(new LatLng(element.getLat(),
                                element.getLng()));
                }
            }

            // This callback is only registered when at least one element was plotted.
            if (bbox != null) {
                googleMapView.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                    }
                });
            }
        } catch (Error e) {
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private View view;

        public CustomInfoWindowAdapter() {
            // A single inflated view is reused for every marker, and each call rewrites its title
            // and snippet.
            view = getLayoutInflater().inflate(R.layout.custom_marker_info_text_window, null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            String tmp = marker.getTitle();
            TextView textView = ((TextView) view.findViewById(R.id.title));

            textView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

            // A null title or snippet is shown as empty text, so text from the previous marker
            // does not remain.
            if (tmp != null) {
                textView.setText(tmp);
            } else {
                textView.setText("");
            }

            tmp = marker.getSnippet();
            textView = (TextView) view.findViewById(R.id.snippet);

            textView.setTypeface(MyGlobalApp.mOpenSanstf);

            if (tmp != null) {
                textView.setText(tmp);
            } else {
                textView.setText("");
            }

            return view;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame and fills it from getInfoContents.
            return null;
        }
    }

    private boolean checkAndRequestContactPermissions() {
        // Returns true only when both contact permissions are already granted. Otherwise it asks
        // for the missing ones under request code 45 and returns false, and
        // onRequestPermissionsResult handles the answer.
        int permissionWRITE_CONTACTS = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
        int permissionREAD_CONTACTS = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);

        List<String> listPermissionsNeeded = new ArrayList<String>();

        if (permissionWRITE_CONTACTS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_CONTACTS);
        }
        if (permissionREAD_CONTACTS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 45);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
            int[] grantResults) {
        switch (requestCode) {
            case 45: {
                // An empty result, which happens when the request is interrupted, does nothing.
                if (grantResults.length > 0) {
                    // Both permissions default to granted, so one that was not part of this
                    // request counts as already held. The result arrays are matched by index,
                    // permissions[i] with grantResults[i].
                    Map<String, Integer> perms = new HashMap<String, Integer>();
                    perms.put(Manifest.permission.WRITE_CONTACTS, PackageManager.PERMISSION_GRANTED);
                    perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);

                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    int iWR = perms.get(Manifest.permission.WRITE_CONTACTS);
                    int iRD = perms.get(Manifest.permission.READ_CONTACTS);

                    if (iWR == PackageManager.PERMISSION_GRANTED &&
                            iRD == PackageManager.PERMISSION_GRANTED) {
                        // The entry is only created once both permissions are granted.
                        createContactEntry(mTempImprintElement);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)
                            ) {
                        // A dialog is only shown while the activity is not finishing.
                        if (!isFinishing()) {
                            AlertDialog alertDialog = new AlertDialog.Builder(ProfileActivity.this).create();
                            alertDialog.setMessage("Contact Permissions are required for this app");
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    checkAndRequestContactPermissions();
                                }
                            });
                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                    } else {
                        if (!isFinishing()) {
                            AlertDialog alertDialog = new AlertDialog.Builder(ProfileActivity.this).create();
                            alertDialog.setMessage("You are not allowed to access to contacts");
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                    }
                }
            }
            break;

            case 42: {
                // Only the first result is checked for request code 42.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Images are downloaded only when no bitmap is cached yet. Otherwise the
                    // update task is posted right away.
                    if(mImprintAccessory.getBitmap() == null) {
                        mProgressbar.setVisibility(View.VISIBLE);
                        // The download runs off the main thread. The result reaches
                        // mSendingEmailUpdateTask through mAppDataHandler.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    String imgUrl;
                                    String imgFileName;
                                    // A list of exactly two entries is read as two sizes of one
                                    // image: index 0 is XS, index 1 is SM. The saved file name
                                    // follows the XS extension, so ".jpg" gives
                                    // "advertisement.jpg" and anything else gives
                                    // "advertisement.png".
                                    if (myImprint.getADImageList().size() == 2)
                                    {
                                        String imgUrlXS = URLDecoder.decode(myImprint.getADImageList().get(0), MyGlobalApp.ENCODING_CHARSET);
                                        String imgUrlSM = URLDecoder.decode(myImprint.getADImageList().get(1), MyGlobalApp.ENCODING_CHARSET);
                                        imgFileName = "advertisement.png";
                                        if (imgUrlXS.toLowerCase(Locale.getDefault()).endsWith(".jpg"))
                                            imgFileName = "advertisement.jpg";

                                        mImprintAccessory.setPhysicalPath(MyGlobalApp.mFilePhysicalDir + "/" + imgFileName);
                                        mImprintAccessory.setBitmap(ImprintAccessory.DownloadImage(imgUrlXS, imgUrlSM,
                                                imgFileName, MyGlobalApp.mFilePhysicalDir));
                                    } else {
                                        // Each pass replaces the accessory's bitmap, so the last
                                        // image in the list is the one kept.
                                        for (int i = 0; i < myImprint.getADImageList().size(); i++) {
                                            imgUrl = URLDecoder.decode(myImprint.getADImageList().get(i), MyGlobalApp.ENCODING_CHARSET);
                                            // lastIndexOf gives -1 when there is no slash, so pos
                                            // is at least 0. For example, "a/b.png" gives pos 2
                                            // and the name "b.png", while "b.png" keeps the whole
                                            // string.
                                            int pos = imgUrl.lastIndexOf("/") + 1;
                                            if (pos < 0)
                                                pos = 0;
                                            imgFileName = imgUrl.substring(pos);
                                            mImprintAccessory.setBitmap(ImprintAccessory.DownloadImage(myImprint.getADImageList().get(i), imgFileName,
                                                    MyGlobalApp.mFilePhysicalDir));
                                        }
                                    }
                                    // The update is posted only if every step above succeeded. On
                                    // an exception nothing is posted.
                                    mAppDataHandler.post(mSendingEmailUpdateTask);
                                } catch (Exception e) {}
                            }
                        };
                        thread.start();
                    } else {
                        mAppDataHandler.post(mSendingEmailUpdateTask);
                    }
                } else {
                    if (!isFinishing()) {
                        AlertDialog alertDialog = new AlertDialog.Builder(ProfileActivity.this).create();
                        alertDialog.setMessage("You are not allowed to access to external storage");
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                }
            }
            break;
        }
    }

    private class mFavoriteSubmitTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            return submitFavoriteData(params[0]);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // A null or malformed result throws here and is swallowed. The progress bar below
                // is still hidden in every case.
                int statusProfile = result.getInt("status");

                JSONArray errors = result.getJSONArray("errors");
                // A status of 0 shows the first error string from the server. Any other status
                // updates the local favorites.
                if (statusProfile == 0) {
                    if (!isFinishing()) {
                        AlertDialog alertDialog = new AlertDialog.Builder(ProfileActivity.this).create();
                        alertDialog.setTitle("Favorite Error");
                        alertDialog.setMessage(errors.getString(0));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                } else
                    modifyFavoriteList();
            } catch (Exception e) {}

            mProgressbar.setVisibility(View.INVISIBLE);
        }
    }

    private class mFavoriteGetTask extends AsyncTask<String, Void, JSONObject> {

        //this is done in background
        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                URL url2 = new URL(params[0]);
                URLConnection connection = url2.openConnection();
                connection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
                connection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);

                InputStream in = connection.getInputStream();
                String jsonStr = IP_Methods.convertStreamToString(in, MyGlobalApp.ENCODING_CHARSET);
                JSONObject jsonObject;
                jsonObject = new JSONObject(jsonStr);
                return jsonObject;
            } catch (Exception e) {
                return null;
            }
        }


        //this is done when doInBackground is done
        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // A null response counts as status 0. The server favorites are skipped, but the
                // add request below is still sent.
                int statusProfile = 0;
                if (result != null)
                    statusProfile = result.getInt("status");
                if (1 == statusProfile) {
                    JSONArray favs = result.getJSONArray("favorites");
                    if (favs.length() > 0) {
                        for (int i = 0; i < favs.length(); i++) {
                            FavoriteItem favoriteItem = null;
                            JSONObject json_rst = favs.getJSONObject(i);

                            // The id and the datestamp arrive as strings and are parsed. A
                            // non-numeric value throws and skips everything after it.
                            int favoriteID = Integer.parseInt(json_rst.getString("favoriteid"));
                            String name = json_rst.getString("name").replaceAll("&nbsp;", "").trim();
                            String address1 = null, address2 = null;
                            String tmps = json_rst.getString("address").replaceAll("&nbsp;", "").trim();

                            if (tmps != null && tmps.length() > 0) {
                                // The address is split on "|". For example, "1 Main St | Town"
                                // gives address1 "1 Main St" and address2 "Town". Parts after the
                                // second are ignored.
                                String[] steps = tmps.split("\\|");
                                if (steps != null && steps.length > 0) {
                                    if (steps.length == 1)
                                        address1 = steps[0].trim();
                                    else {
                                        address1 = steps[0].trim();
                                        address2 = steps[1].trim();
                                    }
                                }
                            }

                            String phone = json_rst.getString("phone");
                            String profile = json_rst.getString("profile");
                            long datestamp = Long.parseLong(json_rst.getString("datestamp"));
                            favoriteItem = new FavoriteItem(name, address1, address2,
                                    phone, -1.0, null,
                                    0, null, datestamp, MyGlobalApp.mLoginGlobalUser.getUserID(),
                                    favoriteID, profile);

                            MyGlobalApp.mFavoriteList.add(favoriteItem);
                        }
                    }
                }

                String address = myImprint.getStreet();
                if (address == null)
                    address = "";

                // A non-empty city line is appended after " | ", the same separator the parsing
                // above splits on. With no street this gives " | City ST 00000".
                if (myImprint.getCityStateZip() == null || myImprint.getCityStateZip().length() <= 0)
                    ;
                else
                    address = String.format("%s | %s", address, myImprint.getCityStateZip());

                String phone = myImprint.getPhone();
                if (phone == null)
                    phone = "";

                String tempprofile = MyGlobalApp.CreateImprintCategoryListURL(myImprint.getName(),
                        null);

                // tempprofile is encoded here and encoded again as the profile parameter, so it
                // travels double-encoded.
                tempprofile = URLEncoder.encode(tempprofile, MyGlobalApp.ENCODING_CHARSET);
                String profile = String.format(
                        "%s?action=add&userid=%d&name=%s&address=%s&phone=%s&pubid=%d&appid=%d&profile=%s",
                        "https://api.directory.example/ywusers/favorites.php", MyGlobalApp.mLoginGlobalUser.getUserID(),
                        URLEncoder.encode(myImprint.getName(), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                        URLEncoder.encode(address, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                        URLEncoder.encode(phone, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), MyGlobalApp.PUB_ID,
                        MyGlobalApp.APP_ID, URLEncoder.encode(tempprofile, MyGlobalApp.ENCODING_CHARSET));
                // The add request is chained to run after the favorites have been fetched and
                // merged.
                new mFavoriteSubmitTask().execute(profile);
            } catch (Exception e) {
            }
        }
    }

    @SuppressWarnings("rawtypes")
    class ImprintElementListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final ImprintElementList mItems;
        private int iShowNumbers;

        /**
         * @param size number of items the list reports
         */
        public ImprintElementListAdapter(int size, ImprintElementList array) {
            mItems = array;
            // The reported count is this size, not the list's own size.
            iShowNumbers = size;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list reports zero rows.
            if (mItems == null)
                return 0;

            return iShowNumbers;
        }

        @Override
        public Object getItem(int position) {
            // The item is its own position, not the element.
            return position;
        }

    }
}
