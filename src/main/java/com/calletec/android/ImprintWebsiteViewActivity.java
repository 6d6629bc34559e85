/*
 * Shows one accessory item in a WebView placed inside a right-side menu drawer, and lets the user
 * share the item's downloaded image or PDF files through a chooser. onCreate reads the accessory
 * and its options from the intent extras, wires the header buttons and configures the WebView.
 * Items titled "Online" or "PDF" load their URL at once; any other item first runs
 * mImageSearchTask, which sets the initial zoom and then loads the URL or the raw HTML.
 * AccessoryWebViewClient sends mailto, tel, sms, WhatsApp and PDF links to other apps. The send
 * button downloads files on a worker thread and then posts mSendingEmailUpdateTask to the
 * main-thread handler, which builds the share intent.
 */
package com.calletec.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONObject;

/**
 * Accesory Display
 */
public class ImprintWebsiteViewActivity extends Activity implements GestureDetector.OnGestureListener {
	
	/**
	 * Built from the intent extras in onCreate. It supplies the title, URL, subtitle and width,
	 * and it holds the physical path of a downloaded single image, which mSendingEmailUpdateTask
	 * later attaches.
	 */
	private ImprintAccessory myImprintAccessory;
	/**
	 * Public so other code can reach the drawer. onResume sets its menu size to 0 when the drawer
	 * is disabled.
	 */
	public MenuDrawer mDrawer;
	private ListView mDrawerListView;
		
	private TextView accessoryTitleTextView;
	private WebView myWebsiteView;
	private RelativeLayout websiteHeaderView;

    private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Set only when a tracking id resource exists and passes the checks in onCreate. Every
	 * mTracker call tests this flag first, because mTracker stays null otherwise.
	 */
	private boolean mEnableGoogleAnalytics = false;
	private Tracker mTracker = null;	
	/**
	 * Read from the extra "DisableMenuDrawerAndHide" and applied in onResume.
	 */
	boolean mDisableMenuDrawer = false;
	
	boolean mIsStickyHeader = false;	
	LinearLayout mBannerBottomPanel;

	RelativeLayout mStickyHeaderLayout;
	ImageView mStickyHeaderSearch;
	ImageView mStickyDrawermenuToggle;
	ImageView mSkickyLogoImageView;
	
	/**
	 * Read from the extras. When true, the back key and the left-to-right fling set RESULT_OK
	 * before finishing.
	 */
	boolean IsFromMapListView = false;
	
	LayoutInflater mInfoPagesInflater;				
	ProgressBar mProgressbar;
	/**
	 * Created on the main thread in onCreate, so the runnables posted to it from worker threads
	 * run on the UI thread. The WebView client also reschedules mResourceFinishLoaded on it.
	 */
	private Handler mInfoPagesDataHandler;
	
	/**
	 * Overwritten in onCreate from R.string.Language. The share task compares it with "english" to
	 * choose the message language.
	 */
	String mLanguageCode = "English";
	/**
	 * Charset that URLDecoder uses to decode the file URLs. It keeps this default unless an
	 * encodeCharsetName string resource exists.
	 */
	private String mEncodeCharsetName = "Latin-1";
    /**
     * MIME type given to shared image files. It is replaced in onCreate from the ShareMimeType
     * resource.
     */
    String mShareMimeType = "image/*";

	/**
	 * These three flags are read from bool resources in onCreate. They keep these defaults if the
	 * lookup throws.
	 */
	private boolean mIsDrawableTop = true;
	private boolean mIsDrawableLeft = false;
	private boolean mHasWhiteButtonSet = false;

    DrawerListAdapter mDrawerListViewArrayAdapter;
	/**
	 * Taken from the extra "WebFileURLList"; when it is null the send button stays hidden. A list
	 * of exactly two entries is a single image: the first entry is the file URL and the second is
	 * passed on as the file-name argument. A list of any other size holds one file URL per entry.
	 */
	private ArrayList<String> mWebFileURLList;
	private ImageView mSndEmail;
	private ImageView mBackButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Fullscreen in landscape only. onConfigurationChanged applies the same rule again.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

		// The content layout is set through the drawer, so the drawer must be attached before any
		// findViewById call below can find views.
		mDrawer = MenuDrawer.attach(this, Position.RIGHT);
		mDrawer.setDropShadowEnabled(false);
		mDrawer.setMenuView(R.layout.menu_drawer); // The drawer menu layout reference
		mDrawer.setContentView(R.layout.website_view);	
		
		mInfoPagesDataHandler = new Handler(); 
		
		// Analytics is turned on only when the resource id is positive and its string is non-empty
		// and is not the literal default id tested on the next line.
		int google_tracker_id = IP_Methods.getResId(this, "string", "ga_trackingId");
		if (google_tracker_id > 0) {
			String ga_trackingId = getApplication().getResources().getString(google_tracker_id);
		    if (ga_trackingId != null && ga_trackingId.length() > 0 && !ga_trackingId.equalsIgnoreCase("UA-00000000-0")) {
		    	mEnableGoogleAnalytics = true;
		    	mTracker = ((MyGlobalApp) getApplication()).getTracker(MyGlobalApp.TrackerName.APP_TRACKER);
		    }
		}

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		mLanguageCode = getApplicationContext().getString(R.string.Language);
        mShareMimeType = getResources().getString(IP_Methods.getResId(ImprintWebsiteViewActivity.this, "string", "ShareMimeType"));

		// If the resource is absent, the charset keeps its field default.
		int encodeCharsetName_res_id = IP_Methods.getResId(this, "string", "encodeCharsetName");
		if (encodeCharsetName_res_id > 0) {
			mEncodeCharsetName = getApplicationContext().getString(encodeCharsetName_res_id);
		}
				
		mInfoPagesInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		// Lifts every StrictMode thread check for this thread, so disk or network calls made on
		// the main thread do not trigger StrictMode penalties.
		if (android.os.Build.VERSION.SDK_INT > 9) {
	      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	      StrictMode.setThreadPolicy(policy);
	    }			
		
		/**
		 * Custom User drawer menu
		 */
		mDrawerListView = (ListView) findViewById(R.id.drawer_listView);		
		
		// The adapter is both the list's data source and its click listener, and it receives the
		// drawer so it can act on it.
		mDrawerListViewArrayAdapter = new DrawerListAdapter(ImprintWebsiteViewActivity.this, mDrawer);
		mDrawerListView.setOnItemClickListener(mDrawerListViewArrayAdapter);
		mDrawerListView.setAdapter(mDrawerListViewArrayAdapter);	

