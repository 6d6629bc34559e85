package com.calletec.android;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;
import java.util.ArrayList;
import java.util.Arrays;

import ixsatro.IxsaTro;

public class ProfileActivity extends FragmentActivity implements  View.OnTouchListener, OnMapReadyCallback {

	private boolean mEnableGoogleAnalytics = false;
	private Tracker mTracker=null;
	TextView imprintBusinessDescTextView;
	TextView imprintHourTitleTextView;
	TextView imprintHourInfoTextView;
    LinearLayout mImprintBusinessDailySpecialsContainer;
    LinearLayout mImprintBusinessHourtLayout;
    ProgressBar mProgressbar;
    private TextView mImprintTitle;
    private Handler mAppDataHandler;
    DrawerListAdapter mDrawerListViewArrayAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;

    ImageView mSkickyLogoImageView;
	SparseArray<Marker> imprintIndexMarkerMap;  
	int mSelectedImprintIndex = -1;
	Imprint myImprint = null;
	String mDataRetrievedURL = null;
	private ArrayList<ImprintAccessory> mAccessoryList;
	boolean isRetrievingData =false;

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics start and stop are reported only when analytics is enabled, so they stay
        // paired.
        if (mEnableGoogleAnalytics) {
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mEnableGoogleAnalytics) {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
    }

