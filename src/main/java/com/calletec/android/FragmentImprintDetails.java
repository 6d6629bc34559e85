/*
 * Turns an Imprint into the expandable detail body of a profile screen. newInstance stores the
 * Imprint in the fragment arguments, onCreate rebuilds it into myImprint, and onCreateView fills
 * mImprintDescriptionLayout in a fixed order: one category line, then the parsed Add-Info rows,
 * then document, flyer and photo images unless the app runs under one excluded package name. Link
 * and image listeners first log a Firebase Analytics event and launch ImprintWebsiteViewActivity
 * or a mail chooser. They then write a content-log record, either into the shared
 * MyGlobalApp.Log_Event_List or through LogEvent. The header row toggles the body, and both are
 * hidden when no section added a child.
 */
package com.calletec.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/*
 * Fragment that displays the detail page of an imprint:
 *
 * - Lists the categories that the imprint belongs to.
 * - Displays extra information from the Add-Info fields,
 *   skipping hours and specials.
 * - Displays Menus, Flyers, Brochures and Photos if provided.
 * - Opens website and social media links in ImprintWebsiteViewActivity
 *   and offers email addresses to a mail application.
 * - Logs content clicks for statistics.
 */
public class FragmentImprintDetails extends Fragment  {

	//Imprint object that keeps all data of the displayed business
	Imprint myImprint = null;

    // ContentView Elements
	LinearLayout mImprintdetailContainerLayout;
	/**
	 * Header row that acts as the toggle; its background swaps between a fully rounded and a
	 * top-rounded drawable so it matches whether the body below is shown.
	 */
	LinearLayout mImprintdetailHeaderLayout;
	/**
	 * Body that receives every label, link and image built in onCreateView; its final child count
	 * decides whether the whole section is shown at all.
	 */
	LinearLayout mImprintDescriptionLayout;
	/**
	 * Open/close arrow in the header, kept in step with the body's visibility by the header click
	 * listener.
	 */
	ImageView imprintDetailOpenImageView;
	/**
	 * Header title, given the app-wide bold typeface held by MyGlobalApp.
	 */
	TextView imprintDetailTextView;

    /**
     * Obtained in onCreateView before any click listener is attached, so it is already set by the
     * time any handler below runs.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Serialises the Imprint with toBundle into the fragment arguments instead of a plain field,
     * so the framework can hand the same data back when it recreates the fragment; onCreate
     * reverses this with Imprint.fromBundle.
     */
    public static FragmentImprintDetails newInstance(Imprint imprint) {
    	FragmentImprintDetails fragment = new FragmentImprintDetails();
        Bundle bundle = imprint.toBundle();
        fragment.setArguments(bundle);
        return fragment;
    }
    
