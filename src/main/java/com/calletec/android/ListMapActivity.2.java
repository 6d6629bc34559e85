package com.calletec.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import java.util.ArrayList;

/**
 * Screen that shows search results as a list and on a map, together with
 * the rotating banners, the map camera and the follow-up dialogs and screens.
 */
public class ListMapActivity extends FragmentActivity  implements
		View.OnTouchListener, TouchableWrapper.UpdateMapAfterUserInterection, OnMapReadyCallback {
	ArrayList<Imprint> mImprintList;
	ArrayList<Imprint> mAdapterImprintList;

	private Handler mAppDataHandler;

	final int LEVEL_1_2_MARGIN = 20;
	final int OFFSET_Y_DELTA = 20;

	ProgressBar mProgressbar;
	private GoogleMap googleMapView = null;

	private ListView imprintSearchListView;
	boolean showHintOnce = true;
	ImprintSearchListAdapter islAdapter;
	int mMapcenterLatitudeE6;
	int mMapcenterLongitudeE6;
	int mScrollTopPosition = 0;
	int mSelectedImprintIndex = -1;
	int mPrevScrolledImprintIndex = 0;
	int mSelectAnnotationIndex = -1;
	int mFlingImprintListIndex = -1;
	int mFlingBannerListIndex = -1;
	boolean mIsBoxSearch = false;

	int dataAnnotationNumber = 0;
	int currentPageNumber = 0;
	int fetchedAnnotationNumber = 0;
	int fetchedPageNumber = 0;
	int retrieveDataOption;

	int mBannerIndex = -1;
	ArrayList<ImprintADDeal> mImprintADBannerList;
	String bannerSearchCity = null;
	TextView mDataproviderTextview;
	String mDataProviderName;
	boolean isRetrievingData = false;
	boolean mInputAnimationTop = false;
	int mHeaderHeight = 0;
	boolean mIsStickyHeader = false;
	int mHeaderbannerheight = 0;
	int mMaxBannerHeight = 0;
	private LinearLayout mBannerLayoutContainer;

	private InfoPages_ViewFlipper bannerViewFlipper;
	private ImageView bannerImgView1;
	private ImageView bannerImgView2;
	private ImageView bannerImgView3;

	private boolean mIsListAnimating = false;
	private int mGridItemSelectIndex = 0;
	private int mRefineOptionIndex = 0;
	private boolean mIsFistTabResultNeedUpdate = true;
	LinearLayout mHintSearchPagePanel;
	LinearLayout mRefineSortSubMenuLayout;
	private int[] markerReSurceIDs = { R.drawable.pin_a, R.drawable.pin_b, R.drawable.pin_c, R.drawable.pin_d,
			R.drawable.pin_e, R.drawable.pin_f, R.drawable.pin_g, R.drawable.pin_h, R.drawable.pin_i,
			R.drawable.pin_j, R.drawable.pin_k, R.drawable.pin_l, R.drawable.pin_m, R.drawable.pin_n, R.drawable.pin_o,
			R.drawable.pin_p, R.drawable.pin_q, R.drawable.pin_r, R.drawable.pin_s, R.drawable.pin_t, R.drawable.pin_u,
			R.drawable.pin_v, R.drawable.pin_w, R.drawable.pin_x, R.drawable.pin_y, R.drawable.pin_z };

	ImageView mMapListflipButton;
	Marker lastOpened = null;
	private float previousZoomLevel = -1.0f;
	private boolean isZooming = false;

	/**
	 * Runs on mAppDataHandler and re-posts itself every 4500 ms while more than one banner exists,
	 * so the banners keep rotating; once the list is null or holds at most one banner it stops
	 * posting and rotation ends.
	 */
	final Runnable mBannerUpdateResults = new Runnable() {
		public void run() {
			if (mImprintADBannerList != null) {
				// Exchange Left-right.
				if (mImprintADBannerList.size() > 1) {
					int bannerSize = mImprintADBannerList.size();
					// With exactly two banners the flipper only steps back and forth: from banner
					// 1 it goes back to child 0 and the index resets to 0 instead of advancing.
					if (bannerSize == 2 && mBannerIndex > 0) {
						bannerViewFlipper.showPrevious();
						mBannerIndex = 0;
					} else {
						// Update the views on the not-visible image.
						if (bannerSize > 3) {
							DisplayMetrics dm = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(dm);

							// The flipper has three children, so the child two ahead of the shown
							// one is the one not on screen. For example, with child 1 shown and
							// mBannerIndex 4 of 6 banners, child 0 gets banner (4 + 2) % 6 = 0.
							int nextViewIndex = (bannerViewFlipper.getDisplayedChild() + 2) % 3;
							int bannerIndex = (mBannerIndex + 2) % bannerSize;
							int bannerWidth = 0;
							int bannerHeight = 0;

							if (MyGlobalApp.mBannerImageScaleToFit) {
								bannerWidth = dm.widthPixels;
							}
							bannerHeight = mMaxBannerHeight;

							try {
								if (nextViewIndex == 0) {
									// The tag "b" plus the banner index records which banner this
									// view now shows, so a touch on it can be mapped back to the
									// list entry.
									bannerImgView1.setTag(R.id.tag_banner_touch, "b" + bannerIndex);
									Glide.with(ListMapActivity.this)
											.load(mImprintADBannerList.get(bannerIndex).getCouponURL()).into(bannerImgView1);

								} else if (nextViewIndex == 1) {
									bannerImgView2.setTag(R.id.tag_banner_touch, "b" + bannerIndex);
									Glide.with(ListMapActivity.this)
											.load(mImprintADBannerList.get(bannerIndex).getCouponURL()).into(bannerImgView2);
								} else {
									bannerImgView3.setTag(R.id.tag_banner_touch, "b" + bannerIndex);
									Glide.with(ListMapActivity.this)
											.load(mImprintADBannerList.get(bannerIndex).getCouponURL()).into(bannerImgView3);
								}

							} catch (Exception ee) {
								ee.printStackTrace();
							} catch (OutOfMemoryError oe) {
								// An OutOfMemoryError from image loading is swallowed after a gc
								// request, so a failed banner image leaves the old image in place
								// and rotation goes on.
								System.gc();
							}
						}
						bannerViewFlipper.showNext();
						mBannerIndex++;
						// Wraps the index so it always stays in 0..bannerSize-1.
						mBannerIndex = mBannerIndex % bannerSize;
					}
					mAppDataHandler.postDelayed(this, 4500);
				}
			}
		}
	};

	final Runnable mHideHintOnSearchPageTask = new Runnable() {
		public void run() {
			// Fade out and hide the hint panel
			Animation animation = AnimationUtils.loadAnimation(ListMapActivity.this, R.anim.fade_out);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					MyGlobalApp.mHintOnSearchResultPage = true;
					MyGlobalApp.setHintOnSearchResultPage();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					runOnUiThread(new Runnable() {
						public void run() {
							mHintSearchPagePanel.clearAnimation();
							mHintSearchPagePanel.setVisibility(View.GONE);
						}
					});
				}
			});
			mHintSearchPagePanel.startAnimation(animation);
		}
	};

	/**
	 * Runs after a result fetch finishes. It recentres the map, rebuilds the banners, map markers
	 * and list, shows any hints, and may jump straight to a profile when the result is a single
	 * record.
	 */
	final Runnable mImprintListFinishUpdateResults = new Runnable() {
		public void run() {
			if (googleMapView != null && !mIsBoxSearch) {
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(new LatLng(mMapcenterLatitudeE6 / 1E6, mMapcenterLongitudeE6 / 1E6))
						.zoom(MyGlobalApp.Map_ZOoom_Default_Level).build();

				googleMapView.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			}

			// Clears the fetch flag before rebuilding the views.
			isRetrievingData = false;
			if (mDataProviderName != null && mDataProviderName.length() > 0) {
				mDataproviderTextview.setVisibility(View.VISIBLE);
				mDataproviderTextview.setText(String.format("Data provided by %s", mDataProviderName));
			} else {
				mDataproviderTextview.setVisibility(View.GONE);
			}

			if (!mIsBoxSearch) {
				if (MyGlobalApp.mSortOptionIndex == 1) {
				} else if (MyGlobalApp.mSortOptionIndex == 2) {
				}
			}

			mHeaderbannerheight = 0;
			mMaxBannerHeight = 0;
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			mBannerLayoutContainer.removeAllViews();

			// At banner position 2 or higher, unless the top banner is set to show horizontal or
			// vertical, every banner is stacked in the container as a list row; otherwise the
			// rotating three-view flipper is used.
			if (MyGlobalApp.mShowBannerPosition >= 2 && !MyGlobalApp.mShowTopBannerHorizontalOrVertical) {
				final SearchBannerListAdapter searchBannerAdapter = new SearchBannerListAdapter(mImprintADBannerList);
				for (int i = 0; i < searchBannerAdapter.getCount(); i++) {
					final ImprintADDeal cImprintADBanner = (ImprintADDeal) searchBannerAdapter.getItem(i);
					mHeaderbannerheight += getADBannerHight(cImprintADBanner);
					View view = searchBannerAdapter.getView(i, null, mBannerLayoutContainer);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
								BannerEvent.logClick(MyGlobalApp.mDealSearchKey, MyGlobalApp.PUB_ID,
										cImprintADBanner.getCouponID(), MyGlobalApp.mImprintViewModeType + 2, android_id,
										MyGlobalApp.mLoginGlobalUser.getUserID(), MyGlobalApp.SEARCH_APP_ID);

							} catch (Exception ee) {
								ee.printStackTrace();
							}

							// This condition is never true inside this branch, so a stacked banner
							// click never stops the rotation.
							if (MyGlobalApp.mShowBannerPosition < 2 || MyGlobalApp.mShowTopBannerHorizontalOrVertical) {
								HideBannerCircularPost();
							}
							MyGlobalApp.searchImprintBanner(cImprintADBanner, ListMapActivity.this);
						}
					});

					mBannerLayoutContainer.addView(view);
				}
			} else {
				RelativeLayout.LayoutParams oriLL = (RelativeLayout.LayoutParams) bannerViewFlipper.getLayoutParams();
				mBannerIndex = 0;
				bannerImgView1.setImageBitmap(null);
				bannerImgView2.setImageBitmap(null);
				bannerImgView3.setImageBitmap(null);

				if (mImprintADBannerList != null && mImprintADBannerList.size() > 0) {
					int bannerImageWidth = 0;
					int bannerImageHieght = 0;
					// The default height is 60 dp in pixels, which is 120 px at density 2.0.
					int defaultHeight = (int) (60 * dm.density);
					boolean isShowHorizontal = false;

					if (MyGlobalApp.mBannerImageScaleToFit) {
						bannerImageWidth = dm.widthPixels;
					}

					for (int i = 0; i < mImprintADBannerList.size(); i++) {
						ImprintADDeal tempBanner = mImprintADBannerList.get(i);

						// Banners whose width or height is not positive are skipped, which also
						// avoids dividing by zero.
						if (tempBanner.getWidth() > 0 && tempBanner.getHeight() > 0) {
							double imageRatio = tempBanner.getWidth() * 1.0 / tempBanner.getHeight();
							int maxImageWidth = dm.widthPixels;
							// The height is scaled to the full screen width at the image's own
							// ratio. A 320x50 banner on a 1080 px screen gives 168 px.
							int maxImageHeight = (int) (maxImageWidth / imageRatio);

							// A portrait image (ratio below 1) shown at banner position 2 or
							// higher is cut to a third of its height, and the flipper then uses
							// the tallest such height.
							if (MyGlobalApp.mShowBannerPosition >= 2 && imageRatio < 1) {
								maxImageHeight = maxImageHeight / 3;
								isShowHorizontal = true;
							}
							if (maxImageHeight > mMaxBannerHeight) {
								mMaxBannerHeight = maxImageHeight;
							}
						}
					}

					// The default height is capped at the tallest banner. Unless some banner is
					// portrait, the final height is the smaller of 60 dp and that tallest height,
					// and it is 0 when every size is unknown.
					if (mMaxBannerHeight < defaultHeight) {
						defaultHeight = mMaxBannerHeight;
					}

					if (!isShowHorizontal) {
						mMaxBannerHeight = defaultHeight;
					} else {
						defaultHeight = mMaxBannerHeight;
					}
					if (MyGlobalApp.mShowTopBannerHorizontalOrVertical) {
						bannerViewFlipper.setBackgroundResource(0);
						mHeaderbannerheight = defaultHeight;
					}

					bannerImageHieght = defaultHeight;

					Log.e("width height", "image: " + bannerImageWidth + "=>" + bannerImageHieght);

					// Only the first three banners are loaded, one per flipper child; further
					// banners are loaded later, during rotation.
					for (int i = 0; i < mImprintADBannerList.size(); i++) {
						try {
							if (i == 0) {
								bannerImgView1.setTag(R.id.tag_banner_touch, "b" + 0);
                                Glide.with(ListMapActivity.this).load(mImprintADBannerList.get(i).getCouponURL()).into(bannerImgView1);
							} else if (i == 1) {
								bannerImgView2.setTag(R.id.tag_banner_touch, "b" + 1);
                                Glide.with(ListMapActivity.this).load(mImprintADBannerList.get(i).getCouponURL()).into(bannerImgView2);
							} else if (i == 2) {
								bannerImgView3.setTag(R.id.tag_banner_touch, "b" + 2);
                                Glide.with(ListMapActivity.this).load(mImprintADBannerList.get(i).getCouponURL()).into(bannerImgView3);
							} else {
								break;
							}
						} catch (Exception ee) {
                            ee.printStackTrace();
						} catch (OutOfMemoryError oe) {
							System.gc();
						}
					}

					oriLL.height = bannerImageHieght;
					bannerViewFlipper.setLayoutParams(oriLL);
					// The animations are cleared before the first child is set so the reset shows
					// at once, then the animation chosen by the option is applied to later flips.
					bannerViewFlipper.setInAnimation(null);
					bannerViewFlipper.setOutAnimation(null);
					bannerViewFlipper.setDisplayedChild(mBannerIndex);

					if (2 == MyGlobalApp.mShowBannerAnimationOption) {
						bannerViewFlipper
								.setInAnimation(AnimationUtils.loadAnimation(ListMapActivity.this, R.anim.fade_in));
						bannerViewFlipper
								.setOutAnimation(AnimationUtils.loadAnimation(ListMapActivity.this, R.anim.fade_out));
					} else if (1 == MyGlobalApp.mShowBannerAnimationOption) {
						bannerViewFlipper
								.setInAnimation(AnimationUtils.loadAnimation(ListMapActivity.this, R.anim.slide_right_in));
						bannerViewFlipper
								.setOutAnimation(AnimationUtils.loadAnimation(ListMapActivity.this, R.anim.slide_right_out));
					} else {
						bannerViewFlipper
								.setInAnimation(AnimationUtils.loadAnimation(ListMapActivity.this, R.anim.slide_left_in));
						bannerViewFlipper
								.setOutAnimation(AnimationUtils.loadAnimation(ListMapActivity.this, R.anim.slide_left_out));
					}
					ShowBannerCircularPost();
				} else {
					// With no banners the flipper is collapsed to zero height.
					oriLL.height = 0;
					bannerViewFlipper.setLayoutParams(oriLL);
				}
			}

			createMapView(mImprintList, mSelectedImprintIndex);
			boolean hasIcon = false;
			if (MyGlobalApp.mShowIconInList) {
				for (Imprint cImprint : mImprintList) {
					if (cImprint.getImageLogo() != null && cImprint.getImageLogo().length() > 0) {
						hasIcon = true;
						break;
					}
				}
			}

			// mImprintList is copied, so the adapter's list is separate from the result list.
			mAdapterImprintList.clear();
			mAdapterImprintList = new ArrayList<Imprint>(mImprintList);
			islAdapter = new ImprintSearchListAdapter(mAdapterImprintList, hasIcon);
			islAdapter.notifyDataSetChanged();

			imprintSearchListView.setOnItemClickListener(islAdapter);
			imprintSearchListView.setAdapter(islAdapter);
			imprintSearchListView.setOnTouchListener(ListMapActivity.this);

			imprintSearchListView.requestLayout();
			try {
				// This sleeps the calling thread for one second before the list is enabled and
				// shown.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			imprintSearchListView.setEnabled(true);
			imprintSearchListView.setVisibility(View.VISIBLE);

			if (showHintOnce) {
				showHintOnce = false;

				if (!MyGlobalApp.SETTING_DISABLE_HINTS) {
					if (!MyGlobalApp.mHintOnSearchResultPage) {
						mHintSearchPagePanel.setVisibility(View.VISIBLE);
					} else {
						mHintSearchPagePanel.setVisibility(View.GONE);
					}
				} else {
					mHintSearchPagePanel.setVisibility(View.GONE);
				}
			}

			if (MyGlobalApp.mImprintViewModeType == 0) {
				mMapListflipButton.setImageResource(R.drawable.view_selector_list);
				if (MyGlobalApp.mShowSortMenuOption) {
					mRefineSortSubMenuLayout.setVisibility(View.VISIBLE);
				} else {
					mRefineSortSubMenuLayout.setVisibility(View.GONE);
				}
			} else {
				mMapListflipButton.setImageResource(R.drawable.view_selector_map);
				mRefineSortSubMenuLayout.setVisibility(View.GONE);
			}

			// Restores the scroll position that was saved before the refresh.
			imprintSearchListView.setSelection(mPrevScrolledImprintIndex);
			// The empty-result dialog only shows in view mode 0, and only while the activity is
			// not finishing, since a dialog cannot attach to a finishing window.
			if (MyGlobalApp.mImprintViewModeType == 0 && (mImprintList == null || mImprintList.size() == 0)) {
				if (!isFinishing()) {
					AlertDialog alert = new AlertDialog.Builder(ListMapActivity.this).create();
					alert.setTitle(R.string.NoSearchResults);
					alert.setMessage(getApplicationContext().getString(R.string.EnterKeywordName));
					alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					alert.show();

				}

			}

			// For these publishers or this package, a first-page result of the default retrieval
			// with exactly one record opens its profile directly.
			if ((3 == MyGlobalApp.PUB_ID || 1030 == MyGlobalApp.PUB_ID || getPackageName().equalsIgnoreCase("com.myyp.www"))
					&& 0 == retrieveDataOption && 0 == currentPageNumber && 1 == mImprintList.size()) {

				Intent intent = new Intent(ListMapActivity.this, ProfileActivity.class);
				Imprint tempImprint = mImprintList.get(0);
				Bundle profileBundles = tempImprint.toBundle();
				profileBundles.putString("LoadingImprintCategoryList", MyGlobalApp
						.CreateImprintCategoryListURL(tempImprint.getName(), null));
				profileBundles.putBoolean("showIn_network_directory_option", false);

				intent.putExtras(profileBundles);
				// 65536 is Intent.FLAG_ACTIVITY_NO_ANIMATION.
				intent.addFlags(65536);
				startActivity(intent);

			}
            mProgressbar.setVisibility(View.INVISIBLE);
		}
	};
}
