package com.calletec.android;

import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAroundMe extends Fragment
{
	boolean isRetrievingData=false;

	private FirebaseAnalytics mFirebaseAnalytics;
	private ListView imprintSearchListView;
	ArrayList<Imprint> mImprintList;

	ArrayList<ImprintADDeal> mImprintADBannerList;
	int currentPageNumber, dataAnnotationNumber;
	String mDataRetrievedURL;
	ProgressBar mProgressbar;
	LinearLayout mAroundmeContainer;
	TextView mAroundMeNOResulttextView;

	/**
	 * Fetches one ad by id and appends it to mImprintADBannerList. Performs blocking network I/O,
	 * so it must not run on the main thread, and it needs the fragment attached because
	 * getActivity() is dereferenced. Any failure is only printed and leaves the list unchanged.
	 */
	public void getADBannerForID(int adID){
		try {
			String strAndroidID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
			String strLogedinUserID = "";
			if (MyGlobalApp.mLoginGlobalUser.getUserID()>0){
				strLogedinUserID = String.format("&userid=%d", MyGlobalApp.mLoginGlobalUser.getUserID());
			}
			// The view parameter is mImprintViewModeType offset by 2; a logged-in user adds a
			// userid parameter, an anonymous user (id 0 or less) sends none.
			String strRequestURL = String.format("%s?action=get&pubid=%d&appid=%d&adid=%d&key=%s&deviceid=%s&devicetype=21%s&view=%d",
					"https://api.listings.example/api/ads/index.php",
					MyGlobalApp.PUB_ID,
					MyGlobalApp.SEARCH_APP_ID,
					adID,
					MyGlobalApp.mDealSearchKey,
					strAndroidID,
					strLogedinUserID,
					MyGlobalApp.mImprintViewModeType+2);

			URL requestURL = new URL(strRequestURL);
			HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
			conn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			conn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestMethod("GET");
			conn.connect();
			InputStream adInputStream = conn.getInputStream();
			String strAdJson = IP_Methods.convertStreamToString(adInputStream, MyGlobalApp.ENCODING_CHARSET);
			JSONObject jsonAdObject = new JSONObject(strAdJson);
			JSONArray jsonAdArray = jsonAdObject.getJSONArray("ads");
			// Only the first ad in the array is used; an empty array adds nothing to
			// mImprintADBannerList.
			if (jsonAdArray!=null && jsonAdArray.length()>0){
				JSONObject jsonAd = jsonAdArray.getJSONObject(0);
				int businessID, categoryID, bookID, adTypeID, adID2;
				String businessName, businessRPTECAT, businessPhone, adHeadline, adCopytext, adStartDate, adEndDate, adSearchCities, adLastModified, adType, accountState;
				String businessVertexAddress, businessLocalityNameMarker, businessCoordinatesString;
				boolean adHasQR, adSponsered, loginRequired;
				int width, height, level, imorGeoCodeType, dataAnnotationID;
				String  imageHREF, adAction, adTargetURL;
				double adDistance, businessLatitude, businessLongitude;

				businessID = 0;
				if (jsonAd.has("id")) businessID = jsonAd.getInt("id");

				categoryID = 0;
				if (jsonAd.has("headingid")) categoryID = jsonAd.getInt("headingid");

				bookID = 0;
				if (jsonAd.has("bookid")) {
					bookID = jsonAd.getInt("bookid");
				}

				businessName = null;
				if (jsonAd.has("name")) businessName = jsonAd.getString("name").replaceAll("&nbsp;", "").trim();
				businessRPTECAT = null;
				if (jsonAd.has("heading")) businessRPTECAT = jsonAd.getString("heading").replaceAll("&nbsp;", "").trim();
				businessPhone = null;
				if (jsonAd.has("phone")) businessPhone = jsonAd.getString("phone");
				adHeadline = null;
				if (jsonAd.has("headline")) adHeadline = jsonAd.getString("headline");
				adCopytext = null;
				if (jsonAd.has("copytext")) adCopytext = jsonAd.getString("copytext");
				adStartDate = null;
				if (jsonAd.has("startdate")) adStartDate = jsonAd.getString("startdate");
				adEndDate = null;
				if (jsonAd.has("enddate")) adEndDate = jsonAd.getString("enddate");
				// adid, adtype and lastmodified are read without a has() check, so a missing key
				// throws and the whole banner is dropped by the catch below.
				adID2 = jsonAd.getInt("adid");
				adTypeID = -1;
				if (jsonAd.has("adtypeid")) adTypeID = jsonAd.getInt("adtypeid");
				adType = jsonAd.getString("adtype");

				adHasQR = false;
				if (jsonAd.has("hasqr")) adHasQR = jsonAd.getInt("hasqr")>0;

				adSponsered = false;
				if (jsonAd.has("sponsored")) adSponsered = jsonAd.getInt("sponsored")>0;

				adSearchCities = null;
				if (jsonAd.has("searchcities")) adSearchCities = jsonAd.getString("searchcities");
				//in case it is for book deal
				if ((adSearchCities==null || adSearchCities.length()==0) && jsonAd.has("book")){
					adSearchCities = jsonAd.getString("book");
					if (adSearchCities!=null && adSearchCities.equalsIgnoreCase("NONE")) adSearchCities = null;
				}

				adLastModified = jsonAd.getString("lastmodified");

				adDistance = -1;
				if (jsonAd.has("distance")) adDistance = jsonAd.getDouble("distance");

				businessVertexAddress = null;
				if (jsonAd.has("address")) businessVertexAddress = jsonAd.getString("address");

				businessLocalityNameMarker = null;
				if (jsonAd.has("city")) businessLocalityNameMarker = jsonAd.getString("city");

				accountState = null;
				if (jsonAd.has("state")) accountState = jsonAd.getString("state");

				// Locality becomes "city state" when both are present, just the state when the
				// city is missing or empty, and stays the city alone when the state is empty.
				if (businessLocalityNameMarker==null || businessLocalityNameMarker.length()==0)
					businessLocalityNameMarker = accountState;
				else{
					if (accountState!=null && accountState.length()>0)
						businessLocalityNameMarker = String.format("%s %s", businessLocalityNameMarker, accountState);
				}

				businessLatitude = Double.NaN;
				if (jsonAd.has("lat")) businessLatitude = jsonAd.getDouble("lat");
				businessLongitude = Double.NaN;
				if (jsonAd.has("lng")) businessLongitude = jsonAd.getDouble("lng");
				businessCoordinatesString = null;
				dataAnnotationID = -1;
				// A coordinate string and an annotation number are assigned only when the server
				// sent a non-negative distance and both lat and lng; otherwise the deal keeps
				// dataAnnotationID -1 and a null coordinate string.
				if (adDistance>=0 && !Double.isNaN(businessLatitude) && !Double.isNaN(businessLongitude)){
					businessCoordinatesString = String.format(Locale.US, "%f,%f", businessLatitude, businessLongitude);
					// dataAnnotationNumber is shared with the search results and reset to 0 in
					// searchImprintResult, so numbering depends on the order in which banners and
					// results are parsed after that reset.
					dataAnnotationID = dataAnnotationNumber++;
				}

				loginRequired = false;
				if (jsonAd.has("loginrequired")) loginRequired = jsonAd.getInt("loginrequired")>0;
				level = 1;
				if (jsonAd.has("level")) level = jsonAd.getInt("level");

				imorGeoCodeType = 0;
				// imorGeoCodeType is read from the same "level" key as level, so the two differ
				// only when "level" is absent (1 versus 0).
				if (jsonAd.has("level")) imorGeoCodeType = jsonAd.getInt("level");

				imageHREF = null;
				if (jsonAd.has("imagehref")){
					imageHREF = jsonAd.getString("imagehref");
					if (imageHREF.startsWith("https://") || imageHREF.startsWith("http://")){
						imageHREF = imageHREF.replace("http://www.nearby.example", "https://api.listings.example");
						imageHREF = imageHREF.replace("https://www.nearby.example", "https://api.listings.example");
						imageHREF = imageHREF.replace("http://nearby.example", "https://api.listings.example");
					}else{
						imageHREF = String.format("https://api.listings.example/%s", imageHREF);
					}
				}
				width = -1;
				if (jsonAd.has("width")) width = jsonAd.getInt("width");
				height = -1;
				if (jsonAd.has("height")) height = jsonAd.getInt("height");

				adAction = null;
				if (jsonAd.has("action")) {
					adAction = jsonAd.getString("action");
				}

				adTargetURL = null;
				if (jsonAd.has("url")) {
					adTargetURL = jsonAd.getString("url");
				}
				ImprintADDeal addDeal = new ImprintADDeal(businessName, businessRPTECAT, businessPhone, businessVertexAddress, businessLocalityNameMarker,
						businessCoordinatesString, adID2, adTypeID, adHeadline, adCopytext, adStartDate, adEndDate, width, height, imageHREF,
						adType, adHasQR, adSearchCities, adLastModified, adSponsered, adDistance, level, loginRequired, imorGeoCodeType, businessID,
						categoryID, bookID, businessLatitude, businessLongitude, dataAnnotationID, adAction, adTargetURL);
				mImprintADBannerList.add(addDeal);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests up to count ads at once and appends every one parsed. A count of zero or less
	 * returns before any request. Blocking network call with the same threading and attachment
	 * needs as getADBannerForID.
	 */
	public void getADBannerFromCMS(int count){
		if (count<=0) return;
		try {
			String strAndroidID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
			String strLogedinUserID = "";
			if (MyGlobalApp.mLoginGlobalUser.getUserID()>0){
				strLogedinUserID = String.format("&userid=%d", MyGlobalApp.mLoginGlobalUser.getUserID());
			}
			String mBookIDString = "";
			// bookid is sent only for a positive PUB_BOOK_ID.
			if (MyGlobalApp.PUB_BOOK_ID>0) {
				mBookIDString = String.format("&bookid=%d", MyGlobalApp.PUB_BOOK_ID);
			}

			// The ad type list grows from 4;15 to 3;4;13;15 when banners are set to show with CMS
			// search.
			String adTypeIDString = "&adtypeid=4;15";
			if (MyGlobalApp.SETTING_BANNER_SHOWN_OPTION_WITH_SEARCH_FROM_CMS) adTypeIDString = "&adtypeid=3;4;13;15";
			String strRequestURL = String.format("%s?action=get&pubid=%d&appid=%d%s&key=%s&deviceid=%s&devicetype=21%s&view=2&n=%d%s%s",
					"https://api.listings.example/api/ads/index.php",
					MyGlobalApp.PUB_ID,
					MyGlobalApp.SEARCH_APP_ID,
					adTypeIDString,
					MyGlobalApp.mDealSearchKey,
					strAndroidID,
					strLogedinUserID,
					count,
					mBookIDString,
					"");

			URL requestURL = new URL(strRequestURL);
			HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
			conn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			conn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestMethod("GET");
			conn.connect();
			InputStream adInputStream = conn.getInputStream();
			String strAdJson = IP_Methods.convertStreamToString(adInputStream, MyGlobalApp.ENCODING_CHARSET);
			JSONObject jsonAdObject = new JSONObject(strAdJson);
			JSONArray jsonAdArray = jsonAdObject.getJSONArray("ads");
			if (jsonAdArray!=null){
				// A failure on any ad aborts the loop, keeping the ads already appended before it.
				for(int k=0;k<jsonAdArray.length();k++){
					JSONObject jsonAd = jsonAdArray.getJSONObject(k);
					int businessID, categoryID, bookID, adTypeID, adID;
					String businessName, businessRPTECAT, businessPhone, adHeadline, adCopytext, adStartDate, adEndDate, adSearchCities, adLastModified, adType, accountState;
					String businessVertexAddress, businessLocalityNameMarker, businessCoordinatesString;
					boolean adHasQR, adSponsered, loginRequired;
					int width, height, level, imorGeoCodeType, dataAnnotationID;
					String  imageHREF, adAction, adTargetURL;
					double adDistance, businessLatitude, businessLongitude;

					businessID = 0;
					if (jsonAd.has("id")) businessID = jsonAd.getInt("id");

					categoryID = 0;
					if (jsonAd.has("headingid")) categoryID = jsonAd.getInt("headingid");

					bookID = 0;
					if (jsonAd.has("bookid")) {
						bookID = jsonAd.getInt("bookid");
					}

					businessName = null;
					if (jsonAd.has("name")) businessName = jsonAd.getString("name").replaceAll("&nbsp;", "").trim();
					businessRPTECAT = null;
					if (jsonAd.has("heading")) businessRPTECAT = jsonAd.getString("heading").replaceAll("&nbsp;", "").trim();
					businessPhone = null;
					if (jsonAd.has("phone")) businessPhone = jsonAd.getString("phone");
					adHeadline = null;
					if (jsonAd.has("headline")) adHeadline = jsonAd.getString("headline");
					adCopytext = null;
					if (jsonAd.has("copytext")) adCopytext = jsonAd.getString("copytext");
					adStartDate = null;
					if (jsonAd.has("startdate")) adStartDate = jsonAd.getString("startdate");
					adEndDate = null;
					if (jsonAd.has("enddate")) adEndDate = jsonAd.getString("enddate");
					adID = jsonAd.getInt("adid");
					adTypeID = -1;
					if (jsonAd.has("adtypeid")) adTypeID = jsonAd.getInt("adtypeid");
					adType = jsonAd.getString("adtype");

					adHasQR = false;
					if (jsonAd.has("hasqr")) adHasQR = jsonAd.getInt("hasqr")>0;

					adSponsered = false;
					if (jsonAd.has("sponsored")) adSponsered = jsonAd.getInt("sponsored")>0;

					adSearchCities = null;
					if (jsonAd.has("searchcities")) adSearchCities = jsonAd.getString("searchcities");
					//in case it is for book deal
					if ((adSearchCities==null || adSearchCities.length()==0) && jsonAd.has("book")){
						adSearchCities = jsonAd.getString("book");
						if (adSearchCities!=null && adSearchCities.equalsIgnoreCase("NONE")) adSearchCities = null;
					}

					adLastModified = jsonAd.getString("lastmodified");

					adDistance = -1;
					if (jsonAd.has("distance")) adDistance = jsonAd.getDouble("distance");

					businessVertexAddress = null;
					if (jsonAd.has("address")) businessVertexAddress = jsonAd.getString("address");

					businessLocalityNameMarker = null;
					if (jsonAd.has("city")) businessLocalityNameMarker = jsonAd.getString("city");

					accountState = null;
					if (jsonAd.has("state")) accountState = jsonAd.getString("state");

					if (businessLocalityNameMarker==null || businessLocalityNameMarker.length()==0)
						businessLocalityNameMarker = accountState;
					else{
						if (accountState!=null && accountState.length()>0)
							businessLocalityNameMarker = String.format("%s %s", businessLocalityNameMarker, accountState);
					}

					businessLatitude = Double.NaN;
					if (jsonAd.has("lat")) businessLatitude = jsonAd.getDouble("lat");
					businessLongitude = Double.NaN;
					if (jsonAd.has("lng")) businessLongitude = jsonAd.getDouble("lng");
					businessCoordinatesString = null;
					dataAnnotationID = -1;
					if (adDistance>=0 && !Double.isNaN(businessLatitude) && !Double.isNaN(businessLongitude)){
						businessCoordinatesString = String.format(Locale.US, "%f,%f", businessLatitude, businessLongitude);
						dataAnnotationID = dataAnnotationNumber++;
					}

					loginRequired = false;
					if (jsonAd.has("loginrequired")) loginRequired = jsonAd.getInt("loginrequired")>0;
					level = 1;
					if (jsonAd.has("level")) level = jsonAd.getInt("level");

					imorGeoCodeType = 0;
					if (jsonAd.has("level")) imorGeoCodeType = jsonAd.getInt("level");

					imageHREF = null;
					if (jsonAd.has("imagehref")){
						imageHREF = jsonAd.getString("imagehref");
						if (imageHREF.startsWith("https://") || imageHREF.startsWith("http://")){
							imageHREF = imageHREF.replace("http://www.nearby.example", "https://api.listings.example");
							imageHREF = imageHREF.replace("https://www.nearby.example", "https://api.listings.example");
							imageHREF = imageHREF.replace("http://nearby.example", "https://api.listings.example");
						}else{
							imageHREF = String.format("https://api.listings.example/%s", imageHREF);
						}
					}
					width = -1;
					if (jsonAd.has("width")) width = jsonAd.getInt("width");
					height = -1;
					if (jsonAd.has("height")) height = jsonAd.getInt("height");

					adAction = null;
					if (jsonAd.has("action")) {
						adAction = jsonAd.getString("action");
					}

					adTargetURL = null;
					if (jsonAd.has("url")) {
						adTargetURL = jsonAd.getString("url");
					}
					ImprintADDeal addDeal = new ImprintADDeal(businessName, businessRPTECAT, businessPhone, businessVertexAddress, businessLocalityNameMarker,
							businessCoordinatesString, adID, adTypeID, adHeadline, adCopytext, adStartDate, adEndDate, width, height, imageHREF,
							adType, adHasQR, adSearchCities, adLastModified, adSponsered, adDistance, level, loginRequired, imorGeoCodeType, businessID,
							categoryID, bookID, businessLatitude, businessLongitude, dataAnnotationID, adAction, adTargetURL);
					mImprintADBannerList.add(addDeal);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a fresh first-page search around the default home location. Does nothing while
	 * isRetrievingData is set, so a search already in flight is not restarted.
	 */
	public void searchImprintResult(){
		if (isRetrievingData) return;
		MyGlobalApp.mPageSearchOptionType = 0;

		if (MyGlobalApp.mHasShownNoLocationAlert){
			mAroundmeContainer.setBackgroundColor(Color.parseColor("#ffe6e6e6"));
		}else{
			mAroundmeContainer.setBackgroundColor(Color.WHITE);
		}

		String miSearchCity=null;
		try{
			mProgressbar.setVisibility(View.VISIBLE);
			// Paging and annotation numbering restart at zero for each new search.
			currentPageNumber=0;
			dataAnnotationNumber = 0;

			if (mImprintList!=null) mImprintList.clear();
			if (mImprintList!=null) mImprintList.clear();
			// A new list is created rather than reusing the old one, so any adapter still holding
			// the previous list keeps the cleared instance.
			mImprintList = new ArrayList<Imprint>();

			// The single-app setting or publisher 1015 search by place name, falling back to
			// "Jamaica" with a fixed gp value when no start location is set; other publishers
			// search by book id when one is set, otherwise by the home location name.
			if (MyGlobalApp.ONE_APP_SETTING || 1015==MyGlobalApp.PUB_ID){
				if (MyGlobalApp.START_SEARCH_LOCATION==null || MyGlobalApp.START_SEARCH_LOCATION.length()==0){
					miSearchCity="Jamaica";
					// Locale.US keeps the radius decimal point a dot whatever the device locale
					// is.
					mDataRetrievedURL = String.format(Locale.US, "%s/callback?gp=1015.1&f=ps%d&pa=Jamaica&s=-20&go=%s&p=0&k=lat:%d;lon:%d;rad:%f",
							MyGlobalApp.SearchServerURL,
							MyGlobalApp.MY_PAGE_SIZE,
							java.net.URLEncoder.encode("findnearbybusinesses", MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
							MyGlobalApp.mDefaultHomeLocationLatitudeE6,
							MyGlobalApp.mDefaultHomeLocationLongitudeE6,
							MyGlobalApp.aroundmesearchradius);

				}else{
					miSearchCity = MyGlobalApp.START_SEARCH_LOCATION;
					// Spaces in the place name become hyphens for the pa parameter. Latitude and
					// longitude are sent as the E6 integer values, and the radius as a float.
					mDataRetrievedURL = String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&pa=%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;rad:%f",
							MyGlobalApp.SearchServerURL,
							MyGlobalApp.DomainDeviceID,
							MyGlobalApp.MY_PAGE_SIZE,
							MyGlobalApp.START_SEARCH_LOCATION.replace(" ","-"),
							java.net.URLEncoder.encode("findnearbybusinesses", MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
							MyGlobalApp.mDefaultHomeLocationLatitudeE6,
							MyGlobalApp.mDefaultHomeLocationLongitudeE6,
							MyGlobalApp.aroundmesearchradius);
				}
			}else {
				if (MyGlobalApp.mSearchBookID!=null && MyGlobalApp.mSearchBookID.length()>0){
					miSearchCity = MyGlobalApp.mSearchBookCity;
					mDataRetrievedURL = String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&b=%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;rad:%f",
							MyGlobalApp.SearchServerURL,
							MyGlobalApp.DomainDeviceID,
							MyGlobalApp.MY_PAGE_SIZE,
							MyGlobalApp.mSearchBookID,
							java.net.URLEncoder.encode("findnearbybusinesses", MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
							MyGlobalApp.mDefaultHomeLocationLatitudeE6,
							MyGlobalApp.mDefaultHomeLocationLongitudeE6,
							MyGlobalApp.aroundmesearchradius);
				}else{
					miSearchCity = MyGlobalApp.mDefaultHomeLocationString;
					mDataRetrievedURL = String.format(Locale.US, "%s/callback?gp=%s&f=ps%d&pa=%s&s=-20&go=%s&p=0&k=lat:%d;lon:%d;rad:%f",
							MyGlobalApp.SearchServerURL,
							MyGlobalApp.DomainDeviceID,
							MyGlobalApp.MY_PAGE_SIZE,
							MyGlobalApp.mDefaultHomeLocationString.replace(" ","-"),
							java.net.URLEncoder.encode("findnearbybusinesses", MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"),
							MyGlobalApp.mDefaultHomeLocationLatitudeE6,
							MyGlobalApp.mDefaultHomeLocationLongitudeE6,
							MyGlobalApp.aroundmesearchradius);
				}
			}

			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.SEARCH_TERM, "findnearbybusinesses");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, params);

			Log.e("Find URl",mDataRetrievedURL);
			if (MyGlobalApp.mLorbelixTrackDomain!=null && MyGlobalApp.mLorbelixTrackDomain.length()>0){
				//Setup tracker with the domain
				LorbelixTracker mTracker = Lorbelix.getInstance(getActivity()).getTracker(MyGlobalApp.mLorbelixTrackDomain);

				//create the tracking event
				LorbelixEvent iEvent = new LorbelixEvent("search");
				iEvent.setEventProperty("view", "AroundmeListMapActivity");
				iEvent.setEventProperty("title", "findnearbybusinesses");
				iEvent.setEventProperty("city", miSearchCity);
				iEvent.setEventProperty("url", mDataRetrievedURL);
				iEvent.setEventProperty("domain", "customer.example");
				iEvent.setEventProperty("version", "android");

				//track the event now
				mTracker.trackEvent(iEvent);
			}
			// The list is hidden and disabled until the async update fills it, so stale rows
			// cannot be tapped meanwhile.
			imprintSearchListView.setVisibility(View.GONE);
			mAroundMeNOResulttextView.setVisibility(View.GONE);
			imprintSearchListView.setEnabled(false);

			updateResponseSearchResultDataAsyn(mDataRetrievedURL);

		}catch(Exception e){
			mProgressbar.setVisibility(View.INVISIBLE);
		}
	}


	// Flat-earth approximation of the distance, scaled by the app's length unit factor
	private double calculateDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
		double x = latitude2 - latitude1;
		// Longitude degrees are scaled by cos(latitude2) so east-west spacing shrinks toward the
		// poles; e.g. at 60° latitude one degree of longitude counts as 0.5 of a latitude degree.
		// The float casts drop precision to single precision before the trig call.
		double y = (longitude2 - longitude1)*Math.cos((float) (latitude2*Math.PI/180));
		// Result is the planar degree distance times 69.172 (miles per degree) times
		// mLengthFactor; e.g. x=0.1, y=0 with factor 1 gives about 6.92.
		return Math.sqrt((float)(x*x + y*y)) * 69.172 * MyGlobalApp.mLengthFactor;
	}

}
