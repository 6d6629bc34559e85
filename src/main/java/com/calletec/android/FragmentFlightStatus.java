/*
 * Shows departure and arrival status tables for one selected airport, with an optional sponsored
 * banner and a one-time hint. Building the view starts a banner request and a nearby-airports
 * request. The airports response fills the airport spinner and then either redraws from flight
 * lists held in MyGlobalApp or starts two status requests, one per direction. Each status response
 * is inserted in time order into those shared lists and posts a runnable that rebuilds both
 * tables. Choosing another airport stores it globally, zeroes the refresh timestamp and restarts
 * the airport request, so the whole chain runs again.
 */
package com.calletec.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most fields are view references bound in onCreateView. The flight lists themselves live in
 * MyGlobalApp so other fragments and later instances reuse them; the fields here only track this
 * instance's progress through the fetch chain.
 */
public class FragmentFlightStatus extends Fragment {
	LayoutInflater mInflater;
	LinearLayout mAirportChooseContainer;	
	ImageView airportChooseImageView;	
	TextView mFlightTimesTextView; 
	TextView mFlightAirportTextView;
	TableLayout mFlightDepartureTableLayout;
	TableLayout mFlightArrivalTableLayout;
	private Spinner mAirportChooserSpinner;
	
	TextView mFlightDepartureTitleTextView;
	TextView mFlightArrivalTitleTextView;
	
	/**
	 * Airports from the last nearby-airports response, in response order. Spinner position p maps
	 * to index p-1 because the adapter's first entry is the current airport.
	 */
	ArrayList<Flight_Airport>mNearbyAirports;
	
	private FirebaseAnalytics mFirebaseAnalytics;
	
	ImageView mHintFlightPageImageView;
	LinearLayout mHintFlightPagePanel;
	TextView mHintFlightPageTextView;
	
	/**
	 * First ad from the latest banner response. It stays null when the request failed, returned no
	 * ads or lacked a required field, and the banner runnable then hides the panel.
	 */
	ImprintADDeal mFlightADBanner = null;
	/**
	 * Pixel height computed for the banner block. Wide images add their height to the text
	 * heights; narrow images take the larger of image and text heights.
	 */
	int mFlightbannerheight = 0;
	
	/**
	 * Fixed height in pixels applied to the scroll container after each table rebuild. Zero, used
	 * for every view other than 1, leaves the layout height untouched.
	 */
	int iScrollViewMaxHeight = 0;
	/**
	 * Swallows the onItemSelected callback the spinner fires for its initial selection after an
	 * adapter is set, so binding a list never counts as a user choice. It is re-armed each time a
	 * new adapter is installed.
	 */
	private boolean isFirstBound = true;
	
	/**
	 * Host activity saved in onAttach. onCreateView and the runnables use it for window metrics,
	 * resources and dialogs, so it must be set before the view is built.
	 */
	protected FragmentActivity mActivity;
	
	LinearLayout mFlightHeaderContainer;
	ScrollView mFlightScrollContainer;
	LinearLayout mSubBannerLayoutView;
	/**
	 * Read from the arguments in onCreate and 0 when absent. The value 1 selects the ribbon path
	 * with a fixed scroll height and parent-touch handling.
	 */
	int viewNumber;
	Imprint myBannerImprint;	
	ViewStub vsADBannerLayoutContainer;
	
	/**
	 * Set only when a fresh status fetch starts, so a table rebuild asks MainActivity to refresh
	 * the ribbon flight fragments after new data, not after a cached redraw.
	 */
	boolean needUpdateotherFragment = false;
	/**
	 * Each flag is true while its status request is outstanding. Each request's onPostExecute
	 * clears its own flag, and the table rebuild publishes their OR to MyGlobalApp.
	 */
	boolean flightStatusArrivalInProcess = false;
	boolean flightStatusDepartureInProcess = false;
	
	/**
	 * Created with the constructing thread's looper. Every UI update from the tasks and click
	 * handlers is posted through it as one of the Runnable fields below.
	 */
	private Handler mGlobalDataHandler = new Handler();
	
