package com.calletec.android;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import org.json.JSONObject;

public class ProfileActivity extends FragmentActivity 
implements View.OnTouchListener, OnMapReadyCallback {

	Imprint myImprint = null;
	ImprintElementList currentImprintElementList = null;
	ImprintElement mTempImprintElement;	
	
	
	int[] phone_text_colors;

	int[] address_text_colors;

	private ArrayList<ImprintAccessory> mAccessoryList;
	private Handler mAppDataHandler;
	ProgressBar mProgressbar;
	
	private FirebaseAnalytics mFirebaseAnalytics;
	private boolean mEnableGoogleAnalytics = false;
	private Tracker mTracker = null;
	private ImprintAccessory mImprintAccessory = null;
	private ImprintElement mImprintElement = null;

	/**
	 * This adapter only counts its items. A null list reads as zero rows, and getItem returns the
	 * position itself.
	 */
	class ImprintRecommendedListAdapter extends BaseAdapter {
		
		private final LayoutInflater mInflater;
		private final ArrayList<Imprint> mItems;

		public ImprintRecommendedListAdapter(ArrayList<Imprint> items) {
			mItems = items;
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			
			if (mItems == null) return 0;
			
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}
		
	}
	
	
	/**
	 * Builds one row per ImprintElement: extra lines, phones, address, and the action icons. Every
	 * part of a recycled convertView is reset here, because the view may still hold another row's
	 * state.
	 */
	class ImprintElementListAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;
		private final ImprintElementList mItems;

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {

				v = mInflater.inflate(com.calletec.android.R.layout.imprint_element_row, null);

			}

			// The profile level is clamped to 0..4 because it indexes phone_text_colors and
			// address_text_colors. Those arrays must hold at least five entries for every level to
			// be safe.
			int profile_level = myImprint.getProfileLevel();
			if (profile_level < 0)
				profile_level = 0;
			if (profile_level > 4)
				profile_level = 4;

			final ImprintElement cImprintElement = mItems.get(i);
			final LinearLayout extra_lines_layout = (LinearLayout) v.findViewById(R.id.imprint_element_extraline_layout);
			RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) extra_lines_layout.getLayoutParams();
			ArrayList<String> extra_lines_list = cImprintElement.getExtraLineList();
			extra_lines_layout.removeAllViews();
			if (extra_lines_list != null && extra_lines_list.size() > 0) {
				
				for (int x=0; x<extra_lines_list.size(); x++) {
					TextView extra_line = new TextView(ProfileActivity.this);
					String extra_line_str = extra_lines_list.get(x);
					extra_line.setText(extra_line_str);
					
					boolean isSupporter = false;
					// Lines containing this phrase (in any case) get the red bold style. All other
					// lines get the plain style, plus the bold font for one publisher ID or
					// package name.
					if (extra_line_str.toLowerCase().contains("supporter of this directory")) {
						extra_line.setTextAppearance(ProfileActivity.this, R.style.ListRedBoldText14Appearance);
						isSupporter = true;
					}
					
					if(!isSupporter){
						extra_line.setTextAppearance(ProfileActivity.this, R.style.ListText14Appearance);
						if (MyGlobalApp.PUB_ID == 1020 || getPackageName().equalsIgnoreCase("com.essentialgay.www")) {
							extra_line.setTypeface(MyGlobalApp.mOpenSansBoldtf);
						}
					}
					
					
					
					extra_lines_layout.addView(extra_line);					
				}
				
				// A row with no extra lines gets height 0 instead of GONE. Recycled rows always
				// have their height set again here, because convertView keeps the last row's
				// values.
				rParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;				
			} else {				
				rParams.height = 0;				
			} //if (extra_lines_list != null) {
			extra_lines_layout.setLayoutParams(rParams);


			//Determine the min expectation of the NavigationLayout
			boolean hasNavigation = false;
			// A distance of -1 or less means no distance is known. Either a distance, or both
			// street and city/state/zip being present, makes the address area clickable for
			// directions.
			if (cImprintElement.getDistance() > -1.0D)
				hasNavigation = true;
			if (cImprintElement.getStreet() != null
					&& cImprintElement.getStreet().length() > 0
					&& cImprintElement.getCityStateZip() != null
					&& cImprintElement.getCityStateZip().length() > 0)
				hasNavigation = true;

			final LinearLayout phone_list_layout = (LinearLayout) v
					.findViewById(R.id.imprint_element_phone_container);
			LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) phone_list_layout
					.getLayoutParams();
			phone_list_layout.removeAllViews();
			final ArrayList<String> phone_list = cImprintElement.getPhoneList();
			if (phone_list != null && phone_list.size() > 0) {

				for (int x = 0; x < phone_list.size(); x++) {
					
					View phone_element_row = mInflater.inflate(R.layout.phone_element_row, null);
					TextView phone_tag_textview = (TextView) phone_element_row.findViewById(R.id.phone_tag_textview);
					phone_tag_textview.setTypeface(MyGlobalApp.mOpenSanstf);
					
					// The tag list is read with the same index as phone_list, so it must be at
					// least as long. A Fax tag (any case) is shown in grey and gets no click
					// listener.
					final String phone_tag = (String) cImprintElement.getPhoneTagList().get(x);
					phone_tag_textview.setText(phone_tag);

					final String fPhoneNumber = phone_list.get(x);
					TextView phone_number_textview = (TextView) phone_element_row.findViewById(R.id.phone_number_textview);
					phone_number_textview.setTypeface(MyGlobalApp.mOpenSansBoldtf);
					phone_number_textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					phone_number_textview.setGravity(Gravity.RIGHT);
					
					phone_number_textview.setText(fPhoneNumber);

					if (phone_tag != null && phone_tag.equalsIgnoreCase("Fax")) {

						phone_number_textview.setTextColor(Color.parseColor("#333333"));

					} else {

						if (getPackageName().equalsIgnoreCase("com.surfyellow.www")) {

							// For this package, only profile levels 1 and 2 take their color from
							// phone_text_colors; every other level uses blue.
							if (myImprint.getProfileLevel() == 1 || myImprint.getProfileLevel() == 2) {
								
								phone_number_textview.setTextColor(phone_text_colors[profile_level]);
								
							} else {

								phone_number_textview.setTextColor(Color.BLUE);
								
							}

						} else {

							phone_number_textview.setTextColor(Color.BLUE);
							
						}
						
						
						phone_number_textview.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								try {

									if (mEnableGoogleAnalytics) {
										String cName = "Phone Call";				
										mTracker.send(new HitBuilders.EventBuilder()
										.setCategory(cName)
										.setAction("Click")
										.setLabel(fPhoneNumber)
										.build());
									}
									
									
									//Publisher-specific dialog offering a local or an international call
									if (1015 == MyGlobalApp.PUB_ID && MyGlobalApp.APP_ID == 16) {								
										// The dialog is built only while the activity is not
										// finishing; otherwise this click does nothing.
										if (!isFinishing()) {
											
											final AlertDialog alertDialog = new AlertDialog.Builder(ProfileActivity.this).create();
											alertDialog.setTitle("Do you want to call ?");
											alertDialog.setMessage(fPhoneNumber);			

											View dialogContentView = getLayoutInflater().inflate(R.layout.phone_option, null);
				 
											Button phone_call_local = (Button) dialogContentView.findViewById(R.id.phone_call_local);
											phone_call_local.setOnClickListener(new View.OnClickListener() {
				 
												@Override
												public void onClick(View v) {
				 
													try {
				 
														// Everything but ASCII letters and digits is
														// removed. For example, "(555) 123-4567" becomes
														// "5551234567".
														String rPhoneNumber = fPhoneNumber.replaceAll("[^a-zA-Z0-9]", "");
														
														// For a local call, a 10-character number that
														// begins with the configured country code has that
														// code removed. For example, with code "1",
														// "1234567890" becomes "234567890".
														if (MyGlobalApp.SETTING_CALL_COUNTRY_CODE != null && 
																MyGlobalApp.SETTING_CALL_COUNTRY_CODE.length() > 0 &&
																rPhoneNumber.length() == 10 &&
																rPhoneNumber.startsWith(MyGlobalApp.SETTING_CALL_COUNTRY_CODE)) {
															rPhoneNumber = rPhoneNumber.substring(
																	MyGlobalApp.SETTING_CALL_COUNTRY_CODE.length());
														}
														
														
														//Code for monitor phone number call
														if (MyGlobalApp.mLorbelixTrackDomain != null &&
																MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
															LorbelixTracker tracker = Lorbelix.getInstance(ProfileActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
															LorbelixEvent event = new LorbelixEvent("phonecall");
															event.setEventProperty("view", "ProfileActivity");
															event.setEventProperty("title", cImprintElement.getName());
															event.setEventProperty("domain", "sample-directory.example");
															event.setEventProperty("version", "android");
															event.setEventProperty("number", rPhoneNumber);
															tracker.trackEvent(event);
														}						
														
														// parseUri is given a plain "tel:" string. Its
														// URISyntaxException lands in the enclosing catch,
														// which also skips the dismiss, so the dialog stays
														// open.
														Intent i = Intent.parseUri("tel:" + rPhoneNumber, 0);							
														// The local and international buttons start the call
														// with result code 3456; the plain path below uses
														// startActivity.
														startActivityForResult(i, 3456);
														
														//Track phone call
														Bundle bundle = new Bundle();
														bundle.putString("business_name", myImprint.getName());
														bundle.putString("phone_number", fPhoneNumber);
														mFirebaseAnalytics.logEvent("click_to_call", bundle);
														
														
														// Logging failures are swallowed here so they never
														// undo a call that has already started.
														try {
															
															String android_id = Settings.Secure.getString(getContentResolver(),
																	Settings.Secure.ANDROID_ID);
													
															// With a logger URL set, the event is queued in
															// Log_Event_List and the queue is handed to
															// logDailyViewEvents. Without one, a single
															// LogEvent.log request is made instead.
															if (MyGlobalApp.LOGGER_API_URL != null &&
																	MyGlobalApp.LOGGER_API_URL.length() > 0) {
																
																JSONObject jLogEvent = new JSONObject();
																jLogEvent.put("eventType", 7);
																// The event time is in whole seconds since the
																// epoch, so milliseconds are dropped.
																jLogEvent.put("eventTime", System.currentTimeMillis() / 1000);
																jLogEvent.put("ipAddress", android_id);								
																jLogEvent.put("sectionID", myImprint.getSectionID());
																jLogEvent.put("data1", myImprint.getImprintID());
																jLogEvent.put("data2", 8);
																jLogEvent.put("data3", fPhoneNumber);
																jLogEvent.put("status", 0);
																jLogEvent.put("view", 21);
																jLogEvent.put("appid", MyGlobalApp.APP_ID);
																jLogEvent.put("pubid", MyGlobalApp.PUB_ID);						
																MyGlobalApp.Log_Event_List.put(jLogEvent);
																
																//Try to log all daily view events
																MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);			
																
															} else {
																
																//Try to log the click action
																LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "8", Integer.toString(myImprint.getImprintID()), fPhoneNumber);								
																
															}
															
														} catch (Exception e) {
															
														}
														
														
				 
														alertDialog.dismiss();
														
														
				 
													} catch (Exception e) {
				 
													}
				 
												} 
											});
				
				
											Button phone_call_international = (Button) dialogContentView.findViewById(R.id.phone_call_international);
											phone_call_international.setOnClickListener(new View.OnClickListener() {
				 
												@Override
												public void onClick(View v) {
				 
													try {
				 
														// For the international button, the stripped number
														// is used as-is and
														// SETTING_CALL_INTERNATIONAL_PREFIX is placed in
														// front of it. A null prefix would be formatted as
														// the text "null".
														String rPhoneNumber = fPhoneNumber.replaceAll("[^a-zA-Z0-9]", "");
								
														//Code for monitor phone number call
														if (MyGlobalApp.mLorbelixTrackDomain != null &&
																MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
															LorbelixTracker tracker = Lorbelix.getInstance(ProfileActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
															LorbelixEvent event = new LorbelixEvent("phonecall");
															event.setEventProperty("view", "ProfileActivity");
															event.setEventProperty("title", cImprintElement.getName());
															event.setEventProperty("domain", "sample-directory.example");
															event.setEventProperty("version", "android");
															event.setEventProperty("number", rPhoneNumber);
															tracker.trackEvent(event);
														}						
														
														String call_str = String.format("tel:%s%s", MyGlobalApp.SETTING_CALL_INTERNATIONAL_PREFIX, rPhoneNumber);
														
														Intent i = Intent.parseUri(call_str, 0);							
														startActivityForResult(i, 3456);
														
														//Track phone call
														Bundle bundle = new Bundle();
														bundle.putString("business_name", myImprint.getName());
														bundle.putString("phone_number", fPhoneNumber);
														mFirebaseAnalytics.logEvent("click_to_call", bundle);
														
														
														try {
															
															String android_id = Settings.Secure.getString(getContentResolver(),
																	Settings.Secure.ANDROID_ID);
													
															if (MyGlobalApp.LOGGER_API_URL != null &&
																	MyGlobalApp.LOGGER_API_URL.length() > 0) {
																
																JSONObject jLogEvent = new JSONObject();
																jLogEvent.put("eventType", 7);
																jLogEvent.put("eventTime", System.currentTimeMillis() / 1000);
																jLogEvent.put("ipAddress", android_id);								
																jLogEvent.put("sectionID", myImprint.getSectionID());
																jLogEvent.put("data1", myImprint.getImprintID());
																jLogEvent.put("data2", 8);
																jLogEvent.put("data3", fPhoneNumber);
																jLogEvent.put("status", 0);
																jLogEvent.put("view", 21);
																jLogEvent.put("appid", MyGlobalApp.APP_ID);
																jLogEvent.put("pubid", MyGlobalApp.PUB_ID);						
																MyGlobalApp.Log_Event_List.put(jLogEvent);
																
																//Try to log all daily view events
																MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);			
																
															} else {
																
																//Try to log the click action
																LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "8", Integer.toString(myImprint.getImprintID()), fPhoneNumber);								
																
															}
															
														} catch (Exception e) {
															
														}
														
				 
														alertDialog.dismiss();
				 
													} catch (Exception e) {
				 
													}
												} 
											});
				
				
			
											Button phone_call_cancel = (Button) dialogContentView.findViewById(R.id.phone_call_cancel);
											phone_call_cancel.setOnClickListener(new View.OnClickListener() {
				 
												@Override
												public void onClick(View v) {
				 
													try {
				 
														alertDialog.dismiss();
				 
													} catch (Exception e) {
				 
													}
				 
												}
											});
				
			
											alertDialog.setView(dialogContentView);
				
											//Show the dialog
											alertDialog.show();
				
										} //if (!isFinishing()) {
										
										
										
									} else {
									
										String fPhoneNumberShowNumber = fPhoneNumber;									
										fPhoneNumberShowNumber = fPhoneNumberShowNumber.replaceAll("[^a-zA-Z0-9]", "");
										
										//Prefix 10-digit numbers with 1, except for these apps
										if (MyGlobalApp.PUB_ID == 1015 && 
												(MyGlobalApp.APP_ID == 5 || MyGlobalApp.APP_ID == 2 || MyGlobalApp.APP_ID == 18 || MyGlobalApp.APP_ID == 19)) {
											//Do nothing
										} else {
											if (fPhoneNumberShowNumber.length() == 10) {
												fPhoneNumberShowNumber = String.format("1%s", fPhoneNumberShowNumber);
											}											
										}
										
										if (MyGlobalApp.mLorbelixTrackDomain != null &&
												MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
											LorbelixTracker tracker = Lorbelix.getInstance(ProfileActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
											LorbelixEvent event = new LorbelixEvent("phonecall");
											event.setEventProperty("view", "ProfileActivity");
											event.setEventProperty("title", cImprintElement.getName());
											event.setEventProperty("domain", "sample-directory.example");
											event.setEventProperty("version", "android");
											event.setEventProperty("number", fPhoneNumberShowNumber);
											tracker.trackEvent(event);
										}						
										
																	
										// This plain "tel:" URI is used unless the international
										// rule below replaces it.
										String call_str = String.format("tel:%s", fPhoneNumberShowNumber);
										// International dialing applies only when it is enabled
										// and the number has at least 10 characters. For app 19,
										// one leading zero is dropped before the prefix is added.
										if (MyGlobalApp.SETTING_CALL_ENABLE_INTERNATIONAL && fPhoneNumberShowNumber.length() >= 10) {
											
											if (MyGlobalApp.APP_ID == 19 && fPhoneNumberShowNumber.startsWith("0")) {
												fPhoneNumberShowNumber = fPhoneNumberShowNumber.substring(1);
											}
											
											call_str = String.format("tel:%s%s", MyGlobalApp.SETTING_CALL_INTERNATIONAL_PREFIX, fPhoneNumberShowNumber);
										}
										
										Intent i = Intent.parseUri(call_str, 0);							
										// This path calls startActivity, so no result code comes
										// back. The two dialog buttons use startActivityForResult
										// instead.
										startActivity(i);									
										
										//Track phone call
										Bundle bundle = new Bundle();
										bundle.putString("business_name", myImprint.getName());
										bundle.putString("phone_number", fPhoneNumber);
										mFirebaseAnalytics.logEvent("click_to_call", bundle);
										
										
										try {
											
											String android_id = Settings.Secure.getString(getContentResolver(),
													Settings.Secure.ANDROID_ID);
									
											if (MyGlobalApp.LOGGER_API_URL != null &&
													MyGlobalApp.LOGGER_API_URL.length() > 0) {
												
												JSONObject jLogEvent = new JSONObject();
												jLogEvent.put("eventType", 7);
												jLogEvent.put("eventTime", System.currentTimeMillis() / 1000);
												jLogEvent.put("ipAddress", android_id);								
												jLogEvent.put("sectionID", myImprint.getSectionID());
												jLogEvent.put("data1", myImprint.getImprintID());
												jLogEvent.put("data2", 8);
												jLogEvent.put("data3", fPhoneNumber);
												jLogEvent.put("status", 0);
												jLogEvent.put("view", 21);
												jLogEvent.put("appid", MyGlobalApp.APP_ID);
												jLogEvent.put("pubid", MyGlobalApp.PUB_ID);						
												MyGlobalApp.Log_Event_List.put(jLogEvent);
												
												//Try to log all daily view events
												MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);			
												
											} else {
												
												//Try to log the click action
												LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "8", Integer.toString(myImprint.getImprintID()), fPhoneNumber);								
												
											}
											
										} catch (Exception e) {
											
										}
										
										
									}

								} catch (Exception e) {
									
								}
								
								

							}

						}); //phone_number_textview.setOnClickListener(new View.OnClickListener() {
						

						
					} //if (fax) {

					

					
					phone_list_layout.addView(phone_element_row);					
					
					//Publisher-specific link to report an incorrect number
					if (1028 == MyGlobalApp.PUB_ID) {
						
						// The subject and body are fixed when the row is built, using this row's
						// number.
						final String email_subject = String.format("Report incorrect number: %s", phone_list.get(x));						
						final String email_body = String.format("Business Name: %s \nIncorrect number: %s",
								cImprintElement.getName(), phone_list.get(x));
						
						TextView report_incorrect_number_textview = new TextView(ProfileActivity.this);
						report_incorrect_number_textview.setTypeface(MyGlobalApp.mOpenSanstf);
						report_incorrect_number_textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
						report_incorrect_number_textview.setGravity(Gravity.RIGHT);
						report_incorrect_number_textview.setText("Report incorrect number");						
						
						report_incorrect_number_textview.setTextColor(Color.BLUE);
						report_incorrect_number_textview.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								
								//Check if tracker is up
								if (mEnableGoogleAnalytics) {   
	
									mTracker.send(new HitBuilders.EventBuilder()
									.setCategory("Button Category")
									.setAction("click")
									.setLabel("Report Incorrect Listing")
									.build());										
								}
								
								Bundle bundle = new Bundle();
								bundle.putString("business_name", myImprint.getName());
								bundle.putString("address", MyGlobalApp.SETTING_CONTACT_EMAIL);
								mFirebaseAnalytics.logEvent("email_clicks", bundle);
								
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.putExtra(Intent.EXTRA_EMAIL, new String[]{MyGlobalApp.SETTING_CONTACT_EMAIL});
								intent.putExtra(Intent.EXTRA_SUBJECT, email_subject);
								intent.setType("text/html");
								
								intent.putExtra(Intent.EXTRA_TEXT, email_body);
								// The body is also added under "sms_body", so SMS apps that read
								// that extra get the same text.
								intent.putExtra("sms_body", email_body);
								
								startActivity(Intent.createChooser(intent, getApplicationContext().getString(R.string.emailSend)));						
								
								try {
									
									String android_id = Settings.Secure.getString(getContentResolver(),
											Settings.Secure.ANDROID_ID);
	
									if (MyGlobalApp.LOGGER_API_URL != null &&
											MyGlobalApp.LOGGER_API_URL.length() > 0) {
										
										JSONObject jLogEvent = new JSONObject();
										jLogEvent.put("eventType", 7);
										jLogEvent.put("eventTime", System.currentTimeMillis() / 1000);
										jLogEvent.put("ipAddress", android_id);								
										jLogEvent.put("sectionID", myImprint.getSectionID());
										jLogEvent.put("data1", myImprint.getImprintID());
										jLogEvent.put("data2", 15);
										jLogEvent.put("data3", MyGlobalApp.SETTING_CONTACT_EMAIL);
										jLogEvent.put("status", 0);
										jLogEvent.put("view", 21);
										jLogEvent.put("appid", MyGlobalApp.APP_ID);
										jLogEvent.put("pubid", MyGlobalApp.PUB_ID);						
										MyGlobalApp.Log_Event_List.put(jLogEvent);
										
										//Try to log all daily view events
										MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);			
										
									} else {
										//Try to log the click action
										LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "15",
												Integer.toString(myImprint.getImprintID()), MyGlobalApp.SETTING_CONTACT_EMAIL);								
					
									}

								} catch (Exception e) {
									
								}
								
								
							}
						});
						
						phone_list_layout.addView(report_incorrect_number_textview);
						
					} //if (1028 == MyGlobalApp.PUB_ID) { 
					

				} // for (int x=0; x<phone_list.size(); x++) {

				lParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			} else {

				// Rows with no phones collapse to height 0 and lose their left margin.
				lParams.height = 0;
				lParams.leftMargin = 0;

			} // if phone_list

			phone_list_layout.setLayoutParams(lParams);
			// The "p" + index tag under tag_touch is how the activity's onTouch tells which row a
			// touch came from. Every touchable child in the row gets the same tag.
			phone_list_layout.setOnTouchListener(ProfileActivity.this);
			phone_list_layout.setTag(R.id.tag_touch, "p" + i);

			
			//Update ImprintElementAnnotation
			ImageView mImprintElementAnnotation =  (ImageView) v.findViewById(R.id.imprintelement_annotation_button);
			mImprintElementAnnotation.setOnTouchListener(ProfileActivity.this);
			mImprintElementAnnotation.setTag(R.id.tag_touch, "p" + i);
			ViewGroup.LayoutParams annoationLayoutParams = mImprintElementAnnotation.getLayoutParams();
			int geoLocationIndex = cImprintElement.getGeoLocationIndex();
			// A negative index means this element has no map position, so the annotation image is
			// collapsed to 0 by 0 instead of hidden.
			if (geoLocationIndex < 0) {				
				annoationLayoutParams.width = 0;
				annoationLayoutParams.height = 0;
			} else {
				annoationLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				annoationLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;		
				
				char c;
				// Annotation letters wrap after z. For example, index 27 gives 27 % 26 = 1, plus
				// 97 gives 98, which is 'b', so the drawable looked up is "noarrow_b". Indexes 0
				// to 25 map to 'a' through 'z' directly.
				if (geoLocationIndex > 25) {
					//For 26+ listing, now we make them as a, b, c, d, e.....
					geoLocationIndex = geoLocationIndex % 26;
				}					
				geoLocationIndex = geoLocationIndex + 97;
				c = (char) geoLocationIndex;
				try {
					
					String accessory_icon_str = String.format("noarrow_%c", c);
					// getIdentifier returns 0 when no drawable has that name. Failures are caught
					// below, and an out-of-memory error only triggers a gc, leaving the previous
					// image in place.
					int resID = ProfileActivity.this.getResources().getIdentifier(accessory_icon_str, "drawable", getPackageName());
					
					mImprintElementAnnotation.setImageBitmap(BitmapManager.decodeResource(getResources(), resID));
					
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError E) {
					System.gc();				
				}		
				
				mImprintElementAnnotation.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				
				
			}
			mImprintElementAnnotation.setLayoutParams(annoationLayoutParams);
			
			
			if (getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
				
				TextView mProfilePhoneFlagTextView = (TextView) v.findViewById(R.id.imprintelement_phone_indicator_view);
				TextView mProfileAddressFlagTextView = (TextView) v.findViewById(R.id.imprintelement_address_indicator_view);
				TextView mProfileWebSiteFlagTextView = (TextView) v.findViewById(R.id.imprintelement_website_indicator_view);
				TextView mProfileEmailFlagTextView = (TextView) v.findViewById(R.id.imprintelement_email_indicator_view);
				TextView mProfileFacebookFlagTextView = (TextView) v.findViewById(R.id.imprintelement_facebook_indicator_view);
				
				mProfilePhoneFlagTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				mProfileAddressFlagTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				mProfileWebSiteFlagTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				mProfileEmailFlagTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				mProfileFacebookFlagTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				

				
			} //if (getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
			
			
			
			final LinearLayout address_space_layout = (LinearLayout) v.findViewById(R.id.imprint_element_address_layout);						
			address_space_layout.setOnTouchListener(ProfileActivity.this);
			address_space_layout.setTag(R.id.tag_touch, "p" + i);
			if (hasNavigation) { 
				address_space_layout.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						//Try to build the street
						String street = cImprintElement.getStreet();
						if (street == null)
							street = "";
						
						//Try to build the cityState
						String cityState = cImprintElement.getCityStateZip();

						//Build the Destinaiton Address
						String gps = "";
						// When the street is empty, the destination is the city/state/zip alone,
						// or stays "" when that is null.
						if (street.trim().length() == 0) {
							
							if (cityState != null) 
								gps = cityState;
						
						} else {
							
							gps = street.trim();
							
							// Only a single trailing comma is removed before the city is appended.
							// For example, "12 Main St," becomes "12 Main St, Springfield ST
							// 00000". A comma inside the street is kept.
							if (gps.contains(",")) {
								
								int chPoint = gps.lastIndexOf(",");
								if (chPoint == gps.length() - 1) {
									gps = gps.substring(0, chPoint);
								}
								
							}							
							
							if (cityState != null && cityState.length() > 0)
								gps = String.format("%s, %s", gps, cityState);
							
						}
						
						
						//Build the GEO Coordinate for the home location
						String geo_str = String.format(Locale.US, "@%f,%f", MyGlobalApp.mDefaultHomeLocationLatitudeE6/1E6, MyGlobalApp.mDefaultHomeLocationLongitudeE6/1E6);
												
						//Pass the direction criteria to Google Map
						String map_url = "";
						String max_call_street_location = MyGlobalApp.mDefaultHomeLocationString;
						if (MyGlobalApp.mDefaultStreetLocationString != null) 
							max_call_street_location = String.format("%s, %s", MyGlobalApp.mDefaultStreetLocationString, max_call_street_location);
						
						try {

							// URLEncoder turns spaces into '+', which is changed to %20 for the
							// maps URL. If encoding throws, whatever values were already assigned
							// are kept unencoded. max_call_street_location is encoded here but
							// never used in the URL.
							max_call_street_location = URLEncoder.encode(max_call_street_location, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
							gps = URLEncoder.encode(gps, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
							
						} catch (Exception e) 
						{
							

						}										
						
											
						// "%%20" in the format string produces a literal "%20", so the source
						// reads "Current Location" followed by the home coordinates.
						map_url = String.format(Locale.getDefault(), "http://maps.google.com/maps?saddr=Current%%20Location%s&daddr=%s&dirflg=d", geo_str, gps);
						
						
					
						//More accurate
						if (!Double.isNaN(cImprintElement.getLat()) &&
								!Double.isNaN(cImprintElement.getLng())) {
							
							String dest_geo_str = String.format(Locale.US, "@%f,%f", cImprintElement.getLat(), cImprintElement.getLng());
							map_url = String.format(Locale.getDefault(), "http://maps.google.com/maps?saddr=Current%%20Location%s&daddr=%s%s&dirflg=d", geo_str, gps, dest_geo_str);
						}
						
						Log.e("WebcURL", map_url);
						
						
						//Track get direction
						Bundle bundle = new Bundle();
						bundle.putString("business_name", myImprint.getName());
						bundle.putString("url", map_url);
						mFirebaseAnalytics.logEvent("web_clicks", bundle);
						
						bundle = new Bundle();
						bundle.putString("business_name", myImprint.getName());
						mFirebaseAnalytics.logEvent("get_directions", bundle);							
						
						
						// mShowGoogleDirectionInside opens the URL in the in-app web view;
						// otherwise the maps app is targeted by its class name.
						if (MyGlobalApp.mShowGoogleDirectionInside) {
								
							ImprintAccessory mImprintAccessory = new ImprintAccessory("Online", "Driving Directions", 0, "profile_web", "profile_option_bg", map_url);
							
							Intent i = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);
							Bundle extras = mImprintAccessory.toBundle();
							extras.putStringArrayList("WebFileURLList", null);
							i.putExtras(extras);		        
							startActivity(i);						
								
						} else {
							
							try {
								
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map_url));
								intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
								startActivity(intent);
								
							} catch (Exception e) 
							{				
								
								e.printStackTrace();
								
								// If the maps activity cannot be started, an alert is shown, but
								// only while the activity is not finishing. The message and title
								// are centered after show(), because their views exist only once
								// the dialog is shown.
								if (!isFinishing()) {
									
									AlertDialog googleMapAlert = new AlertDialog.Builder(ProfileActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();
									googleMapAlert.setMessage("Google Maps is missing and you have to install it.");						
									googleMapAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
      									}
									});
									
									googleMapAlert.show();
									TextView message = (TextView) googleMapAlert.findViewById(android.R.id.message);
									if (message != null) {
										message.setGravity(Gravity.CENTER);								
										FrameLayout.LayoutParams tvParams = (FrameLayout.LayoutParams)message.getLayoutParams();
										tvParams.topMargin = (int)(10 * MyGlobalApp.mScreenDensity);								
										message.setLayoutParams(tvParams);
									}
									
									//For Title
									TextView alertTitle = (TextView) googleMapAlert.findViewById(getApplicationContext()
											.getResources().getIdentifier("alertTitle", "id", "android"));		
									if (alertTitle != null) {
										alertTitle.setGravity(Gravity.CENTER);
									}
						
								} //if (!isFinishing()) {
		
															
							} //try {
							
						} //if (MyGlobalApp.mShowGoogleDirectionInside) {
						
						
						
						try {

							
							String android_id = Settings.Secure.getString(getContentResolver(),
									Settings.Secure.ANDROID_ID);
							
							if (MyGlobalApp.LOGGER_API_URL != null &&
									MyGlobalApp.LOGGER_API_URL.length() > 0) {
								
								JSONObject jLogEvent = new JSONObject();
								jLogEvent.put("eventType", 7);
								jLogEvent.put("eventTime", System.currentTimeMillis() / 1000);
								jLogEvent.put("ipAddress", android_id);								
								jLogEvent.put("sectionID", myImprint.getSectionID());
								jLogEvent.put("data1", myImprint.getImprintID());
								jLogEvent.put("data2", 3);
								// The logged address turns %20 back into spaces, but other percent
								// codes stay encoded.
								jLogEvent.put("data3", gps.replace("%20", " "));
								jLogEvent.put("status", 0);
								jLogEvent.put("view", 21);
								jLogEvent.put("appid", MyGlobalApp.APP_ID);
								jLogEvent.put("pubid", MyGlobalApp.PUB_ID);						
								MyGlobalApp.Log_Event_List.put(jLogEvent);
								
								//Try to log all daily view events
								MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);			
								
							} else {
								//Try to log the click action
								LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "3",
										Integer.toString(myImprint.getImprintID()), gps.replace("%20", " "));								
			
							}

						} catch (Exception e) {
							
						}
						
						
						
					}
				});
			}
			
			TextView street_text = (TextView) v.findViewById(R.id.imprint_element_street);
			if (1020 == MyGlobalApp.PUB_ID || getPackageName().equalsIgnoreCase("com.essentialgay.www")) {
				street_text.setTypeface(MyGlobalApp.mOpenSansBoldtf);
			} else {
				street_text.setTypeface(MyGlobalApp.mOpenSanstf);
			}
			street_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			String address_street = cImprintElement.getStreet();
			ViewGroup.LayoutParams tParams = street_text.getLayoutParams();
			// Empty street and city lines collapse to height 0. Their text is set only when
			// present, so a recycled view can keep old text while it is collapsed.
			if (address_street != null && address_street.length() > 0) {
				
				street_text.setText(address_street);
				
				tParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
				tParams.height = 0;
			}
			street_text.setLayoutParams(tParams);

			
			String address_cityStateZip = cImprintElement.getCityStateZip();
			TextView city_text = (TextView) v.findViewById(R.id.imprint_element_city);
			if (1020 == MyGlobalApp.PUB_ID || getPackageName().equalsIgnoreCase("com.essentialgay.www")) {
				city_text.setTypeface(MyGlobalApp.mOpenSansBoldtf);
			} else {
				city_text.setTypeface(MyGlobalApp.mOpenSanstf);
			}
			city_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			
			//Display Address Name

			if (getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
					
				try {
					
					// For this package, address colors come from the clamped profile level. Any
					// exception from the array lookup is ignored, leaving the default color.
					street_text.setTextColor(address_text_colors[profile_level]);
					city_text.setTextColor(address_text_colors[profile_level]);
					
				} catch (Exception e) {
					//Do nothing
				}	
	
				
			}
			
			
			
			tParams = city_text.getLayoutParams();
			if (address_cityStateZip != null
					&& address_cityStateZip.length() > 0) {
				
				city_text.setText(address_cityStateZip);
				
				tParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
				tParams.height = 0;
			}
			city_text.setLayoutParams(tParams);
			
			

			//Now add menu
			
			if (getPackageName().equalsIgnoreCase("com.surfyellow.www") && (i == 0)) {
				
				LinearLayout website_container = (LinearLayout) v.findViewById(R.id.imprintelement_website_container);
				LinearLayout email_container = (LinearLayout) v.findViewById(R.id.imprintelement_email_container);
				LinearLayout facebook_container = (LinearLayout) v.findViewById(R.id.imprintelement_facebook_container);
				
				//Set the web site URL
				TextView m_website_textview = (TextView) v.findViewById(R.id.imprint_website_textview);
				m_website_textview.setTypeface(MyGlobalApp.mOpenSanstf);
				m_website_textview.setTextColor(address_text_colors[profile_level]);

				TextView m_email_textview = (TextView) v.findViewById(R.id.imprint_email_textview);
				m_email_textview.setTypeface(MyGlobalApp.mOpenSanstf);
				m_email_textview.setTextColor(address_text_colors[profile_level]);
				
				TextView m_facebook_textview = (TextView) v.findViewById(R.id.imprint_facebook_textview);
				m_facebook_textview.setTypeface(MyGlobalApp.mOpenSanstf);
				m_facebook_textview.setTextColor(address_text_colors[profile_level]);	
				
				
				//Web Site URL
				String site = myImprint.getWebSiteUrl();
				if (site != null && site.length() > 0) {
					
					website_container.setVisibility(View.VISIBLE);
					
					m_website_textview.setText(site);
					
					//Add click website
					m_website_textview.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							
							//Track web URL
							Bundle bundle = new Bundle();
							bundle.putString("business_name", myImprint.getName());
							bundle.putString("url", myImprint.getWebSiteUrl());
							mFirebaseAnalytics.logEvent("web_clicks", bundle);
							
							ImprintAccessory mImprintAccessory = new ImprintAccessory("Online", myImprint.getWebSiteUrl(), 0, "profile_web", "profile_option_bg", myImprint.getWebSiteUrl());
							
							Intent i = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);	    	
							Bundle extras = mImprintAccessory.toBundle();
							extras.putStringArrayList("WebFileURLList", null);
							i.putExtras(extras);		        
							startActivity(i);	
							
							
							try {

								
								String android_id = Settings.Secure.getString(getContentResolver(),
										Settings.Secure.ANDROID_ID);

								if (MyGlobalApp.LOGGER_API_URL != null &&
										MyGlobalApp.LOGGER_API_URL.length() > 0) {
									
									JSONObject jLogEvent = new JSONObject();
									jLogEvent.put("eventType", 7);
									jLogEvent.put("eventTime", System.currentTimeMillis() / 1000);
									jLogEvent.put("ipAddress", android_id);								
									jLogEvent.put("sectionID", myImprint.getSectionID());
									jLogEvent.put("data1", myImprint.getImprintID());
									jLogEvent.put("data2", 16);
									jLogEvent.put("data3", myImprint.getWebSiteUrl());
									jLogEvent.put("status", 0);
									jLogEvent.put("view", 21);
									jLogEvent.put("appid", MyGlobalApp.APP_ID);
									jLogEvent.put("pubid", MyGlobalApp.PUB_ID);						
									MyGlobalApp.Log_Event_List.put(jLogEvent);
									
									//Try to log all daily view events
									MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);			
									
								} else {
									
									//Try to log the click action
									LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "16",
											Integer.toString(myImprint.getImprintID()), myImprint.getWebSiteUrl());								
				
								}

							} catch (Exception e) {
								
							}
													
							
							
						}
					});	
				} else {
					website_container.setVisibility(View.GONE);
				}
				
				//Add email
				String email = myImprint.getEmailAddress();
				if (email != null && email.length() > 0) {
			
					email_container.setVisibility(View.VISIBLE);
					
					m_email_textview.setText(email);
					
					//Add click email
					m_email_textview.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							
							//Track email
							Bundle bundle = new Bundle();
							bundle.putString("business_name", myImprint.getName());
							bundle.putString("address", myImprint.getEmailAddress());
							mFirebaseAnalytics.logEvent("email_clicks", bundle);								
							
							
							Intent intent = new Intent(Intent.ACTION_SEND);
							
							
							intent.putExtra(Intent.EXTRA_EMAIL, new String[]{myImprint.getEmailAddress()});
							intent.putExtra(Intent.EXTRA_SUBJECT, getApplicationContext().getString(R.string.emailDefaultSubject));
							
							
							// The email body footer differs for one package name; every other app
							// names its publisher from app_pub_name.
							String email_body = getPackageName().equalsIgnoreCase("com.essentialgay.www") ?
									"\n\n\n\n\nSent from sample-directory.example\nLook For Special Offers\n\n\n\n\nPlease Review Our Company at review-listings.example" :
									String.format("\n\n\n\n\nSent from %s Mobile App", getApplicationContext().getString(R.string.app_pub_name));
							
							intent.putExtra(Intent.EXTRA_TEXT, email_body);
							intent.setType("text/html");
							
							startActivity(Intent.createChooser(intent
									, 
									getApplicationContext().getString(
									R.string.emailSend)));
							
							try {

								
								String android_id = Settings.Secure.getString(getContentResolver(),
										Settings.Secure.ANDROID_ID);

								if (MyGlobalApp.LOGGER_API_URL != null &&
										MyGlobalApp.LOGGER_API_URL.length() > 0) {
									
									JSONObject jLogEvent = new JSONObject();
									jLogEvent.put("eventType", 7);
									jLogEvent.put("eventTime", System.currentTimeMillis() / 1000);
									jLogEvent.put("ipAddress", android_id);								
									jLogEvent.put("sectionID", myImprint.getSectionID());
									jLogEvent.put("data1", myImprint.getImprintID());
									jLogEvent.put("data2", 15);
									jLogEvent.put("data3", myImprint.getEmailAddress());
									jLogEvent.put("status", 0);
									jLogEvent.put("view", 21);
									jLogEvent.put("appid", MyGlobalApp.APP_ID);
									jLogEvent.put("pubid", MyGlobalApp.PUB_ID);						
									MyGlobalApp.Log_Event_List.put(jLogEvent);
									
									//Try to log all daily view events
									MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);			
									
								} else {
									//Try to log the click action
									LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "15",
											Integer.toString(myImprint.getImprintID()), myImprint.getEmailAddress());								
				
								}

							} catch (Exception e) {
								
							}
																																
						}
					});	
					
				} else {
					
					email_container.setVisibility(View.GONE);
					
				}
				
				
				//Add Facebook
				String app_facebook_url = myImprint.getFacebookURL();
				if (app_facebook_url != null && app_facebook_url.length() > 0) {
			
					facebook_container.setVisibility(View.VISIBLE);
					
					m_facebook_textview.setText(app_facebook_url);
					
					//Add click Facebook
					m_facebook_textview.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							
							ImprintAccessory mImprintAccessory = new ImprintAccessory("Online", myImprint.getName(), 0, "profile_web", "profile_option_bg", myImprint.getFacebookURL());
							
							Intent i = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);	    	
							Bundle extras = mImprintAccessory.toBundle();
							extras.putStringArrayList("WebFileURLList", null);
							i.putExtras(extras);		        
							startActivity(i);	
							
							//Track social network clicks
							Bundle bundle = new Bundle();
							bundle.putString("business_name", myImprint.getName());
							bundle.putString("url", myImprint.getFacebookURL());
							mFirebaseAnalytics.logEvent("web_clicks", bundle);
							
							
							bundle = new Bundle();
							bundle.putString("business_name", myImprint.getName());
							bundle.putString("social_network", "Facebook");
							mFirebaseAnalytics.logEvent("social_clicks", bundle);									
							
							
							try {

								
								String android_id = Settings.Secure.getString(getContentResolver(),
										Settings.Secure.ANDROID_ID);

								if (MyGlobalApp.LOGGER_API_URL != null &&
										MyGlobalApp.LOGGER_API_URL.length() > 0) {
									
									JSONObject jLogEvent = new JSONObject();
									jLogEvent.put("eventType", 7);
									jLogEvent.put("eventTime", System.currentTimeMillis() / 1000);
									jLogEvent.put("ipAddress", android_id);								
									jLogEvent.put("sectionID", myImprint.getSectionID());
									jLogEvent.put("data1", myImprint.getImprintID());
									jLogEvent.put("data2", 140);
									jLogEvent.put("data3", myImprint.getFacebookURL());
									jLogEvent.put("status", 0);
									jLogEvent.put("view", 21);
									jLogEvent.put("appid", MyGlobalApp.APP_ID);
									jLogEvent.put("pubid", MyGlobalApp.PUB_ID);						
									MyGlobalApp.Log_Event_List.put(jLogEvent);
									
									//Try to log all daily view events
									MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);			
									
								} else {
									//Try to log the click action
									LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "140",
											Integer.toString(myImprint.getImprintID()), myImprint.getFacebookURL());								
				
								}

							} catch (Exception e) {
								
							}
																								
						}
					});	
					
				} else {
					facebook_container.setVisibility(View.GONE);
				}

			} //if (getPackageName().equalsIgnoreCase("com.surfyellow.www") && (i == 0)) {
			
			
			
			if (!getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
				
						//Add contact
						ImageView add_contact_menu_imgv = (ImageView) v
								.findViewById(R.id.imprintelement_add_contact);
						add_contact_menu_imgv.setVisibility(View.VISIBLE);
						add_contact_menu_imgv.setOnTouchListener(ProfileActivity.this);
						add_contact_menu_imgv.setTag(R.id.tag_touch, "p" + i);
						add_contact_menu_imgv.setOnClickListener(
								new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
										// The element is kept in a field so the permission result
										// callback can create the contact after the user answers
										// request 45.
										mTempImprintElement = cImprintElement;
										
										if (checkAndRequestContactPermissions()) {
									        
									        createContactEntry(cImprintElement);
									        
									    } else {
									    	
									    	ActivityCompat.requestPermissions(ProfileActivity.this,
									    			new String[] {android.Manifest.permission.WRITE_CONTACTS,
									    			android.Manifest.permission.READ_CONTACTS}, 45);
									    	
									    }
										
									} //public void onClick(View v) {
									
									
								});
								
						
						
							
						//Add navigation
						boolean hasGeoLocation = false;
						// This reads currentImprintElementList, not mItems, at the same index. It
						// assumes both lists hold the same rows.
						if (currentImprintElementList.size() > 0 && 
								currentImprintElementList.get(i).getGeoLocationIndex() > -1) {
							hasGeoLocation = true;
						}
						
						ImageView navigation_view = (ImageView) v.findViewById(R.id.imprintelement_navigation);
				
						// mHasShownNoLocationAlert is overwritten on every getView from the
						// current location setting. When location is off, both the navigation and
						// driving-direction icons are hidden.
						if (!IP_Methods.isLocationEnabled(ProfileActivity.this)) {
							
							MyGlobalApp.mHasShownNoLocationAlert = true;
							
						} else {
							
							MyGlobalApp.mHasShownNoLocationAlert = false;
							
						}
				
				
						if (MyGlobalApp.mHasShownNoLocationAlert) {
				
							navigation_view.setVisibility(View.GONE);
					
				
						} else {
				
							if (hasGeoLocation) {
								navigation_view.setVisibility(View.VISIBLE);
							} else {
								navigation_view.setVisibility(View.GONE);
							}
					
							//Show the navigation
							if (MyGlobalApp.SETTING_ENABLE_NAVIGATION_BUTTON) {								
								
								navigation_view.setOnTouchListener(ProfileActivity.this);
								navigation_view.setTag(R.id.tag_touch, "p" + i);
								
								navigation_view.setOnClickListener(
										new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												
												//If there is geo info for this element, with precise location range
												String g = "";
												// A NaN or an exact 0 for either coordinate falls
												// back to the text address. Otherwise "lat,lng"
												// without "@" is used as the navigation query.
												if (Double.isNaN(cImprintElement.getLat()) ||
														Double.isNaN(cImprintElement.getLng()) ||
														cImprintElement.getLat() == 0D || 
														cImprintElement.getLng() == 0D) {
													
													
													//Try to build the street
													String street = cImprintElement.getStreet();
													if (street == null)
														street = "";
													
													//Try to build the cityState
													String cityState = cImprintElement.getCityStateZip();

													//Build the Destinaiton Address

													if (street.trim().length() == 0) {
														
														if (cityState != null) 
															g = cityState;
													
													} else {
														
														g = street.trim();
														
														if (g.contains(",")) {
															
															int chPoint = g.lastIndexOf(",");
															if (chPoint == g.length() - 1) {
																g = g.substring(0, chPoint);
															}
															
														}			
														
														if (cityState != null && cityState.length() > 0)
															g = String.format("%s, %s", g, cityState);
														
													}															
												
													
													
													try {
														g = URLEncoder.encode(g, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
													} catch (Exception e) 
													{
														
													}
													
													
													
												} else {
													
													g = String.format(Locale.US, "%f,%f", cImprintElement.getLat(), cImprintElement.getLng());
													
												}
												

												
												
												//Source location string
												String string_src_location = MyGlobalApp.mDefaultHomeLocationString;
												if (MyGlobalApp.mDefaultStreetLocationString != null) 
													string_src_location = String.format("%s, %s", MyGlobalApp.mDefaultStreetLocationString, string_src_location);
												
												try {

													// This encoded source string is not used in the
													// navigation URI, which carries only the
													// destination.
													string_src_location = URLEncoder.encode(string_src_location, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
													
												} catch (Exception e) 
												{
													
												}																
												
												
												
												// The google.navigation URI is started without a
												// catch, so a missing handler would throw out of
												// this click.
												Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
														Uri.parse(String.format("google.navigation:q=%s", g)));
												startActivity(intent);	
												
												
												
												
												try {

													
													String android_id = Settings.Secure.getString(getContentResolver(),
															Settings.Secure.ANDROID_ID);

													if (MyGlobalApp.LOGGER_API_URL != null &&
															MyGlobalApp.LOGGER_API_URL.length() > 0) {
														
														JSONObject jLogEvent = new JSONObject();
														jLogEvent.put("eventType", 7);
														jLogEvent.put("eventTime", System.currentTimeMillis() / 1000);
														jLogEvent.put("ipAddress", android_id);								
														jLogEvent.put("sectionID", myImprint.getSectionID());
														jLogEvent.put("data1", myImprint.getImprintID());
														jLogEvent.put("data2", 3);
														jLogEvent.put("data3", g.replace("%20", " "));
														jLogEvent.put("status", 0);
														jLogEvent.put("view", 21);
														jLogEvent.put("appid", MyGlobalApp.APP_ID);
														jLogEvent.put("pubid", MyGlobalApp.PUB_ID);						
														MyGlobalApp.Log_Event_List.put(jLogEvent);
														
														//Try to log all daily view events
														MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);			
														
													} else {
														//Try to log the click action
														LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "3",
																Integer.toString(myImprint.getImprintID()), g.replace("%20", " "));								
									
													}

												} catch (Exception e) {
													
												}
												
												
												
											}
										}
								);
								
							} else {
								navigation_view.setVisibility(View.GONE);
							}
							
						} //if (MyGlobalApp.mHasShownNoLocationAlert) {
				
						ImageView driving_direction_view = (ImageView) v.findViewById(R.id.imprintelement_drivingdirections);
				
						// Driving directions are never shown for publisher IDs 1030, 3 and 1020,
						// or when location is off.
						if ((1030 != MyGlobalApp.PUB_ID && 3 != MyGlobalApp.PUB_ID && 1020 != MyGlobalApp.PUB_ID) && 
								!MyGlobalApp.mHasShownNoLocationAlert) {
							
							if (hasGeoLocation) {
								driving_direction_view.setVisibility(View.VISIBLE);
							} else {
								driving_direction_view.setVisibility(View.GONE);
							}	
							
							driving_direction_view.setOnTouchListener(ProfileActivity.this);
							driving_direction_view.setTag(R.id.tag_touch, "p" + i);
							driving_direction_view.setOnClickListener(new View.OnClickListener() {
						
								public void onClick(View v) {
									
									//Try to build the street
									String street = cImprintElement.getStreet();
									if (street == null)
										street = "";
									
									//Try to build the cityState
									String cityState = cImprintElement.getCityStateZip();

									//Build the Destinaiton Address
									String gps = "";
									if (street.trim().length() == 0) {
										
										if (cityState != null) 
											gps = cityState;
									
									} else {
										
										gps = street.trim();
										
										if (gps.contains(",")) {
											
											int chPoint = gps.lastIndexOf(",");
											if (chPoint == gps.length() - 1) {
												gps = gps.substring(0, chPoint);
											}
											
										}							
										
										if (cityState != null && cityState.length() > 0)
											gps = String.format("%s, %s", gps, cityState);
										
									}
									
									
									//Build the GEO Coordinate for the home location
									String geo_str = String.format(Locale.US, "@%f,%f", MyGlobalApp.mDefaultHomeLocationLatitudeE6/1E6, MyGlobalApp.mDefaultHomeLocationLongitudeE6/1E6);
															
									//Pass the direction criteria to Google Map
									String map_url = "";
									String max_call_street_location = MyGlobalApp.mDefaultHomeLocationString;
									if (MyGlobalApp.mDefaultStreetLocationString != null) 
										max_call_street_location = String.format("%s, %s", MyGlobalApp.mDefaultStreetLocationString, max_call_street_location);
									
									try {

										max_call_street_location = URLEncoder.encode(max_call_street_location, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
										gps = URLEncoder.encode(gps, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
										
									} catch (Exception e) 
									{
										
				
									}										
									
														
									map_url = String.format(Locale.getDefault(), "http://maps.google.com/maps?saddr=Current%%20Location%s&daddr=%s&dirflg=d", geo_str, gps);
									
									
								
									//More accurate
									if (!Double.isNaN(cImprintElement.getLat()) &&
											!Double.isNaN(cImprintElement.getLng())) {
										
										String dest_geo_str = String.format(Locale.US, "@%f,%f", cImprintElement.getLat(), cImprintElement.getLng());
										map_url = String.format(Locale.getDefault(), "http://maps.google.com/maps?saddr=Current%%20Location%s&daddr=%s%s&dirflg=d", geo_str, gps, dest_geo_str);
									}
									
									Log.e("WebcURL", map_url);
									
									//Track the Direction
									Bundle bundle = new Bundle();
									bundle.putString("business_name", myImprint.getName());
									bundle.putString("url", map_url);
									mFirebaseAnalytics.logEvent("web_clicks", bundle);
									
									bundle = new Bundle();
									bundle.putString("business_name", myImprint.getName());
									mFirebaseAnalytics.logEvent("get_directions", bundle);							
									
									
									if (MyGlobalApp.mShowGoogleDirectionInside) {
											
										ImprintAccessory mImprintAccessory = new ImprintAccessory("Online", "Driving Directions", 0, "profile_web", "profile_option_bg", map_url);
										
										Intent i = new Intent(ProfileActivity.this, ImprintWebsiteViewActivity.class);
										
										Bundle extras = mImprintAccessory.toBundle();
										extras.putStringArrayList("WebFileURLList", null);
										
										i.putExtras(extras);		        
										startActivity(i);										
											
									} else {
										
										try {
											
											Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map_url));
											intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
											startActivity(intent);
											
										} catch (Exception e) 
										{				
											
											e.printStackTrace();
											
											if (!isFinishing()) {
												
												AlertDialog googleMapAlert = new AlertDialog.Builder(ProfileActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();
												googleMapAlert.setMessage("Google Maps is missing and you have to install it.");						
												googleMapAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
						  									}
												});
												
												googleMapAlert.show();
												TextView message = (TextView) googleMapAlert.findViewById(android.R.id.message);
												if (message != null) {
													message.setGravity(Gravity.CENTER);								
													FrameLayout.LayoutParams tvParams = (FrameLayout.LayoutParams)message.getLayoutParams();
													tvParams.topMargin = (int)(10 * MyGlobalApp.mScreenDensity);								
													message.setLayoutParams(tvParams);
												}
												
												//For Title
												TextView alertTitle = (TextView) googleMapAlert.findViewById(getApplicationContext()
														.getResources().getIdentifier("alertTitle", "id", "android"));		
												if (alertTitle != null) {
													alertTitle.setGravity(Gravity.CENTER);
												}
									
											} //if (!isFinishing()) {

																						
										} //try {
										
									} //if (MyGlobalApp.mShowGoogleDirectionInside) {
									
									
									
									try {

										
										String android_id = Settings.Secure.getString(getContentResolver(),
												Settings.Secure.ANDROID_ID);
										
										if (MyGlobalApp.LOGGER_API_URL != null &&
												MyGlobalApp.LOGGER_API_URL.length() > 0) {
											
											JSONObject jLogEvent = new JSONObject();
											jLogEvent.put("eventType", 7);
											jLogEvent.put("eventTime", System.currentTimeMillis() / 1000);
											jLogEvent.put("ipAddress", android_id);								
											jLogEvent.put("sectionID", myImprint.getSectionID());
											jLogEvent.put("data1", myImprint.getImprintID());
											jLogEvent.put("data2", 3);
											jLogEvent.put("data3", gps.replace("%20", " "));
											jLogEvent.put("status", 0);
											jLogEvent.put("view", 21);
											jLogEvent.put("appid", MyGlobalApp.APP_ID);
											jLogEvent.put("pubid", MyGlobalApp.PUB_ID);						
											MyGlobalApp.Log_Event_List.put(jLogEvent);
											
											//Try to log all daily view events
											MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);			
											
										} else {
											
											//Try to log the click action
											LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, "3", Integer.toString(myImprint.getImprintID()), gps.replace("%20", " "));								
											
										}

									} catch (Exception e) {
										
									}
									
									
									
								} 
							}); 
				
							
						} else {					
				
							driving_direction_view.setVisibility(View.GONE);						
				
						}
						
						
						//Add Share
				
							ImageView share_imgv = (ImageView) v
									.findViewById(R.id.imprintelement_share);
							share_imgv.setVisibility(View.VISIBLE);
					
							share_imgv.setOnTouchListener(ProfileActivity.this);
							share_imgv.setTag(R.id.tag_touch, "p" + i);
							share_imgv.setOnClickListener(
								new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
										mImprintElement = cImprintElement;
										// With no ad images, the share click goes straight to the
										// mSendingEmailUpdateTask post at the end. With ad images,
										// the Advertisement accessory is looked up first and its
										// bitmap may be fetched before that same task is posted.
										if (myImprint.getADImageList() != null && 
												myImprint.getADImageList().size() > 0) {
												
											//Find the Ad from the accessory list
											ImprintAccessory accessory = new ImprintAccessory();
											// If no accessory title matches the Advertisement
											// string, the loop ends with accessory holding the
											// last list entry, not the empty one made above. If
											// mAccessoryList is empty, it keeps that fresh empty
											// ImprintAccessory.
											for (int x=0; x<mAccessoryList.size(); x++) {
												
												accessory = mAccessoryList.get(x);
												
												if (accessory.getTitle().equalsIgnoreCase
													(getApplicationContext().getString(R.string.Advertisement)))
													break;
													
											} //for (int x=0; x<mAccessoryList.size(); x++) {
												
											
											// The choice is kept in a field because the posted
											// task and any later permission result cannot see this
											// local variable.
											mImprintAccessory = accessory;
											
											// Storage permission is needed before the ad bitmap is
											// written under mFilePhysicalDir. Without it the click
											// only asks for the permission (request code 42) and
											// returns, so the share has to be started again once
											// it is granted.
											if (ContextCompat.checkSelfPermission(ProfileActivity.this, 
													android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
												
												//Download the ad image first if the bitmap is missing
												if (mImprintAccessory.getBitmap() == null) {
													
													mProgressbar.setVisibility(View.VISIBLE);
													
													// The download runs off the UI thread. Results come
													// back through mAppDataHandler.post, so the posted
													// task runs on the handler's thread.
													new Thread() {

														public void run() {
															
															try {
																
																// A two-entry list is read as an image URL plus a
																// zip URL for a single download. Any other length
																// downloads each entry in turn, and each download
																// replaces the bitmap, so the last one wins.
																if (myImprint.getADImageList().size() == 2) {
																	
																	String bitmap_url = URLDecoder.decode((String) myImprint.getADImageList().get(0), MyGlobalApp.ENCODING_CHARSET);
										        			
																	String zip_file_url = URLDecoder.decode((String) myImprint.getADImageList().get(1), MyGlobalApp.ENCODING_CHARSET);
																	
														        	String bitmap_file_path = "advertisement.png";
														        	// The local file name follows the URL's extension: a
														        	// URL ending in ".jpg" (any case) is saved as
														        	// advertisement.jpg; anything else is saved as
														        	// advertisement.png.
														        	if (bitmap_url.toLowerCase(Locale.getDefault()).endsWith(".jpg")) 
														        		bitmap_file_path =  "advertisement.jpg";									        			
														        			
														        	
														        	mImprintAccessory.setPhysicalPath(MyGlobalApp.mFilePhysicalDir + "/" + bitmap_file_path);
														        	mImprintAccessory.setBitmap(ImprintAccessory.DownloadImage(bitmap_url,zip_file_url, bitmap_file_path,MyGlobalApp.mFilePhysicalDir));										
														        	
																} else {																				
																	
																	
																	for (int x=0; x < myImprint.getADImageList().size(); x++) {										
																																			
																		String ad_url = URLDecoder.decode((String) myImprint.getADImageList().get(x), MyGlobalApp.ENCODING_CHARSET);									    										
																		int pos = ad_url.lastIndexOf("/") + 1;
																		if (pos < 0) pos = 0;
																		String ad_phyisical_name = ad_url.substring(pos);
																		mImprintAccessory.setBitmap(ImprintAccessory.DownloadImage((String) myImprint.getADImageList().get(x),ad_phyisical_name,MyGlobalApp.mFilePhysicalDir));																								
																	
																	} //for (int x=0; x < myImprint.getADImageList().size(); x++) {
																		
																	
																} //if (myImprint.getADImageList().size() == 2) {																		
																
																
																// The progress bar shown before the thread started
																// is not hidden by this thread. If the download
																// throws, nothing is posted.
																mAppDataHandler.post(mSendingEmailUpdateTask);																				
																
															} catch (Exception e) {
																
															} //try {
														
														} 
														
													}.start();													
													// Return so the task is not posted twice; the thread
													// posts it once the download is done.
													return;
													
												} //if (mImprintAccessory.getBitmap() == null) {
												
												mAppDataHandler.post(mSendingEmailUpdateTask);
												return;
												
											} //if (ContextCompat.checkSelfPermission(ProfileActivity.this, 
											
											// Both branches send the same request, so showing a
											// rationale makes no difference to what happens here.
											if (ActivityCompat.shouldShowRequestPermissionRationale(ProfileActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {				
												
												ActivityCompat.requestPermissions(ProfileActivity.this,
															new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 42);				
											} else {								
												ActivityCompat.requestPermissions(ProfileActivity.this,
															new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 42);				
											}	
											return;
											
										} //if (myImprint.getADImageList() != null) {
										
										mAppDataHandler.post(mSendingEmailUpdateTask);											
										
									}


									
								});
								
							
								
							} //if (!getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
					
						return v;
						
		} // public View getView()

	}// class ImprintElementListAdapter extends BaseAdapter {
}
