package com.calletec.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;
import java.util.ArrayList;
import java.util.Locale;
import org.json.JSONObject;

/**
 * Fragment that lists nearby listings (Imprint objects) through an adapter that also acts as the
 * item click listener, and opens a profile screen on a tap.
 */
public class FragmentAroundMe extends Fragment {
	ProgressBar mProgressbar;
	private FirebaseAnalytics mFirebaseAnalytics;
	private boolean mEnableGoogleAnalytics = false;
	private Tracker mTracker = null;
	private boolean mIsSearchListScrollable;
	int mHeaderbannerheight;
	int mSelectedImprintIndex;
	String mDataProviderName;
	
	/**
	 * Adapter that binds Imprint rows and opens the profile on a tap. It reads global flags from
	 * MyGlobalApp on every bind, so changing those flags changes rows as they are redrawn.
	 */
	class ImprintSearchListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{		
		private final ArrayList<Imprint> mItems;
		private final LayoutInflater mInflater;
		private boolean isImageLogoBefore = false;
		
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = convertView;
			
			IP_Classes.ViewSearchListHolder holder = null;

			if (view == null) {

				view = mInflater.inflate(R.layout.imprint_list_row, null);

				holder = new IP_Classes.ViewSearchListHolder();

				holder.titleView = (TextView) view.findViewById(R.id.imprint_title);
				holder.verifiedView = (ImageView) view.findViewById(R.id.imprint_verified_image);
				holder.rateView = (ImageView) view.findViewById(R.id.imprint_rate);		
				holder.imprintExtralineView = (TextView) view.findViewById(R.id.imprint_extraline_directory);
				
				holder.imprintStreetView = (TextView) view.findViewById(R.id.imprint_street);
				holder.imprintCityView = (TextView) view.findViewById(R.id.imprint_city);
				holder.imprintPhoneButton = (Button) view.findViewById(R.id.imprint_phone);
				holder.imprintDistanceView = (TextView) view.findViewById(R.id.imprint_distance);
				holder.globeView = (ImageView) view.findViewById(R.id.imprint_globe);
				holder.adView = (ImageView) view.findViewById(R.id.imprint_ad);
				holder.couponView = (ImageView) view.findViewById(R.id.imprint_coupon);
				holder.menuView = (ImageView) view.findViewById(R.id.imprint_menu);
				holder.videoView = (ImageView) view.findViewById(R.id.imprint_video);
				holder.emailView = (ImageView) view.findViewById(R.id.imprint_email);
				holder.iconView = (ImageView) view.findViewById(R.id.imprint_image_logo);
				holder.facebookView = (ImageView) view.findViewById(R.id.imprint_facebook);
				holder.twitterView = (ImageView) view.findViewById(R.id.imprint_twitter);
				holder.linkedView = (ImageView) view.findViewById(R.id.imprint_linkedin);
				holder.instagramView = (ImageView) view.findViewById(R.id.imprint_instagram);
				holder.dailySpecialView = (ImageView) view.findViewById(R.id.imprint_daily_special);
				holder.happyHourView = (ImageView) view.findViewById(R.id.imprint_happy_hour);
				holder.drvingDirectionView = (ImageView) view.findViewById(R.id.imprint_driving_imageview);
				holder.imprintListSloganView = (TextView) view.findViewById(R.id.imprint_list_slogan);
				holder.imprintMoreView = (TextView) view.findViewById(R.id.imprint_more);
				holder.decalView = (TextView) view.findViewById(R.id.imprint_decal_view);
				holder.firstLineDescription = (TextView) view.findViewById(R.id.imprint_first_line_description);
				view.setTag(R.id.tag_search,holder);
			} else {
				// Reuses the holder stored under tag_search when the row was first inflated.
				holder = (IP_Classes.ViewSearchListHolder) convertView.getTag(R.id.tag_search);
			}
			
