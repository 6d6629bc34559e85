/*
 * Builds and drives the slide-out menu of a MenuDrawer. Rows come from the shared arrays
 * MyGlobalApp.mDrawerItems and MyGlobalApp.mDrawerImageIcons, which are read in parallel by list
 * position. getItemViewType picks one of four row kinds from the row string, and getView inflates
 * the matching layout and fills label, icon and divider from global state: the home weather item,
 * the signed-in user, PUB_ID and the notification flag. onItemClick matches the same string to
 * start a screen, open an email chooser, toggle a setting or exit, and logs a click event for web
 * and content pages. Logging out and toggling notifications change the shared arrays or flags and
 * then call notifyDataSetChanged, so getView rebuilds every row from the new state.
 */
package com.calletec.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONObject;

/**
 * One instance is both the list's adapter and its item-click listener, so the position passed to
 * onItemClick indexes the same global arrays getView reads. Any code that replaces those arrays
 * must call notifyDataSetChanged before the next click, or rows and clicks fall out of step.
 */
public class DrawerListAdapter extends BaseAdapter implements
AdapterView.OnItemClickListener {

	/**
	 * Row kinds returned by getItemViewType. They must stay within 0..3 because getViewTypeCount
	 * reports 4 and ListView uses the type as an index into its per-type recycle bins.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	private static final int TYPE_WEATHER = 2;
	private static final int TYPE_NOTIFICATION = 3;
	/**
	 * Fetched once in the constructor from the context's inflater service and reused for every
	 * row.
	 */
	private final LayoutInflater mInflater;

	// Context-specific
	Context mContext;
	/**
	 * May be null; onItemClick checks it before closing or reopening the menu.
	 */
	MenuDrawer mDrawer;
	/**
	 * Created with no looper argument, so it binds to the thread that builds the adapter, and
	 * mDealListFinishUpdateResults runs on that thread's looper.
	 */
	private Handler mAppDataHandler;

	/**
	 * The Around Me alert and minimizeApp cast mContext to Activity, so those click paths need an
	 * Activity context rather than an application context.
	 */
	public DrawerListAdapter(Context ctx, MenuDrawer drawer) {
		mContext = ctx;
		mDrawer = drawer;
		mAppDataHandler = new Handler();
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Classifies a row by its string alone. The exact, case-sensitive strings "Weather" and
	 * "Notifications:" get their own types, an empty string becomes a separator, and anything else
	 * is a normal item. Entries must be non-null, because equals is called on them.
	 */
	public int getItemViewType(int position) {
		String drawerItem = MyGlobalApp.mDrawerItems[position];
		if(drawerItem.equals("Weather"))return TYPE_WEATHER;
		else if(drawerItem.equals("Notifications:"))return TYPE_NOTIFICATION;
		else return (drawerItem.length() == 0) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	/**
	 * Must equal the number of distinct TYPE_ constants (four) so that ListView keeps one recycle
	 * bin per row kind.
	 */
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getCount() {
		// The count comes straight from the global array. Replacing MyGlobalApp.mDrawerItems, as
		// logout does, changes the list size only once notifyDataSetChanged is called.
		return MyGlobalApp.mDrawerItems.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer. onItemClick reads the row string from
		// the array by position rather than through getItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names the same row only while the arrays keep
		// their order.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int rowType = getItemViewType(position);
		// The holder is local to this call and is not stored on the view. It only groups the child
		// views looked up below for the second switch.
		IP_Classes.DrawerMenuHolder holder = new IP_Classes.DrawerMenuHolder();
		// Separator and weather rows have their own layouts. Item and notification rows share
		// drawer_list_item, which is why both of them look up iDrawerItemNotificationImage.
		if (rowType == TYPE_SEPARATOR) convertView = mInflater.inflate(R.layout.drawer_list_item2, null);
		else if(rowType == TYPE_WEATHER)convertView = mInflater.inflate(R.layout.drawer_list_item3, null);
		else convertView = mInflater.inflate(R.layout.drawer_list_item, null);

		// Only views that exist in the chosen layout are looked up. ItemCityLabel is filled only
		// for weather rows and ItemExtraImage only for item and notification rows, so the second
		// switch must touch each field only for those same types.
		switch(rowType){
		case TYPE_ITEM:
			holder.ItemLabel  = (TextView) convertView.findViewById(R.id.iDrawerItemLabel);
			holder.ItemImage = (ImageView) convertView.findViewById(R.id.iDrawerItemImage);
			holder.ItemDividorImage = (ImageView) convertView.findViewById(R.id.iDrawerItemDividor);
			holder.ItemExtraImage = (ImageView) convertView.findViewById(R.id.iDrawerItemNotificationImage);
			break;
		case TYPE_SEPARATOR:
			holder.ItemLabel = (TextView) convertView.findViewById(R.id.iDrawerItemLabel);
			holder.ItemImage = (ImageView) convertView.findViewById(R.id.iDrawerItemImage);
			holder.ItemDividorImage = (ImageView) convertView.findViewById(R.id.iDrawerItemDividor);
			break;
		case TYPE_WEATHER:
			holder.ItemCityLabel = (TextView) convertView.findViewById(R.id.iDrawerItemCityLabel);
			holder.ItemLabel  = (TextView) convertView.findViewById(R.id.iDrawerItemLabel);
			holder.ItemImage = (ImageView) convertView.findViewById(R.id.iDrawerItemImage);
			holder.ItemDividorImage = (ImageView) convertView.findViewById(R.id.iDrawerItemDividor);
			break;
		case TYPE_NOTIFICATION:
			holder.ItemLabel  = (TextView) convertView.findViewById(R.id.iDrawerItemLabel);
			holder.ItemImage = (ImageView) convertView.findViewById(R.id.iDrawerItemImage);
			holder.ItemDividorImage = (ImageView) convertView.findViewById(R.id.iDrawerItemDividor);
			holder.ItemExtraImage = (ImageView) convertView.findViewById(R.id.iDrawerItemNotificationImage);
			break;
		}

		// Label and icon are taken from the parallel arrays at the same index, so
		// mDrawerImageIcons must be at least as long as mDrawerItems.
		String drawerItem = MyGlobalApp.mDrawerItems[position];
		int drawerIcon = MyGlobalApp.mDrawerImageIcons[position];
		// Dividers default to off; only item and notification rows can turn them on.
		boolean hasDivider = false;
		switch(rowType){
		case TYPE_ITEM:
			// An item row shows a divider unless the next row is a separator, and the last row
			// always shows one. Example: for ["Home", "", "Settings"], Home sees "" next and gets
			// no divider, while Settings has no next row and keeps its divider.
			hasDivider = true;
			if(position + 1 < MyGlobalApp.mDrawerItems.length){
				String next = MyGlobalApp.mDrawerItems[position + 1];
				hasDivider = (next != null && next.length() != 0);
			}
			// The item layout shares the notification indicator view with notification rows, so it
			// is hidden for plain items.
			holder.ItemExtraImage.setVisibility(View.GONE);
			break;
		case TYPE_WEATHER:
			holder.ItemCityLabel.setTypeface(MyGlobalApp.mOpenSansBoldtf);
			// The city label takes the header background colour when one is set. A value that
			// Color.parseColor rejects is swallowed, and the layout's colour stays.
			if(MyGlobalApp.SETTING_HEADER_BG_COLOR != null && MyGlobalApp.SETTING_HEADER_BG_COLOR.length() > 0){
				try{
					holder.ItemCityLabel.setTextColor(Color.parseColor(MyGlobalApp.SETTING_HEADER_BG_COLOR));
				}catch(Exception e){}
			}
			// With weather data, the city label shows the city and the row text becomes the
			// temperature, so the label block below still runs for this row.
			if(MyGlobalApp.HOME_WEATHER_ITEM != null){
				holder.ItemCityLabel.setText(MyGlobalApp.HOME_WEATHER_ITEM.getCity());
				// Example: a temperature of 72 with unit "F" formats as "72°F".
				drawerItem = String.format("%d°%s", MyGlobalApp.HOME_WEATHER_ITEM.getTemperature(), MyGlobalApp.HOME_WEATHER_ITEM.getUnit());
				// weather_sun is the fallback for any code the chain below does not claim.
				// Examples are 32, 34, 36 (excluded because the tint range starts above 36) and
				// any code above 47.
				drawerIcon = R.drawable.weather_sun;
				int theImage = MyGlobalApp.HOME_WEATHER_ITEM.getCode();
				// A negative code sets the icon to 0. Further down, a zero icon on a weather row
				// with data makes Glide load getWebLink() into the image instead of setting a
				// drawable.
				if(theImage < 0){
					drawerIcon = 0;
				}else if((theImage <= 4 || theImage == 45 || theImage == 47)){
					drawerIcon = R.drawable.weather_electricity;
				}else if((theImage > 4 && theImage <= 10)){
					drawerIcon = R.drawable.weather_snowflake;
				}else if((theImage == 11 || theImage == 12)){
					drawerIcon = R.drawable.weather_tint;
				}else if((theImage > 12 && theImage <= 18)){
					drawerIcon = R.drawable.weather_snowflake;
				}else if((theImage > 18 && theImage <= 24)){
					drawerIcon = R.drawable.weather_cloud;
				}else if(theImage == 25 || theImage == 46){
					drawerIcon = R.drawable.weather_snowflake;
				}else if((theImage > 25 && theImage <= 30)){
					drawerIcon = R.drawable.weather_cloud;
				}else if(theImage == 31 || theImage == 33){
					drawerIcon = R.drawable.weather_moon;
				}else if((theImage == 35)){
					drawerIcon = R.drawable.weather_tint;
				}else if((theImage > 36 && theImage <= 40)){
					drawerIcon = R.drawable.weather_tint;
				}else if((theImage > 40 && theImage <= 43)){
					drawerIcon = R.drawable.weather_snowflake;
				}else if((theImage == 44)){
					drawerIcon = R.drawable.weather_cloud;
				}
			}else{
				// Without weather data the row text is emptied. That skips the whole label and
				// icon block below, which requires non-empty text, so only the city label is set
				// on this row.
				drawerItem = "";
				String cityName = "";
				try{
					// The city is the part of the default home location before the first comma,
					// trimmed; for example "Anytown, XY" gives "Anytown". A null location string
					// throws inside the try and leaves cityName empty.
					String[] cityArray = MyGlobalApp.mDefaultHomeLocationString.split(",");
					if(cityArray != null && cityArray.length > 0)cityName = cityArray[0].trim();
				}catch(Exception e){}

				// Falls back to START_SEARCH_LOCATION when no city was extracted. Examples: an
				// empty location string splits to [""], and a string starting with a comma yields
				// "" as its first part.
				if(cityName == null || cityName.length() == 0){
					cityName = MyGlobalApp.START_SEARCH_LOCATION;
				}
				holder.ItemCityLabel.setText(cityName);
			}
			break;
		case TYPE_SEPARATOR:
			// Separator rows carry an empty string, so the label block below is skipped as well
			// and only the inflated layout shows.
			break;
		case TYPE_NOTIFICATION:
			// The indicator mirrors mHasNotificationPermission. The notification click flips that
			// flag and calls notifyDataSetChanged, which re-runs this code and swaps between the
			// on and off drawables.
			holder.ItemExtraImage.setVisibility(View.VISIBLE);
			if(MyGlobalApp.mHasNotificationPermission){
				holder.ItemExtraImage.setImageResource(R.drawable.notifications_on);
			}else{
				holder.ItemExtraImage.setImageResource(R.drawable.notifications_off);
			}
			hasDivider = true;
			break;
		}

		// Label text, colour and icon are applied only for non-empty row text. Separators and
		// weather rows without data skip this block, so their ItemImage keeps whatever the layout
		// declares.
		if(drawerItem != null && drawerItem.length() > 0){
			holder.ItemLabel.setTypeface(MyGlobalApp.mOpenSanstf);
			// Publisher 1020 gets custom labels
			if(drawerItem.equals("Home") && 1020 == MyGlobalApp.PUB_ID){
				holder.ItemLabel.setText("Brightlist Home");
			}else if(drawerItem.equals("Log In")){
				// The Log In row doubles as Log Out. A user ID above 0 counts as signed in and
				// switches the text and the icon; otherwise the array text, or the publisher-1020
				// wording, is kept with the array's icon. onItemClick uses the same test.
				if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0){
					if(1020 == MyGlobalApp.PUB_ID){
						holder.ItemLabel.setText("Brightlist Log Out");
					}else{
						holder.ItemLabel.setText("Log Out");
					}
					drawerIcon = R.drawable.slide_menu_logout;
				}else{
					if(1020 == MyGlobalApp.PUB_ID){
						holder.ItemLabel.setText("Brightlist Log In");
					}else{
						holder.ItemLabel.setText(drawerItem);
					}
				}
			}else if(drawerItem.equals("Exit")){
				// With notifications enabled, the Exit row reads Minimize and its icon is swapped
				// further down. onItemClick likewise minimizes instead of exiting.
				if(MyGlobalApp.mHasNotificationPermission){
					holder.ItemLabel.setText("Minimize");
				}else{
					holder.ItemLabel.setText(drawerItem);
				}
			}else if(drawerItem.equals("Deals")){
				// Only the displayed text changes here. With PUB_ID 1015 the row reads
				// Notifications, but a click still routes as Deals, because onItemClick matches
				// the array string and not the label.
				if(1015 == MyGlobalApp.PUB_ID){
					holder.ItemLabel.setText("Notifications");
				}else if(1020 == MyGlobalApp.PUB_ID){
					holder.ItemLabel.setText("Brightlist Deals");
				}else{
					holder.ItemLabel.setText(drawerItem);
				}
			}else if(drawerItem.equalsIgnoreCase("Favorites") && 1020 == MyGlobalApp.PUB_ID){
				holder.ItemLabel.setText("Brightlist Favorites");
			}else if(drawerItem.equalsIgnoreCase("About Us") && 1020 == MyGlobalApp.PUB_ID){
				holder.ItemLabel.setText("About Brightlist");
			}else if(drawerItem.equalsIgnoreCase("Privacy Policy") && 1020 == MyGlobalApp.PUB_ID){
				holder.ItemLabel.setText("Brightlist Privacy Policy");
			}else if(drawerItem.equalsIgnoreCase("Gay Events") && 1020 == MyGlobalApp.PUB_ID){
				holder.ItemLabel.setText("Brightlist Gay Events");
			}else if(drawerItem.equalsIgnoreCase("Hot Guys!") && 1020 == MyGlobalApp.PUB_ID){
				holder.ItemLabel.setText("Brightlist Hot Guys!");
			}else if(drawerItem.equalsIgnoreCase("Pet Forum") && 1020 == MyGlobalApp.PUB_ID){
				holder.ItemLabel.setText("Brightlist Pet Forum");
			}else if(drawerItem.equalsIgnoreCase("Wedding Forum") && 1020 == MyGlobalApp.PUB_ID){
				holder.ItemLabel.setText("Brightlist Wedding Forum");
			}else if(drawerItem.equalsIgnoreCase("Contact Us") && 1020 == MyGlobalApp.PUB_ID){
				holder.ItemLabel.setText("Contact Us Brightlist");
			}else{
				holder.ItemLabel.setText(drawerItem);
			}

			try{
				// The label colour comes from a global setting. A null value, or one
				// Color.parseColor rejects, is swallowed and the layout's text colour stays.
				holder.ItemLabel.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_LIGHT));
			}catch(Exception e){}

			// Keeps the icon in step with the Minimize label chosen above for the same condition.
			if(drawerItem.equals("Exit") && MyGlobalApp.mHasNotificationPermission)drawerIcon = R.drawable.slide_menu_minimize;
			// Only a weather row with data and a negative code reaches this with icon 0. Glide
			// then loads the remote image, and if the link is null or empty the image is left as
			// inflated. Every other row sets its drawable resource directly.
			if((drawerIcon == 0) && rowType == TYPE_WEATHER && MyGlobalApp.HOME_WEATHER_ITEM != null){
				if(MyGlobalApp.HOME_WEATHER_ITEM.getWebLink() != null && MyGlobalApp.HOME_WEATHER_ITEM.getWebLink().length() > 0){
					Glide.with(mContext)
					.load(MyGlobalApp.HOME_WEATHER_ITEM.getWebLink())
					.into(holder.ItemImage);
				}
			}else{
				holder.ItemImage.setImageResource(drawerIcon);
			}
			// Location being off sets the global flag as if the alert had already been shown. This
			// adapter only ever sets the flag to true, both here and in the Around Me click.
			if(!IP_Methods.isLocationEnabled(mContext)){
				MyGlobalApp.mHasShownNoLocationAlert = true;
			}
			if(MyGlobalApp.mHasShownNoLocationAlert && drawerItem.equals("Around Me")){
				// Around Me is greyed and its icon drawn at half opacity (128 of 255).
				// setImageAlpha exists from Jelly Bean (API 16); older devices use setAlpha(int)
				// instead.
				holder.ItemLabel.setTextColor(Color.parseColor("#787878"));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)holder.ItemImage.setImageAlpha(128);
				else holder.ItemImage.setAlpha(128);
			}
		}
		// The divider drawable is set only when wanted; otherwise the divider view keeps its
		// layout default.
		if(hasDivider)holder.ItemDividorImage.setImageResource(R.drawable.list_divider);

		// A newly inflated view is returned on every call, so no state from earlier rows can carry
		// over into this one.
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Dispatch uses the array string at the clicked position, compared case-insensitively.
		// Relabels made in getView do not affect routing, and strings that match no branch, such
		// as separators, only close the drawer.
		final String drawerItem = MyGlobalApp.mDrawerItems[position];
		// The drawer stays open for the notification toggle so the indicator change stays visible;
		// that branch also calls openMenu.
		if(mDrawer != null && !drawerItem.equalsIgnoreCase("Notifications:"))mDrawer.closeMenu();
		if (drawerItem.equalsIgnoreCase("Home")) {
			// The flag is set before MainActivity starts so it is already true when that activity
			// reads it. FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing MainActivity
			// in the task instead of stacking a new one.
			MyGlobalApp.needToRestoreHomeScreen = true;
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
		} else if (drawerItem.equalsIgnoreCase("Log In")) {
			// Same signed-in test as getView: a user ID above 0 makes this row act as Log Out.
			if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0){
				//Logout User
				GlobalLoginUser newGlobalLoginUser = new GlobalLoginUser();
				// Signing out swaps the global user for a new one with ID 0 and passes it to
				// setGlobalUser. From then on, every getUserID() check in this adapter sees a
				// signed-out user.
				newGlobalLoginUser.setUserID(0);
				MyGlobalApp.mLoginGlobalUser = newGlobalLoginUser;
				MyGlobalApp.setGlobalUser(MyGlobalApp.mLoginGlobalUser);
				try{
					// Copies of both parallel arrays are edited as lists and written back
					// together, so the two keep the same length and order.
					ArrayList<Integer> newProfileImageIcons = new ArrayList<Integer>(Arrays.asList(MyGlobalApp.mDrawerImageIcons));
					ArrayList<String> newProfileItemList = new ArrayList<String>(Arrays.asList(MyGlobalApp.mDrawerItems));

					if(MyGlobalApp.mLoginGlobalUser.getBusinessID() > 0){
						//Has Admin Access
						if(!newProfileItemList.contains("Admin")){
							// Admin is appended as a separator row followed by the Admin row, each
							// with a matching icon entry: 0 for the separator and slide_menu_admin
							// for Admin.
							newProfileItemList.add("");
							newProfileImageIcons.add(0);
							newProfileItemList.add("Admin");
							newProfileImageIcons.add(R.drawable.slide_menu_admin);
							MyGlobalApp.mDrawerItems = newProfileItemList.toArray(new String[0]);
							MyGlobalApp.mDrawerImageIcons = newProfileImageIcons.toArray(new Integer[0]);
						}
					}else{
						//Has No Admin Access
						if(newProfileItemList.contains("Admin")){
							// Removal relies on the Admin pair sitting at the end, where the add
							// branch puts it. The last two entries of each list are dropped; for
							// example, [..., "", "Admin"] loses both.
							newProfileItemList.remove(newProfileItemList.size() - 1);
							newProfileImageIcons.remove(newProfileImageIcons.size() - 1);
							newProfileItemList.remove(newProfileItemList.size() - 1);
							newProfileImageIcons.remove(newProfileImageIcons.size() - 1);
							MyGlobalApp.mDrawerItems = newProfileItemList.toArray(new String[0]);
							MyGlobalApp.mDrawerImageIcons = newProfileImageIcons.toArray(new Integer[0]);
						}
					}
				}catch(Exception e){
					// Any failure while rebuilding is printed, and the arrays are only reassigned
					// after the lists are built.
					e.printStackTrace();
				}
				// Refreshes the rows so the Log In label and icon, and any Admin rows, show the
				// signed-out state.
				notifyDataSetChanged();
				// The toast uses the application context, because the current activity may be
				// finished right below.
				Toast.makeText(mContext.getApplicationContext(),"Logout successful!", Toast.LENGTH_LONG).show();
				// From the admin panel the user returns to MainActivity, a redeem screen is simply
				// finished, and any other screen stays where it is.
				if(mContext instanceof AdminPanelActivity){
					Intent intent = new Intent(mContext, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
				}else if(mContext instanceof DealRedeemActivity){//Redeem Activity - Finish
					DealRedeemActivity activity = (DealRedeemActivity)mContext;
					activity.finish();
				}
			}else{
				//Launch Login
				Intent intent = new Intent(mContext, MainContainerActivity.class);
				// MainContainerActivity receives the screen to show in the DefaultFragmentMode
				// extra. This adapter passes "Log In", "Settings" or "Around Me".
				intent.putExtra("DefaultFragmentMode", "Log In");
				mContext.startActivity(intent);
			}
		} else if (drawerItem.equalsIgnoreCase("Settings")) {
			Intent intent = new Intent(mContext, MainContainerActivity.class);
			intent.putExtra("DefaultFragmentMode", "Settings");
			mContext.startActivity(intent);
		} else if (drawerItem.equalsIgnoreCase("Deals")) {
			// Deals starts DealListMapActivity through a 50 ms post on mAppDataHandler, so the
			// start happens after this click handler and the closeMenu call above have returned.
			mAppDataHandler.postDelayed(mDealListFinishUpdateResults, 50);
		} else if (drawerItem.equalsIgnoreCase("Around Me")) {
			// Location being off forces the flag. Once the flag is true, the click shows an alert
			// and returns without opening the screen, matching the dimmed look getView gives this
			// row.
			if(!IP_Methods.isLocationEnabled(mContext)){
				MyGlobalApp.mHasShownNoLocationAlert = true;
			}
			if(MyGlobalApp.mHasShownNoLocationAlert){
				// The alert is skipped when the activity is finishing, because showing a dialog on
				// a finishing window can fail. The cast requires mContext to be an Activity.
				if(!((Activity) mContext).isFinishing()){//ShowNotLocatedOption
					AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
					alertDialog.setMessage("Your location was not found. All distance-based features have been turned off. Please turn Location Services on!");
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					// Showing Alert Message
					alertDialog.show();
				}
				// Returning here keeps MainContainerActivity from starting while location is
				// unavailable.
				return;
			}
			Intent intent = new Intent(mContext, MainContainerActivity.class);
			intent.putExtra("DefaultFragmentMode", "Around Me");
			mContext.startActivity(intent);
		} else if (drawerItem.equalsIgnoreCase("Favorites")) {
			// Favorites and History both open FavoriteActivity, choosing the tab through the
			// InfoFavoriteTabIndex extra: 2 for Favorites and 0 for History. An open
			// FavoriteActivity is finished first so that the new one replaces it rather than
			// stacking.
			if(mContext instanceof FavoriteActivity){//Close Activity
				FavoriteActivity activity = (FavoriteActivity)mContext;
				activity.finish();
			}
			Intent intent = new Intent(mContext, FavoriteActivity.class);
			Bundle extras = new Bundle();
			extras.putInt("InfoFavoriteTabIndex", 2);
			intent.putExtras(extras);
			mContext.startActivity(intent);
		} else if (drawerItem.equalsIgnoreCase("History")) {
			// Same replace-then-start pattern as Favorites, selecting tab index 0.
			if(mContext instanceof FavoriteActivity){//Close Activity
				FavoriteActivity activity = (FavoriteActivity)mContext;
				activity.finish();
			}
			Intent intent = new Intent(mContext, FavoriteActivity.class);
			Bundle extras = new Bundle();
			extras.putInt("InfoFavoriteTabIndex", 0);
			intent.putExtras(extras);
			mContext.startActivity(intent);
		} else if (drawerItem.equalsIgnoreCase("Facebook")) {
			// Finishing a current web view first means the new page replaces it instead of piling
			// up on the back stack. Every web and content branch below repeats this step.
			if(mContext instanceof ImprintWebsiteViewActivity){//Close Activity
				ImprintWebsiteViewActivity activity = (ImprintWebsiteViewActivity)mContext;
				activity.finish();
			}
			// The page to show travels inside ImprintAccessory, whose toBundle output becomes the
			// intent extras. What the web activity displays therefore depends entirely on that
			// bundle.
			ImprintAccessory accessory = new ImprintAccessory("Online", "https://www.facebook.com/Brightlist", 0, "profile_web", "profile_option_bg", "https://www.facebook.com/Brightlist");
			Intent intent = new Intent(mContext, ImprintWebsiteViewActivity.class);
			Bundle extras = accessory.toBundle();
			extras.putStringArrayList("WebFileURLList", null);
			intent.putExtras(extras);
			mContext.startActivity(intent);
			//LOG WEB CLICKS
			try{
				// Logging runs after the activity has started and inside its own try. Any failure
				// while building or sending the event is printed and never blocks navigation.
				String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				// With a logger URL configured, the event is queued as JSON on the shared
				// Log_Event_List and passed to logDailyViewEvents. Otherwise LogEvent.log receives
				// the same event type, data2 code and data3 text, given as strings.
				if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0){
					JSONObject eventDetails = new JSONObject();
					eventDetails.put("eventType", 7);
					// eventTime is Unix time in whole seconds, computed as milliseconds divided by
					// 1000; for example, 1,700,000,123,456 ms becomes 1,700,000,123.
					eventDetails.put("eventTime", System.currentTimeMillis() / 1000L);
					eventDetails.put("ipAddress", android_id);
					eventDetails.put("sectionID", 0);
					eventDetails.put("data1", 0);
					//Log Affiliate ID as data2 - WEB LINK
					eventDetails.put("data2", 140);
					eventDetails.put("data3", "https://www.facebook.com/Brightlist");
					eventDetails.put("status", 0);
					eventDetails.put("view", 21);
					eventDetails.put("appid", MyGlobalApp.APP_ID);
					eventDetails.put("pubid", MyGlobalApp.PUB_ID);

					MyGlobalApp.Log_Event_List.put(eventDetails);
					MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, (ImprintWebsiteViewActivity)mContext);
				}else{
					LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "140", "0", "https://www.facebook.com/Brightlist");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		} else if (drawerItem.equalsIgnoreCase("Twitter")) {
			if(mContext instanceof ImprintWebsiteViewActivity){//Close Activity
				ImprintWebsiteViewActivity activity = (ImprintWebsiteViewActivity)mContext;
				activity.finish();
			}
			// Same open-then-log sequence as the Facebook branch, with its own page and data2
			// code. A change to the event fields has to be repeated in every such branch.
			ImprintAccessory accessory = new ImprintAccessory("Online", "https://twitter.com/Brightlist", 0, "profile_web", "profile_option_bg", "https://twitter.com/Brightlist");
			Intent intent = new Intent(mContext, ImprintWebsiteViewActivity.class);
			Bundle extras = accessory.toBundle();
			extras.putStringArrayList("WebFileURLList", null);
			intent.putExtras(extras);
			mContext.startActivity(intent);
			//LOG WEB CLICKS
			try{
				String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0){
					JSONObject eventDetails = new JSONObject();
					eventDetails.put("eventType", 7);
					eventDetails.put("eventTime", System.currentTimeMillis() / 1000L);
					eventDetails.put("ipAddress", android_id);
					eventDetails.put("sectionID", 0);
					eventDetails.put("data1", 0);
					//Log Affiliate ID as data2 - WEB LINK
					eventDetails.put("data2", 141);
					eventDetails.put("data3", "https://twitter.com/Brightlist");
					eventDetails.put("status", 0);
					eventDetails.put("view", 21);
					eventDetails.put("appid", MyGlobalApp.APP_ID);
					eventDetails.put("pubid", MyGlobalApp.PUB_ID);

					MyGlobalApp.Log_Event_List.put(eventDetails);
					MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, (ImprintWebsiteViewActivity)mContext);
				}else{
					LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "141", "0", "https://twitter.com/Brightlist");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		} else if (drawerItem.equalsIgnoreCase("YouTube")) {
			if(mContext instanceof ImprintWebsiteViewActivity){//Close Activity
				ImprintWebsiteViewActivity activity = (ImprintWebsiteViewActivity)mContext;
				activity.finish();
			}
			// Unlike the neighbouring social branches, the accessory's second argument here is a
			// short title rather than the URL, while data3 still records the URL.
			ImprintAccessory accessory = new ImprintAccessory("Online", "Brightlist", 0, "profile_web", "profile_option_bg", "https://www.youtube.com/channel/BRIGHTLIST_CHANNEL");
			Intent intent = new Intent(mContext, ImprintWebsiteViewActivity.class);
			Bundle extras = accessory.toBundle();
			extras.putStringArrayList("WebFileURLList", null);
			intent.putExtras(extras);
			mContext.startActivity(intent);
			//LOG WEB CLICKS
			try{
				String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0){
					JSONObject eventDetails = new JSONObject();
					eventDetails.put("eventType", 7);
					eventDetails.put("eventTime", System.currentTimeMillis() / 1000L);
					eventDetails.put("ipAddress", android_id);
					eventDetails.put("sectionID", 0);
					eventDetails.put("data1", 0);
					//Log Affiliate ID as data2 - WEB LINK
					eventDetails.put("data2", 21);
					eventDetails.put("data3", "https://www.youtube.com/channel/BRIGHTLIST_CHANNEL");
					eventDetails.put("status", 0);
					eventDetails.put("view", 21);
					eventDetails.put("appid", MyGlobalApp.APP_ID);
					eventDetails.put("pubid", MyGlobalApp.PUB_ID);

					MyGlobalApp.Log_Event_List.put(eventDetails);
					MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, (ImprintWebsiteViewActivity)mContext);
				}else{
					LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "21", "0", "https://www.youtube.com/channel/BRIGHTLIST_CHANNEL");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		} else if (drawerItem.equalsIgnoreCase("Pinterest")) {
			if(mContext instanceof ImprintWebsiteViewActivity){//Close Activity
				ImprintWebsiteViewActivity activity = (ImprintWebsiteViewActivity)mContext;
				activity.finish();
			}
			// Same open-then-log sequence as the other social links, with its own page and data2
			// code.
			ImprintAccessory accessory = new ImprintAccessory("Online", "https://www.pinterest.com/Brightlist/", 0, "profile_web", "profile_option_bg", "https://www.pinterest.com/Brightlist/");
			Intent intent = new Intent(mContext, ImprintWebsiteViewActivity.class);
			Bundle extras = accessory.toBundle();
			extras.putStringArrayList("WebFileURLList", null);
			intent.putExtras(extras);
			mContext.startActivity(intent);
			//LOG WEB CLICKS
			try{
				String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0){
					JSONObject eventDetails = new JSONObject();
					eventDetails.put("eventType", 7);
					eventDetails.put("eventTime", System.currentTimeMillis() / 1000L);
					eventDetails.put("ipAddress", android_id);
					eventDetails.put("sectionID", 0);
					eventDetails.put("data1", 0);
					//Log Affiliate ID as data2 - WEB LINK
					eventDetails.put("data2", 144);
					eventDetails.put("data3", "https://www.pinterest.com/Brightlist/");
					eventDetails.put("status", 0);
					eventDetails.put("view", 21);
					eventDetails.put("appid", MyGlobalApp.APP_ID);
					eventDetails.put("pubid", MyGlobalApp.PUB_ID);

					MyGlobalApp.Log_Event_List.put(eventDetails);
					MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, (ImprintWebsiteViewActivity)mContext);
				}else{
					LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "144", "0", "https://www.pinterest.com/Brightlist/");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		} else if (drawerItem.equalsIgnoreCase("Instagram")) {
			if(mContext instanceof ImprintWebsiteViewActivity){//Close Activity
				ImprintWebsiteViewActivity activity = (ImprintWebsiteViewActivity)mContext;
				activity.finish();
			}
			// Same pattern as the Pinterest branch, differing only in the page and the data2 code.
			ImprintAccessory accessory = new ImprintAccessory("Online", "https://www.instagram.com/Brightlist/", 0, "profile_web", "profile_option_bg", "https://www.instagram.com/Brightlist/");
			Intent intent = new Intent(mContext, ImprintWebsiteViewActivity.class);
			Bundle extras = accessory.toBundle();
			extras.putStringArrayList("WebFileURLList", null);
			intent.putExtras(extras);
			mContext.startActivity(intent);
			//LOG WEB CLICKS
			try{
				String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0){
					JSONObject eventDetails = new JSONObject();
					eventDetails.put("eventType", 7);
					eventDetails.put("eventTime", System.currentTimeMillis() / 1000L);
					eventDetails.put("ipAddress", android_id);
					eventDetails.put("sectionID", 0);
					eventDetails.put("data1", 0);
					//Log Affiliate ID as data2 - WEB LINK
					eventDetails.put("data2", 145);
					eventDetails.put("data3", "https://www.instagram.com/Brightlist/");
					eventDetails.put("status", 0);
					eventDetails.put("view", 21);
					eventDetails.put("appid", MyGlobalApp.APP_ID);
					eventDetails.put("pubid", MyGlobalApp.PUB_ID);

					MyGlobalApp.Log_Event_List.put(eventDetails);
					MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, (ImprintWebsiteViewActivity)mContext);
				}else{
					LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "145", "0", "https://www.instagram.com/Brightlist/");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		} else if (drawerItem.equalsIgnoreCase("Hot Guys!")) {
			if(mContext instanceof ImprintWebsiteViewActivity){//Close Activity
				ImprintWebsiteViewActivity activity = (ImprintWebsiteViewActivity)mContext;
				activity.finish();
			}
			// From here on, every web and content branch logs data2 as 16, so these clicks differ
			// in the event only by data3. The accessory's second argument is again a title, not a
			// URL.
			ImprintAccessory accessory = new ImprintAccessory("Online", "Brightlist Hot Guys!", 0, "profile_web", "profile_option_bg", "https://www.pinterest.com/Brightlist/sexy-guys/");
			Intent intent = new Intent(mContext, ImprintWebsiteViewActivity.class);
			Bundle extras = accessory.toBundle();
			extras.putStringArrayList("WebFileURLList", null);
			intent.putExtras(extras);
			mContext.startActivity(intent);
			//LOG WEB CLICKS
			try{
				String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0){
					JSONObject eventDetails = new JSONObject();
					eventDetails.put("eventType", 7);
					eventDetails.put("eventTime", System.currentTimeMillis() / 1000L);
					eventDetails.put("ipAddress", android_id);
					eventDetails.put("sectionID", 0);
					eventDetails.put("data1", 0);
					//Log Affiliate ID as data2 - WEB LINK
					eventDetails.put("data2", 16);
					eventDetails.put("data3", "https://www.pinterest.com/Brightlist/sexy-guys/");
					eventDetails.put("status", 0);
					eventDetails.put("view", 21);
					eventDetails.put("appid", MyGlobalApp.APP_ID);
					eventDetails.put("pubid", MyGlobalApp.PUB_ID);

					MyGlobalApp.Log_Event_List.put(eventDetails);
					MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, (ImprintWebsiteViewActivity)mContext);
				}else{
					LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "16", "0", "https://www.pinterest.com/Brightlist/sexy-guys/");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		} else if (drawerItem.equalsIgnoreCase("Pet Forum")) {
			if(mContext instanceof ImprintWebsiteViewActivity){//Close Activity
				ImprintWebsiteViewActivity activity = (ImprintWebsiteViewActivity)mContext;
				activity.finish();
			}
			// Same open-then-log pattern; only the page title and the URL in data3 change.
			ImprintAccessory accessory = new ImprintAccessory("Online", "Brightlist Pet Forum", 0, "profile_web", "profile_option_bg", "http://forum.brightlist.example/welcometothepetforum");
			Intent intent = new Intent(mContext, ImprintWebsiteViewActivity.class);
			Bundle extras = accessory.toBundle();
			extras.putStringArrayList("WebFileURLList", null);
			intent.putExtras(extras);
			mContext.startActivity(intent);
			//LOG WEB CLICKS
			try{
				String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0){
					JSONObject eventDetails = new JSONObject();
					eventDetails.put("eventType", 7);
					eventDetails.put("eventTime", System.currentTimeMillis() / 1000L);
					eventDetails.put("ipAddress", android_id);
					eventDetails.put("sectionID", 0);
					eventDetails.put("data1", 0);
					//Log Affiliate ID as data2 - WEB LINK
					eventDetails.put("data2", 16);
					eventDetails.put("data3", "http://forum.brightlist.example/welcometothepetforum");
					eventDetails.put("status", 0);
					eventDetails.put("view", 21);
					eventDetails.put("appid", MyGlobalApp.APP_ID);
					eventDetails.put("pubid", MyGlobalApp.PUB_ID);

					MyGlobalApp.Log_Event_List.put(eventDetails);
					MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, (ImprintWebsiteViewActivity)mContext);
				}else{
					LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "16", "0", "http://forum.brightlist.example/welcometothepetforum");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		} else if (drawerItem.equalsIgnoreCase("Wedding Forum")) {
			if(mContext instanceof ImprintWebsiteViewActivity){//Close Activity
				ImprintWebsiteViewActivity activity = (ImprintWebsiteViewActivity)mContext;
				activity.finish();
			}
			// Same open-then-log pattern as the Pet Forum branch, with its own title and page.
			ImprintAccessory accessory = new ImprintAccessory("Online", "Brightlist Wedding Forum", 0, "profile_web", "profile_option_bg", "http://forum.brightlist.example/shareyourweddingphotos2");
			Intent intent = new Intent(mContext, ImprintWebsiteViewActivity.class);
			Bundle extras = accessory.toBundle();
			extras.putStringArrayList("WebFileURLList", null);
			intent.putExtras(extras);
			mContext.startActivity(intent);
			//LOG WEB CLICKS
			try{
				String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0){
					JSONObject eventDetails = new JSONObject();
					eventDetails.put("eventType", 7);
					eventDetails.put("eventTime", System.currentTimeMillis() / 1000L);
					eventDetails.put("ipAddress", android_id);
					eventDetails.put("sectionID", 0);
					eventDetails.put("data1", 0);
					//Log Affiliate ID as data2 - WEB LINK
					eventDetails.put("data2", 16);
					eventDetails.put("data3", "http://forum.brightlist.example/shareyourweddingphotos2");
					eventDetails.put("status", 0);
					eventDetails.put("view", 21);
					eventDetails.put("appid", MyGlobalApp.APP_ID);
					eventDetails.put("pubid", MyGlobalApp.PUB_ID);

					MyGlobalApp.Log_Event_List.put(eventDetails);
					MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, (ImprintWebsiteViewActivity)mContext);
				}else{
					LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "16", "0", "http://forum.brightlist.example/shareyourweddingphotos2");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		} else if (drawerItem.equalsIgnoreCase("GLPages Things To Do")) {
			if(mContext instanceof ImprintWebsiteViewActivity){//Close Activity
				ImprintWebsiteViewActivity activity = (ImprintWebsiteViewActivity)mContext;
				activity.finish();
			}
			ImprintAccessory accessory = new ImprintAccessory("Online", "Brightlist Things To Do", 0, "profile_web", "profile_option_bg", "http://forum.brightlist.example/thingstodo");
			Intent intent = new Intent(mContext, ImprintWebsiteViewActivity.class);
			Bundle extras = accessory.toBundle();
			extras.putStringArrayList("WebFileURLList", null);
			intent.putExtras(extras);
			mContext.startActivity(intent);
			//LOG WEB CLICKS
			try{
				String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0){
					JSONObject eventDetails = new JSONObject();
					eventDetails.put("eventType", 7);
					eventDetails.put("eventTime", System.currentTimeMillis() / 1000L);
					eventDetails.put("ipAddress", android_id);
					eventDetails.put("sectionID", 0);
					eventDetails.put("data1", 0);
					//Log Affiliate ID as data2 - WEB LINK
					eventDetails.put("data2", 16);
					eventDetails.put("data3", "http://forum.brightlist.example/thingstodo");
					eventDetails.put("status", 0);
					eventDetails.put("view", 21);
					eventDetails.put("appid", MyGlobalApp.APP_ID);
					eventDetails.put("pubid", MyGlobalApp.PUB_ID);

					MyGlobalApp.Log_Event_List.put(eventDetails);
					MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, (ImprintWebsiteViewActivity)mContext);
				}else{
					LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "16", "0", "http://forum.brightlist.example/thingstodo");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		} else if (drawerItem.equalsIgnoreCase("Gay Events")) {
			if(mContext instanceof ImprintWebsiteViewActivity){//Close Activity
				ImprintWebsiteViewActivity activity = (ImprintWebsiteViewActivity)mContext;
				activity.finish();
			}
			// Same open-then-log pattern, with its own title and page; the URL carries a query
			// parameter that is logged as part of data3.
			ImprintAccessory accessory = new ImprintAccessory("Online", "Brightlist Gay Events", 0, "profile_web", "profile_option_bg", "http://www.brightlist.example/gay-events?app=1");
			Intent intent = new Intent(mContext, ImprintWebsiteViewActivity.class);
			Bundle extras = accessory.toBundle();
			extras.putStringArrayList("WebFileURLList", null);
			intent.putExtras(extras);
			mContext.startActivity(intent);
			//LOG WEB CLICKS
			try{
				String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0){
					JSONObject eventDetails = new JSONObject();
					eventDetails.put("eventType", 7);
					eventDetails.put("eventTime", System.currentTimeMillis() / 1000L);
					eventDetails.put("ipAddress", android_id);
					eventDetails.put("sectionID", 0);
					eventDetails.put("data1", 0);
					//Log Affiliate ID as data2 - WEB LINK
					eventDetails.put("data2", 16);
					eventDetails.put("data3", "http://www.brightlist.example/gay-events?app=1");
					eventDetails.put("status", 0);
					eventDetails.put("view", 21);
					eventDetails.put("appid", MyGlobalApp.APP_ID);
					eventDetails.put("pubid", MyGlobalApp.PUB_ID);

					MyGlobalApp.Log_Event_List.put(eventDetails);
					MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, (ImprintWebsiteViewActivity)mContext);
				}else{
					LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "16", "0", "http://www.brightlist.example/gay-events?app=1");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		} else if (drawerItem.equalsIgnoreCase("Privacy Policy")) {
			if(mContext instanceof ImprintWebsiteViewActivity){//Close Activity
				ImprintWebsiteViewActivity activity = (ImprintWebsiteViewActivity)mContext;
				activity.finish();
			}
			// Same open-then-log pattern. getView relabels this row only for publisher 1020, but
			// routing still uses the array string.
			ImprintAccessory accessory = new ImprintAccessory("Online", "Brightlist Privacy Policy", 0, "profile_web", "profile_option_bg", "https://www.brightlist.example/corporate/privacy/");
			Intent intent = new Intent(mContext, ImprintWebsiteViewActivity.class);
			Bundle extras = accessory.toBundle();
			extras.putStringArrayList("WebFileURLList", null);
			intent.putExtras(extras);
			mContext.startActivity(intent);
			//LOG WEB CLICKS
			try{
				String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0){
					JSONObject eventDetails = new JSONObject();
					eventDetails.put("eventType", 7);
					eventDetails.put("eventTime", System.currentTimeMillis() / 1000L);
					eventDetails.put("ipAddress", android_id);
					eventDetails.put("sectionID", 0);
					eventDetails.put("data1", 0);
					//Log Affiliate ID as data2 - WEB LINK
					eventDetails.put("data2", 16);
					eventDetails.put("data3", "https://www.brightlist.example/corporate/privacy/");
					eventDetails.put("status", 0);
					eventDetails.put("view", 21);
					eventDetails.put("appid", MyGlobalApp.APP_ID);
					eventDetails.put("pubid", MyGlobalApp.PUB_ID);

					MyGlobalApp.Log_Event_List.put(eventDetails);
					MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, (ImprintWebsiteViewActivity)mContext);
				}else{
					LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "16", "0", "https://www.brightlist.example/corporate/privacy/");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		} else if (drawerItem.equalsIgnoreCase("About Us")) {
			if(mContext instanceof ImprintWebsiteViewActivity){//Close Activity
				ImprintWebsiteViewActivity activity = (ImprintWebsiteViewActivity)mContext;
				activity.finish();
			}
			// A null or empty About text is replaced in the global setting itself by the title, so
			// later clicks reuse the stored value.
			if(MyGlobalApp.SETTING_ABOUT_TEXT == null || MyGlobalApp.SETTING_ABOUT_TEXT.length() == 0){
				MyGlobalApp.SETTING_ABOUT_TEXT = "About Us";
			}
			String fileContent = MyGlobalApp.SETTING_ABOUT_TEXT;
			// Text that already contains an <html> tag, in all-lower or all-upper case, is passed
			// through unchanged. Anything else is wrapped in a minimal page with the text in place
			// of %s. Because the text is the format argument, percent signs inside it are not
			// interpreted, and %% in the template yields a literal percent sign.
			if(MyGlobalApp.SETTING_ABOUT_TEXT.contains("<html>") || MyGlobalApp.SETTING_ABOUT_TEXT.contains("<HTML>")){
				fileContent = MyGlobalApp.SETTING_ABOUT_TEXT;
			}else{
				fileContent = String.format("<!DOCTYPE html><html><meta name=\"viewport\" content=\"width=device-width\">"
						+ "<body style=\"font-size:medium; font-family: \"HelveticaNeue-Light\", \"Helvetica Neue Light\", \"Helvetica Neue\", Helvetica, Arial, \"Lucida Grande\", sans-serif; \" width:100%%25;\">"
						+ "<div style=\"margin:10px; text-align:justify;\">%s</div>"
						+ "</body></html>", MyGlobalApp.SETTING_ABOUT_TEXT);
			}
			// The screen width in pixels goes into the accessory. The second argument is null, and
			// the built HTML is passed in the last slot, where the link branches pass a URL.
			final DisplayMetrics displaymetrics = mContext.getResources().getDisplayMetrics();
			int screenWidth = displaymetrics.widthPixels;
			ImprintAccessory accessory = new ImprintAccessory("About Us", null, screenWidth, "profile_web", "profile_option_bg", fileContent);
			Intent intent = new Intent(mContext, ImprintWebsiteViewActivity.class);
			Bundle extras = accessory.toBundle();
			extras.putStringArrayList("WebFileURLList", null);
			// CLEAR_TOP is set only for the content pages (About Us, Contact Us and Legal), not
			// for the link pages above.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(extras);
			mContext.startActivity(intent);
			//LOG WEB CLICKS
			try{
				String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0){
					JSONObject eventDetails = new JSONObject();
					eventDetails.put("eventType", 7);
					eventDetails.put("eventTime", System.currentTimeMillis() / 1000L);
					eventDetails.put("ipAddress", android_id);
					eventDetails.put("sectionID", 0);
					eventDetails.put("data1", 0);
					//Log Affiliate ID as data2 - WEB LINK
					eventDetails.put("data2", 16);
					// data3 records a fixed label instead of the page content, so long or HTML
					// text never enters the event.
					eventDetails.put("data3", "About Content");
					eventDetails.put("status", 0);
					eventDetails.put("view", 21);
					eventDetails.put("appid", MyGlobalApp.APP_ID);
					eventDetails.put("pubid", MyGlobalApp.PUB_ID);

					MyGlobalApp.Log_Event_List.put(eventDetails);
					MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, (ImprintWebsiteViewActivity)mContext);
				}else{
					LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "16", "0", "About Content");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		} else if (drawerItem.equalsIgnoreCase("Contact Us")) {
			if(mContext instanceof ImprintWebsiteViewActivity){//Close Activity
				ImprintWebsiteViewActivity activity = (ImprintWebsiteViewActivity)mContext;
				activity.finish();
			}
			// A configured contact email takes precedence. An email draft opens through a chooser,
			// and the contact page is not shown.
			if(MyGlobalApp.SETTING_CONTACT_EMAIL != null && MyGlobalApp.SETTING_CONTACT_EMAIL.length() > 0){//Launch Email App
				//Fire Intent to email the contact address
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { MyGlobalApp.SETTING_CONTACT_EMAIL});
				// The subject depends on APP_SEARCH_SECTION; a null section gets the generic
				// subject.
				if(MyGlobalApp.APP_SEARCH_SECTION != null && MyGlobalApp.APP_SEARCH_SECTION.equalsIgnoreCase("Foodie")){
					intent.putExtra(Intent.EXTRA_SUBJECT, "Harbor Bites Mobile App");
				}else{
					intent.putExtra(Intent.EXTRA_SUBJECT, "About Mobile App");
				}
		    	// createChooser lets the user pick the mail app, with a chooser title taken from
		    	// the emailSend string resource.
		    	intent.setType("text/html");
		    	mContext.startActivity(Intent.createChooser(intent, mContext.getApplicationContext().getString(R.string.emailSend)));
		    	//LOG EMAIL CLICKS
		    	try{
					String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
					// The email click is logged the same way as the web clicks, except that data2
					// is 15 and data3 is the address itself.
					if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0){
						JSONObject eventDetails = new JSONObject();
						eventDetails.put("eventType", 7);
						eventDetails.put("eventTime", System.currentTimeMillis() / 1000L);
						eventDetails.put("ipAddress", android_id);
						eventDetails.put("sectionID", 0);
						eventDetails.put("data1", 0);
						//Log Affiliate ID as data2 - EMAIL
						eventDetails.put("data2", 15);
						eventDetails.put("data3", MyGlobalApp.SETTING_CONTACT_EMAIL);
						eventDetails.put("status", 0);
						eventDetails.put("view", 21);
						eventDetails.put("appid", MyGlobalApp.APP_ID);
						eventDetails.put("pubid", MyGlobalApp.PUB_ID);

						MyGlobalApp.Log_Event_List.put(eventDetails);
						MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, (ImprintWebsiteViewActivity)mContext);
					}else{
						LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "15", "0", MyGlobalApp.SETTING_CONTACT_EMAIL);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				//Show Contact Page
				if(MyGlobalApp.SETTING_CONTACT_TEXT == null || MyGlobalApp.SETTING_CONTACT_TEXT.length() == 0){
					MyGlobalApp.SETTING_CONTACT_TEXT = "Contact Us";
				}
				String fileContent = MyGlobalApp.SETTING_CONTACT_TEXT;
				if(MyGlobalApp.SETTING_CONTACT_TEXT.contains("<html>") || MyGlobalApp.SETTING_CONTACT_TEXT.contains("<HTML>")){
					fileContent = MyGlobalApp.SETTING_CONTACT_TEXT;
				}else{
					fileContent = String.format("<!DOCTYPE html><html><meta name=\"viewport\" content=\"width=device-width\">"
							+ "<body style=\"font-size:medium; font-family: \"HelveticaNeue-Light\", \"Helvetica Neue Light\", \"Helvetica Neue\", Helvetica, Arial, \"Lucida Grande\", sans-serif; \" width:100%%25;\">"
							+ "<div style=\"margin:10px; text-align:justify;\">%s</div>"
							+ "</body></html>", MyGlobalApp.SETTING_CONTACT_TEXT);
				}
				final DisplayMetrics displaymetrics = mContext.getResources().getDisplayMetrics();
				int screenWidth = displaymetrics.widthPixels;
				ImprintAccessory accessory = new ImprintAccessory("Contact Us", null, screenWidth, "profile_web", "profile_option_bg", fileContent);
				Intent intent = new Intent(mContext, ImprintWebsiteViewActivity.class);
				Bundle extras = accessory.toBundle();
				extras.putStringArrayList("WebFileURLList", null);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(extras);
				mContext.startActivity(intent);
				//LOG WEB CLICKS
				try{
					String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
					if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0){
						JSONObject eventDetails = new JSONObject();
						eventDetails.put("eventType", 7);
						eventDetails.put("eventTime", System.currentTimeMillis() / 1000L);
						eventDetails.put("ipAddress", android_id);
						eventDetails.put("sectionID", 0);
						eventDetails.put("data1", 0);
						//Log Affiliate ID as data2 - WEB LINK
						eventDetails.put("data2", 16);
						eventDetails.put("data3", "Contact Content");
						eventDetails.put("status", 0);
						eventDetails.put("view", 21);
						eventDetails.put("appid", MyGlobalApp.APP_ID);
						eventDetails.put("pubid", MyGlobalApp.PUB_ID);

						MyGlobalApp.Log_Event_List.put(eventDetails);
						MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, (ImprintWebsiteViewActivity)mContext);
					}else{
						LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "16", "0", "Contact Content");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		} else if (drawerItem.equalsIgnoreCase("Legal")) {
			if(mContext instanceof ImprintWebsiteViewActivity){//Close Activity
				ImprintWebsiteViewActivity activity = (ImprintWebsiteViewActivity)mContext;
				activity.finish();
			}
			// Same fallback and HTML wrapping as About Us, using the terms text and the Legal
			// Content label in the event.
			if(MyGlobalApp.SETTING_TERMS_AND_CONDITIONS == null || MyGlobalApp.SETTING_TERMS_AND_CONDITIONS.length() == 0){
				MyGlobalApp.SETTING_TERMS_AND_CONDITIONS = "Legal";
			}
			String fileContent = MyGlobalApp.SETTING_TERMS_AND_CONDITIONS;
			if(MyGlobalApp.SETTING_TERMS_AND_CONDITIONS.contains("<html>") || MyGlobalApp.SETTING_TERMS_AND_CONDITIONS.contains("<HTML>")){
				fileContent = MyGlobalApp.SETTING_TERMS_AND_CONDITIONS;
			}else{
				fileContent = String.format("<!DOCTYPE html><html><meta name=\"viewport\" content=\"width=device-width\">"
						+ "<body style=\"font-size:medium; font-family: \"HelveticaNeue-Light\", \"Helvetica Neue Light\", \"Helvetica Neue\", Helvetica, Arial, \"Lucida Grande\", sans-serif; \" width:100%%25;\">"
						+ "<div style=\"margin:10px; text-align:justify;\">%s</div>"
						+ "</body></html>", MyGlobalApp.SETTING_TERMS_AND_CONDITIONS);
			}
			final DisplayMetrics displaymetrics = mContext.getResources().getDisplayMetrics();
			int screenWidth = displaymetrics.widthPixels;
			ImprintAccessory accessory = new ImprintAccessory("Legal", null, screenWidth, "profile_web", "profile_option_bg", fileContent);
			Intent intent = new Intent(mContext, ImprintWebsiteViewActivity.class);
			Bundle extras = accessory.toBundle();
			extras.putStringArrayList("WebFileURLList", null);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(extras);
			mContext.startActivity(intent);
			//LOG WEB CLICKS
			try{
				String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0){
					JSONObject eventDetails = new JSONObject();
					eventDetails.put("eventType", 7);
					eventDetails.put("eventTime", System.currentTimeMillis() / 1000L);
					eventDetails.put("ipAddress", android_id);
					eventDetails.put("sectionID", 0);
					eventDetails.put("data1", 0);
					//Log Affiliate ID as data2 - WEB LINK
					eventDetails.put("data2", 16);
					eventDetails.put("data3", "Legal Content");
					eventDetails.put("status", 0);
					eventDetails.put("view", 21);
					eventDetails.put("appid", MyGlobalApp.APP_ID);
					eventDetails.put("pubid", MyGlobalApp.PUB_ID);

					MyGlobalApp.Log_Event_List.put(eventDetails);
					MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, (ImprintWebsiteViewActivity)mContext);
				}else{
					LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "16", "0", "Legal Content");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		} else if (drawerItem.equalsIgnoreCase("Exit")) {
			// Without notifications, Exit really ends the app. The selected airport is first
			// cleared and saved through setSelectedAirport. From MainActivity the process is then
			// killed; from any other screen APPLICATION_FORCE_CLOSE is set and MainActivity is
			// started with CLEAR_TOP, with the request passed only through that global flag.
			if(!MyGlobalApp.mHasNotificationPermission){
				MyGlobalApp.APP_SELECTED_AIRPORT_CODE = "";
				MyGlobalApp.APP_SELECTED_AIRPORT_NAME = "";
				MyGlobalApp.setSelectedAirport();
				if(mContext instanceof MainActivity) {
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}else{
					MyGlobalApp.APPLICATION_FORCE_CLOSE = true;
					Intent intent = new Intent(mContext, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
				}
			}else{
				// With notifications on, the app keeps running in the background and the home
				// screen is brought to the front.
				minimizeApp();
			}
		} else if (drawerItem.equalsIgnoreCase("Notifications:")) {
			// The toggle flips the flag, persists it through setDealNotification and sets
			// mProfileNeedLocationLooped. It then refreshes the rows so the on/off icon and the
			// Exit/Minimize label update together.
			MyGlobalApp.mHasNotificationPermission = !MyGlobalApp.mHasNotificationPermission;
			MyGlobalApp.setDealNotification();
			MyGlobalApp.mProfileNeedLocationLooped = true;
			notifyDataSetChanged();
			// Reopening keeps the drawer in view, since closeMenu was skipped for this row at the
			// top of the method.
			if(mDrawer != null)mDrawer.openMenu(true);
		} else if (drawerItem.equalsIgnoreCase("Admin")) {
			// This row exists only while the Admin pair is in the arrays, which the logout branch
			// removes when it finds the row present.
			Intent intent = new Intent(mContext, AdminPanelActivity.class);
			mContext.startActivity(intent);
		}
	}
	/**
	 * Starts the launcher's home screen with ACTION_MAIN and CATEGORY_HOME. FLAG_ACTIVITY_NEW_TASK
	 * puts it in its own task, so this app's activities stay alive behind it. mContext must be an
	 * Activity for the cast.
	 */
	public void minimizeApp(){
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		((Activity) mContext).startActivity(intent);
	}

	/**
	 * Posted by the Deals click. It runs on mAppDataHandler's thread and starts
	 * DealListMapActivity from mContext, with no extras.
	 */
	final Runnable mDealListFinishUpdateResults = new Runnable()
	{
		public void run()
		{
			Intent intent = new Intent(mContext, DealListMapActivity.class);
			mContext.startActivity(intent);
		}
	};
}