		mDrawerListView.setOnScrollListener(new AbsListView.OnScrollListener() {
	        @Override
	        public void onScrollStateChanged(AbsListView listView, int scrollState) {
	        }

	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	        }
	    });

		mProgressbar = findViewById(R.id.progressbar_large);	
		
		// The spinner is visible from the start. It is hidden by onPageFinished, by
		// mResourceFinishLoaded five seconds after the last resource loads, or after the share
		// chooser opens.
		mProgressbar.setVisibility(View.VISIBLE);
		mBannerBottomPanel = findViewById(R.id.banner_bottom_panel);		
		
		mStickyHeaderLayout = findViewById(R.id.StickyheaderLayout);	
		
		// An unparsable color string is ignored, and the header keeps the color from its layout.
		if (MyGlobalApp.SETTING_HEADER_BG_COLOR != null && MyGlobalApp.SETTING_HEADER_BG_COLOR.length() > 0) {
			try {	
				mStickyHeaderLayout.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_HEADER_BG_COLOR));
			} catch (Exception  ed) {	
			}
		}
		
		mStickyHeaderSearch = findViewById(R.id.StickyimageViewSearch);	

		mSkickyLogoImageView = findViewById(R.id.StickyimageViewLogo);
		// The logo returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP removes the activities stacked
		// above an existing MainActivity, this one included.
		mSkickyLogoImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {								
				if (mEnableGoogleAnalytics){				
		    		mTracker.send(new HitBuilders.EventBuilder()
	                .setCategory("Header Logo")
	                .setAction("Click")
	                .setLabel("")
	                .build());
				}
				mProgressbar.setVisibility(View.INVISIBLE);
	    		Intent intent=new Intent(ImprintWebsiteViewActivity.this, MainActivity.class);	    			    		
	    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(intent);
			}
		});
		mStickyDrawermenuToggle = findViewById(R.id.StickyimageViewMenu);
		mStickyDrawermenuToggle.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				mDrawer.openMenu();							
			}
		});
		
		// Blanks the page and stops loading before finishing, the same steps as the back key and
		// the fling. Unlike those, it never sets a result.
		mBackButton = findViewById(R.id.website_back);
		mBackButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {						
            	if (mEnableGoogleAnalytics){	
		    		mTracker.send(new HitBuilders.EventBuilder()
	                .setCategory("Button Category")
	                .setAction("Click")
	                .setLabel("Go Back")
	                .build());
				}		
            	
            	mProgressbar.setVisibility(View.INVISIBLE);
        		
        		myWebsiteView.loadUrl("about:blank");
        		myWebsiteView.stopLoading();
        		finish();
            }
        });

		// Callers must start this activity with extras, because the bundle is used below without a
		// null check.
		Bundle extras = getIntent().getExtras();			
		
		myImprintAccessory = ImprintAccessory.fromBundle(extras);
		mWebFileURLList = extras.getStringArrayList("WebFileURLList");
		
		IsFromMapListView = extras.getBoolean("IsFromMapListView", false);	
		mDisableMenuDrawer = extras.getBoolean("DisableMenuDrawerAndHide", false);
		// All three lookups share one try block, so a failure in an earlier lookup leaves the
		// later flags at their defaults.
		try {
			mIsDrawableTop = getResources().getBoolean(IP_Methods.getResId(ImprintWebsiteViewActivity.this, "bool", "isHeaderDrawableTop"));
			mIsDrawableLeft = getResources().getBoolean(IP_Methods.getResId(ImprintWebsiteViewActivity.this, "bool", "isHeaderDrawableLeft"));
			mHasWhiteButtonSet = getResources().getBoolean(IP_Methods.getResId(ImprintWebsiteViewActivity.this, "bool", "hasWhiteButtonSet"));
		} catch (Exception ed) {
		}
						
		// The detector receives only the touches that reach onTouchEvent, and it calls back the
		// gesture methods of this class.
		mGestureDetector = new GestureDetector(ImprintWebsiteViewActivity.this,this);
		
        String accssoryUrl = myImprintAccessory.getAccssoryUrl();
        String accessoryTitle = myImprintAccessory.getTitle();
        String accessoryDesc = myImprintAccessory.getSubTitle();
        // A positive width is passed to mImageSearchTask as a digit string, so the task skips
        // measuring the image.
        int widthPx = myImprintAccessory.getWidth();
        
        websiteHeaderView = findViewById(R.id.website_headerview); 
        
        if (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length() > 0) {
        	try {
        		websiteHeaderView.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
			} catch (Exception ed) {	
			}
		}
                
        accessoryTitleTextView = findViewById(R.id.websiteview_title);
               
        accessoryTitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

        myWebsiteView = findViewById(R.id.websiteview_webview);
        // JavaScript and DOM storage are on, and the page is fitted with wide viewport and
        // overview mode, with pinch zoom controls.
        myWebsiteView.getSettings().setJavaScriptEnabled(true);
        myWebsiteView.getSettings().setDomStorageEnabled(true);
        myWebsiteView.getSettings().setUseWideViewPort(true);
        myWebsiteView.getSettings().setLoadWithOverviewMode(true);        
        myWebsiteView.getSettings().setLoadsImagesAutomatically(true);
        myWebsiteView.getSettings().setBuiltInZoomControls(true); 
        // JELLY_BEAN, KITKAT and HONEYCOMB are the class constants 16, 19 and 11, which are
        // compared with SDK_INT.
        if(Build.VERSION.SDK_INT >= JELLY_BEAN) {
        	myWebsiteView.getSettings().setAllowFileAccessFromFileURLs(false);	// the bundled PDF page only links the PDF
        	myWebsiteView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // Plugin state is set only below API 19.
        if (Build.VERSION.SDK_INT < KITKAT) {
            myWebsiteView.getSettings().setPluginState(WebSettings.PluginState.ON);        
        }
        
        // A hardware layer is used from API 19 and a software layer on API 11 to 18. Below API 11
        // neither is set, because setLayerType starts at API 11.
        if(Build.VERSION.SDK_INT >= KITKAT) {
            myWebsiteView.setLayerType( View.LAYER_TYPE_HARDWARE, null );}
        else if (Build.VERSION.SDK_INT >= HONEYCOMB) {
            myWebsiteView.setLayerType( View.LAYER_TYPE_SOFTWARE, null );}
                
        myWebsiteView.setWebChromeClient(new WebChromeClient()); 
        // Every link the page follows goes through
        // AccessoryWebViewClient.shouldOverrideUrlLoading.
        myWebsiteView.setWebViewClient(new AccessoryWebViewClient());

		mSndEmail = findViewById(R.id.send_email);
        mSndEmail.setVisibility(View.INVISIBLE);

        // The button shows only when there are files to share. The title branch further down may
        // change its visibility again.
        if (mWebFileURLList != null) {
			mSndEmail.setVisibility(View.VISIBLE);
		}
		
		mSndEmail.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {						
            	if (mEnableGoogleAnalytics){	
		    		mTracker.send(new HitBuilders.EventBuilder()
	                .setCategory("Button Category")
	                .setAction("Click")
	                .setLabel("Send Email")
	                .build());
				}	
            	
            	// With the permission already granted, the downloads start on a worker thread.
            	// Otherwise both branches make the same request with code 42, and
            	// onRequestPermissionsResult repeats the download once the permission is granted.
            	int permissionCheck = ContextCompat.checkSelfPermission(ImprintWebsiteViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (permissionCheck == PackageManager.PERMISSION_GRANTED) {				
			        if (mWebFileURLList != null) {
					    Thread newThread = new Thread() {
					    	
			            	@Override
					        public void run() {
					            try {		
					            	// Views may only be touched on the UI thread, so the spinner
					            	// is shown through runOnUiThread.
					            	runOnUiThread(new Runnable() {
					            		public void run() {
					            			mProgressbar.setVisibility(View.VISIBLE);
					            		}
					            	});
									
									// Two entries mean one image, named after the title with its
									// spaces removed and in lower case. The extension is .jpg only
									// when the decoded file URL ends in .jpg. For example, title
									// "Price List" with a URL ending "menu.JPG" gives
									// "pricelist.jpg"; a URL ending ".gif" gives "pricelist.png".
									if (mWebFileURLList.size() == 2) {
										String mFileURL = URLDecoder.decode(mWebFileURLList.get(0), mEncodeCharsetName);
										String mFileNameURL = URLDecoder.decode(mWebFileURLList.get(1), mEncodeCharsetName);
										
										String mPlainFilename = myImprintAccessory.getTitle().replaceAll(" ", "").toLowerCase(Locale.getDefault()) + ".png";
										if (mFileURL.toLowerCase(Locale.getDefault()).endsWith(".jpg")) {
											mPlainFilename = myImprintAccessory.getTitle().replaceAll(" ", "").toLowerCase(Locale.getDefault()) + ".jpg";
										}
										
										// Stores the full path so mSendingEmailUpdateTask can
										// attach the same file.
										myImprintAccessory.setPhysicalPath(MyGlobalApp.mFilePhysicalDir + "/" + mPlainFilename);
										ImprintAccessory.DownloadImage(mFileURL, mFileNameURL, mPlainFilename, MyGlobalApp.mFilePhysicalDir);
									} else {					
										// Each file is named after the text that follows the last
										// '/' of its decoded URL. For "a/b/c.png", lastIndexOf
										// returns 3 and the name is "c.png"; with no slash, -1 + 1
										// gives 0 and the whole string is kept. The download
										// itself receives the undecoded entry.
										for(int z=0; z < mWebFileURLList.size(); z++) {				
											String mFileNameURL = URLDecoder.decode(mWebFileURLList.get(z), mEncodeCharsetName);			
											int lastIndex = mFileNameURL.lastIndexOf("/") + 1;
											if (lastIndex < 0)
												lastIndex = 0;

											String mPlainFilename = mFileNameURL.substring(lastIndex);										
											ImprintAccessory.DownloadImage(mWebFileURLList.get(z), mPlainFilename, MyGlobalApp.mFilePhysicalDir);
										}
									}	
									
									// Runs only after every download call has returned. Any
									// exception skips the post, so the chooser never opens and the
									// spinner stays visible.
									mInfoPagesDataHandler.post(mSendingEmailUpdateTask);
					            } catch (Exception e) { }
					        }
					    };	
					    newThread.start();
			        }
				} else if (!ActivityCompat.shouldShowRequestPermissionRationale(ImprintWebsiteViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							        
					ActivityCompat.requestPermissions(ImprintWebsiteViewActivity.this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE);					           
			    } else {
			        ActivityCompat.requestPermissions(ImprintWebsiteViewActivity.this, 
									          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},	
									          MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE);					       
			    }
				
            }
        });	
		
		// The comparison ignores case. "PDF" shows the send button and the fixed title "PDF";
		// "Online" hides the button and shows the subtitle instead.
		if (accessoryTitle.equalsIgnoreCase("Online") || accessoryTitle.equalsIgnoreCase("PDF")) {
        	
        	if (accessoryTitle.equalsIgnoreCase("PDF")) {
        		mSndEmail.setVisibility(View.VISIBLE);
        		accessoryTitleTextView.setText("PDF");
        	} else {
        		mSndEmail.setVisibility(View.GONE);
        		accessoryTitleTextView.setText(accessoryDesc);
        	}
        	
        	setTitle("Online View");
			
			String webUrl = accssoryUrl;		
			// An empty URL returns here, before the portrait lock at the end of onCreate.
			if (webUrl == null || webUrl.length() == 0) {
				return; 
			} 

			if (!webUrl.startsWith("https://") && !webUrl.startsWith("http://")) {
				webUrl = String.format(java.util.Locale.getDefault(), "http://%s", webUrl);
			}

			final String finalWebUrl = webUrl;
			
			// onCreate already runs on the UI thread, so runOnUiThread runs this load at once.
			runOnUiThread(new Runnable() {
                public void run() {
                	myWebsiteView.loadUrl(finalWebUrl);
                }
            });
			
		} else {
			
			accessoryTitleTextView.setText(accessoryTitle);
			setTitle(accessoryTitle);
			        
	        // The task receives either the known width as digits or the subtitle, which it treats
	        // as the image to measure.
	        if (widthPx > 0) {
	        	mImageSearchTask mDownload = new mImageSearchTask();
	        	mDownload.execute(new String[] {widthPx + ""});
	        } else {
	        	mImageSearchTask mDownload = new mImageSearchTask();
	        	mDownload.execute(new String[] {accessoryDesc});
	        }
		}
		// Locks the screen to portrait. onConfigurationChanged locks it again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	 @Override
	 protected void onStart() {
	    super.onStart();	   
	    // Paired with reportActivityStop in onStop, under the same flag.
	    if (mEnableGoogleAnalytics){	
	    	GoogleAnalytics.getInstance(this).reportActivityStart(this);
	    }	    
	}
			
	/**
	 * Decides, for each URL the page navigates to, whether another app handles it or the WebView
	 * loads it. Every branch except pinterest: links returns true, so the WebView never follows a
	 * link on its own.
	 */
	private class AccessoryWebViewClient extends WebViewClient {
		@Override
	    	public boolean shouldOverrideUrlLoading(final WebView view, String strURI) {			
	    		// Parses the mailto link by hand. Text before '?' is the address. subject=, to=,
	    		// cc= and body= are each read up to the next '&' or to the end, and none of them
	    		// is URL-decoded. For example, "mailto:a@b?subject=Hi&body=Yo" gives the address
	    		// "a@b", subject "Hi" and body "Yo". Without a '?', the whole rest of the link is
	    		// the address.
	    		if(strURI.startsWith("mailto:")) {							
	    			
	    			String emailsignature;
	    			
	    			// One fixed package name gets a fixed signature text. Every other app signs
	    			// with its app_pub_name string.
	    			if (getPackageName().equalsIgnoreCase("com.essentialgay.www")) {
	    				emailsignature = String.format("\n\n\n\n\nSent from directoryapp.example\nLook For Special Offers\n\n\n\n\nPlease Review Our Company at listings.example");    				
	    			} else {    				
	    				emailsignature = String.format("\n\n\n\n\nSent from %s Mobile App", getApplicationContext().getString(R.string.app_pub_name));
	    			}			
	    			
	    			String EmailUri = strURI.replaceFirst("mailto:", "");			
					
					String selUrl = "", address = "", subject = "", body = "", cc = "";
					int iPos = EmailUri.indexOf("?");
					if (iPos >= 0) {
						selUrl = EmailUri.substring(0, iPos);
						
						if (EmailUri.contains("subject=")) {
							iPos = EmailUri.indexOf("subject=") + "subject=".length();
							int iPosEnd = EmailUri.indexOf("&",iPos);						
							if (-1 != iPosEnd)
								subject = EmailUri.substring(iPos, iPosEnd);
							else
								subject = EmailUri.substring(iPos, EmailUri.length());						
						}
						
						// A to= value replaces the address taken from before the '?'.
						if (EmailUri.contains("to=")) {
							iPos = EmailUri.indexOf("to=") + "to=".length();
							int iPosEnd = EmailUri.indexOf("&",iPos);						
							if (-1 != iPosEnd)
								selUrl = EmailUri.substring(iPos, iPosEnd);
							else
								selUrl = EmailUri.substring(iPos, EmailUri.length());						
						}			
		
						if (EmailUri.contains("cc=")) {
							iPos = EmailUri.indexOf("cc=") + "cc=".length();
							int iPosEnd = EmailUri.indexOf("&",iPos);						
							if (-1 != iPosEnd)
								cc = EmailUri.substring(iPos, iPosEnd);
							else
								cc = EmailUri.substring(iPos, EmailUri.length());
						}			
						
						if (EmailUri.contains("body=")) {
							iPos = EmailUri.indexOf("body=") + "body=".length();
							int iPosEnd = EmailUri.indexOf("&",iPos);						
							if (-1 != iPosEnd)
								body = EmailUri.substring(iPos, iPosEnd);
							else
								body = EmailUri.substring(iPos, EmailUri.length());
						}	
						
					} else {
						address = EmailUri;
					}
					
					if (selUrl != null && selUrl.length() > 0)
						address = selUrl;
					
		    		// The subject always begins with START_SEARCH_LOCATION. "Hi" becomes
		    		// "<location>: Hi", and an empty subject becomes the location alone.
		    		if (subject != null && subject.length() > 0)
		    			subject = String.format("%s: %s", MyGlobalApp.START_SEARCH_LOCATION, subject);
		    		else
		    			subject = MyGlobalApp.START_SEARCH_LOCATION;

					// The body begins with the device name line and the "Android SDK" line from
					// the helpers below, then the original body or a prompt text, then the
					// signature.
					if (body != null && body.length() > 0)
		    			body = String.format("%s\n%s\n\n%s%s", getDeviceName(), getAndroidVersion(), body, emailsignature);
					else
		        	    body = String.format("%s\n%s\n\nEnter your Question, Enquiry or Feedback below:%s", getDeviceName(), getAndroidVersion(), emailsignature);    			
		    		
		    		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    	    // The message/rfc822 type limits the chooser to apps that accept email
		    	    // messages.
		    	    emailIntent.setType("message/rfc822");		    	  
		    	    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{address});
		    	    
		    	    if (cc != null && cc.length() > 0)
		    	    	emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{cc});
		    	       		    	    		    	    		    	    
		    	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		    	    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

		    	    startActivity(Intent.createChooser(emailIntent, "Send Email")); 
		    	    
		    	    // Logs the email action after the chooser is launched. With a logger URL set,
		    	    // a JSON event is added to the shared Log_Event_List and passed to
		    	    // logDailyViewEvents; otherwise LogEvent.log is called. The ipAddress field
		    	    // carries the ANDROID_ID value, and any failure is ignored.
		    	    try {
   						String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);  
   						if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
   							JSONObject myLogEventObj = new JSONObject();
   							myLogEventObj.put("eventType", 7);
   							myLogEventObj.put("eventTime", System.currentTimeMillis() / 1000L);	
   							myLogEventObj.put("ipAddress", device_id);
   							myLogEventObj.put("sectionID", 0);
   							myLogEventObj.put("data1", 0);
   							myLogEventObj.put("data2", 15);
   							myLogEventObj.put("data3", address);
   							myLogEventObj.put("status", 0);
   							myLogEventObj.put("view", 21);
   							myLogEventObj.put("appid", MyGlobalApp.APP_ID);	 							
   							myLogEventObj.put("pubid", MyGlobalApp.PUB_ID);
   							MyGlobalApp.Log_Event_List.put(myLogEventObj);

   							MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ImprintWebsiteViewActivity.this);	
   						} else {
   							LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "15", "0", address);
   						}	
   					} catch (Exception ed) {}	
		    	    // Returning true stops the WebView from trying to open the mailto link itself.
		    	    return true;
    	    		
	    		} else if (strURI.toLowerCase().startsWith("tel:")) {
					try {
						
						// tel: and sms: links open in an external app through ACTION_VIEW. If
						// starting that app throws, the WebView loads the link instead.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strURI)));
						return true;
						
					} catch (Exception e) {
						view.loadUrl(strURI);
		            	return true;
					}					
				}  else if (strURI.toLowerCase().startsWith("sms:")) {
					try {
						
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strURI)));
						return true;
						
					} catch (Exception e) {
						view.loadUrl(strURI);
		            	return true;
					}					
				} else if (strURI.toLowerCase().startsWith("pinterest:")) {
					// Returning false lets the WebView handle pinterest: links with its default
					// behavior.
					return false;
				} else if (strURI.toLowerCase().startsWith("whatsapp:")) {					
					// The link goes to WhatsApp only when it is installed. True is returned either
					// way, so the WebView never loads the link.
					if(MyGlobalApp.appInstalledOrNot("com.whatsapp")) {
						try {							
							final Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURI));
							sendIntent.setPackage("com.whatsapp");
							startActivity(sendIntent);							
						} catch (ActivityNotFoundException ex) {
						}
					}
					return true;
				} else {
					
					// Any URL containing ".pdf" anywhere, in any case and even inside a query
					// string, is first offered to a PDF viewer app.
					if (strURI.toLowerCase().contains(".pdf")) {				
					    	Intent intent = new Intent(Intent.ACTION_VIEW);
					    	intent.setDataAndType(Uri.parse(strURI), "application/pdf");
					    	try {						        	
					            view.getContext().startActivity(intent); 
					            return true;
								
							} catch(Exception e) {
								
								// No PDF viewer installed: fall back to the bundled web viewer
								Uri path = Uri.parse(strURI);
							    FileOutputStream fOut = null;
							    InputStream inputStream = null;
					            try {
					                inputStream = getAssets().open("pdfviewer/index.html");
					                String text = IP_Methods.convertStreamToString(inputStream, MyGlobalApp.ENCODING_CHARSET);
					                if (text.contains("THE_FILE")) {					                   
					                   	String file = text.replace("THE_FILE", escapeForPage(path.toString()));
					                   	fOut = openFileOutput("index.html", MODE_PRIVATE);
					                   	fOut.write(file.getBytes());
					                   	fOut.close();
									   	view.loadUrl("file://" + getFilesDir() + "/index.html");									                   	
									   	return true;	
					                }
					            } catch (Exception eQ) {
					                try {
					                    if(inputStream!=null)
					                    	inputStream.close();
					                    if(fOut!=null) {
					                    	fOut.close();
					                    }
					                } catch (Exception eC) {
					                    
					                }
					            }
					            
							}
					    }   						
				}
				// All other links load in this same WebView.
				view.loadUrl(strURI);
				return true;
	    	}
	    	
	    	@Override
		    public void onPageFinished(WebView view, String url) {
		        super.onPageFinished(view, url);
		        mProgressbar.setVisibility(View.INVISIBLE);		        		       
		        
		    }
	    	
	    	@Override
	        public void onLoadResource (WebView view, String url) {
	    	    super.onLoadResource(view, url);	
	    	    
	    	    // Debounces the spinner. Each resource cancels the pending hide and schedules it
	    	    // 5000 ms later, so the spinner disappears five seconds after the last resource
	    	    // even if the page never finishes.
	    	    mInfoPagesDataHandler.removeCallbacks(mResourceFinishLoaded);
				mInfoPagesDataHandler.postDelayed(mResourceFinishLoaded, 5000);
				mProgressbar.setVisibility(View.VISIBLE);	
	    	}
	    	
	    	@Override
	    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {			    	    
	    		// Load errors are only logged, and the spinner logic is unchanged.
	    		Log.e("onReceivedError ====== ", description);			    	   			    	
	    	}
	} 
	
	/**
	 * Posted with a delay by onLoadResource. It only hides the spinner.
	 */
	final Runnable mResourceFinishLoaded = new Runnable() {
		public void run() {				
			mProgressbar.setVisibility(View.INVISIBLE);					
        }
	};
	
	/**
	 * Runs on the main thread once the worker thread finishes downloading. It rebuilds the list of
	 * local file paths, builds the subject and text, and opens a share chooser with the files
	 * attached.
	 */
	private Runnable mSendingEmailUpdateTask = new Runnable() {
    	public void run() {

    		mSndEmail.setVisibility(View.VISIBLE);
    		
    	    ArrayList<String> multiplefile = new ArrayList<String>();	
    	    
    	    String mTitle = "";
    	    try {      		
    	    	
    	    	if (mWebFileURLList != null) {
    				// Two entries reuse the path stored during the download. Other sizes rebuild
    				// each path with the same last-slash rule the download loop used, so both
    				// places must keep naming files the same way.
    				if (mWebFileURLList.size() == 2) {
    					multiplefile.add(myImprintAccessory.getPhysicalPath());						
    				} else  {
    					for(int z=0; z < mWebFileURLList.size(); z++) {		
    						String mFileNameURL = URLDecoder.decode(mWebFileURLList.get(z), mEncodeCharsetName);			
    						int lastIndex = mFileNameURL.lastIndexOf("/") + 1;
							if (lastIndex < 0)
								lastIndex = 0;
							
							String mPlainFilename = mFileNameURL.substring(lastIndex);						
    						multiplefile.add(MyGlobalApp.mFilePhysicalDir + "/" + mPlainFilename);
    					}
    				}
    	    	}
    	    				    	
    	    	// The subject prefix is "PDF View" for PDF items and "<title> View" otherwise.
    	    	if (myImprintAccessory.getTitle().equalsIgnoreCase("PDF")) {
        	    	mTitle = "PDF View";
        	    } else {
        	    	mTitle = myImprintAccessory.getTitle() + " View";  
        	    }     	    	
    	    } catch(Exception ex) {
    	    	ex.printStackTrace();
    	    }				
    		
    		String subject;
            String text;
            String strTitle;
                        
            // English builds the subject and text from the app name, with one fixed package name
            // getting its own wording. Any other language uses fixed Spanish strings.
            if (mLanguageCode.equalsIgnoreCase("english")) {
            	if (getPackageName().equalsIgnoreCase("au.com.localdirectories.www"))  {
            		subject = mTitle + " Info sourced from AreaFinder Mobile App";
            		text = Html.fromHtml((myImprintAccessory.getTitle().equalsIgnoreCase("PDF") ? "PDF attached" : myImprintAccessory.getTitle() + " View attached") + "<p><p><p><p><p><p> Info sourced from AreaFinder Mobile App." + " to download go to: http://www.areafinder.example/about-us/mobile").toString();
            		strTitle = "Sending " + myImprintAccessory.getTitle();            		
            	} else {
            		subject = mTitle + " sourced from " + getApplicationContext().getString(R.string.app_pub_name)+ " Mobile App";
            		text = Html.fromHtml((myImprintAccessory.getTitle().equalsIgnoreCase("PDF") ? "PDF attached" : myImprintAccessory.getTitle() + " View attached") + "<p><p><p><p><p><p> Info sourced from " + getApplicationContext().getString(R.string.app_pub_name)+ " Mobile App.").toString();
            		strTitle = "Sending " + myImprintAccessory.getTitle();
            	}            	
            } else {
            	subject = "Ver " + myImprintAccessory.getTitle();
            	text = "Ver " + myImprintAccessory.getTitle() + " adjunta";
            	strTitle = "Enviando " + myImprintAccessory.getTitle();
            }

            Intent shareIntent = null;
            // More than one file needs ACTION_SEND_MULTIPLE, because only that action takes a list
            // in EXTRA_STREAM.
            if (multiplefile.size() > 1)
            	shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            else 
            	shareIntent = new Intent(Intent.ACTION_SEND);           

            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Empty recipient lists leave the addresses for the user to fill in.
            shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
            shareIntent.putExtra(Intent.EXTRA_CC, new String[]{});   
                                                
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
           
            if (myImprintAccessory.getTitle().equalsIgnoreCase("PDF")) {    
            	shareIntent.setType("application/pdf");
                
                Uri myURI = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                	myURI = FileProvider.getUriForFile(
                    	ImprintWebsiteViewActivity.this,
                        getApplicationContext().getPackageName() + ".fileprovider",
                        new File(multiplefile.get(0)));
                } else {
                	myURI = Uri.parse("file://" + multiplefile.get(0));
                }
            	shareIntent.setClipData(ClipData.newRawUri("", myURI));
                shareIntent.putExtra(Intent.EXTRA_STREAM, myURI);

            } else if (multiplefile.size() == 1) {
            	Uri myURI = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                	myURI = FileProvider.getUriForFile(
                    	ImprintWebsiteViewActivity.this,
                        getApplicationContext().getPackageName() + ".fileprovider",
                        new File(multiplefile.get(0)));
                } else {
                	myURI = Uri.fromFile(new File(multiplefile.get(0)));
                }
            	
            	//Grant Permissions
            	List<ResolveInfo> resInfoList = getPackageManager()
                        .queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, myURI, Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
				
                Log.e("file root", MyGlobalApp.mFilePhysicalDir);
                shareIntent.setType(mShareMimeType);
                shareIntent.putExtra(Intent.EXTRA_STREAM, myURI);
                shareIntent.setClipData(ClipData.newRawUri("", myURI));
            } else if (multiplefile.size() > 1) {
            	// Each file gets its own URI and grants. The ClipData starts with the first URI
            	// and adds the rest, so receivers get the same URIs both through the clip data and
            	// through the EXTRA_STREAM list.
            	ArrayList<Uri> uris = new ArrayList<Uri>();
            	for (String file : multiplefile) {        				
            		File fileIn = new File(file);
            		Uri myURI = null;
	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {		                	
	                	myURI = FileProvider.getUriForFile(
	                    ImprintWebsiteViewActivity.this,
	                        getApplicationContext().getPackageName() + ".fileprovider",
	                        fileIn);
	                } else {
	                	myURI = Uri.fromFile(fileIn);
	                }
            		
            		//Grant Permissions
            		List<ResolveInfo> resInfoList = getPackageManager()
                            .queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, myURI, Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    uris.add(myURI);
                }           			
                shareIntent.setType(mShareMimeType);
                ClipData clipData = ClipData.newRawUri("", uris.get(0));
                
                for (int i = 1; i < uris.size(); i++) {
                	Uri myURI = uris.get(i);
                	ClipData.Item item = new ClipData.Item(myURI);
                	clipData.addItem (item);
                }
            	shareIntent.setClipData(clipData);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {
            	// With no files, only the subject and text are shared as plain text.
            	shareIntent.setType("text/plain");
            }

            // The spinner shown before the downloads is hidden once the chooser starts.
            startActivity(Intent.createChooser(shareIntent, strTitle));	
            mProgressbar.setVisibility(View.INVISIBLE);
            
            // Logs the share in the same way as the mailto branch, with "Send Email" as data3.
            try {
   				String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);  
   				if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
   					JSONObject myLogEventObj = new JSONObject();
   					myLogEventObj.put("eventType", 7);
   					myLogEventObj.put("eventTime", System.currentTimeMillis() / 1000L);	
   					myLogEventObj.put("ipAddress", device_id);
   					myLogEventObj.put("sectionID", 0);
   					myLogEventObj.put("data1", 0);
   					myLogEventObj.put("data2", 15);
   					myLogEventObj.put("data3", "Send Email");
   					myLogEventObj.put("status", 0);
   					myLogEventObj.put("view", 21);
   					myLogEventObj.put("appid", MyGlobalApp.APP_ID);	 							
   					myLogEventObj.put("pubid", MyGlobalApp.PUB_ID);
   					MyGlobalApp.Log_Event_List.put(myLogEventObj);

   					MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ImprintWebsiteViewActivity.this);	
   				} else {
   					LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "15", "0", "Send Email");
   				}	
   			} catch (Exception ed) {}
        }
    };
	
	/**
	 * Works out the page's initial zoom. doInBackground returns its digit-only input unchanged, or
	 * measures the image named by the subtitle off the main thread. onPostExecute then sets the
	 * scale and loads the content.
	 */
	private class mImageSearchTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
        	
        	String accessoryDesc = params[0];
        	// "^\\d+$" accepts only unsigned digits. A width given in onCreate is returned without
        	// any image request.
        	if (accessoryDesc.matches("^\\d+$")) {        		
        		return accessoryDesc;
        	} else {
        		int imgwidth = ImprintAccessory.getBitmapImageWidth(accessoryDesc);
        		return imgwidth + ""; 
        	}
        }

        @Override
        protected void onPostExecute(String result) {

    		DisplayMetrics displayMetrics = new DisplayMetrics();
    	    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    	    int screenWidth = displayMetrics.widthPixels;
    	    int imgwidth = Integer.parseInt(result);  	    

    	    if (imgwidth > 0) {
	    	    // Integer arithmetic runs before the float conversion. For a screen 1080 px wide
	    	    // and an image 1400 px wide, 108000 / 1400 gives 77, so the page starts at 77
	    	    // percent. A width of 0 or less falls back to 60 percent.
	    	    float scale = 100 * screenWidth / imgwidth;        	
	        	myWebsiteView.setInitialScale((int)scale);
    	    } else {
    	    	myWebsiteView.setInitialScale(60);
    	    }
    	    
    	    final String webURLorData = myImprintAccessory.getAccssoryUrl();
    	    if(!webURLorData.startsWith("https://") && !webURLorData.startsWith("http://")){   	    	    	

    	    	runOnUiThread(new Runnable() {
                    public void run() {
                    	
                    	myWebsiteView.loadDataWithBaseURL(null, webURLorData, "text/html", "UTF-8", null);
                    }
                });
    	    	
    	    } else {

    	    	runOnUiThread(new Runnable() {
                    public void run() {
                    	myWebsiteView.loadUrl(webURLorData);
                    }
                });
    	    }
    	}
    }
    
	@Override
    protected void onResume() {
        super.onResume();   

        // With the drawer disabled, the toggle is hidden and the menu size is set to 0, so the
        // drawer cannot show.
        if (mDisableMenuDrawer) {
        	mStickyDrawermenuToggle.setVisibility(View.GONE);
        	mDrawer.setMenuSize(0);
        } else 
        	mStickyDrawermenuToggle.setVisibility(View.VISIBLE);            		
        
    	// Sends an app-view event only when a tracking domain is configured.
    	if (MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {

    		LorbelixTracker myLorbelixTracker = Lorbelix.getInstance(this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
	
    		LorbelixEvent myEvent = new LorbelixEvent("appview");
        	myEvent.setEventProperty("view", "ImprintWebsiteViewActivity");
        	myEvent.setEventProperty("title", "Imprint Website View Activity");
        	myEvent.setEventProperty("domain", "directoryapp.example");
        	myEvent.setEventProperty("version", "android");              	
        	myLorbelixTracker.trackEvent(myEvent);
    	}
    	
    	// The logo is re-applied on each resume, so changed logo settings take effect when the
    	// user returns.
    	rebrandAppLogo();
    	
    	myWebsiteView.onResume();   	
		
        try {
        	// Copies the shared drawer arrays into lists so entries can be added or removed, then
        	// writes the lists back to the global fields used by the adapter.
        	List<Integer> listmodelIcon = new ArrayList<>( Arrays.asList(MyGlobalApp.mDrawerImageIcons));
        	List<String> listmodel = new ArrayList<> (Arrays.asList(MyGlobalApp.mDrawerItems));
        	
        	// A logged-in user with a positive business id gets a blank separator entry with icon
        	// 0, then "Admin", added once. Otherwise, if "Admin" is present, the last two entries
        	// are removed, on the assumption that they are the pair added here.
        	if (MyGlobalApp.mLoginGlobalUser.getBusinessID() > 0) {
        		if (!listmodel.contains("Admin")) {
        			listmodel.add(""); 
        			listmodelIcon.add(0);
        			
        			listmodel.add("Admin");
        			listmodelIcon.add(R.drawable.slide_menu_admin);
        			
        			MyGlobalApp.mDrawerItems = listmodel.toArray(new String[0]);
    				MyGlobalApp.mDrawerImageIcons = listmodelIcon.toArray(new Integer[0]);
        		}				
			} else {
				if (listmodel.contains("Admin")) {
					listmodel.remove(listmodel.size()-1);
        			listmodelIcon.remove(listmodelIcon.size()-1);
        			listmodel.remove(listmodel.size()-1);
        			listmodelIcon.remove(listmodelIcon.size()-1);
        			
        			MyGlobalApp.mDrawerItems = listmodel.toArray(new String[0]);
    				MyGlobalApp.mDrawerImageIcons = listmodelIcon.toArray(new Integer[0]);
        		}				
			}	
			
       		Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "ImprintWebsiteViewActivity");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
       		
   		    if (mEnableGoogleAnalytics) {
   		    	mTracker.setScreenName("ImprintWebsiteViewActivity");
   		    	mTracker.send(new HitBuilders.ScreenViewBuilder().build());
   		    }
   		    
        } catch (Exception e) {
        	e.printStackTrace();
        } 
        
        // Refreshes the drawer list after the shared arrays may have changed.
        mDrawerListViewArrayAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onPause() {    	
        super.onPause();  
        // Pauses the WebView together with the activity. onResume resumes it.
        myWebsiteView.onPause();    	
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
    		// Deletes every file in the download directory, including files handed to a share.
    		// Errors are ignored.
    		MyGlobalApp.deleteFilesInDirecory(MyGlobalApp.mFilePhysicalDir);
		} catch(Exception ed) {}
    	System.gc();
		super.onDestroy(); 
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
           
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {  
		// Locks portrait again and re-applies the fullscreen rule from onCreate. Running out of
		// memory here only triggers a garbage collection.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		try {	            	
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {               	
         	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
         	         WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {	
            	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
            e.printStackTrace(); 
        } catch(OutOfMemoryError ex) {
        	System.gc();
        }
		super.onConfigurationChanged(newConfig);			
    }
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back sets RESULT_OK when the screen was opened from the map list, blanks and stops the
		// WebView, then finishes. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if (IsFromMapListView) {
				Intent myintent = new Intent();
				setResult(RESULT_OK, myintent);
			}
			
			myWebsiteView.loadUrl("about:blank");
    		myWebsiteView.stopLoading();
    		finish();
			return true;
			
    	}
		return super.onKeyDown(keyCode, event);
	}
	
	private GestureDetector mGestureDetector;

	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		// Only touches that no child view consumes reach this method, so swipes the WebView
		// consumes never reach the detector.
		return mGestureDetector.onTouchEvent(event);		
	}

	@Override
	public boolean onDown(MotionEvent e) {		
		return false;
	}

	@Override
	public boolean onFling(MotionEvent firstEvent, MotionEvent event, float velocityX,
			float velocityY) {
		try {			
			// Swipes that move more than 250 px vertically are ignored.
			if (Math.abs(firstEvent.getY() - event.getY()) > 250) return false;
			 
		    DisplayMetrics displayMetrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		    // The horizontal threshold is a quarter of the screen width, for example 270 px on a
		    // screen 1080 px wide. A swipe must also move faster than 200 px/s horizontally.
		    int screenWidth = displayMetrics.widthPixels / 4;		    
		    		    
			// RIGHT-TO-LEFT swipe
	        if(firstEvent.getX() - event.getX() > screenWidth && Math.abs(velocityX) > 200) {	           
	        	return false;
	        } 
	        // LEFT-TO-RIGHT swipe
	        else if(event.getX() - firstEvent.getX() > screenWidth && Math.abs(velocityX) > 200) {	        
	        	// Only a left-to-right swipe consumes the event. It closes the screen in the same
	        	// way as the back key.
	        	if (mEnableGoogleAnalytics){
		      		mTracker.send(new HitBuilders.EventBuilder()
		              .setCategory("GestureDetector Category")
		              .setAction("onFling")
		              .setLabel("Go Back")
		              .build());
	        	}
	        	
	        	if (IsFromMapListView) {
					Intent myintent = new Intent();
					setResult(RESULT_OK, myintent);
				}
	        	
	        	myWebsiteView.loadUrl("about:blank");
	    		myWebsiteView.stopLoading();
	    		finish();
	            return true;
	        }
        	else if(firstEvent.getY() - event.getY() > screenWidth && Math.abs(velocityX) > 200) {
	        	//bottom to top
	            return false;
	        }
	        else if(event.getY() - firstEvent.getY() > screenWidth && Math.abs(velocityX) > 200) {
	        	//top to bottom
	        	return false;
	        }
		} catch (Exception e) {};
		
		 
		
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {		
		return false;
	}
	
	/**
	 * Sets the header logo height to App_Logo_Height dp and scales the width to keep the bitmap's
	 * aspect ratio. For a 300×100 logo with height 40 and density 2, the height is 80 px and the
	 * width is 300 × 40 × 2 / 100 = 240 px.
	 */
	public void rebrandAppLogo() {				
				
		try {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();
        	DisplayMetrics displayMetrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		    params.height = (int)(MyGlobalApp.App_Logo_Height * displayMetrics.density);
	        
			if (MyGlobalApp.SETTING_COMPANY_IMAGE != null && MyGlobalApp.SETTING_COMPANY_IMAGE.length() > 0) {							
	   		    
	   		    // All local URL image assets
	        	if (MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_COMPANY_IMAGE)) {
	        		// A company image listed in GLOBAL_BAKEDIN_IMAGES is decoded from a local
	        		// resource, so its size is known right away.
	        		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
	        		params.width = (int)(((float)bitmap.getWidth() * MyGlobalApp.App_Logo_Height * displayMetrics.density) / (float)bitmap.getHeight());
	        		mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));							
	   		    } else {	   		    	
					// Any other company image loads asynchronously through Glide. The callback
					// sets its own size, and until then the outer params change only the height.
					Glide.with(this).asBitmap()
	    				.load(MyGlobalApp.SETTING_COMPANY_IMAGE)
	    				.into(new SimpleTarget<Bitmap>() {					
	       				@Override
	    				public void onResourceReady(Bitmap bitmap,
	    	            	Transition<? super Bitmap> anim) {				    				
	    					
	    	            	mSkickyLogoImageView.setImageBitmap(bitmap);	
	    	            	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSkickyLogoImageView.getLayoutParams();
    			        	DisplayMetrics displayMetrics = new DisplayMetrics();
	    				    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    				    
	    				    params.width = (int)(((float)bitmap.getWidth() * MyGlobalApp.App_Logo_Height * displayMetrics.density) / (float)bitmap.getHeight());
	    				    params.height = (int)(MyGlobalApp.App_Logo_Height * displayMetrics.density);
	    				    mSkickyLogoImageView.setLayoutParams(params);		    		            	
	    	    		}					
	    	        });	   		    	
	   		    }	 			
			} else {
				// Without a company image, the default logo for START_SEARCH_LOCATION is used.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
		   	    params.width = (int)(((float)bitmap.getWidth() * MyGlobalApp.App_Logo_Height * displayMetrics.density) / (float)bitmap.getHeight());
		   	    mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
			} 
			mSkickyLogoImageView.setLayoutParams(params);
		} catch(Exception e) {
			e.printStackTrace();
		}
	} 
	
	/**
	 * Percent-encodes backslash, quotes, angle brackets and backtick, so the URL can be written
	 * into the HTML template without ending a string or a tag. For example, "a'b" becomes "a%27b".
	 */
	private static String escapeForPage(String s) {
		return s.replace("\\", "%5C").replace("'", "%27").replace("\"", "%22")
				.replace("<", "%3C").replace(">", "%3E").replace("`", "%60");
	}
	
	/**
	 * Returns a string such as "Android SDK: 33 (13)", from the API level and the release name.
	 */
	public String getAndroidVersion() {
		String release = Build.VERSION.RELEASE;
		int sdkVersion = Build.VERSION.SDK_INT;
		return "Android SDK: " + sdkVersion + " (" + release +")";
	}
	
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The case-sensitive prefix check keeps the manufacturer from appearing twice.
		// Manufacturer "acme" with model "X1" gives "Acme X1".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}	
	
	private String capitalize(String s) {
		// Null or empty input gives "". Otherwise only the first character is upper-cased, if
		// needed.
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	} 
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Answers the request made with code 42 from the send button. When granted, it runs
			// the same download and share steps, but without first showing the spinner.
			case MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					
		        	if (mWebFileURLList != null) {
					    Thread newThread = new Thread() {
					    	
			            	@Override
					        public void run() {
					            try {		
					            	
									if (mWebFileURLList.size() == 2) {
										String mFileURL = URLDecoder.decode(mWebFileURLList.get(0), mEncodeCharsetName);
										String mFileNameURL = URLDecoder.decode(mWebFileURLList.get(1), mEncodeCharsetName);
										
										String mPlainFilename = myImprintAccessory.getTitle().replaceAll(" ", "").toLowerCase(Locale.getDefault()) + ".png";
										if (mFileURL.toLowerCase(Locale.getDefault()).endsWith(".jpg")) {
											mPlainFilename = myImprintAccessory.getTitle().replaceAll(" ", "").toLowerCase(Locale.getDefault()) + ".jpg";
										}
										
										myImprintAccessory.setPhysicalPath(MyGlobalApp.mFilePhysicalDir + "/" + mPlainFilename);
										ImprintAccessory.DownloadImage(mFileURL, mFileNameURL, mPlainFilename, MyGlobalApp.mFilePhysicalDir);
									} else {					
										for(int z=0; z < mWebFileURLList.size(); z++) {				
											String mFileNameURL = URLDecoder.decode(mWebFileURLList.get(z), mEncodeCharsetName);			
											int lastIndex = mFileNameURL.lastIndexOf("/") + 1;
											if (lastIndex < 0)
												lastIndex = 0;

											String mPlainFilename = mFileNameURL.substring(lastIndex);										
											ImprintAccessory.DownloadImage(mWebFileURLList.get(z), mPlainFilename, MyGlobalApp.mFilePhysicalDir);
										}
									}	
									
									mInfoPagesDataHandler.post(mSendingEmailUpdateTask);
					            } catch (Exception e) { }
					        }
					    };	
					    newThread.start();
			        }
		        	
				} else if (!isFinishing()) {
					
					AlertDialog alertDialog = new AlertDialog.Builder(ImprintWebsiteViewActivity.this).create();
					alertDialog.setMessage("You are not allowed to access to external storage");
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",  
						new DialogInterface.OnClickListener() {  
		        		public void onClick(DialogInterface dialog, int which) {  
		        			dialog.dismiss();
		        		}  
					});
					alertDialog.show();
				}
				return;
			}
		}
	} 
	
/**
 * Request code shared by requestPermissions and onRequestPermissionsResult. The next three
 * constants are Android API levels.
 */
private static final int MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 42;
private static final int JELLY_BEAN = 16;
private static final int KITKAT = 19;
private static final int HONEYCOMB = 11;
	
}