			// Out-of-range positions return the inflated or recycled view without binding.
			if(position >= 0 && position < mItems.size()) {
				final Imprint cImprint = (Imprint) mItems.get(position);
				
				DisplayMetrics metrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				
				// The icon logo image control
				String imageLogoURL = cImprint.getImageLogo();
				// Width and height are reset on every bind because rows are recycled. Without the
				// reset, a row with no logo could keep the 48dp box of an earlier listing.
				ViewGroup.LayoutParams ivLayoutParams = holder.iconView.getLayoutParams();
				ivLayoutParams.width = 0;
				ivLayoutParams.height = 0;
				// Left offset of the text column: 14dp with no icon, 62dp (48dp icon + 14dp) when
				// an icon or its reserved space is shown.
				int mRealContentOffset = (int) (14 * metrics.density);
				if(MyGlobalApp.mShowIconInList) {
					if(imageLogoURL != null && imageLogoURL.length() > 0) {
						try {
							Glide.with(getActivity())
							.load(imageLogoURL)
							.into(holder.iconView);
							
							ivLayoutParams.width = (int) (48 * metrics.density);
							ivLayoutParams.height = (int) (48 * metrics.density);
							// Sizes are set only if the Glide call did not throw. On failure the
							// icon stays 0×0 and the offset stays at 14dp.
							mRealContentOffset = (int) (62 * metrics.density);
						} catch (final Exception e) {
							e.printStackTrace();
						} catch (final OutOfMemoryError e) {
							System.gc();
						}
					} else {
						holder.iconView.setImageBitmap(null);
						// Keeps the 48dp column (with zero height) for rows without a logo, so
						// text lines up with rows that have one. This only happens when
						// isImageLogoBefore is true.
						if(MyGlobalApp.mAlignIconSpaceBefore && isImageLogoBefore) {
							ivLayoutParams.width = (int) (48 * metrics.density);
							ivLayoutParams.height = (int) (0 * metrics.density);
							mRealContentOffset = (int) (62 * metrics.density);
						}
					}
				}
				holder.iconView.setLayoutParams(ivLayoutParams);
				
				int nPremiunLevel = cImprint.getPremiumLevel();
				if(nPremiunLevel < 0){
					nPremiunLevel = 0;
				}
				// Set the background of the imprint
				holder.iconView.setBackgroundResource(0);
				if(1015 == MyGlobalApp.PUB_ID && 16 == MyGlobalApp.APP_ID){
					// This clamp only affects nPremiunLevel, which is used later for the
					// first-line description. The background colour below is chosen from the raw
					// getPremiumLevel(), so any level above 4 falls back to white.
					if(nPremiunLevel > 4) nPremiunLevel = 4;
					if(1 == cImprint.getPremiumLevel()){
						view.setBackgroundColor(Color.parseColor("#ecf4ff"));
					}else if(2 == cImprint.getPremiumLevel()){
						view.setBackgroundColor(Color.parseColor("#f8fbff"));
					}else if(3 == cImprint.getPremiumLevel()){
						view.setBackgroundColor(Color.parseColor("#fffbe0"));
					}else if(4 == cImprint.getPremiumLevel()){
						view.setBackgroundColor(Color.parseColor("#e8e8e8"));
					}else{
						view.setBackgroundColor(Color.WHITE);
					}
				}else{
					// Levels 3 and above collapse to 3, so only the drawables premium_bg1 through
					// premium_bg3 are looked up. PUB_ID 1015 always takes the plain white branch.
					if(nPremiunLevel > 2) nPremiunLevel = 3;
					if(nPremiunLevel > 0 && 1015 != MyGlobalApp.PUB_ID) {
						String strIdentifier = String.format("premium_bg%d", nPremiunLevel);
						final int id = getResources().getIdentifier(strIdentifier, "drawable", getActivity().getPackageName());
						try {
							view.setBackgroundResource(id);
						} catch (final OutOfMemoryError e) {
							System.gc();
							// Retries once after a collection. A second OutOfMemoryError here is
							// not caught.
							view.setBackgroundResource(id);
						}
					}else{
						view.setBackgroundResource(0);
						view.setBackgroundColor(Color.WHITE);
					}
				}
				
				holder.titleView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				holder.imprintExtralineView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				holder.imprintListSloganView.setTypeface(MyGlobalApp.mOpenSansBoldtf);				
				if(1020 == MyGlobalApp.PUB_ID){
					holder.imprintStreetView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
					holder.imprintCityView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				}else{
					holder.imprintStreetView.setTypeface(MyGlobalApp.mOpenSanstf);
					holder.imprintCityView.setTypeface(MyGlobalApp.mOpenSanstf);
				}
				holder.imprintPhoneButton.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				holder.imprintDistanceView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				holder.imprintMoreView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				holder.firstLineDescription.setTypeface(MyGlobalApp.mOpenSanstf);
				
				
				// Apply the theme text colors
				try{
					holder.titleView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER));
					holder.imprintStreetView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER));
					holder.imprintCityView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER));
					holder.imprintPhoneButton.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK));
					holder.imprintDistanceView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
					holder.imprintMoreView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_BRAND_WARNING));
					holder.firstLineDescription.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER));
				}catch (final Exception e) {}
				
				final String itemName = cImprint.getName();
				holder.titleView.setText(itemName);
				
				float titleWidth = holder.titleView.getPaint().measureText(itemName, 0, itemName.length());
				ViewGroup.LayoutParams tvParams = holder.titleView.getLayoutParams();
				if(cImprint.is_verified()) {
					// Caps the title width so the fixed 90dp to its right (plus 30dp for the
					// verified badge) still fits. Example at density 2 on a 720px screen with an
					// icon: 720 − 124 − 180 − 60 = 356px.
					float containerWidth = metrics.widthPixels - mRealContentOffset - 90 * metrics.density - 30 * metrics.density;
					if(titleWidth > containerWidth){
						tvParams.width = (int) containerWidth;
					}else{
						// Short titles wrap their content, so a recycled fixed width is not
						// carried over to them.
						tvParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					}
				}else{
					float containerWidth = metrics.widthPixels - mRealContentOffset - 90 * metrics.density;
					if(titleWidth > containerWidth){
						tvParams.width = (int) containerWidth;
					}else{
						tvParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					}
				}
				holder.titleView.setLayoutParams(tvParams);
				final String imprintTitle = itemName;
				// Show the verified badge
				if(cImprint.is_verified()) {
					holder.verifiedView.setVisibility(View.VISIBLE);
					// The badge gets a click handler only for this one package. In other packages
					// the badge is display only.
					if(getActivity().getPackageName().equalsIgnoreCase("ht.pagesjaunes.search")){
						holder.verifiedView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
									ImprintAccessory imprintAccessory = new ImprintAccessory(
											"Online",
											"Verified Listings",
											0,
											"profile_web",
											"profile_option_bg",
											"http://search.directory.example/sys/images/1016/verified.htm");
									Intent intent = new Intent(getActivity(), ImprintWebsiteViewActivity.class);
									Bundle bundle = imprintAccessory.toBundle();
									bundle.putStringArrayList("WebFileURLList", null);
									bundle.putBoolean("IsFromMapListView", true);
									intent.putExtras(bundle);
									getActivity().startActivityForResult(intent, 4567);
									
									Bundle firebaseBundle = new Bundle();
									firebaseBundle.putString("business_name", cImprint.getName());
									firebaseBundle.putString("url", "http://search.directory.example/sys/images/1016/verified.htm");
									mFirebaseAnalytics.logEvent("web_clicks", firebaseBundle);
									
									// Record the log event
									String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
									// With a logger URL set, the event is queued in Log_Event_List
									// and flushed through logDailyViewEvents. Otherwise it is sent
									// straight through LogEvent.log.
									if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
										JSONObject logEvent = new JSONObject();
										logEvent.put("eventType", 7);
										// The event time is in whole seconds, not milliseconds.
										logEvent.put("eventTime", System.currentTimeMillis() / 1000);
										logEvent.put("ipAddress", android_id);
										logEvent.put("sectionID", cImprint.getSectionID());
										logEvent.put("data1", cImprint.getImprintID());
										logEvent.put("data2", 16);
										logEvent.put("data3", "http://search.directory.example/sys/images/1016/verified.htm");
										logEvent.put("status", 0);
										logEvent.put("view", 21);
										logEvent.put("appid", MyGlobalApp.APP_ID);
										logEvent.put("pubid", MyGlobalApp.PUB_ID);
										MyGlobalApp.Log_Event_List.put(logEvent);
										MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,getActivity());
									} else {
										LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, cImprint.getSectionID(), 7, "16", Integer.toString(cImprint.getImprintID()), "http://search.directory.example/sys/images/1016/verified.htm");
									}
								} catch(final Exception e) {
									
								}
							}
						});	
					}
				}else{
					holder.verifiedView.setVisibility(View.GONE);
				}
				
				holder.imprintExtralineView.setVisibility(View.GONE);
				if(cImprint.getElementList() != null && cImprint.getElementList().size() > 0 ){
					ImprintElement element = cImprint.getElementList().get(0);
					if(element.getExtraLineList() != null && element.getExtraLineList().size() > 0){
						String extra = (String) element.getExtraLineList().get(0);
						// The extra line appears only when the first element's first extra line
						// contains this phrase, ignoring case. Otherwise it stays GONE.
						if(extra != null && extra.toLowerCase().contains("supporter of this directory")){
							holder.imprintExtralineView.setVisibility(View.VISIBLE);
							holder.imprintExtralineView.setText(extra);
						}
					}
				}
				
				
				holder.imprintListSloganView.setVisibility(View.GONE);
				String slogan = cImprint.getListingSlogan();
				if(slogan != null && slogan.length() > 0){
					holder.imprintListSloganView.setVisibility(View.VISIBLE);
					holder.imprintListSloganView.setText(slogan);
				}
				
				// Set the Street information of the imprint
				String itemStreet = cImprint.getStreet();
				ViewGroup.LayoutParams streetParams = holder.imprintStreetView.getLayoutParams();
				if(itemStreet != null && itemStreet.length() > 0) {
					holder.imprintStreetView.setText(itemStreet);
					streetParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					streetParams.height = 0;
				}
				holder.imprintStreetView.setLayoutParams(streetParams);
				
				// Set the citystatezip information of the imprint
				String cityStateZip = cImprint.getCityStateZip();
				ViewGroup.LayoutParams cityParams = holder.imprintCityView.getLayoutParams();
				if(cityStateZip != null && cityStateZip.length() > 0) {
					holder.imprintCityView.setText(cityStateZip);
					cityParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					cityParams.height = 0;
				}
				holder.imprintCityView.setLayoutParams(cityParams);
				
				// Set the phone information of the imprint
				final String itemPhone = cImprint.getPhone();
				final int nSectionID = cImprint.getSectionID();
				final int nImprintID = cImprint.getImprintID();
				// Tags the phone button with "p" plus the position. The row itself gets "q" plus
				// the position at the end of binding, so the two touch targets can be told apart.
				holder.imprintPhoneButton.setTag(R.id.tag_touch, "p"+position);
				ViewGroup.LayoutParams phoneParams = holder.imprintPhoneButton.getLayoutParams();
				if(itemPhone != null && itemPhone.length() > 0) {
					holder.imprintPhoneButton.setText(itemPhone);
					// Fax numbers are shown in black and cannot be clicked.
					if(itemPhone.startsWith("Fax:")) {
						holder.imprintPhoneButton.setTextColor(Color.BLACK);
						// A recycled row may still carry the call listener of another listing
						holder.imprintPhoneButton.setOnClickListener(null);
					}else{
						holder.imprintPhoneButton.setTextColor(Color.BLUE);
						holder.imprintPhoneButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
									if (mEnableGoogleAnalytics) {
										mTracker.send(new HitBuilders.EventBuilder().setCategory("Phone Call").setAction("Click").setLabel(itemPhone).build());
									}
									// Clears the scroll flag when a call is started from the list.
									mIsSearchListScrollable = false;
									if(1015 == MyGlobalApp.PUB_ID && MyGlobalApp.APP_ID == 16){
										// No dialog is built when the activity is finishing,
										// because showing it on a dead window would fail.
										if(!getActivity().isFinishing()){
											AlertDialog callDialog  = new AlertDialog.Builder(getActivity()).create();  
											callDialog.setTitle("Do you want to call ?");
											callDialog.setMessage(itemPhone);
											LayoutInflater callInflater=getActivity().getLayoutInflater();
											View view = callInflater.inflate(R.layout.phone_option, null);
											Button localButton  = (Button) view.findViewById(R.id.phone_call_local);
											localButton.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													try{
														// "Mobile" is removed first, then every character
														// that is not a letter or digit. What stays in the
														// tel: URI is alphanumeric.
														String mobileNumber = itemPhone.replace("Mobile", "");
														mobileNumber = mobileNumber.replaceAll("[^a-zA-Z0-9]", "");
														// The country code is stripped only when the cleaned
														// number has exactly 10 digits and starts with that
														// code. With an empty or null code, the number is
														// dialed unchanged.
														if(MyGlobalApp.SETTING_CALL_COUNTRY_CODE != null && MyGlobalApp.SETTING_CALL_COUNTRY_CODE.length() > 0
																&& mobileNumber.length() == 10 && mobileNumber.startsWith(MyGlobalApp.SETTING_CALL_COUNTRY_CODE)) {
															mobileNumber = mobileNumber.substring(MyGlobalApp.SETTING_CALL_COUNTRY_CODE.length());										
														}
														Intent intent = Intent.parseUri(String.format("tel:%s", mobileNumber),0);
														getActivity().startActivityForResult(intent,3456);
														if(MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
															final LorbelixTracker lorbelixTracker = Lorbelix.getInstance(getActivity()).getTracker(MyGlobalApp.mLorbelixTrackDomain);
															final LorbelixEvent lorbelixEvent = new LorbelixEvent("phonecall");
															lorbelixEvent.setEventProperty("view", "ListMapActivity");
															lorbelixEvent.setEventProperty("title", imprintTitle);
															lorbelixEvent.setEventProperty("domain", "listings.example");
															lorbelixEvent.setEventProperty("version", "android");
															lorbelixEvent.setEventProperty("number", mobileNumber);
															lorbelixTracker.trackEvent(lorbelixEvent);
														}
														Bundle mBundle = new Bundle();
														mBundle.putString("business_name", cImprint.getName());
														mBundle.putString("phone_number", cImprint.getPhone());
														mFirebaseAnalytics.logEvent("click_to_call", mBundle);
														
														try{
															String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
															if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
																JSONObject logEvent = new JSONObject();
																logEvent.put("eventType", 7);
																logEvent.put("eventTime", System.currentTimeMillis() / 1000);
																logEvent.put("ipAddress", android_id);
																logEvent.put("sectionID", nSectionID);
																logEvent.put("data1", nImprintID);
																logEvent.put("data2", 8);
																logEvent.put("data3", itemPhone);
																logEvent.put("status", 0);
																logEvent.put("view", 21);
																logEvent.put("appid", MyGlobalApp.APP_ID);
																logEvent.put("pubid", MyGlobalApp.PUB_ID);
																MyGlobalApp.Log_Event_List.put(logEvent);
																MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,getActivity());
															} else {
																LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, nSectionID, 7, "8", Integer.toString(nImprintID), itemPhone);
															}
														} catch(final Exception e) {
															
														}
														// The dialog is dismissed only after the call intent
														// and logging succeed. An exception earlier leaves
														// the dialog open.
														callDialog.dismiss();
													}catch(final Exception e){
														
													}
												}
											});
											Button mInternationalButton  = (Button) view.findViewById(R.id.phone_call_international);
											mInternationalButton.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													try{
														String mobileNumber = itemPhone.replace("Mobile", "");
														mobileNumber = mobileNumber.replaceAll("[^a-zA-Z0-9]", "");
														if(MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
															final LorbelixTracker lorbelixTracker = Lorbelix.getInstance(getActivity()).getTracker(MyGlobalApp.mLorbelixTrackDomain);
															final LorbelixEvent lorbelixEvent = new LorbelixEvent("phonecall");
															lorbelixEvent.setEventProperty("view", "ListMapActivity");
															lorbelixEvent.setEventProperty("title", imprintTitle);
															lorbelixEvent.setEventProperty("domain", "listings.example");
															lorbelixEvent.setEventProperty("version", "android");
															lorbelixEvent.setEventProperty("number", mobileNumber);
															lorbelixTracker.trackEvent(lorbelixEvent);
														}
														// Unlike the local button, this path never strips
														// the country code. It dials the prefix followed by
														// all cleaned digits.
														String phonenumber = String.format("tel:%s%s", MyGlobalApp.SETTING_CALL_INTERNATIONAL_PREFIX, mobileNumber);
														Intent intent = Intent.parseUri(phonenumber,0);
														getActivity().startActivityForResult(intent,3456);
														
														Bundle mBundle = new Bundle();
														mBundle.putString("business_name", cImprint.getName());
														mBundle.putString("phone_number", cImprint.getPhone());
														mFirebaseAnalytics.logEvent("click_to_call", mBundle);
														try{
															String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
															if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
																JSONObject logEvent = new JSONObject();
																logEvent.put("eventType", 7);
																logEvent.put("eventTime", System.currentTimeMillis() / 1000);
																logEvent.put("ipAddress", android_id);
																logEvent.put("sectionID", nSectionID);
																logEvent.put("data1", nImprintID);
																logEvent.put("data2", 8);
																logEvent.put("data3", itemPhone);
																logEvent.put("status", 0);
																logEvent.put("view", 21);
																logEvent.put("appid", MyGlobalApp.APP_ID);
																logEvent.put("pubid", MyGlobalApp.PUB_ID);
																MyGlobalApp.Log_Event_List.put(logEvent);
																MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,getActivity());
															} else {
																LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, nSectionID, 7, "8", Integer.toString(nImprintID), itemPhone);
															}
														} catch(final Exception e) {
															
														}
														callDialog.dismiss();
													}catch(final Exception e){
														
													}
												}
											});
											Button callCancelButton= (Button) view.findViewById(R.id.phone_call_cancel);
											callCancelButton.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													try{
														callDialog.dismiss();
													}catch(final Exception e){
														
													}
												}
											});
											callDialog.setView(view);  
											callDialog.show();
										}
									}else{
										String mobileNumber = itemPhone.replace("Mobile", "");
										mobileNumber = mobileNumber.replaceAll("[^a-zA-Z0-9]", "");
										// && binds tighter than ||, so this reads as PUB_ID !=
										// 1015 OR APP_ID not in {5, 2, 18, 19}. Only a number of
										// exactly 10 digits gets a leading "1". For example,
										// "(555) 123-4567" becomes "5551234567" and then
										// "15551234567".
										if((1015 != MyGlobalApp.PUB_ID || MyGlobalApp.APP_ID != 5 && MyGlobalApp.APP_ID != 2 && MyGlobalApp.APP_ID != 18 && MyGlobalApp.APP_ID != 19) && mobileNumber.length() == 10){
											mobileNumber = String.format("1%s", mobileNumber);
										}
										if(MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
											final LorbelixTracker lorbelixTracker = Lorbelix.getInstance(getActivity()).getTracker(MyGlobalApp.mLorbelixTrackDomain);
											final LorbelixEvent lorbelixEvent = new LorbelixEvent("phonecall");
											lorbelixEvent.setEventProperty("view", "ListMapActivity");
											lorbelixEvent.setEventProperty("title", imprintTitle);
											lorbelixEvent.setEventProperty("domain", "listings.example");
											lorbelixEvent.setEventProperty("version", "android");
											lorbelixEvent.setEventProperty("number", mobileNumber);
											lorbelixTracker.trackEvent(lorbelixEvent);
										}
										String phonenumber = String.format("tel:%s", mobileNumber);
										// The international prefix goes in front of whatever the
										// previous step produced, which may already include the
										// added "1". Numbers shorter than 10 digits are dialed as
										// they are.
										if(MyGlobalApp.SETTING_CALL_ENABLE_INTERNATIONAL && mobileNumber.length() >= 10){
											// Try to call the international phone number
											if(MyGlobalApp.APP_ID == 19 && mobileNumber.startsWith("0")){
												mobileNumber = mobileNumber.substring(1);
												phonenumber = String.format("tel:%s%s", MyGlobalApp.SETTING_CALL_INTERNATIONAL_PREFIX, mobileNumber);
											}else{
												phonenumber = String.format("tel:%s%s", MyGlobalApp.SETTING_CALL_INTERNATIONAL_PREFIX, mobileNumber);
											}
										}
										Intent intent = Intent.parseUri(phonenumber,0);
										getActivity().startActivityForResult(intent,3456);
										
										Bundle mBundle = new Bundle();
										mBundle.putString("business_name", cImprint.getName());
										mBundle.putString("phone_number", cImprint.getPhone());
										mFirebaseAnalytics.logEvent("click_to_call", mBundle);
										try{
											String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
											if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
												JSONObject logEvent = new JSONObject();
												logEvent.put("eventType", 7);
												logEvent.put("eventTime", System.currentTimeMillis() / 1000);
												logEvent.put("ipAddress", android_id);
												logEvent.put("sectionID", nSectionID);
												logEvent.put("data1", nImprintID);
												logEvent.put("data2", 8);
												logEvent.put("data3", itemPhone);
												logEvent.put("status", 0);
												logEvent.put("view", 21);
												logEvent.put("appid", MyGlobalApp.APP_ID);
												logEvent.put("pubid", MyGlobalApp.PUB_ID);
												MyGlobalApp.Log_Event_List.put(logEvent);
												MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List,getActivity());
											} else {
												LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, nSectionID, 7, "8", Integer.toString(nImprintID), itemPhone);
											}
										} catch(final Exception e) {
											
										}
									}
								}catch(final Exception e){
									
								}
							}
						});
					}
					phoneParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					phoneParams.height = 0;
				}				
				holder.imprintPhoneButton.setLayoutParams(phoneParams);
				
									
				ViewGroup.LayoutParams moreParams = holder.imprintMoreView.getLayoutParams();
				int nValidLocationCount = 0;
				// A location counts as valid if it has a street, a city/state/zip, or a geo index
				// of 0 or more.
				for(int count =0; count < cImprint.getElementList().size();count++){
					ImprintElement element = cImprint.getElementList().get(count);
					if((element.getStreet() != null && element.getStreet().length() > 0) 
							|| (element.getCityStateZip() != null && element.getCityStateZip().length() > 0) 
							|| element.getGeoLocationIndex() > -1){
						nValidLocationCount += 1;
					}
				}
				String strText = "[+] More";
				if(nValidLocationCount > 1) {
					// The bracketed number is the size of the full element list, not
					// nValidLocationCount.
					strText = String.format("[+] %s (%d)", getActivity().getApplicationContext().getString(R.string.MutipleLocations), cImprint.getElementList().size());
				}else if(cImprint.getElementList().size() > 1){
					strText = String.format("[+] %s (%d)", getActivity().getApplicationContext().getString(R.string.MoreDetails), cImprint.getElementList().size());
				}
				holder.imprintMoreView.setText(strText);
				// The "More" line keeps zero height unless there are at least two elements, even
				// though its text is always set.
				if(cImprint.getElementList().size() > 1) {
					moreParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					moreParams.height = 0;
				}				
				holder.imprintMoreView.setLayoutParams(moreParams);
				
				
				// Set the distance value the of imprint
				double itemDistance = cImprint.getDistance();
				
				String distanceValue;
				if(MyGlobalApp.mShowDistanceMile){
					if(itemDistance >= 0 && itemDistance < 5000) {
						// Adds half a tenth before %.1f, so 2.34 becomes 2.39 and shows as "2.4"
						// rather than "2.3". Negative distances fail the range test and are never
						// shown.
						distanceValue = String.format(Locale.getDefault(), "%.1f mi", itemDistance + 0.05);
					} else {
						distanceValue = "5000+ mi";
					}
				}else{
					// 8046.72 km equals 5000 mi × 1.609344, so both units cap at the same real
					// distance.
					if(itemDistance >= 0 && itemDistance < 8046.72) {
						distanceValue = String.format(Locale.getDefault(), "%.1f km", itemDistance + 0.05);
					} else {
						distanceValue = "8046+ km";
					}
				}
				
				// Once location services are seen as off, the global flag stays true. Distances
				// stay hidden for the rest of the session, even if location is turned back on.
				if(! IP_Methods.isLocationEnabled(getActivity())){
					MyGlobalApp.mHasShownNoLocationAlert = true;
				}
				
				if(MyGlobalApp.mHasShownNoLocationAlert){
					holder.imprintDistanceView.setVisibility(View.GONE);
				}else if((0 == MyGlobalApp.mDefaultHomeLocationLatitudeE6)&&(0 == MyGlobalApp.mDefaultHomeLocationLongitudeE6)){
					holder.imprintDistanceView.setVisibility(View.GONE);
				}else{
					holder.imprintDistanceView.setText(distanceValue);
					if(itemDistance >= 0) {
						holder.imprintDistanceView.setVisibility(View.VISIBLE);
					} else {
						holder.imprintDistanceView.setVisibility(View.GONE);
					}
				}
				
				// Shows the review rate of the imprint
				double itemRate = cImprint.getAverageRating();
				int nResourceId = R.drawable.star0;
				// Each whole star applies within ±0.1 of the integer, and the values in between
				// get the half star. For example, 3.95 gives star4, 3.5 gives star3_5, and 0.3
				// gives star0_5. A rating of 0 or below keeps star0.
				if(itemRate > 0) {
					if(itemRate < 0.9) {
						nResourceId = R.drawable.star0_5;
					} else if(itemRate >= 0.9 && itemRate < 1.1) {
						nResourceId = R.drawable.star1;
					} else if(itemRate >= 1.1 && itemRate < 1.9) {
						nResourceId = R.drawable.star1_5;
					} else if(itemRate >= 1.9 && itemRate < 2.1) {
						nResourceId = R.drawable.star2;
					} else if(itemRate >= 2.1 && itemRate < 2.9) {
						nResourceId = R.drawable.star2_5;
					} else if(itemRate >= 2.9 && itemRate < 3.1) {
						nResourceId = R.drawable.star3;
					} else if(itemRate >= 3.1 && itemRate < 3.9) {
						nResourceId = R.drawable.star3_5;
					} else if(itemRate >= 3.9 && itemRate < 4.1) {
						nResourceId = R.drawable.star4;
					} else if(itemRate >= 4.1 && itemRate < 4.9) {
						nResourceId = R.drawable.star4_5;
					} else if(itemRate >= 4.9) {
						nResourceId = R.drawable.star5;
					} 
				}
				
				try{
					if(MyGlobalApp.mShowRateReviews){
						holder.rateView.setImageResource(nResourceId);
					}else{
						holder.rateView.setImageResource(0);
					}
				} catch (final Exception e) {
					e.printStackTrace();
				} catch (final OutOfMemoryError e) {
					System.gc();
				}				
				
				// Set the web, ad and coupon image view
				ViewGroup.LayoutParams globeLP = holder.globeView.getLayoutParams();
				ViewGroup.LayoutParams adLP = holder.adView.getLayoutParams();
				ViewGroup.LayoutParams couponLP = holder.couponView.getLayoutParams();
				ViewGroup.LayoutParams menuLP = holder.menuView.getLayoutParams();
				ViewGroup.LayoutParams videoLP = holder.videoView.getLayoutParams();
				ViewGroup.LayoutParams emailLP = holder.emailView.getLayoutParams();
				ViewGroup.LayoutParams dailySpecialLP = holder.dailySpecialView.getLayoutParams();
				ViewGroup.LayoutParams happyhourLP = holder.happyHourView.getLayoutParams();
				ViewGroup.LayoutParams drivingDirectionLP = holder.drvingDirectionView.getLayoutParams();			
				// Icons are hidden by giving them a size of 0×0 instead of GONE, so they keep
				// their place in the layout order.
				if(cImprint.hasCoupon()) {
					couponLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					couponLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					couponLP.height = 0;
					couponLP.width = 0;
				}
				
				// Display the Menu icon for the imprint if it has a menu.
				ArrayList<String> menuList = cImprint.getMenuList();
				if(menuList != null && menuList.size() > 0) {
					menuLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					menuLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					menuLP.height = 0;
					menuLP.width = 0;
				}
				// Display the video icon for the imprint if it has a video file.
				String videoFile = cImprint.getVideoUrl();
				if(videoFile !=null && videoFile.length() > 0) {
					videoLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					videoLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					videoLP.height = 0;
					videoLP.width = 0;
				}
				
				// Display the ADImages icon if the imprint has any ad images
				ArrayList<String> adImageList = cImprint.getADImageList();
				if(adImageList != null && adImageList.size() != 0) {
					if(MyGlobalApp.START_SEARCH_LOCATION !=null && MyGlobalApp.START_SEARCH_LOCATION.equalsIgnoreCase("GuamFoodie")) {
						holder.adView.setImageResource(R.drawable.listing_menu);
					} else {
						holder.adView.setImageResource(R.drawable.listing_ad);
					}
					
					adLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					adLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					adLP.height = 0;
					adLP.width = 0;
				}
				
				// Display the Email icon if the imprint has email address.
				String strEmailAddress = cImprint.getEmailAddress();
				if(strEmailAddress != null && strEmailAddress.length() != 0) {
					emailLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					emailLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					emailLP.height = 0;
					emailLP.width = 0;					
				}
				
				// Display the Driving Direction icon if the imprint has address
				drivingDirectionLP.width = 0;
				drivingDirectionLP.height = 0;
				if(MyGlobalApp.mShowDrivingCarInListView 
						&& ((cImprint.getStreet() != null && cImprint.getStreet().length() > 0) 
						|| (cImprint.getCityStateZip() != null && cImprint.getCityStateZip().length() > 0) 
						|| cImprint.getGeoLocationIndex() > -1)) {
					drivingDirectionLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					drivingDirectionLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				
				holder.globeView.setLayoutParams(globeLP);
				holder.couponView.setLayoutParams(couponLP);
				holder.menuView.setLayoutParams(menuLP);
				holder.videoView.setLayoutParams(videoLP);
				holder.adView.setLayoutParams(adLP);
				holder.emailView.setLayoutParams(emailLP);
				holder.drvingDirectionView.setLayoutParams(drivingDirectionLP);
				
				ViewGroup.LayoutParams facebookLinkLP = holder.facebookView.getLayoutParams();
				ViewGroup.LayoutParams twitterLinkLP = holder.twitterView.getLayoutParams();
				ViewGroup.LayoutParams linkedLinkLP = holder.linkedView.getLayoutParams();
				ViewGroup.LayoutParams instagramLinkLP = holder.instagramView.getLayoutParams();
				// All social and special icons start at 0×0. The profile scan below re-enables
				// only the ones the listing actually has.
				facebookLinkLP.height = 0;
				facebookLinkLP.width = 0;
				twitterLinkLP.height = 0;
				twitterLinkLP.width = 0;
				linkedLinkLP.height = 0;
				linkedLinkLP.width = 0;
				instagramLinkLP.height = 0;
				instagramLinkLP.width = 0;
				dailySpecialLP.width = 0;
				dailySpecialLP.height = 0;
				happyhourLP.width = 0;
				happyhourLP.height = 0;
				ArrayList<String> profile_list = cImprint.getProfileList();
				if(profile_list != null && profile_list.size() > 0) {
					for(int count = 0; count < profile_list.size(); count ++) {
						String itemLine = profile_list.get(count);
						// Profile lines look like "Title: a; b;". The text after the first colon
						// has its trailing ";" dropped and the remaining ";" turned into " | ",
						// which gives "a | b". Lines without a colon are ignored.
						int nSeperator = itemLine.indexOf(":");
						if(nSeperator >= 0) {
							String itemTitle = itemLine.substring(0, nSeperator).trim();
							String itemValue = itemLine.substring(nSeperator + 1).trim();
							if(itemValue.endsWith(";")) {
								itemValue = itemValue.substring(0, itemValue.length() - 1).trim();
							}
							itemValue = itemValue.replaceAll(";", " | ");
							if(itemValue != null && itemValue.length() > 0) {
								if(itemTitle.equalsIgnoreCase("daily specials")) {
									dailySpecialLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
									dailySpecialLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
								} else if(itemTitle.equalsIgnoreCase("happy hour")){									
									happyhourLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
									happyhourLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
								} else if(itemTitle.equalsIgnoreCase(getActivity().getApplicationContext().getString(R.string.SocialMediaSites))) {
									// Check the size of the facebook, twitter...
									String[] links = itemValue.split("[|\n]");
									for(int nCount = 0;nCount < links.length;nCount++) {
										String link = links[nCount].replaceAll("&nbsp;", " ").trim();
										if(link != null && link.length() > 0) {
											if(link.contains("facebook")) {
												int nSize = (int) (20 * metrics.density);
												facebookLinkLP.height = nSize;
												facebookLinkLP.width = nSize;
											} else if(link.contains("twitter")) {
												int nSize = (int) (20 * metrics.density);
												twitterLinkLP.height = nSize;
												twitterLinkLP.width = nSize;
											} else if(link.contains("linkedin")) {
												int nSize = (int) (20 * metrics.density);
												linkedLinkLP.height = nSize;
												linkedLinkLP.width = nSize;
											} else if(link.contains("instagram")) {
												int nSize = (int) (20 * metrics.density);
												instagramLinkLP.height = nSize;
												instagramLinkLP.width = nSize;
											}																				
										}
									}
								}
							}
						}
					}
				}
				
				holder.facebookView.setLayoutParams(facebookLinkLP);
				holder.twitterView.setLayoutParams(twitterLinkLP);
				holder.linkedView.setLayoutParams(linkedLinkLP);
				holder.instagramView.setLayoutParams(instagramLinkLP);
				holder.dailySpecialView.setLayoutParams(dailySpecialLP);
				holder.happyHourView.setLayoutParams(happyhourLP);
				
				// Show the decal information
				ViewGroup.LayoutParams decalLP = holder.decalView.getLayoutParams(); 
				String strDecal = cImprint.getMMPDecals();
				if(strDecal !=null && strDecal.length() > 0) {
					decalLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					decalLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}else{
					decalLP.height = 0;
					decalLP.width = 0;
				}
				holder.decalView.setLayoutParams(decalLP);
				
				// Display the first line of the description for premium listings
				String strDescription = cImprint.getDescription();
				
				ViewGroup.LayoutParams firstLineDescLP = holder.firstLineDescription.getLayoutParams();
				// Uses the clamped level, so any premium level from 1 up qualifies. A negative
				// level counts as 0 and hides the description.
				if(MyGlobalApp.mIncludeFirstLineDescriptionInList && nPremiunLevel > 0 && null != strDescription && strDescription.length() > 0){
					holder.firstLineDescription.setText(strDescription);
					firstLineDescLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}else{
					firstLineDescLP.height = 0;
				}
				holder.firstLineDescription.setLayoutParams(firstLineDescLP);
				
				// The actual position of the top box
				int nLeftPadding = (int) (8 * metrics.density);
				int nTopPadding = 0;
				if(0 == position){
					// Only the first row is pushed down: 44dp plus the banner height, plus 22dp
					// when there is a provider name. Example at density 2 with a 100px banner and
					// a provider: 88 + 100 + 44 = 232px.
					nTopPadding = (int) ((44) * metrics.density + mHeaderbannerheight);
					if(mDataProviderName != null && mDataProviderName.length() > 0) {
						nTopPadding += (int) (22 * metrics.density);
					}
				}
				// Padding is set on every bind, so a recycled former first row loses its top
				// offset.
				view.setPadding(nLeftPadding, nTopPadding, 0, 0);
				
				view.setTag(R.id.tag_touch, "q"+position);
			}
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
			// Hides the circular banner before leaving the list when mShowBannerPosition is below
			// 2 or a top banner in either orientation is enabled.
			if(MyGlobalApp.mShowBannerPosition < 2 || MyGlobalApp.mShowTopBannerHorizontalOrVertical) {
				HideBannerCircularPost();
			}
			final Imprint cImprint = (Imprint) mItems.get(position);
			mSelectedImprintIndex = position;
			if (mEnableGoogleAnalytics) {
				mTracker.send(new HitBuilders.EventBuilder().setCategory("AdapterView Category").setAction("onItemClick").setLabel("SearchListView").build());
			}
			try {
				Intent intent = new Intent(getActivity(), ProfileActivity.class);
				Bundle bundle = cImprint.toBundle();
				
				// The profile screen receives the listing bundle plus a category-list URL built
				// from the listing name, and search type 0.
				bundle.putString("LoadingImprintCategoryList", MyGlobalApp.CreateImprintCategoryListURL(cImprint.getName(),null));
				bundle.putInt("PageSearchType", 0);
				intent.putExtras(bundle);
				
				getActivity().startActivity(intent);
			} catch(final Exception e) {
				e.printStackTrace();
			}
			
			// Runs even if starting the profile failed.
			mProgressbar.setVisibility(View.INVISIBLE);
		}
		
		/**
		 * Needs the fragment to be attached to an activity, because the inflater comes from
		 * getActivity().
		 */
		public ImprintSearchListAdapter(ArrayList<Imprint> items) {
			mInflater = getActivity().getLayoutInflater();
			mItems = items;
		}
		
	}
}
