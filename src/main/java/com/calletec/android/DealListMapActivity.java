package com.calletec.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The deals near the user, as a list and on a map. It is opened from the drawer's Deals item and
 * from the deal notification, which adds the extra "CouponSortOptionIndex" and may reuse this
 * screen when it is already on top (FLAG_ACTIVITY_SINGLE_TOP). The deals (ad type 2) are loaded
 * from the ads API around the current home location within MyGlobalApp.dealssearchradius, and
 * sorted by the sort option: 0 keeps the server order, 1 nearest first, 2 by name. A deal opens
 * DealRedeemActivity, or its web page for a "Go to URL" deal.
 */
public class DealListMapActivity extends FragmentActivity implements OnMapReadyCallback {

	public MenuDrawer mDrawer;
	private ListView mDrawerListView;
	DrawerListAdapter mDrawerListViewArrayAdapter;
	LayoutInflater mAppInflater;

	RelativeLayout mStickyHeaderLayout;
	ImageView mStickyHeaderSearch;
	ImageView mSkickyLogoImageView;
	ImageView mStickyDrawermenuToggle;

	LinearLayout mSearchContainerLayout;
	FragmentSearchInterface searchInterfaceFragment;

	ViewFlipper mDealListMapViewFlipper;
	ImageView mMapListflipButton;
	ListView mDealListView;
	TextView mDealEmptyTextView;
	ProgressBar mProgressbar;

	private GoogleMap googleMapView = null;
	/**
	 * Marker to its index in mDealList. It is rebuilt together with the markers in
	 * showDealMarkers.
	 */
	HashMap<Marker, Integer> marker2DealMap = new HashMap<Marker, Integer>();

	/**
	 * Each load replaces this list on the UI thread; the adapter and the marker map read it
	 * directly.
	 */
	ArrayList<ImprintADDeal> mDealList = new ArrayList<ImprintADDeal>();
	DealListAdapter mDealListAdapter;

	/**
	 * 0 keeps the server order, 1 sorts by distance, 2 by name (the sort options of the search
	 * results: Best Match, Nearby, A-Z).
	 */
	int mCouponSortOptionIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before any content view is attached, so it has to stay
		// ahead of the drawer setup below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mAppInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// MenuDrawer wraps the activity window, so the menu and content layouts are set on the
		// drawer instead of through setContentView.
		mDrawer = MenuDrawer.attach(this, Position.RIGHT);
		mDrawer.setDropShadowEnabled(false);
		mDrawer.setMenuView(R.layout.menu_drawer);
		mDrawer.setContentView(R.layout.activity_deal_listmap);

		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		//System Drawer Menu
		mDrawerListView = (ListView) findViewById(R.id.drawer_listView);
		mDrawerListViewArrayAdapter = new DrawerListAdapter(this, mDrawer);
		mDrawerListView.setOnItemClickListener(mDrawerListViewArrayAdapter);
		mDrawerListView.setAdapter(mDrawerListViewArrayAdapter);