	/**
	 * Stores the view number in the argument bundle so it survives the framework recreating the
	 * fragment. onCreate reads it back under the same key.
	 */
	public static FragmentFlightStatus newInstance(int viewNumber) {
	    FragmentFlightStatus myFragment = new FragmentFlightStatus();

	    Bundle args = new Bundle();
	    args.putInt("LSFlightInViewNo", viewNumber);
	    myFragment.setArguments(args);

	    return myFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		Bundle args = getArguments();		
		if(args != null) {
			// A missing key yields 0, which takes the non-ribbon path in onCreateView.
			viewNumber = args.getInt("LSFlightInViewNo", 0);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		View rootView = inflater.inflate(R.layout.fragment_flight_status, container, false);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getActivity());
		mFlightHeaderContainer=(LinearLayout) rootView.findViewById(R.id.flightHeaderContainer);
		// Color.parseColor throws on a malformed colour string. The empty catch then keeps the
		// layout's own header background.
		if(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK!=null&&MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length()>0) try{mFlightHeaderContainer.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));}catch(Exception ex){};
	
		mHintFlightPagePanel = (LinearLayout) rootView.findViewById(R.id.hint_flight_page_panel);
		mHintFlightPageTextView = (TextView) rootView.findViewById(R.id.hint_flight_page_textview);
		mHintFlightPageImageView = (ImageView) rootView.findViewById(R.id.hint_flight_page_close_button);
		mHintFlightPageTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		mHintFlightPageTextView.setText("Click on the Flight number to get more flight details.");
		// The hint shows only when hints are not disabled globally and the persisted flag says it
		// was never dismissed. A tap posts mHideHintOnFlightPageTask, which fades the panel out
		// and sets that flag.
		if(MyGlobalApp.SETTING_DISABLE_HINTS) mHintFlightPagePanel.setVisibility(View.GONE);
		else if(!MyGlobalApp.mHintOnFlightTimePage)
		{
			mHintFlightPagePanel.setVisibility(View.VISIBLE);
			mHintFlightPagePanel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					mGlobalDataHandler.post(mHideHintOnFlightPageTask);
				}
			});
		}
		else mHintFlightPagePanel.setVisibility(View.GONE);
		
		// Resets this instance's progress flags so a new view starts with no request marked
		// outstanding. They become true only when mGetAirportTask starts fresh status requests.
		needUpdateotherFragment = false;
		flightStatusArrivalInProcess = false;
		flightStatusDepartureInProcess = false;
		
		//Footer banner		
		vsADBannerLayoutContainer = (ViewStub) rootView.findViewById(R.id.vsBannerLayoutView);
		// Inflating the stub replaces it with the banner layout. The panel stays hidden until
		// mUpdateFlightStatusBannerTask has a parsed banner to show.
		mSubBannerLayoutView = (LinearLayout) vsADBannerLayoutContainer.inflate();
		
		mSubBannerLayoutView.setVisibility(View.GONE);
		mSubBannerLayoutView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Logs the click with the Android ID and the logged-in user's ID before opening
				// the banner. An exception while logging is printed, and the banner is still
				// opened.
				try {String device_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
					BannerEvent.logClick(MyGlobalApp.mDealSearchKey,MyGlobalApp.PUB_ID,mFlightADBanner.getCouponID(), 11, device_id, MyGlobalApp.mLoginGlobalUser.getUserID(), MyGlobalApp.SEARCH_APP_ID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				MyGlobalApp.searchImprintBanner(mFlightADBanner,mActivity);
			}
		});
		
		mAirportChooserSpinner = (Spinner) rootView.findViewById(R.id.airportSpinner);	
		// The spinner itself stays invisible; tapping the airport container opens it through
		// performClick.
		mAirportChooserSpinner.setVisibility(View.INVISIBLE);
		mAirportChooserSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
	        public void onItemSelected(AdapterView<?> parent, View view, int pos,long id)
	        {
				// Position 0 is the current airport, so real choices start at 1. The choice
				// becomes the global selection, and the timestamp is zeroed to force a new status
				// fetch. The nearby-airports request then restarts the chain around the new code.
				if(!isFirstBound)
				{
					Flight_Airport Airport2Search = mNearbyAirports.get(pos-1);//-1 because text+
					MyGlobalApp.APP_SELECTED_AIRPORT_CODE = Airport2Search.getFSCode();
					MyGlobalApp.APP_SELECTED_AIRPORT_NAME = Airport2Search.getName();
					MyGlobalApp.setSelectedAirport();
					mFlightAirportTextView.setText(MyGlobalApp.APP_SELECTED_AIRPORT_NAME);
					MyGlobalApp.mFlightStatusRetrivealTimeStamp = 0l;//reset flight status refreshing time
					mGetAirportTask mGetnNearbyAirPort = new mGetAirportTask();                             
	                mGetnNearbyAirPort.execute(String.format(Locale.US, "%s?s=airports&code=%s&radius=%d&n=50", "https://api.directory.example/ywservices/index.php", MyGlobalApp.APP_SELECTED_AIRPORT_CODE, MyGlobalApp.FLIGHT_AIRPORT_RADIUS_MILES)); //Get up to 50 airports within the radius
				}
				// Cleared after the first callback, whether it was skipped or handled, so later
				// selections are acted on.
				isFirstBound = false;
			}
	        @Override
	        public void onNothingSelected(AdapterView<?> parent)
	        {	}
	    });
		// Set after registering the listener so the callback from the first adapter binding is
		// ignored.
		isFirstBound = true;
		
		mFlightScrollContainer = (ScrollView) rootView.findViewById(R.id.flightScrollContainer);
		
		// Only the ribbon view gets a computed scroll height and the touch handling below. Other
		// views keep the layout's own height because iScrollViewMaxHeight stays 0.
		if(1==viewNumber)//only for ribbon view
		{
			 DisplayMetrics metrics = new DisplayMetrics();
		     mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		     Options opts = new Options();
	         // Decoding bounds only reads the drawable's size without allocating the bitmap.
	         // outHeight then feeds the wheel height estimate.
	         opts.inJustDecodeBounds = true;
	         BitmapFactory.decodeResource(getResources(), R.drawable.wheel_page_home,opts);	        
	         int wheelHeight = 0;
	        // Wheel height is the decoded height times density, divided by 1.5 when the height
	        // reads 64 and by 3.0 otherwise. For example, outHeight 192 at density 3 gives 192*3/3
	        // = 192 px.
	        if(64==opts.outHeight) wheelHeight = (int) (opts.outHeight*metrics.density/1.5);
	         else 	wheelHeight = (int) (opts.outHeight*metrics.density/3.0);
				
			 // Height left = screen height − 240 dp − status bar − wheel − the 58 dp dimension.
			 // Example at density 3: screen 1920 px, status bar 72 px, wheel 192 px, dimension 174
			 // px. That gives 1920-720-72-192-174 = 762 px.
			 iScrollViewMaxHeight = (int) (metrics.heightPixels - 240*metrics.density - ((MainActivity)mActivity).getStatusBarHeight()) - wheelHeight - mActivity.getResources().getDimensionPixelSize(R.dimen.fifty_eight_dp);
			 
			 //Disable the sliding menu wheel from capturing vertical movement
			mFlightScrollContainer.setOnTouchListener(new ScrollView.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v,MotionEvent event) {
					switch (event.getAction()) 
					{
					case MotionEvent.ACTION_DOWN:
						// On touch-down the parent is told not to intercept, so a vertical drag
						// scrolls this list instead of being captured by the enclosing wheel.
						// Touch-up hands interception back. Returning onTouchEvent keeps the
						// ScrollView's own scrolling.
						v.getParent().requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						 break;
					}
					return v.onTouchEvent(event);
				}
			});
		}
		else iScrollViewMaxHeight = 0;
		
		 String device_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
         String userParam = "";
         // The user parameter is appended only for a logged-in user with a positive ID; otherwise
         // the query leaves it out.
         if(MyGlobalApp.mLoginGlobalUser.getUserID()>0) userParam = String.format(Locale.US, "&userid=%d",MyGlobalApp.mLoginGlobalUser.getUserID());
		 //get Flight banner
       	mGetFlightBannerTask mGetQuickSearchItem = new mGetFlightBannerTask();                             
        // The banner request carries publisher, app, search key, device ID and the optional user
        // ID, with fixed ad-type and view values. mGetFlightBannerTask.onPostExecute handles the
        // reply.
        mGetQuickSearchItem.execute(String.format(Locale.US, "%s?action=get&pubid=%d&appid=%d&adtypeid=11&key=%s&deviceid=%s&devicetype=21%s&view=11", "https://apiv2.directory.example/api/ads/index.php",MyGlobalApp.PUB_ID,MyGlobalApp.SEARCH_APP_ID,MyGlobalApp.mDealSearchKey,device_id, userParam));         

		
		mAirportChooseContainer = (LinearLayout) rootView.findViewById(R.id.airportChooseContainer);		
		airportChooseImageView = (ImageView) rootView.findViewById(R.id.airportChooseButton);
		mFlightTimesTextView = (TextView) rootView.findViewById(R.id.flightTimesText); 
		mFlightAirportTextView = (TextView) rootView.findViewById(R.id.flightAirportText);
		
		mFlightTimesTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		mFlightTimesTextView.setText(MyGlobalApp.SETTING_FLIGHT_TITLE);
		mFlightAirportTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		
		// With no stored selection, the configured default airport becomes the selection and is
		// persisted before the title is set.
		if(MyGlobalApp.APP_SELECTED_AIRPORT_CODE==null||MyGlobalApp.APP_SELECTED_AIRPORT_CODE.length()==0)
		{			
			MyGlobalApp.APP_SELECTED_AIRPORT_CODE = MyGlobalApp.SETTING_DEFAULT_AIRPORT_CODE;
			MyGlobalApp.APP_SELECTED_AIRPORT_NAME = MyGlobalApp.SETTING_DEFAULT_AIRPORT_NAME;
			MyGlobalApp.setSelectedAirport();
		}
		// A radius of zero hides the chooser icon. The container's click handler checks that
		// icon's visibility, so the spinner cannot be opened.
		if(MyGlobalApp.FLIGHT_AIRPORT_RADIUS_MILES==0) airportChooseImageView.setVisibility(View.GONE);
		mFlightAirportTextView.setText(MyGlobalApp.APP_SELECTED_AIRPORT_NAME);
		
		mAirportChooseContainer.setOnClickListener(new OnClickListener()
		{
	        public void onClick(View view)
	        {
	        	// The icon is also hidden when the airport response produced no nearby airports,
	        	// so this check covers both cases.
	        	if(airportChooseImageView.getVisibility()==View.GONE) return;
	        	mAirportChooserSpinner.performClick();
	        }
	    });
		
		mFlightDepartureTitleTextView = (TextView) rootView.findViewById(R.id.flightDepartureTitleText); 
		mFlightArrivalTitleTextView = (TextView) rootView.findViewById(R.id.flightArrivalTitleText); 
		mFlightDepartureTitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		mFlightArrivalTitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		
		mFlightDepartureTableLayout = (TableLayout) rootView.findViewById(R.id.flight_departure_layout);
		mFlightArrivalTableLayout = (TableLayout) rootView.findViewById(R.id.flight_arrival_layout);
		
		mNearbyAirports = new ArrayList<Flight_Airport>(); 
		
		// The code branch is the usual one because the default airport was applied above. The
		// coordinate branch runs only if the default code is empty too.
		if(MyGlobalApp.APP_SELECTED_AIRPORT_CODE!=null&&MyGlobalApp.APP_SELECTED_AIRPORT_CODE.length()>0)
		{		  
			mGetAirportTask mGetnNearbyAirPort = new mGetAirportTask();                             
			 mGetnNearbyAirPort.execute(String.format(Locale.US, "%s?s=airports&code=%s&radius=%d&n=50", "https://api.directory.example/ywservices/index.php", MyGlobalApp.APP_SELECTED_AIRPORT_CODE, MyGlobalApp.FLIGHT_AIRPORT_RADIUS_MILES)); //Get up to 50 airports within the radius
		}
		else
		{
			mGetAirportTask mGetnNearbyAirPort = new mGetAirportTask();                             
			 // Home coordinates are stored as integers in millionths of a degree, so dividing by
			 // 1,000,000.0 gives decimal degrees; for example, 40712800 becomes 40.712800.
			 mGetnNearbyAirPort.execute(String.format(Locale.US, "%s?s=airports&lat=%f&lng=%f&n=50", "https://api.directory.example/ywservices/index.php", MyGlobalApp.mDefaultHomeLocationLatitudeE6/1000000.0, MyGlobalApp.mDefaultHomeLocationLongitudeE6/1000000.0)); //Get up to 50 airports near the home location
		}
		return rootView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Logs a screen-view analytics event on every resume. A failure is printed and does not
		// propagate.
		try {
			Bundle bundle1 = new Bundle();
			bundle1.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
			bundle1.putString(FirebaseAnalytics.Param.ITEM_NAME, "FlightStatusActivity");		    
		    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle1);
		    } catch (Exception e) {
		      e.printStackTrace();
		    }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a FragmentActivity. The stored reference serves
		// onCreateView and every posted runnable.
		mActivity = (FragmentActivity) activity;
	}
    
    /**
     * Fetches the banner JSON off the main thread and turns the first entry of its ads array into
     * mFlightADBanner. It then posts the banner runnable whether or not parsing succeeded.
     */
    private class mGetFlightBannerTask extends AsyncTask<String,Void,JSONObject>
    {                      
         @Override
         protected JSONObject doInBackground(String... urls) 
         {
             // params comes from the execute() call: params[0] is the url.        
             try {
            	 // Any network, charset or JSON error returns null, which onPostExecute treats the
            	 // same as having no banner.
            	 URL url = new URL(urls[0]);
                 HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();               
                 urlConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);//milliseconds
				 urlConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);//milliseconds
                 urlConnection.setRequestMethod("GET");
                 urlConnection.connect();
                 InputStream in = urlConnection.getInputStream();        
                 String rescontent = IP_Methods.convertStreamToString(in,MyGlobalApp.ENCODING_CHARSET);                 
				 return new JSONObject(rescontent);
             }
             catch (Exception e) {
				e.printStackTrace();
			 }		 		
             return null;
         }

         @Override
         protected void onPostExecute(JSONObject jcontent)
         {
        	// Skips all work once the fragment is no longer added, because the runnable would
        	// touch views of a fragment that is not shown.
        	if(!FragmentFlightStatus.this.isAdded()) return; 
            // Cleared before parsing so a failed or empty response hides any banner from an
            // earlier response.
            mFlightADBanner = null;
            //Handle content   
            if(jcontent==null)
            {
            	mGlobalDataHandler.post(mUpdateFlightStatusBannerTask);
            	return;
            }
            try 
            {             	
            	
                //read the content          
                JSONArray Cities = jcontent.getJSONArray("ads") ;
                if(Cities!=null&&Cities.length()>0)
                {
                	int ubound=Cities.length();
                	if(ubound>0)
                	{      
                		int id = 0;
                		int headingid = 0;
                		int bookid = 0;
                		String name;
                		String heading;
				        String phone;
				        String headline;
				        String copytext;
				        String startdate;
				        String enddate;
                		int adid;
                		int adtypeid;
                		boolean hasqr;
                		String searchcity;
                		String adType;
                		boolean sponsored;
                		double distance;
                		String address;
                		String city;
                		String state;
                		String cityState;
                		int userlevel;
                		int level;
                		String thumbnailImageHref;
                		String lastmodified;
                		int dwidth;
                		int dheight;
                		double lat;
                		double lng;
                		boolean loginrequired;
                		String geoLocation;
                		int olat;
                		String action;
                		String url;
                		
                		// Only the first ad is used; the rest of the array is ignored.
                		JSONObject coupon = Cities.getJSONObject(0);
                		if(coupon.has("id"))id =coupon.getInt("id");
                		if(coupon.has("headingid"))headingid = coupon.getInt("headingid");;
                		if(coupon.has("bookid"))bookid = coupon.getInt("bookid");;
                		
                		// Non-breaking-space entities are stripped from name and heading before
                		// trimming. For example, "&nbsp;Cafe " becomes "Cafe".
                		if(coupon.has("name"))name = coupon.getString("name").replaceAll("&nbsp;", "").trim();
                		else name = null;
                		
                		if(coupon.has("heading"))heading = coupon.getString("heading").replaceAll("&nbsp;", "").trim();
                		else heading = null;
                		
                		if(coupon.has("phone"))phone = coupon.getString("phone");
                		else phone =  null;
                		
                		if(coupon.has("headline"))headline = coupon.getString("headline");
                		else headline =  null;
                		
                		if(coupon.has("copytext"))copytext = coupon.getString("copytext");
                		else copytext  = null;
                		
                		if(coupon.has("startdate"))startdate = coupon.getString("startdate");
                		else startdate = null;
                		
                		if(coupon.has("enddate"))enddate = coupon.getString("enddate");
                		else enddate = null;
                	      
                        // adid, adtype and lastmodified are read without a has() check. If any is
                        // missing, getInt or getString throws and the catch prints it.
                        // mFlightADBanner then stays null, so no banner is shown.
                        adid = coupon.getInt("adid");
                        if(coupon.has("adtypeid")) adtypeid = coupon.getInt("adtypeid");
	                	else adtypeid = -1;
                        adType = coupon.getString("adtype");
                        if(coupon.has("hasqr")) hasqr = coupon.getInt("hasqr")>0 ?true:  false;
                        else hasqr = false;
                        
                        if(coupon.has("sponsored")) sponsored = coupon.getInt("sponsored")>0 ?true:  false;
                        else sponsored = false;
                        
                        if(coupon.has("searchcities"))
                        {
                        	searchcity = coupon.getString("searchcities");
                        }
                        else searchcity = null;
                        
                        // When searchcities is absent or empty, the book field is used instead.
                        // The literal NONE, in any case, counts as no city.
                        if((searchcity==null||searchcity.length()==0)&&coupon.has("book"))
                        {
                        	searchcity = coupon.getString("book");
                        	if(searchcity!=null&&searchcity.equalsIgnoreCase("NONE"))
                        	{
                        		searchcity = null;
                        	}
                        }
      			
       				    lastmodified = coupon.getString("lastmodified");
       				    
       				if(coupon.has("distance")) distance = coupon.getDouble("distance");
       			    else distance = -1;
       			    
       			    if(coupon.has("address")) address = coupon.getString("address");
       				else address = null; 
       									
       				if(coupon.has("city"))city = coupon.getString("city");
       				else city = null;
       				
       				if(coupon.has("state"))state = coupon.getString("state");  
       				else state = null;
       				
       				// City and state join as "city state" when both are non-empty; otherwise
       				// whichever one is present is used, or null when neither is. For example,
       				// Austin and TX give "Austin TX".
       				if(city==null||city.length()==0)  cityState = state;
   			     	else if(state==null||state.length()<=0) cityState = city;
   			     	else cityState = String.format("%s %s",city, state);
   			     	
   			     	if(coupon.has("lat")) lat = coupon.getDouble("lat"); else lat = Double.NaN;
   			     	if(coupon.has("lng")) lng = coupon.getDouble("lng"); else lng = Double.NaN;
   			     	// A geo location string is built only when the ad has a non-negative distance
   			     	// and both coordinates. A missing distance (-1) or a missing coordinate (NaN)
   			     	// leaves it null.
   			     	if(distance>=0&&!Double.isNaN(lat)&&!Double.isNaN(lng)) geoLocation = String.format(Locale.US, "%f,%f", lat,lng);//Set geo location
   			     	else geoLocation = null;
   			     	if(coupon.has("loginrequired")) loginrequired = coupon.getInt("loginrequired")>0? true: false;
       			     else  loginrequired = false;
       			     // userlevel and level both come from the level key. They differ only in their
       			     // defaults when it is absent: 1 and 0.
       			     if(coupon.has("level")) userlevel = coupon.getInt("level");
       			     else userlevel = 1;                                
                     if(coupon.has("level")) level = coupon.getInt("level");
                     else level = 0;
                     //for thumbnail
                     if(coupon.has("imagehref"))
                     {
                    	 thumbnailImageHref = coupon.getString("imagehref");
                    	 // Absolute image links have legacy host prefixes rewritten to the ads API
                    	 // host. Anything else is treated as a relative path and prefixed with
                    	 // that host.
                    	 if(thumbnailImageHref.startsWith("https://")||thumbnailImageHref.startsWith("http://"))
                    	 {
                    		 thumbnailImageHref = thumbnailImageHref.replace("http://www.oldsite.example", "https://apiv2.directory.example");
                    		 thumbnailImageHref = thumbnailImageHref.replace("https://www.oldsite.example", "https://apiv2.directory.example");
                    		 thumbnailImageHref = thumbnailImageHref.replace("http://oldsite.example", "https://apiv2.directory.example");
                    	 }
                    	 else thumbnailImageHref = String.format("https://apiv2.directory.example/%s",thumbnailImageHref);
                     }
                     else thumbnailImageHref = null;
     				 
     				// A missing width or height becomes -1. The banner runnable divides width by
     				// height to choose its layout, so two missing values give a ratio of 1.
     				if(coupon.has("width")) dwidth = coupon.getInt("width");
        		     else dwidth  = -1;
        		     
        		     if(coupon.has("height")) dheight = coupon.getInt("height");
        		     else dheight  = -1;	                    
                     
                     if(coupon.has("action")) action = coupon.getString("action");
         		     else action = null;
         		     
         		    if(coupon.has("url")) url = coupon.getString("url");
        		     else url = null;
        		     
        		     // olat has no source field in the response and is always passed as -1.
        		     olat = -1;
                     	
                     mFlightADBanner = new ImprintADDeal(name,heading,phone,address,cityState,geoLocation,adid,adtypeid,headline,copytext,startdate,enddate,dwidth,dheight,thumbnailImageHref,adType,hasqr,searchcity,lastmodified,sponsored,distance,userlevel,loginrequired,level,id,headingid,bookid,lat,lng,olat,action,url);
                	}
                }  
            } 
            catch (Exception e)
            {
            	e.printStackTrace();
            }
            // Posted on both the success and the exception paths, so the panel is always updated,
            // and hidden when mFlightADBanner is still null.
            mGlobalDataHandler.post(mUpdateFlightStatusBannerTask);
         }
    }
    
	/**
	 * Fetches one response of airport flight statuses. The second execute argument, dep or arr,
	 * picks the global list the parsed flights join and the times that set their order and status.
	 * Each refresh runs two instances, one per direction.
	 */
	private class mGetFlightStatusTask extends AsyncTask<String,Void,JSONObject>
    {
		/**
		 * Defaults to departures when no second argument is given. It is set in doInBackground and
		 * read in onPostExecute.
		 */
		private String flightType = "dep";
		
         @Override
         protected JSONObject doInBackground(String... urls) 
         {
             // params comes from the execute() call: params[0] is the url.        
             try 
             {            	
            	 if(urls.length>1)flightType = urls[1];
            	 // The appKey query value is masked before logging. For example,
            	 // "...&appKey=abc123&utc=true" is logged as "...&appKey=***&utc=true".
            	 Log.e("Flight URL",urls[0].replaceAll("appKey=[^&]*", "appKey=***"));
            	URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();               
                urlConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);//milliseconds
				 urlConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);//milliseconds
                 urlConnection.setRequestMethod("GET");
                 urlConnection.connect();
                 InputStream in = urlConnection.getInputStream();        
                String rescontent = IP_Methods.convertStreamToString(in,MyGlobalApp.ENCODING_CHARSET);                 
				return new JSONObject(rescontent);
             }
             catch (Exception e) {
				e.printStackTrace();
			 }	
             return null;
         }

         @Override
         protected void onPostExecute(JSONObject jcontent)
         {
        	 if(!FragmentFlightStatus.this.isAdded()) return; 
        	 //Set data loading flags
        	 if(flightType.equals("arr")) flightStatusArrivalInProcess = false;
        	 else flightStatusDepartureInProcess = false;
        	 
        	 if(jcontent==null)
             {
             	mGlobalDataHandler.post(mUpdateFlightStatusTable);
             	return;
             }
             // The appendix maps codes to display names: carrier codes to carrier names, and
             // airport codes to "City (CODE)". A flight whose code is not in the appendix gets a
             // null name.
             Hashtable<String,String> AirlineHashTable = new Hashtable<String,String>();
        	 Hashtable<String,String> AirportHashTable = new Hashtable<String,String>();
             try
             {            	 
            	 // getJSONObject throws when the appendix is missing. The outer catch then skips
            	 // all flights and the tables are still redrawn.
            	 JSONObject flightStatuses = jcontent.getJSONObject("appendix") ; 
            	 if(flightStatuses.has("airlines"))
            	 {
	            	JSONArray airlines = flightStatuses.getJSONArray("airlines") ;
	            	for(int inum=0;inum< airlines.length();inum++)
	            	{
	            		JSONObject coupon = airlines.getJSONObject(inum);	            	
	            		AirlineHashTable.put(coupon.getString("fs"),coupon.getString("name"));            	
	            	}
            	 }    
            	if(flightStatuses.has("airports"))
            	{
            		JSONArray airports = flightStatuses.getJSONArray("airports") ;
	            	for(int inum=0;inum< airports.length();inum++)
	            	{
	            		JSONObject coupon = airports.getJSONObject(inum);	            	
	            		AirportHashTable.put(coupon.getString("fs"),String.format("%s (%s)",coupon.getString("city"),coupon.getString("fs")));  
	            	}
            	 }            	
            	 if(jcontent.has("flightStatuses"))
            	 {
            		 DisplayMetrics metrics = new DisplayMetrics();
    				 mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    		            
            		 JSONArray statuses = jcontent.getJSONArray("flightStatuses") ;
	            	 if(null!=statuses&&statuses.length()>0)
	            	 {
	            		int ubound = statuses.length();
	            		for(int inum=0;inum< ubound;inum++)
	            		{
	            			JSONObject coupon = statuses.getJSONObject(inum);
	            			// The displayed flight number joins carrier code and number; for
	            			// example, AA and 100 give AA100. The table later takes its first two
	            			// characters to pick a carrier logo.
	            			String flightnumber = String.format("%s%s",coupon.getString("carrierFsCode"),coupon.getString("flightNumber"));
	            			String carrierName =  AirlineHashTable.get(coupon.getString("carrierFsCode"));         //"jetBlue Airways"
	            			String departureName = AirportHashTable.get(coupon.getString("departureAirportFsCode"));
	            			String arrivalName = AirportHashTable.get(coupon.getString("arrivalAirportFsCode"));
	            			
	            			// Both formatters use the device's default locale and time zone. Each
	            			// local airport time is parsed and reformatted in the same zone, so
	            			// the shown clock time matches the string; for example, a dateLocal
	            			// ending in T14:05:00.000 shows as 2:05 PM.
	            			SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	            			SimpleDateFormat dateformat2 = new SimpleDateFormat("h:mm a");
	            			
	            			String tmp = coupon.getJSONObject("arrivalDate").getString("dateLocal");
                			String arrivalTime = dateformat2.format(spf.parse(tmp));
                			tmp = coupon.getJSONObject("departureDate").getString("dateLocal");
                			String departureTime = dateformat2.format(spf.parse(tmp));
                			//scheduled arrival, used for the landed status
                			long arrivalTimeStamp = spf.parse(coupon.getJSONObject("arrivalDate").getString("dateLocal")).getTime();
	            			long displayTime;
	            			// displayTime is the scheduled time for this task's direction. It
	            			// drives both the On Time / Now comparison and the flight's sort
	            			// position in the global list.
	            			if(flightType.equals("arr"))displayTime = spf.parse(coupon.getJSONObject("arrivalDate").getString("dateLocal")).getTime();
	            			else displayTime = spf.parse(coupon.getJSONObject("departureDate").getString("dateLocal")).getTime();
	            			
	            			String flightstatus = coupon.getString("status");
              				boolean hasDelay = false;
              				// Codes A and S take the timing branch below, and every other listed
              				// code maps to a label here. An unlisted code is shown as received and
              				// is not marked delayed.
              				if(!flightstatus.equalsIgnoreCase("A")&&!flightstatus.equalsIgnoreCase("S"))
              				{
              					if(flightstatus.equalsIgnoreCase("C"))
              					{
              						hasDelay = true;
              						flightstatus = "Canceled";
              					}
              					else if(flightstatus.equalsIgnoreCase("D"))
              					{
              						hasDelay = true;
              						flightstatus = "Diverted";
              					}
              					else if(flightstatus.equalsIgnoreCase("L")) 
              					{
              						// Landed uses the first time found, in the order actual gate,
              						// estimated gate, estimated runway arrival, and compares it
              						// with scheduled arrival. Equal gives "Landed On Time";
              						// earlier shows the time unflagged; later shows it flagged as
              						// delayed. For example, scheduled 2:05 PM and actual gate 2:20
              						// PM give "Landed 2:20 PM" in red. With none of these times
              						// the label stays "Landed".
              						flightstatus = "Landed";
              						JSONObject operationalTimes = coupon.getJSONObject("operationalTimes");
              						String actualdatetime = operationalTimes.has("actualGateArrival")? operationalTimes.getJSONObject("actualGateArrival").getString("dateLocal"):null;
              						String estimateddatetime = operationalTimes.has("estimatedGateArrival")? operationalTimes.getJSONObject("estimatedGateArrival").getString("dateLocal"):null;
              						String estimatedruawaydatetime = operationalTimes.has("estimatedRunwayArrival")? operationalTimes.getJSONObject("estimatedRunwayArrival").getString("dateLocal"):null;//arrival
              						if(actualdatetime!=null)
              						{
              							Date dt = spf.parse(actualdatetime);
              							if(dt.getTime()<=arrivalTimeStamp)
              							{
              								if(dt.getTime()==arrivalTimeStamp)flightstatus = "Landed On Time";
              								else flightstatus = String.format("Landed %s",dateformat2.format(dt));
              							}
              							else 
              							{
              								hasDelay = true;
              								flightstatus = String.format("Landed %s",dateformat2.format(dt));
              							}
              						}
              						else if(estimateddatetime!=null)
              						{
              							Date dt = spf.parse(estimateddatetime);
              							if(dt.getTime()<=arrivalTimeStamp)
              							{
              								if(dt.getTime()==arrivalTimeStamp) flightstatus = "Landed On Time";
              								else flightstatus = String.format("Landed %s",dateformat2.format(dt));
              							}
              							else
              							{
              								hasDelay = true;
              								flightstatus = String.format("Landed %s",dateformat2.format(dt));
              							}
              							
              						}
              						else if(estimatedruawaydatetime!=null)
              						{
              							Date dt = spf.parse(estimatedruawaydatetime);
              							if(dt.getTime()<=arrivalTimeStamp)
              							{
              								if(dt.getTime()==arrivalTimeStamp) flightstatus = "Landed On Time";
              								else flightstatus = String.format("Landed %s",dateformat2.format(dt));
              							}
              							else 
              							{
              								hasDelay = true;
              								flightstatus = String.format("Landed %s",dateformat2.format(dt));
              							}
              						}              						
              					}
              					else if(flightstatus.equalsIgnoreCase("R")) 
              					{
              						hasDelay = true;
              						flightstatus = "Redirected";
              					}
              					else if(flightstatus.equalsIgnoreCase("U")) 
              					{
              						hasDelay = true;
              						flightstatus = "Unknown";
              					}
              					else if(flightstatus.equalsIgnoreCase("NO")) 
              					{
              						hasDelay = true;
              						flightstatus = "Not Operational";
              					}
              					else if(flightstatus.equalsIgnoreCase("DN")) 
              					{
              						hasDelay = true;
              						flightstatus = "Data source needed";
              					}
              				}
              				else
              				{
              					// For codes A and S, the same fallback order applies to this
              					// direction's fields, compared against displayTime. Equal gives
              					// "On Time"; earlier gives "Now h:mm a" unflagged; later gives
              					// "Now h:mm a" flagged as delayed. No operational time at all
              					// gives "On Time". A missing operationalTimes object throws here,
              					// which ends parsing of the remaining flights through the outer
              					// catch.
              					JSONObject operationalTimes = coupon.getJSONObject("operationalTimes");
              					if(flightType.equals("arr")) 
              					{
              						String actualdatetime = operationalTimes.has("actualGateArrival")? operationalTimes.getJSONObject("actualGateArrival").getString("dateLocal"):null;
              						String estimateddatetime = operationalTimes.has("estimatedGateArrival")? operationalTimes.getJSONObject("estimatedGateArrival").getString("dateLocal"):null;
              						String estimatedruawaydatetime = operationalTimes.has("estimatedRunwayArrival")? operationalTimes.getJSONObject("estimatedRunwayArrival").getString("dateLocal"):null;              						
              						if(actualdatetime!=null)
              						{
              							Date dt = spf.parse(actualdatetime);
              							if(dt.getTime()<=displayTime)
              							{
              								if(dt.getTime()==displayTime) flightstatus = "On Time";
              								else flightstatus = String.format("Now %s",dateformat2.format(dt));
              							}
              							else 
              							{
              								hasDelay = true;
              								flightstatus = String.format("Now %s",dateformat2.format(dt));
              							}
              						}
              						else if(estimateddatetime!=null)
              						{
              							Date dt = spf.parse(estimateddatetime);
              							if(dt.getTime()<=displayTime)
              							{
              								if(dt.getTime()==displayTime) flightstatus = "On Time";
              								else flightstatus = String.format("Now %s",dateformat2.format(dt));
              							}
              							else
              							{
              								hasDelay = true;
              								flightstatus = String.format("Now %s",dateformat2.format(dt));
              							}
              						}
              						else if(estimatedruawaydatetime!=null)
              						{
              							Date dt = spf.parse(estimatedruawaydatetime);
              							if(dt.getTime()<=displayTime)
              							{
              								if(dt.getTime()==displayTime) flightstatus = "On Time";
              								else flightstatus = String.format("Now %s",dateformat2.format(dt));
              							}
              							else 
              							{
              								hasDelay = true;
              								flightstatus = String.format("Now %s",dateformat2.format(dt));
              							}
              						}
              						else flightstatus = "On Time";
              					}
              					else
              					{
              						String actualdatetime = operationalTimes.has("actualGateDeparture")? operationalTimes.getJSONObject("actualGateDeparture").getString("dateLocal"):null;
              						String  estimateddatetime = operationalTimes.has("estimatedGateDeparture")? operationalTimes.getJSONObject("estimatedGateDeparture").getString("dateLocal"):null;
              						String estimatedruawaydatetime = operationalTimes.has("estimatedRunwayDeparture")? operationalTimes.getJSONObject("estimatedRunwayDeparture").getString("dateLocal"):null;//departure              			
              						if(actualdatetime!=null)
              						{
              							Date dt = spf.parse(actualdatetime);
              							if(dt.getTime()<=displayTime)//on time or earlier
              							{
              								if(dt.getTime()==displayTime)flightstatus = "On Time";
              								else flightstatus = String.format("Now %s",dateformat2.format(dt));
              							}
              							else //delay
              							{
              								hasDelay = true;
              								flightstatus = String.format("Now %s",dateformat2.format(dt));
              							}
              						}
              						else if(estimateddatetime!=null)
              						{
              							Date dt = spf.parse(estimateddatetime);
              							if(dt.getTime()<=displayTime)//on time or earlier
              							{
              								if(dt.getTime()==displayTime)flightstatus = "On Time";
              								else flightstatus = String.format("Now %s",dateformat2.format(dt));
              							}
              							else //delay
              							{
              								hasDelay = true;
              								flightstatus = String.format("Now %s",dateformat2.format(dt));
              							}
              						}
              						else if(estimatedruawaydatetime!=null)
              						{
              							Date dt = spf.parse(estimatedruawaydatetime);
              							if(dt.getTime()<=displayTime)
              							{
              								if(dt.getTime()==displayTime)flightstatus = "On Time";
              								else flightstatus = String.format("Now %s",dateformat2.format(dt));
              							}
              							else 
              							{
              								hasDelay = true;
              								flightstatus = String.format("Now %s",dateformat2.format(dt));
              							}
              						}
              						else flightstatus = "On Time";
              					}
              				} 
              				//flight share code
              				String codeShares = null;
              				// Code shares are joined as code plus number, separated by "; ". For
              				// example, BA200 and IB300 give "BA200; IB300". With no array the
              				// value stays null, and the detail dialog leaves out the Code Share
              				// line.
              				if(coupon.has("codeshares"))
            	        	{
            	        		JSONArray shares = coupon.getJSONArray("codeshares");
            	        		if(shares!=null)
            	        		{
            	        			int iShareNo = shares.length();
            	        			for(int iNo=0;iNo<iShareNo;iNo++)
                    	        	{
            	        				JSONObject shareObject = shares.getJSONObject(iNo);
            	        				if(codeShares==null||codeShares.length()==0) codeShares = String.format("%s%s",shareObject.getString("fsCode"),shareObject.getString("flightNumber"));
            	        				else codeShares = String.format("%s; %s%s",codeShares,shareObject.getString("fsCode"),shareObject.getString("flightNumber"));
                    	        	}
            	        		}
            	        	} 
	            			Flight_Status Flightstatus = new Flight_Status(carrierName, flightnumber, departureName, departureTime, arrivalName,arrivalTime, flightType, flightstatus, hasDelay, displayTime, codeShares);
	            			// Inserts before the first stored flight with a strictly later time.
	            			// This keeps the global list in ascending order and places equal times
	            			// after existing ones. For example, with 9:00 and 10:00 stored, a new
	            			// 9:30 goes to index 1; a time later than all is appended.
	            			if(flightType.equals("arr"))
	            			{
	            				boolean needadd = true;
	            				for(int iNo=0;iNo<MyGlobalApp.mArrivalFlightStatus.size();iNo++)
	            				{
	            					Flight_Status item = MyGlobalApp.mArrivalFlightStatus.get(iNo);
	            					if(item.getSorteddateTimeStamp()>displayTime)
		            				{
		            					MyGlobalApp.mArrivalFlightStatus.add(iNo, Flightstatus);
		            					needadd = false;
		            					break;
		            				}
	            				}
	            				if(needadd) MyGlobalApp.mArrivalFlightStatus.add(Flightstatus);	
	            			}
	            			else
	            			{
	            				// Departures use the same ordered insertion into the departure
	            				// list.
	            				boolean needadd = true;
	            				for(int iNo=0;iNo<MyGlobalApp.mDestinationFlightStatus.size();iNo++)
	            				{
	            					Flight_Status item = MyGlobalApp.mDestinationFlightStatus.get(iNo);
	            					if(item.getSorteddateTimeStamp()>displayTime)
		            				{
	            						MyGlobalApp.mDestinationFlightStatus.add(iNo,Flightstatus);
		            					needadd = false;
		            					break;
		            				}
	            				}
	            				if(needadd) MyGlobalApp.mDestinationFlightStatus.add(Flightstatus);	
	            			}            			
	            		}                            	
	            	 }
            	 }            	 
             }
             catch (Exception e) {
				e.printStackTrace();
			 }
             // Posted on both the success and the exception paths, so each of the two requests
             // redraws the tables once when it finishes. Flights inserted before an exception stay
             // in the list.
             mGlobalDataHandler.post(mUpdateFlightStatusTable);
         }
    }
    
	/**
	 * Fades the hint panel out. The dismissal is persisted when the animation starts, and the
	 * panel is removed from layout when it ends.
	 */
	final Runnable mHideHintOnFlightPageTask = new Runnable()
	{
		public void run()
		{
			Animation hide_hint_animaton = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);
			hide_hint_animaton.setAnimationListener(new AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation)
				{
					mActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// clearAnimation drops the finished fade from the panel before it is
							// set to GONE.
							mHintFlightPagePanel.clearAnimation();
							mHintFlightPagePanel.setVisibility(View.GONE);
							
						}
					});
				}
				
				@Override
				public void onAnimationRepeat(Animation animation){}
				
				@Override
				public void onAnimationStart(Animation animation)
				{
					// Persisting at the start keeps the hint dismissed for later views even if
					// this view goes away before the fade ends.
					MyGlobalApp.mHintOnFlightTimePage = true;
					MyGlobalApp.setHintOnFlightTimePage();
				}
			});
			mHintFlightPagePanel.startAnimation(hide_hint_animaton);
     	}
	};
    
    /**
     * Rebuilds both tables from the global lists on every run, so it can be posted any number of
     * times: after a cached check and once per finished status request. Each table gets a header
     * row built from the row layout, then one row per flight. A null or empty list gets a single
     * message row instead.
     */
    final Runnable mUpdateFlightStatusTable = new Runnable() {
    	public void run() 
    	{    		
    		if(!FragmentFlightStatus.this.isAdded()) return;
    		DisplayMetrics metrics = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Removing all rows first keeps repeated posts from stacking duplicate rows.
            mFlightDepartureTableLayout.removeAllViews();
			
        	TableRow header_tr = (TableRow) mInflater.inflate(R.layout.table_row_flight_status,null);			
			LinearLayout departureflightContainerLayout = (LinearLayout) header_tr.findViewById(R.id.flightContainerLayout);			
			ImageView departuremCarrierImageView = (ImageView) header_tr.findViewById(R.id.carrierImage);
			// The header reuses the flight row layout with the logo hidden, so its columns line up
			// with the data rows.
			departuremCarrierImageView.setVisibility(View.GONE);
			TextView departureflightNameText = (TextView) header_tr.findViewById(R.id.flightNameText);
			TextView departureCarrierNameText = (TextView) header_tr.findViewById(R.id.CarrierNameText);
			TextView departureairportNameText = (TextView) header_tr.findViewById(R.id.airportNameText);
			TextView departureflightTimeText = (TextView) header_tr.findViewById(R.id.flightTimeText);
			TextView departureflightStatusText = (TextView) header_tr.findViewById(R.id.flightStatusText);
						
			departureflightNameText.setTypeface(MyGlobalApp.mOpenSansBoldtf);
			departureCarrierNameText.setTypeface(MyGlobalApp.mOpenSansBoldtf);
			departureairportNameText.setTypeface(MyGlobalApp.mOpenSansBoldtf);
			departureflightTimeText.setTypeface(MyGlobalApp.mOpenSansBoldtf);
			departureflightStatusText.setTypeface(MyGlobalApp.mOpenSansBoldtf);
			
			departureflightNameText.setText("Flight");
			departureCarrierNameText.setText("Carrier");
			departureairportNameText.setText("Destination");
			departureflightTimeText.setText("Departure");
			departureflightStatusText.setText("Status");
			mFlightDepartureTableLayout.addView(header_tr);
    		
    		if(MyGlobalApp.mDestinationFlightStatus!=null&&MyGlobalApp.mDestinationFlightStatus.size()>0)
    		{
    			for(int ix=0;ix<MyGlobalApp.mDestinationFlightStatus.size();ix++)
    			{
    				final Flight_Status currentFlightStatus = MyGlobalApp.mDestinationFlightStatus.get(ix);
    				
    				int iCurrentCellLeftBottomBg = 0;
    				int iCurrentCellTopBg = 0;
    				// Even rows use the plain cell shapes and odd rows the gray ones, so rows 0, 1
    				// and 2 are plain, gray and plain.
    				iCurrentCellLeftBottomBg = (ix % 2 == 0) ? R.drawable.table_cell_left_bottom_shape:R.drawable.table_cell_gray_left_bottom_shape;
    				iCurrentCellTopBg = (ix % 2 == 0) ? R.drawable.table_cell_hide_top_shape:R.drawable.table_cell_gray_hide_top_shape;
    				
    				
    				TableRow tr = (TableRow) mInflater.inflate(R.layout.table_row_flight_status,null);
    				LinearLayout flightContainerLayout = (LinearLayout) tr.findViewById(R.id.flightContainerLayout);   				
    				    				 
    				ImageView mCarrierImageView = (ImageView) tr.findViewById(R.id.carrierImage);
    				// The logo drawable name is "a_" plus the lower-cased first two characters of
    				// the flight number; for example, AA100 gives a_aa. getIdentifier returns 0
    				// when no drawable has that name.
    				String imageID = String.format("a_%s",currentFlightStatus.getFlight().substring(0, 2).toLowerCase());
    				int resID = mActivity.getResources().getIdentifier(imageID, "drawable", mActivity.getPackageName());
    				mCarrierImageView.setImageResource(resID);    				
    				
    				TextView flightNameText = (TextView) tr.findViewById(R.id.flightNameText);
    				// One specific package name gets a fixed light-blue link colour. Any other
    				// package uses blue, replaced by the configured link colour when it is set and
    				// parses.
    				if(getActivity().getPackageName().equalsIgnoreCase("com.surfyellow.www")) flightNameText.setTextColor(Color.parseColor("#3399ff"));
        		   	else 
        		   	{
        		   		flightNameText.setTextColor(Color.BLUE);
        		   		if(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK!=null&&MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK.length()>0) try{flightNameText.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK));}catch(Exception ex){}
        		   	}
    				flightNameText.setTypeface(MyGlobalApp.mOpenSansBoldtf);
    				flightContainerLayout.setBackgroundResource(iCurrentCellLeftBottomBg);     				
    				flightContainerLayout.setOnClickListener(new View.OnClickListener() 
    				{
    					@Override
    					public void onClick(View v)
    					{	
    						// The dialog opens only while the activity is not finishing. It shows
    						// flight, carrier, destination, scheduled departure and status, with a
    						// Code Share line only when code shares exist.
    						if(!mActivity.isFinishing())
    						{
	    						String codeshare = "";
	    						if(currentFlightStatus.getCodeShares()==null||currentFlightStatus.getCodeShares().length()==0) codeshare = "";
	    						else codeshare = String.format("\nCode Share: %s", currentFlightStatus.getCodeShares());
	    						
	    						String title = String.format("%s\n%s\nDestination: %s\nDeparture: %s\n%s%s",currentFlightStatus.getFlight(), currentFlightStatus.getCarrier(), currentFlightStatus.getDestinationAirport(),currentFlightStatus.getOriginTime(),currentFlightStatus.getStatus(),codeshare);
	    						AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();	    			    	 
				    			alertDialog.setMessage(title);
				    			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener()
				    			{
				    		         public void onClick(DialogInterface dialog, int which) 
				    		         {
				    		            dialog.dismiss();
				    		         }
				    		   });       			    
				    		   alertDialog.show();
    						}
    			        }	    				
    				});
    				
    				TextView CarrierNameText = (TextView) tr.findViewById(R.id.CarrierNameText);
    				CarrierNameText.setTypeface(MyGlobalApp.mOpenSansBoldtf);
    				CarrierNameText.setBackgroundResource(iCurrentCellLeftBottomBg);
    				
    				TextView airportNameText = (TextView) tr.findViewById(R.id.airportNameText);
    				TextView flightTimeText = (TextView) tr.findViewById(R.id.flightTimeText);
    				airportNameText.setTypeface(MyGlobalApp.mOpenSansBoldtf);
    				flightTimeText.setTypeface(MyGlobalApp.mOpenSansBoldtf);
    				airportNameText.setBackgroundResource(iCurrentCellLeftBottomBg);
    				flightTimeText.setBackgroundResource(iCurrentCellLeftBottomBg);
    				
    				int iColor = Color.parseColor("#333333");//blACK
    				// Status text is red for flights flagged as delayed and dark gray otherwise.
    				// Every mapped code except Landed is flagged, and Landed or A/S flights only
    				// when their time is later than scheduled.
    				if(currentFlightStatus.isDelayed()) iColor = Color.RED;
    				TextView flightStatusText = (TextView) tr.findViewById(R.id.flightStatusText);
    				flightStatusText.setTypeface(MyGlobalApp.mOpenSansBoldtf);
    				flightStatusText.setTextColor(iColor);
    				flightStatusText.setBackgroundResource(iCurrentCellTopBg);    				  			      
        		    
        		    // Below density 1.8, all five cells drop to 9 sp.
        		    if(metrics.density<1.8)//screen is too small
        		    {
        		    	flightNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);//sp
        		    	CarrierNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        		    	airportNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        		    	flightTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        		    	flightStatusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        		    }
        		    
        		    flightNameText.setText(currentFlightStatus.getFlight());
        		    CarrierNameText.setText(currentFlightStatus.getCarrier());
        		    airportNameText.setText(currentFlightStatus.getDestinationAirport());
        		    flightTimeText.setText(currentFlightStatus.getOriginTime());
        		    flightStatusText.setText(currentFlightStatus.getStatus());
    				
    				mFlightDepartureTableLayout.addView(tr);
    			}    			
    		}
    		else
    		{    			
    			// The empty-state row is built in code, with one cell spanning all five columns so
    			// the message centres across the table.
    			TableRow tr = new TableRow(mActivity);
    			TextView txtview = new TextView(mActivity);
    			txtview.setTypeface(MyGlobalApp.mOpenSanstf);
    			txtview.setText("Sorry, there are no departures at this time.");
    			txtview.setTextColor(Color.parseColor("#333333"));
    			txtview.setBackgroundResource(R.drawable.table_cell_gray_hide_top_shape);
    			txtview.setGravity(Gravity.CENTER_HORIZONTAL);
    			TableRow.LayoutParams param = new TableRow.LayoutParams(
    			TableRow.LayoutParams.WRAP_CONTENT, 
    			TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
    			param.span = 5;
    			txtview.setLayoutParams(param);
    			tr.addView(txtview);
    			mFlightDepartureTableLayout.addView(tr);
    		} 
    		
    		// The arrival table is rebuilt the same way, headed Origin and Arrival. Each row shows
    		// the origin airport and the scheduled arrival time.
    		mFlightArrivalTableLayout.removeAllViews();
    		
    		TableRow arrivalheader_tr = (TableRow) mInflater.inflate(R.layout.table_row_flight_status,null);			
    		LinearLayout arrivalflightContainerLayout = (LinearLayout) arrivalheader_tr.findViewById(R.id.flightContainerLayout);			
			ImageView arrivalmCarrierImageView = (ImageView) arrivalheader_tr.findViewById(R.id.carrierImage);
			arrivalmCarrierImageView.setVisibility(View.GONE);
			TextView arrivalflightNameText = (TextView) arrivalheader_tr.findViewById(R.id.flightNameText);
			TextView arrivalCarrierNameText = (TextView) arrivalheader_tr.findViewById(R.id.CarrierNameText);
			TextView arrivalairportNameText = (TextView) arrivalheader_tr.findViewById(R.id.airportNameText);
			TextView arrivalflightTimeText = (TextView) arrivalheader_tr.findViewById(R.id.flightTimeText);
			TextView arrivalflightStatusText = (TextView) arrivalheader_tr.findViewById(R.id.flightStatusText);
						
			arrivalflightNameText.setTypeface(MyGlobalApp.mOpenSansBoldtf);
			arrivalCarrierNameText.setTypeface(MyGlobalApp.mOpenSansBoldtf);
			arrivalairportNameText.setTypeface(MyGlobalApp.mOpenSansBoldtf);
			arrivalflightTimeText.setTypeface(MyGlobalApp.mOpenSansBoldtf);
			arrivalflightStatusText.setTypeface(MyGlobalApp.mOpenSansBoldtf);
			
			arrivalflightNameText.setText("Flight");
			arrivalCarrierNameText.setText("Carrier");
			arrivalairportNameText.setText("Origin");
			arrivalflightTimeText.setText("Arrival");
			arrivalflightStatusText.setText("Status");
			
			mFlightArrivalTableLayout.addView(arrivalheader_tr);
	       		
    		if(MyGlobalApp.mArrivalFlightStatus!=null&&MyGlobalApp.mArrivalFlightStatus.size()>0)
    		{
    			for(int ix=0;ix<MyGlobalApp.mArrivalFlightStatus.size();ix++)
    			{
    				final Flight_Status currentFlightStatus = MyGlobalApp.mArrivalFlightStatus.get(ix);
    				
    				int iCurrentCellLeftBottomBg = 0;
    				int iCurrentCellTopBg = 0;
    				iCurrentCellLeftBottomBg = (ix % 2 == 0) ? R.drawable.table_cell_left_bottom_shape:R.drawable.table_cell_gray_left_bottom_shape;
    				iCurrentCellTopBg = (ix % 2 == 0) ? R.drawable.table_cell_hide_top_shape:R.drawable.table_cell_gray_hide_top_shape;
    				
    				
    				TableRow tr = (TableRow) mInflater.inflate(R.layout.table_row_flight_status,null);
    				LinearLayout flightContainerLayout = (LinearLayout) tr.findViewById(R.id.flightContainerLayout);   				
    				    				 
    				ImageView mCarrierImageView = (ImageView) tr.findViewById(R.id.carrierImage);
    				String imageID = String.format("a_%s",currentFlightStatus.getFlight().substring(0, 2).toLowerCase());
    				int resID = mActivity.getResources().getIdentifier(imageID, "drawable", mActivity.getPackageName());
    				mCarrierImageView.setImageResource(resID);    				
    				
    				TextView flightNameText = (TextView) tr.findViewById(R.id.flightNameText);
    				if(getActivity().getPackageName().equalsIgnoreCase("com.surfyellow.www")) flightNameText.setTextColor(Color.parseColor("#3399ff"));
        		   	else 
        		   	{
        		   		flightNameText.setTextColor(Color.BLUE);
        		   		if(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK!=null&&MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK.length()>0) try{flightNameText.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK));}catch(Exception ex){}
        		   	}
    				flightNameText.setTypeface(MyGlobalApp.mOpenSansBoldtf);
    				flightContainerLayout.setBackgroundResource(iCurrentCellLeftBottomBg);     				
    				flightContainerLayout.setOnClickListener(new View.OnClickListener() 
    				{
    					@Override
    					public void onClick(View v)
    					{	
    						// The arrival dialog shows origin and scheduled arrival in place of
    						// destination and departure.
    						if(!mActivity.isFinishing())
    						{
    							String codeshare = "";
	    						if(currentFlightStatus.getCodeShares()==null||currentFlightStatus.getCodeShares().length()==0) codeshare = "";
	    						else codeshare = String.format("\nCode Share: %s", currentFlightStatus.getCodeShares());
	    						
	    						String title = String.format("%s\n%s\nOrigin: %s\nArrival: %s\n%s%s",currentFlightStatus.getFlight(), currentFlightStatus.getCarrier(), currentFlightStatus.getOriginAirport(),currentFlightStatus.getDestinationTime(),currentFlightStatus.getStatus(),codeshare);
	    						AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();	    			    	 
				    			alertDialog.setMessage(title);
				    			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener()
				    			{
				    		         public void onClick(DialogInterface dialog, int which) 
				    		         {
				    		            dialog.dismiss();
				    		         }
				    		   });       			    
				    		   alertDialog.show();
    						}
    			        }	    				
    				});
    				
    				TextView CarrierNameText = (TextView) tr.findViewById(R.id.CarrierNameText);
    				CarrierNameText.setTypeface(MyGlobalApp.mOpenSansBoldtf);
    				CarrierNameText.setBackgroundResource(iCurrentCellLeftBottomBg);
    				
    				TextView airportNameText = (TextView) tr.findViewById(R.id.airportNameText);
    				TextView flightTimeText = (TextView) tr.findViewById(R.id.flightTimeText);
    				airportNameText.setTypeface(MyGlobalApp.mOpenSansBoldtf);
    				flightTimeText.setTypeface(MyGlobalApp.mOpenSansBoldtf);
    				airportNameText.setBackgroundResource(iCurrentCellLeftBottomBg);
    				flightTimeText.setBackgroundResource(iCurrentCellLeftBottomBg);
    				
    				int iColor = Color.parseColor("#333333");//blACK
    				if(currentFlightStatus.isDelayed()) iColor = Color.RED;
    				TextView flightStatusText = (TextView) tr.findViewById(R.id.flightStatusText);
    				flightStatusText.setTypeface(MyGlobalApp.mOpenSansBoldtf);
    				flightStatusText.setTextColor(iColor);
    				flightStatusText.setBackgroundResource(iCurrentCellTopBg);    				  			      
        		    
        		    if(metrics.density<1.8)//screen is too small
        		    {
        		    	flightNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);//sp
        		    	CarrierNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        		    	airportNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        		    	flightTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        		    	flightStatusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        		    }
        		    
        		    flightNameText.setText(currentFlightStatus.getFlight());
        		    CarrierNameText.setText(currentFlightStatus.getCarrier());
        		    airportNameText.setText(currentFlightStatus.getOriginAirport());
        		    flightTimeText.setText(currentFlightStatus.getDestinationTime());
        		    flightStatusText.setText(currentFlightStatus.getStatus());
    				
    				mFlightArrivalTableLayout.addView(tr);
    			}  
    		}
    		else
    		{    			
    			TableRow tr = new TableRow(mActivity);
    			TextView txtview = new TextView(mActivity);
    			txtview.setTypeface(MyGlobalApp.mOpenSanstf);
    			txtview.setText("Sorry, there are no arrivals at this time.");
    			txtview.setTextColor(Color.parseColor("#333333"));
    			txtview.setBackgroundResource(R.drawable.table_cell_gray_hide_top_shape);
    			txtview.setGravity(Gravity.CENTER_HORIZONTAL);
    			TableRow.LayoutParams param = new TableRow.LayoutParams(
    			TableRow.LayoutParams.WRAP_CONTENT, 
    			TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
    			param.span = 5;
    			txtview.setLayoutParams(param);
    			tr.addView(txtview);
    			mFlightArrivalTableLayout.addView(tr);
    		} 
    		
    		// Publishes whether either request is still running. With two requests, the first
    		// redraw still sees one flag set; after the second, the value is false.
    		MyGlobalApp.mFlightStatusRetrivingInProcess = flightStatusArrivalInProcess||flightStatusDepartureInProcess;
    		// Only after a fresh fetch does this ask MainActivity to refresh the ribbon flight
    		// fragments. The flag is not cleared here, so every later redraw in this view triggers
    		// it too.
    		if(needUpdateotherFragment&&mActivity instanceof MainActivity) ((MainActivity) mActivity).refreshRibbonFlightFragments();
    		
    		// The ribbon height computed in onCreateView is reapplied after every rebuild, so the
    		// container keeps a fixed height whatever the row count.
    		if(iScrollViewMaxHeight>0)
    		{
    			ViewGroup.LayoutParams lp = mFlightScrollContainer.getLayoutParams();
    			lp.height = iScrollViewMaxHeight;
    			mFlightScrollContainer.setLayoutParams(lp);
    			mFlightScrollContainer.requestLayout();
    		}
		}
    };

    /**
     * Shows the parsed banner, or hides the whole panel when none was parsed. It picks the wide or
     * narrow image view from the image's aspect ratio, loads the image with Glide and fills
     * headline and description. The text views are then sized to their measured content.
     */
    final Runnable mUpdateFlightStatusBannerTask = new Runnable() {
    	public void run() 
    	{
    		if(!FragmentFlightStatus.this.isAdded()) return;
    		if(mFlightADBanner==null)
    		{
    			mSubBannerLayoutView.setVisibility(View.GONE);
    			return;
    		}
    		DisplayMetrics metrics = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			mSubBannerLayoutView.setVisibility(View.VISIBLE);
			ImageView bannerImageView = (ImageView) mSubBannerLayoutView.findViewById(R.id.ADBannerImageView);
			ImageView hBannerImageView = (ImageView) mSubBannerLayoutView.findViewById(R.id.ADHBannerImageView);
			boolean isWideBanner = true;
			if(mFlightADBanner.getCouponURL()!=null&&mFlightADBanner.getCouponURL().length()!=0)
			{
				double ratio = mFlightADBanner.getWidth()*1.0/mFlightADBanner.getHeight();
				// A ratio above 1.5 counts as wide. Height is the shorter screen side divided by
				// the ratio, so rotation does not change it. For example, 600 by 100 gives ratio
				// 6, and a 1080 px side gives 180 px.
				if(ratio>1.5)//wide banner fills the screen width
				{
					int screenWidth = metrics.widthPixels>metrics.heightPixels? metrics.heightPixels: metrics.widthPixels;
					mFlightbannerheight = (int) (screenWidth/ratio);
					bannerImageView.setVisibility(View.VISIBLE);
					hBannerImageView.setVisibility(View.GONE);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bannerImageView.getLayoutParams();
					lp.height = mFlightbannerheight;
					lp.topMargin = 0;
					bannerImageView.setLayoutParams(lp);
					Glide.with(getActivity()).load(mFlightADBanner.getCouponURL()).into(bannerImageView);
				}
				else//narrow banner is shown beside the text, at most 60dp high
				{
					// Narrower images are at most 60 dp high: 60 dp divided by the ratio, capped
					// at 60 dp. At density 2 the cap is 120 px, so ratio 2 gives 60 px and ratio
					// 0.5 would give 240 px, capped to 120.
					int maxHeight = (int) (metrics.density*60);
					mFlightbannerheight = (int) (maxHeight/ratio);
					if(mFlightbannerheight>maxHeight) mFlightbannerheight = maxHeight;
					bannerImageView.setVisibility(View.GONE);
					hBannerImageView.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hBannerImageView.getLayoutParams();
					lp.height = mFlightbannerheight;
					hBannerImageView.setLayoutParams(lp);
					Glide.with(getActivity()).load(mFlightADBanner.getCouponURL()).into(hBannerImageView);
					isWideBanner = false;
				}
			}
			else
			{
				// Without an image URL both image views are hidden and only the text remains, with
				// isWideBanner still true.
				bannerImageView.setVisibility(View.GONE);
				hBannerImageView.setVisibility(View.GONE);
			}
			
			TextView headlineText = (TextView) mSubBannerLayoutView.findViewById(R.id.coupon_headline);
			TextView descriptionText = (TextView) mSubBannerLayoutView.findViewById(R.id.coupon_description);
			headlineText.setTypeface(MyGlobalApp.mOpenSansBoldtf);
			descriptionText.setTypeface(MyGlobalApp.mOpenSansBoldtf);
			headlineText.setText(mFlightADBanner.getHeadline());
			descriptionText.setText(mFlightADBanner.getDescription());
			
			// The texts are measured against the full screen width with unbounded height to get
			// their wrapped heights. A measured width of 0 means empty text, and its height is
			// then forced to 0 so it takes no space.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			headlineText.measure(widthSpec, heightSpec);
			descriptionText.measure(widthSpec, heightSpec);
			int headlineHeight = headlineText.getMeasuredHeight();
			if(headlineText.getMeasuredWidth()==0) headlineHeight = 0;
			int descriptionHeight = 0;
			if(descriptionText.getMeasuredWidth()!=0) descriptionHeight = descriptionText.getMeasuredHeight();
			
			// Wide layouts stack image and text, so their heights add. Narrow layouts place them
			// side by side, so the taller wins. For example, a 60 px image with texts of 40 px and
			// 30 px gives 130 px wide or 70 px narrow.
			if(isWideBanner) mFlightbannerheight += headlineHeight+descriptionHeight;
			else if(mFlightbannerheight<headlineHeight+descriptionHeight) mFlightbannerheight = headlineHeight+descriptionHeight;
			
			// The measured heights are written back as fixed layout heights, collapsing an empty
			// headline or description view.
			LinearLayout.LayoutParams headlineLp = (LinearLayout.LayoutParams) headlineText.getLayoutParams();
			headlineLp.height = headlineHeight;
			headlineText.setLayoutParams(headlineLp);
			LinearLayout.LayoutParams descriptionLp = (LinearLayout.LayoutParams) descriptionText.getLayoutParams();
			descriptionLp.height = descriptionHeight;
			descriptionText.setLayoutParams(descriptionLp);
    	}
    };
    
    /**
     * Fetches nearby airports, rebuilds the spinner and fills in a selection if none exists. It
     * then either redraws from the cached flight lists or starts the two status requests, so it is
     * the only path here that leads to new status data.
     */
    private class mGetAirportTask extends AsyncTask<String,Void,JSONObject>
    {               
         @Override
         protected JSONObject doInBackground(String... urls) 
         {
             // params comes from the execute() call: params[0] is the url.        
             try {                 
				 URL url = new URL(urls[0]);
                 HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();               
                 urlConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);//milliseconds
				 urlConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);//milliseconds
                 urlConnection.setRequestMethod("GET");
                 urlConnection.connect();
                 InputStream in = urlConnection.getInputStream();        
                 // The airport response is decoded as UTF-8, while the other two requests use the
                 // app's configured charset.
                 String rescontent = IP_Methods.convertStreamToString(in,"UTF-8");                 
				 return new JSONObject(rescontent);
             }
             catch (Exception e) {
				e.printStackTrace();
			 }	
             return null;
         }

         @Override
         protected void onPostExecute(JSONObject jcontent)
         {
        	 if(!FragmentFlightStatus.this.isAdded()) return; 
             //Handle content                      
        	 mNearbyAirports.clear();
        	 try
             {
            	 if(jcontent!=null&&jcontent.has("airports"))
            	 {            		             		            	 
	            	 JSONArray Cities = jcontent.getJSONArray("airports");
	            	 //--------------Refreshment spinner-------    
	            	 ArrayList<String> mAi= new ArrayList<String>();
	            	 // The spinner's first entry is the current airport, or the first fetched
	            	 // airport when none is selected yet. Every fetched airport follows it, which
	            	 // is why onItemSelected subtracts one.
	            	 if(MyGlobalApp.APP_SELECTED_AIRPORT_CODE!=null&&MyGlobalApp.APP_SELECTED_AIRPORT_CODE.length()>0) mAi.add(MyGlobalApp.APP_SELECTED_AIRPORT_NAME);//add self       	 
	            	 else if(Cities.length()>0) mAi.add(Cities.getJSONObject(0).getString("airportname"));//first airport becomes self below
		             //------------------------------
		             for (int inum=0;inum< Cities.length();inum++)
		             {
		            	 JSONObject coupon = Cities.getJSONObject(inum);
		            	 Flight_Airport a2 = new Flight_Airport(coupon.getString("airportname"),coupon.getString("airportcode"));
		            	 mNearbyAirports.add(a2);
		            	 mAi.add(coupon.getString("airportname"));
		             } 
		             // An adapter is installed only when at least one airport was parsed.
		             // isFirstBound is re-armed so the selection callback from this binding is
		             // ignored.
		             if(mNearbyAirports.size()>0)
		             {
		    		        ArrayAdapter<String> Airport_adapter =
		    		        new ArrayAdapter<String>(mActivity,
		    		        R.layout.custom_spinner_text_view_layout, mAi.toArray(new String[0]));
		    		        Airport_adapter.setDropDownViewResource(R.layout.custom_spinner_text_view_layout);
							mAirportChooserSpinner.setAdapter(Airport_adapter);
							isFirstBound = true;
		             }
	            }
             }
             catch (Exception e) {
				e.printStackTrace();
			 }
        	 // With no airports the chooser icon is hidden, which also stops the container from
        	 // opening the spinner.
        	 if(mNearbyAirports==null||mNearbyAirports.size()==0) airportChooseImageView.setVisibility(View.GONE);
        	 
        	
             // Departures are requested from the current UTC hour and arrivals from one hour
             // earlier, each for a six-hour window of up to 15 flights. Calendar.add rolls the
             // date as well; for example, 00:30 UTC gives an arrival start at hour 23 of the
             // previous day.
             Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
             int year = cal.get(Calendar.YEAR);
             int month = cal.get(Calendar.MONTH)+1;//0-based
             int day = cal.get(Calendar.DAY_OF_MONTH); 
             int hour = cal.get(Calendar.HOUR_OF_DAY);
             
        	 Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
             cal2.add(Calendar.HOUR_OF_DAY, -1);
             /*Arrival Search*/
	  	     int year2 = cal2.get(Calendar.YEAR);
			 int month2 = cal2.get(Calendar.MONTH)+1;//0-based
			 int day2 = cal2.get(Calendar.DAY_OF_MONTH);  
			 int hour2 = cal2.get(Calendar.HOUR_OF_DAY);  
	             
        	 // With no stored airport, the first nearby airport becomes the selection and is
        	 // persisted.
        	 if((MyGlobalApp.APP_SELECTED_AIRPORT_CODE==null||MyGlobalApp.APP_SELECTED_AIRPORT_CODE.length()<=0)&&mNearbyAirports.size()>0)//if no airport selected before
        	 {
        		 MyGlobalApp.APP_SELECTED_AIRPORT_CODE = mNearbyAirports.get(0).getFSCode(); 
        		 MyGlobalApp.APP_SELECTED_AIRPORT_NAME = mNearbyAirports.get(0).getName(); 
        		 MyGlobalApp.setSelectedAirport();
        		 mFlightAirportTextView.setText(MyGlobalApp.APP_SELECTED_AIRPORT_NAME);
        	 }
        	 // Results fetched within the last 600,000 ms are reused: the tables are redrawn from
        	 // the global lists and no request is made. A zeroed timestamp, as set on an airport
        	 // change, always exceeds this window.
        	 long updateDuration = System.currentTimeMillis()-MyGlobalApp.mFlightStatusRetrivealTimeStamp;
        	 long fifteenmins = 10*60*1000;//10 minutes
        	 if(updateDuration<=fifteenmins)//within ten mins skip update
        	 {
        		 mGlobalDataHandler.post(mUpdateFlightStatusTable); 
        		 return;
        	 }
        	 
        	 // The timestamp is taken when the fetch starts, so the reuse window counts from this
        	 // moment whether or not the requests succeed.
        	 MyGlobalApp.mFlightStatusRetrivealTimeStamp = System.currentTimeMillis();
        	 needUpdateotherFragment = true;
        	 flightStatusArrivalInProcess = true;
        	 flightStatusDepartureInProcess = true;
        	 // Both global lists are emptied and then replaced by new lists. Anything still
        	 // holding the old list objects sees them empty, and the status tasks fill the new
        	 // ones.
        	 MyGlobalApp.mArrivalFlightStatus.clear();//refresh it
    		 MyGlobalApp.mArrivalFlightStatus = new ArrayList<Flight_Status>();
    		 MyGlobalApp.mDestinationFlightStatus.clear();//refresh it
    		 MyGlobalApp.mDestinationFlightStatus = new ArrayList<Flight_Status>();
    		 mGetFlightStatusTask mGetDeparture = new mGetFlightStatusTask();                             
    		 // The second execute argument tells each task its direction. The departure and
    		 // arrival tasks run independently, and each redraws the tables when it finishes.
    		 mGetDeparture.execute(String.format(Locale.US, "https://api.flightstats.com/flex/flightstatus/rest/v2/json/airport/status/%s/dep/%d/%d/%d/%d?appId=%s&appKey=%s&utc=true&numHours=6&maxFlights=15",MyGlobalApp.APP_SELECTED_AIRPORT_CODE,year,month,day,hour,MyGlobalApp.FLIGHT_APP_ID,MyGlobalApp.FLIGHT_APP_KEY),"dep");
		     mGetFlightStatusTask mGetArrival = new mGetFlightStatusTask();                             
		     mGetArrival.execute(String.format(Locale.US, "https://api.flightstats.com/flex/flightstatus/rest/v2/json/airport/status/%s/arr/%d/%d/%d/%d?appId=%s&appKey=%s&utc=true&numHours=6&maxFlights=15",MyGlobalApp.APP_SELECTED_AIRPORT_CODE,year2,month2,day2,hour2,MyGlobalApp.FLIGHT_APP_ID,MyGlobalApp.FLIGHT_APP_KEY),"arr");  		            		 	
		    
         }
    } 
}
