/*
 * Builds a search panel with a keyword field and a location field, each feeding a suggestion list.
 * Text edits and focus changes post debounced lookup Runnables to one main-thread Handler. Those
 * Runnables start AsyncTasks that query the search server and fill the lists. Picking a location
 * stores its coordinates and title in MyGlobalApp, checks in the background whether that city has
 * white pages, and may load the city's directories. Every path then posts mSearchImprintTask,
 * which saves the keyword and either refreshes ListMapActivity or starts it. Shared state is
 * mostly MyGlobalApp's static fields plus a few flags here.
 */
package com.calletec.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Views are created in onCreateView and re-synced from MyGlobalApp in onResume. The host activity
 * can call goBack to close an open suggestion list, or AddFocus to open the keyword field with the
 * keyboard.
 */
public class FragmentSearchInterface extends Fragment {
	/**
	 * Created in onCreateView on the thread that inflates the view, so every Runnable posted here
	 * runs on the main thread. That includes the two lookup tasks, the search task and the voice
	 * task. The text watchers debounce by calling removeCallbacks on this handler before posting
	 * again.
	 */
	private Handler mAppDataHandler;

	EditText mSearchKeyworkEditText;
	EditText mSearchLocationEditText;
	
	private ListView mKeywordListView;
	private ListView mLocationListView;
	
	private Spinner mOneApplocationSpinner;
	
	ImageView mMapMicButton2;
	ImageView mCurrentLocationButton2;
	ImageView mSearchGoButton2;
	LinearLayout mSubSearchTypeVerticalView;
	TextView mBusinessTextview;
	TextView mResidentialTextview;
	
	RelativeLayout mPageTypeContainerLayout;
	LinearLayout inputWrapperPanelLayout2;
	LinearLayout mInputLocationLayout;
	
	LinearLayout mStickyInputKeywordLayout;
	LinearLayout mStickyInputLocationLayout;
	LinearLayout mStickyInputOneAppLocationLayout;
	TextView mStickyOneAppLocationtextView;
	ImageView mStickyOneAppEditImage;
	ImageView mStickysearchgoIconButton;
	ImageView mStickysearchgoIconButton3;
	
	/**
	 * Cross icon loaded in onCreateView; its bounds are set to its intrinsic size, which a
	 * drawable needs before it can be drawn as a compound drawable.
	 */
	public Drawable mEditTextDrawablRight;
	
	/**
	 * The Spinner reports a selection once when it first binds its adapter and initial position;
	 * this flag turns that first onItemSelected into a no-op so opening the screen does not change
	 * the app location.
	 */
	private boolean isFirstBound = true;
	/**
	 * Lets the keyword list's scroll listener start only one slide animation on the refine bar at
	 * a time; it is cleared when that animation ends.
	 */
	boolean mIsAnimating = false;
	/**
	 * While set, both lookup Runnables return without starting a request; the location search task
	 * clears it when its result arrives.
	 */
	boolean isRetrievingData = false;
	boolean mInputAnimationTop = false;
	boolean mIsStickyHeader = true;
	boolean mIsStickyInputKeyword = true;
	boolean mIsStickyInputLoction = false;
	int mIsStickySearchButtonOption = 2;
	/**
	 * Set just before a directory lookup starts, so that task's onPostExecute knows to post the
	 * search. mSearchImprintTask clears it, so if a search has already run, a late directory
	 * result does not start a second one.
	 */
	boolean isCityLocationNeedToWait = false;
	/**
	 * Latest location suggestions. Enter in the location field uses element 0, and each
	 * mLocationSearchTask result replaces the list.
	 */
	ArrayList<GeoLocation> mGeoLocationList;
	
	/**
	 * Factory with no arguments; the fragment reads all its settings from MyGlobalApp instead of a
	 * Bundle.
	 */
	public static FragmentSearchInterface newInstance(){
		FragmentSearchInterface fragmentSearchInterface = new FragmentSearchInterface();
		return fragmentSearchInterface;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.search_interface, container, false);
		
		// Defaults for the option labels: the darker colour marks the selected option and the
		// lighter one the other. Each is replaced by the matching setting when that setting is
		// non-empty.
		String custom_text_color_darker = "#333333";
		String custom_text_color = "#666666";
		
		if(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER.length() > 0)
			custom_text_color_darker = MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER;
		
		if(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY.length() > 0)
			custom_text_color = MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY;
		
		mAppDataHandler = new Handler();
		
		// Bounds must be set explicitly before the icon is drawn as a compound drawable; here they
		// match the icon's own size.
		mEditTextDrawablRight = ContextCompat.getDrawable(getActivity(), R.drawable.cross_x);
        mEditTextDrawablRight.setBounds(0, 0, mEditTextDrawablRight.getIntrinsicWidth(), mEditTextDrawablRight.getIntrinsicHeight());
		
        inputWrapperPanelLayout2 = (LinearLayout) rootView.findViewById(R.id.linearlayout_input_panel2);
		
		// Color.parseColor throws on a malformed colour string; the empty catch then keeps
		// whatever background the layout defines.
		if(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length() > 0){
			try {
				inputWrapperPanelLayout2.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
			} catch (Exception e) {
			}
		}
		// Forces the background fully opaque. This requires the panel to have a background, either
		// from the layout or from the colour set above.
		inputWrapperPanelLayout2.getBackground().setAlpha(255);
		
		mInputLocationLayout = (LinearLayout) rootView.findViewById(R.id.InputLocationLayout);
		mStickyInputKeywordLayout = (LinearLayout) rootView.findViewById(R.id.StickyInputKeywordLayout);
		mStickyInputLocationLayout = (LinearLayout) rootView.findViewById(R.id.StickyInputLocationLayout);
		
		mPageTypeContainerLayout = (RelativeLayout) rootView.findViewById(R.id.keywordView);
		// The keyword suggestion panel stays hidden until the keyword field gains focus. The
		// keyword lookup Runnable checks this visibility, so while the panel is hidden no keyword
		// requests are sent.
		mPageTypeContainerLayout.setVisibility(View.GONE);
		mSubSearchTypeVerticalView = (LinearLayout) rootView.findViewById(R.id.refine_page_type_layout);

		mBusinessTextview = (TextView) rootView.findViewById(R.id.business_textview);
		mResidentialTextview = (TextView) rootView.findViewById(R.id.residential_textview);
		
		// When mShowYellowWhiteOption is 1, the labels read Yellow Pages and White Pages, except
		// for one publisher/app pair or one start location, which keep Business. Otherwise the
		// labels read Business and Residential.
		if (1 == MyGlobalApp.mShowYellowWhiteOption){
			if((1015 == MyGlobalApp.PUB_ID && 19 == MyGlobalApp.APP_ID)
					|| MyGlobalApp.START_SEARCH_LOCATION.equalsIgnoreCase("Guernsey")){
				mBusinessTextview.setText("Business"); 
			}else{
				mBusinessTextview.setText("Yellow Pages"); 
			}
			
			mResidentialTextview.setText("White Pages");
		}else {
			mBusinessTextview.setText("Business"); 
			mResidentialTextview.setText("Residential");
		}
		
		mBusinessTextview.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		mResidentialTextview.setTypeface(MyGlobalApp.mOpenSansBoldtf);

		// Final copies so the anonymous listeners below can capture the chosen colours.
		final String finalCustomDarkerTextClor = custom_text_color_darker;
		final String finalCustomTextClor = custom_text_color;

		// Selecting the business option stores option type 0 and highlights its label. It then
		// cancels any pending keyword lookup and reruns it at once, but only while the suggestion
		// panel is open, so the suggestions match the new section.
		mBusinessTextview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyGlobalApp.mPageSearchOptionType = 0;
				MyGlobalApp.saveSearchOptionType();

