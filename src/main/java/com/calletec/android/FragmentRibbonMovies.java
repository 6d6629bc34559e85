/*
 * Shows a movie strip with an optional ad banner above it. When the view is created, two
 * background HTTP requests start: one fetches a single ad and one fetches a movie list for the
 * start location, and each result builds its UI on the main thread. The ad is parsed into
 * mMovieADBanner, then mUpdateMovieBannerTask sizes and fills the inflated banner layout. Each
 * movie becomes a row in the view flipper, and mMovieUpdateResults rotates the rows every 4.5
 * seconds on the shared Handler; it is restarted in onResume and cancelled in onStop. The host
 * MainActivity is told to show or hide this strip depending on whether any rows were built.
 */
package com.calletec.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentRibbonMovies extends Fragment {
	
	/**
	 * Host activity, cast in onAttach, which runs before onCreateView; it is used to start
	 * activities, read window metrics and load the flipper animations.
	 */
	protected FragmentActivity mActivity;
	/**
	 * Created in onCreateView on the main thread; every UI runnable in this class is posted here,
	 * so onResume depends on onCreateView having run first.
	 */
	private Handler mAppDataHandler;
	/**
	 * Stays null when the request fails, returns no ads, or the first ad fails to parse; the
	 * banner click listener and mUpdateMovieBannerTask both read it.
	 */
	ImprintADDeal mMovieADBanner = null;
	
	LinearLayout mMovieHeaderContainer;
	ViewStub vsADBannerLayoutContainer;
	LinearLayout mSubBannerLayoutView;
	/**
	 * Pixel height worked out by mUpdateMovieBannerTask from the image size plus the measured
	 * heights of the two text views.
	 */
	int mMovieBannerheight = 0;

	ImageView mMovieOrderImageView;
	InfoPages_ViewFlipper mMovieViewFlipper;
	TextView mLocalMovieTitleTextView;
	
	/**
	 * Position of the flipper child on screen, kept in step with showNext and showPrevious so
	 * rotation can wrap around.
	 */
	int mMovieIndex = 0;
	/**
	 * Number of rows added to the flipper; rotation continues only while this is above one.
	 */
	int mMovieSize = 0;
    /**
     * Kept so that onPostExecute can inflate one movie row per item after the view is built.
     */
    LayoutInflater mInflater;
	Imprint myBannerImprint;
	
	private FirebaseAnalytics mFirebaseAnalytics;
	
	public static FragmentRibbonMovies newInstance() {
		FragmentRibbonMovies p = new FragmentRibbonMovies();
        return p;
    }
	
	public FragmentRibbonMovies() {

    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mInflater = inflater;
		mAppDataHandler = new Handler();
        
        View view = inflater.inflate(R.layout.fragment_ribbon_movies, container, false);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		
		mMovieHeaderContainer = (LinearLayout) view.findViewById(R.id.movieHeaderContainer);
		// An invalid colour string makes Color.parseColor throw, and the empty catch leaves the
		// layout's own background in place.
		if (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length() > 0) {
			try {
				int color = Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK);
				mMovieHeaderContainer.setBackgroundColor(color);
			} catch (Exception exception) {}
		}
		
		vsADBannerLayoutContainer = (ViewStub) view.findViewById(R.id.vsBannerLayoutView);

		// The stub is inflated at once so the banner views exist for mUpdateMovieBannerTask, but
		// they stay hidden until an ad arrives.
		mSubBannerLayoutView = (LinearLayout)vsADBannerLayoutContainer.inflate();
		mSubBannerLayoutView.setVisibility(View.GONE);
		mSubBannerLayoutView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any error while logging the click is printed and ignored, so searchImprintBanner
				// still runs afterwards.
				try {
					String deviceID = Settings.Secure.getString(getActivity().getContentResolver(), "android_id");
					BannerEvent.logClick(MyGlobalApp.mDealSearchKey, MyGlobalApp.PUB_ID, mMovieADBanner.getCouponID(), 12,
							deviceID, MyGlobalApp.mLoginGlobalUser.getUserID(), MyGlobalApp.SEARCH_APP_ID);
				} catch(Exception ex) { ex.printStackTrace(); }				
				MyGlobalApp.searchImprintBanner(mMovieADBanner, mActivity);
			}

		});
				
		String deviceID = Settings.Secure.getString(getActivity().getContentResolver(), "android_id");
		// The userid parameter is added only for a positive user ID: ID 42 gives "&userid=42", and
		// zero or below gives an empty string.
		String userID = (MyGlobalApp.mLoginGlobalUser.getUserID() > 0) ? String.format(Locale.US, "&userid=%d", MyGlobalApp.mLoginGlobalUser.getUserID()) : "";
		mGetMovieBannerTask task = new mGetMovieBannerTask();
		// The optional userID fragment is inserted straight after devicetype, so it needs no
		// separator of its own.
		String url = String.format(Locale.US, "%s?action=get&pubid=%d&appid=%d&adtypeid=12&key=%s&deviceid=%s&devicetype=21%s&view=12",
				"https://api.directory.example/api/ads/index.php", MyGlobalApp.PUB_ID, MyGlobalApp.SEARCH_APP_ID, MyGlobalApp.mDealSearchKey,
				deviceID, userID);
        task.execute(new String[] {url});
		
		mMovieOrderImageView = (ImageView) view.findViewById(R.id.newordButton);
		
		mLocalMovieTitleTextView = (TextView) view.findViewById(R.id.localMovieTitleText);
		mLocalMovieTitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		mLocalMovieTitleTextView.setText(MyGlobalApp.SETTING_MOVIE_TITLE);
		
		mMovieViewFlipper = (InfoPages_ViewFlipper) view.findViewById(R.id.movieViewFlipper);
		// The flipper is cleared and its animations removed so the rows added later appear without
		// a transition; onPostExecute sets the fade animations after it shows the first row.
		mMovieViewFlipper.removeAllViews();
		mMovieViewFlipper.setInAnimation(null);
		mMovieViewFlipper.setOutAnimation(null);
		
		// Non-alphanumeric characters are stripped to build the path segment, so "Cayman Islands"
		// becomes "CaymanIslands" and then "Cayman", and "British Virgin Islands" becomes "BVI".
		String mfirstWord=MyGlobalApp.START_SEARCH_LOCATION.replaceAll("[^a-zA-Z0-9]", "");
		
		if(mfirstWord.equalsIgnoreCase("BritishVirginIslands"))
			mfirstWord="BVI";
		else if(mfirstWord.equalsIgnoreCase("CaymanIslands"))
			mfirstWord="Cayman";
				
		mGetMovieTask movieTask = new mGetMovieTask();
		movieTask.execute(new String[] {String.format("https://apis.movies.example/App/Movies/%s/", mfirstWord)});
		
		
		return view;
	}



		/**
		 * Fetches the ad JSON off the main thread and turns the first entry into mMovieADBanner;
		 * any network or parse failure in doInBackground yields null.
		 */
		private class mGetMovieBannerTask extends AsyncTask<String, Void, JSONObject> {
			
			protected JSONObject doInBackground(String... params)  {
				
				JSONObject object = null;
				try {
					URL url=new URL(params[0]);
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					conn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
					conn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
					conn.setRequestMethod("GET");
					conn.connect();
					String jsonString = IP_Methods.convertStreamToString(conn.getInputStream(), MyGlobalApp.ENCODING_CHARSET);					
					object = new JSONObject(jsonString);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				return object;
				
			}

			@Override
			protected void onPostExecute(JSONObject object) {
				
				// The fragment may have been detached while the request ran, so nothing touches
				// views or state after that.
				if(isAdded()==false) return;
				
				// The field is cleared first so an earlier banner is never shown again after a
				// failed or empty response.
				mMovieADBanner = null;
				// A null result still posts the update runnable, which then hides the banner
				// layout.
				if (object == null) {
					mAppDataHandler.post(mUpdateMovieBannerTask);
					return;
				}
 
				try {
					// getJSONArray throws when "ads" is missing; the catch below leaves the banner
					// null, and the update is still posted at the end.
					JSONArray array = object.getJSONArray("ads");
					if (array != null && array.length() > 0) {
						if (array.length() > 0) {
							// Only the first ad is used; any others in the array are ignored.
							JSONObject jsadDeal = array.getJSONObject(0);
							int dealID = (jsadDeal.has("id") == true) ? jsadDeal.getInt("id") : 0;
							int headingID = (jsadDeal.has("headingid") == true) ? jsadDeal.getInt("headingid") : 0;
							int bookID = (jsadDeal.has("bookid") == true) ? jsadDeal.getInt("bookid") : 0;
							String name = (jsadDeal.has("name") == true) ? jsadDeal.getString("name").replaceAll("&nbsp;", "").trim() : null;
							String heading = (jsadDeal.has("heading") == true) ? jsadDeal.getString("heading").replaceAll("&nbsp;", "").trim() : null;
							String address = null;
							String city = null;
							String state = null;
							String location = null;
							String coordinates = null;
							String phone = (jsadDeal.has("phone") == true) ? jsadDeal.getString("phone") : null;
							String headline = (jsadDeal.has("headline") == true) ? jsadDeal.getString("headline") : null;
							String description = (jsadDeal.has("copytext") == true) ? jsadDeal.getString("copytext") : null;
							String startdate = (jsadDeal.has("startdate") == true) ? jsadDeal.getString("startdate") : null;
							String enddate = (jsadDeal.has("enddate") == true) ? jsadDeal.getString("enddate") : null;
							// Unlike the optional fields, adid, adtype and lastmodified are read
							// without a has() check, so a missing key throws and the whole ad is
							// dropped.
							int adid = jsadDeal.getInt("adid");
							int adtypeid = (jsadDeal.has("adtypeid") == true) ? jsadDeal.getInt("adtypeid") : -1;
							String adtype = jsadDeal.getString("adtype");
							boolean hasQR = (jsadDeal.has("hasqr") == true) ? jsadDeal.getInt("hasqr") > 0 : false;
							boolean sponsored = (jsadDeal.has("sponsored") == true) ? jsadDeal.getInt("sponsored") > 0 : false;
							String searchcities = (jsadDeal.has("searchcities") == true) ? jsadDeal.getString("searchcities") : null;
							// When searchcities is absent or empty, the "book" value is used
							// instead, and "NONE" in any letter case turns it into null.
							if ((searchcities == null || searchcities.length() == 0) && jsadDeal.has("book")) {
								searchcities = jsadDeal.getString("book");
								if (searchcities != null && searchcities.equalsIgnoreCase("NONE"))
									searchcities = null;
							}
							String lastmodified = jsadDeal.getString("lastmodified");
							double distance = (jsadDeal.has("distance") == true) ? jsadDeal.getDouble("distance") : -1;
		
							address = (jsadDeal.has("address") == true) ? jsadDeal.getString("address") : null;
							city = (jsadDeal.has("city") == true) ? jsadDeal.getString("city") : null; 
							state = (jsadDeal.has("state") == true) ? jsadDeal.getString("state") : null;
							// Builds the location text from city and state: "Miami" and "FL" give
							// "Miami FL", city alone gives the city, and an empty city gives the
							// state, which may be null.
							if (city != null && city.length() != 0) {
								
								if (state == null  ||  state.length() <= 0) {
									location = city;
								} else {
									
									location = String.format("%s %s", city, state);
								}
							} else {
								
								location = state;
							}	
		
							double lat = (jsadDeal.has("lat") == true) ? jsadDeal.getDouble("lat") : Double.NaN;
							double lng = (jsadDeal.has("lng") == true) ? jsadDeal.getDouble("lng") : Double.NaN;
							// Coordinates are set only when distance is zero or more and both lat
							// and lng are present; "%f" writes six decimals, such as
							// "25.123400,-80.100000".
							if (distance >= 0 && !Double.isNaN(lat) && !Double.isNaN(lng)) {
								
								coordinates = String.format(Locale.US, "%f,%f", lat, lng);
							}
							
							boolean loginRequired = (jsadDeal.has("loginrequired") == true) ? jsadDeal.getInt("loginrequired") > 0 : false;
							
							// If "level" is absent, level defaults to 1 and levelFallback to 0; if
							// it is present, both hold the same value.
							int level = (jsadDeal.has("level") == true) ? jsadDeal.getInt("level") : 1;
							int levelFallback = (jsadDeal.has("level") == true) ? jsadDeal.getInt("level") : 0;
		
							String imageHref = null;
							if (jsadDeal.has("imagehref")) {
								
								imageHref = jsadDeal.getString("imagehref");
								if (imageHref.startsWith("https://") || imageHref.startsWith("http://"))
									imageHref = imageHref.replace("http://www.listings.example", "https://api.directory.example").replace("https://www.listings.example", "https://api.directory.example").replace("http://listings.example", "https://api.directory.example");
		
								else
									imageHref = String.format("https://api.directory.example/%s", imageHref);
							}
							// Width and height default to -1; with both missing, the ratio in
							// mUpdateMovieBannerTask works out to 1.0.
							int imageWidth = (jsadDeal.has("width") == true) ? jsadDeal.getInt("width") : -1;
							int imageHeight = (jsadDeal.has("height") == true) ? jsadDeal.getInt("height") : -1;
							String mAction = (jsadDeal.has("action") == true) ? jsadDeal.getString("action") : null;
							String mActionURL = (jsadDeal.has("url") == true) ? jsadDeal.getString("url") : null;
		
							mMovieADBanner = new ImprintADDeal(name, heading, phone, address, location,
									coordinates, adid, adtypeid, headline, description,
									startdate, enddate, imageWidth, imageHeight, imageHref, adtype,
									hasQR, searchcities, lastmodified, sponsored,
									distance, level, loginRequired, levelFallback,
									dealID, headingID, bookID, lat, lng, -1, mAction, mActionURL);
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Posted after both success and a caught exception, so the banner view always
				// reflects the latest mMovieADBanner.
				mAppDataHandler.post(mUpdateMovieBannerTask);
			}
		}
		
		/**
		 * Runs on the main thread through mAppDataHandler, shows or hides the banner, loads its
		 * image with Glide and fixes the heights of the image and text views.
		 */
		final Runnable mUpdateMovieBannerTask = new Runnable() {

			@Override
			public void run() {
				
				if(isAdded()==false) return;
				
				if (mMovieADBanner == null) {
					mSubBannerLayoutView.setVisibility(View.GONE);
				} else {
					mSubBannerLayoutView.setVisibility(View.VISIBLE);

					ImageView adImageView = (ImageView) mSubBannerLayoutView.findViewById(R.id.ADBannerImageView);
					ImageView adHImageView = (ImageView) mSubBannerLayoutView.findViewById(R.id.ADHBannerImageView);
					
					boolean imageBannerFullSize = true;
					DisplayMetrics displayMetrics = new DisplayMetrics();
					mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
					
					float dpiScaledDensity = displayMetrics.density;
					
					// Without a coupon URL both image views are hidden, and only the text adds to
					// mMovieBannerheight.
					if (mMovieADBanner.getCouponURL() == null || mMovieADBanner.getCouponURL().length() == 0) {
						
						adImageView.setVisibility(View.GONE);
						adHImageView.setVisibility(View.GONE);
					} else {
												
						// Wide images use the full-width view and narrower ones use the capped
						// side view; for example, 600 by 100 gives a ratio of 6.0, which is above
						// 1.5.
						double imageRatio = 1.0 * mMovieADBanner.getWidth() / mMovieADBanner.getHeight();						
						if (imageRatio > 1.5) {
							
							// The shorter screen side is used, so width stays the same after
							// rotation: on a 1080 by 1920 screen, 1080 divided by 6.0 gives a
							// height of 180 px.
							int screenWidth = displayMetrics.widthPixels;
							if (displayMetrics.widthPixels > displayMetrics.heightPixels)
								screenWidth = displayMetrics.heightPixels;
							mMovieBannerheight = (int)(screenWidth / imageRatio);
							
							adImageView.setVisibility(View.VISIBLE);
							adHImageView.setVisibility(View.GONE);
							
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adImageView.getLayoutParams();
							layoutParams.height = mMovieBannerheight;
							layoutParams.topMargin = 0;
							adImageView.setLayoutParams(layoutParams);
							Glide.with(getActivity()).load(mMovieADBanner.getCouponURL()).into(adImageView);
						} else {
							
							// Narrow images are capped at 60 dp: at density 3.0 the cap is 180, so
							// a ratio of 1.2 gives 150 and a ratio of 0.5 gives 360, which is cut
							// to 180.
							imageBannerFullSize = false;
							int maxHeight = (int)(60.0f * dpiScaledDensity);
							mMovieBannerheight = (int)(maxHeight / imageRatio);
							if (mMovieBannerheight > maxHeight) {
								
								mMovieBannerheight = maxHeight;
							}
							
							adImageView.setVisibility(View.GONE);
							adHImageView.setVisibility(View.VISIBLE);
							
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adHImageView.getLayoutParams();
							layoutParams.height = mMovieBannerheight;
							adHImageView.setLayoutParams(layoutParams);
							Glide.with(getActivity()).load(mMovieADBanner.getCouponURL()).into(adHImageView);							
						}
					}
					
					// Both values come to zero here, so these lines leave the computed height
					// unchanged.
					int minHeight = 0;
					int padding = (int)(0 * dpiScaledDensity);
					mMovieBannerheight += padding;
					
					TextView headingTextView = (TextView) mSubBannerLayoutView.findViewById(R.id.coupon_headline);
					TextView descriptionTextView = (TextView) mSubBannerLayoutView.findViewById(R.id.coupon_description);
										
					headingTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
					descriptionTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
					
					headingTextView.setText(mMovieADBanner.getHeadline());
					descriptionTextView.setText(mMovieADBanner.getDescription());
					
					// Measuring at most the screen width with no height limit gives each text view
					// its natural wrapped height.
					int viewWidthSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST);
					int viewHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					headingTextView.measure(viewWidthSpec, viewHeightSpec);
					descriptionTextView.measure(viewWidthSpec, viewHeightSpec);
								
					int headingHeight = headingTextView.getMeasuredHeight();
					// A measured width of zero, as with empty text, is counted as zero height so
					// the view takes no space.
					if (headingTextView.getMeasuredWidth() == 0)
						headingHeight = 0;
					int descriptionHeight = descriptionTextView.getMeasuredHeight();
					if (descriptionTextView.getMeasuredWidth() == 0)
						descriptionHeight = 0;
					
					// A full-size image sits above the text, so the heights add up (180 + 40 + 60
					// = 280); a side image instead takes the larger of its own height and the
					// total text height.
					if (imageBannerFullSize) {
						
						mMovieBannerheight = mMovieBannerheight + headingHeight + descriptionHeight;
					} else {
						
						if (mMovieBannerheight < minHeight + headingHeight + descriptionHeight)
							mMovieBannerheight = minHeight + headingHeight + descriptionHeight;

					}
				
					// The measured heights are set explicitly on the text views so their layout
					// matches the height computed above.
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headingTextView.getLayoutParams();
					layoutParams.height = headingHeight;
					headingTextView.setLayoutParams(layoutParams);
					
					layoutParams = (LinearLayout.LayoutParams) descriptionTextView.getLayoutParams();
					layoutParams.height = descriptionHeight;
					descriptionTextView.setLayoutParams(layoutParams);
				}
				
			}
			
		};
	
	
	/**
	 * Downloads the movie list as a JSON array and builds one flipper row per item, with
	 * hard-coded rows for two locations when no array comes back.
	 */
	private class mGetMovieTask extends AsyncTask<String, Void, JSONArray> {
		protected JSONArray doInBackground(String... params) {
		
			// The request is made only when PUB_ID equals 1015; otherwise null is returned at once
			// and onPostExecute handles it like a failed fetch.
			if(1015!=MyGlobalApp.PUB_ID) return null;

			try {
				
				URL url=new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
				conn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
				conn.setRequestMethod("GET");
				conn.connect();
				// This response is always decoded as UTF-8, while the banner request uses
				// MyGlobalApp.ENCODING_CHARSET.
				String jsonString = IP_Methods.convertStreamToString(conn.getInputStream(), "UTF-8");
				JSONArray array = new JSONArray(jsonString);
				return array;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
				
			return null;
		}
			
		protected void onPostExecute(JSONArray array) {
				
			if(isAdded()==false) return;
				
			mMovieSize = 0;
			try {
				if (array == null) {
					
					// With no array, Cayman Islands and Aruba each get one fixed row and every
					// other location gets none.
					if(MyGlobalApp.START_SEARCH_LOCATION.equalsIgnoreCase("Cayman Islands") || MyGlobalApp.START_SEARCH_LOCATION.equalsIgnoreCase("Aruba")) {
						mMovieSize = 1;
					} else {
						mMovieSize = 0;
					}
				} else {					
					
					mMovieSize = array.length();
				}
				
				mMovieIndex = 0;
				for (int i = 0; i < mMovieSize; i ++) {
					
					MovieItem movieItem = null;
					// The location check comes before the array is read, so for these two
					// locations every row uses the fixed item even when an array was returned.
					if(MyGlobalApp.START_SEARCH_LOCATION.equalsIgnoreCase("Cayman Islands")){
						movieItem = new MovieItem("Regal Camana Bay Stadium 6", "http://mobile.fandango.com/linkjsp?t=AAWGB&a=12240", "Fandango", "http://mobile.fandango.com/linkjsp?t=AAWGB&a=12240", "", "", null);
					} else if (MyGlobalApp.START_SEARCH_LOCATION.equalsIgnoreCase("Aruba")) {						
						movieItem = new MovieItem("", "", "Aruba Megaplex 8", "http://mobile.thecinemas.aw", "", "", null);
					} else {
						// getString throws if any of the five keys is missing; this ends the loop
						// with the rows added so far kept, skips the animations and rotation, and
						// the show or hide call below still runs.
						JSONObject xmlItem = array.getJSONObject(i);						
						String source = xmlItem.getString("source");
						String sourceLink = xmlItem.getString("url");
						String title = xmlItem.getString("title");
						String titleLink = xmlItem.getString("link");
						String description = xmlItem.getString("description");
						String dvrTimeLink = "";
						
						movieItem = new MovieItem(source, sourceLink, title, titleLink, description, dvrTimeLink, null);
					}					

					LinearLayout rowView = (LinearLayout) mInflater.inflate(R.layout.movie_row, null);
					
					TextView titleTextView = (TextView) rowView.findViewById(R.id.movieTitleText);
					// Titles and descriptions are parsed as HTML, so entities and inline tags in
					// the feed are rendered.
					titleTextView.setText(Html.fromHtml(movieItem.getTitle()));
					titleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
					
					// One package name gets a fixed blue title colour, and other apps use the
					// configured link colour when it parses.
					if (getActivity().getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
						
						titleTextView.setTextColor(Color.parseColor("#3399ff"));
					} else if (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK.length() > 0) {												
						try {
							int color = Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK);
							titleTextView.setTextColor(color);
						} catch (Exception e) {}
					}
					String webLinkURL=movieItem.getTitleLink();

					// A row can be clicked only when it has a non-empty title link; webLinkURL is
					// effectively final, so the listener can capture it.
					if(webLinkURL!=null && webLinkURL.length()>0)
					{						
						rowView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v)
                            {
                                Bundle params = new Bundle();
                                params.putString("business_name", MyGlobalApp.SETTING_MOVIE_TITLE);
                                params.putString("url", webLinkURL);
                                // Every click logs two analytics events before the page is opened.
                                mFirebaseAnalytics.logEvent("web_clicks", params);

                                Bundle bundlee = new Bundle();
                                bundlee.putString("movie_Time_clicks", "1");
                                mFirebaseAnalytics.logEvent("movie_Time_clicks", bundlee);
								if(MyGlobalApp.OPEN_MOVIE_IN_EXTERNAL_BROWSER==true)
								{
									String browserURL = webLinkURL;
									if(webLinkURL.startsWith("http://")==false && webLinkURL.startsWith("https://")==false)
										browserURL="http://"+webLinkURL;									
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserURL));
									mActivity.startActivity(intent);
								}
								else
								{
									// The in-app path passes the link to the web view activity
									// through the accessory bundle with an empty file list.
									ImprintAccessory imprintAccessory = new ImprintAccessory("Online", MyGlobalApp.SETTING_MOVIE_TITLE, 0, "profile_web", "profile_option_bg", webLinkURL);
									Intent intent = new Intent(mActivity, WebsiteViewWithRotationActivity.class);
									Bundle websiteFileIDListBundle = imprintAccessory.toBundle();
									websiteFileIDListBundle.putStringArrayList("WebFileURLList", null);
									intent.putExtras(websiteFileIDListBundle);
									mActivity.startActivity(intent);
								}

								try {
									String deviceID = Settings.Secure.getString(getActivity().getContentResolver(), "android_id");
									
									// When a logger URL is set, the event is added to the shared
									// list and handed to logDailyViewEvents; otherwise
									// LogEvent.log sends it, and any failure is ignored.
									if (MyGlobalApp.LOGGER_API_URL!=null && MyGlobalApp.LOGGER_API_URL.length()>0) {
										
										JSONObject jsonEvent = new JSONObject();
										
										jsonEvent.put("eventType", 7);
										// The event time is in whole seconds since the epoch.
										jsonEvent.put("eventTime", System.currentTimeMillis() / 1000);
										jsonEvent.put("ipAddress", deviceID);
										jsonEvent.put("sectionID", 0);
										jsonEvent.put("data1", 0);
										jsonEvent.put("data2", 16);
										jsonEvent.put("data3", webLinkURL);
										jsonEvent.put("status", 0);
										jsonEvent.put("view", 21);
										jsonEvent.put("appid", MyGlobalApp.APP_ID);
										jsonEvent.put("pubid", MyGlobalApp.PUB_ID);

										MyGlobalApp.Log_Event_List.put(jsonEvent);							
										MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, getActivity());

									} else {

										LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "16", "0", webLinkURL);
									}
								} catch(Exception ex) {}								
							}
						});
					}
						
					TextView sourceTextView = (TextView) rowView.findViewById(R.id.movieSourceText);
					if (movieItem.getSource() == null || movieItem.getSource().length() == 0) {
						
						sourceTextView.setVisibility(View.GONE);
					} else {
						sourceTextView.setVisibility(View.VISIBLE);
						sourceTextView.setText(movieItem.getSource());
						sourceTextView.setTypeface(MyGlobalApp.mOpenSanstf);
						if (MyGlobalApp.SETTING_TEXT_COLOR != null && MyGlobalApp.SETTING_TEXT_COLOR.length() > 0) {
							try {
								int color = Color.parseColor(MyGlobalApp.SETTING_TEXT_COLOR);
								sourceTextView.setTextColor(color);
							} catch (Exception e) {}						
						}
					}
					
					TextView descriptionTextView = (TextView) rowView.findViewById(R.id.movieDescriptionText);
					if (movieItem.getDescription() == null || movieItem.getDescription().length() == 0) {
						
						descriptionTextView.setVisibility(View.GONE);						
					} else {
						
						descriptionTextView.setVisibility(View.VISIBLE);
						descriptionTextView.setText(Html.fromHtml(movieItem.getDescription()));
						descriptionTextView.setTypeface(MyGlobalApp.mOpenSanstf);
						// Descriptions are cut to six lines so a long entry cannot stretch the
						// row.
						descriptionTextView.setMaxLines(6);
						if (MyGlobalApp.SETTING_TEXT_COLOR != null && MyGlobalApp.SETTING_TEXT_COLOR.length() > 0) {
							try {
								int color = Color.parseColor(MyGlobalApp.SETTING_TEXT_COLOR);
								descriptionTextView.setTextColor(color);
							} catch (Exception e) {}				
						}
					}
					
					// Rows are added in array order, so flipper child i matches mMovieIndex i.
					mMovieViewFlipper.addView(rowView);
				}
				
				if (mMovieSize > 0) {
					
					// The first row is shown before the fade animations are set, so the first
					// display is not animated.
					mMovieViewFlipper.setDisplayedChild(mMovieIndex);
					mMovieViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_in));
					mMovieViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_out));
				}
			
				if (array != null && array.length() > 1) {
				
					// Any pending rotation is removed first so that, together with the one
					// onResume posts, only one loop runs.
					mAppDataHandler.removeCallbacks(mMovieUpdateResults);
					mAppDataHandler.postDelayed(mMovieUpdateResults, 4500L);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
				
			// This sits outside the try, so the host is told to show or hide even after a parse
			// error, based on how many rows were counted.
			if (mMovieSize > 0) {

				if (mActivity instanceof MainActivity) {					
					((MainActivity) mActivity).ShowMoviefragment();
				}
			} else {
				if (mActivity instanceof MainActivity) {
					((MainActivity) mActivity).HideMoviefragment();
				}
			}
		}
			
	}
	
	// Rotates the movie flipper and reschedules itself while there is more than one movie
	final Runnable mMovieUpdateResults = new Runnable() {
		
		// With two rows, index 1 steps back to 0; otherwise the index advances and wraps, so with
		// 3 rows index 2 goes to 0. With one row or none it returns without reposting, which ends
		// the loop.
		public void run() {
			
			if (mMovieSize > 1) {
				if (mMovieSize == 2  &&  mMovieIndex > 0) {
					mMovieViewFlipper.showPrevious();
					mMovieIndex = 0;
				} else {
						
					mMovieViewFlipper.showNext();
					mMovieIndex ++;
					mMovieIndex = mMovieIndex % mMovieSize;
				}
				
				mAppDataHandler.postDelayed(this, 4500L);
			}
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		// The cast needs the host to be a FragmentActivity; any other host throws
		// ClassCastException here.
		mActivity = (FragmentActivity)activity;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The title is set again on each resume so a changed setting shows without rebuilding the
		// view.
		mLocalMovieTitleTextView.setText(MyGlobalApp.SETTING_MOVIE_TITLE);

		try{
			Bundle params = new Bundle();
			params.putString("item_category", "screen");
			params.putString("item_name", "MovieListActivity");
			mFirebaseAnalytics.logEvent("view_item", params);
		}catch(Exception e){
			e.printStackTrace();
		}
		// The rotation is restarted on every resume; if there is one row or none, the runnable
		// runs once and stops.
		mAppDataHandler.removeCallbacks(mMovieUpdateResults);
		mAppDataHandler.postDelayed(mMovieUpdateResults, 4500L);
	}
	
	@Override
	public void onStop() {
		
		super.onStop();		
		// Cancelling here stops the flipper while the fragment is not visible, and onResume starts
		// it again.
		mAppDataHandler.removeCallbacks(mMovieUpdateResults);
	}
}
