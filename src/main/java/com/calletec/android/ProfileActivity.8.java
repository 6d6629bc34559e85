package com.calletec.android;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONObject;

public class ProfileActivity extends FragmentActivity implements View.OnTouchListener, OnMapReadyCallback {

    int mSelectedImprintIndex=-1;

    private GoogleMap googleMapView = null;

    int mMapcenterLatitudeE6;
    int mMapcenterLongitudeE6;
    LatLng gMapCenterPosition = null;

    Marker lastOpened = null;
    HashMap<Marker, Integer> marker2ImprintMap;
    SparseArray<Marker> imprintIndexMarkerMap;


    public ScrollView mProfiletScrollView;
    Imprint myImprint = null;

    //
    // start Utube in activity screen
    //
    private void startVideo(String videoID) {

        if (MyGlobalApp.PLAY_YOUTUBE_IN_WEBVIEW) {

            // web url
            String webURL;

            if (videoID.startsWith("http://") || videoID.startsWith("https://")) {
                webURL = videoID;
            } else {
                webURL = String.format(Locale.getDefault(), "http://m.youtube.com/watch?v=%s", videoID);
            }


            Intent i = new Intent(ProfileActivity.this, WebsiteViewWithRotationActivity.class);

            final ImprintAccessory tempImprintAccessory = new ImprintAccessory("Online", "youtube.com", 0, "profile_web", "profile_option_bg", webURL);

            Bundle b = tempImprintAccessory.toBundle();

            // no web file list when playing a video
            b.putStringArrayList("WebFileURLList", null);

            i.putExtras(b);

            startActivity(i);
        } else {

            String url = "vnd.youtube:" + videoID;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
                intent = new Intent(null, Uri.parse("ytv://" + videoID), ProfileActivity.this, IntroVideoActivity.class);
            }
            intent.putExtra("VIDEO_ID", videoID);
            startActivity(intent);


        }

    }

    protected boolean checkContactEntry(String contactName, String phone) {
        try {
            Cursor cursor = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{"display_name", ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE},
                    " DISPLAY_NAME = '" + contactName.replace("'", "''") + "'", null,
                    null);

            // The cursor is closed on each early return and after the loop. If an exception is
            // thrown between those points, the cursor is left unclosed.
            while (cursor != null && cursor.moveToNext()) {

                String tempName = cursor.getString(cursor.getColumnIndex("display_name"));
                String tempPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                // With a phone, both name and number must match, ignoring case. Without one, the
                // only match is a same-named row that has no number. Any failure to query is
                // treated as "not found", so a duplicate may then be created.
                if (phone != null && phone.length() > 0) {
                    if (contactName.equalsIgnoreCase(tempName) && phone.equalsIgnoreCase(tempPhone)) {
                        cursor.close();
                        return true;
                    }
                } else {
                    if (contactName.equalsIgnoreCase(tempName) && TextUtils.isEmpty(tempPhone)) {
                        cursor.close();
                        return true;
                    }
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
        }

        return false;
    }

    protected void createContactEntry(ImprintElement tempImprintElement) {

        try {

            String tempContactName = tempImprintElement.getName();
            String fullAddress = null;

            String phone = null;
            ArrayList<String> phoneList = tempImprintElement.getPhoneList();
            if (phoneList != null && phoneList.size() > 0) {
                phone = phoneList.get(0);
                // Only the first phone entry is used for the duplicate check. "Fax:" is 4
                // characters and "Mobile:" or "Mobile " is 7, so the substring drops exactly the
                // prefix. For example, "Mobile: 555 1234" becomes "555 1234".
                if (phone.startsWith("Fax:")) {
                    phone = phone.substring(4).trim();
                } else if (phone.startsWith("Mobile:") || phone.startsWith("Mobile ")) {
                    phone = phone.substring(7).trim();
                }
                if (phone.length() > 0) {
                    // Every character other than +, digits, letters and parentheses becomes a
                    // space. For example, "555-123.4567" becomes "555 123 4567". The phone rows
                    // below are cleaned the same way, so the value checked here matches the value
                    // stored.
                    phone = phone.replaceAll("[^+0-9A-Za-z()]", " ").trim();
                }
            }

            // check if contact has been added befor or not.
            if (checkContactEntry(tempContactName, phone)) {

                // The dialog is skipped when the activity is finishing, so it is never shown over
                // a window that is closing.
                if (!ProfileActivity.this.isFinishing()) {
                    AlertDialog alertDialog_contact = new AlertDialog.Builder(ProfileActivity.this).create();

                    alertDialog_contact.setTitle("Add Contact");
                    alertDialog_contact.setMessage("This contact has already added before. you cannot add duplicated one !");

                    alertDialog_contact.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertDialog_contact.show();
                }
                return;
            }

            String tempStreet = tempImprintElement.getStreet();
            String tempCityStateZip = tempImprintElement.getCityStateZip();

            // is Website or not
            boolean isWebsite = myImprint.isWebsite();
            // email address
            String emailAddress = myImprint.getEmailAddress();

            if (tempStreet == null)
                tempStreet = "";

            if (tempCityStateZip != null) {
                // When there is no street, the address begins with a single space, because the
                // street has been replaced by an empty string.
                fullAddress = String.format("%s %s", tempStreet, tempCityStateZip.trim());
            } else {
                fullAddress = tempStreet;
            }

            ArrayList<ContentProviderOperation> ops = new ArrayList<>();

            // Every later insert back-references result 0, so this raw contact insert must stay
            // first in the batch. With null account type and name, the contact is stored as a
            // local device contact rather than under a synced account.
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());

            // ------------------------------------------------------ Names
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                            tempContactName).build());

            // ------------------------------------------------------ address
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            StructuredPostal
                                    .CONTENT_ITEM_TYPE)
                    .withValue(StructuredPostal.FORMATTED_ADDRESS, fullAddress)
                    .withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK)
                    .build());

            // ------------------------------------------------------ Phone
            // Numbers
            if (phoneList != null && phoneList.size() > 0) {

                for (int i = 0; i < phoneList.size(); i++) {

                    int numberType = Phone.TYPE_WORK;
                    String phoneString = phoneList.get(i);
                    // The tag list is indexed in step with the phone list, so it must be at least
                    // as long. A shorter tag list throws here, and the whole contact creation ends
                    // in the error dialog.
                    String phoneTag = tempImprintElement.getPhoneTagList().get(i);

                    if (phoneTag != null) {
                        if (phoneTag.equalsIgnoreCase("Fax")) {
                            numberType = Phone.TYPE_FAX_WORK;
                        } else if (phoneTag.equalsIgnoreCase("Mobile")) {
                            numberType = Phone.TYPE_MOBILE;
                        }
                    }

                    // Empty entries are skipped, so an element can end up with fewer phone rows
                    // than list entries.
                    if (phoneString.length() > 0) {
                        phoneString = phoneString.replaceAll("[^+0-9A-Za-z()]", " ").trim();

                        ops.add(ContentProviderOperation
                                .newInsert(
                                        ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(
                                        Phone.RAW_CONTACT_ID,
                                        0)
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(Phone.NUMBER,
                                        phoneString)
                                .withValue(Phone.TYPE,
                                        numberType).build());
                    }
                }
            }

            // ------------------------------------------------------ Email
            if (emailAddress != null && emailAddress.trim().length() > 0) {
                ops.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                Email
                                        .CONTENT_ITEM_TYPE)
                        .withValue(
                                ContactsContract.CommonDataKinds.Email.TYPE,
                                Email.TYPE_WORK)
                        .withValue(
                                ContactsContract.CommonDataKinds.Email.DATA,
                                emailAddress.trim())
                        .build());
            }

            // The website comes from the whole imprint, not from the element whose name and phone
            // are used here.
            if (isWebsite) {
                ops.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, 0)
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                Website
                                        .CONTENT_ITEM_TYPE)
                        .withValue(
                                ContactsContract.CommonDataKinds.Website.DATA,
                                myImprint.getWebSiteUrl())
                        .withValue(
                                ContactsContract.CommonDataKinds.Website.TYPE,
                                Website.TYPE_WORK)
                        .build());

            }

            // create new contact
            this.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

            if (!ProfileActivity.this.isFinishing()) {
                AlertDialog alertDialog_contact = new AlertDialog.Builder(ProfileActivity.this).create();

                alertDialog_contact.setTitle("New Contact");
                alertDialog_contact.setMessage("New contact created successfully !");

                alertDialog_contact.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog_contact.show();
            }
        } catch (Exception e) {

            // tell user contact not added
            if (!ProfileActivity.this.isFinishing()) {
                AlertDialog alertDialog_contact = new AlertDialog.Builder(ProfileActivity.this).create();

                alertDialog_contact.setTitle("New Contact");
                alertDialog_contact.setMessage("Error creating new contact. please try again later");

                alertDialog_contact.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog_contact.show();
            }
        }

    }

  public JSONObject submitFavoriteData(String requestURL) {
        try {


            //create the connection
            URL url = new URL(requestURL);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
            urlConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);


            // Any failure, whether network, timeout or bad JSON, returns null, so callers must
            // handle null.
            String responseString = IP_Methods.convertStreamToString(urlConnection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);

            return new JSONObject(responseString);

        } catch (Exception e) {
        }

        return null;

    }

     void saveImprintFavorite() {

        try {

            // if user has been log in.we will save in database. other wise we will just save locally
            // also save to serve
            if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0 && !MyGlobalApp.LOGIN_USER_HAS_GOT_FAVORITES) {
                MyGlobalApp.LOGIN_USER_HAS_GOT_FAVORITES = true;

                // The local list is replaced before the fetch, so any locally kept favorites are
                // dropped from memory at this point.
                MyGlobalApp.mFavoriteList = new FavoritesList();


                String submitURL = String.format("%s?action=get&pubid=%d&appid=%d&userid=%d", "https://api.listings-service.example/ywusers/favorites.php", MyGlobalApp.PUB_ID, MyGlobalApp.APP_ID, MyGlobalApp.mLoginGlobalUser.getUserID());

                mFavoriteGetTask t = new mFavoriteGetTask();
                t.execute(submitURL);

                return;
            }

            String category = MyGlobalApp.CreateImprintCategoryListURL(myImprint.getName(), null);
            // The category is URL-encoded here and then encoded again when it is put into the
            // query string, so the server receives it encoded twice.
            category = URLEncoder.encode(category, MyGlobalApp.ENCODING_CHARSET);

            // if user has login . we will add to server side and client side
            if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0) {
                String address = myImprint.getStreet();
                if (address == null) address = "";
                if (myImprint.getCityStateZip() != null && myImprint.getCityStateZip().length() > 0) {
                    // The city/state/zip part is joined to the street with " | ". For example, "1
                    // Main St | Springfield IL".
                    address = String.format("%s | %s", address, myImprint.getCityStateZip());
                }

                String phone = myImprint.getPhone();
                if (phone == null) phone = "";

                String submitURL = String.format("%s?action=add&userid=%d&name=%s&address=%s&phone=%s&pubid=%d&appid=%d&profile=%s", "https://api.listings-service.example/ywusers/favorites.php", MyGlobalApp.mLoginGlobalUser.getUserID(),

                        URLEncoder.encode(myImprint.getName(), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), URLEncoder.encode(address, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), URLEncoder.encode(phone, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), MyGlobalApp.PUB_ID, MyGlobalApp.APP_ID, URLEncoder.encode(category, MyGlobalApp.ENCODING_CHARSET));

                mFavoriteSubmitTask t = new mFavoriteSubmitTask();
                t.execute(submitURL);

            } else {

                // local system
                this.modifyFavoriteList();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    //
    // insert the current imprint into the favorite list, replacing an older entry of it
    //
    void modifyFavoriteList() {
        try {

            String category = MyGlobalApp.CreateImprintCategoryListURL(myImprint.getName(), null);
            category = URLEncoder.encode(category, MyGlobalApp.ENCODING_CHARSET);

            int i;
            // The loop walks backwards so that removing index i does not shift entries still to be
            // visited. Every matching entry is removed, not just the first.
            for (i = MyGlobalApp.mFavoriteList.size() - 1; i >= 0; i--) {


                String phone = myImprint.getPhone();
                if (phone == null) phone = "";

                FavoriteItem mytemp = MyGlobalApp.mFavoriteList.get(i);

                // A match needs the same name and phone, ignoring case, and the same user ID. The
                // same business saved under another user is kept.
                if (mytemp.getName().equalsIgnoreCase(myImprint.getName()) && mytemp.getPhone().equalsIgnoreCase(phone) && mytemp.getUserID() == MyGlobalApp.mLoginGlobalUser.getUserID()) {
                    MyGlobalApp.mFavoriteList.remove(i);
                }

            }
            // renew date time which is last save dateTime
            Date date = new Date();
            //
            // insert new record
            //

            String currentLocation = MyGlobalApp.mSearchHomeLocationString;
            // These settings store the start search location instead of the home search location.
            if (MyGlobalApp.ONE_APP_SETTING || MyGlobalApp.PUB_ID == 1015 || MyGlobalApp.PUB_ID == 1016)
                currentLocation = MyGlobalApp.START_SEARCH_LOCATION;

            String phone = myImprint.getPhone();
            if (phone == null) phone = "";

            FavoriteItem temp = new FavoriteItem(myImprint.getName(), myImprint.getStreet(), myImprint.getCityStateZip(), phone, myImprint.getDistance(), currentLocation, 0, null, date.getTime(), MyGlobalApp.mLoginGlobalUser.getUserID(), 0, category);
            // The new entry goes at the front, so the list runs from newest to oldest.
            MyGlobalApp.mFavoriteList.add(0, temp);


            // save to file
            MyGlobalApp.saveFavoriteList(MyGlobalApp.mFavoriteList);


            if (!this.isFinishing()) {
                AlertDialog alertDialog_contact = new AlertDialog.Builder(this).create();

                alertDialog_contact.setTitle("Business Favorites");
                alertDialog_contact.setMessage("Inserted successfully!");

                alertDialog_contact.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog_contact.show();
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    public void moveScrollTopPosition(final int yPos) {

        // The 500 ms delay lets layout finish before scrolling, so the target y position exists.
        mProfiletScrollView.postDelayed(new Runnable() {
            public void run() {
                mProfiletScrollView.smoothScrollTo(0, yPos);
            }
        }, 500);

    }


    /**
     * Configures the map, centers it on the stored position and registers the marker and info window handlers.
     */
    private void createMap() {
        try {

            googleMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            // clear all old element
            googleMapView.clear();
            // The marker lookups are cleared along with the map, because the old Marker keys no
            // longer refer to anything on it.
            marker2ImprintMap.clear();
            imprintIndexMarkerMap.clear();

            // mark my location on the map.

            googleMapView.setMyLocationEnabled(true);
            googleMapView.getUiSettings().setZoomControlsEnabled(true);
            googleMapView.getUiSettings().setMyLocationButtonEnabled(true);

            googleMapView.getUiSettings().setCompassEnabled(true);

            // disable rotate gestures
            googleMapView.getUiSettings().setRotateGesturesEnabled(false);

            googleMapView.getUiSettings().setZoomGesturesEnabled(true);

            // Map Zoom level
            LatLng latLng_ = new LatLng((double) mMapcenterLatitudeE6 / 1000000, (double) mMapcenterLongitudeE6 / 1000000);

            CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng_).zoom(MyGlobalApp.Map_ZOoom_Default_Level).build();
            googleMapView.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            // camera change listener
            googleMapView.setOnCameraChangeListener(getCameraChangeListener());

            googleMapView.setOnMarkerClickListener(
                    new GoogleMap.OnMarkerClickListener() {
                        // Clicking the marker that is already open closes its window and clears
                        // lastOpened. Returning true in every case suppresses the map's default
                        // camera move.
                        @Override
                        public boolean onMarkerClick(Marker arg0) {
                            // if marker source is clicked
                            if (lastOpened != null) {
                                // Close the info window
                                lastOpened.hideInfoWindow();

                                // Is the marker the same marker that was already open
                                if (lastOpened.equals(arg0)) {
                                    // Nullify the lastOpened object
                                    lastOpened = null;
                                    // Return so that the info window isn't openned again
                                    return true;
                                }
                            }

                            // get selected idx when the info window click on
                            if (marker2ImprintMap.get(arg0) != null) {
                                // The value is read only when the marker has an entry, because
                                // unboxing a null Integer would throw.
                                mSelectedImprintIndex = marker2ImprintMap.get(arg0);
                            }

                            // Open the info window for the marker
                            arg0.showInfoWindow();

                            // Re-assign the last opened such that we can close it later
                            lastOpened = arg0;

                            // Event was handled by our code do not launch default behaviour.
                            return true;

                        }
                    });

            // Setting a custom info window adapter for the google map
            googleMapView.setInfoWindowAdapter(new CustomInfoWindowAdapter());
            googleMapView.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(Marker marker) {
                    // get selected idx when the info window click on
                    mSelectedImprintIndex = marker2ImprintMap.get(marker);

                }
            });


        } catch (Error er22) {

        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }


    /**
     * Requests the map from the map fragment if it has not been obtained yet.
     */
    private void initilizeMap() {

        try {

            // The map is requested only once. Later calls do nothing after onMapReady has stored
            // it.
            if (googleMapView == null) {

                // try to load map if possible
                SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googlemapview);

                // check if we were successful in obtaining the supportMapFragment and map.
                if (supportMapFragment != null) {

                    // make all bellow view as transparent instead of map
                    setMapTransparent((ViewGroup) supportMapFragment.getView());

                    supportMapFragment.getMapAsync(this);

                }
            }

        } catch (Error err) {

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    @Override
    public void onMapReady(GoogleMap tempGoogleMap) {

        googleMapView = tempGoogleMap;
        // A null map shows a toast, but createMap still runs. Its exception is caught there, and
        // createElementMapView then runs without a map.
        if (googleMapView == null) {
            Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
        }

        //
        // create Google Map
        //
        createMap();

        // show element in map
        createElementMapView();


    }


    /**
     * This walks the view tree recursively and changes only SurfaceView leaves. Nested groups are
     * searched but keep their own background.
     */
    private void setMapTransparent(ViewGroup tempViewGroup) {
        if (tempViewGroup == null) return;

        int len = tempViewGroup.getChildCount();

        for (int i = 0; i < len; i++) {
            View tempView = tempViewGroup.getChildAt(i);
            if (tempView instanceof ViewGroup) {
                setMapTransparent((ViewGroup) tempView);
            } else if (tempView instanceof SurfaceView) {
                tempView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }


    /**
     * Returns a listener that logs how far the map center has moved on screen from the first center position.
     */
    public GoogleMap.OnCameraChangeListener getCameraChangeListener() {
        return new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition arg0) {
                try {

                    // The first camera change fixes the reference point. Every later change
                    // measures the current center against it in screen pixels.
                    if (gMapCenterPosition == null) {
                        // first call: remember the start center position
                        gMapCenterPosition = googleMapView.getCameraPosition().target;
                    }

                    Projection proj = googleMapView.getProjection();
                    Point mapCenter = proj.toScreenLocation(googleMapView.getCameraPosition().target);
                    Point start_upCenter = proj.toScreenLocation(gMapCenterPosition);

                    // The logged distances are absolute pixel offsets on x and y from the first
                    // center, using the current projection.
                    Log.e("map move", (double) Math.abs(mapCenter.x - start_upCenter.x) + " : " + (double) Math.abs(mapCenter.y - start_upCenter.y));

                } catch (Error err22) {

                } catch (Exception ex22) {
                    ex22.printStackTrace();
                }


            }
        };
    }


}