    /**
     * Rebuilds myImprint from the arguments on every creation; without arguments it stays null,
     * and onCreateView dereferences it directly, so the fragment must be created through
     * newInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get arguments
        Bundle arguments = getArguments();
        
        // check if has arguments
        if (arguments != null) {
        	myImprint = Imprint.fromBundle(arguments);
        }
    }
    /**
     * Adds nothing to the base behaviour; no view is rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
    }
    /**
     * Builds the whole body in one pass; every section appends to the end of
     * mImprintDescriptionLayout, and the same-label row merge further down depends on that
     * ordering.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	//Inflate the Layout for this view.
        View view = inflater.inflate(R.layout.fragment_imprint_detail, container, false);

        // Obtain the FirebaseAnalytics instance
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        //Initialize content layout items
        mImprintdetailContainerLayout = (LinearLayout) view.findViewById(R.id.imprint_details_container_layout);
        mImprintdetailHeaderLayout = (LinearLayout) view.findViewById(R.id.imprint_details_header_layout);
        mImprintDescriptionLayout = (LinearLayout) view.findViewById(R.id.imprint_description_layout);
        // Forced visible before the check below, so the section always starts expanded, with the
        // close arrow and the top-rounded header.
        mImprintDescriptionLayout.setVisibility(View.VISIBLE);
		imprintDetailOpenImageView = (ImageView) view.findViewById(R.id.imprintDetailsOpenButton);
		imprintDetailTextView = (TextView) view.findViewById(R.id.imprintDetailsText);
		imprintDetailTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

        //Default Layout setup based on toggling status
		if(mImprintDescriptionLayout.getVisibility() == View.VISIBLE)
		{
			imprintDetailOpenImageView.setImageResource(R.drawable.profile_tab_close);
			mImprintdetailHeaderLayout.setBackgroundResource(R.drawable.gray_top_round_corner);
		}
		else
		{
			imprintDetailOpenImageView.setImageResource(R.drawable.profile_tab_open);
			mImprintdetailHeaderLayout.setBackgroundResource(R.drawable.gray_round_corner);
		}

        //Set onClickListeners for header layout 
        mImprintdetailHeaderLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the body between VISIBLE and GONE; GONE rather than INVISIBLE so a
				// collapsed body takes no space, and the header drawable and arrow are swapped in
				// the same branch so they never disagree with the body.
				if(mImprintDescriptionLayout.getVisibility() == View.VISIBLE)
				{
					mImprintDescriptionLayout.setVisibility(View.GONE);
					mImprintdetailHeaderLayout.setBackgroundResource(R.drawable.gray_round_corner);
					imprintDetailOpenImageView.setImageResource(R.drawable.profile_tab_open);
				}
				else
				{
					mImprintDescriptionLayout.setVisibility(View.VISIBLE);
					mImprintdetailHeaderLayout.setBackgroundResource(R.drawable.gray_top_round_corner);
					imprintDetailOpenImageView.setImageResource(R.drawable.profile_tab_close);
				}
				
			}
		});

        // Target pixel width for every document, flyer and photo image, taken from the shorter
        // screen side so images get the same size whether the screen is in portrait or landscape.
        int imageContentWidth;

        DisplayMetrics metrics = new DisplayMetrics();
		// Reads the display size from the hosting activity, which must be attached while this
		// runs.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Total horizontal padding in pixels, 22 density-independent units per side. Example:
        // density 2.0 gives 2 * 2.0 * 22 = 88 px, so a 1080x1920 portrait screen yields 1080 - 88
        // = 992.
        float contentHorizontalPadding = 2 * metrics.density * 22; 
        															//	Pixel Dimensions For Image Layout Width/Height
		if(metrics.widthPixels <= metrics.heightPixels)  {
			imageContentWidth = (int) (metrics.widthPixels - contentHorizontalPadding);
		}
		else {
			// In landscape the height is the shorter side; a 1920x1080 screen at density 2.0 also
			// yields 1080 - 88 = 992.
			imageContentWidth = (int) (metrics.heightPixels - contentHorizontalPadding);
		}

        
        // A null or empty list skips the category block entirely.
        ArrayList<String> categories = myImprint.getCategoryList();
        
        String profileInfo = myImprint.getDescription();

        LinearLayout.LayoutParams lp;

        // Cleared before filling so no children from the layout resource or an earlier pass
        // remain, and the child indices recorded later in rowPrevStart count only views added
        // here.
        mImprintDescriptionLayout.removeAllViews();

        //	Category List
        int categoryIdx;
        String categoryName;
        
    	if (categories != null && categories.size() > 0) {
    		
    		String categoriesAddress = "";

    		boolean bHasCategories = false; 
    		// Joins the usable names with " | ". Example: ["Food", "A", "Bar"] gives "Food | Bar",
    		// because "A" is shorter than two characters and is skipped.
    		for (categoryIdx=0; categoryIdx < categories.size(); categoryIdx++) {
    			categoryName = categories.get(categoryIdx);
    			// Names of zero or one character are dropped; every entry must be non-null for
    			// length() to work.
    			if (categoryName.length() < 2) continue;
    			if (categoriesAddress.length() == 0) {
    				categoriesAddress = categoryName;
    			}
    			else {
    		    	// The first kept name starts the string and each later one is appended after a
    		    	// separator, so no leading or trailing " | " appears.
    		    	categoriesAddress = String.format(Locale.getDefault(), "%s | %s", categoriesAddress, categoryName);
    			}
    			bHasCategories = true;
    		}
    		
    		// The title and joined line are added only when at least one name passed the length
    		// filter, so a list of only short names adds nothing.
    		if (bHasCategories) {
		    	TextView titleLabel = new TextView(getActivity());
		        titleLabel.setText(R.string.Category);
		        titleLabel.setTextAppearance(getActivity(), R.style.BoldText12Appearance);
		        mImprintDescriptionLayout.addView(titleLabel);

		        TextView linkLabel = new TextView(getActivity());
		        // The joined text is rendered as HTML, so entities or tags inside category names
		        // are interpreted rather than shown literally.
		        linkLabel.setText(Html.fromHtml(categoriesAddress));
		    	linkLabel.setPadding(0, 0, 0, 5);
		        linkLabel.setGravity(Gravity.LEFT);
		        linkLabel.setTextAppearance(getActivity(), R.style.Text12Appearance);
		
		        mImprintDescriptionLayout.addView(linkLabel);
    		}
    	}

    	//	Parsing and displaying of Profile (Add-Info) Items
        ArrayList<String> profileInfoItems = myImprint.getProfileList();
        
        // Items are expected as "Label: value; value;"; a null or empty list skips the whole
        // Add-Info block.
        if (profileInfoItems != null && profileInfoItems.size() > 0) {
        	
            int rowIdx;
            String rowData;
            int categoryPosition;
            String rowLabel;
            String rowValue;
            // rowPrevLabel, rowPrevValue and rowPrevStart hold the last drawn row's label, its
            // merged value and the index of its first child, so a following row with the same
            // label can be merged into it.
            String rowPrevLabel = "";
            String rowPrevValue = "";
            int rowPrevStart = 0;
    		for (rowIdx=0; rowIdx < profileInfoItems.size(); rowIdx++) {
    			rowData = profileInfoItems.get(rowIdx);
                categoryPosition = rowData.indexOf(":");
                // Items without any colon are ignored and do not change the previous-row state.
                if(categoryPosition >= 0) {
                	
                	rowLabel = rowData.substring(0, categoryPosition).trim();
                	// Any label containing "Hours" or "hours" is skipped, as are labels equal,
                	// ignoring case, to "daily specials" or "happy hour"; skipped rows leave the
                	// previous-row state untouched, so a matching label after them still merges
                	// with the row drawn before.
                	if (rowLabel.contains("Hours") || rowLabel.contains("hours") || rowLabel.equalsIgnoreCase("daily specials") || rowLabel.equalsIgnoreCase("happy hour")) {
                		// Hours and specials are not shown here
                		continue;
                	}
                	
                    rowValue = rowData.substring(categoryPosition+1).trim();
                    // One trailing semicolon is removed first so it does not turn into a dangling
                    // separator.
                    if (rowValue.endsWith(";")) {
                    	rowValue = rowValue.substring(0, rowValue.length()-1).trim();
                    }

                    // Remaining semicolons become pipes. Example: "Street; Lot;" loses its last
                    // semicolon to give "Street; Lot", then becomes "Street |  Lot", keeping the
                    // original space after the semicolon.
                    rowValue = rowValue.replaceAll(";", " | ");
                    
                    // A label whose value ends up empty, such as "Fax:" or "Fax: ;", draws nothing
                    // and leaves the previous-row state untouched.
                    if (rowValue == null || rowValue.length() == 0) {
                    	continue;
                    }
                    
                    // A row with the same label as the previous one replaces its views with the merged values
                    if (rowLabel.equalsIgnoreCase(rowPrevLabel)) {
                    	// Consecutive same-label values are joined with a newline, which the split
                    	// pattern below treats like a pipe. Example: "Web: a.example" followed by
                    	// "web: b.example" redraws a single Web block that lists both links.
                    	rowValue = String.format("%s%s%s", rowPrevValue, "\n", rowValue);
                    	
                    	// The previous row with this label always added its views last, so every
                    	// child from where that row started drawing is removed before the merged
                    	// row is drawn again. This holds only because every branch below adds its
                    	// views as the final children.
                    	mImprintDescriptionLayout.removeViews(rowPrevStart, mImprintDescriptionLayout.getChildCount() - rowPrevStart);
                    	// The redrawn title keeps the first row's spelling of the label.
                    	rowLabel = rowPrevLabel;
                    }
                    rowPrevLabel = rowLabel;
                    rowPrevValue = rowValue;
                    // Taken before this row adds anything, so it is the index of the row's first
                    // child.
                    rowPrevStart = mImprintDescriptionLayout.getChildCount();

                    // Branches are picked by label ignoring case: the literals Web and Email, then
                    // the localized PaymentMethods and SocialMediaSites strings; every other label
                    // falls through to a plain title and HTML value.
                    if (rowLabel.equalsIgnoreCase("Web")) {
                    	
                        // The character class splits on a pipe or a newline, so separators from
                        // replaced semicolons and from merged rows both yield separate links.
                        // Example: "a.example |  b.example" gives "a.example " and "  b.example",
                        // trimmed below.
                        final String[] webLinks = rowValue.split("[|" + "\n" + "]");
                        
                        // The title is added whenever the split yields any piece, even if every
                        // piece is blank after trimming; for example "Web: ;;" becomes " | " and
                        // gives a Web title with no links under it.
                        if (webLinks.length > 0) {
		        	    	TextView titleLabel = new TextView(getActivity());
		        	        titleLabel.setText(rowLabel);
		        	        titleLabel.setTextAppearance(getActivity(), R.style.BoldText12Appearance);
		        	        mImprintDescriptionLayout.addView(titleLabel);
                    	}
                        
                        for (int idx = 0; idx < webLinks.length; idx++) {

    			        	// "&nbsp;" entities become spaces before trimming so padded values
    			        	// reduce to the bare URL; a piece that is empty afterwards adds no
    			        	// view.
    			        	final String webLinkURL = webLinks[idx].replaceAll("&nbsp;", " ").trim();
    			        	
    			        	if (webLinkURL.length() > 0) {
    			        		
    			    	        TextView linkLabel11 = new TextView(getActivity());
    			    	        linkLabel11.setText(webLinkURL);
    			    	        linkLabel11.setTextAppearance(getActivity(), R.style.Blue12BoldTextAppearance);
    			    	        linkLabel11.setGravity(Gravity.LEFT);
    			    	        linkLabel11.setBackgroundResource(android.R.color.transparent);
    			    	        linkLabel11.setPadding(0, 0, 0, 5);
    			    	        // The hosting activity must implement OnTouchListener, or this
    			    	        // cast throws a ClassCastException; the same requirement holds
    			    	        // wherever the cast is repeated below.
    			    	        linkLabel11.setOnTouchListener((OnTouchListener)getActivity());
    			    	        
    			    	        // Logs a web_clicks analytics event, opens the URL in
    			    	        // ImprintWebsiteViewActivity, and only after that launch succeeds
    			    	        // writes the content-log record.
    			    	        linkLabel11.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										try {
						                    try {
						                    	
						        		        //  Analytics Tracking
						                        Bundle params = new Bundle();
						                        params.putString("business_name", myImprint.getName());
						                        params.putString("url", webLinkURL);
						                        mFirebaseAnalytics.logEvent("web_clicks", params);
						                        								                    
						                        String tag = "profile_web";
						                        String bgTag = "profile_option_bg";
						                        
						                        
						                        // The URL is both the second and the last
						                        // constructor argument; WebFileURLList is put
						                        // explicitly as null, unlike the document and image
						                        // handlers, which pass a one-element list.
						                        ImprintAccessory newAccessory = new ImprintAccessory("Online", webLinkURL, 0, tag, bgTag, webLinkURL);
						                        Intent intent = new Intent(getActivity(), ImprintWebsiteViewActivity.class);
												Bundle b = newAccessory.toBundle();
												b.putStringArrayList("WebFileURLList", null);
												intent.putExtras(b);
												// Any exception in this block is printed and the
												// handler returns before the content log, so a
												// failed launch is never counted.
												FragmentImprintDetails.this.getActivity().startActivity(intent);
		
						                    } catch (Exception e) {
						                        e.printStackTrace();
						                        return;
						                    }		
		
						                    // Content Logging
						                    try {		    
						            	        // The secure device identifier is what fills the
						            	        // "ipAddress" field of the record below.
						            	        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		
						                    	// With a non-empty LOGGER_API_URL the record is
						                    	// appended to the shared MyGlobalApp.Log_Event_List
						                    	// and that whole list goes to logDailyViewEvents;
						                    	// otherwise one LogEvent.log call sends it with the
						                    	// search server URL and domain device ID. Any
						                    	// failure on either path is swallowed, so the click
						                    	// itself is unaffected.
						                    	if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
	
											        JSONObject jsObject = new JSONObject();
						                    		jsObject.put("eventType", 7);
						                    		// Seconds since the epoch, from integer division of
						                    		// the millisecond clock.
						                    		jsObject.put("eventTime", System.currentTimeMillis()/1000);
						                    		jsObject.put("ipAddress", deviceId);
						                    		jsObject.put("sectionID", myImprint.getSectionID());
						                    		jsObject.put("data1", myImprint.getImprintID());
						                    		// Content code 16, also used by the document
						                    		// handler; email clicks use 15, and flyers and
						                    		// photos use 13.
						                    		jsObject.put("data2", 16);
						                    		jsObject.put("data3", webLinkURL);
						                    		jsObject.put("status", 0);
						                    		jsObject.put("view", 21);
						                    		jsObject.put("appid", MyGlobalApp.APP_ID);
						                    		jsObject.put("pubid", MyGlobalApp.PUB_ID);
	
						                    		// Log_Event_List is shared application state, so
						                    		// records from every handler pile up there in click
						                    		// order.
						                    		MyGlobalApp.Log_Event_List.put(jsObject);
	
						                    		MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, getActivity());
						                    	}
						                    	else {
												    LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, Integer.toString(16), Integer.toString(myImprint.getImprintID()), webLinkURL);
						                    	}
						                    }
						                    catch (Exception e) {
						                    }
										} catch (Exception e) {}
									}
								});
    			    	        
            			        mImprintDescriptionLayout.addView(linkLabel11);
    					        }
                            }
                        }
                    else if (rowLabel.equalsIgnoreCase("Email")) {
                    	
                        // Same pipe-or-newline split as the web links, so merged Email rows list
                        // every address under one title.
                        final String[] emailAddresses = rowValue.split("[|" + "\n" + "]");
                        
                        if (emailAddresses.length > 0) {
                	    	TextView titleLabel = new TextView(getActivity());
                	        titleLabel.setText(rowLabel);
                	        titleLabel.setTextAppearance(getActivity(), R.style.BoldText12Appearance);
                	        mImprintDescriptionLayout.addView(titleLabel);
                    	}
                        
                        for (int idx = 0; idx < emailAddresses.length; idx++) {

    			        	final String emailAddress = emailAddresses[idx].replaceAll("&nbsp;", " ").trim();
    			        	
    			        	// Blank pieces after "&nbsp;" cleanup and trimming add no view.
    			        	if (emailAddress.length() > 0) {
    			        		
    			    	        TextView linkLabel = new TextView(getActivity());
    			    	        linkLabel.setText(emailAddress);
    				        	linkLabel.setTextAppearance(getActivity(), R.style.Blue12BoldTextAppearance);
    				        	linkLabel.setGravity(Gravity.LEFT);
    				        	linkLabel.setBackgroundResource(android.R.color.transparent);
    				        	linkLabel.setPadding(0, 0, 0, 5);
    				        	linkLabel.setOnTouchListener((OnTouchListener)getActivity());
    			    	        
    				        	// Builds an ACTION_SEND intent addressed to this one address and
    				        	// shows it through a chooser titled with the emailSend string,
    				        	// then logs the click.
    				        	linkLabel.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {

			                	        //  Analytics Tracking
			                            Bundle params = new Bundle();
			                            // Unlike the web handler, business_name here is a fixed
			                            // string rather than the imprint's name.
			                            params.putString("business_name", "About Mobile App");
			                            params.putString("address", emailAddress);
			                            mFirebaseAnalytics.logEvent("email_clicks", params);

										Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
										emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddress});
										emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getActivity().getString(R.string.emailDefaultSubject));
										String text;
										// One specific package name gets a fixed footer text;
										// every other build gets a footer naming the publisher
										// from app_pub_name, both beginning with five <br/> tags.
										if (getActivity().getPackageName().equalsIgnoreCase("com.essentialgay.www")) {
											text = "<br/><br/><br/><br/><br/>Sent from app.example<br/>Look For Special Offers<br/><br/><br/><br/><br/>Please Review Our Company at directory.example";
										}
										else {
											text = String.format("<br/><br/><br/><br/><br/>Sent from %s Mobile App", getActivity().getApplicationContext().getString(R.string.app_pub_name));
										}
										emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
										 
										// The <br/> markup in the body only has meaning to apps
										// that render the text/html type set here.
										emailIntent.setType("text/html");
										// startActivity returns at once, so the content log below
										// runs whether or not the user goes on to pick an app.
										startActivity(Intent.createChooser(emailIntent, getActivity().getString(R.string.emailSend)));

					                    // Content Logging
					                    try {		    
					            	        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

					                    	if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
      
										        JSONObject jsObject = new JSONObject();
					                    		jsObject.put("eventType", 7);
					                    		jsObject.put("eventTime", System.currentTimeMillis()/1000);
					                    		jsObject.put("ipAddress", deviceId);
					                    		jsObject.put("sectionID", myImprint.getSectionID());
					                    		jsObject.put("data1", myImprint.getImprintID());
					                    		// Content code 15 is used for email clicks.
					                    		jsObject.put("data2", 15);
					                    		jsObject.put("data3", emailAddress);
					                    		jsObject.put("status", 0);
					                    		jsObject.put("view", 21);
					                    		jsObject.put("appid", MyGlobalApp.APP_ID);
					                    		jsObject.put("pubid", MyGlobalApp.PUB_ID);

					                    		MyGlobalApp.Log_Event_List.put(jsObject);

					                    		MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, getActivity());
					                    	}
					                    	else {
											    LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, Integer.toString(15), Integer.toString(myImprint.getImprintID()), emailAddress);
					                    	}
					                    }
					                    catch (Exception e) {
					                    }
									}
								});
    				        	
            			        mImprintDescriptionLayout.addView(linkLabel);
    				        }
                        }
                    }
                    else if (rowLabel.equalsIgnoreCase(getActivity().getString(R.string.PaymentMethods))) {

            	    	TextView titleLabel = new TextView(getActivity());
            	        titleLabel.setText(rowLabel);
            	        titleLabel.setTextAppearance(getActivity(), R.style.BoldText12Appearance);
            	        mImprintDescriptionLayout.addView(titleLabel);
            	        
            	        
                    	//	Display of Payment Methods
            	        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    	String[] paymentValues = rowValue.split("[|" + "\n" + "]");
                		// Each inflated payment_method_item row holds four slots, looked up by ids
                		// ending in _1 to _4.
                		int itemNumberOfColumns = 4;
                		// Steps through the values four at a time. Example: six values give two
                		// rows, slots 0 to 3 and then 4 to 5; with eight values the second row
                		// starts at 4, and 4 + 4 >= 8 marks it as the last.
                		for (int idy = 0; idy < paymentValues.length; idy+=itemNumberOfColumns) {
                			int topPadding = 0;
                			// Only the last row gets 5 px, which is applied as bottom padding when
                			// the row is finished.
                			if (idy + itemNumberOfColumns >= paymentValues.length) {
                				topPadding = 5;
                			}
                			// Inflated without a parent, so the row gets default layout params
                			// when it is added to the body.
                			View item = layoutInflater.inflate(R.layout.payment_method_item, null);
                			for (int idx = 0; idx < itemNumberOfColumns; idx++) {
                				// Slots past the end of the list in the last row keep whatever the
                				// inflated layout shows.
                				if (idy + idx >= paymentValues.length) break;
                				
			        	    	String bulletText = paymentValues[idy + idx].replaceAll("&nbsp;", " ").trim();
			        	    	
			        	    	// The trimmed text, lowercased with the default locale, is looked
			        	    	// up in IP_Constants.PAYMENT_METHODS for a drawable name; a
			        	    	// missing or empty name keeps pay_default.
			        	    	String paymentImageName = IP_Constants.PAYMENT_METHODS.get(bulletText.toLowerCase(Locale.getDefault()));
			        	    	int bulletImageResourceId = R.drawable.pay_default;
			        	    	if(paymentImageName != null && paymentImageName.length() > 0)
			        	    		bulletImageResourceId = getResources().getIdentifier(paymentImageName, "drawable", getActivity().getPackageName());
			        	    						        	    	
								// Slot ids are resolved by name at runtime, so the row layout must
								// define payment_relativelayout_N, payment_imageview_N and
								// payment_textview_N for N from 1 to 4; Locale.US keeps the digits
								// ASCII.
								String strLayoutName = String.format(Locale.US, "payment_relativelayout_%d", idx + 1);
						        int resRelativeLayoutPaymentId = getResources().getIdentifier(strLayoutName, "id", getActivity().getPackageName());
						        strLayoutName = String.format(Locale.US, "payment_imageview_%d", idx + 1);
						        int resImageViewPaymentId = getResources().getIdentifier(strLayoutName, "id", getActivity().getPackageName());
						        strLayoutName = String.format(Locale.US, "payment_textview_%d", idx + 1);
						        int resTextViewPaymentId = getResources().getIdentifier(strLayoutName, "id", getActivity().getPackageName());
			        	    	RelativeLayout relativeLayoutPaymentMethod = (RelativeLayout)item.findViewById(resRelativeLayoutPaymentId);
			        	    	ImageView imageViewPaymentMethod = (ImageView)item.findViewById(resImageViewPaymentId);
			        	    	TextView textViewPaymentMethod = (TextView)item.findViewById(resTextViewPaymentId);
			        	    	// getIdentifier returns 0 when no drawable has that name; failures
			        	    	// while setting the icon are caught so the label text is still
			        	    	// set.
			        	    	try {
									imageViewPaymentMethod.setImageResource(bulletImageResourceId);
			        	    	}
			        	    	catch (Exception e) {
						            e.printStackTrace();
						        } catch (OutOfMemoryError e) {
						            System.gc();
			        	    	}
			        	    	textViewPaymentMethod.setText(bulletText);
			        	    	
	        					// The slot's parent must be a LinearLayout for this cast; the slot
	        					// is resized to wrap its content.
	        					lp = (LinearLayout.LayoutParams)relativeLayoutPaymentMethod.getLayoutParams();
	        					lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;  
	        					lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;						
						        relativeLayoutPaymentMethod.setLayoutParams(lp);
                			}

            	    		item.setPadding(0, 0, 0, topPadding);

            	    		mImprintDescriptionLayout.addView(item);
                		}
                    }
                    else if (rowLabel.equalsIgnoreCase(getActivity().getString(R.string.SocialMediaSites))) {
                    	
            	    	TextView titleLabel = new TextView(getActivity());
            	        titleLabel.setText(rowLabel);
            	        titleLabel.setTextAppearance(getActivity(), R.style.BoldText12Appearance);
            	        mImprintDescriptionLayout.addView(titleLabel);
            	        
            	    	LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            	        // One social_network layout serves every link of this row and is added
            	        // once after the loop, even when no link matched a known network.
            	        View socialNetworkItem = layoutInflater.inflate(R.layout.social_network, null);

                    	String[] links = rowValue.split("[|" + "\n" + "]");
                    	
                    	for (int idx = 0; idx < links.length; idx++) {

			        	    	final String networkLinkURL = links[idx].replaceAll("&nbsp;", " ").trim();
			        	    	if (networkLinkURL.length() > 0) {
			        	    		
			                		int resId = 0;
			                		// Each URL is matched by substring, in this order, to one of
			                		// four preset slots; a URL matching none is not shown. When
			                		// two links match the same network, the later one replaces the
			                		// listener on that slot.
			                		if (networkLinkURL.contains("facebook")) {
			                			resId = R.id.social_media_site_facebook_relativelayout;
			                		}
			                		else if (networkLinkURL.contains("twitter")) {			                    			
			                			resId = R.id.social_media_site_twitter_relativelayout;
			                		}
			                		else if (networkLinkURL.contains("linkedin")) {
			                			resId = R.id.social_media_site_linkedin_relativelayout;
			                		}
			                		else if (networkLinkURL.contains("instagram")) {			                    			
			                			resId = R.id.social_media_site_instagram_relativelayout;
			                		}

			                		RelativeLayout img = null;
			                		if (resId != 0) {
			                			img = (RelativeLayout)socialNetworkItem.findViewById(resId);
			                		}

			                		// Only matched slots get wrap-content sizing, a click listener
			                		// and the touch listener; the other slots keep their size from
			                		// the layout.
			                		if (img != null) {
			        					lp = (LinearLayout.LayoutParams)img.getLayoutParams();
			        					lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;  
			        					lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;						
								        img.setLayoutParams(lp);
			        					
			        					img.setOnClickListener(new OnClickListener() {
										
											@Override
											public void onClick(View v) {

							                    String actionName = "";
							                    // Defaults used when the URL matches none of the
							                    // networks tested below.
							                    String eventCode = "16";
												try {
							                        Bundle params = new Bundle();
							                        params.putString("business_name", myImprint.getName());
							                        params.putString("url", networkLinkURL);
							                        mFirebaseAnalytics.logEvent("web_clicks", params);
							                        								                    
							                        String tag = "profile_web";
							                        String bgTag = "profile_option_bg";
							                        
							                        // The network is detected again from the URL to
							                        // choose the social_clicks name and the content
							                        // code. Example: a URL containing "twitter" logs
							                        // social_network "Twitter" and code "140".
							                        if (networkLinkURL.contains("facebook")) {
							                        	actionName = "Facebook";
							                        	eventCode = "159";
							                        }
							                        else if (networkLinkURL.contains("twitter")) {			                    			
							                        	actionName = "Twitter";
							                        	eventCode = "140";
							                        }
							                        else if (networkLinkURL.contains("linkedin")) {
							                        	actionName = "Linkedin";
							                        	eventCode = "142";
							                        }
							                        else if (networkLinkURL.contains("instagram")) {			                    			
							                        	actionName = "Instagram";
							                        	eventCode = "145";
							                        }
							                        else if (networkLinkURL.contains("google")) {			                    			
							                        	actionName = "Google Plus";
							                        	eventCode = "143";
							                        }

							                        Bundle params2 = new Bundle();
							                        params2.putString("business_name", myImprint.getName());
							                        params2.putString("social_network", actionName);
							                        mFirebaseAnalytics.logEvent("social_clicks", params2);

							                        
							                        // Here the second argument is the business name
							                        // rather than the URL, unlike the plain web links.
							                        ImprintAccessory newAccessory = new ImprintAccessory("Online", myImprint.getName(), 0, tag, bgTag, networkLinkURL);
							                        Intent intent = new Intent(getActivity(), ImprintWebsiteViewActivity.class);
													Bundle b = newAccessory.toBundle();
													b.putStringArrayList("WebFileURLList", null);
													intent.putExtras(b);
													FragmentImprintDetails.this.getActivity().startActivity(intent);

							                    } catch (Exception e) {
							                        e.printStackTrace();
							                        return;
							                    }

							                    // Content Logging
							                    try {		    
							            	        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

							                    	if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {

										                JSONObject jsObject = new JSONObject();
							                    		jsObject.put("eventType", 7);
							                    		jsObject.put("eventTime", System.currentTimeMillis()/1000);
							                    		jsObject.put("ipAddress", deviceId);
							                    		jsObject.put("sectionID", myImprint.getSectionID());
							                    		jsObject.put("data1", myImprint.getImprintID());
							                    		// eventCode is put as a String here, while the other
							                    		// handlers put an int for data2.
							                    		jsObject.put("data2", eventCode);
							                    		jsObject.put("data3", networkLinkURL);
							                    		jsObject.put("status", 0);
							                    		jsObject.put("view", 21);
							                    		jsObject.put("appid", MyGlobalApp.APP_ID);
							                    		jsObject.put("pubid", MyGlobalApp.PUB_ID);

							                    		MyGlobalApp.Log_Event_List.put(jsObject);

							                    		MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, getActivity());
							                    	}
							                    	else {
													    LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, eventCode, Integer.toString(myImprint.getImprintID()), networkLinkURL);
							                    	}
							                    }
							                    catch (Exception e) {
							                    }
											}
										});

			        					img.setOnTouchListener((OnTouchListener)getActivity());
			                		}
			        	    	}
                    	}

    			        // Added after the loop, so every matched slot is configured before the row
    			        // joins the body.
    			        mImprintDescriptionLayout.addView(socialNetworkItem);
                    }
            	    else {
                            // Any other label gets a bold title and its value rendered as HTML;
                            // the newline between merged values is treated as whitespace by that
                            // HTML rendering.
                            TextView titleLabel = new TextView(getActivity());
                            titleLabel.setText(rowLabel);
                            titleLabel.setTextAppearance(getActivity(), R.style.BoldText12Appearance);
                            mImprintDescriptionLayout.addView(titleLabel);

                            TextView linkLabel = new TextView(getActivity());
                            linkLabel.setText(Html.fromHtml(rowValue));
                            linkLabel.setPadding(0, 0, 0, 5);
                            linkLabel.setGravity(Gravity.LEFT);
                            linkLabel.setTextAppearance(getActivity(), R.style.Text12Appearance);

                            mImprintDescriptionLayout.addView(linkLabel);
                    }
                }
            }
		}

        
        //	Parse Flyers and Pdf files into the Description Layout
        if (!getActivity().getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
	        // The media sections are built only when the package name differs, ignoring case, from
	        // one excluded name.
	        ImprintBannerList flyerImageList = myImprint.getFlyerImageList();
	        
	        ImprintBannerList pdfImageList = myImprint.getPdfImageList();
	        
	        
	        // One shared title covers documents and flyers; it is added when either list has
	        // entries, before any of their images.
	        if( (pdfImageList != null && pdfImageList.size() > 0) || (flyerImageList != null && flyerImageList.size() > 0)) {
	        	
    	    	TextView titleLabel = new TextView(getActivity());
    	        titleLabel.setText("Menus | Flyers | Brochures");
    	        titleLabel.setTextAppearance(getActivity(), R.style.BoldText12Appearance);
    	        mImprintDescriptionLayout.addView(titleLabel);
	        }
	        
	        if (pdfImageList != null && pdfImageList.size() != 0) {
	        	
	        	int imageIdx;
	            ImprintBanner bannerEntry;
	            String fileURL;
	            int pdfExtensionPosition;
	        	for (imageIdx = 0; imageIdx <  pdfImageList.size(); imageIdx++) {
	        		
	            	bannerEntry = pdfImageList.get(imageIdx);
	            	fileURL = bannerEntry.getImageUrl();

	            	
	            	// The last dot in the URL marks where the extension is cut off; with no dot at
	            	// all the whole URL is kept.
	            	pdfExtensionPosition = fileURL.lastIndexOf(".");
	            	
	            	if (pdfExtensionPosition < 0) {
	            		pdfExtensionPosition = fileURL.length();
	            	}
	            	
	                final String pdfFileURL = String.format(Locale.getDefault(), "http://docs.google.com/gview?embedded=true&url=%s.pdf", fileURL.substring(0, pdfExtensionPosition));

	    	    	try {
				        ImageView gridBackgroudImageView = new ImageView(getActivity());
				        // The preview comes from the original image URL, not the PDF URL, and is
				        // loaded at imageContentWidth.
				        BitmapManager.INSTANCE.loadBitmap(fileURL, gridBackgroudImageView, imageContentWidth, 0, true, null);
				        
				        gridBackgroudImageView.setBackgroundResource(android.R.color.transparent);
				        gridBackgroudImageView.setPadding(0, 0, 0, 10);
				        gridBackgroudImageView.setContentDescription(bannerEntry.getName());
				        // With adjustViewBounds the view follows the bitmap's aspect ratio once
				        // its width is set.
				        gridBackgroudImageView.setAdjustViewBounds(true);
				        gridBackgroudImageView.setOnTouchListener((OnTouchListener)getActivity());
				        
				        gridBackgroudImageView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {					
								
				                    try {
						
				                        // The viewer URL is both the accessory text and the only
				                        // entry of WebFileURLList.
				                        ImprintAccessory newAccessory = new ImprintAccessory("PDF", pdfFileURL, 0, "profile_menu", "profile_option_bg", pdfFileURL);
				
				                        ArrayList<String> pdfFileURLList=new ArrayList<String>();
				                        pdfFileURLList.add(pdfFileURL);
				                        
				                        Intent intent = new Intent(getActivity(), ImprintWebsiteViewActivity.class);
				                        Bundle b = newAccessory.toBundle();
				                        b.putStringArrayList("WebFileURLList",pdfFileURLList);
				                        intent.putExtras(b);
				                        FragmentImprintDetails.this.getActivity().startActivity(intent);
	                        
					                    // Analytics is logged after the launch, so a failed launch
					                    // skips both this event and the content log.
					                    Bundle params2 = new Bundle();
					                    params2.putString("business_name", myImprint.getName());
					                    mFirebaseAnalytics.logEvent("gallery_clicks", params2);

				                    } catch (Exception e) {
				                        e.printStackTrace();
				                        return;
				                    }
	
	
				                    // Content Logging
				                    try {		    
				            	        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

				                    	if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {

									        JSONObject jsObject = new JSONObject();
				                    		jsObject.put("eventType", 7);
				                    		jsObject.put("eventTime", System.currentTimeMillis()/1000);
				                    		jsObject.put("ipAddress", deviceId);
				                    		jsObject.put("sectionID", myImprint.getSectionID());
				                    		jsObject.put("data1", myImprint.getImprintID());
				                    		// Content code 16, the same as for web links.
				                    		jsObject.put("data2", 16);
				                    		jsObject.put("data3", pdfFileURL);
				                    		jsObject.put("status", 0);
				                    		jsObject.put("view", 21);
				                    		jsObject.put("appid", MyGlobalApp.APP_ID);
				                    		jsObject.put("pubid", MyGlobalApp.PUB_ID);
	
				                    		MyGlobalApp.Log_Event_List.put(jsObject);
	
				                    		MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, getActivity());
				                    	}
				                    	else {
										    LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, Integer.toString(16), Integer.toString(myImprint.getImprintID()), pdfFileURL);
				                    	}
				                    }
				                    catch (Exception e) {
				                    }

								} catch (Exception e) { 
		                            return ;
								}
							}
						});
				        							        
				        mImprintDescriptionLayout.addView(gridBackgroudImageView);
	
	    	        } catch (Exception e) {
			            e.printStackTrace();
			        } catch (OutOfMemoryError e) {
			            System.gc();
	    	        }
	        	}
	        }
	        
	        if (flyerImageList != null && flyerImageList.size() != 0) {
	        	
	        	int imageIdx;
	            ImprintBanner bannerEntry;
	        	for (imageIdx = 0; imageIdx <  flyerImageList.size(); imageIdx++) {
	        		
	            	bannerEntry = flyerImageList.get(imageIdx);
	            	// Captured as final so the click handler opens the URL of this item, not the
	            	// last one in the loop.
	            	final String imageURL = bannerEntry.getImageUrl();
	

	    	    	try {
				        ImageView gridBackgroudImageView = new ImageView(getActivity());
				        BitmapManager.INSTANCE.loadBitmap(imageURL, gridBackgroudImageView, imageContentWidth, 0, true, null);
				        
				        gridBackgroudImageView.setBackgroundResource(android.R.color.transparent);
				        gridBackgroudImageView.setPadding(0, 0, 0, 10);
				        gridBackgroudImageView.setContentDescription(bannerEntry.getName());
				        gridBackgroudImageView.setAdjustViewBounds(true);
				        gridBackgroudImageView.setOnTouchListener((OnTouchListener)getActivity());
				        
				        
				    	String imageAlt = "";
				    	
				        String imageTitle = bannerEntry.getName();
				        if(imageTitle != null && imageTitle.length() > 0)
				        	imageAlt = imageTitle;
				        
						// Page snippet for the viewer; %%25 becomes the literal text %25 after
						// formatting. URL and caption are escaped with TextUtils.htmlEncode, and
						// the caption fills both the alt attribute and the line under the image.
						String photoHTML = "<div><img src=\"%s\" style=\"border:0;width:100%%25;\" alt=\"%s\"/>" +
				        		"<div style=\"Padding:10px;\">%s</div>" +
				        		"</div>";					
				        photoHTML = String.format(Locale.getDefault(), photoHTML, TextUtils.htmlEncode(imageURL), TextUtils.htmlEncode(imageAlt), TextUtils.htmlEncode(imageAlt));	        
				        
				        // The formatted snippet is later passed as an argument, not as a format
				        // string, so its own percent signs are not read again by the second
				        // String.format.
				        final String photoHTMLFinal = photoHTML;
			
				        gridBackgroudImageView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									
				                    try {
						
				                        String tag = "profile_menu";
				                        String bgTag = "profile_option_bg";
				                        
				                        // The accessory carries a full HTML page wrapping the
				                        // snippet, plus the image URL as the only entry of
				                        // WebFileURLList.
				                        ImprintAccessory newAccessory = new ImprintAccessory("Menus | Flyers | Brochures", imageURL, 0, tag, bgTag, 
				                        		String.format(Locale.getDefault(), "<!DOCTYPE html><html><body style=\"margin:0; padding:0; width:100%%25; \">%s</body></html>", photoHTMLFinal));
				
				                        ArrayList<String> bannerURLList=new ArrayList<String>();
				                        bannerURLList.add(imageURL);
				                        
				                        Intent intent = new Intent(getActivity(), ImprintWebsiteViewActivity.class);
				                        Bundle b = newAccessory.toBundle();
				                        b.putStringArrayList("WebFileURLList",bannerURLList);
				                        intent.putExtras(b);
				                        FragmentImprintDetails.this.getActivity().startActivity(intent);
	                        
					                    Bundle params2 = new Bundle();
					                    params2.putString("business_name", myImprint.getName());
					                    mFirebaseAnalytics.logEvent("gallery_clicks", params2);

				                    } catch (Exception e) {
				                        e.printStackTrace();
				                        return;
				                    }
	
	
				                    // Content Logging
				                    try {		    
				            	        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

				                    	if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {

									        JSONObject jsObject = new JSONObject();
				                    		jsObject.put("eventType", 7);
				                    		jsObject.put("eventTime", System.currentTimeMillis()/1000);
				                    		jsObject.put("ipAddress", deviceId);
				                    		jsObject.put("sectionID", myImprint.getSectionID());
				                    		jsObject.put("data1", myImprint.getImprintID());
				                    		// Content code 13, shared with the photo handler.
				                    		jsObject.put("data2", 13);
				                    		jsObject.put("data3", imageURL);
				                    		jsObject.put("status", 0);
				                    		jsObject.put("view", 21);
				                    		jsObject.put("appid", MyGlobalApp.APP_ID);
				                    		jsObject.put("pubid", MyGlobalApp.PUB_ID);
	
				                    		MyGlobalApp.Log_Event_List.put(jsObject);
	
				                    		MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, getActivity());
				                    	}
				                    	else {
										    LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, Integer.toString(13), Integer.toString(myImprint.getImprintID()), imageURL);
				                    	}
				                    }
				                    catch (Exception e) {
				                    }

								} catch (Exception e) { 
		                            return ;
								}
							}
						});
				        							        
				        mImprintDescriptionLayout.addView(gridBackgroudImageView);
	
	    	        } catch (Exception e) {
			            e.printStackTrace();
			        } catch (OutOfMemoryError e) {
			            System.gc();
	    	        }
	        	}
	        }
	
	        // Photos get their own title and come after documents and flyers, using the same HTML,
	        // analytics and logging as flyers, but with the accessory titled Photo.
	        ImprintBannerList photoImageList = myImprint.getPhotoImageList();
	        if (photoImageList != null && photoImageList.size() > 0) {
	    	    	TextView titleLabel = new TextView(getActivity());
	    	        titleLabel.setText("Photos");
	    	        titleLabel.setTextAppearance(getActivity(), R.style.BoldText12Appearance);
	    	        mImprintDescriptionLayout.addView(titleLabel);
	
	    	        int imageIdx;
	    	        ImprintBanner bannerEntry;
	    	    	for (imageIdx = 0; imageIdx <  photoImageList.size(); imageIdx++) {
	
	    	        	bannerEntry = photoImageList.get(imageIdx);
	                	final String imageURL = bannerEntry.getImageUrl();
	
	        	    	try {
					        ImageView gridBackgroudImageView = new ImageView(getActivity());
					        BitmapManager.INSTANCE.loadBitmap(imageURL, gridBackgroudImageView, imageContentWidth, 0, true, null);
					        
					        gridBackgroudImageView.setBackgroundResource(android.R.color.transparent);
					        gridBackgroudImageView.setPadding(0, 0, 0, 10);
					        gridBackgroudImageView.setContentDescription(bannerEntry.getName());
					        gridBackgroudImageView.setAdjustViewBounds(true);
					        gridBackgroudImageView.setOnTouchListener((OnTouchListener)getActivity());	        	        
					        
				            String imageAlt = "";
				            
				            String imageTitle = bannerEntry.getName();
				            if(imageTitle != null && imageTitle.length() > 0)
				            	imageAlt = imageTitle;
				            
				    		String photoHTML = "<div><img src=\"%s\" style=\"border:0;width:100%%25;\" alt=\"%s\"/>" +
				            		"<div style=\"Padding:10px;\">%s</div>" +
				            		"</div>";
				            
				            photoHTML = String.format(Locale.getDefault(), photoHTML, TextUtils.htmlEncode(imageURL), TextUtils.htmlEncode(imageAlt), TextUtils.htmlEncode(imageAlt));	
				            
				            final String photoHTMLFinal = photoHTML;
	
					        gridBackgroudImageView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									try {
										
					                    try {
						    		    
					                        String tag = "profile_menu";
					                        String bgTag = "profile_option_bg";
					                        
					                    	// Same page wrapper as the flyer handler; only the
					                    	// accessory title differs.
					                    	ImprintAccessory newAccessory = new ImprintAccessory("Photo", imageURL, 0, tag, bgTag, 
					                    			String.format(Locale.getDefault(), "<!DOCTYPE html><html><body style=\"margin:0; padding:0; width:100%%25;\">%s</body></html>", photoHTMLFinal));
						
					                        ArrayList<String> bannerURLList=new ArrayList<String>();
					                        bannerURLList.add(imageURL);
					                        
					                        Intent intent = new Intent(getActivity(), ImprintWebsiteViewActivity.class);
					                        Bundle b = newAccessory.toBundle();
					                        b.putStringArrayList("WebFileURLList",bannerURLList);
					                        intent.putExtras(b);
					                        FragmentImprintDetails.this.getActivity().startActivity(intent);
		                        
						                    Bundle params2 = new Bundle();
						                    params2.putString("business_name", myImprint.getName());
						                    mFirebaseAnalytics.logEvent("gallery_clicks", params2);
	
					                    } catch (Exception e) {
					                        e.printStackTrace();
					                        return;
					                    }
		
		
					                    // Content Logging
					                    try {		    
					            	        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		
					                    	if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
					                    		
										        JSONObject jsObject = new JSONObject();
					                    		jsObject.put("eventType", 7);
					                    		jsObject.put("eventTime", System.currentTimeMillis()/1000);
					                    		jsObject.put("ipAddress", deviceId);
					                    		jsObject.put("sectionID", myImprint.getSectionID());
					                    		jsObject.put("data1", myImprint.getImprintID());
					                    		jsObject.put("data2", 13);
					                    		jsObject.put("data3", imageURL);
					                    		jsObject.put("status", 0);
					                    		jsObject.put("view", 21);
					                    		jsObject.put("appid", MyGlobalApp.APP_ID);
					                    		jsObject.put("pubid", MyGlobalApp.PUB_ID);
		
					                    		MyGlobalApp.Log_Event_List.put(jsObject);
		
					                    		MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, getActivity());
					                    	}
					                    	else {
											    LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, myImprint.getSectionID(), 7, Integer.toString(13), Integer.toString(myImprint.getImprintID()),  imageURL);
					                    	}
					                    }
					                    catch (Exception e) {
					                    }
	
									} catch (Exception e) {	}
								}
							});
					        
					        mImprintDescriptionLayout.addView(gridBackgroudImageView);
	
		    	    	} catch (Exception e) {
				            e.printStackTrace();
				        } catch (OutOfMemoryError e) {
				            System.gc();
		    	    	}
	                }
	            }

        }
    	
        // Header and body are hidden together when no section added a child, for example an
        // imprint with no usable categories, only hours rows and no media; otherwise both are
        // shown.
        if(mImprintDescriptionLayout.getChildCount() == 0) {
        	mImprintdetailHeaderLayout.setVisibility(View.GONE);
        	mImprintDescriptionLayout.setVisibility(View.GONE);
        }
        else {
        	mImprintdetailHeaderLayout.setVisibility(View.VISIBLE);
        	mImprintDescriptionLayout.setVisibility(View.VISIBLE);
        }

        return view;
    }

}