	 @Override
	 protected void onDestroy() {
		 try {
			// Files in the shared directory are deleted on every destroy; failures are ignored so
			// the activity still finishes tearing down.
			MyGlobalApp.deleteFilesInDirecory(MyGlobalApp.mFilePhysicalDir);
		} catch (Exception ex) {
		}
		 System.gc();
	    super.onDestroy();
	 }

	 
	@Override
	protected void onResume() {
	    super.onResume();
	    initilizeMap();
	    
	    if (MyGlobalApp.mShowPopupBannerOnProfilepage == true) {
			IxsaTro.setIsOnProfileScreen();
		}
		// The flag is cleared before showing the dialog so the message appears once; it is skipped
		// while the activity is finishing.
		if (MyGlobalApp.needToShowReviewSucessAlert) {
			MyGlobalApp.needToShowReviewSucessAlert = false;
			if (!this.isFinishing()) {
				AlertDialog alert2 = new AlertDialog.Builder(this).create();
				alert2.setTitle("Review Success");
				alert2.setMessage(
						"Thank you for submitting your review! Once it is approved within 24--48 hours, it should be up on the profile page.");
				alert2.setButton(AlertDialog.BUTTON_POSITIVE, "Close",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				alert2.show();
			}
		}

		// Tracking is sent only when a domain is configured.
		if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
			LorbelixTracker tracker = Lorbelix.getInstance(this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
			LorbelixEvent event = new LorbelixEvent("appview");
			event.setEventProperty("view", "ProfileActivity");
			event.setEventProperty("title", "Profile Activity");
			event.setEventProperty("domain", "listing-site.example");
			event.setEventProperty("version", "android");
			tracker.trackEvent(event);
		}
		  RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();
		  DisplayMetrics final_dm = new DisplayMetrics();
          getWindowManager().getDefaultDisplay().getMetrics(final_dm);
		  logoParams.height= (int)(MyGlobalApp.App_Logo_Height* final_dm.density);
		  if (MyGlobalApp.SETTING_COMPANY_IMAGE != null && MyGlobalApp.SETTING_COMPANY_IMAGE.length() > 0) {
			 if (MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_COMPANY_IMAGE)) {
				 	Bitmap bm = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
				    // The logo width keeps the bitmap aspect ratio at the fixed logo height in
				    // pixels. For example a 300x100 image, height 40 and density 2 give height 80
				    // and width 240.
				    logoParams.width =(int) (bm.getWidth()*MyGlobalApp.App_Logo_Height*final_dm.density / bm.getHeight());
				 	mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
				 } else {
				     // Remote logos load asynchronously, so their size is set again in the
				     // callback from the loaded bitmap's real dimensions.
				     Glide.with(this).asBitmap().load(MyGlobalApp.SETTING_COMPANY_IMAGE).into( new SimpleTarget<Bitmap>() {
				        @Override
				        public void onResourceReady(Bitmap bm, Transition<? super Bitmap> transition) {						    	
						   mSkickyLogoImageView.setImageBitmap(bm);
	  				       RelativeLayout.LayoutParams logoParams2 = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();
						   logoParams2.width =(int) (bm.getWidth()*MyGlobalApp.App_Logo_Height*final_dm.density / bm.getHeight());
						   logoParams2.height= (int)(MyGlobalApp.App_Logo_Height* final_dm.density);
						   mSkickyLogoImageView.setLayoutParams(logoParams2);							
				        }
					});
				 }
			 
		 }  else {
			// Without a company image the default logo is chosen by the starting search location.
			Bitmap bm = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
		    logoParams.width =(int) (bm.getWidth()*MyGlobalApp.App_Logo_Height*final_dm.density / bm.getHeight());
		 	mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
		 }
		  mSkickyLogoImageView.setLayoutParams(logoParams);
 			
		  if (getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
			  // Only the marker at the selected index keeps its info window open; all others are
			  // hidden.
			  for (int i =0; i < imprintIndexMarkerMap.size(); i++) {
				  Marker teMarker = imprintIndexMarkerMap.valueAt(i);
				  if (mSelectedImprintIndex == imprintIndexMarkerMap.keyAt(i))
					 teMarker.showInfoWindow();
				  else
				  	teMarker.hideInfoWindow();
			  }
		  }
		try {
			// add or remove the Admin drawer entry (preceded by a blank one) depending on the user's business
			ArrayList<Integer> ids = new ArrayList<Integer>(Arrays.asList(MyGlobalApp.mDrawerImageIcons));
			ArrayList<String> items = new ArrayList<String>(Arrays.asList(MyGlobalApp.mDrawerItems));
			if (MyGlobalApp.mLoginGlobalUser.getBusinessID() > 0) {

				// Checking for "Admin" first keeps repeated resumes from appending the spacer and
				// entry again.
				if (!items.contains("Admin")) {
					items.add("");
					ids.add(0);							
					items.add("Admin");
					ids.add(R.drawable.slide_menu_admin);							
					// Both global arrays are replaced together so the drawer adapter never sees
					// labels and icons of different lengths.
					MyGlobalApp.mDrawerItems = items.toArray(new String[0]);
					MyGlobalApp.mDrawerImageIcons = ids.toArray(new Integer[0]);
				}

			} else {
				if (items.contains("Admin")) {
					// The Admin entry and its blank spacer are always appended as the last two
					// items, so removing the last two entries of both lists takes away exactly
					// that pair and keeps icons aligned with labels.
					items.remove(items.size()-1);
					ids.remove(ids.size()-1);
					items.remove(items.size()-1);
					ids.remove(ids.size()-1);
					MyGlobalApp.mDrawerItems = items.toArray( new String[ 0 ] );
					MyGlobalApp.mDrawerImageIcons = ids.toArray( new Integer[ 0 ] );
				}
			}

			Bundle bundle_x = new Bundle();
			bundle_x.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
			bundle_x.putString(FirebaseAnalytics.Param.ITEM_NAME, "ProfileActivity");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle_x);
            if (mEnableGoogleAnalytics) {
                mTracker.setScreenName("ProfileActivity");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The adapter is refreshed after the try block, so it runs even when the drawer rebuild or
		// analytics calls throw.
		mDrawerListViewArrayAdapter.notifyDataSetChanged();	 
  }

  

	@Override
	public void onWindowFocusChanged(boolean isFocused)
	{
	    super.onWindowFocusChanged(isFocused);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The activity is forced to portrait, yet the background still follows the orientation
		// reported at this moment.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        getWindow().setBackgroundDrawableResource(R.drawable.intro_horiz);
	    }else{
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        getWindow().setBackgroundDrawableResource(R.drawable.intro);
	    }
	    super.onConfigurationChanged(newConfig);
	}

