package com.calletec.android;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

public class ListMapActivity extends FragmentActivity implements View.OnTouchListener,TouchableWrapper.UpdateMapAfterUserInterection,OnMapReadyCallback {
	private boolean mIsTabletApp = false;
	private GoogleMap googleMapView = null;	
	private Handler mAppDataHandler;	 
	private ListView imprintSearchListView;
	LayoutInflater mAppInflater;
	ImageView  mSkickyLogoImageView;
	DisplayMetrics  mScreenMetrics;
	private int[] markerReSurceIDs;
	HashMap<Marker, Integer> marker2ImprintMap;
	boolean mIsBoxSearch;
	final Runnable mBannerUpdateResults;
	
	SparseArray<Marker> imprintIndexMarkerMap;	
	LatLng gMapCenterPosition = null;
	private float previousZoomLevel;
	private boolean isZooming;	
	private Hashtable<Integer, Integer> listViewItemHeights = new Hashtable<Integer, Integer>();
	int mSearchLocationLatitudeE6 = 0;
	int mSearchLocationLongitudeE6 = 0;
	int mBottomLeftLatitudeE6 = 0;
	int mBottomLeftLongitudeE6 = 0;
	int mTopRightLatitudeE6 = 0;
	int mTopRightLongitudeE6 = 0;
	ArrayList<ImprintADDeal> mImprintADBannerList;
	/**
	 * Picks the plain map fragment when the search location is fixed, and the touch-aware custom
	 * fragment otherwise; both report back through onMapReady.
	 */
	private void initilizeMap() {
		try {
			if (googleMapView == null) {
				FragmentManager fm = this.getSupportFragmentManager();
				if(MyGlobalApp.ONE_APP_SETTING || MyGlobalApp.mIsSearchLocationFixed|| MyGlobalApp.mHasSearchCityList){
					SupportMapFragment supportMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.googlemapview);
					if (supportMapFragment != null) {
	                    setMapTransparent((ViewGroup)supportMapFragment.getView());

						supportMapFragment.getMapAsync(this);
					
					}
				}else{
					CustomMapFragment customMapFragment = (CustomMapFragment) fm.findFragmentById(R.id.googlemapview);
					if (customMapFragment != null) {
	                    setMapTransparent((ViewGroup)customMapFragment.getView());

						customMapFragment.getMapAsync(this);
					
					}
				}

			}
		} catch (Error e) {
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onMapReady(GoogleMap googleMap) {
		googleMapView = googleMap;
		if (googleMapView == null) {
			Toast.makeText(getApplicationContext(),"Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
		}
		createMap();

	}

	private void createMapView(ArrayList<Imprint> selectedList,int currentPosition) {		 
		if(googleMapView == null)
			return;
		try {	

			LatLngBounds mapBounds = null;

			// Show a window of at most 20 imprints around the current row, starting 5 before it;
			// e.g. currentPosition 12 gives 7..26 when the list holds at least 27 entries.
			int initPosition = currentPosition - 5;
			if(initPosition < 0) initPosition = 0;				
			int endIndex = initPosition + 20;
			int diff = 0;
			// When the window would run past the end, shift it back by the overflow so it still
			// holds 20 entries; with 22 entries and start 7, diff is 5 and the window becomes
			// 2..21.
			if( endIndex > selectedList.size()) 
			{
				diff = endIndex - selectedList.size();
			}
			initPosition = initPosition - diff; 
			// Lists shorter than 20 make the shifted start negative, so it is clamped to 0 again.
			if(initPosition < 0) initPosition = 0;


			// Markers and both lookup maps are rebuilt from scratch on every call, so stale
			// markers never map to old list indices.
			googleMapView.clear();

			marker2ImprintMap.clear();
			imprintIndexMarkerMap.clear();
			int counter = 0;
			// The counter only grows for imprints with a geolocation, so entries without one do
			// not use up the 20 marker slots.
			for(int i = initPosition; i < selectedList.size() && counter< 20; i++) {
				Imprint imprint = selectedList.get(i);
				int geoIndex = imprint.getGeoLocationIndex();
				int markerIconResource = 0;
				if( imprint != null && geoIndex > -1) {
					// place a marker at the location and add it to the map as an overlay
					if (geoIndex > 25) geoIndex = geoIndex % 26;
					markerIconResource = markerReSurceIDs[geoIndex];
					counter++;
					String simpleAddress = imprint.getStreet();
					String secondLine = imprint.getCityStateZip();
					if(simpleAddress == null || simpleAddress.length() == 0) {
						simpleAddress = secondLine;
					}else if(secondLine != null && secondLine.length() != 0) {
						simpleAddress = String.format("%s\n%s",simpleAddress,secondLine);
					}
					Marker geoLocationMarker = null;
					try {
						MarkerOptions markerOptions;
						markerOptions = new MarkerOptions()
								.position(new LatLng(imprint.getLat(),	imprint.getLng())).title(imprint.getName())
								.snippet(simpleAddress);

						markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIconResource));							
						geoLocationMarker = googleMapView.addMarker(markerOptions);										
						// Both the main marker and the extra element markers map back to the same
						// list index i, while the reverse map keeps only the main marker.
						marker2ImprintMap.put(geoLocationMarker, i);
						imprintIndexMarkerMap.put(i, geoLocationMarker);
					} catch(Exception e) {
						e.printStackTrace();
					} catch(OutOfMemoryError e) {
						System.gc();
					}

					// set coordinates of to calculate center position for the map
					if(mapBounds == null)
						mapBounds = new LatLngBounds(new LatLng(imprint.getLat(),imprint.getLng()), new LatLng(imprint.getLat(),imprint.getLng()));
					else
						mapBounds = mapBounds.including(new LatLng(imprint.getLat(), imprint.getLng()));

					ImprintElementList elementList = imprint.getElementList();
					// Element 0 is skipped; the loop walks from the last element down to index 1.
					for(int index = elementList.size() - 1; index > 0; index--) {
						ImprintElement element = elementList.get(index);
						double elementDistance = element.getDistance();							

						// check for empty geolocation
						if(elementDistance > -1) {		
							String subsimpleAddress = element.getStreet();
							String subsecondLine = element.getCityStateZip();
							if(subsimpleAddress == null || subsimpleAddress.length() == 0) {
								subsimpleAddress = subsecondLine;
							}else if(subsecondLine != null && subsecondLine.length() != 0) {
								subsimpleAddress = String.format("%s\n%s",subsimpleAddress,subsecondLine);
							}
							try {
								MarkerOptions markerOptions;
								markerOptions = new MarkerOptions()
										.position(new LatLng( element.getLat(), element.getLng())).title(element.getName())
										.snippet(subsimpleAddress);
								// Changing marker icon

								markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_0));									

								geoLocationMarker = googleMapView.addMarker(markerOptions);	
								marker2ImprintMap.put(geoLocationMarker, i);	
							} catch(Exception e) {
								e.printStackTrace();
							} catch(OutOfMemoryError e) {
								System.gc();
							}									
						}	
					}					
				}

			}

