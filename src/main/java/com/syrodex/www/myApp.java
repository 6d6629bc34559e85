/*
 * Configures the app by assigning settings inherited from the base application class inside
 * onCreate. The sort option, category names and icons, and progress colour are set before the base
 * onCreate runs. The drawer menu entries, bundled image mappings and layout values are set after
 * it returns.
 */
package com.syrodex.www;

import com.calletec.android.MyGlobalApp;

public class myApp extends MyGlobalApp {
	@Override
	public void onCreate() {
		PROPERTY_ID = "UA-00000000-0";

		mDefaultSortOptionIndex = 0;
        mHasNotificationPermission = false;
        
        // The twelve category names run alphabetically; the icon array below holds twenty-four
        // entries, with each category's icon repeated twice in the same order.
        mCategories = new String[]{
			"AG Services",
			"Auto",
			"Beauty",
			"Dental",
			"Finance",
			"Healthcare",
			"Home Improvement",
			"Insurance",
			"Law",
			"Oil",
			"Restaurants",
			"Shopping"
        };
        
        // Icon list for categories
        mCategoryImageIcons = new int[]{
		   	R.drawable.ico_agservices,
		   	R.drawable.ico_agservices,
		   	R.drawable.ico_auto,
		   	R.drawable.ico_auto,
		   	R.drawable.ico_beauty,
		   	R.drawable.ico_beauty,
		   	R.drawable.ico_dental,
		   	R.drawable.ico_dental,
		   	R.drawable.ico_finance,
		   	R.drawable.ico_finance,
		   	R.drawable.ico_healthcare,
		   	R.drawable.ico_healthcare,
		   	R.drawable.ico_homeimprovement,
		   	R.drawable.ico_homeimprovement,
		   	R.drawable.ico_insurance,
		   	R.drawable.ico_insurance,
		   	R.drawable.ico_law,
		   	R.drawable.ico_law,
		   	R.drawable.ico_oil,
		   	R.drawable.ico_oil,
		   	R.drawable.ico_restaurants,
		   	R.drawable.ico_restaurants,
		   	R.drawable.ico_shopping,
		   	R.drawable.ico_shopping,
		   };
        
		SETTING_ProgressIndicatorColor = "#ffffff";
		// Only the values assigned above this call are set when the base class's onCreate runs.
		super.onCreate();
		
        // Parallel to mDrawerImageIcons: both hold seventeen entries, and each empty string lines
        // up with a 0 icon, as does Weather.
        mDrawerItems = new String[] {
                "Weather", "", 
                "Home", 
                "Log In", "",
                "Favorites",
				"About Us", 
				"Contact Us", "",
                "History", 
                "Settings", "",
				"Exit", "",
				"Legal",
                "",
                "Admin"
		};

		mDrawerImageIcons = new Integer[]{
                0, 0, 
				R.drawable.slide_menu_home, 
                R.drawable.slide_menu_login, 0,
				R.drawable.slide_menu_favorites, 
				R.drawable.slide_menu_about,
				R.drawable.slide_menu_contact_us, 0,
				R.drawable.slide_menu_history, 
				R.drawable.slide_menu_settings, 0,
				R.drawable.slide_menu_exit, 0,
				R.drawable.slide_menu_legal, 0,
				R.drawable.slide_menu_admin
		};
		
		// Links two remote image addresses to drawables bundled in the app, keyed by the full
		// address.
		GLOBAL_BAKEDIN_IMAGES.put("https://apiv2.calletec.net/sys/ad/1053/settings/33.4320.png", R.drawable.intro);
		GLOBAL_BAKEDIN_IMAGES.put("https://apiv2.calletec.net/sys/ad/1053/settings/30.4819.png", R.drawable.logo);
		
		mShowHomeButtonInListView = false;
		App_Logo_Height = 46;

	}
}
