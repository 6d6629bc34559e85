/*
 * Shows a business's average rating and its list of individual reviews inside a collapsible panel,
 * and lets the user write a review, vote on reviews, flag them and, as owner, reply to them.
 * newInstance packs the business and its rating data into the fragment arguments, and onCreate
 * unpacks them. onCreateView then builds the header, the average star image and one row per review
 * by calling the inner adapter's getView directly and adding each row to a LinearLayout. Row click
 * handlers either start background tasks that call the review service and update the row's
 * counters when it answers "1", or launch activities for a result. onActivityResult applies an
 * owner's delete, move-to-top or edit to the shared element list, using the row index saved in
 * mRateElementIndex, and then rebuilds every row.
 */
package com.calletec.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FragmentImprintReviews extends Fragment {
	/**
	 * Obtained in onCreateView. onResume, the click handlers and the result handler all log
	 * through it, which works because onCreateView runs before onResume in the fragment lifecycle.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Both are filled from the fragment arguments in onCreate and stay null if no arguments were
	 * set. The element list inside myImprintRate is the shared list that rows display and that
	 * onActivityResult changes.
	 */
	Imprint myImprint = null;
	ImprintRateAndReview myImprintRate = null;
	
	/**
	 * The header collapses and expands mImprintReviewLayout, and mImprintReviewListLayout receives
	 * one inflated row per review.
	 */
	LinearLayout mImprintReviewContainerLayout;
	LinearLayout mImprintReviewHeaderLayout;
	LinearLayout mImprintReviewLayout;
	LinearLayout mImprintReviewListLayout;
	RelativeLayout mImprintAverageWriteReviewLayout;
	
	TextView imprintReviewTextView;
	ImageView imprintReviewOpenImageView;
		
	TextView imprintAverageIndicatorTextView;
	TextView imprintReviewIndicatorTextView;
	ImageView imprintAverageRateImageView2;
	ImageView imprintWriteReviewImageView;
	
	/**
	 * Index of the row whose owner control was last tapped, read back in onActivityResult for
	 * request code 8901. At -1 the delete and edit branches do nothing, and move-to-top also skips
	 * index 0.
	 */
	int mRateElementIndex = -1;
	
	/**
	 * Both objects go into one Bundle: the business creates it and the rating data writes into the
	 * same instance, so onCreate can read both back from getArguments.
	 */
	public static FragmentImprintReviews newInstance(Imprint cImprint, ImprintRateAndReview cImprintRateAndReview) {
		FragmentImprintReviews ImprintReviewsFragment = new FragmentImprintReviews();
		
        Bundle args = cImprint.toBundle();
        cImprintRateAndReview.toBundle(args);
        ImprintReviewsFragment.setArguments(args);
        return ImprintReviewsFragment;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null only when the fragment was created without newInstance; both fields then stay null.
		Bundle extras = getArguments();
		if (extras != null) {
			myImprint = Imprint.fromBundle(extras);
			myImprintRate = ImprintRateAndReview.fromBundle(extras);
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Logs a screen-view event and a per-business ratings event on every resume. If myImprint
		// is null, the exception is caught and printed, so resuming does not fail because of
		// analytics.
		try {
			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
			params.putString(FirebaseAnalytics.Param.ITEM_NAME, "ImprintReviewActivity");

			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
			
			Bundle bundle = new Bundle();
			bundle.putString("business_name", myImprint.getName());

			mFirebaseAnalytics.logEvent("ratings_views", bundle);
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View v = inflater.inflate(R.layout.fragment_imprint_review, container, false);
		
		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		
		mImprintReviewContainerLayout = (LinearLayout)v.findViewById(R.id.imprint_review_container_layout);
		mImprintReviewHeaderLayout = (LinearLayout)v.findViewById(R.id.imprint_review_header_layout);
		mImprintReviewLayout = (LinearLayout)v.findViewById(R.id.imprint_reviews_layout);
		imprintReviewOpenImageView = (ImageView)v.findViewById(R.id.imprintReviewOpenButton);
		imprintReviewTextView = (TextView)v.findViewById(R.id.imprintReviewText);
		mImprintReviewListLayout = (LinearLayout)v.findViewById(R.id.imprint_reviews_List_layout);	
		
		// Typefaces are shared instances held on MyGlobalApp rather than loaded per view.
		imprintReviewTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		
		// The panel starts expanded, so the check below picks the close icon and the top-rounded
		// header. The else branch keeps icon and background paired if the starting visibility
		// changes.
		mImprintReviewLayout.setVisibility(View.VISIBLE);
		
		if(mImprintReviewLayout.getVisibility() == View.VISIBLE){
			imprintReviewOpenImageView.setImageResource(R.drawable.profile_tab_close);
			mImprintReviewHeaderLayout.setBackgroundResource(R.drawable.gray_top_round_corner);
		}else{
			imprintReviewOpenImageView.setImageResource(R.drawable.profile_tab_open);
			mImprintReviewHeaderLayout.setBackgroundResource(R.drawable.gray_round_corner);
		}
		
		// Each tap flips the panel and swaps icon and background together. Expanded uses the close
		// icon with only the top corners rounded so the header joins the list below; collapsed
		// uses the open icon with a fully rounded header.
		mImprintReviewHeaderLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View mView) {
				if(mImprintReviewLayout.getVisibility() == View.VISIBLE){
					mImprintReviewLayout.setVisibility(View.GONE);
					mImprintReviewHeaderLayout.setBackgroundResource(R.drawable.gray_round_corner);
					imprintReviewOpenImageView.setImageResource(R.drawable.profile_tab_open);
				}else{
					mImprintReviewLayout.setVisibility(View.VISIBLE);
					mImprintReviewHeaderLayout.setBackgroundResource(R.drawable.gray_top_round_corner);
					imprintReviewOpenImageView.setImageResource(R.drawable.profile_tab_close);
				}
			}
		});
		
		mImprintAverageWriteReviewLayout = (RelativeLayout)v.findViewById(R.id.imprint_average_write_review_layout);
		imprintAverageIndicatorTextView = (TextView)v.findViewById(R.id.imprint_rate_average_indicator);
		imprintAverageIndicatorTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		imprintReviewIndicatorTextView = (TextView)v.findViewById(R.id.imprint_review_indicator);
		imprintReviewIndicatorTextView.setTypeface(MyGlobalApp.mOpenSanstf);

		imprintAverageRateImageView2 = (ImageView)v.findViewById(R.id.imprint_rate_indicator);
		imprintWriteReviewImageView = (ImageView)v.findViewById(R.id.imprint_write_reviews);
		
		// Opens the write-review screen when anonymous reviews are allowed or a user is logged in
		// (user ID above zero); otherwise it offers a login dialog.
		mImprintAverageWriteReviewLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View mView) {
				try {
					       		
					if((MyGlobalApp.mAllowAnonymousReview == true) || ((MyGlobalApp.mAllowAnonymousReview == false) && (MyGlobalApp.mLoginGlobalUser.getUserID() > 0))){
						Bundle bundle = new Bundle();
						bundle.putString("business_name", myImprint.getName());

						mFirebaseAnalytics.logEvent("ratings_views", bundle);
						
						// go to rating & review page
			    		Intent reviewIntent = new Intent(getActivity(), WriteAReviewActivity.class);
			    		// The write-review screen receives the same business bundle this fragment
			    		// was built from. It is started from the activity, so no result comes back
			    		// to this fragment.
			    		reviewIntent.putExtras(myImprint.toBundle());
			    		getActivity().startActivity(reviewIntent);	
					}else{
						 // The dialog is built only while the host activity is not finishing,
						 // since showing a dialog on a finishing activity can throw.
						 if(!getActivity().isFinishing()){
					        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
					        alertDialog.setMessage("User Account Required");
					        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", 
					            new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int which) {
					                	dialog.dismiss();
					                    return;
					                }
					            });

					        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Login", 
						            new DialogInterface.OnClickListener() {
					        		
										public void onClick(final DialogInterface dialog,  final int which) {
											dialog.dismiss();
											
											try{
												Intent signIn = new Intent(getActivity(), MainContainerActivity.class);
												signIn.putExtra("DefaultFragmentMode", "Log In");
												// Started from the fragment, not the activity, so
												// the result with request code 7890 is delivered to
												// this fragment's onActivityResult, which checks
												// login again and opens the review screen.
												startActivityForResult(signIn, 7890);
											}catch(Exception e){
												e.printStackTrace();
											}
										}
					            });   
					        alertDialog.show();  
						 }
					}
								       		
		    	}
				catch(Exception e1) {
		    		e1.printStackTrace();
		    	}
			}
		});
		
		
		// get rate average image
		int averageStarImage = R.drawable.star0;
		// Maps the average onto half-star images with bands 0.1 either side of whole numbers. For
		// example, 3.0 falls in 2.9–3.1 and shows three stars, 3.5 falls in 3.1–3.9 and shows
		// three and a half, and 4.95 shows five. Zero, negative values and NaN match no band and
		// keep star0.
		double mAverageRating = myImprint.getAverageRating();
		if((mAverageRating > 0) && (mAverageRating < .9)){
			averageStarImage = R.drawable.star0_5;
		}else if((mAverageRating >= .9) && (mAverageRating < 1.1)){
			averageStarImage = R.drawable.star1;
		}else if((mAverageRating >= 1.1) && (mAverageRating < 1.9)){
			averageStarImage = R.drawable.star1_5;
		}else if((mAverageRating >= 1.9) && (mAverageRating < 2.1)){
			averageStarImage = R.drawable.star2;
		}else if((mAverageRating >= 2.1) && (mAverageRating < 2.9)){
			averageStarImage = R.drawable.star2_5;
		}else if((mAverageRating >= 2.9) && (mAverageRating < 3.1)){
			averageStarImage = R.drawable.star3;
		}else if((mAverageRating >= 3.1) && (mAverageRating < 3.9)){
			averageStarImage = R.drawable.star3_5;
		}else if((mAverageRating >= 3.9) && (mAverageRating < 4.1)){
			averageStarImage = R.drawable.star4;
		}else if((mAverageRating >= 4.1) && (mAverageRating < 4.9)){
			averageStarImage = R.drawable.star4_5;
		}else if(mAverageRating >= 4.9){
			averageStarImage = R.drawable.star5;
		}
		
		// An OutOfMemoryError while setting the drawable is caught, so the rest of the layout is
		// still built without the image.
		try{
			imprintAverageRateImageView2.setImageResource(averageStarImage);
		}catch(Exception e){
			e.printStackTrace();
		}catch(OutOfMemoryError e2){
			System.gc();
		}
		
		// remove all view first
		mImprintReviewListLayout.removeAllViews();
		// Rows are built only when rating data exists with a positive total; otherwise the else
		// branch shows a "Be the first to review" prompt.
		if((myImprintRate != null) && (myImprintRate.getTotal() > 0)){
			imprintReviewIndicatorTextView.setVisibility(View.GONE);	
			double average = myImprintRate.getAverage();
			// The average line is rewritten only when the business itself reports reviews, and a
			// non-positive average prints "--". With average 4.26 and 12 reviews it reads "Average
			// Rating: 4.3 of 5.0 (12 reviews)", using the default locale's decimal mark.
			if(myImprint.getRateReviewCount() > 0){
				// update average rating number
				if(average <= 0){
					imprintAverageIndicatorTextView.setText(String.format("Average Rating: -- of 5.0 (%d reviews)", myImprintRate.getTotal()));
				}else{
					imprintAverageIndicatorTextView.setText(String.format("Average Rating: %.1f of 5.0 (%d reviews)", average, myImprintRate.getTotal()));
				}
			}
			
			if((myImprintRate.getElementList() != null) && (myImprintRate.getElementList().size()>0)){
				// The adapter serves only as a row factory. Each index is rendered with no
				// recycled view and appended, so all rows exist at once, and any data change means
				// clearing the layout and adding every row again.
				RateReviewElementListAdapter adapter = new RateReviewElementListAdapter(myImprintRate.getElementList());
		
				for(int i = 0; i < adapter.getCount(); i++){
					View listItem = adapter.getView(i, null, mImprintReviewListLayout);
					mImprintReviewListLayout.addView(listItem);
				}
			}	
		}else{
			imprintReviewIndicatorTextView.setVisibility(View.VISIBLE);	
			imprintAverageIndicatorTextView.setText("Average Rating:");
			// Uses the business name from the arguments, so the prompt names the business this
			// fragment was built for.
			String msgText = String.format(Locale.getDefault(), "Be the first to review %s!", myImprint.getName());
			imprintReviewIndicatorTextView.setText(msgText);
		}

		return v;
	}

	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);

	}
	
	/**
	 * Turns ImprintRateElement items into review rows. It is an inner class, so its click handlers
	 * can reach the fragment's activity, fields and tasks.
	 */
	class RateReviewElementListAdapter extends BaseAdapter {
		private final ArrayList < ImprintRateElement > mItems;
		private final LayoutInflater mInflater;
		
		public RateReviewElementListAdapter(final ArrayList < ImprintRateElement > items) {
			mItems = items;
			// The inflater comes from the host activity, so the adapter must be created while the
			// fragment is attached.
			mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the row-building loops run zero times.
			if(mItems == null){
				return 0;
			}else{
				return mItems.size();
			}
			
		}

		@Override
		public Object getItem(final int nImprintRateIndex) {
			// Returns the position itself, not the review element.
			return nImprintRateIndex;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int nImprintRateIndex, View convertView, final ViewGroup parent) {
   		    // A recycled view reuses the holder stored under R.id.tag_review. Callers in this file
   		    // always pass null, so each call inflates a new row and looks up its views once.
   		    IP_Classes. ViewReviewListHolder holder= null;
           
		    if (convertView == null) {
		    	// Inflated with no parent, so the root's layout attributes are ignored and addView
		    	// gives the row the container's default layout parameters.
		    	convertView = mInflater.inflate(R.layout.rate_review_view_item, null);
		       
		    	holder = new IP_Classes.ViewReviewListHolder();
		        holder.userView = (TextView) convertView.findViewById(R.id.review_user_name);
		        holder.cityView = (TextView) convertView.findViewById(R.id.review_city);
		        holder.dateView = (TextView) convertView.findViewById(R.id.review_date);
		        holder.summaryView = (TextView) convertView.findViewById(R.id.review_summary);
		        holder.reviewTextView = (TextView) convertView.findViewById(R.id.review_text);
		        holder.rateImageView = (ImageView) convertView.findViewById(R.id.review_rate_image);
		        holder.reviewerImageView = (ImageView) convertView.findViewById(R.id.review_user_image);
		        holder.replyOwnerView = (TextView) convertView.findViewById(R.id.imprint_review_replay_owner);
		        holder.ownerResponseContainer = (LinearLayout)convertView.findViewById(R.id.owner_response_container);
		        holder.ownerView = (TextView) convertView.findViewById(R.id.review_owner_indicator);
		        holder.ownerResponseTitleView = (TextView) convertView.findViewById(R.id.review_owner_response_indicator);
		        holder.ownerResponseDateView = (TextView) convertView.findViewById(R.id.review_owner_response_date);
		        holder.ownerResponseTextView = (TextView) convertView.findViewById(R.id.review_owner_response_text);
		        
		        convertView.setTag(R.id.tag_review, holder);
		    }else {
		    	holder = (IP_Classes.ViewReviewListHolder)convertView.getTag(R.id.tag_review);
		    }
			
		    	// An out-of-range index returns the row unbound instead of throwing.
		    	if((nImprintRateIndex >= 0) && (nImprintRateIndex < mItems.size())) 
		    	{
		    		holder.userView.setTypeface(MyGlobalApp.mOpenSansItalictf);
		    		holder.cityView.setTypeface(MyGlobalApp.mOpenSansItalictf);
		    		holder.dateView.setTypeface(MyGlobalApp.mOpenSansItalictf);
		    		holder.summaryView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		    		holder.reviewTextView.setTypeface(MyGlobalApp.mOpenSanstf);
		    		holder.replyOwnerView.setTypeface(MyGlobalApp.mOpenSanstf);
		    		holder.ownerView.setTypeface(MyGlobalApp.mOpenSanstf);
		    		holder.ownerResponseTitleView.setTypeface(MyGlobalApp.mOpenSanstf);
		    		holder.ownerResponseDateView.setTypeface(MyGlobalApp.mOpenSanstf);
		    		holder.ownerResponseTextView.setTypeface(MyGlobalApp.mOpenSanstf);
		    		
		    		ImprintRateElement cImprintRateReview = mItems.get(nImprintRateIndex);
		    		
		    		// Builds the header line as "<reviewer> from <city> on <date>", leaving out
		    		// the city part when the city is null or empty and the date part when the date
		    		// is missing.
		    		String userName = cImprintRateReview.getReviewer();
		    		String cityName = cImprintRateReview.getCity();
		    		
		    		if((cityName != null) && (cityName.length()>0)){
		    			userName = String.format("%s from %s", userName, cityName);
		    		}
		    		
		    		String reviewDates= cImprintRateReview.getSubmitDate();
		    		if((reviewDates != null) && (reviewDates.length()>0)){
		    			// The submit date is parsed as year-month-day and reformatted as
		    			// abbreviated month, day and year. If parsing fails, the raw string is
		    			// appended unchanged, so the header still shows a date.
		    			SimpleDateFormat formatterFrom = new SimpleDateFormat("yyyy-MM-dd");
		    			SimpleDateFormat formatterTo = new SimpleDateFormat("MMM dd, yyyy");
		    			try {
		    				Date date = formatterFrom.parse(reviewDates);
		    				reviewDates = formatterTo.format(date);
		    				userName = String.format("%s on %s", userName, reviewDates);
		    			} catch (Exception e1) {
		    				userName = String.format("%s on %s", userName, reviewDates);
		    			}
		    		}
		    		
		    		holder.userView.setText(userName);

		    		String reviewSum = cImprintRateReview.getSummary();
		    		
		    		// For one fixed package name the summary is blanked, which hides it through
		    		// the zero-height branch below.
		    		if(getActivity().getPackageName().equalsIgnoreCase("com.essentialgay.www")){
		    			reviewSum="";
		    		}
		    		
		    		// An empty summary is hidden by setting its height to zero instead of changing
		    		// visibility. A non-empty one restores WRAP_CONTENT, so the height is reset on
		    		// every bind.
		    		LayoutParams sumPm = holder.summaryView.getLayoutParams();
		    		if((reviewSum != null) && (reviewSum.length() > 0)){
		    			holder.summaryView.setText(reviewSum);
		    			sumPm.height = LayoutParams.WRAP_CONTENT;
		    		 }else{
		    			sumPm.height = 0;
		        	 }
		    		 holder.summaryView.setLayoutParams(sumPm);
		    		 
		    		 String reviewText = cImprintRateReview.getText();
		    		 		    		
		    		 // Converts markup stored in review text: a <br> tag in any letter case
		    		 // becomes a newline, &nbsp; becomes a space, and outer whitespace is trimmed.
		    		 // "Great<BR>food&nbsp;" becomes "Great" and "food" on two lines.
		    		 reviewText = reviewText.replaceAll("<[Bb][Rr]>", "\n");
					 reviewText = reviewText.replaceAll("&nbsp;", " ");
					 reviewText = reviewText.trim();
		    		 
					 // Hidden with the same zero-height approach as the summary.
					 LayoutParams reviewPm = holder.reviewTextView.getLayoutParams();
		    		 if((reviewText != null) && (reviewText.length() > 0)){
		    			holder.reviewTextView.setText(reviewText);
		    			reviewPm.height = LayoutParams.WRAP_CONTENT;
		    		 }else{
		    			 reviewPm.height = 0;
		        	 }
		    		 holder.reviewTextView.setLayoutParams(reviewPm);
		    		 
		    		 // Each review's own rate uses the same half-star bands as the average, so 1.5
		    		 // shows star1_5 and 2.0 shows star2.
		    		 double rateNumber = cImprintRateReview.getRate();
		    		 int rateImage = R.drawable.star0;
		    		 
		    		 if((rateNumber > 0) && (rateNumber < .9)){
		    			 rateImage = R.drawable.star0_5;
		    		 }else if((rateNumber >= .9) && (rateNumber < 1.1)){
		    			 rateImage = R.drawable.star1;
		    		 }else if((rateNumber >= 1.1) && (rateNumber < 1.9)){
		    			 rateImage = R.drawable.star1_5;
		    		 }else if((rateNumber >= 1.9) && (rateNumber < 2.1)){
		    			 rateImage = R.drawable.star2;
		    		 }else if((rateNumber >= 2.1) && (rateNumber < 2.9)){
		    			 rateImage = R.drawable.star2_5;
		    		 }else if((rateNumber >= 2.9) && (rateNumber < 3.1)){
		    			 rateImage = R.drawable.star3;
		    		 }else if((rateNumber >= 3.1) && (rateNumber < 3.9)){
		    			 rateImage = R.drawable.star3_5;
		    		 }else if((rateNumber >= 3.9) && (rateNumber < 4.1)){
		    			 rateImage = R.drawable.star4;
		    		 }else if((rateNumber >= 4.1) && (rateNumber < 4.9)){
		    			 rateImage = R.drawable.star4_5;
		    		 }else if(rateNumber >= 4.9){
		    			 rateImage = R.drawable.star5;
		    		 }
		    		 holder.rateImageView.setImageResource(rateImage);
		    		 
		    		 // get user profile image
		    		 
		    		 if((cImprintRateReview.getFacebookUserID() != null) && (cImprintRateReview.getFacebookUserID().length()>0)){
		    			 
		    			 // Only the first linked account is used, checked in the order Facebook,
		    			 // Twitter, then Google. Tapping the avatar opens that public profile page
		    			 // in whatever app handles the link.
		    			 holder.reviewerImageView.setOnClickListener(new View.OnClickListener() {
								public void onClick(View mView2) {
									try {
										// open the reviewer's Facebook profile
										String facebookUrl = String.format("https://www.facebook.com/%s", cImprintRateReview.getFacebookUserID());
										
										// Failures to start a viewer, such as no app handling the
										// link, are ignored silently.
										Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
										getActivity().startActivity(facebookIntent);

									} catch (Exception e) {
										
									} 
								}	
			    		 });
		    			 
			    		 try{
			    			// Only this branch requests a remote avatar; the other two set a tap
			    			// handler and leave the image as inflated.
			    			DisplayMetrics dm = new DisplayMetrics();
			    			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			    			String reviewImageUrl = String.format("https://graph.facebook.com/%s/picture?type=small", cImprintRateReview.getFacebookUserID());
			    			
			    			// Requests the avatar at 24 density-independent pixels converted to
			    			// pixels (24 × 2.0 = 48 on a density-2 screen), and passes the bundled
			    			// review_user drawable decoded as a bitmap.
			    			BitmapManager.INSTANCE.loadBitmap(reviewImageUrl, holder.reviewerImageView, (int)(24 * dm.density), (int)(24 * dm.density), false, BitmapFactory.decodeResource(getActivity().getBaseContext().getResources(), R.drawable.review_user));
	
			    		 }catch(Exception e){
			    			 e.printStackTrace();
			    		 }catch(OutOfMemoryError e2){
			    			 System.gc();
			    		 }
		    			 
		    		 }else if((cImprintRateReview.getTwitterUserID() != null) && (cImprintRateReview.getTwitterUserID().length()>0)){
		    			 holder.reviewerImageView.setOnClickListener(new View.OnClickListener() {
								public void onClick(View mView2) {
									try {
										// open the reviewer's Twitter profile
									 	String tUrl = String.format("https://twitter.com/intent/user?user_id=%s", cImprintRateReview.getTwitterUserID());
									 	Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tUrl));
									 	getActivity().startActivity(twitterIntent);
													
									} catch (Exception e) {
										
									} 
								}
			    		 });
		    			 
		    		 }else if((cImprintRateReview.getGoogleUserID() != null) && (cImprintRateReview.getGoogleUserID().length()>0)){
		    			 holder.reviewerImageView.setOnClickListener(new View.OnClickListener() {
								public void onClick(View mView2) {
									try {
										// open the reviewer's Google+ posts
										String pUrl = String.format("https://plus.google.com/%s/posts", cImprintRateReview.getGoogleUserID());
									    Intent googlePlusIntent =  new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl));
									    getActivity().startActivity(googlePlusIntent);
				
									} catch (Exception e) {
										
									} 
								}
			    		 });
		    		 }else{
		    			 // Clearing the listener stops a reused row from keeping a previous
		    			 // reviewer's profile link.
		    			 holder.reviewerImageView.setOnClickListener(null);
		    		 }
		    		 
		    		 // Looked up on each bind rather than kept in the holder.
		    		 TextView rateFlagView = (TextView)convertView.findViewById(R.id.imprint_review_flag);
		    		 rateFlagView.setTypeface(MyGlobalApp.mOpenSanstf);
		    		 // State 1 makes the review flaggable. Any other state shows a disabled
		    		 // "Flagged" label with no tap handler.
		    		 if(1 == cImprintRateReview.getStateID()){
		    			 rateFlagView.setText("Flag");
		    			 rateFlagView.setEnabled(true);
		    			 rateFlagView.setOnClickListener(new View.OnClickListener() {
			    				public void onClick(View mView) {
			    					try{
			    						 // The label and stored state change before the request is
			    						 // sent, so the row reads "Flagged" at once and again
			    						 // after any rebuild. The task only reports the server's
			    						 // answer in a dialog.
			    						 cImprintRateReview.setStateID(4);
			    						 rateFlagView.setText("Flagged");
			    						 rateFlagView.setEnabled(false);
			    						 myImprintRate.getElementList().get(nImprintRateIndex).setStateID(4);
			    						 
			    						// build flag review URL
				    						String urlString = String.format(Locale.US, "%sflag-review.php?pubid=%d&appid=%d&reviewid=%d", "https://api.reviews.example/",
				    								MyGlobalApp.API_PUB_ID, MyGlobalApp.SEARCH_APP_ID, cImprintRateReview.getReviewID());
				    					
				    					// The URL is formatted with Locale.US, so the numeric IDs
				    					// stay ASCII digits whatever the device locale.
				    					new mReviewFlagTask().execute(urlString);
			    					}catch(Exception e){
			    						
			    					}
			    				}
			    		 });
		    		 }else{
		    			 rateFlagView.setText("Flagged");
		    			 rateFlagView.setOnClickListener(null);
		    			 rateFlagView.setEnabled(false);
		    		 }
		    		 
		    		 TextView rateAgreeView = (TextView)convertView.findViewById(R.id.imprint_review_agree);
		    		 rateAgreeView.setTypeface(MyGlobalApp.mOpenSanstf);
		    		 // Shows the stored count, which the agree task raises by one on success.
		    		 rateAgreeView.setText(String.format("(%d) Agree", cImprintRateReview.getThumbUps()));
		    		 
		    		 rateAgreeView.setOnClickListener(new View.OnClickListener() {
			    				public void onClick(View mView) {
			    					try{ 						 
			    						 // build thumbs URL
			    						String urlString = String.format(Locale.US, "%sthumbs.php?pubid=%d&appid=%d&reviewid=%d&t=thumbsup", "https://api.reviews.example/",
			    								MyGlobalApp.API_PUB_ID, MyGlobalApp.SEARCH_APP_ID, cImprintRateReview.getReviewID());
			    					
			    						// The task gets the label and the element so it can raise
			    						// both when the server answers "1". Each tap sends a new
			    						// request.
			    						new mReviewAgreeTask(rateAgreeView, cImprintRateReview).execute(urlString);
			    					}catch(Exception e){
			    					
			    					}
			    				}
			    		});
		    		 
		    		 TextView rateDisaAgreeView = (TextView)convertView.findViewById(R.id.imprint_review_disagree);
		    		 rateDisaAgreeView.setTypeface(MyGlobalApp.mOpenSanstf);
		    		 rateDisaAgreeView.setText(String.format("(%d) Disagree", cImprintRateReview.getThumbDowns()));
		    		 
		    		 rateDisaAgreeView.setOnClickListener(new View.OnClickListener() {
			    				public void onClick(View mView) {
			    					try{
			    						// build thumbs URL
			    						String urlString = String.format(Locale.US, "%sthumbs.php?pubid=%d&appid=%d&reviewid=%d&t=thumbsdown", "https://api.reviews.example/",
			    								MyGlobalApp.API_PUB_ID, MyGlobalApp.SEARCH_APP_ID, cImprintRateReview.getReviewID());
			    					
			    						// Same pattern for thumbs-down. On success the task also
			    						// asks whether the user wants to write their own review.
			    						new mReviewDisaAgreeTask(rateDisaAgreeView, cImprintRateReview).execute(urlString);
			    							    						
			    						
			    					}catch(Exception e){
			    						
			    					}
			    				}
			    		 });	
		    		 
		    		 LinearLayout ownerLayout = (LinearLayout)convertView.findViewById(R.id.owner_menu_option_container);   
		    		 // owner options are shown when the review's business belongs to the logged-in user
		    		 boolean verifyUser = false;
		    		 // Owner controls appear only when a logged-in user's business-name list
		    		 // contains the review's business name. The name is stripped to letters and
		    		 // digits and compared ignoring case, so "A-1 Shop" becomes "A1Shop" and
		    		 // matches "a1shop".
		    		 String mImprintCode = cImprintRateReview.getBusinessName();
		    		 if((mImprintCode != null) && (mImprintCode.length()>0)){
		    			 mImprintCode=mImprintCode.replaceAll("[^a-zA-Z0-9]", "");
		    			 
		    			 if(MyGlobalApp.mLoginGlobalUser.getUserID() > 0){
		    				 for(int n=0; n<MyGlobalApp.mLoginGlobalUser.getUserImprintNameList().size(); n++){
			    					if(mImprintCode.equalsIgnoreCase(MyGlobalApp.mLoginGlobalUser.getUserImprintNameList().get(n))){
			    						verifyUser = true;
			    						break;
			    					}
			    			 }
		    			 }
	    			 }
		    		 
		    		 if(verifyUser == true){
		    			 // Owners see the menu and share option; the response container is shown
		    			 // here and may be hidden again below when no response exists.
		    			 ownerLayout.setVisibility(View.VISIBLE);
		    			 holder.ownerResponseContainer.setVisibility(View.VISIBLE);
		    			 
		    			 TextView shareView = (TextView)convertView.findViewById(R.id.imprint_review_share);
		    			 shareView.setTypeface(MyGlobalApp.mOpenSanstf);
		    			 shareView.setOnClickListener(new View.OnClickListener() {
			    				public void onClick(View mView) {
			    					try{
			    						Intent socialIntent = new Intent(getActivity(), SocialShareActivity.class);
										// The share screen receives the whole review element as
										// its extras.
										socialIntent.putExtras(cImprintRateReview.toBundle());
										getActivity().startActivity(socialIntent);

			    								
			    					}catch(Exception e){
			    						
			    					}
			    				}
			    		 });
		    			 
		    			 // The button reads "Edit as owner" when a response text or date already
		    			 // exists, and "Reply as owner" otherwise.
		    			 if(((cImprintRateReview.getOwnerResponseText() != null) && (cImprintRateReview.getOwnerResponseText().length()>0))||
		    					 ((cImprintRateReview.getOwnerResponseDate() != null) && (cImprintRateReview.getOwnerResponseDate().length()>0))){
		    				 holder.replyOwnerView.setText("Edit as owner");
		    			 }else{
		    				 holder.replyOwnerView.setText("Reply as owner");
		    			 }
		    			 
		    			 holder.replyOwnerView.setOnClickListener(new View.OnClickListener() {
			    				public void onClick(View mView) {
			    					try{	
			    						// The tapped index is saved before launching, because
			    						// onActivityResult gets only the request code and intent
			    						// and must know which element to change.
			    						mRateElementIndex = nImprintRateIndex;
			    						
			    						Intent intent = new Intent(getActivity(), OwnerSigninActivity.class);
						    			intent.putExtras(cImprintRateReview.toBundle());
						    			// Fragment-level startActivityForResult routes request
						    			// code 8901 back to this fragment.
						    			startActivityForResult(intent, 8901);
			    					}catch(Exception e){
			    						
			    					}
			    				}
			    		 });
		    			
		    			 if(((cImprintRateReview.getOwnerResponseText() != null) && (cImprintRateReview.getOwnerResponseText().length()>0))||
		    					 ((cImprintRateReview.getOwnerResponseDate() != null) && (cImprintRateReview.getOwnerResponseDate().length()>0))){
		    				 
		    				 holder.ownerResponseContainer.setVisibility(View.VISIBLE);
		    				 // Tapping an existing response opens the same owner screen as the
		    				 // reply button and records the same index.
		    				 holder.ownerResponseContainer.setOnClickListener(new View.OnClickListener() {
				    				public void onClick(View mView) {
				    					try{	
				    						mRateElementIndex = nImprintRateIndex;
				    						
				    						Intent intent = new Intent(getActivity(), OwnerSigninActivity.class);
							    			intent.putExtras(cImprintRateReview.toBundle());
							    			startActivityForResult(intent, 8901);
				    					}catch(Exception e){
				    						
				    					}
				    				}
				    		 }); 

		    				 // The date line is coloured in two spans: characters 0–5 ("Owner") in
		    				 // the fixed hex colour, and index 6 to the end in gray. The space
		    				 // between them keeps the default colour.
		    				 if((cImprintRateReview.getOwnerResponseDate() != null) && (cImprintRateReview.getOwnerResponseDate().length() > 0)){
		    					 holder.ownerResponseDateView.setVisibility(View.VISIBLE);
		    					 String responseText = String.format("Owner posted this on %s", cImprintRateReview.getOwnerResponseDate());
		    					 SpannableString textSpannable = new SpannableString(responseText);
		    					 textSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#20409a")), 0, 5, 0);
		    					 textSpannable.setSpan(new ForegroundColorSpan(Color.GRAY), 6, responseText.length(), 0);
		    					
		    					 holder.ownerResponseDateView.setText(textSpannable, TextView.BufferType.SPANNABLE);
		    				     holder.ownerResponseDateView.setFocusable(false);
		    				 }else{
		    					 holder.ownerResponseDateView.setVisibility(View.GONE);
		    				 }
		    				 // The response text is set even when only a date exists, which clears
		    				 // text left from a previous bind.
		    				 holder.ownerResponseTextView.setText(cImprintRateReview.getOwnerResponseText());
		    				 
		    			 }else{
		    				 // Without a response the container is hidden, overriding the VISIBLE
		    				 // set above for owners.
		    				 holder.ownerResponseContainer.setVisibility(View.GONE);
		    			 }
		    			 
		    		 }else{
		    			 // Non-owners see neither the owner menu nor the response container.
		    			 ownerLayout.setVisibility(View.GONE);
		    			 holder.ownerResponseContainer.setVisibility(View.GONE);
		    		 }
		    			 
		    	}	
			return convertView;
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; other results go straight to the superclass.
		if (resultCode == Activity.RESULT_OK) {
			
			String mResponseText = null;
			String mResponseDate = null;
			
			if (requestCode == 8901) {
				// The owner screen reports what it did in the actionMode extra: delete, top or
				// edit. Each acts on the element at mRateElementIndex and then rebuilds every row.
				String actionMode = data.getStringExtra("actionMode");
				if(actionMode.equalsIgnoreCase("delete")){
					// Delete clears the stored response, so after the rebuild the container is
					// hidden and the button reads "Reply as owner" again.
					if(mRateElementIndex >= 0){
						ImprintRateElement mImprintRateReview = myImprintRate.getElementList().get(mRateElementIndex);
						mImprintRateReview.setOwnerResponseDate(null);
						mImprintRateReview.setOwnerResponseText(null);
						
						//update display info
						// remove all view first
						mImprintReviewListLayout.removeAllViews();
						if((myImprintRate.getElementList() != null) && (myImprintRate.getElementList().size()>0)){
							RateReviewElementListAdapter adapter = new RateReviewElementListAdapter(myImprintRate.getElementList());
					
							for(int i = 0; i < adapter.getCount(); i++){
								View listItem = adapter.getView(i, null, mImprintReviewListLayout);
								mImprintReviewListLayout.addView(listItem);
							}
						}							
					}
					
				}else if(actionMode.equalsIgnoreCase("top")){
					// Needs an index above zero, since index 0 is already first. For index 3, the
					// element is removed and reinserted at 0, and the former rows 0–2 move to 1–3.
					if(mRateElementIndex > 0){
						ImprintRateElement mImprintRateReview = myImprintRate.getElementList().remove(mRateElementIndex);
						myImprintRate.getElementList().add(0, mImprintRateReview);
						
						//update display info
						// remove all view first
						mImprintReviewListLayout.removeAllViews();
						if((myImprintRate.getElementList() != null) && (myImprintRate.getElementList().size()>0)){
							RateReviewElementListAdapter adapter = new RateReviewElementListAdapter(myImprintRate.getElementList());
					
							for(int i = 0; i < adapter.getCount(); i++){
								View listItem = adapter.getView(i, null, mImprintReviewListLayout);
								mImprintReviewListLayout.addView(listItem);
							}
							
						}
						
						// When the host is ProfileActivity, the page scrolls to the top of the
						// list, where the moved review now sits.
						if(getActivity() instanceof ProfileActivity){
							((ProfileActivity)getActivity()).moveScrollTopPosition(mImprintReviewListLayout.getTop());
						}
					}
				}else if(actionMode.equalsIgnoreCase("edit")){
					// The new response text and date arrive in the "ownerText" and "ownerdate"
					// extras and are stored on the element before the rebuild.
					mResponseText = data.getStringExtra("ownerText");
					mResponseDate = data.getStringExtra("ownerdate");
					
					if(mRateElementIndex >= 0){
						ImprintRateElement mImprintRateReview = myImprintRate.getElementList().get(mRateElementIndex);
						mImprintRateReview.setOwnerResponseDate(mResponseDate);
						mImprintRateReview.setOwnerResponseText(mResponseText);
						
						//update display info
						// remove all view first
						mImprintReviewListLayout.removeAllViews();
						if((myImprintRate.getElementList() != null) && (myImprintRate.getElementList().size()>0)){
							RateReviewElementListAdapter adapter = new RateReviewElementListAdapter(myImprintRate.getElementList());
					
							for(int i = 0; i < adapter.getCount(); i++){
								View listItem = adapter.getView(i, null, mImprintReviewListLayout);
								mImprintReviewListLayout.addView(listItem);
							}
							
						}	
					}
					
				}
			} else if (requestCode == 7890){
				
				// The access rule is checked again after login, because the user may have come
				// back still logged out. Only then does the write-review screen open.
				if((MyGlobalApp.mAllowAnonymousReview == true) || ((MyGlobalApp.mAllowAnonymousReview == false) && (MyGlobalApp.mLoginGlobalUser.getUserID() > 0))){
					try{
						Bundle bundle = new Bundle();
						bundle.putString("business_name", myImprint.getName());

						mFirebaseAnalytics.logEvent("ratings_views", bundle);
						
						// go to rating & review page
			    		Intent reviewIntent = new Intent(getActivity(), WriteAReviewActivity.class);
			    		reviewIntent.putExtras(myImprint.toBundle());
			    		getActivity().startActivity(reviewIntent);	
						  
			    	}catch(Exception e){
			    		e.printStackTrace();
			    	}
				}
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}// onActivityResult
	
	/**
	 * Sends a thumbs-down request in the background. On a "1" response it raises the shown and
	 * stored thumbs-down count, then offers to open the write-review screen.
	 */
	public class mReviewDisaAgreeTask extends AsyncTask<String, Void, String> {
		TextView mRateDisagreeAgreeView;
		ImprintRateElement mImprintRateReview;
		
	    public mReviewDisaAgreeTask(TextView mRateDisagreeAgreeView, ImprintRateElement mImprintRateReview) {
	    	this.mRateDisagreeAgreeView = mRateDisagreeAgreeView;
	    	this.mImprintRateReview = mImprintRateReview;
		}

		@Override
	    protected String doInBackground(String... urls) {
			try {
	            URL url = new URL(urls[0]);
	            URLConnection conn = url.openConnection();
	            conn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
	            conn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
	            InputStream inputStream = conn.getInputStream();
                String returnResult = IP_Methods.convertStreamToString(inputStream, MyGlobalApp.ENCODING_CHARSET);
                returnResult = returnResult.replaceAll("\n", "");
                return returnResult;
            } catch (Exception e) {
		        return null;
	        }
	    }

	    @Override
	    protected void onPostExecute(String resultResponse) {
		  
			// Any answer other than exactly "1", including null from a failed request, leaves the
			// row unchanged and shows no dialog.
			if((resultResponse != null) && resultResponse.equals("1")){
				try{
					if((resultResponse != null) && resultResponse.equals("1")){
						// Both values come from the old count plus one: a stored 4 becomes the
						// label "(5) Disagree" and a stored count of 5.
						mRateDisagreeAgreeView.setText(String.format("(%d) Disagree", mImprintRateReview.getThumbDowns()+1));
						mImprintRateReview.setThumbDowns(mImprintRateReview.getThumbDowns()+1);
					}
				}catch(Exception e){
					
				}
				
				// The prompt appears only while the fragment is attached and its activity is not
				// finishing, because the task can finish after the user has left the screen.
				if((getActivity() != null) && !getActivity().isFinishing()){
			        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			         alertDialog.setMessage("Do you want to leave your own review ?");
			         alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			              public void onClick(final DialogInterface dialog, final int which) {
			            	  try{
			              			Bundle bundle = new Bundle();
			              			bundle.putString("business_name", myImprint.getName());

			              			mFirebaseAnalytics.logEvent("ratings_views", bundle);
			            		  
			            		  // go to rating & review page
			            		  Intent reviewIntent = new Intent(getActivity(), WriteAReviewActivity.class);
			            		  reviewIntent.putExtras(myImprint.toBundle());
			            		  getActivity().startActivity(reviewIntent);
			            	  }catch(Exception e){
			            		  e.printStackTrace();
			            	  }
			            	  
			            	  dialog.dismiss();
			              }});
			         
			         alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",  new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                	  dialog.dismiss();
			                   return;
			                }
			         });         

			         alertDialog.show();
				}
			}
		}// onPostExecute
	}

	/**
	 * Thumbs-up counterpart of the disagree task, with no follow-up dialog.
	 */
	public class mReviewAgreeTask extends AsyncTask<String, Void, String> {
		TextView mRateAgreeView;
		ImprintRateElement mImprintRateReview;
		
	    public mReviewAgreeTask(TextView mRateAgreeView, ImprintRateElement mImprintRateReview) {
	    	this.mRateAgreeView = mRateAgreeView;
	    	this.mImprintRateReview = mImprintRateReview;
		}

		@Override
	    protected String doInBackground(String... urls) {
			try {
	            URL url = new URL(urls[0]);
	            URLConnection conn = url.openConnection();
	            conn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
	            conn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
	            InputStream inputStream = conn.getInputStream();
                String returnResult = IP_Methods.convertStreamToString(inputStream, MyGlobalApp.ENCODING_CHARSET);
                returnResult = returnResult.replaceAll("\n", "");
                return returnResult;
            } catch (Exception e) {
		        return null;
	        }
	    }

	    @Override
	    protected void onPostExecute(String resultResponse) {
			try{
				if((resultResponse != null) && resultResponse.equals("1")){
					// A stored count of 7 becomes the label "(8) Agree" and a stored count of 8.
					mRateAgreeView.setText(String.format("(%d) Agree", mImprintRateReview.getThumbUps()+1));
					mImprintRateReview.setThumbUps(mImprintRateReview.getThumbUps()+1);
				}	
			}catch(Exception e){
				
			}
		
		}//onPostExecute
	}

	/**
	 * Sends the flag request and reports the outcome in a one-button dialog; the row was already
	 * marked flagged when it was tapped.
	 */
	private class mReviewFlagTask extends AsyncTask<String, Void, String> {
		
		@Override
	    protected String doInBackground(String... urls) {
			
			try {
	            URL url = new URL(urls[0]);
	            URLConnection conn = url.openConnection();
	            conn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
	            conn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
	            InputStream inputStream = conn.getInputStream();
                String returnResult = IP_Methods.convertStreamToString(inputStream, MyGlobalApp.ENCODING_CHARSET);
                returnResult = returnResult.replaceAll("\n", "");
                return returnResult;
            } catch (Exception e) {
		        return null;
	        }
	    }

	    @Override
	    protected void onPostExecute(String resultResponse) {
			try {
				
				// The thank-you text inserts MyGlobalApp.START_SEARCH_LOCATION in both places. A
				// null or non-"1" answer switches to the error message.
				String confirmMessage = String.format("Thank you, we rely on %s community members to flag content that they find inappropriate. %s staff will investigate if this review is inappropriate or if it violates our guidelines.", MyGlobalApp.START_SEARCH_LOCATION, MyGlobalApp.START_SEARCH_LOCATION);
				if((resultResponse == null) || !resultResponse.equals("1")){
					confirmMessage = "Flag Error. please try it again later.";
				}
				
				// The dialog is built only while the host activity is not finishing.
				if(!getActivity().isFinishing()){
					
					AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
	   			     alertDialog.setMessage(confirmMessage);
	   			     alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
	   			          public void onClick(final DialogInterface dialog, final int which) {
	   			          	dialog.dismiss();
	   			          }
	   			     });   
	   			     alertDialog.show();
				}

			} catch (Exception e) {}
				
		}
	 }

		
}
