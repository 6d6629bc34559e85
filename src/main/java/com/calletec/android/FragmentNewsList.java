/*
 * Shows a list of news items passed in through fragment arguments, under a header and title taken
 * from app-wide settings in MyGlobalApp. newInstance packs the list, a flag for whether the list
 * sits inside a scroll view, and an optional height cap into a Bundle; onCreate reads them back.
 * onCreateView builds the views, disables the list, and posts mNewsUpdateResults so the adapter is
 * attached on a later pass of the main thread. The inner NewsListAdapter fills each row with its
 * image, title, source, date and description; on a tap it logs analytics events and opens the
 * item's link in ImprintWebsiteViewActivity. The touch listener, the click handler and the adapter
 * cast getActivity() to MainActivity and share its mIsViewSwipeRight flag and gesture detectors,
 * so the fragment must be attached to a MainActivity.
 */
package com.calletec.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * All state arrives through the argument bundle set in newInstance, so the system can rebuild the
 * fragment with the public no-argument constructor below.
 */
public class FragmentNewsList extends Fragment {
					private FirebaseAnalytics mFirebaseAnalytics;
					ArrayList<NewsItem> mNewsList;
					LayoutInflater mInflater;
					/**
					 * Picks which MainActivity gesture detector receives the list's touches and
					 * which label onItemClick logs.
					 */
					boolean isInsideScrollview = false;
					/**
					 * List height in pixels, applied in onCreateView only when positive; zero
					 * keeps the height from the layout.
					 */
					int iListViewmaxHeight = 0;
					LinearLayout mNewsHeaderContainer;
					private Handler mAppDataHandler;
					TextView mLocalNewstitleTextView;
					ListView mNewsListView;

					ImageView newsOrderImageView;

					/**
					 * Use this instead of the constructor: the values go into the arguments
					 * Bundle, which is kept when the system recreates the fragment, unlike plain
					 * fields.
					 */
					public static FragmentNewsList newInstance(ArrayList<NewsItem> news, boolean isInsideScrollview, int iListViewmaxHeight)
					{
					    FragmentNewsList f = new FragmentNewsList();
					    Bundle b = new Bundle();
					    // These three keys must match the ones read in onCreate; a mismatch
					    // silently yields a null list, false and 0.
					    b.putParcelableArrayList("LSGlobalNewsList", news);
					    b.putBoolean("LSNewsInsideScrollview", isInsideScrollview);
					    b.putInt("LSNewsListViewmaxheight", iListViewmaxHeight);
					    
					    f.setArguments(b);
					    return f;
					}

					@Override
					public void onCreate(Bundle savedInstanceState) {
						super.onCreate(savedInstanceState);
						// With no arguments the fields keep their defaults and mNewsList stays
						// null, which the adapter treats as an empty list.
						Bundle args = getArguments();
				        if (args != null) {    
				            mNewsList = args.getParcelableArrayList("LSGlobalNewsList");  
				            isInsideScrollview = args.getBoolean("LSNewsInsideScrollview", false);  
				            iListViewmaxHeight = args.getInt("LSNewsListViewmaxheight", 0);  
				        }
					
					}
					
