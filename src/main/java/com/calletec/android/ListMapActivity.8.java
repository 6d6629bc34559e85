package com.calletec.android;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ListMapActivity extends FragmentActivity implements OnMapReadyCallback,
     View.OnTouchListener, TouchableWrapper.UpdateMapAfterUserInterection{
   private FirebaseAnalytics mFirebaseAnalytics;

   ArrayList<Imprint> mImprintList;
   ArrayList<Imprint> mAdapterImprintList; // the dataset that will be passed to the adapter

   ProgressBar mProgressbar;
   String mDataRetrievedURL;

   private ListView imprintSearchListView;
   ImprintSearchListAdapter islAdapter;

   private GoogleMap googleMapView = null;

   HashMap<Marker, Integer> marker2ImprintMap;
   SparseArray<Marker> imprintIndexMarkerMap;

   int mSearchLocationLatitudeE6;
   int mSearchLocationLongitudeE6;

   int mMapcenterLatitudeE6;
   int mMapcenterLongitudeE6;

   int mMaxTotalImprintCountInNetwork = 0;

   int mSelectedImprintIndex;
   int mSelectAnnotationIndex;

   int retrieveDataOption;

   boolean mIsBoxSearch;
   int dataAnnotationNumber;
   int currentPageNumber;
   boolean isRetrievingData;

   private boolean mIsListAnimating;

   Marker lastOpened;

   /**
    * Runs a keyword search limited to the box given in E6 map coordinates. It is skipped entirely
    * when the app is single-app, the search location is fixed, or a search city list exists.
    */
   public void searchImprintResultForBox(int xLeft, int yTop, int xRight, int yBottom)
   {
      if (MyGlobalApp.ONE_APP_SETTING || MyGlobalApp.mIsSearchLocationFixed || MyGlobalApp.mHasSearchCityList)
         return;

      // Option 2 marks the current retrieval as a box search. Paging and the annotation counter
      // restart from zero below.
      retrieveDataOption = 2;

      try
      {
         currentPageNumber = 0;
         dataAnnotationNumber = 0;
         mIsBoxSearch = true;
         mIsListAnimating = false;
         this.mProgressbar.setVisibility(View.VISIBLE);

         if (mImprintList != null)
            mImprintList.clear();
         // Clearing first also empties the old list for anything still holding that reference. A
         // fresh list then takes its place.
         mImprintList = new ArrayList<Imprint>();

         // With no keyword, no request is sent. The list is reset to an empty adapter, the user is
         // prompted, and the progress bar is hidden again before returning.
         if (MyGlobalApp.mSearchKeyword == null || MyGlobalApp.mSearchKeyword.length() == 0)
         {
            imprintSearchListView.setEnabled(false);

            mAdapterImprintList.clear();

            islAdapter = new ImprintSearchListAdapter(mAdapterImprintList, false);
            islAdapter.notifyDataSetChanged();

            imprintSearchListView.setOnItemClickListener(islAdapter);
            imprintSearchListView.setAdapter(islAdapter);

            imprintSearchListView.setOnTouchListener(this);
            imprintSearchListView.requestLayout();

            imprintSearchListView.setEnabled(true);

            // Showing a dialog on an activity that is finishing would fail, so the prompt is
            // skipped then.
            if (!isFinishing())
            {
               AlertDialog alert = new AlertDialog.Builder(this).create();
               alert.setTitle(R.string.NoSearchTermEntered);
               alert.setMessage(this.getApplicationContext().getString(R.string.EnterKeywordName));
               alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
               {
                  public void onClick(DialogInterface dialog, int which)
                  {
                     dialog.dismiss();
                  }
               });
               alert.show();
            }

            this.mProgressbar.setVisibility(View.INVISIBLE);

            return;
         }

         imprintSearchListView.setVisibility(View.INVISIBLE);
         String searchCallbackUrl = null;
         String pageOptionStr = "";

         // This suffix is appended straight after the pa or b path value in the request URL, so it
         // must start with a slash or be empty.
         if (MyGlobalApp.mPageSearchOptionType == 1)   // 1: Yellow/White Page
         {
            if (MyGlobalApp.PUB_ID == 16 || MyGlobalApp.PUB_ID == 1041 || MyGlobalApp.mShowYellowWhiteOption == 1)
            {
               pageOptionStr = "/White-Pages";
            }
            else
            {
               pageOptionStr = "/Residential";
            }
         }
         else if (MyGlobalApp.mPageSearchOptionType == 2) // 2: Government Page
         {
            pageOptionStr = "/Government";
         }
         else
         {
            if (MyGlobalApp.APP_SEARCH_SECTION != null && MyGlobalApp.APP_SEARCH_SECTION.length() > 0)
               pageOptionStr = "/" + MyGlobalApp.APP_SEARCH_SECTION;
         }

         int latitudeE6 = MyGlobalApp.mDefaultHomeLocationLatitudeE6;
         int longitudeE6 = MyGlobalApp.mDefaultHomeLocationLongitudeE6;

         // The default home location is used only when the search location is fixed. Otherwise the
         // current search home location goes into the lat and lon keys.
         if (!MyGlobalApp.mIsSearchLocationFixed)
         {
            latitudeE6 = MyGlobalApp.mSearchHomeLocationLatitudeE6;
            longitudeE6 = MyGlobalApp.mSearchHomeLocationLongitudeE6;
         }

         // The in-network callback URL is only built here. If any condition fails,
         // searchCallbackUrl stays null and null is passed on to the retrieval call.
         if (MyGlobalApp.mShowCoveredDirectoryFeature)
         {
            this.mMaxTotalImprintCountInNetwork = 0;

            // Search in-network first
            if (!MyGlobalApp.Is_Search_City_In_Network && MyGlobalApp.mSearchCityDirectoryList != null && MyGlobalApp.mSearchCityDirectoryList.size() > 0)
            {
               String city = MyGlobalApp.mSearchCityDirectoryList.get(0).getNeartestCity();

               if (!MyGlobalApp.ONE_APP_SETTING && MyGlobalApp.PUB_ID != 1015 && (MyGlobalApp.mSearchBookID == null || MyGlobalApp.mSearchBookID.length() <= 0))
               {
                  // URLEncoder turns spaces into '+', and these are rewritten as %20. For example,
                  // "pizza hut" becomes "pizza%20hut".
                  searchCallbackUrl = String.format(Locale.getDefault(), "%s/callback?gp=%s&f=ps10&pa=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;",
                        MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, URLEncoder.encode(city, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
                        pageOptionStr, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6);

                  // Tracking happens only when a tracking domain is configured. The event records
                  // the in-network callback URL, not the main search URL.
                  if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0)
                  {
                     LorbelixTracker lorbelixDomainTracker = Lorbelix.getInstance(this).getTracker(MyGlobalApp.mLorbelixTrackDomain);

                     LorbelixEvent searchEvent = new LorbelixEvent("search");
                     searchEvent.setEventProperty("view", "ListMapActivity");
                     searchEvent.setEventProperty("title", MyGlobalApp.mSearchKeyword);
                     searchEvent.setEventProperty("city", city);
                     searchEvent.setEventProperty("url", searchCallbackUrl);
                     searchEvent.setEventProperty("domain", "listings.example");
                     searchEvent.setEventProperty("version", "android");

                     lorbelixDomainTracker.trackEvent(searchEvent);
                  }
               }
            }
         }

         String url;
         String categoryName = MyGlobalApp.mSearchHomeLocationString;

         // A book search addresses the book by ID through b= and sends no box. The category name
         // then becomes the book's city.
         if (MyGlobalApp.mSearchBookID != null && MyGlobalApp.mSearchBookID.length() > 0)
         {
            categoryName = MyGlobalApp.mSearchBookCity;

            // The three branches differ only in the trailing sort key: sort:d, sort:a, or none.
            if (1 == MyGlobalApp.mSortOptionIndex)  // 1: sort by distance
            {
               url = String.format(Locale.getDefault(), "%s/callback?gp=%s&f=ps%d&b=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;sort:d", MyGlobalApp.SearchServerURL,
                     MyGlobalApp.DomainDeviceID, MyGlobalApp.MY_PAGE_SIZE, MyGlobalApp.mSearchBookID, pageOptionStr, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6);
            }
            else if (2 == MyGlobalApp.mSortOptionIndex)   // 2: sort alphabetically
            {
               url = String.format(Locale.getDefault(), "%s/callback?gp=%s&f=ps%d&b=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;sort:a", MyGlobalApp.SearchServerURL,
                     MyGlobalApp.DomainDeviceID, MyGlobalApp.MY_PAGE_SIZE, MyGlobalApp.mSearchBookID, pageOptionStr, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6);
            }
            else
            {
               url = String.format(Locale.getDefault(), "%s/callback?gp=%s&f=ps%d&b=%s%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;", MyGlobalApp.SearchServerURL,
                     MyGlobalApp.DomainDeviceID, MyGlobalApp.MY_PAGE_SIZE, MyGlobalApp.mSearchBookID, pageOptionStr, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6);
            }
         }
         else
         {
            // Without a book ID, the search point goes in y and x, and the box edges are sent in
            // the order left, top, right, bottom.
            if (1 == MyGlobalApp.mSortOptionIndex)  // 1: sort by distance
            {
               url = String.format("%s/callback?gp=%s&f=ps%d&pa=latlong%s&y=%d&x=%d&s=-20&go=%s&p=0&k=lat:%d;lon:%d;box:%d,%d,%d,%d;sort:d", MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, MyGlobalApp.MY_PAGE_SIZE,
                     pageOptionStr, mSearchLocationLatitudeE6, mSearchLocationLongitudeE6, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6, xLeft, yTop, xRight, yBottom);
            }
            else if (2 == MyGlobalApp.mSortOptionIndex)  // 2: sort alphabetically
            {
               url = String.format("%s/callback?gp=%s&f=ps%d&pa=latlong%s&y=%d&x=%d&s=-20&go=%s&p=0&k=lat:%d;lon:%d;box:%d,%d,%d,%d;sort:a", MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, MyGlobalApp.MY_PAGE_SIZE,
                     pageOptionStr, mSearchLocationLatitudeE6, mSearchLocationLongitudeE6, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6, xLeft, yTop, xRight, yBottom);
            }
            else
            {
               url = String.format("%s/callback?gp=%s&f=ps%d&pa=latlong%s&y=%d&x=%d&s=-20&go=%s&p=0&k=lat:%d;lon:%d;box:%d,%d,%d,%d;", MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, MyGlobalApp.MY_PAGE_SIZE, pageOptionStr,
                     mSearchLocationLatitudeE6, mSearchLocationLongitudeE6, URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), latitudeE6, longitudeE6, xLeft, yTop, xRight, yBottom);
            }
         }

         // This is kept in a field so the URL of the request in progress stays available after
         // this method returns.
         mDataRetrievedURL = url;
         Log.e("search ResultForBox", mDataRetrievedURL+" : "+this.isRetrievingData);

         // Always true at this point, because an empty keyword has already returned above.
         if (MyGlobalApp.mSearchKeyword != null && MyGlobalApp.mSearchKeyword.length() > 0)
         {
            Bundle params = new Bundle();

            params.putString(FirebaseAnalytics.Param.SEARCH_TERM, MyGlobalApp.mSearchKeyword);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, params);
         }


         // While a retrieval is already running, no second request starts and the progress bar is
         // hidden. The page counters and list above have still been reset.
         if (!this.isRetrievingData)
         {
            // The list stays disabled until the asynchronous retrieval re-enables it.
            imprintSearchListView.setEnabled(false);


            if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0)
            {
               LorbelixTracker lorbelixDomainTracker = Lorbelix.getInstance(this).getTracker(MyGlobalApp.mLorbelixTrackDomain);

               LorbelixEvent searchEvent = new LorbelixEvent("search");
               searchEvent.setEventProperty("view", "ListMapActivity");
               searchEvent.setEventProperty("title", MyGlobalApp.mSearchKeyword);
               searchEvent.setEventProperty("city", categoryName);
               searchEvent.setEventProperty("url", mDataRetrievedURL);
               searchEvent.setEventProperty("domain", "listings.example");
               searchEvent.setEventProperty("version", "android");

               lorbelixDomainTracker.trackEvent(searchEvent);
            }

            this.updateResponseSearchResultDataAsyn(mDataRetrievedURL, searchCallbackUrl);
         }
         else
            this.mProgressbar.setVisibility(View.INVISIBLE);
      }
      catch (Exception e)
      {
         this.mProgressbar.setVisibility(View.INVISIBLE);
      }
   }
   /**
    * Returns true only when an active network is both available and connected. A missing service
    * or network info yields false.
    */
   private boolean checkInternetConnection()
   {
      // get Connectivity Manager object to check connection
      ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);

      // Check for network connections
      try
      {
         if ( cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected() )
         {
            return true;
         }
      }
      catch (NullPointerException e)
      {
      }

      return false;
   }

   /**
    * Resets the map and wires its listeners. The map is cleared together with both marker lookup
    * tables, so no stale marker keeps an index into the imprint list.
    */
   private void createMap()
   {
      try
      {
         googleMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
         googleMapView.clear();

         marker2ImprintMap.clear();
         imprintIndexMarkerMap.clear();

         googleMapView.setMyLocationEnabled(true);
         googleMapView.getUiSettings().setZoomControlsEnabled(true);
         googleMapView.getUiSettings().setMyLocationButtonEnabled(true);
         googleMapView.getUiSettings().setCompassEnabled(true);

         googleMapView.getUiSettings().setRotateGesturesEnabled(false);
         googleMapView.getUiSettings().setZoomGesturesEnabled(true);

         // E6 values are integer degrees times one million. For example, 43653225 / 1e6 gives
         // 43.653225.
         CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(mMapcenterLatitudeE6/1e6, mMapcenterLongitudeE6/1e6)).zoom(MyGlobalApp.Map_ZOoom_Default_Level).build();
         googleMapView.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

         // The camera listener is attached after the initial animation is requested.
         googleMapView.setOnCameraChangeListener(getCameraChangeListener());

         // Only one info window is kept open at a time, and the last one opened is tracked in
         // lastOpened.
         googleMapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
         {
            @Override
            public boolean onMarkerClick(Marker marker)
            {
               // explicitly close the last opened info window before opening the new one
               if (lastOpened != null)
               {
                  lastOpened.hideInfoWindow();

                  // take care of if user tries to open the same marker, we need to close it
                  if (lastOpened.equals(marker))
                  {
                     lastOpened = null;
                     return true;
                  }
               }

               // A marker that is missing from the table leaves the previous selection index
               // unchanged.
               if (marker2ImprintMap.get(marker) != null)
                  mSelectedImprintIndex = marker2ImprintMap.get(marker).intValue();

               marker.showInfoWindow();
               lastOpened = marker;

               // Returning true consumes the click, so the map does not also apply its default
               // marker handling.
               return true;
            }
         });
         googleMapView.setInfoWindowAdapter(new CustomInfoWindowAdapter());

         googleMapView.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
         {
            @Override
            public void onInfoWindowClick(Marker marker)
            {
               // This combination of page option and settings disables opening a profile from an
               // info window.
               if (MyGlobalApp.mPageSearchOptionType == 1 && MyGlobalApp.mShowYellowWhiteOption == 0 && MyGlobalApp.PUB_ID != 16 && MyGlobalApp.PUB_ID != 1041)
                  return;

               // The marker index points into mImprintList, so markers must have been added from
               // the current list.
               mSelectedImprintIndex = marker2ImprintMap.get(marker).intValue();
               Imprint imprint = mImprintList.get(mSelectedImprintIndex);

               mSelectAnnotationIndex = -1;

               // The banner is hidden unless it is shown at position 2 or higher in
               // non-top-horizontal mode.
               if (MyGlobalApp.mShowBannerPosition >= 2 && !MyGlobalApp.mShowTopBannerHorizontalOrVertical)
                  ;
               else
                  HideBannerCircularPost();

               final Intent intent = new Intent(ListMapActivity.this, ProfileActivity.class);
               Bundle extras = imprint.toBundle();

               String categoryListURL;
               categoryListURL = MyGlobalApp.CreateImprintCategoryListURL(imprint.getName(), null);

               extras.putString("LoadingImprintCategoryList", categoryListURL);
               // In-network results are counted first, so an index below
               // mMaxTotalImprintCountInNetwork counts as in-network. With a count of 5, indices 0
               // to 4 qualify.
               extras.putBoolean("showIn_network_directory_option", (MyGlobalApp.mShowCoveredDirectoryFeature && (MyGlobalApp.Is_Search_City_In_Network || (mSelectedImprintIndex < mMaxTotalImprintCountInNetwork)))? true: false);

               intent.putExtras(extras);
               startActivityForResult(intent, 9012);
            }
         });
      }
      catch (Error e)
      {
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }
}