		// Sticky header
		mStickyHeaderLayout = (RelativeLayout) findViewById(R.id.StickyheaderLayout);
		// parseColor throws on a malformed color, and the header then keeps its layout background.
		if (MyGlobalApp.SETTING_HEADER_BG_COLOR != null && MyGlobalApp.SETTING_HEADER_BG_COLOR.length() > 0) {
			try {
				mStickyHeaderLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_HEADER_BG_COLOR));
			} catch (Exception e) {
			}
		}

		mSkickyLogoImageView = (ImageView) findViewById(R.id.StickyimageViewLogo);
		mSkickyLogoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DealListMapActivity.this, MainActivity.class);
				// CLEAR_TOP returns to an existing MainActivity and finishes the screens above it,
				// this one included.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		mStickyDrawermenuToggle = (ImageView) findViewById(R.id.StickyimageViewMenu);
		mStickyDrawermenuToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawer.openMenu();
			}
		});

		// The search panel opens over the deals; a search from it opens ListMapActivity.
		mSearchContainerLayout = (LinearLayout) findViewById(R.id.search_container_layout);
		searchInterfaceFragment = (FragmentSearchInterface) getSupportFragmentManager().findFragmentById(R.id.searchFragment);

		mStickyHeaderSearch = (ImageView) findViewById(R.id.StickyimageViewSearch);
		mStickyHeaderSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSearchContainerLayout.getVisibility() == View.VISIBLE) {
					searchInterfaceFragment.goBack();
					mSearchContainerLayout.setVisibility(View.GONE);
				} else {
					mSearchContainerLayout.setVisibility(View.VISIBLE);
					searchInterfaceFragment.AddFocus();
				}
			}
		});

		// "Notifications" is this publisher's name for deals, as in the drawer.
		TextView titleTextView = (TextView) findViewById(R.id.dealTitleTextView);
		titleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		if (1015 == MyGlobalApp.PUB_ID) {
			titleTextView.setText("Notifications");
		} else {
			titleTextView.setText("Deals");
		}

		mProgressbar = (ProgressBar) findViewById(R.id.dealProgressBar);
		mDealEmptyTextView = (TextView) findViewById(R.id.deal_empty_textview);
		mDealEmptyTextView.setTypeface(MyGlobalApp.mOpenSanstf);

		mDealListView = (ListView) findViewById(R.id.deal_listView);
		mDealListAdapter = new DealListAdapter();
		mDealListView.setAdapter(mDealListAdapter);
		mDealListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openDeal(mDealList.get(position));
			}
		});

		// The flipper holds the list first and the map second.
		mDealListMapViewFlipper = (ViewFlipper) findViewById(R.id.dealListMapViewFlipper);
		mMapListflipButton = (ImageView) findViewById(R.id.dealMapListFlipButton);
		mMapListflipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDealListMapViewFlipper.showNext();
				// After showNext, child 1 means the map is now showing.
				if (mDealListMapViewFlipper.getDisplayedChild() == 1) {
					mMapListflipButton.setImageResource(R.drawable.view_selector_map);
				} else {
					mMapListflipButton.setImageResource(R.drawable.view_selector_list);
				}
			}
		});

		// An Error while inflating the map, for example from the maps library, is swallowed, so
		// the list still works without a map.
		try {
			LinearLayout mapContainer = (LinearLayout) findViewById(R.id.dealMapContainer);
			// Inflated with no parent, so the root's layout_ attributes are not applied.
			View fragmentView = mAppInflater.inflate(R.layout.fragment_googlemap, null);
			mapContainer.addView(fragmentView);

			// The map fragment can only be found after the inflated layout was added. Without it
			// there is no map, and showDealMarkers does nothing.
			SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googlemapview);
			if (supportMapFragment != null) {
				supportMapFragment.getMapAsync(this);
			}
		} catch (Error e) {
		} catch (Exception e) {
			e.printStackTrace();
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The sort option must be set before loading, because onPostExecute sorts by it.
		readSortOption(getIntent());
		loadDeals();
	}

	/**
	 * The deal notification reuses this screen when it is on top; the new intent brings its sort
	 * option and the deals are loaded again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls return the notification's intent.
		setIntent(intent);

		readSortOption(intent);
		// Each load replaces the list when it finishes, so with two loads running, the one that
		// finishes last is shown.
		loadDeals();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both the drawer items and the logo are redrawn on every return.
		mDrawerListViewArrayAdapter.notifyDataSetChanged();
		rebrandAppLogo();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the search panel first.
		if (keyCode == KeyEvent.KEYCODE_BACK && mSearchContainerLayout.getVisibility() == View.VISIBLE) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View focusedView = getCurrentFocus();
			if (focusedView != null) {
				// With no focused view there is no window token, and the keyboard is left alone.
				imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
			}
			searchInterfaceFragment.goBack();
			mSearchContainerLayout.setVisibility(View.GONE);
			// Consuming the key keeps this Back press from finishing the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only the deal notification sends "CouponSortOptionIndex"; other openings use the default
	 * sort from the settings ("notificationsdefaultsort"). Opening from the notification is
	 * recorded in MyGlobalApp.mDealNotificationClicked, which IxsaTro reads before posting the
	 * notification again and resets when it posts a new one.
	 */
	private void readSortOption(Intent intent) {
		// Reset first, so a reused screen does not keep the previous intent's option.
		mCouponSortOptionIndex = MyGlobalApp.SETTING_NOTIFICATION_DEFAULT_VIEW;
		if (intent != null && intent.hasExtra("CouponSortOptionIndex")) {
			// getIntExtra gives the default when the extra holds a value that is not an int.
			mCouponSortOptionIndex = intent.getIntExtra("CouponSortOptionIndex", MyGlobalApp.SETTING_NOTIFICATION_DEFAULT_VIEW);
			MyGlobalApp.mDealNotificationClicked = true;
		}
	}

	/**
	 * Requests the deals (ad type 2) around the current home location within the deals search
	 * radius in km. The user id is sent only for a logged-in user.
	 */
	private void loadDeals() {
		try {
			// May be null; %s then formats it as "null".
			String deviceIdStr = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

			String userIdStr = "";
			// A user id of 0 or below counts as not logged in, and no userid parameter is sent.
			if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0)
				userIdStr = String.format(Locale.US, "&userid=%d", MyGlobalApp.mLoginGlobalUser.getUserID());

			// Home coordinates are stored as millionths of a degree, e.g. 37422000 / 1E6 gives
			// 37.422000. Locale.US keeps '.' as the decimal separator.
			String strUrl = String.format(Locale.US, "%s?action=get&adtypeid=2&pubid=%d&appid=%d&key=%s&lat=%f&lng=%f&radius=%f&deviceid=%s&devicetype=21%s&n=100000",
					"https://apiv2.adserver.example/api/ads/index.php", MyGlobalApp.PUB_ID, MyGlobalApp.SEARCH_APP_ID, MyGlobalApp.mDealSearchKey,
					((double) MyGlobalApp.mDefaultHomeLocationLatitudeE6 / 1E6), ((double) MyGlobalApp.mDefaultHomeLocationLongitudeE6 / 1E6),
					MyGlobalApp.dealssearchradius, deviceIdStr, userIdStr);

			mProgressbar.setVisibility(View.VISIBLE);
			new mGetDealsTask().execute(strUrl);
		} catch (Exception e) {
			// A failure while building the URL starts no load and leaves the current list as it
			// is.
			e.printStackTrace();
		}
	}

	/**
	 * Loads the ads of the request into deals. An ad is read as in
	 * ListMapActivity.getADBannerFromCMS; an ad without "adid", "adtype" or "lastmodified" ends
	 * the reading, keeping the deals read before it. Any network or parse failure gives the deals
	 * read so far.
	 */
	private class mGetDealsTask extends AsyncTask<String, Void, ArrayList<ImprintADDeal>> {

		@Override
		protected ArrayList<ImprintADDeal> doInBackground(String... params) {
			// Returned on every path and never null, so onPostExecute always gets a list.
			ArrayList<ImprintADDeal> deals = new ArrayList<ImprintADDeal>();
			// Counts only deals that have a location, giving each its index among them.
			int locatedDealCount = 0;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
				urlConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();

				String response = IP_Methods.convertStreamToString(urlConnection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
				JSONArray jsonAdArray = new JSONObject(response).getJSONArray("ads");

				for (int iArray = 0; iArray < jsonAdArray.length(); ++iArray) {
					JSONObject adObject = jsonAdArray.getJSONObject(iArray);

					int entID = adObject.has("id") ? adObject.getInt("id") : 0;
					int headingID = adObject.has("headingid") ? adObject.getInt("headingid") : 0;
					int bookID = adObject.has("bookid") ? adObject.getInt("bookid") : 0;
					// "&nbsp;" entities are removed before trimming, so a name made only of them
					// becomes "".
					String name = adObject.has("name") ? adObject.getString("name").replaceAll("&nbsp;", "").trim() : null;
					String heading = adObject.has("heading") ? adObject.getString("heading").replaceAll("&nbsp;", "").trim() : null;
					String phone = adObject.has("phone") ? adObject.getString("phone") : null;
					String headline = adObject.has("headline") ? adObject.getString("headline") : null;
					String copyText = adObject.has("copytext") ? adObject.getString("copytext") : null;
					String startdate = adObject.has("startdate") ? adObject.getString("startdate") : null;
					String expirationdate = adObject.has("enddate") ? adObject.getString("enddate") : null;
					int adid = adObject.getInt("adid");
					// -1 marks an absent type id, while absent ids above default to 0.
					int adtypeid = adObject.has("adtypeid") ? adObject.getInt("adtypeid") : -1;
					String adtype = adObject.getString("adtype");
					// True only for a number above 0; a value that is not a number throws and ends
					// the reading.
					boolean hasQR = adObject.has("hasqr") && adObject.getInt("hasqr") > 0;
					boolean isSponsored = adObject.has("sponsored") && adObject.getInt("sponsored") > 0;

					String bookName = adObject.has("searchcities") ? adObject.getString("searchcities") : null;
					// "searchcities" wins. "book" is used only when that is absent or empty, and
					// "NONE" in any case means no book.
					if ((bookName == null || bookName.length() == 0) && adObject.has("book")) {
						bookName = adObject.getString("book");
						if (bookName != null && bookName.equalsIgnoreCase("NONE"))
							bookName = null;
					}
					String lastModified = adObject.getString("lastmodified");
					// -1 marks an unknown distance. The row then hides the distance, and sort
					// option 1 puts the deal last.
					double distance = adObject.has("distance") ? adObject.getDouble("distance") : -1;
					String address = adObject.has("address") ? adObject.getString("address") : null;

					// Concatenate city and state
					String city = adObject.has("city") ? adObject.getString("city") : null;
					String state = adObject.has("state") ? adObject.getString("state") : null;
					String cityState = city;
					// E.g. city "Austin" and state "TX" give "Austin TX". With only one present,
					// that one is used; with neither, the result is null or "".
					if (cityState == null || cityState.length() == 0)
						cityState = state;
					else if (state != null && state.length() > 0)
						cityState = String.format("%s %s", cityState, state);

					double lat = adObject.has("lat") ? adObject.getDouble("lat") : Double.NaN;
					double lng = adObject.has("lng") ? adObject.getDouble("lng") : Double.NaN;
					// Deals with a location are numbered in order; the others get -1.
					String location = null;
					int geoLocationIndex = -1;
					// Needs a distance and both coordinates, e.g. "37.422000,-122.084000";
					// Locale.US keeps the comma as the only separator. The third located deal gets
					// index 2.
					if (distance >= 0 && !Double.isNaN(lat) && !Double.isNaN(lng)) {
						location = String.format(Locale.US, "%f,%f", lat, lng);
						geoLocationIndex = locatedDealCount++;
					}

					boolean isLoginRequired = adObject.has("loginrequired") && adObject.getInt("loginrequired") > 0;
					int level = adObject.has("level") ? adObject.getInt("level") : 1;
					int userLevel = adObject.has("level") ? adObject.getInt("level") : 0;

					// Relative image paths are prefixed with the API host.
					String imageHref = null;
					if (adObject.has("imagehref")) {
						imageHref = adObject.getString("imagehref");
						// A relative path such as "img/a.jpg" gets the API host and a slash put in
						// front of it.
						if (!imageHref.startsWith("https://") && !imageHref.startsWith("http://"))
							imageHref = String.format("https://apiv2.adserver.example/%s", imageHref);
					}
					// -1 marks a size the ad does not give.
					int adwidth = adObject.has("width") ? adObject.getInt("width") : -1;
					int adheight = adObject.has("height") ? adObject.getInt("height") : -1;
					String action = adObject.has("action") ? adObject.getString("action") : null;
					String actionURL = adObject.has("url") ? adObject.getString("url") : null;

					deals.add(new ImprintADDeal(name, heading, phone, address, cityState, location, adid, adtypeid, headline, copyText,
							startdate, expirationdate, adwidth, adheight, imageHref, adtype, hasQR, bookName, lastModified, isSponsored,
							distance, level, isLoginRequired, userLevel, entID, headingID, bookID, lat, lng, geoLocationIndex, action, actionURL));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return deals;
		}

		@Override
		protected void onPostExecute(ArrayList<ImprintADDeal> deals) {
			// The activity may be finishing when the task ends; its views are then left alone.
			if (isFinishing())
				return;

			mProgressbar.setVisibility(View.GONE);

			mDealList = deals;
			// Sorted before the list and the markers refresh, so marker indices match list
			// positions.
			sortDeals();
			mDealListAdapter.notifyDataSetChanged();

			if (mDealList.size() == 0) {
				if (1015 == MyGlobalApp.PUB_ID)
					mDealEmptyTextView.setText("There are no notifications near you at this time.");
				else
					mDealEmptyTextView.setText("There are no deals near you at this time.");
				mDealEmptyTextView.setVisibility(View.VISIBLE);
			} else {
				mDealEmptyTextView.setVisibility(View.GONE);
			}

			// Draws only when the map is ready; otherwise onMapReady draws the markers later.
			showDealMarkers();
		}
	}

	/**
	 * Sort option 1 puts the nearest deal first, with deals of unknown distance (below 0) last;
	 * option 2 sorts by name, ignoring case. Any other option keeps the server order.
	 */
	private void sortDeals() {
		if (1 == mCouponSortOptionIndex) {
			Collections.sort(mDealList, new Comparator<ImprintADDeal>() {
				@Override
				public int compare(ImprintADDeal deal1, ImprintADDeal deal2) {
					// An unknown distance becomes MAX_VALUE and sorts after every real one.
					// Collections.sort is stable, so unknowns keep their server order.
					double distance1 = deal1.getDistance() < 0 ? Double.MAX_VALUE : deal1.getDistance();
					double distance2 = deal2.getDistance() < 0 ? Double.MAX_VALUE : deal2.getDistance();
					return Double.compare(distance1, distance2);
				}
			});
		} else if (2 == mCouponSortOptionIndex) {
			Collections.sort(mDealList, new Comparator<ImprintADDeal>() {
				@Override
				public int compare(ImprintADDeal deal1, ImprintADDeal deal2) {
					// A null name compares as "", so it sorts first.
					String name1 = deal1.getName() == null ? "" : deal1.getName();
					String name2 = deal2.getName() == null ? "" : deal2.getName();
					return name1.compareToIgnoreCase(name2);
				}
			});
		}
	}

	/**
	 * Sets up the map once, then draws any deals already loaded.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		googleMapView = googleMap;
		if (googleMapView == null)
			return;

		try {
			googleMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			googleMapView.getUiSettings().setZoomControlsEnabled(true);

			// Starts on the home location the deals are searched around.
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(MyGlobalApp.mDefaultHomeLocationLatitudeE6 / 1e6, MyGlobalApp.mDefaultHomeLocationLongitudeE6 / 1e6))
					.zoom(MyGlobalApp.Map_ZOoom_Default_Level).build();
			googleMapView.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

			// Tapping a marker's info window opens that deal.
			googleMapView.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					Integer dealIndex = marker2DealMap.get(marker);
					// The stored index is checked against the list size before use.
					if (dealIndex != null && dealIndex.intValue() < mDealList.size())
						openDeal(mDealList.get(dealIndex.intValue()));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Covers deals that finished loading before the map was ready.
		showDealMarkers();
	}

	/**
	 * Puts one marker on the map for every deal with coordinates and fits the camera around them
	 * once the map has loaded; the 50 is the padding in pixels.
	 */
	private void showDealMarkers() {
		if (googleMapView == null)
			return;

		try {
			// Markers and their map entries are cleared together, so no old marker keeps an index.
			googleMapView.clear();
			marker2DealMap.clear();

			LatLngBounds mapBounds = null;
			for (int i = 0; i < mDealList.size(); i++) {
				ImprintADDeal deal = mDealList.get(i);
				// A deal without coordinates gets no marker, but the next ones keep their own list
				// index i, not a marker count.
				if (Double.isNaN(deal.getLatitude()) || Double.isNaN(deal.getLongitude()))
					continue;

				LatLng position = new LatLng(deal.getLatitude(), deal.getLongitude());
				MarkerOptions markerOptions = new MarkerOptions().position(position)
						.title(deal.getName()).snippet(deal.getHeadline());
				Marker marker = googleMapView.addMarker(markerOptions);
				marker2DealMap.put(marker, i);

				if (mapBounds == null)
					mapBounds = new LatLngBounds(position, position);
				else
					mapBounds = mapBounds.including(position);
			}

			if (mapBounds != null) {
				final LatLngBounds bounds = mapBounds;
				// newLatLngBounds throws before the map has been laid out, so the camera moves
				// once the map has loaded. Setting a new callback replaces a pending one.
				googleMapView.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
					@Override
					public void onMapLoaded() {
						googleMapView.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a deal as FragmentImprintDeals does: a "Go to URL" deal with a link opens the page
	 * (in the app when the settings say so), any other deal opens DealRedeemActivity.
	 */
	private void openDeal(ImprintADDeal deal) {
		try {
			String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			// A failure to log the click is ignored, so the deal still opens. 2 is the deals' ad
			// type.
			BannerEvent.logClick(MyGlobalApp.mDealSearchKey, MyGlobalApp.PUB_ID, deal.getCouponID(), 2, deviceId,
					MyGlobalApp.mLoginGlobalUser.getUserID(), MyGlobalApp.SEARCH_APP_ID);
		} catch (Exception e) {
		}

		// The action is compared ignoring case. An empty link falls through to DealRedeemActivity.
		if (deal.getAction() != null && deal.getAction().equalsIgnoreCase("Go to URL")
				&& deal.getWeblink() != null && deal.getWeblink().length() > 0) {

			if (MyGlobalApp.SETTING_SHOW_BANNER_WEBLINK_IN_FRAME) {
				// The title falls back from the name to the headline, then to the link.
				String webTitle = deal.getName();
				if (webTitle == null || webTitle.length() == 0) webTitle = deal.getHeadline();
				if (webTitle == null || webTitle.length() == 0) webTitle = deal.getWeblink();
				ImprintAccessory accessory = new ImprintAccessory("Online", webTitle, 0, "profile_web",
						"profile_option_bg", deal.getWeblink());

				Intent intent = new Intent(DealListMapActivity.this, ImprintWebsiteViewActivity.class);
				Bundle b = accessory.toBundle();
				b.putStringArrayList("WebFileURLList", null);
				intent.putExtras(b);
				startActivity(intent);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deal.getWeblink()));
				startActivity(intent);
			}
		} else {
			Intent intent = new Intent(DealListMapActivity.this, DealRedeemActivity.class);
			intent.putExtras(deal.toBundle());
			startActivity(intent);
		}
	}

	/**
	 * Deal rows, filled as in FragmentImprintDeals: name, category, headline, description, expiry
	 * date and distance.
	 */
	class DealListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDealList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDealList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			IP_Classes.ViewCouponListHolder holder;

			// Recycled rows reuse the holder stored under R.id.tag_coupon, so every field must be
			// set or hidden on each call.
			if (view == null) {
				view = mAppInflater.inflate(R.layout.deal_list_row, null);
				holder = new IP_Classes.ViewCouponListHolder();
				holder.titleView = (TextView) view.findViewById(R.id.imprint_Title_TextView);
				holder.headlineView = (TextView) view.findViewById(R.id.coupon_headline);
				holder.descriptionView = (TextView) view.findViewById(R.id.coupon_description);
				holder.expirationDateView = (TextView) view.findViewById(R.id.coupon_expirationdate);
				holder.imprintDistanceView = (TextView) view.findViewById(R.id.imprint_Distance_TextView);
				holder.categoryView = (TextView) view.findViewById(R.id.imprint_category);
				holder.saveButton = (ImageView) view.findViewById(R.id.imprint_coupon_save);
				view.setTag(R.id.tag_coupon, holder);
			} else {
				holder = (IP_Classes.ViewCouponListHolder) view.getTag(R.id.tag_coupon);
			}

			ImprintADDeal deal = mDealList.get(position);

			// title
			holder.titleView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
			setRowText(holder.titleView, deal.getName());

			// category
			holder.categoryView.setTypeface(MyGlobalApp.mOpenSanstf);
			setRowText(holder.categoryView, deal.getHeading());

			// headline
			holder.headlineView.setTypeface(MyGlobalApp.mOpenSanstf);
			setRowText(holder.headlineView, deal.getHeadline());

			// description
			holder.descriptionView.setTypeface(MyGlobalApp.mOpenSanstf);
			setRowText(holder.descriptionView, deal.getDescription());

			// expireDate, e.g. "2024-03-05" is shown as "Expires Mar 05, 2024"; a date that does
			// not parse is shown as it is.
			holder.expirationDateView.setTypeface(MyGlobalApp.mOpenSansItalictf);
			String text = deal.getExpireDate();
			if (text != null && text.length() > 0) {
				try {
					// The parse is lenient, e.g. "2024-13-05" rolls over into the next year. Month
					// names follow the device locale.
					SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat targetFormat = new SimpleDateFormat("MMM dd, yyyy");
					text = String.format("Expires %s", targetFormat.format(inputFormat.parse(text)));
				} catch (Exception e) {
				}
			}
			setRowText(holder.expirationDateView, text);

			// distance; a negative distance means none is shown
			holder.imprintDistanceView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
			double imprintDistance = deal.getDistance();
			if (imprintDistance >= 0.0) {
				if (MyGlobalApp.mShowDistanceMile) {
					// Adding 0.005 makes %.2f round upward, e.g. 1.234 shows as "1.24". The
					// decimal separator follows the device locale.
					text = imprintDistance < 5000.0 ? String.format("%.2f mi", imprintDistance + 0.005) : "5000+ mi";
				} else {
					// 8046.72 km is 5000 mi (5000 * 1.609344), matching the mile limit.
					text = imprintDistance < 8046.72 ? String.format("%.2f km", imprintDistance + 0.005) : "8046+ km";
				}
				setRowText(holder.imprintDistanceView, text);
			} else {
				// A recycled row hidden here is shown again by setRowText when it is reused for a
				// deal with a distance.
				holder.imprintDistanceView.setVisibility(View.GONE);
			}

			// Saving a deal is offered on the deal's own screen.
			holder.saveButton.setVisibility(View.GONE);

			return view;
		}

		private void setRowText(TextView textView, String text) {
			if (text != null && text.length() > 0) {
				textView.setText(text);
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sizes the logo to a fixed height in dp and sets the width from the image aspect ratio; e.g.
	 * a 400x100 image with height 40 at density 2 gives 80 by 320 pixels. FragmentSearchInterface
	 * calls this after the user picks another directory.
	 */
	public void rebrandAppLogo() {
		try {
			RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// E.g. a height of 40 at density 2 gives 80 pixels.
			rLayoutParams.height = (int) (MyGlobalApp.App_Logo_Height * dm.density);
			final DisplayMetrics final_dm = dm;
			if (MyGlobalApp.SETTING_COMPANY_IMAGE != null && MyGlobalApp.SETTING_COMPANY_IMAGE.length() > 0) {
				// A company image that is a key of the built-in images uses that resource. Any
				// other value is loaded by Glide as a URL.
				if (MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_COMPANY_IMAGE)) {
					Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
					rLayoutParams.width = (int) (bitmap.getWidth() * MyGlobalApp.App_Logo_Height * dm.density / (bitmap.getHeight()));
					mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
				} else {
					// A remote logo gets its size when the bitmap arrives.
					Glide.with(DealListMapActivity.this).asBitmap().load(MyGlobalApp.SETTING_COMPANY_IMAGE).into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap response, Transition<? super Bitmap> transition) {
							mSkickyLogoImageView.setImageBitmap(response);
							RelativeLayout.LayoutParams rrLayoutParams = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();
							// Uses the density captured when the load started.
							rrLayoutParams.width = (int) (response.getWidth() * MyGlobalApp.App_Logo_Height * final_dm.density / (response.getHeight()));
							rrLayoutParams.height = (int) (MyGlobalApp.App_Logo_Height * final_dm.density);
							mSkickyLogoImageView.setLayoutParams(rrLayoutParams);
						}
					});
				}
			} else {
				// With no company image, the default logo for START_SEARCH_LOCATION is used.
				Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
				rLayoutParams.width = (int) (bitmap.getWidth() * MyGlobalApp.App_Logo_Height * dm.density / (bitmap.getHeight()));
				mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
			}

			// For a remote logo this applies the new height at once; the width is kept until the
			// bitmap arrives.
			mSkickyLogoImageView.setLayoutParams(rLayoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