					@Override
					public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
					{
						 View rootView = null;
						mInflater = inflater;
						// Created on the main thread with no looper argument, so runnables posted
						// to it run on the UI thread after the current layout pass.
						mAppDataHandler = new Handler();		
						
					     rootView = inflater.inflate(R.layout.news_list, container, false); 	
						mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
					      mNewsHeaderContainer = (LinearLayout) rootView.findViewById(R.id.newsHeaderContainer);
						// The setting is skipped when null or empty; Color.parseColor throws
						// IllegalArgumentException on an unparseable string, which is swallowed so
						// the header keeps its layout color.
						if((MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK != null) && (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length() > 0)) 
						{     						
							try{
								mNewsHeaderContainer.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));	
							}catch(Exception r){
								
							}
						}  	
						newsOrderImageView = (ImageView)rootView.findViewById(R.id.newordButton);
						mLocalNewstitleTextView = (TextView)rootView.findViewById(R.id.localnewsTitleText);
						mLocalNewstitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
						mLocalNewstitleTextView.setText(MyGlobalApp.SETTING_NEWS_TITLE);
						mNewsListView = (ListView)rootView.findViewById(R.id.news_listView);
						// Every touch on the list is also fed to MainActivity's gesture detector,
						// so swipes over the news list still reach the host screen.
						mNewsListView.setOnTouchListener(new ListView.OnTouchListener() 
						{
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								int action = event.getAction();
						        switch (action) {
						            case MotionEvent.ACTION_DOWN:
						            	// Both branches clear the host's swipe flag on each new
						            	// press; onItemClick later reads that flag to choose its
						            	// log message.
						            	if(isInsideScrollview){
						            		((MainActivity) getActivity()).mIsViewSwipeRight = false;
							            		 
						            	}else{
						            		((MainActivity) getActivity()).mIsViewSwipeRight = false;
						            		
						            	}
						            
						                // Disallow ScrollView to intercept touch events.
						                v.getParent().requestDisallowInterceptTouchEvent(true);
						                break;

						            case MotionEvent.ACTION_UP:
						                // Allow ScrollView to intercept touch events.
						                v.getParent().requestDisallowInterceptTouchEvent(false);
						                break;
						        }       

							// Forward the touch to the active gesture detector.
							if(isInsideScrollview){
								
								((MainActivity) getActivity()).mGridGestureDetector.onTouchEvent(event);
							}else{
								((MainActivity) getActivity()).mWheelGestureDetector.onTouchEvent(event);
								
								
							}
						    // Returning false leaves the event unconsumed, so the ListView still
						    // performs its own scrolling and item clicks.
						    return false;
							}
						});
						
						// The height cap is needed when the list is inside a scroll view, since a
						// ListView there cannot size itself to its content.
						if(iListViewmaxHeight > 0){
							ViewGroup.LayoutParams params2 = mNewsListView.getLayoutParams();
					        params2.height = iListViewmaxHeight;
					        mNewsListView.requestLayout();
						}
						// The list stays disabled until mNewsUpdateResults attaches the adapter,
						// so taps in between are ignored.
						mNewsListView.setEnabled(false);

				 		// Posting defers adapter creation until after onCreateView has returned
				 		// the root view.
				 		mAppDataHandler.post(mNewsUpdateResults);
				 			
				 		
						return rootView;
					}	
				
									/**
									 * Makes the same adapter both the data source and the click
									 * listener, then turns the list back on; it relies on
									 * mNewsListView and mNewsList being set before it runs.
									 */
									final Runnable mNewsUpdateResults = new Runnable() {
									public void run() {
										
										NewsListAdapter newslistadapter = new NewsListAdapter(mNewsList);
										mNewsListView.setOnItemClickListener(newslistadapter);
											mNewsListView.setAdapter(newslistadapter);
										
											mNewsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
										        @Override
										        public void onScrollStateChanged(AbsListView view, int scrollState) {
										        }

										        @Override
										        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

										        }
										    });
											mNewsListView.setEnabled(true);
									}		
								};
								
								
							    
							    
							  //***Adapter Class
								 class NewsListAdapter extends BaseAdapter  implements  AdapterView.OnItemClickListener {
									private final LayoutInflater mInflater;
									private final ArrayList<NewsItem> mItems;
									
							
									public NewsListAdapter(ArrayList<NewsItem> itemList) {
									    this.mItems = itemList;
									    // Needs an attached activity; it is built from the posted
									    // runnable, after onCreateView.
									    mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									  
									}
									
									@Override
									public int getCount() {
									      // A null list reports zero rows, so the ListView never
									      // calls getView.
									      if (mItems == null) {
									            return 0;
									        }
									        return mItems.size();
									}
							
									@Override
									public Object getItem(int position) {
									    // Returns the position itself, not the NewsItem; the code
									    // here reads rows through mItems.get(position) instead.
									    return position;
									}
							
									@Override
									public long getItemId(int position) {
									    return position;
									}
							
							
									@Override
									public View getView(int position, View convertView, ViewGroup parent) {
										View thisView = null;
										IP_Classes.ViewNewsListHolder viewHolder;
										thisView = convertView;
									     // A null convertView means a fresh row: inflate it and
									     // cache its child views in a holder; recycled rows reuse
									     // the holder stored in their tag.
									     if (thisView == null) 
									        {
									     	thisView = mInflater.inflate(R.layout.news_row, null);
									            viewHolder = new IP_Classes.ViewNewsListHolder();                              						            
								            viewHolder.logoView = (ImageView)thisView.findViewById(R.id.newsImageView);
								           
												viewHolder.titleTextView = (TextView)thisView.findViewById(R.id.NewsTitleText);
												viewHolder.sourceTextView =(TextView) thisView.findViewById(R.id.NewsSourceText);
								            viewHolder.pubDateTextView = (TextView)thisView.findViewById(R.id.newspubdateView);
								            viewHolder.descriptionView = (TextView)thisView.findViewById(R.id.newsDescriptionText);
								            // The holder is stored under the R.id.tag_news key,
								            // and the recycle branch must read that same key.
								            thisView.setTag(R.id.tag_news, viewHolder);
									        }
							        else
							        {
							        	viewHolder = (IP_Classes.ViewNewsListHolder)thisView.getTag(R.id.tag_news);
							        }
									    // An out-of-range position returns the row unchanged,
									    // which for a recycled view still shows its previous item.
									    if (0 <= position && position < mItems.size()) {
									        final NewsItem item = mItems.get(position);	
									    
									        try{
									        	
									        	// The thumbnail is shown only when the URL is
									        	// non-null and non-empty; both other branches set
									        	// GONE, so a recycled row never keeps an old image
									        	// visible.
									        	if(item.getImageURL() != null){
									        		if(item.getImageURL().length() >0){
									        			DisplayMetrics metrics = new DisplayMetrics();   
														getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);  
														
														int iLayoutWidth = 0; 
														int iLayoutHeight = 0;
														
														LinearLayout.LayoutParams vparams = null;
														
														// Sizes are dp times screen density; at density 2.0
														// this search location gives 160 by 106 pixels
														// (320/3 truncated), any other gives 160 by 160.
														if(( MyGlobalApp.START_SEARCH_LOCATION).equalsIgnoreCase( "GuamFoodie"))
														{
															iLayoutWidth = (int) (80 * metrics.density); 
															iLayoutHeight = (int) (160 * metrics.density / 3);
												
														}else{                
															iLayoutWidth = (int) (80 * metrics.density); 
														iLayoutHeight = (int) (80 * metrics.density );} 
														

														
														// The cast requires the image's parent to be a
														// LinearLayout; a ClassCastException falls into the
														// catch below and skips loading the image.
														vparams = (LinearLayout.LayoutParams) viewHolder.logoView.getLayoutParams();
												      
														vparams.width = iLayoutWidth;
														vparams.height =iLayoutHeight;
														viewHolder.logoView.setLayoutParams(vparams);
									        			viewHolder.logoView.setVisibility(View.VISIBLE);
									        			
									        			// Glide is bound to the activity's lifecycle and
									        			// loads the image asynchronously into the recycled
									        			// ImageView.
									        			Glide.with(FragmentNewsList.this.getActivity())
																	.load(item.getImageURL())
																	
																	.into(viewHolder.logoView);
									        		}else{
									        			viewHolder.logoView.setVisibility(View.GONE);
									        		}
									        	}else{
									        		viewHolder.logoView.setVisibility(View.GONE);
									        	}
									        	
									        }catch (Exception e) {
									        	e.printStackTrace();
									        	
									        }catch (OutOfMemoryError e) {
									        	System.gc();
									        }
									        viewHolder.titleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);   
									        // One package name forces a fixed title color; every
									        // other build uses the global link color, or the
									        // layout's color when that is unset or unparseable.
									        if(getActivity().getPackageName().equalsIgnoreCase( "com.surfyellow.www")){
												 
												viewHolder.titleTextView.setTextColor(Color.parseColor( "#3399ff"));   
												 	}
									        else  {
												if((MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK != null) && (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK.length() > 0)){
													try{
														  viewHolder.titleTextView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK));
														   }catch(Exception r){
															  
														   }  	 					
									        	 }}
									        viewHolder.sourceTextView.setTypeface(MyGlobalApp.mOpenSanstf); 
									        // Source, date and description share the same text
									        // color setting, each parse guarded so a bad value
									        // keeps the layout color.
									        if((MyGlobalApp.SETTING_TEXT_COLOR != null) && (MyGlobalApp.SETTING_TEXT_COLOR.length() > 0)){
								        		try{
								        			viewHolder.sourceTextView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_TEXT_COLOR));	
								        		}catch(Exception r){
								        			
								        		}
								        	}
									        
									        viewHolder.pubDateTextView.setTypeface(MyGlobalApp.mOpenSanstf);   
									        viewHolder.descriptionView.setTypeface(MyGlobalApp.mOpenSanstf);   
									        if((MyGlobalApp.SETTING_TEXT_COLOR != null) && (MyGlobalApp.SETTING_TEXT_COLOR.length() > 0)){
								        		try{
								        			viewHolder.pubDateTextView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_TEXT_COLOR));	
								        			viewHolder.descriptionView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_TEXT_COLOR));	
								        		}catch(Exception r){
								        			
								        		}
								        	}
									    
									        // Titles and descriptions may carry HTML markup,
									        // rendered here as styled text.
									        viewHolder.titleTextView.setText(Html.fromHtml(item.getTitle()));
									        
									        	// Visibility is set in both branches because
									        	// recycled rows may arrive hidden or shown from an
									        	// earlier item.
									        	if( item.getSource() == null ||  item.getSource().length() == 0){
									        		  viewHolder.sourceTextView.setVisibility(View.GONE);
									        	}else{
									        		 viewHolder.sourceTextView.setVisibility(View.VISIBLE);
									        		 viewHolder.sourceTextView.setText(item.getSource());
									        	}
									        	
									        	if( item.getPubDate() == null ){
									        		viewHolder.pubDateTextView.setVisibility(View.GONE);
									        	}else{
									        		
									        		try{
									        			viewHolder.pubDateTextView.setVisibility(View.VISIBLE);
										        		// The pattern gives the full weekday and month names
										        		// with a 12-hour time and AM/PM marker, using the
										        		// device's default locale; any formatting error
										        		// leaves the date view visible but with the text of
										        		// its previous item.
										        		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy hh:mm:ss a");
														String dateString = dateFormat.format(item.getPubDate());
														viewHolder.pubDateTextView.setText(dateString);
									        		}catch (Exception e) {
									        			
									        		}
									        		
									        	}
									        	
									        	if( item.getDescription() == null ||  item.getDescription().length() == 0){
									        		  viewHolder.descriptionView.setVisibility(View.GONE);
									        	}else{
									        		  viewHolder.descriptionView.setVisibility(View.VISIBLE);
									        		  viewHolder.descriptionView.setText(Html.fromHtml(item.getDescription()));
									        		  // Requesting layout after setting text lets the row
									        		  // resize when the description length differs from
									        		  // the recycled row's.
									        		  viewHolder.descriptionView.requestLayout();
									        	}

									    }
									   
									    return thisView;
									}
								
							
									@Override
									public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
										try{
											
											// This branch only logs which mode the tap happened
											// in; the link opens either way.
											if(isInsideScrollview){
												if(((MainActivity) getActivity()).mIsViewSwipeRight){
													Log.e("Just list Swipe", "================= Grid");
												}else{
													Log.e("Reading News", "================= Grid");
												}
					            	}else{
										if(((MainActivity) getActivity()).mIsViewSwipeRight){
											Log.e("Just list Swipe", "================= Wheel");
										
										}else{
											Log.e("Reading News", "================= Wheel");
										}
											
									}
										// Any exception here, including a bad position, is caught
										// at the end and just printed, so the tap does nothing.
										final NewsItem item = mItems.get(position);	
								    
								     String titleLink = item.getTitleLink();
								     // Items without a link are not clickable in effect: no
								     // analytics and no navigation.
								     if( titleLink != null && titleLink.length()>0){
									
									Bundle params = new Bundle();
									
									params.putString("business_name", MyGlobalApp.SETTING_NEWS_TITLE);
									params.putString("url", titleLink);
									// Two events per click: one with the news title and URL, and a
									// separate counter event.
									mFirebaseAnalytics.logEvent("web_clicks", params);
									
									Bundle newsParams = new Bundle();
									newsParams.putString("news_clicks", "1");
									mFirebaseAnalytics.logEvent("news_clicks", newsParams);
									
			    			  	// The link and news title are packed through
			    			  	// ImprintAccessory.toBundle into the extras passed to the web
			    			  	// activity.
			    			  	ImprintAccessory imprintObjectAcc = new ImprintAccessory("Online", MyGlobalApp.SETTING_NEWS_TITLE ,  0,	"profile_web", "profile_option_bg", titleLink);	
			    			  			    				 			    			    				  
			    			  	Intent webIntent = new Intent(getActivity(), ImprintWebsiteViewActivity.class);    
							webIntent.putExtras(imprintObjectAcc.toBundle());
							// Intent.getExtras returns a copy, so the null URL list has to be
							// written back with putExtras to reach the activity.
							Bundle b = webIntent.getExtras();
							b.putStringArrayList("WebFileURLList", null);
							webIntent.putExtras(b); 
							
							getActivity().startActivity(webIntent);
							
								     }
										}catch (Exception e) {
											e.printStackTrace();
										}
									}} 
									   


							/**
							 * Required empty constructor for system recreation; use newInstance to
							 * supply data.
							 */
							public FragmentNewsList()
							{
								
							}
							
							@Override
							public void onResume() {
								// The title is re-read on each resume so a changed
								// MyGlobalApp.SETTING_NEWS_TITLE shows up without rebuilding the
								// view.
								mLocalNewstitleTextView.setText(MyGlobalApp.SETTING_NEWS_TITLE);

								
								try{ 
									 		  // Logs a screen view each time the fragment resumes;
									 		  // a failure is printed and does not stop the resume.
									 		  Bundle params = new Bundle();
										      params.putString("item_category", "screen");
									          params.putString("item_name", "NewssActivity");
									          mFirebaseAnalytics.logEvent("view_item", params);
									      
									}catch(Exception ne) {
										
									ne.printStackTrace();
									
									}

							super.onResume();
							}
							

							@Override
							public void onConfigurationChanged(Configuration newConfig)
							{
								super.onConfigurationChanged(newConfig);
							}
							@Override
							public void onDestroy() {
							
								super.onDestroy();
							}

}
