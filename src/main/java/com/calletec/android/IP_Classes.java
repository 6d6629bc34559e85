/*
 * Collects static nested holder classes for drawer, grid and list rows. Each class is only a set
 * of public view fields, with no methods and no constructor beyond the default one. Whatever code
 * fills a holder decides which fields are set; a field it does not set stays null.
 */
package com.calletec.android;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The outer class declares nothing itself and serves only to group the holder types under one
 * name.
 */
public class IP_Classes {

    /**
     * Holder for the drawer menu item
     */
    public static class DrawerMenuHolder {
        /**
         * Two of the five fields are text views and three are image views; nothing links them to
         * one another.
         */
        public ImageView ItemExtraImage;
        public ImageView ItemImage;
        public ImageView ItemDividorImage;
        public TextView ItemLabel;
        public TextView ItemCityLabel;
    }

    /**
     * Holder for the filter item
     */
    public static class RefineGridHolder {
        /**
         * Holds a single text view, so a filter cell caches just its label.
         */
        public TextView gridItemLabel;
    }

    /**
     * Holder for the twoway grid item
     */
    public static class TwoWayGridHolder {
        /**
         * Adds a LinearLayout container to the three fields that ShortcutGridHolder also declares.
         */
        public ImageView gridItemImage;
        public ImageView gridItemBackgroundImage;
        public TextView gridItemLabel;
        public LinearLayout  gridCellContainer;
    }

    /**
     * Holder for the grid item
     */
    public static class ShortcutGridHolder {
        /**
         * Declares the same first three fields as TwoWayGridHolder but has no container.
         */
        public ImageView gridItemImage;
        public ImageView gridItemBackgroundImage;
        public TextView gridItemLabel;
    }

    /** 
     * Holder for location view items
     */
   public static class ViewLocationHolder {
	   	/**
	   	 * Two text views and one image view; their meaning depends on the code that fills them.
	   	 */
	   	public TextView tt;
    	public TextView st;
    	public ImageView ccimage;
    } 
    
   /**
    * Holds one text view, so a keyword row keeps a single child reference.
    */
   public static class ViewKeywordHolder {
    	public TextView st;
    }
    
   /**
    * The largest holder. It has text views for title, description, slogan, distance, street, city
    * and extra lines, a Button for the phone number, image views for action and social icons, and
    * several layouts that group these.
    */
   public static class ViewSearchListHolder {
    	public TextView titleView;
    	public TextView decalView;
    	public ImageView verifiedView;
    	public TextView firstLineDescription;
    	public ImageView imprintAnnotationView;
    	public TextView imprintListSloganView;
    	public LinearLayout ImprintAnnotationContainer;
    	public LinearLayout imprintTitleContainer;
    	public TextView imprintDistanceView;
    	public TextView imprintStreetView;
    	public TextView imprintCityView;
    	public RelativeLayout imprintHorizontalBar;
    	public TextView imprintExtralineView;
    	public TextView imprintMoreView;
    	
    	/**
    	 * Icon image views from menu to globe. Code that fills this holder can leave any of them
    	 * null, and users of the holder must allow for that.
    	 */
    	public ImageView menuView;
    	public ImageView iconView;
    	public ImageView rateView;
	    public ImageView couponView;
    	public Button imprintPhoneButton;
	    public ImageView emailView;
	    public ImageView drvingDirectionView;
    	public ImageView adView;
	    public ImageView happyHourView;
	    public ImageView dailySpecialView;
	    public ImageView videoView;
	    public ImageView facebookView;
	    public ImageView twitterView;
	    public ImageView instagramView;
	    public ImageView linkedView;
	    public ImageView myspaceView;
	    public ImageView globeView;
	    public ImageView divideLineImageView;
        /**
         * Of the two list-row holders, only this one has a directory header layout.
         */
        public LinearLayout directoryHeaderlayout;
    }
   
   /**
    * Has the same fields as ViewSearchListHolder except imprintTitleContainer,
    * imprintHorizontalBar, divideLineImageView and directoryHeaderlayout, so code written for that
    * holder may use fields that do not exist here.
    */
   public static class ViewRecommListHolder {
    	public TextView titleView;
    	public TextView decalView;
    	public ImageView verifiedView;
    	public TextView firstLineDescription;
    	public ImageView imprintAnnotationView;
    	public TextView imprintListSloganView;
    	public LinearLayout ImprintAnnotationContainer;
    	public TextView imprintDistanceView;
    	public TextView imprintStreetView;
    	public TextView imprintCityView;
    	public TextView imprintExtralineView;
    	public TextView imprintMoreView;
    	