				try {
					mBusinessTextview
							.setTextColor(Color.parseColor(finalCustomDarkerTextClor));
					mResidentialTextview.setTextColor(Color.parseColor(finalCustomTextClor));
				} catch (Exception e) {
				}

				mAppDataHandler.removeCallbacks(mKeywordThreadRetrieveUpdateTask);
				if (mPageTypeContainerLayout.getVisibility() == View.VISIBLE) {
					mAppDataHandler.post(mKeywordThreadRetrieveUpdateTask);
				}
			}
		});

		// Mirror of the business click with option type 1; the keyword lookup turns that value
		// into a White-Pages or Residential path segment.
		mResidentialTextview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyGlobalApp.mPageSearchOptionType = 1;
				MyGlobalApp.saveSearchOptionType();

				try {
					mBusinessTextview.setTextColor(Color.parseColor(finalCustomTextClor));
					mResidentialTextview
							.setTextColor(Color.parseColor(finalCustomDarkerTextClor));
				} catch (Exception e) {
				}

				mAppDataHandler.removeCallbacks(mKeywordThreadRetrieveUpdateTask);
				if (mPageTypeContainerLayout.getVisibility() == View.VISIBLE) {
					mAppDataHandler.post(mKeywordThreadRetrieveUpdateTask);
				}
			}
		});

		mKeywordListView = (ListView) rootView.findViewById(R.id.keyword_listView);
		mLocationListView = (ListView) rootView.findViewById(R.id.location_listView);
		
		// Starts empty, so Enter in the location field does nothing until a lookup has filled the
		// list.
		mGeoLocationList = new ArrayList<GeoLocation>();
		
		// Only one suggestion list shows at a time; the location list stays hidden until the
		// location field gains focus.
		mLocationListView.setVisibility(View.GONE);
		mSearchKeyworkEditText = (EditText) rootView.findViewById(R.id.search_keyword_textfield);
		mSearchKeyworkEditText.setTypeface(MyGlobalApp.mOpenSanstf);
		mSearchKeyworkEditText.setHint(MyGlobalApp.SETTING_WHAT_PLACE_HOLDER_TEXT);

		// On focus, the current text is selected so typing replaces it. The location list is
		// swapped for the keyword panel, and a lookup is posted at once so suggestions appear
		// before any typing.
		mSearchKeyworkEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					mSearchKeyworkEditText.selectAll();
					mPageTypeContainerLayout.setVisibility(View.VISIBLE);
					mLocationListView.setVisibility(View.GONE);
					mAppDataHandler.post(mKeywordThreadRetrieveUpdateTask);
				}
			}
		});

		mSearchKeyworkEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Debounce: every edit cancels the pending lookup and reposts it 150 ms later. If
			// "pizza" is typed quickly, only one request runs, for "pizza", 150 ms after the last
			// key.
			@Override
			public void afterTextChanged(Editable s) {
				mAppDataHandler
					.removeCallbacks(mKeywordThreadRetrieveUpdateTask);
				mAppDataHandler
					.postDelayed(mKeywordThreadRetrieveUpdateTask, 150);
			}
		});

		mSearchKeyworkEditText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int KeyHit, KeyEvent keyEvent) {

				// Acting only on ACTION_DOWN keeps a single Enter press from searching twice, once
				// on down and once on up. Returning true consumes the key, so no newline reaches
				// the field.
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
						&& (KeyHit == KeyEvent.KEYCODE_ENTER)) {

						// Remember our search keyword
						MyGlobalApp.mSearchKeyword = mSearchKeyworkEditText.getText()
								.toString();
						MyGlobalApp.saveSearchKeyword();

						mSearchKeyworkEditText.clearFocus();
						// The panel is hidden before the search is posted, so any keyword lookup
						// still queued returns early instead of refilling it.
						mPageTypeContainerLayout.setVisibility(View.GONE);
						hideKeyboard();
						mAppDataHandler.post(mSearchImprintTask);
						return true;
				}
				return false;
			}
		});

		mSearchLocationEditText = (EditText) rootView.findViewById(R.id.search_location_textfield);
		mSearchLocationEditText.setTypeface(MyGlobalApp.mOpenSanstf);
		mSearchLocationEditText.setHint(MyGlobalApp.SETTING_WHERE_PLACE_HOLDER_TEXT);

		// On focus, the location list replaces the keyword panel and a lookup is posted
		// immediately.
		mSearchLocationEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					mSearchLocationEditText.selectAll();
					mPageTypeContainerLayout.setVisibility(View.GONE);
					mLocationListView.setVisibility(View.VISIBLE);
					
					mAppDataHandler.post(mLocationThreadRetrieveUpdateTask);
					
					// With a preset city list the user picks from the list instead of typing, so
					// focus moves to the list and the keyboard is closed.
					if(MyGlobalApp.mHasSearchCityList){
						mSearchLocationEditText.clearFocus();

						mLocationListView.requestFocus();

						hideKeyboard();
					}
				}
			}
		});

		mSearchLocationEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A preset city list never changes with the typed text, so edits start no lookup.
				// Otherwise the same 150 ms debounce as the keyword field applies.
				if(MyGlobalApp.mHasSearchCityList){
					return;
				}
				
				mAppDataHandler
					.removeCallbacks(mLocationThreadRetrieveUpdateTask);
				mAppDataHandler
					.postDelayed(mLocationThreadRetrieveUpdateTask, 150);
			}
		});

		mSearchLocationEditText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int KeyHit, KeyEvent keyEvent) {

				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
						&& (KeyHit == KeyEvent.KEYCODE_ENTER)) {
					// Enter with no suggestions is consumed and does nothing.
					if(mGeoLocationList == null || mGeoLocationList.size() == 0)
						return true;
					
					// The top suggestion is taken. Coordinates become integer microdegrees by
					// scaling by a million and truncating toward zero, so latitude 45.5 becomes
					// 45500000 and longitude -73.25 becomes -73250000.
					GeoLocation geoLocation = mGeoLocationList.get(0);
					MyGlobalApp.mSearchHomeLocationLatitudeE6 = (int)(geoLocation.getLat() * 1E6);
					MyGlobalApp.mSearchHomeLocationLongitudeE6 = (int)(geoLocation.getLng() * 1E6);
					MyGlobalApp.mSearchHomeLocationString = geoLocation.getTitle();
					
					String sGeoTitle = MyGlobalApp.mSearchHomeLocationString;
					
					// With a preset city list, the field shows the display name at
					// SEARCH_CITY_INDEX instead of the suggestion title, or an empty string when
					// the index is past the end of the display list.
					if(MyGlobalApp.mHasSearchCityList){
						sGeoTitle = ""; 
						if(MyGlobalApp.SEARCH_CITY_INDEX < MyGlobalApp.SEARCH_LOCATION_DISPLAY.size())
							sGeoTitle = MyGlobalApp.SEARCH_LOCATION_DISPLAY.get(MyGlobalApp.SEARCH_CITY_INDEX); 	
					}
					
					mSearchLocationEditText.setText(sGeoTitle);

					mSearchLocationEditText.clearFocus();
					mLocationListView.setVisibility(View.GONE);
					hideKeyboard();

					// The white-pages check uses the network, so it runs in doInBackground.
					// onPostExecute runs on the main thread, where it may touch the views.
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {

							MyGlobalApp.mSearchCityHasWhitePages = IP_Methods
									.hasCityWhitePages(
											MyGlobalApp.mSearchHomeLocationString,
											MyGlobalApp.SearchServerURL,
											MyGlobalApp.DomainDeviceID,
											MyGlobalApp.ENCODING_CHARSET);

							return null;
						}

						@Override
						protected void onPostExecute(Void result) {

							// The location is saved only after the check, so
							// mSearchCityHasWhitePages is already updated. Without white pages,
							// the option is forced back to business, the business label is
							// highlighted and the refine bar is hidden.
							MyGlobalApp.saveSearchLocation();
							
							if (MyGlobalApp.mSearchCityHasWhitePages) {
								mSubSearchTypeVerticalView.setVisibility(View.VISIBLE);
							} else {
								MyGlobalApp.mPageSearchOptionType = 0;
								MyGlobalApp.saveSearchOptionType();

								try {
									mBusinessTextview
											.setTextColor(Color
													.parseColor(finalCustomDarkerTextClor));
									mResidentialTextview
											.setTextColor(Color
													.parseColor(finalCustomTextClor));
								} catch (Exception e) {
								}

								mSubSearchTypeVerticalView.setVisibility(View.GONE);
							}

							// With the directory feature on, the search is deferred until the
							// directory result arrives; otherwise it is posted at once.
							if (MyGlobalApp.mShowCoveredDirectoryFeature) {
								try {
									isCityLocationNeedToWait = true;
									
									// The query is "a=" plus the encoded location. URLEncoder uses
									// form encoding, which turns spaces into "+", so they are
									// rewritten to "%20": "New York" becomes "a=New%20York". If
									// encoding throws, the flag is reset and no search is posted
									// from here.
									new mGetCityDirectoryTask()
									.execute(String
											.format("a=%s",
											URLEncoder
													.encode(MyGlobalApp.mSearchHomeLocationString,
															MyGlobalApp.ENCODING_CHARSET)
													.replaceAll("\\+",
															"%20")
											));
								} catch (Exception e) {
									e.printStackTrace();
									
									isCityLocationNeedToWait = false;
								}
							} else { 
								mAppDataHandler.post(mSearchImprintTask);
							}
						}
					}.execute();
					
					return true;
				}
				return false;
			}
		});

		mStickyInputOneAppLocationLayout = (LinearLayout) rootView.findViewById(R.id.StickyInputOneAppLocationLayout);
		mStickyOneAppLocationtextView = (TextView) rootView.findViewById(R.id.StickyOneapp_location_textview);
		mStickyOneAppLocationtextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		mStickyOneAppEditImage = (ImageView) rootView.findViewById(R.id.StickyOneapp_editview);
		mStickysearchgoIconButton3 = (ImageView) rootView.findViewById(R.id.btnStickysearchgoIcon3);
		// The Spinner itself stays invisible; the sticky label and the edit icon open its dropdown
		// through performClick.
		mOneApplocationSpinner = (Spinner) rootView.findViewById(R.id.llocationSpinner);
		mOneApplocationSpinner.setVisibility(View.INVISIBLE);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
						getActivity(),
						R.array.location_arrays, android.R.layout.simple_list_item_single_choice);
		
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		mOneApplocationSpinner.setAdapter(adapter);

		// Preselects the first entry matching START_SEARCH_LOCATION, ignoring case. If nothing
		// matches, the Spinner keeps its default position 0.
		if (MyGlobalApp.START_SEARCH_LOCATION != null && MyGlobalApp.START_SEARCH_LOCATION.length() > 0) {
			
			String locations[] = getActivity().getResources().getStringArray(R.array.location_arrays);
			for(int i = 0; i < locations.length; i++){
				if (locations[i].equalsIgnoreCase(MyGlobalApp.START_SEARCH_LOCATION)){
					mOneApplocationSpinner.setSelection(i);
					break;
				}
			}
		}

		mStickyOneAppLocationtextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOneApplocationSpinner.performClick();
			}
		});

		mStickyOneAppEditImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOneApplocationSpinner.performClick();
			}
		});
		
		mStickysearchgoIconButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAppDataHandler.post(mSearchImprintTask);
			}
		});

		mOneApplocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
		 	@Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

				// From the second callback on, a chosen location that is a key in GLOBAL_APP_IDS
				// switches SEARCH_APP_ID. The location then becomes the start location, and the
				// global parameters are recomputed from it.
				if (!isFirstBound) {
					String location = (String) mOneApplocationSpinner.getSelectedItem();

					if(MyGlobalApp.GLOBAL_APP_IDS.containsKey(location))
						MyGlobalApp.SEARCH_APP_ID = MyGlobalApp.GLOBAL_APP_IDS.get(location);
					
					MyGlobalApp.START_SEARCH_LOCATION = location;
					
					MyGlobalApp.setGlobalAPPParameters();
					
					mStickyOneAppLocationtextView.setText(location);
					
					// Only the two known host activity types are asked to refresh their logo;
					// other hosts are left unchanged.
					if (getActivity() instanceof ListMapActivity) 
						((ListMapActivity) getActivity()).rebrandAppLogo();
					else if (getActivity() instanceof DealListMapActivity) 
						((DealListMapActivity) getActivity()).rebrandAppLogo();
				}

				isFirstBound = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {
			}
		}); 

		// Set again after wiring, so the first selection callback, which the Spinner delivers
		// after this method returns, is the one ignored.
		isFirstBound = true;

		mMapMicButton2 = (ImageView) rootView.findViewById(R.id.mapmicbutton2);
		mCurrentLocationButton2 = (ImageView) rootView.findViewById(R.id.maplocationbutton2);
		mSearchGoButton2 = (ImageView) rootView.findViewById(R.id.btnsearchgo2);
		mStickysearchgoIconButton = (ImageView) rootView.findViewById(R.id.btnStickysearchgoIcon);
		
		// The go buttons only post the search; the keyword and location already entered are used
		// as they stand.
		mSearchGoButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAppDataHandler.post(mSearchImprintTask);
			}
		});

		mStickysearchgoIconButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAppDataHandler.post(mSearchImprintTask);
			}
		});

		// Resets the search location to the stored default location, then restores the saved
		// keyword text. It then runs the same white-pages check, optional directory lookup and
		// search as choosing a suggested location.
		mCurrentLocationButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MyGlobalApp.mSearchHomeLocationString = MyGlobalApp.mDefaultHomeLocationString;
				MyGlobalApp.mSearchHomeLocationLatitudeE6 = MyGlobalApp.mDefaultHomeLocationLatitudeE6;
				MyGlobalApp.mSearchHomeLocationLongitudeE6 = MyGlobalApp.mDefaultHomeLocationLongitudeE6;

				mSearchKeyworkEditText.setText(MyGlobalApp.mSearchKeyword);
				mSearchKeyworkEditText.clearFocus();
				
				String sGeoTitle = MyGlobalApp.mSearchHomeLocationString;

				// Same display rule as the Enter handler: the preset city name at
				// SEARCH_CITY_INDEX, or empty when the index is past the end of the display list.
				if(MyGlobalApp.mHasSearchCityList){
					sGeoTitle = ""; 
					if(MyGlobalApp.SEARCH_CITY_INDEX < MyGlobalApp.SEARCH_LOCATION_DISPLAY.size())
						sGeoTitle = MyGlobalApp.SEARCH_LOCATION_DISPLAY.get(MyGlobalApp.SEARCH_CITY_INDEX); 	
				}
				
				mSearchLocationEditText.setText(sGeoTitle);
				mSearchLocationEditText.clearFocus();

				// Check whether the city has white pages; otherwise
				// lock the search to the business option
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {

						MyGlobalApp.mSearchCityHasWhitePages = IP_Methods
								.hasCityWhitePages(
										MyGlobalApp.mSearchHomeLocationString,
										MyGlobalApp.SearchServerURL,
										MyGlobalApp.DomainDeviceID,
										MyGlobalApp.ENCODING_CHARSET);

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {

						MyGlobalApp.saveSearchLocation();
						

						if (MyGlobalApp.mSearchCityHasWhitePages) {
							mSubSearchTypeVerticalView.setVisibility(View.VISIBLE);

						} else {
							MyGlobalApp.mPageSearchOptionType = 0;
							MyGlobalApp.saveSearchOptionType();

							try {
								mBusinessTextview
										.setTextColor(Color
												.parseColor(finalCustomDarkerTextClor));
								mResidentialTextview
										.setTextColor(Color
												.parseColor(finalCustomTextClor));
							} catch (Exception e) {
							}

							mSubSearchTypeVerticalView.setVisibility(View.GONE);
						}
						
						if (MyGlobalApp.mShowCoveredDirectoryFeature) {
							try {
								isCityLocationNeedToWait = true;
								new mGetCityDirectoryTask()
								.execute(String
										.format("a=%s",
										URLEncoder
												.encode(MyGlobalApp.mSearchHomeLocationString,
														MyGlobalApp.ENCODING_CHARSET)
												.replaceAll("\\+",
														"%20")
										));
							} catch (Exception e) {
								e.printStackTrace();
								
								isCityLocationNeedToWait = false;
							}
						}else{ 
							mAppDataHandler.post(mSearchImprintTask);
						}
					}
				}.execute();
			}
		});

		// The microphone works only if some activity can handle ACTION_RECOGNIZE_SPEECH; otherwise
		// it is disabled. Any exception during the check leaves the button as the layout defined
		// it.
		try{
			PackageManager pm = getActivity().getPackageManager(); 
			if (pm != null) { 
				List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
			            RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
				if (activities.size() > 0) {
			         mMapMicButton2.setOnClickListener(new View.OnClickListener() {
			                public void onClick(View v) {
			                	

								Log.e("I am Clicking button microphone 2", "====================");
			                	
			                	// The thread only posts mVoiceRecognitionTask to the handler, so
			                	// the recognizer is launched from the main thread.
			                	Thread voiceRecognitionThread = new Thread() {
			                		public void run() {
			                			mAppDataHandler.post(mVoiceRecognitionTask);
			                	   	}
			                	};
			                	voiceRecognitionThread.start();
			                }
			            }); 
			            
			     }else{ 
			    	// Disable button
			    	 mMapMicButton2.setEnabled(false);
			     } 
			} else { 
			    // Disable button
				 mMapMicButton2.setEnabled(false);
			} 
		}catch(Exception e){
		}
		
		return rootView;
	}
	
	/**
	 * Re-syncs the views with MyGlobalApp each time the fragment becomes visible. This covers the
	 * refine bar, the field texts, the option label colours and the layout variant for
	 * ONE_APP_SETTING.
	 */
	@Override
	public void onResume(){

		super.onResume();

		// START_SEARCH_LOCATION must be non-null here. For one particular location, or any city
		// without white pages, the refine bar is hidden and the option is forced to business.
		if(MyGlobalApp.START_SEARCH_LOCATION.equalsIgnoreCase("GuamFoodie") || !MyGlobalApp.mSearchCityHasWhitePages){ 
			mSubSearchTypeVerticalView.setVisibility(View.GONE);
			
			MyGlobalApp.mPageSearchOptionType = 0;
			MyGlobalApp.saveSearchOptionType();
		}else{
			mSubSearchTypeVerticalView.setVisibility(View.VISIBLE);
		}
		
		// This setText fires the text watcher, but the lookup it schedules returns early unless
		// the keyword panel is open.
		mSearchKeyworkEditText.setText(MyGlobalApp.mSearchKeyword);
		mSearchKeyworkEditText.clearFocus();

		String sGeoTitle = MyGlobalApp.mSearchHomeLocationString;

		if(MyGlobalApp.mHasSearchCityList){
			sGeoTitle = ""; 
			if(MyGlobalApp.SEARCH_CITY_INDEX < MyGlobalApp.SEARCH_LOCATION_DISPLAY.size())
				sGeoTitle = MyGlobalApp.SEARCH_LOCATION_DISPLAY.get(MyGlobalApp.SEARCH_CITY_INDEX); 	
		}
		
		mSearchLocationEditText.setText(sGeoTitle);
		mSearchLocationEditText.clearFocus();

		String custom_text_color_darker = "#333333";
		String custom_text_color = "#666666";
		
		if(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER.length() > 0)
			custom_text_color_darker = MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER;
		
		if(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY.length() > 0)
			custom_text_color = MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY;
		
		try {
			if(1 == MyGlobalApp.mPageSearchOptionType) {
				mBusinessTextview.setTextColor(Color.parseColor(custom_text_color));
				mResidentialTextview.setTextColor(Color.parseColor(custom_text_color_darker));
			} else {
				mBusinessTextview.setTextColor(Color.parseColor(custom_text_color_darker));
				mResidentialTextview.setTextColor(Color.parseColor(custom_text_color));
			}
		} catch (Exception e) {
		}
		
		// In the single-app layout, a location picker label replaces the location input and the
		// extra go button. Otherwise the location input shows unless SETTING_HIDE_WHERE_BOX is
		// set.
		if(MyGlobalApp.ONE_APP_SETTING){ 
			mStickyInputLocationLayout.setVisibility(View.GONE);
			mStickyInputOneAppLocationLayout.setVisibility(View.VISIBLE);
			
			mSearchGoButton2.setVisibility(View.GONE);
		}else{
			
			if(MyGlobalApp.SETTING_HIDE_WHERE_BOX){ 
				mStickyInputLocationLayout.setVisibility(View.GONE);
			}else{
				mStickyInputLocationLayout.setVisibility(View.VISIBLE);
			}
			
			mSearchGoButton2.setVisibility(View.VISIBLE);
			
			mStickyInputOneAppLocationLayout.setVisibility(View.GONE);
		}
		
		// The sticky label is set to the start location only for the single-app layout combined
		// with PUB_ID 1015.
		if(MyGlobalApp.ONE_APP_SETTING && 1015 == MyGlobalApp.PUB_ID){
			mStickyOneAppLocationtextView.setText(MyGlobalApp.START_SEARCH_LOCATION);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	   super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("I ma in Fragment", "====="+resultCode);
		// Request code 1234 is the one mVoiceRecognitionTask uses. The 49374 branch takes no
		// action.
		if (requestCode == 49374) {
		}else if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {

			// The first match is taken as the spoken query. Runs of spaces collapse to one, so
			// "pizza   near me" becomes "pizza near me".
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			String queryString = matches.get(0);
			// Don't leave double or more spaces
			queryString = queryString.replaceAll(" +", " ");
			
			queryString.toLowerCase(Locale.getDefault());
			
			// Remember our search keyword
			MyGlobalApp.mSearchKeyword = queryString;
			// After that, the result follows the same path as Enter in the keyword field: save the
			// keyword, close the panel and keyboard, then post the search.
			mSearchKeyworkEditText.setText(queryString);
			MyGlobalApp.saveSearchKeyword();
			mSearchKeyworkEditText.clearFocus();
			mPageTypeContainerLayout.setVisibility(View.GONE);
			hideKeyboard();
			mAppDataHandler.post(mSearchImprintTask);
		}
	}
	
	/**
	 * Starts free-form speech recognition with an example prompt. Because the fragment's own
	 * startActivityForResult is used, the result comes back to this fragment's onActivityResult
	 * with request code 1234.
	 */
	final Runnable mVoiceRecognitionTask = new Runnable() {
		  public void run() {
			  Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			  voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					  RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			  voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, String.format(Locale.getDefault(), "Example: %s", "Restaurants"));
			  startActivityForResult(voiceIntent, 1234);
		  }
	};

	final Runnable mSearchImprintTask = new Runnable() {
		  public void run() {
			  
			  // The task is posted through the handler and may run after the fragment is detached,
			  // when getActivity would be null, so it returns early in that case.
			  if(!isAdded())
				  return;
			  
			  // Clearing the flag means a directory result that arrives after this search does not
			  // post a second one.
			  isCityLocationNeedToWait = false;
			  
			// Remember our search keyword
			MyGlobalApp.mSearchKeyword = mSearchKeyworkEditText.getText().toString();
			MyGlobalApp.saveSearchKeyword();
				
			mSearchLocationEditText.clearFocus();
			mSearchKeyworkEditText.clearFocus();
			
			hideKeyboard();

			try {
				// A ListMapActivity host reruns its search in place. Any other host sets
				// mRefreshSearch and starts ListMapActivity, which is expected to read that flag.
				if (getActivity() instanceof ListMapActivity) 
					((ListMapActivity) getActivity()).searchImprintResult();
				else{
					
					MyGlobalApp.mRefreshSearch = true;
					hideKeyboard();
					
					Intent listMapIntent  = new Intent(getActivity(), ListMapActivity.class);
					getActivity().startActivity(listMapIntent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		  }
	};
	
	/**
	 * Both fields' window tokens are used because either field may hold the keyboard.
	 */
	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchKeyworkEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mSearchLocationEditText.getWindowToken(), 0);
	}

	/**
	 * Looks up the framework dimension named status_bar_height by name. An id of 0 means it was
	 * not found, and the result stays 0; otherwise the pixel size is returned.
	 */
	public int getStatusBarHeight() {
	      int result = 0;
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = getResources().getDimensionPixelSize(resourceId);
	      } 
	      return result;
	  }
	
	/**
	 * Closes whichever suggestion list is open, clears focus and hides the keyboard. When neither
	 * list is visible it does nothing.
	 */
	public void goBack() {
		if (mPageTypeContainerLayout.getVisibility() == View.VISIBLE || mLocationListView.getVisibility() == View.VISIBLE) {

			mSearchKeyworkEditText.clearFocus();
			mSearchLocationEditText.clearFocus();
			mPageTypeContainerLayout.setVisibility(View.GONE);
			mLocationListView.setVisibility(View.GONE);

			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchKeyworkEditText.getWindowToken(), 0);
			return;
		}
		
		return;
	}
	
	public void AddFocus() {
		
		// Requesting focus fires the keyword field's focus listener, which opens the suggestion
		// panel and posts a lookup. The location list is then hidden and the keyboard forced open.
		mSearchKeyworkEditText.requestFocus();

		// Clear Location focus
		mSearchLocationEditText.clearFocus();
		mLocationListView.setVisibility(View.GONE);

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Activity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mSearchKeyworkEditText, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * Fetches directory information for the chosen city. The request is a GET to the directory
	 * URL, with the prepared query string passed as params[0]. Any failure returns null, and
	 * onPostExecute then does nothing, so no search is posted from this task.
	 */
	private class mGetCityDirectoryTask extends
	AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			try {

				// The query has already been encoded by the caller, so it is appended after "?"
				// unchanged.
				String urlString = String.format(Locale.getDefault(), "%s?%s", MyGlobalApp.SurfYellowDirectoryURL, params[0]);

				URL url = new URL(urlString);

				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				// Connect and read share one timeout, so a stalled server ends the task with an
				// exception, which is caught below.
				urlConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
				urlConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
				urlConnection.setRequestMethod("GET");
				
				urlConnection.connect();

				InputStream in = urlConnection.getInputStream();
				// The whole body is read as one string and must be a single JSON object.
				String data = IP_Methods.convertStreamToString(in,
						MyGlobalApp.ENCODING_CHARSET);
				
				 JSONObject jsonRootObj = new JSONObject(data);
				 return jsonRootObj;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject jsonRootObject) {

			if (jsonRootObject != null) {
				String directoryName = null;
				String directorySection = null;
				String imageURL = null;
				String nearestCity = null;
				String telco = null;
				String telco_url = null;
				ArrayList<String> towns;
				ArrayList<String> eas;

				try {
					// The global directory list is created once and emptied on later runs, so it
					// always holds just the latest city's directories.
					if(MyGlobalApp.mSearchCityDirectoryList == null){
						MyGlobalApp.mSearchCityDirectoryList = new CityDirectoryList();
					}else
						MyGlobalApp.mSearchCityDirectoryList.clear();
					
					// "in_network" arrives as a string. Any integer above 0 means true; a value
					// that fails to parse leaves the previous setting.
					if (jsonRootObject.has("in_network")) {
						try {
							int in_network = Integer.parseInt(jsonRootObject.getString("in_network"));
							 
							MyGlobalApp.Is_Search_City_In_Network = (in_network > 0);
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
					
					// The main "directory" entry is added first, then each entry of "additional"
					// in order. "name" is required: if it is missing, the outer catch ends parsing
					// and keeps the entries already added.
					if (jsonRootObject.has("directory")) {
						
						JSONObject directoryObj = jsonRootObject.getJSONObject("directory");
						directoryName = directoryObj.getString("name");
						
						if(directoryObj.has("section")){
							directorySection = directoryObj.getString("section");
						}
						
						// The cover file name has ".png" replaced with ".jpg" and is appended to
						// the cover base URL, so "abc.png" becomes the base followed by "abc.jpg".
						if(directoryObj.has("cover")){
							imageURL = String.format("%s%s", MyGlobalApp.SurfYellowDirectoryCoverURL, directoryObj.getString("cover").replace(".png", ".jpg"));
						}
						
						if(directoryObj.has("nearest_city")){
							nearestCity = directoryObj.getString("nearest_city");
						}
						
						if(directoryObj.has("telco")){
							JSONObject telcoObj = directoryObj.getJSONObject("telco");
							telco = telcoObj.getString("name");
							if(telcoObj.has("url")){
								telco_url = telcoObj.getString("url");
							}
						}
						
						// A missing or empty "towns" array becomes null rather than an empty list;
						// "eas" below follows the same rule.
						if(directoryObj.has("towns")){
							JSONArray townArray = directoryObj.getJSONArray("towns");
							if(townArray != null && townArray.length() > 0){
								towns = new ArrayList<String>();
								for(int i = 0; i < townArray.length(); i++){
									towns.add(townArray.getString(i));
								}
							}else {
								towns = null;
							}
						} else {
							towns = null;
						}
						
						if(directoryObj.has("eas")){
							JSONArray eaArray = directoryObj.getJSONArray("eas");
							if(eaArray != null && eaArray.length() > 0){
								eas = new ArrayList<String>();
								for(int i = 0; i < eaArray.length(); i++){
									eas.add(eaArray.getString(i));
								}
							}else {
								eas = null;
							}
						} else {
							eas = null;
						}

						MyGlobalApp.mSearchCityDirectoryList.add(new CityDirectory(directoryName, imageURL
								, directorySection, nearestCity, telco, telco_url, towns, eas));
					}
					
					JSONArray additionalDirectories = null;

					if (jsonRootObject.has("additional")) {
						
						additionalDirectories = jsonRootObject.getJSONArray("additional");

						if (additionalDirectories != null) {

							for (int i = 0; i < additionalDirectories.length(); i++) {
								JSONObject directoryObj = additionalDirectories.getJSONObject(i);
								
								// Every optional field is reset for each entry, so values from the
								// previous directory do not carry over.
								directoryName = directoryObj.getString("name");
								directorySection = null;
								imageURL = null;
								nearestCity = null;
								telco = null;
								telco_url = null;
								
								if(directoryObj.has("section")){
									directorySection = directoryObj.getString("section");
								}
								
								if(directoryObj.has("cover")){
									imageURL = String.format("%s%s", MyGlobalApp.SurfYellowDirectoryCoverURL, directoryObj.getString("cover").replace(".png", ".jpg"));
								}
								
								if(directoryObj.has("nearest_city")){
									nearestCity = directoryObj.getString("nearest_city");
								}
								
								if(directoryObj.has("telco")){
									JSONObject telcoObj = directoryObj.getJSONObject("telco");
									telco = telcoObj.getString("name");
									if(telcoObj.has("url")){
										telco_url = telcoObj.getString("url");
									}
								}
								
								if(directoryObj.has("towns")){
									JSONArray townArray = directoryObj.getJSONArray("towns");
									if(townArray != null && townArray.length() > 0){
										towns = new ArrayList<String>();
										for(int j = 0; j < townArray.length(); j++){
											towns.add(townArray.getString(j));
										}
									}else {
										towns = null;
									}
								} else {
									towns = null;
								}
								if(directoryObj.has("eas")){
									JSONArray eaArray = directoryObj.getJSONArray("eas");
									if(eaArray != null && eaArray.length() > 0){
										eas = new ArrayList<String>();
										for(int j = 0; j < eaArray.length(); j++){
											eas.add(eaArray.getString(j));
										}
									}else {
										eas = null;
									}
								} else {
									eas = null;
								}
								
								MyGlobalApp.mSearchCityDirectoryList.add(new CityDirectory(directoryName, imageURL
										, directorySection, nearestCity, telco, telco_url, towns, eas));
							}
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The deferred search runs only if no other search has cleared the flag in the
				// meantime; the flag is reset first so only one search results.
				if(isCityLocationNeedToWait){
					isCityLocationNeedToWait = false;
					
					mAppDataHandler.post(mSearchImprintTask);
				}
			}
		}
	}
	
	/**
	 * Turns a location query URL into suggestions. An empty or null query skips the network and
	 * returns null; the preset city list path relies on this.
	 */
	private class mLocationSearchTask extends
			AsyncTask<String, Void, ArrayList<GeoLocation>> {

		@Override
		protected ArrayList<GeoLocation> doInBackground(String... params) {

			if (params[0] == null || params[0].length() == 0)
				return null;

			return IP_Methods.getResponseLocationData(params[0],
					MyGlobalApp.ENCODING_CHARSET);
		}

		@Override
		protected void onPostExecute(ArrayList<GeoLocation> geoLocations) {

			isRetrievingData = false;

			// Emptying the old list also empties the adapter still bound to it, before the new
			// adapter replaces it.
			if(mGeoLocationList != null)
				mGeoLocationList.clear();
			
			// With a preset city list, the lookup result is ignored and the preset locations are
			// copied. Otherwise the fetched suggestions are copied into a new list.
			if(MyGlobalApp.mHasSearchCityList) 
				mGeoLocationList = new ArrayList<GeoLocation>(MyGlobalApp.SEARCH_GEOLOCATION_LIST); 
			else
				mGeoLocationList = new ArrayList<GeoLocation>(geoLocations);
			
			GeoLocationAdapter geoLocationAdapter = new GeoLocationAdapter(mGeoLocationList);
			mLocationListView.setOnItemClickListener(geoLocationAdapter);
			mLocationListView.setAdapter(geoLocationAdapter);
			mLocationListView.setOnScrollListener(new OnScrollListener() {
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// A state above 0 means touch scrolling or a fling, while 0 is idle, so any
					// scrolling closes the keyboard.
					if (scrollState > 0) {
						// Clear out focus so that keyboard goes away
						mSearchLocationEditText.clearFocus();
						hideKeyboard();
					}
				}

				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
			// Re-enables the list, which the lookup Runnable disabled before sending the request.
			mLocationListView.setEnabled(true);
		}
	}

	/**
	 * Builds the location rows and handles taps on them. getItem returns the position rather than
	 * the GeoLocation, and rows are recycled with their view holder stored under the tag_location
	 * key.
	 */
	class GeoLocationAdapter extends BaseAdapter implements OnItemClickListener{

		private final List<GeoLocation> mItems;
		private final LayoutInflater mInflater;

		public GeoLocationAdapter(List<GeoLocation> items) {
			mItems = items;
			mInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			if (mItems == null)
				return 0;
			else
				return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			IP_Classes.ViewLocationHolder holder = null;

			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.location_list_row,
						null);

				holder = new IP_Classes.ViewLocationHolder();

				holder.st = (TextView) convertView.findViewById(R.id.locationSecondEntryText);

				convertView.setTag(R.id.tag_location, holder);

			} else {
				holder = (IP_Classes.ViewLocationHolder) convertView.getTag(R.id.tag_location);
			}
			
			// Guards against a position outside the list, so no row is bound to data that is not
			// there.
			if (position >= 0 && position < mItems.size()) {

				holder.st.setTypeface(MyGlobalApp.mOpenSanstf);

				// Get the place that we are going to bind our data to
				GeoLocation geoLocation = mItems.get(position);

				if (geoLocation != null) {
					if (holder.st != null) {
						// With a preset city list, the row text comes from SEARCH_LOCATION_DISPLAY
						// at the same position. That list must therefore be at least as long as
						// SEARCH_GEOLOCATION_LIST.
						String sGeoTitle = MyGlobalApp.mHasSearchCityList ? MyGlobalApp.SEARCH_LOCATION_DISPLAY.get(position) : geoLocation.getTitle(); 
						holder.st.setText(sGeoTitle);
					}
				}
			}

			return convertView;
		}

		/**
		 * Works like Enter in the location field, but uses the tapped row. With a preset city list
		 * it also records the position as SEARCH_CITY_INDEX.
		 */
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			GeoLocation geoLocation = mItems.get(position);
			MyGlobalApp.mSearchHomeLocationLatitudeE6 = (int)(geoLocation.getLat() * 1E6);
			MyGlobalApp.mSearchHomeLocationLongitudeE6 = (int)(geoLocation.getLng() * 1E6);
			MyGlobalApp.mSearchHomeLocationString = geoLocation.getTitle();

			String sGeoTitle = MyGlobalApp.mSearchHomeLocationString;
			
			if(MyGlobalApp.mHasSearchCityList){
				MyGlobalApp.SEARCH_CITY_INDEX = position; 
				sGeoTitle = ""; 
				if(MyGlobalApp.SEARCH_CITY_INDEX < MyGlobalApp.SEARCH_LOCATION_DISPLAY.size())
					sGeoTitle = MyGlobalApp.SEARCH_LOCATION_DISPLAY.get(MyGlobalApp.SEARCH_CITY_INDEX); 	
			}
			
			mSearchLocationEditText.setText(sGeoTitle);

			mSearchLocationEditText.clearFocus();
			mLocationListView.setVisibility(View.GONE);
			hideKeyboard();

			// Same background white-pages check, then a directory lookup or search, as the Enter
			// and current-location handlers run.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {

					MyGlobalApp.mSearchCityHasWhitePages = IP_Methods
							.hasCityWhitePages(
									MyGlobalApp.mSearchHomeLocationString,
									MyGlobalApp.SearchServerURL,
									MyGlobalApp.DomainDeviceID,
									MyGlobalApp.ENCODING_CHARSET);

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

					MyGlobalApp.saveSearchLocation();

					if (MyGlobalApp.mSearchCityHasWhitePages) {
						mSubSearchTypeVerticalView.setVisibility(View.VISIBLE);
					} else {
						MyGlobalApp.mPageSearchOptionType = 0;
						MyGlobalApp.saveSearchOptionType();
						
						// The colours are recomputed here because this adapter does not capture
						// the final colour copies from onCreateView.
						String custom_text_color_darker = "#333333";
						String custom_text_color = "#666666";
						
						if(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER.length() > 0)
							custom_text_color_darker = MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER;
						
						if(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY.length() > 0)
							custom_text_color = MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY;

						try {
							mBusinessTextview.setTextColor(Color.parseColor(custom_text_color_darker));
							mResidentialTextview.setTextColor(Color.parseColor(custom_text_color));
						} catch (Exception e) {
						}

						mSubSearchTypeVerticalView.setVisibility(View.GONE);
					}

					if (MyGlobalApp.mShowCoveredDirectoryFeature) {
						try {
							isCityLocationNeedToWait = true;
							
							new mGetCityDirectoryTask()
							.execute(String
									.format("a=%s",
											URLEncoder
													.encode(MyGlobalApp.mSearchHomeLocationString,
															MyGlobalApp.ENCODING_CHARSET)
													.replaceAll("\\+",
															"%20")
									));
						} catch (Exception e) {
							e.printStackTrace();
							
							isCityLocationNeedToWait = false;
						} 
					} else { 
						mAppDataHandler.post(mSearchImprintTask);
					}
				}
			}.execute();

		}
	}

	/**
	 * Builds the keyword suggestion URL. It returns early while a retrieval flag is set, or when
	 * the panel is hidden, which makes any delayed run queued before the panel closed do nothing.
	 */
	private Runnable mKeywordThreadRetrieveUpdateTask = new Runnable() {
		@Override
		public void run() {
			if (isRetrievingData) // The task thread is still running wait
				return;

			if (mPageTypeContainerLayout.getVisibility() != View.VISIBLE)
				return;

			// The list is disabled while the request runs; mKeywordSearchTask enables it again.
			mKeywordListView.setEnabled(false);
			
			try {
				String searchKeyword = mSearchKeyworkEditText.getText().toString();
				String search_page_type = "";
				
				// Option 1 maps to "/White-Pages" for publisher 16 or 1041, or when the
				// yellow/white labels are shown; otherwise it maps to "/Residential". Option 2
				// maps to "/Government". Any other option uses APP_SEARCH_SECTION with a leading
				// slash when that is set, or no segment at all.
				if(1 == MyGlobalApp.mPageSearchOptionType){
					if (16 == MyGlobalApp.PUB_ID || 1041 == MyGlobalApp.PUB_ID || 1 == MyGlobalApp.mShowYellowWhiteOption) {
						search_page_type = "/White-Pages";
					} else {
						search_page_type = "/Residential";
					}
				}else if (2 == MyGlobalApp.mPageSearchOptionType){ 
					search_page_type = "/Government";
				}else if (MyGlobalApp.APP_SEARCH_SECTION != null && MyGlobalApp.APP_SEARCH_SECTION.length() > 0) {
					search_page_type = "/" + MyGlobalApp.APP_SEARCH_SECTION;
				}
				
				// Single-app mode or publisher 1015 searches by area name, with spaces turned into
				// hyphens, and falls back to a fixed area when no start location is set. Other
				// apps search a configured book if one is set, or else the encoded home location.
				if (MyGlobalApp.ONE_APP_SETTING || 1015 == MyGlobalApp.PUB_ID) {
					if (MyGlobalApp.START_SEARCH_LOCATION != null && MyGlobalApp.START_SEARCH_LOCATION.length() != 0)
						new mKeywordSearchTask()
							.execute(String.format("%s/callback?gp=%s&pa=%s%s&f=what&go=%s&s=-20",
											MyGlobalApp.SearchServerURL, 
											MyGlobalApp.DomainDeviceID,
											MyGlobalApp.START_SEARCH_LOCATION
													.replace(" ", "-"), search_page_type, 
													URLEncoder.encode(searchKeyword, MyGlobalApp.ENCODING_CHARSET)
													.replaceAll("\\+",
															"%20")
										));
					else {
						new mKeywordSearchTask().execute(String.format("%s/callback?gp=1015.1&pa=Jamaica%s&f=what&go=%s&s=-20",
										MyGlobalApp.SearchServerURL,
										search_page_type,
										URLEncoder.encode(searchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+","%20")));
					}
				} else {

					if(MyGlobalApp.mSearchBookID != null && MyGlobalApp.mSearchBookID.length() > 0) {
						
						// Search within the configured book
						new mKeywordSearchTask().execute(
								String.format(Locale.getDefault(), "%s/callback?gp=%s&b=%s%s&f=what&go=%s&s=-20",
										MyGlobalApp.SearchServerURL,
										MyGlobalApp.DomainDeviceID,
										MyGlobalApp.mSearchBookID,
										search_page_type,
										URLEncoder.encode(searchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+","%20")));
						
					} else { 
						// Search around the current home location
						new mKeywordSearchTask().execute(
								String.format(Locale.getDefault(), "%s/callback?gp=%s&pa=%s%s&f=what&go=%s&s=-20",
										MyGlobalApp.SearchServerURL,
										MyGlobalApp.DomainDeviceID,
										URLEncoder.encode(MyGlobalApp.mSearchHomeLocationString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+","%20"),
										search_page_type,
										URLEncoder.encode(searchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+","%20")));
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Builds the location suggestion URL, or with a preset city list starts the task with an empty
	 * query so it uses the preset locations without any network access.
	 */
	private Runnable mLocationThreadRetrieveUpdateTask = new Runnable() {
		@Override
		public void run() {

			if (isRetrievingData) // The task thread is still running wait
				return;

			if (mLocationListView.getVisibility() != View.VISIBLE)
				return;

			// Disabled until mLocationSearchTask binds the new results.
			mLocationListView.setEnabled(false);
			
			try {
				if(MyGlobalApp.mHasSearchCityList){
					// The full city list is taken from the preloaded search locations
					new mLocationSearchTask().execute(new String[]{""});
					return;
				}
				
				String locationQueryText = mSearchLocationEditText.getText().toString();

				String zoomString = "";
				// The zoom starts at 5. One publisher/app pair sets 2, and several publishers set
				// the negative of their own id, so PUB_ID 68 gives -68. Publisher 22 keeps 5.
				int zoomLevel = 5;
				
				if(1001 == MyGlobalApp.PUB_ID && 2 == MyGlobalApp.APP_ID)
					zoomLevel = 2;
				else if(68 == MyGlobalApp.PUB_ID){
					zoomLevel = -68;
				}else if(1003 == MyGlobalApp.PUB_ID){
					zoomLevel = -1003;
				}else if(1007 == MyGlobalApp.PUB_ID){
					zoomLevel = -1007;
				}else if(1010 == MyGlobalApp.PUB_ID){
					zoomLevel = -1010;
				}else if(1041 == MyGlobalApp.PUB_ID){
					zoomLevel = -1041;
				}else if(22 == MyGlobalApp.PUB_ID){
					// Keep the default zoom level
				}else{
					// For other publishers the country decides the zoom: CA or canada gives 2, AU
					// gives 4, CL or chile keeps 5. Any other country, or none, gives 1.
					if (MyGlobalApp.mCountryIncluded != null) {
						if (MyGlobalApp.mCountryIncluded.equalsIgnoreCase("CA") ||
					 		MyGlobalApp.mCountryIncluded.equalsIgnoreCase("canada")) 
							zoomLevel = 2;
						else if (MyGlobalApp.mCountryIncluded.equalsIgnoreCase("AU"))
							zoomLevel = 4;
						else if (!MyGlobalApp.mCountryIncluded.equalsIgnoreCase("CL") &&
						 		!MyGlobalApp.mCountryIncluded.equalsIgnoreCase("chile")) {
							zoomLevel = 1;
						}
					} else {
						zoomLevel = 1;
					}
				}
				
				// A zoom of 1 adds no parameter. For example, country AU adds "&z=4", while a
				// country of US leaves the URL without z.
				if (zoomLevel != 1)
					zoomString = String.format(Locale.US, "&z=%d", zoomLevel);

				new mLocationSearchTask()
				.execute(String.format(Locale.getDefault(),
								"%s/callback?gp=%s&f=W%s%s&s=-20",
							MyGlobalApp.SearchServerURL,
							MyGlobalApp.DomainDeviceID,
							URLEncoder.encode(locationQueryText, MyGlobalApp.ENCODING_CHARSET)
								.replaceAll("\\+",
										"%20"),
							zoomString)); 
			}
			
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Fetches keyword suggestions and binds them to the keyword list, together with a scroll
	 * listener that slides the refine bar in and out.
	 */
	private class mKeywordSearchTask extends
			AsyncTask<String, Void, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			return IP_Methods.getResponseKeywordData(params[0],
					MyGlobalApp.ENCODING_CHARSET);
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			// The task may finish after the fragment is detached, so it returns early in that
			// case.
			if (!isAdded())
				return;

			ArrayList<String> keywordList = new ArrayList<String>();

			// A null result becomes an empty list, so the adapter never receives null.
			if (result != null) {
				keywordList = new ArrayList<String>(result);
			}

			// A single item with this text, in any case, is a message rather than a suggestion.
			// The list is emptied and an alert is shown instead, unless the activity is finishing.
			if (keywordList.size() == 1
					&& keywordList.get(0).equalsIgnoreCase(
							"No white pages in this area")) {

				keywordList = new ArrayList<String>();
				if (!getActivity().isFinishing()) { 
					AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
					alertDialog.setTitle("No white pages in this area");
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					alertDialog.show();
				}
			}
			
			KeywordListAdapter keywordListAdapter = new KeywordListAdapter(keywordList);
			
			mKeywordListView.setOnItemClickListener(keywordListAdapter);
			mKeywordListView.setAdapter(keywordListAdapter);
			mKeywordListView.setOnScrollListener(new OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
					// The top of the first visible child counts as well. If it has scrolled more
					// than 10 px above the list, the first row is treated as gone: a top of -15
					// with firstVisibleItem 0 counts as 1 and hides the bar.
					int headerButtonsVisiblity = 0;
					
					try {
						headerButtonsVisiblity = view.getChildAt(0).getTop();
					} catch (Exception e) {
					}
					
					if(headerButtonsVisiblity < -10) firstVisibleItem++;
					
					try {
						// The bar is never animated for the one excluded location or for a city
						// without white pages, since onResume keeps it hidden in those cases.
						if(mSubSearchTypeVerticalView == null || MyGlobalApp.START_SEARCH_LOCATION.equalsIgnoreCase("GuamFoodie") || !MyGlobalApp.mSearchCityHasWhitePages)return;
						
						// Scrolling past the first row slides the bar up and hides it, and
						// returning to the top slides it back. Each direction starts only if the
						// bar is not already in that state and no slide is running.
						if(firstVisibleItem > 0){
							if(mSubSearchTypeVerticalView.getVisibility() != View.GONE && !mIsAnimating){
								mIsAnimating = true;
								Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_top);
								slide.setAnimationListener(new AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation animation) {
										
									}
									
									@Override
									public void onAnimationRepeat(Animation animation) {
										
									}
									
									@Override
									public void onAnimationEnd(Animation animation) {
										// Visibility changes only when the slide ends. Releasing
										// mIsAnimating there lets the next scroll start another
										// slide.
										getActivity().runOnUiThread(new Runnable(){
												@Override
												public void run(){
													mSubSearchTypeVerticalView.clearAnimation();
													mSubSearchTypeVerticalView.setVisibility(View.GONE);
													mIsAnimating = false;
												}
											});
									}
								});
								
								mSubSearchTypeVerticalView.startAnimation(slide);
							}
						}else{
							if(mSubSearchTypeVerticalView.getVisibility() != View.VISIBLE && !mIsAnimating){
								mIsAnimating = true;
								Animation slide  = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_bottom);
								slide.setAnimationListener(new AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation animation) {
										
									}
									
									@Override
									public void onAnimationRepeat(Animation animation) {
										
									}
									
									@Override
									public void onAnimationEnd(Animation animation) {
										getActivity().runOnUiThread(new Runnable(){
												@Override
												public void run(){
													mSubSearchTypeVerticalView.clearAnimation();
													mSubSearchTypeVerticalView.setVisibility(View.VISIBLE);
													mIsAnimating = false;
												}
											});
									}
								});
								mSubSearchTypeVerticalView.startAnimation(slide);
							}
						}
							
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}

				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState > 0) {
						// Clear out focus so that keyboard goes away
						mSearchKeyworkEditText.clearFocus();
						hideKeyboard();
					}
				}
			});
			
			mKeywordListView.setEnabled(true);
		}
	}
	
	/**
	 * Builds the keyword suggestion rows, reusing each row's view holder through the tag_keyword
	 * key, and runs a search when a suggestion is tapped.
	 */
	class KeywordListAdapter extends BaseAdapter implements OnItemClickListener{
		private final ArrayList<String> mItems;
		private final LayoutInflater mInflater;

		public KeywordListAdapter(ArrayList<String> items) {
			mItems = items;
			mInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			if (mItems == null)
				return 0;
			else
				return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			IP_Classes.ViewKeywordHolder holder = null;
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.keyword_list_row, null);
				holder = new IP_Classes.ViewKeywordHolder();

				holder.st = (TextView) convertView.findViewById(R.id.keywordSearchText);
				
				convertView.setTag(R.id.tag_keyword, holder);

			} else {
				holder = (IP_Classes.ViewKeywordHolder) convertView.getTag(R.id.tag_keyword);
			}
			
			if (position >= 0 && position < mItems.size()){
				holder.st.setTypeface(MyGlobalApp.mOpenSanstf);
				
				// Get the place that we are going to bind our data to
				String keyword = mItems.get(position);
				
				if(holder.st != null)
					holder.st.setText(keyword);
				
				DisplayMetrics metrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// Only the first row gets extra top padding, and only when the refine bar can
				// appear. The padding is 32 dp converted to pixels, so a density of 2.0 gives 64
				// px.
				convertView.setPadding(0, (position == 0 && !MyGlobalApp.START_SEARCH_LOCATION.equalsIgnoreCase("GuamFoodie") && MyGlobalApp.mSearchCityHasWhitePages ? (int)(32 * metrics.density) : 0), 0, 0);
			}
			
			return convertView;
		}

		/**
		 * Uses the tapped suggestion as the keyword. setText fires the text watcher, but hiding
		 * the panel right after makes that delayed lookup return early, so only the search runs.
		 */
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			String keyword = mItems.get(position);
			
			// Remember our search keyword
			MyGlobalApp.mSearchKeyword = keyword;
			mSearchKeyworkEditText.setText(keyword);

			MyGlobalApp.saveSearchKeyword();

			mSearchKeyworkEditText.clearFocus();
			mPageTypeContainerLayout.setVisibility(View.GONE);
			hideKeyboard();
			
			mAppDataHandler.post(mSearchImprintTask);
		}
	}
}