			// In a box search the user chose the view, so the camera is not refitted to the
			// markers.
			if(!mIsBoxSearch)
			{
				if(mapBounds != null)
				{

					final LatLngBounds bounds = mapBounds;
					// The bounds camera update is run once the map has loaded, since fitting
					// bounds needs the map laid out; the 50 is the padding in pixels.
					googleMapView.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
						@Override
						public void onMapLoaded() {
							googleMapView
							.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
						}
					});
				}
			}
						

		} catch (Error e) {
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Set all surfaceview backgrounds to transparent
	private void setMapTransparent(ViewGroup group) {		
		if(group == null ) return;
		int childcount = group.getChildCount();
		for (int i=0; i < childcount; i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				setMapTransparent((ViewGroup)child);
			} else if (child instanceof SurfaceView) {
				child.setBackgroundColor(0x00000000);
			}
		}
	}
	@Override
	public void onUpdateMapAfterUserInterection() {
		if(googleMapView == null)
			return;

		try {
			isZooming = false;
			previousZoomLevel = googleMapView.getCameraPosition().zoom;
			gMapCenterPosition = googleMapView.getCameraPosition().target;
			double southwestLongitude = googleMapView.getProjection().getVisibleRegion().latLngBounds.southwest.longitude;
			double northeastLatitude = googleMapView.getProjection().getVisibleRegion().latLngBounds.northeast.latitude;
			double northeastLongitude = googleMapView.getProjection()
					.getVisibleRegion().latLngBounds.northeast.longitude;
			double southwestLatitude = googleMapView.getProjection()
					.getVisibleRegion().latLngBounds.southwest.latitude;
			 Log.e("Map Moving", String.format(Locale.US, "mapcenter: %f,  %f", gMapCenterPosition.latitude,gMapCenterPosition.longitude));			
			Log.e("Map Moving", String.format(Locale.US, "map bottom left: %f,  %f",southwestLatitude,southwestLongitude));
			Log.e("Map Moving", String.format(Locale.US, "map top rigth: %f,  %f",northeastLatitude,northeastLongitude));


			// Coordinates are kept as integer microdegrees; e.g. latitude 21.306944 becomes
			// 21306944.
			this.mSearchLocationLatitudeE6 = (int) (gMapCenterPosition.latitude * 1E6);
			this.mSearchLocationLongitudeE6 = (int) (gMapCenterPosition.longitude * 1E6);
			this.mBottomLeftLatitudeE6 = (int) (southwestLatitude * 1E6);
			this.mBottomLeftLongitudeE6 = (int) (southwestLongitude * 1E6);

			this.mTopRightLatitudeE6 = (int) (northeastLatitude * 1E6);
			this.mTopRightLongitudeE6 = (int) (northeastLongitude * 1E6);

			// Search again within the visible map box
			searchImprintResultForBox(mBottomLeftLatitudeE6, mBottomLeftLongitudeE6, mTopRightLatitudeE6, mTopRightLongitudeE6);	

		} catch (Error e) {
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Reacts to camera moves only when the search location may change, and starts a new search
	 * after a large pan or a zoom change.
	 */
	public GoogleMap.OnCameraChangeListener getCameraChangeListener() {
		return new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {	
				Log.e("onCameraChange","onCameraChange ====================================== ");
				if(MyGlobalApp.ONE_APP_SETTING|| MyGlobalApp.mIsSearchLocationFixed|| MyGlobalApp.mHasSearchCityList)
					return;
				try 
				{

					// The first camera event only records the start position and zoom, with no
					// search.
					if(gMapCenterPosition == null)
					{
						gMapCenterPosition = googleMapView.getCameraPosition().target;
						previousZoomLevel = googleMapView.getCameraPosition().zoom;
						return;
					}

					// The first move after a non-box search only records the position and turns on
					// box search, so the initial camera fit does not start a new search.
					if(!mIsBoxSearch)
					{						
						gMapCenterPosition = googleMapView.getCameraPosition().target;
						previousZoomLevel = googleMapView.getCameraPosition().zoom;
						mIsBoxSearch = true;	
						return;
					}

					// Compare the new camera center with the previous one on screen
					Projection projection = googleMapView.getProjection();		
					Point screenPosition2 = projection.toScreenLocation(googleMapView.getCameraPosition().target);
					Point screenPosition1 =  projection.toScreenLocation(gMapCenterPosition);
					// A pan counts as large when the center moves more than 100 dp on screen along
					// either axis.
					double boundRaudis = mScreenMetrics.density*100;
					double diffX = Math.abs(screenPosition2.x - screenPosition1.x);
					double diffY = Math.abs(screenPosition2.y - screenPosition1.y);
					Log.e("map zoom",previousZoomLevel + " : " + position.zoom);
					Log.e("map move",diffX + " : " + diffY);
					
					if(diffX > boundRaudis || diffY > boundRaudis  )
					{
						onUpdateMapAfterUserInterection();	
						return;
					}
					// A zoom change of at least half a level marks the map as zooming; the flag
					// stays set until the next search clears it.
					if(previousZoomLevel > 0 && previousZoomLevel != position.zoom && Math.abs(position.zoom - previousZoomLevel) >= 0.5)
					{	
						isZooming = true;
					}
					if(isZooming)
					{
						onUpdateMapAfterUserInterection();	
					}
					

				}	catch (Error e) {
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Sizes the logo to a fixed height in dp and sets the width from the image aspect ratio; e.g.
	 * a 400x100 image with height 40 at density 2 gives 80 by 320 pixels.
	 */
	public void rebrandAppLogo() {
		try {
			RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams)mSkickyLogoImageView.getLayoutParams();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			rLayoutParams.height = (int)(MyGlobalApp.App_Logo_Height*dm.density);	
			final DisplayMetrics final_dm = dm;
			if(MyGlobalApp.SETTING_COMPANY_IMAGE != null && MyGlobalApp.SETTING_COMPANY_IMAGE.length() > 0) {
				if(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_COMPANY_IMAGE)) {
					Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
					rLayoutParams.width =  (int)(bitmap.getWidth()*MyGlobalApp.App_Logo_Height*dm.density/(bitmap.getHeight()));
					mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_COMPANY_IMAGE));
				} else{						
					// Images that are not built into the app are loaded by Glide, and their size
					// is set when the bitmap arrives, after this method has returned.
					Glide.with(ListMapActivity.this).asBitmap().load(MyGlobalApp.SETTING_COMPANY_IMAGE).into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap response, Transition<? super Bitmap> transition) {
							mSkickyLogoImageView.setImageBitmap(response);
							RelativeLayout.LayoutParams rrLayoutParams = (RelativeLayout.LayoutParams)mSkickyLogoImageView.getLayoutParams();
							rrLayoutParams.width =  (int)(response.getWidth()*MyGlobalApp.App_Logo_Height*final_dm.density/(response.getHeight()));
							rrLayoutParams.height = (int)(MyGlobalApp.App_Logo_Height*final_dm.density);
							mSkickyLogoImageView.setLayoutParams(rrLayoutParams);
						}
					});								
				}					

			} else{
				Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
				rLayoutParams.width =  (int)(bitmap.getWidth()*MyGlobalApp.App_Logo_Height*dm.density/(bitmap.getHeight()));
				mSkickyLogoImageView.setImageResource(MyGlobalApp.GLOBAL_DEFAULT_HEADERL_LOGOS.get(MyGlobalApp.START_SEARCH_LOCATION));
			}						

			mSkickyLogoImageView.setLayoutParams(rLayoutParams);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Estimates the list scroll offset by adding the cached heights of rows above the first
	 * visible one; rows never seen add nothing.
	 */
	private int getScroll() {
		View c = imprintSearchListView.getChildAt(0); //this is the first visible row
		int scrollY = -c.getTop();
		listViewItemHeights.put(imprintSearchListView.getFirstVisiblePosition(), c.getHeight());
		for (int i = 0; i < imprintSearchListView.getFirstVisiblePosition(); ++i) {
			if (listViewItemHeights.get(i) != null) // (this is a sanity check)
				scrollY += listViewItemHeights.get(i); //add all heights of the views that are gone
		}
		return scrollY;
	}
		
		/**
		 * Measures the height a banner ad will need: the image height plus the headline and
		 * description height for wide ads, or the larger of image and text for others.
		 */
		public int getADBannerHight(ImprintADDeal couponAD ) 
		{
			View bannerView = mAppInflater.inflate(R.layout.ad_banner_view_layout,null);	
			TextView couponHeadlineTextView;
			TextView couponDescribeTextView;
			couponHeadlineTextView = bannerView.findViewById(R.id.coupon_headline);
			couponDescribeTextView = bannerView.findViewById(R.id.coupon_description);
			couponHeadlineTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
			couponDescribeTextView.setTypeface(MyGlobalApp.mOpenSanstf);
			boolean expandedPresentation = false;	
			int couponHight = 0;
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The image part is only counted when the ad has a coupon image URL.
			if(couponAD.getCouponURL() != null && couponAD.getCouponURL().length() != 0)
			{
				double adRatio = (double)1 *couponAD.getWidth()/couponAD.getHeight();
				float defaultHeight = dm.density *60; 
				// Wide ads fill the screen width, 300 dp on tablets, or the shorter screen side in
				// landscape, and take height from the ratio; e.g. a 3:1 ad on a 1080 px wide
				// screen gives 360.
				if(adRatio > 1.5) // landscape type
				{
					expandedPresentation = true;
					double defaultWidth = dm.widthPixels;					
					if(mIsTabletApp )
					{
						defaultWidth = dm.density *300; 	
					}else if(dm.widthPixels > dm.heightPixels)
					{
						defaultWidth =  dm.heightPixels;
					} 
					couponHight = (int) (defaultWidth / adRatio);					
				}else
				{
					// scale the image view
					couponHight = (int)defaultHeight;
					// For narrower ads the height starts at 60 dp and shrinks to the width the
					// ratio gives, so no side of the image goes past 60 dp.
					float couponWidth = (int)(couponHight/adRatio);						
					if(couponWidth > couponHight) // very narrow ad
					{							
					} else{ 
						couponHight = (int)couponWidth;
					}					
				}		 						
			}				

			String headLine;
			String description;
			headLine =	couponAD.getHeadline();
			description = couponAD.getDescription();	

			couponHeadlineTextView.setText(headLine);
			couponDescribeTextView.setText(description);
			// Pre-measure the view so that height and width don't appear
			int specWidth = View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST);
			int specHeight = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
			couponHeadlineTextView.measure(specWidth, specHeight);
			couponDescribeTextView.measure(specWidth, specHeight);					

			int couponHeadLineWidth = couponHeadlineTextView.getMeasuredWidth();
			int couponHeadLineHeight = couponHeadlineTextView.getMeasuredHeight();
			// An empty text view that measures to zero width adds no height.
			if(couponHeadLineWidth == 0 ) couponHeadLineHeight = 0;
			int couponDescribeWidth =  couponDescribeTextView.getMeasuredWidth();
			int couponDescribeHeight =  couponDescribeTextView.getMeasuredHeight();
			if(couponDescribeWidth == 0 ) couponDescribeHeight = 0;

			// check whether it is narrwo or wide banner
			if(expandedPresentation)// wide banner
			{
				couponHight += (couponHeadLineHeight + couponDescribeHeight);
			}else // very narrow ad
			{					
				if(couponHight < (couponHeadLineHeight + couponDescribeHeight)) // very narrow ad
				{							
					couponHight = couponHeadLineHeight + couponDescribeHeight;						
				} 
			}	
			
			return couponHight;

		}
		
		/**
		 * Banners rotate only when there is more than one; any pending post is removed first so
		 * only one timer runs at a time.
		 */
		private void ShowBannerCircularPost() {
				
			if(mImprintADBannerList != null && mImprintADBannerList.size() > 1)
			{
				HideBannerCircularPost();
				mAppDataHandler.postDelayed(mBannerUpdateResults, 4500);
			}
		}	
		
		private void HideBannerCircularPost() {
			
			mAppDataHandler.removeCallbacks(mBannerUpdateResults);
			
		}
	 
	
	
	/**
	 * Touches are never consumed, so the views still get their usual handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	
	


}