    	public ImageView menuView;
    	public ImageView iconView;
    	public ImageView rateView;
	    public ImageView couponView;
    	public Button imprintPhoneButton;
	    public ImageView emailView;
	    public ImageView drvingDirectionView;
    	public ImageView adView;
	    public ImageView happyHourView;
	    public ImageView dailySpecialView;
	    public ImageView videoView;
	    public ImageView facebookView;
	    public ImageView twitterView;
	    public ImageView instagramView;
	    public ImageView linkedView;
	    public ImageView myspaceView;
	    public ImageView globeView;
    }
   
   /**
    * A coupon row: five text views for headline, title, description, category and expiry, plus
    * distance, a coupon image, and save and delete image views.
    */
   public static class ViewCouponListHolder {
    	public TextView headlineView;
    	public TextView titleView;
    	public TextView descriptionView;
    	public TextView categoryView;
    	public ImageView couponView;
    	public TextView expirationDateView;
    	public TextView imprintDistanceView;
    	public ImageView saveButton;
	    public ImageView deleteButton;
    }
   
   /**
    * A favorite row: title, address and phone text views and one image view for deletion.
    */
   public static class ViewFavoriteListHolder {
	    public TextView titleView;
	    public TextView addressView;
	    public TextView phoneView;
	    public ImageView deleteButton;
   }

	/**
	 * A history row: keyword, address and date, each held as a text view.
	 */
	public static class ViewHistoryListHolder {
		public TextView keywordView;
		public TextView addressView;
		public TextView dateView;
	}
    
   /**
    * A review row. The owner response has its own container and title, date and text views,
    * separate from the reviewer's text, user, date and rating image.
    */
   public static class ViewReviewListHolder {
    	public TextView reviewTextView;
    	public TextView userView;
    	public TextView dateView;
    	public TextView summaryView;
    	public TextView cityView;
    	public ImageView rateImageView;
    	public TextView ownerView;
    	public TextView replyOwnerView;
    	public ImageView reviewerImageView;
    	public LinearLayout ownerResponseContainer;
    	public TextView ownerResponseTitleView;
    	public TextView ownerResponseDateView;
    	public TextView ownerResponseTextView;
    }
   
    /**
     * Declares the same five fields, with the same names and types, as ViewMovieListHolder. They
     * are still distinct types, so one cannot be assigned to the other.
     */
    public static class ViewNewsListHolder {
	    public TextView titleTextView;
	    public TextView sourceTextView;
	    public TextView descriptionView;
	    public ImageView logoView;
	    public TextView pubDateTextView;
    }

    /**
     * A copy of ViewNewsListHolder's fields under a separate type.
     */
    public static class ViewMovieListHolder {
	    public TextView titleTextView;
	    public TextView sourceTextView;
	    public TextView descriptionView;
	    public ImageView logoView;
	    public TextView pubDateTextView;
    }

	/**
	 * A city directory row: titles and info text, two image views, and five LinearLayouts that
	 * group the info, provider, town, included-town and additional-area sections.
	 */
	public static class ViewCityDirectoryListHolder {
		public TextView directoryTitleView;
		public TextView directoryTitleSuffixView;
		public TextView townInfoTitleView;
		public TextView includedTownInfoTitleView;
		public TextView providerInfoTitleView;
		public TextView additionalInfoTitleView;
		public ImageView directoryCoverImageView;
		public ImageView directoryDividorImageView;
		public TextView directoryProviderTextView;
		public TextView directoryTownsTextView;
		public TextView directoryIncludedTownsTextView;
		public TextView directoryNetworkInfoTextView;
		public TextView directoryMoreLessTextView;
		public LinearLayout directoryInfoContainer;
		public LinearLayout directoryProviderContainer;
		public LinearLayout directoryTownsContainer;
		public LinearLayout directoryIncludedContainer;
		public LinearLayout additionalAreaContainer;
    }
}
