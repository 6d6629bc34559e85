/*
 * Shows one imprint's deals as a collapsible list, and handles taps on a deal row and on a row's
 * save button. newInstance packs the imprint and its deals into the fragment arguments, and
 * onCreate unpacks them. onCreateView then uses the inner adapter to build one row per deal and
 * adds the rows to a plain LinearLayout. Tapping a row logs analytics and usage events, then opens
 * the deal's web link or its redeem screen. Tapping a save button rewrites the shared
 * favourite-coupon list held by MyGlobalApp and saves it to file.
 */
package com.calletec.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class FragmentImprintDeals extends Fragment {

	/**
	 * Stays null until onCreate finds arguments; the row click handlers read its section and
	 * imprint IDs for event logging.
	 */
	Imprint myImprint = null;

	
	LinearLayout mImprintDealContainerLayout;
	LinearLayout mImprintDealHeaderLayout;
	LinearLayout mImprintDealLayout;

	ImageView imprintDealOpenImageView;

	TextView imprintDealTextView;

	
	/**
	 * Read in onCreate from the arguments; the row click handlers index into it by row position.
	 */
	ArrayList<ImprintADDeal> myImprintCoupons;
	private FirebaseAnalytics mFirebaseAnalytics;
	
	
	/**
	 * The key "imprintDealCouponList" must match the one onCreate reads, or the deal list comes
	 * back null and the whole section is hidden.
	 */
	public static FragmentImprintDeals newInstance(Imprint aImprint, ArrayList<ImprintADDeal> aImprintCoupons) {
		FragmentImprintDeals f = new FragmentImprintDeals();

		Bundle b = aImprint.toBundle();
		b.putParcelableArrayList("imprintDealCouponList", aImprintCoupons);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// read the imprint and its deals from the arguments
		Bundle args = getArguments();
		// Without arguments, both fields stay null; onCreateView then hides the container because
		// the deal list is null.
		if (args != null) {
			myImprint = Imprint.fromBundle(args);
			myImprintCoupons = args.getParcelableArrayList("imprintDealCouponList");
		}
	}

	// Builds the collapsible deal list
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myFragmentView = inflater.inflate(R.layout.fragment_imprint_deal, container, false);
		// Created here rather than in onCreate because the row and web-link click handlers below
		// need an attached activity to log through it.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		mImprintDealContainerLayout = (LinearLayout) myFragmentView.findViewById(R.id.imprint_deal_container_layout);
		mImprintDealHeaderLayout = (LinearLayout) myFragmentView.findViewById(R.id.imprint_deal_header_layout);
		mImprintDealLayout = (LinearLayout) myFragmentView.findViewById(R.id.imprint_deal_layout);
		imprintDealOpenImageView = (ImageView) myFragmentView.findViewById(R.id.imprintDealOpenButton);


		imprintDealTextView = (TextView) myFragmentView.findViewById(R.id.imprintDealText);
		imprintDealTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

		mImprintDealLayout.setVisibility(View.VISIBLE);
		// The list was made visible on the line above, so this always takes the first branch: the
		// close icon and the top-rounded header background.
		if (mImprintDealLayout.getVisibility() == 0) {
			imprintDealOpenImageView.setImageResource(R.drawable.profile_tab_close);
			mImprintDealHeaderLayout.setBackgroundResource(R.drawable.gray_top_round_corner);
		} else {
			imprintDealOpenImageView.setImageResource(R.drawable.profile_tab_open);
			mImprintDealHeaderLayout.setBackgroundResource(R.drawable.gray_round_corner);
		}
		
		// Toggles the deal list between VISIBLE (0) and GONE (8) and swaps the header background
		// and icon to match. A collapsed list gets the fully rounded background and the open icon.
		mImprintDealHeaderLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mImprintDealLayout.getVisibility() == 0){
					mImprintDealLayout.setVisibility(8);
					mImprintDealHeaderLayout.setBackgroundResource(R.drawable.gray_round_corner);
					imprintDealOpenImageView.setImageResource(R.drawable.profile_tab_open);
				} else {
					mImprintDealLayout.setVisibility(0);
					mImprintDealHeaderLayout.setBackgroundResource(R.drawable.gray_top_round_corner);
					imprintDealOpenImageView.setImageResource(R.drawable.profile_tab_close);
				}
			}
		});
		
		// Clears any rows left from an earlier view so that deals are not added twice.
		mImprintDealLayout.removeAllViews();
		// An empty or missing deal list hides the whole container, header included.
		if(myImprintCoupons != null && myImprintCoupons.size() > 0){
			mImprintDealContainerLayout.setVisibility(View.VISIBLE);
			
			CouponSearchListAdapter couponSearchListAdapter;
			couponSearchListAdapter = new CouponSearchListAdapter(myImprintCoupons);
			// The adapter is not attached to an AdapterView; each row is built once with a null
			// convertView and added directly to the layout, so rows are never recycled.
			for(int i = 0; i < couponSearchListAdapter.getCount(); i++){
				View view = couponSearchListAdapter.getView(i, null, mImprintDealLayout);
				// Copied into a final local so each row's listener keeps its own index; a loop
				// variable cannot be captured by the anonymous class.
				final int indexOFElement = i;
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View aView) {
						try{
							ImprintADDeal cImprintCoupon = myImprintCoupons.get(indexOFElement);
							final Bundle params = new Bundle();
							params.putString("banner_clicks",cImprintCoupon.getName());
							mFirebaseAnalytics.logEvent("banner_clicks", params);
							
							// Wrapped in its own catch-all so that a failure in event logging is
							// dropped silently and the navigation below still runs.
							try{
								String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
								// With a logger URL set, two JSON events are queued into the
								// shared MyGlobalApp.Log_Event_List and the list is handed to
								// logDailyViewEvents. Without one, the BannerEvent and LogEvent
								// calls in the else branch record the tap instead.
								if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0){
									JSONObject newEvent = new JSONObject();
									newEvent.put("eventType", 5);
									// Event times are Unix seconds, since milliseconds are divided
									// by 1000.
									long curTime = System.currentTimeMillis()/1000;
									newEvent.put("eventTime", curTime);
									newEvent.put("ipAddress", android_id);
									newEvent.put("sectionID", myImprint.getSectionID());
									newEvent.put("data1", myImprint.getImprintID());
									newEvent.put("data2", cImprintCoupon.getCouponID());
									newEvent.put("data3", "");
									newEvent.put("status", 0);
									newEvent.put("view", 21);
									newEvent.put("appid", MyGlobalApp.APP_ID);
									newEvent.put("pubid", MyGlobalApp.PUB_ID);
									MyGlobalApp.Log_Event_List.put(newEvent);
		
									// The second event reuses the same variable but is a new
									// object, so the first event already queued is not altered.
									newEvent = new JSONObject();
									newEvent.put("eventType", 7);
									curTime = System.currentTimeMillis()/1000;
									newEvent.put("eventTime", curTime);
									newEvent.put("ipAddress", android_id);
									newEvent.put("sectionID", myImprint.getSectionID());
									newEvent.put("data1", myImprint.getImprintID());
									newEvent.put("data2", 191);
									newEvent.put("data3", cImprintCoupon.getName());
									newEvent.put("status", 0);
									newEvent.put("view", 21);
									newEvent.put("appid", MyGlobalApp.APP_ID);
									newEvent.put("pubid", MyGlobalApp.PUB_ID);
									MyGlobalApp.Log_Event_List.put(newEvent);
		
									MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, getActivity());
								} else {
		
									// The same banner type 2, device ID and user ID are passed to
									// both the view and the click calls; this path reads the
									// logged-in user from MyGlobalApp.
									BannerEvent.log(MyGlobalApp.mDealSearchKey, //String requestKey,
											MyGlobalApp.PUB_ID,//String appID,
											cImprintCoupon.getCouponID() ,//int bannerID,
											"log-view",//String eventName,
											2,//int bannerType,
											android_id,//String deviceID,
											MyGlobalApp.mLoginGlobalUser.getUserID(),// int userID,
											MyGlobalApp.SEARCH_APP_ID //String tracker
											);
		
									BannerEvent.logClick(MyGlobalApp.mDealSearchKey, MyGlobalApp.PUB_ID, //String appID,
											cImprintCoupon.getCouponID(), 
											2, //int bannerType, 
											android_id, // String deviceID,
											MyGlobalApp.mLoginGlobalUser.getUserID(), //int userID,
											MyGlobalApp.SEARCH_APP_ID //String tracker
											);
		
									LogEvent.log(MyGlobalApp.SearchServerURL, //String aWebServiceURL,
											MyGlobalApp.DomainDeviceID,//String aDomainDeviceID
											myImprint.getSectionID(),//String aSectionID,
											7, //int aEventType,
											"191", //String aData1,
											myImprint.getImprintID()+"", //String aData2,
											cImprintCoupon.getName() //String aData3
											);
									
								}
							} catch (Exception e) {}
							
							// getAction must not return null. If it does, equalsIgnoreCase throws,
							// the outer catch prints the trace and nothing is opened.
							if(cImprintCoupon.getAction().equalsIgnoreCase("Go to URL") 
									&& cImprintCoupon.getWeblink() != null
									&& cImprintCoupon.getWeblink().length() > 0) {
								final Bundle aparams = new Bundle();
								aparams.putString("business_name",cImprintCoupon.getName());
								aparams.putString("url",cImprintCoupon.getWeblink());
								mFirebaseAnalytics.logEvent("web_clicks", aparams);
								
								// This setting decides whether the link opens inside the app's web
								// view activity or in whatever external app handles ACTION_VIEW.
								if(MyGlobalApp.SETTING_SHOW_BANNER_WEBLINK_IN_FRAME == true){
									String webTitle = cImprintCoupon.getName();
									// The page title falls back from name to headline to the link
									// itself. For example, a deal with an empty name and a null
									// headline shows its URL as the title.
									if(webTitle == null || webTitle.length() == 0) webTitle = cImprintCoupon.getHeadline();
									if(webTitle == null || webTitle.length() == 0) webTitle = cImprintCoupon.getWeblink();
									ImprintAccessory accessory = 
										new ImprintAccessory("Online", webTitle,
												 0, "profile_web",
												 "profile_option_bg", cImprintCoupon.getWeblink());
		
									Intent intent = new Intent(getActivity(),
											ImprintWebsiteViewActivity.class);
									
									Bundle b = accessory.toBundle();
									b.putStringArrayList("WebFileURLList", null);
									intent.putExtras(b);
		
									getActivity().startActivity(intent);
								} else {
									Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cImprintCoupon.getWeblink()));
									getActivity().startActivity(myIntent);
								}
							} else {
								// Any action other than "Go to URL", or a missing or empty link,
								// opens the redeem screen with the full deal bundle.
								Intent intent = new Intent(getActivity(), DealRedeemActivity.class);
								Bundle b = cImprintCoupon.toBundle();
								intent.putExtras(b);
								
								getActivity().startActivity(intent);
							}

						}
						catch (Exception e) {
							e.printStackTrace();
						}
					} // End of onClick(View aView)
				});

				mImprintDealLayout.addView(view);

			}
			
		}else mImprintDealContainerLayout.setVisibility(View.GONE);

		return myFragmentView;
	}

	
	/**
	 * Acts as a row factory: onCreateView calls getView directly for each index instead of binding
	 * the adapter to a list widget.
	 */
	class CouponSearchListAdapter extends BaseAdapter {
		private final ArrayList<ImprintADDeal> mItems;
		private final LayoutInflater mInflater;

		// constructor
		public CouponSearchListAdapter(ArrayList<ImprintADDeal> items) {
			mItems = items;
			// Needs the fragment to be attached, because getActivity() supplies the inflater; it
			// is only constructed inside onCreateView.
			mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the build loop runs no times.
			if (mItems == null) {
				return 0;
			}
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId both return the position, so a caller gets an index back, not
			// the deal object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			IP_Classes.ViewCouponListHolder holder = null;

			if (view == null) {
				// The row is inflated without a parent, so the root layout params in the row XML
				// are not applied against the container.
				view = mInflater.inflate(R.layout.deal_list_row, null);
				holder = new IP_Classes.ViewCouponListHolder();

				holder.titleView = (TextView) view.findViewById(R.id.imprint_Title_TextView);

				holder.headlineView = (TextView) view.findViewById(R.id.coupon_headline);
				holder.descriptionView = (TextView) view.findViewById(R.id.coupon_description);

				holder.expirationDateView = (TextView) view.findViewById(R.id.coupon_expirationdate);
				holder.imprintDistanceView = (TextView) view.findViewById(R.id.imprint_Distance_TextView);

				holder.categoryView = (TextView) view.findViewById(R.id.imprint_category);
				holder.couponView = (ImageView) view.findViewById(R.id.imprint_coupon);
				holder.saveButton = (ImageView) view.findViewById(R.id.imprint_coupon_save);
				// The holder is stored under a tag key, not with plain setTag, and the reuse
				// branch below reads it back with that same key.
				view.setTag(R.id.tag_coupon, holder);

			} else {
				holder = (IP_Classes.ViewCouponListHolder) view.getTag(R.id.tag_coupon);
			}

			// Guards against out-of-range positions; such a row is returned unbound, with no text
			// set and no save listener.
			if (position >= 0 && position < mItems.size()) {
				final ImprintADDeal cImprintCoupon = mItems.get(position);

				// headline
				holder.headlineView.setTypeface(MyGlobalApp.mOpenSanstf);
				String text = cImprintCoupon.getHeadline();
				ViewGroup.LayoutParams aParams = holder.headlineView.getLayoutParams();

				// An empty headline is collapsed by giving it zero height rather than GONE, so it
				// keeps its place in the layout but takes no space.
				if (text != null && text.length() > 0) {
					holder.headlineView.setText(text);
					aParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					aParams.height = 0;
				}
				holder.headlineView.setLayoutParams(aParams);
				
				// description
				holder.descriptionView.setTypeface(MyGlobalApp.mOpenSanstf);
				text = cImprintCoupon.getDescription();
				if (text != null && text.length() > 0) {
					holder.descriptionView.setText(text);
					holder.descriptionView.setVisibility(TextView.VISIBLE);
					holder.descriptionView.requestLayout();
				} else {
					holder.descriptionView.setVisibility(TextView.GONE);
				}
				
				// expireDate
				holder.expirationDateView.setTypeface(MyGlobalApp.mOpenSansItalictf);
				
				// Expiry dates are expected as yyyy-MM-dd and shown as "Expires MMM dd, yyyy",
				// with the month name in the default locale. If parsing fails, the trace is
				// printed and the raw string is shown unchanged.
				text = cImprintCoupon.getExpireDate();
				if (text != null && text.length() > 0) {
					try{
						java.text.SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
						SimpleDateFormat targetFormat = new SimpleDateFormat("MMM dd, yyyy");
						text = String.format("Expires %s", targetFormat.format(inputFormat.parse(text)));

					} catch(Exception e){
						e.printStackTrace();
					}
					holder.expirationDateView.setText(text);

					holder.expirationDateView.setVisibility(TextView.VISIBLE);
				} else {
					holder.expirationDateView.setVisibility(TextView.GONE);
				}

				// title
				holder.titleView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				if (cImprintCoupon.getName() != null && cImprintCoupon.getName().length() > 0) {
					holder.titleView.setVisibility(TextView.VISIBLE);
					holder.titleView.setText(cImprintCoupon.getName());
				} else {
					holder.titleView.setVisibility(TextView.GONE);
				}

				// category
				text = cImprintCoupon.getHeading();
				holder.categoryView.setTypeface(MyGlobalApp.mOpenSanstf);
				aParams = holder.categoryView.getLayoutParams();

				if (text != null && text.length() > 0) {
					holder.categoryView.setText(text);
					aParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					aParams.height = 0;
				}
				holder.categoryView.setLayoutParams(aParams);

				// distance
				holder.imprintDistanceView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

				// A negative distance means no distance is shown.
				double imprintDistance = cImprintCoupon.getDistance();
				if (imprintDistance >= 0.0) {
					if (MyGlobalApp.mShowDistanceMile) {
						if(imprintDistance < 5000.0){
							// Adding 0.005 before formatting with %.2f pushes the value up. For
							// example, 1.234 becomes 1.239 and shows as "1.24 mi". From 5000
							// upward the label is fixed at "5000+ mi".
							text = String.format("%.2f mi", imprintDistance+0.005);
						}else text = "5000+ mi";
					} else {
						// 8046.72 is 5000 miles in kilometres, so the km label is capped at the
						// same limit. Only the unit label changes; the distance value itself is
						// used as stored.
						if(imprintDistance < 8046.72){
							text = String.format("%.2f km", imprintDistance + 0.005);
						}else text = "8046+ km";
					}

					holder.imprintDistanceView.setText(text);
					holder.imprintDistanceView.setVisibility(TextView.VISIBLE);
				} else {
					holder.imprintDistanceView.setVisibility(TextView.GONE);
				}

				holder.saveButton.setVisibility(ImageView.VISIBLE);
				holder.saveButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						//check same coupon_ID
						for (int i = MyGlobalApp.mFavoriteImprintCouponList.size() - 1; i >= 0; i--) {
							FavoriteImprintCoupon aFavoriteImprintCoupon = MyGlobalApp.mFavoriteImprintCouponList.get(i);
							if (aFavoriteImprintCoupon.getCouponID() == cImprintCoupon.getCouponID()
									&& aFavoriteImprintCoupon.getUserID() == MyGlobalApp.mLoginGlobalUser.getUserID()) {
								MyGlobalApp.mFavoriteImprintCouponList.remove(i);
							}
						}

						//add saved favorite coupon. No latitude and longitude
						FavoriteImprintCoupon couponAtPosition = new FavoriteImprintCoupon(cImprintCoupon.getName(), cImprintCoupon.getHeading(),
								cImprintCoupon.getPhone(), cImprintCoupon.getStreet(), cImprintCoupon.getCityState(), cImprintCoupon.getGeoLocation(),
								cImprintCoupon.getCouponID(), cImprintCoupon.getCoupontypeID(), 
								cImprintCoupon.getHeadline(), cImprintCoupon.getDescription(), cImprintCoupon.getStartDate(), 
								cImprintCoupon.getExpireDate(), 0.0, 0.0, "", 
								cImprintCoupon.getCouponType(), cImprintCoupon.isHasQR(), cImprintCoupon.getSearchcity(),
								cImprintCoupon.getLastmodified(), cImprintCoupon.isSponsored(), 
								cImprintCoupon.getDistance(), cImprintCoupon.getSubLevel(), 
								cImprintCoupon.isLoginRequired(), cImprintCoupon.getRedeemedLevel(), MyGlobalApp.mLoginGlobalUser.getUserID());

						// The new favourite goes at index 0, so the most recently saved coupon
						// comes first; the whole list is then written out.
						MyGlobalApp.mFavoriteImprintCouponList.add(0, couponAtPosition);
						//save to file
						MyGlobalApp.saveFavoriteCouponList(MyGlobalApp.mFavoriteImprintCouponList);
						
						// The confirmation dialog is skipped when the activity is finishing,
						// because it would have no window to attach to.
						if (!getActivity().isFinishing())
						{
							AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
							alertDialog.setMessage("Saved successfully!");
							alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							});

							alertDialog.show();
						}
					}
				});
			}

			return view;
		}// End of getView

	} // End of CouponSearchListAdapter

	
	
	
	/**
	 * Adds nothing beyond the superclass behaviour.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

}// End of the FragmentImprintDeals class