    @Override	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (resultCode == RESULT_OK) {
	    	// These request codes take no action; only a successful 7890 result opens the review
	    	// screen.
	    	if (requestCode == 8901) {
	    		
	    	} else if (requestCode == 49374) {
	    		
	    	} else if (requestCode == 7890) {
	    		if (resultCode == RESULT_OK) {
	    			// Reviews open only when anonymous reviews are allowed or a user is logged in.
	    			if (MyGlobalApp.mAllowAnonymousReview || MyGlobalApp.mLoginGlobalUser.getUserID() > 0) {
						Bundle bundle2 = new Bundle();
						bundle2.putString("business_name", myImprint.getName());
						mFirebaseAnalytics.logEvent("ratings_views", bundle2);
	    				Intent myIntent = new Intent(ProfileActivity.this, WriteAReviewActivity.class);
		        		Bundle bundle = myImprint.toBundle();
		        		myIntent.putExtras(bundle);
		        		startActivity(myIntent);       
		        	}
	    		}
	       	}
    	}
        super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	      // Back always finishes this activity directly and reports the key as handled.
	      if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	  finish();
	    	  return true;
	      }
	      return super.onKeyDown(keyCode, event);
	}

	/**
	 * The view's layout params must be margin params, otherwise the cast throws.
	 */
	private void setAllMargin(View l, int dip) {
		ViewGroup.MarginLayoutParams lparms = (ViewGroup.MarginLayoutParams) l.getLayoutParams();
		lparms.leftMargin = dipsToPixels(dip);
		lparms.rightMargin = dipsToPixels(dip);
		lparms.topMargin = dipsToPixels(dip);
		lparms.bottomMargin = dipsToPixels(dip);
		// Changing margin fields alone does not relayout the view, so a layout pass is requested.
		l.requestLayout();// must call requestlayout					
	}

	private void setLeftRightMargin(View l, int dip) {
		ViewGroup.MarginLayoutParams lparms = (ViewGroup.MarginLayoutParams) l.getLayoutParams();
		lparms.leftMargin = dipsToPixels(dip);
		lparms.rightMargin = dipsToPixels(dip);
		l.requestLayout();// must call requestlayout					
	}

	private void setBottomMargin(View l, int dip) {
		ViewGroup.MarginLayoutParams lparms = (ViewGroup.MarginLayoutParams) l.getLayoutParams();
		lparms.bottomMargin = dipsToPixels(dip);
		l.requestLayout();// must call requestlayout					
	}

	private int dipsToPixels(int dips) {
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel; for example 5dp at density 1.5 gives 7.5 + 0.5,
		// which becomes 8.
		return (int) (dips * scale + 0.5f);
	}
	/**
	 * Returns 0 when the platform has no status bar height resource.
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
	 * Any network that is missing, unavailable or not connected counts as offline.
	 */
	private boolean checkInternetConnection() {

		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);

		// ARE WE CONNECTED TO THE NET
		try {
			if (conMgr.getActiveNetworkInfo() != null
					&& conMgr.getActiveNetworkInfo().isAvailable()
					&& conMgr.getActiveNetworkInfo().isConnected()) {
				return true;
			} else {
				return false;
			}
		} catch (NullPointerException npe) {
			return false;
		}
	}

	public void searchImprintCategoryList() {
		try {
			BitmapManager.INSTANCE.ShutDown();
			// Nothing is shown or fetched without a non-empty name, since the name drives both the
			// title and the request URL.
			if ((myImprint == null) || (myImprint.getName() == null) || (myImprint.getName().length() < 1))
				return;
			mImprintTitle.setText(myImprint.getName());
			if (myImprint.getDescription() == null || myImprint.getDescription().length() == 0) {
				imprintBusinessDescTextView.setVisibility(View.GONE);				
			} else {
				imprintBusinessDescTextView.setVisibility(View.VISIBLE);
				imprintBusinessDescTextView.setText(Html.fromHtml(myImprint.getDescription()));				
			}
	
			imprintHourInfoTextView = (TextView) findViewById(R.id.imprint_business_hour_info_Textview);
	
	 		String dailySpecial ="";
	 		String dailySpecialTitle = "";
	 		String happyHour = "";
	 		String happyHourTitle = "";
	 		String hoursInfo = "";
	 		String hoursInfoTitle = "";
	 		boolean hasDailySpecials = false;
	 		boolean hasHappyHour = false;
	 		boolean hasHoursInfo = false;
	 		
	 		ArrayList<String> profileListvalues = myImprint.getProfileList();
	 			if (profileListvalues != null && profileListvalues.size() > 0) {
	 				
	 				 for (int j = 0; j < profileListvalues.size(); j++) {
	 					 
	 					 String title_value = profileListvalues.get(j);
	 					 // Only the first colon splits title from value, so a value such as "Mon:
	 					 // 5-7pm" keeps its own colon for the bold reformat below.
	 					 int index = title_value.indexOf(":");
	 					 if (index >= 0) {
		 					 String title = title_value.substring(0, index).trim();
		 					 String value = title_value.substring(index+1).trim();
		 					 if (title.equalsIgnoreCase("daily specials")) {
		 						 // Dropping one trailing semicolon first stops the replace below
		 						 // from leaving an empty final line; for example "A;B;" becomes
		 						 // "A|B", not "A|B|".
		 						 if (value.endsWith(";")) {
		 							 value = value.substring(0, value.length()-1);
		 							 value = value.trim();
		 						 }
		 						 String  st = value.replaceAll(";", "|");
		 						 if (st != null && st.length() > 0) {
			 						 // Several "daily specials" entries are joined with "|"; the
			 						 // title is kept from the first non-empty one only.
			 						 if (dailySpecial.length() > 0) {
			 							 dailySpecial += "|" + st;
			 						 } else {
			 							 dailySpecial = st;
			 							 dailySpecialTitle = title;
			 						 }
		 						 }
		 						 // This flag is set even when the value is empty, so the section
		 						 // can show with a title and no body.
		 						 hasDailySpecials = true;
		 						}
		 					else if (title.equalsIgnoreCase("happy hour")) {
		 						 if (value.endsWith(";")) {
		 							 value = value.substring(0, value.length()-1);
		 							 value = value.trim();
		 						 }
	 							 String  st = value.replaceAll(";", "|");
	 							 if (st != null && st.length() > 0) {
			 						 if (happyHour.length() > 0) {
			 							 happyHour += "|" + st;			 							 
			 						 } else {
			 							 happyHour = st;
			 							 happyHourTitle = title;
			 						 }
	 							 }
		 						 hasHappyHour = true;		 						 
		 					 }
	 					 }
	 				 }
	 			}

	 			// Hours are gathered in a second pass and keep HTML line breaks directly, because
	 			// they go straight into one existing TextView rather than the reformat step.
	 			if (profileListvalues != null && profileListvalues.size() > 0) {
	 				 for (int j = 0; j < profileListvalues.size(); j++) {
	 					 String title_value = profileListvalues.get(j);
	 					 int index = title_value.indexOf(":");
	 					 if (index >= 0) {
	 						 String title = title_value.substring(0, index).trim();
	 						 String value = title_value.substring(index+1).trim();
	 						 // The match is case-sensitive on "Hours" or "hours" and also catches
	 						 // titles like "Happy Hours".
	 						 if (title.contains("Hours") || title.contains("hours")) {
		 						 if (value.endsWith(";")) {
		 							 value = value.substring(0, value.length()-1);
		 							 value = value.trim();
		 						 }
	 						 
		 						 String  st_html = value.replaceAll(";", "<br>");

	 							 if (st_html != null && st_html.length() > 0) {
			 						 if (hoursInfo.length() > 0) {
			 							 hoursInfo += "<br>" + st_html;
			 						 } else {
										hoursInfo = st_html;
				 						hoursInfoTitle = title;
			 						 }
	 							 }
		 						 hasHoursInfo = true;
	 						 }
	 					 }
	 				 }
	 			}
	 			
	 			// Views from a previous call are cleared first so a repeated call never shows the
	 			// sections twice.
	 			mImprintBusinessDailySpecialsContainer.removeAllViews();
	 		  if ((!hasDailySpecials) && (!hasHappyHour))
	 			mImprintBusinessDailySpecialsContainer.setVisibility(View.GONE);
	 		else {
	 			mImprintBusinessDailySpecialsContainer.setVisibility(View.VISIBLE);
	 			if (hasDailySpecials) {
	 	 			TextView dailySpecialTitleTextView = new TextView(this);					
	 	 			dailySpecialTitleTextView.setText(dailySpecialTitle);
	 	 			dailySpecialTitleTextView.setTextAppearance(ProfileActivity.this, R.style.ImprintProfileTextAppearance);
	 	 			dailySpecialTitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

	 				//DailySpecial reformat
	 				  String[] dailyspecialArray = dailySpecial.split("\\|");
	 				  for (int i = 0; i < dailyspecialArray.length; i ++) {
	 					  String ds = dailyspecialArray[i];
	 					  // Each line is split on every colon; the first part is bolded and all
	 					  // parts are rejoined with "|", which later becomes a line break. For
	 					  // example "Mon: Tacos" becomes "<b>Mon</b>| Tacos", shown as two lines.
	 					  String[] fn = ds.split(":");
	 					  if (fn.length > 1) {
	 						  fn[0] = "<b>" + fn[0].trim() + "</b>";
	 						  dailyspecialArray[i] = TextUtils.join("|", fn);
	 					  }
	 				  }
	 				  // Rejoining with "|" before the HTML replace keeps one separator for both
	 				  // the original items and the parts added above.
	 				  dailySpecial = TextUtils.join("|", dailyspecialArray);  				
	 		 		TextView dailySpecialTextView = new TextView(this);
	 		 		String dailySpecial_html = dailySpecial.replaceAll("\\|", "<br/>");
	 		 		dailySpecialTextView.setText(Html.fromHtml(dailySpecial_html));
	 		 		dailySpecialTextView.setTextAppearance(ProfileActivity.this, R.style.ImprintProfileTextAppearance);
	 		 		dailySpecialTextView.setTypeface(MyGlobalApp.mOpenSanstf);
	 				mImprintBusinessDailySpecialsContainer.addView(dailySpecialTitleTextView);
	 				mImprintBusinessDailySpecialsContainer.addView(dailySpecialTextView);
	 				
	 			}
	 			
	 			if (hasHappyHour) {
	 	 			TextView h_happyHourTitleTextView = new TextView(this);
	 	 			h_happyHourTitleTextView.setText(happyHourTitle);
	 	 			// Extra top padding, 6dp scaled by density, separates the happy hour block
	 	 			// only when daily specials sit above it.
	 	 			if (hasDailySpecials) {
	 					DisplayMetrics dmetrics = new DisplayMetrics();
	 				
	 					// Obtaining the display value of the device
	     				getWindowManager().getDefaultDisplay().getMetrics(dmetrics);
	 	 			    int padding = (int) (dmetrics.density * 6.0f);
	 	 			    h_happyHourTitleTextView.setPadding(0, padding, 0, 0);
	 	 			}
	 	 			h_happyHourTitleTextView.setTextAppearance(ProfileActivity.this, R.style.ImprintProfileTextAppearance);
	 	 			h_happyHourTitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

	 				//HappyHour reformat
	 				  String[] happyHourArray = happyHour.split("\\|");
	 				  for (int i = 0; i < happyHourArray.length; i ++) {
	 					  String ds = happyHourArray[i];
	 					  String[] fn = ds.split(":");
	 					  if (fn.length > 1) {
	 						  fn[0] = "<b>" + fn[0].trim() + "</b>";
	 						  happyHourArray[i] = TextUtils.join("|", fn);
	 					  }
	 				  }
	 				  happyHour = TextUtils.join("|", happyHourArray);
	 				  
	 		 		TextView happyHourTextView = new TextView(this);
	 		 		String happyHour_html = happyHour.replaceAll("\\|", "<br/>");
	 		 		happyHourTextView.setText(Html.fromHtml(happyHour_html));
	 		 		happyHourTextView.setTextAppearance(ProfileActivity.this, R.style.ImprintProfileTextAppearance);
	 		 		happyHourTextView.setTypeface(MyGlobalApp.mOpenSanstf);
	 				mImprintBusinessDailySpecialsContainer.addView(h_happyHourTitleTextView);
	 				mImprintBusinessDailySpecialsContainer.addView(happyHourTextView);
	 			}
	 		}

			if (hasHoursInfo) {
				mImprintBusinessHourtLayout.setVisibility(View.VISIBLE);
		 		imprintHourTitleTextView.setText(hoursInfoTitle);   
		 		imprintHourInfoTextView.setText(Html.fromHtml(hoursInfo));   
			} else {
				mImprintBusinessHourtLayout.setVisibility(View.GONE);
			}
	 		mProgressbar.setVisibility(View.VISIBLE);
			// A URL already set is reused; one is built from the name only when none exists.
			if (mDataRetrievedURL == null || mDataRetrievedURL.length() == 0) {
				mDataRetrievedURL = MyGlobalApp.CreateImprintCategoryListURL(myImprint.getName(), null);
			}
			
			Log.e("Search profile UrL", mDataRetrievedURL);
			// The flag keeps a second call from starting another fetch thread; it is not reset
			// here, so the results callback decides when a new fetch may start.
			if(! isRetrievingData) {
				isRetrievingData = true;
					Thread t = new Thread() {
						@Override
						public void run() {
							try {
								// The fetch and list building run off the main thread; the view
								// update is posted back through the handler because views may only
								// be touched on the main thread.
								getResponseCategoryListData(mDataRetrievedURL);
								mAccessoryList = createAccesoryList();
								mAppDataHandler.post(mImprintCategoryListFinishUpdateResults);
							} catch (Exception e) {
							}
						}
					};
					t.start();
				}
				else {
					mProgressbar.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				mProgressbar.setVisibility(View.INVISIBLE);			
			}
     	}
}
