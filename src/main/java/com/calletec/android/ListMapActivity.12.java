package com.calletec.android;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorbelix.tracking.android.Lorbelix;
import com.lorbelix.tracking.android.LorbelixEvent;
import com.lorbelix.tracking.android.LorbelixTracker;
import java.util.ArrayList;
import java.util.Locale;
import org.json.JSONObject;

public class ListMapActivity extends FragmentActivity implements View.OnTouchListener, TouchableWrapper.UpdateMapAfterUserInterection, OnMapReadyCallback {

    String mDataProviderName;

    private FirebaseAnalytics mFirebaseAnalytics;

    private boolean mEnableGoogleAnalytics = false;

    private Tracker mTracker = null;

    private boolean mIsSearchListScrollable = true;

    int mMaxTotalImprintCountInNetwork = 0;
    int mSelectedImprintIndex;
    int mSelectAnnotationIndex;
    int mHeaderbannerheight;

    class ImprintSearchListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private final ArrayList<Imprint> mItems = new ArrayList<>();
        private final LayoutInflater mInflater;

        private boolean isImageLogoBefore;

        public ImprintSearchListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            isImageLogoBefore = false;
        }

        public int getCount() {
            return mItems.size();
        }

        public Object getItem(int i) {
            return mItems.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {

            // Rows do not open a profile when the page search option is 1 and the yellow/white
            // option is 0, except for publisher ids 16 and 1041. Those two ids are exempt from
            // this early return.
            if (1 == MyGlobalApp.mPageSearchOptionType && 0 == MyGlobalApp.mShowYellowWhiteOption && 16 != MyGlobalApp.PUB_ID && 1041 != MyGlobalApp.PUB_ID) {
                return;
            }

            // The empty branch is deliberate. It keeps the circular banner visible when the banner
            // position is 2 or higher and the top banner is not horizontal/vertical. Every other
            // combination hides it before leaving the list.
            if( MyGlobalApp.mShowBannerPosition >= 2 && !MyGlobalApp.mShowTopBannerHorizontalOrVertical )
            {

            }
            else
                HideBannerCircularPost();

            // mTracker is only dereferenced when the flag is set. The flag is the guard that keeps
            // a null tracker from being used.
            if (mEnableGoogleAnalytics) {
                // Build and send an Event.
                mTracker.send(new HitBuilders.EventBuilder().setCategory("AdapterView Category")
                        .setAction("onItemClick").setLabel("SearchListView").build());
            }


            final Imprint imprint = mItems.get(position);


            // The list index is recorded and the annotation index is reset to -1, so the selection
            // is tied to the list rather than to a map marker.
            mSelectedImprintIndex = position;
            mSelectAnnotationIndex = -1;

            Intent intent = new Intent(ListMapActivity.this, ProfileActivity.class);
            Bundle bundle = imprint.toBundle();
            bundle.putString("LoadingImprintCategoryList",MyGlobalApp.CreateImprintCategoryListURL(imprint.getName(), null ));
            boolean showIn_network_directory_option = true;
            // The profile screen gets the network directory option for every row when the searched
            // city is in the network. Otherwise only rows whose position is below
            // mMaxTotalImprintCountInNetwork get it, so with a count of 3, positions 0 to 2 get it
            // and 3 onward do not. The feature flag must also be on.
            if( MyGlobalApp.mShowCoveredDirectoryFeature &&
                    ( MyGlobalApp.Is_Search_City_In_Network ||
                    position < mMaxTotalImprintCountInNetwork ) ){
                showIn_network_directory_option = true;
            }else{
                showIn_network_directory_option = false;
            }

            bundle.putBoolean("showIn_network_directory_option", showIn_network_directory_option);


            intent.putExtras(bundle);
            // The request code 9012 identifies this profile launch when its result comes back to
            // the activity.
            startActivityForResult(intent, 9012);
        }

        /**
         * Rows are recycled, so every visibility, size, colour and listener set below must be
         * assigned in both branches. A value set for one business would otherwise carry over to
         * the next business drawn into the same view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            IP_Classes.ViewSearchListHolder holder;

            // The holder is stored under R.id.tag_search rather than the plain tag. The plain tag
            // slot is left alone because R.id.tag_touch is also used on this view for the position
            // string.
            if( view == null )
            {
                view = mInflater.inflate(R.layout.imprint_list_row,  null);
                holder = new IP_Classes.ViewSearchListHolder();
                // directoryHeaderlayout is only looked up when the covered directory feature is
                // on. Every later use is inside the same flag check, so it stays null when the
                // flag is off.
                if( MyGlobalApp.mShowCoveredDirectoryFeature )
                    holder.directoryHeaderlayout = view.findViewById(R.id.directoryHeaderContainer);
                holder.divideLineImageView = view.findViewById(R.id.imprint_tier_divide_line);
                holder.imprintHorizontalBar = view.findViewById(R.id.imprint_horizontal_bar);
                holder.titleView = (TextView) view.findViewById(R.id.imprint_title);
                holder.imprintTitleContainer = view.findViewById(R.id.imprint_title_layout);
                holder.verifiedView  = (ImageView) view.findViewById( R.id.imprint_verified_image );
                holder.rateView = (ImageView) view.findViewById(R.id.imprint_rate);

                holder.imprintExtralineView = (TextView)view.findViewById( R.id.imprint_extraline_directory );
                holder.imprintListSloganView = (TextView) view.findViewById(R.id.imprint_list_slogan);
                holder.imprintStreetView = (TextView) view.findViewById(R.id.imprint_street);
                holder.imprintCityView = (TextView) view.findViewById(R.id.imprint_city);
                holder.imprintPhoneButton = (Button)view.findViewById(R.id.imprint_phone);
                holder.imprintDistanceView = (TextView) view.findViewById(R.id.imprint_distance);
                holder.globeView = (ImageView)view.findViewById( R.id.imprint_globe );
                holder.adView = (ImageView)view.findViewById( R.id.imprint_ad );
                holder.couponView = (ImageView)view.findViewById( R.id.imprint_coupon );
                holder.menuView = (ImageView)view.findViewById( R.id.imprint_menu );
                holder.videoView = (ImageView)view.findViewById( R.id.imprint_video );
                holder.emailView = (ImageView)view.findViewById( R.id.imprint_email );
                holder.iconView = (ImageView)view.findViewById( R.id.imprint_image_logo );
                holder.facebookView = (ImageView)view.findViewById( R.id.imprint_facebook );
                holder.twitterView = (ImageView)view.findViewById( R.id.imprint_twitter );
                holder.linkedView = (ImageView)view.findViewById( R.id.imprint_linkedin );
                holder.instagramView = view.findViewById(R.id.imprint_instagram);
                holder.dailySpecialView = view.findViewById( R.id.imprint_daily_special );
                holder.happyHourView = (ImageView)view.findViewById( R.id.imprint_happy_hour );
                holder.drvingDirectionView = (ImageView)view.findViewById( R.id.imprint_driving_imageview );
                holder.imprintMoreView = (TextView) view.findViewById(R.id.imprint_more);
                holder.decalView = (TextView) view.findViewById(R.id.imprint_decal_view);
                holder.firstLineDescription = (TextView) view.findViewById(R.id.imprint_first_line_description);

                view.setTag( R.id.tag_search, holder );
            }
            else {
                holder = (IP_Classes.ViewSearchListHolder) convertView.getTag(R.id.tag_search);
            }

            // A position outside the items returns the view with whatever the recycled holder last
            // showed, instead of throwing on mItems.get.
            if( position < 0 || position >= mItems.size() )
                return view;

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The header container is cleared and hidden first on every bind. Only the header rows
            // that apply to this position are then re-added, so a recycled row never keeps a
            // header from another position.
            if( MyGlobalApp.mShowCoveredDirectoryFeature ){
                holder.directoryHeaderlayout.setVisibility( View.GONE );
                holder.directoryHeaderlayout.removeAllViews();
                if( !MyGlobalApp.Is_Search_City_In_Network ){
                    // The "outside the network" warning only goes on the first row, and only when
                    // the searched city is not in the network.
                    if( position == 0 ){
                        holder.directoryHeaderlayout.setVisibility( View.VISIBLE );
                        LinearLayout network_not_covered_layout = (LinearLayout) mInflater.inflate( R.layout.directory_not_covered_warning, null);
                        TextView warningIndicatorTitle = network_not_covered_layout.findViewById( R.id.warning_indicator_title );
                        warningIndicatorTitle.setTypeface(MyGlobalApp.mOpenSanstf);
                        String network_not_covered_statement = String.format("%s is outside the LocalLink network. For better results, try your search in the nearest LocalLink directory area.", MyGlobalApp.mSearchHomeLocationString );
                        SpannableString str = new SpannableString( network_not_covered_statement );
                        // The bold span covers the first mSearchHomeLocationString.length()
                        // characters. This matches because the format string starts with that
                        // location.
                        str.setSpan( new StyleSpan(Typeface.BOLD), 0, MyGlobalApp.mSearchHomeLocationString.length(), 0);
                        warningIndicatorTitle.setMovementMethod( LinkMovementMethod.getInstance());
                        warningIndicatorTitle.setText( str, TextView.BufferType.SPANNABLE );
                        warningIndicatorTitle.setSelected( true );
                        warningIndicatorTitle.setFocusable( false );
                        warningIndicatorTitle.setFocusableInTouchMode( false );
                        holder.directoryHeaderlayout.addView( network_not_covered_layout );
                    }
                }
                // The directory header block runs when the city is in the network, or when at
                // least one result is in-network. For an out-of-network city it is added after the
                // warning in the same container.
                if( MyGlobalApp.Is_Search_City_In_Network || mMaxTotalImprintCountInNetwork > 0 )
                {
                    if( position == 0 ){
                        holder.directoryHeaderlayout.setVisibility( View.VISIBLE );
                        View directoryHeaderRow = mInflater.inflate(R.layout.directory_in_network_header_row, null);
                        // The header row height is 36dp converted to pixels. For example, at
                        // density 3.0 it is 108 px.
                        ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(36 * metrics.density));
                        TextView networkTitleView = directoryHeaderRow.findViewById(R.id.directoryNetworkTitleView);
                        TextView networkCategoryView = directoryHeaderRow.findViewById(R.id.directoryNetworkCategoryView);

                        networkTitleView.setTypeface(MyGlobalApp.mOpenSanstf);
                        networkCategoryView.setTypeface(MyGlobalApp.mOpenSanstf);

                        String mCurrentAreaTitle = "";
                        String mCurrentAreaImage = "";
                        // Only the first city directory in the list supplies the header title and
                        // cover image. With no directories, both stay empty strings and the cover
                        // image is hidden.
                        if( MyGlobalApp.mSearchCityDirectoryList != null && MyGlobalApp.mSearchCityDirectoryList.size() > 0 )
                        {
                            CityDirectory directory = MyGlobalApp.mSearchCityDirectoryList.get(0);
                            mCurrentAreaTitle = directory.getName();
                            mCurrentAreaImage = directory.getCoverImageURL();
                            directory.getCoverTownList();
                        }
                        networkTitleView.setText( mCurrentAreaTitle );
                        networkCategoryView.setText(MyGlobalApp.mSearchKeyword);
                        directoryHeaderRow.setLayoutParams( lps );

                        View directory_in_out_network = mInflater.inflate(R.layout.directory_in_out_network, null);
                        LinearLayout directory_info_layout  = directory_in_out_network.findViewById( R.id.directory_info_layout );
                        TextView network_directory_info_textview = directory_in_out_network.findViewById( R.id.network_directory_info_textview );
                        network_directory_info_textview.setTypeface(MyGlobalApp.mOpenSanstf);
                        // The %s placeholder is filled only in the in-network case. The
                        // out-of-network case replaces the whole sentence, so indexOf below
                        // normally finds no location and no span is applied.
                        String network_directory_info_statement = "You are searching in %s in the ";
                        if( MyGlobalApp.Is_Search_City_In_Network ){
                            network_directory_info_statement = String.format(network_directory_info_statement, MyGlobalApp.mSearchHomeLocationString);
                        }else{
                            network_directory_info_statement = "The nearest LocalLink directory is ... ";
                        }
                        SpannableString str1 = new SpannableString(network_directory_info_statement);
                        // The bold span is set only when the location text is actually found, so
                        // an absent location cannot produce an out-of-range span.
                        int spanIndex = network_directory_info_statement.indexOf( MyGlobalApp.mSearchHomeLocationString );
                        if( spanIndex > -1 )
                            str1.setSpan( new StyleSpan(Typeface.BOLD), spanIndex, spanIndex + MyGlobalApp.mSearchHomeLocationString.length(), 0);
                        network_directory_info_textview.setText( str1, TextView.BufferType.SPANNABLE );
                        if( MyGlobalApp.Is_Search_City_In_Network )
                            directory_info_layout.setBackgroundResource( 0 );
                        else
                            directory_info_layout.setBackgroundResource( R.drawable.dotted_border_shallow_blue_bg);
                        ImageView directory_cover_image_logo = directory_in_out_network.findViewById(R.id.directory_cover_image_logo);
                        TextView directory_title_textview = directory_in_out_network.findViewById(R.id.directory_title_textview);
                        TextView directory_title_suffix_textview = directory_in_out_network.findViewById(R.id.directory_title_suffix_textview);
                        directory_title_textview.setTypeface(MyGlobalApp.mOpenSanstf);
                        directory_title_suffix_textview.setTypeface(MyGlobalApp.mOpenSanstf);
                        // The cover image is shown only for a non-empty URL. A null or empty URL
                        // hides the view so a recycled row does not show another directory's
                        // cover.
                        if (mCurrentAreaImage != null && mCurrentAreaImage.length() > 0 ) {
                            directory_cover_image_logo.setVisibility( View.VISIBLE );
                            try {
                                Glide.with( ListMapActivity.this ).load(mCurrentAreaImage).into(directory_cover_image_logo);

                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            } catch (OutOfMemoryError ex) {
                                // Out of memory handling
                                System.gc();
                            }
                        }else
                            directory_cover_image_logo.setVisibility( View.GONE );

                        directory_title_textview.setText( mCurrentAreaTitle );
                        directory_in_out_network.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        // The order of the two header pieces is reversed by network state.
                        // In-network puts the title row above the info block, and out-of-network
                        // puts the info block first.
                        if( MyGlobalApp.Is_Search_City_In_Network ) {
                            holder.directoryHeaderlayout.addView(directoryHeaderRow);
                            holder.directoryHeaderlayout.addView(directory_in_out_network );

                        }else{
                            holder.directoryHeaderlayout.addView( directory_in_out_network );
                            holder.directoryHeaderlayout.addView(directoryHeaderRow);
                        }
                    }

                    // The empty click listener makes the header consume taps, so tapping a header
                    // does not fall through as a click on the row below it.
                    holder.directoryHeaderlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                // The national header marks the first row past the in-network results. With 4
                // in-network results it goes on position 4. With 0 in-network results it lands on
                // position 0, together with the warning.
                if( !MyGlobalApp.Is_Search_City_In_Network && mMaxTotalImprintCountInNetwork == position ){
                    holder.directoryHeaderlayout.setVisibility( View.VISIBLE );
                    View directoryNationalHeaderRow = mInflater.inflate(R.layout.directory_national_header_row, null);
                    ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(36 * metrics.density));
                    TextView nationalTitleTextView = directoryNationalHeaderRow.findViewById(R.id.nationalTitleView);
                    TextView nationCategoryTextView = directoryNationalHeaderRow.findViewById(R.id.nationalCategoryView);
                    nationalTitleTextView.setTypeface(MyGlobalApp.mOpenSanstf);
                    nationCategoryTextView.setTypeface(MyGlobalApp.mOpenSanstf);

                    nationCategoryTextView.setText(MyGlobalApp.mSearchKeyword);

                    directoryNationalHeaderRow.setLayoutParams( lps );
                    holder.directoryHeaderlayout.addView( directoryNationalHeaderRow );
                    holder.directoryHeaderlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }



            // From here on the row is bound to this business; everything above only concerns
            // headers.
            Imprint imprint = mItems.get(position);
            String imageLogo = imprint.getImageLogo();
            ViewGroup.LayoutParams lp = holder.iconView.getLayoutParams();
            // The logo starts at zero size with a 14dp title margin. It grows to 48dp with a 62dp
            // margin only when a logo is actually loaded or a blank slot is reserved.
            lp.width = 0; lp.height = 0;
            int title_margin = (int)( 14 * metrics.density );
            if( MyGlobalApp.mShowIconInList ) {
                if (imageLogo != null && imageLogo.length() > 0) {

                    try {
                        Glide.with( ListMapActivity.this ).load(imageLogo).into(holder.iconView);
                        lp.width = (int) (48 * metrics.density);
                        lp.height = (int) (48 * metrics.density);
                        title_margin = (int)(62 * metrics.density);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    } catch (OutOfMemoryError ex) {
                        // Out of memory handling
                        System.gc();
                    }

                } else {

                    // A blank 48dp-wide, zero-high slot keeps titles aligned with rows that do
                    // have logos. isImageLogoBefore is only set false in the constructor, so this
                    // branch depends on it being set elsewhere.
                    if( MyGlobalApp.mAlignIconSpaceBefore && isImageLogoBefore ){
                        holder.iconView.setImageBitmap( null );
                        lp.width = (int) (48 * metrics.density);
                        lp.height = (int) (0 * metrics.density);
                        title_margin = (int)(62 * metrics.density);
                    }
                }
            }
            holder.iconView.setLayoutParams( lp );
            // A negative premium level is treated as 0. imprintlevel is then clamped per branch
            // and reused later for colours, margins and the description line, while
            // getPremiumLevel() still returns the raw value.
            int imprintlevel = imprint.getPremiumLevel();
            if( imprintlevel < 0 ) imprintlevel = 0;

            boolean bShowTierLine = false;

            // For this package, the background colour comes from imprintLevelBgColors indexed by
            // the level clamped to 0..4. The array therefore needs at least 5 entries; a shorter
            // array throws and the catch silently leaves the old background.
            if( getPackageName().equalsIgnoreCase("com.surfyellow.www") ){
                holder.iconView.setBackgroundResource(R.drawable.white_round_corner);
                try {
                    int[] colors = getResources().getIntArray(R.array.imprintLevelBgColors);
                    if( imprintlevel > 4 )   imprintlevel = 4;
                    view.setBackgroundColor(colors[imprintlevel]);
                }catch(Exception ex) {}
            }
            else {
                holder.iconView.setBackgroundResource(0);

                if( 1015 == MyGlobalApp.PUB_ID && 16 == MyGlobalApp.APP_ID )
                {
                    // In this publisher/app branch the level is clamped to 4. The background
                    // colour checks below use the raw premium level, so levels above 4 fall into
                    // the white else branch.
                    if( imprintlevel > 4 ) imprintlevel = 4;

                    if( 1 == imprint.getPremiumLevel() ){
                        view.setBackgroundColor(Color.parseColor("#ecf4ff"));
                    }
                    else if( 2 == imprint.getPremiumLevel() ){
                        view.setBackgroundColor(Color.parseColor("#f8fbff"));
                    }
                    else if( 3 == imprint.getPremiumLevel() ){
                        view.setBackgroundColor(Color.parseColor("#fffbe0"));
                    }
                    else if( 4 == imprint.getPremiumLevel() ){
                        view.setBackgroundColor(Color.parseColor("#e8e8e8"));
                    }
                    else{
                        view.setBackgroundColor( Color.WHITE );
                    }

                    // A tier divider line is drawn above the first row and wherever the premium
                    // level changes from the previous row. This only holds when sort option 0 is
                    // active, so the divider marks tier boundaries.
                    if (MyGlobalApp.mSortOptionIndex == 0) {
                        if( position < 1 ){
                            bShowTierLine = true;
                        }
                        else {
                            Imprint prev_imprint = mItems.get(position - 1);
                            int prev_imprintlevel = prev_imprint.getPremiumLevel();
                            if (prev_imprintlevel != imprint.getPremiumLevel()) {
                                bShowTierLine = true;
                            }
                        }
                    }
                }
                else {
                    // Every level above 2 becomes 3, so only drawables premium_bg1 to premium_bg3
                    // are looked up. For example, level 5 uses premium_bg3.
                    if( imprintlevel > 2 ) imprintlevel = 3;

                    if (imprintlevel > 0 && 1015 != MyGlobalApp.PUB_ID ) {
                        String  background = String.format(Locale.getDefault(), "premium_bg%d", imprintlevel);
                        // getIdentifier returns 0 when no drawable of that name exists, and
                        // passing 0 clears the background.
                        int imageResource = getResources().getIdentifier(background, "drawable", getPackageName());
                        try {
                            view.setBackgroundResource(imageResource);
                        } catch (OutOfMemoryError ex) {
                            System.gc();
                            view.setBackgroundResource(imageResource);
                        }
                    } else {
                        // The resource is cleared before the colour is set so that a recycled
                        // row's premium drawable cannot remain.
                        view.setBackgroundResource(0);
                        view.setBackgroundColor(Color.WHITE);
                    }
                }

            }




            // The divider colour follows the raw premium level. Levels outside 1..4 use the last
            // colour.
            if( bShowTierLine ){
                holder.divideLineImageView.setVisibility( View.VISIBLE );

                if( 1 == imprint.getPremiumLevel() ){
                    holder.divideLineImageView.setBackgroundColor( Color.parseColor( "#cccccc") );
                }
                else if( 2 == imprint.getPremiumLevel() ){
                    holder.divideLineImageView.setBackgroundColor( Color.parseColor( "#000000") );
                }
                else if( 3 == imprint.getPremiumLevel() ){
                    holder.divideLineImageView.setBackgroundColor( Color.parseColor( "#ffcc00") );
                }
                else if( 4 == imprint.getPremiumLevel() ){
                    holder.divideLineImageView.setBackgroundColor( Color.parseColor( "#888888") );
                }
                else{
                    holder.divideLineImageView.setBackgroundColor( Color.parseColor( "#005599") );
                }
            }else{
                holder.divideLineImageView.setVisibility( View.GONE );
            }

            // This styling uses imprintLevelAddressColors/PhoneColors indexed by the level clamped
            // to 4, so both arrays need 5 entries. Any parse or index failure is swallowed, and
            // the previous colours stay.
            if (getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
                try {
                    int[] addressColors = getResources().getIntArray(R.array.imprintAddressColors);
                    int[] phoneColors = getResources().getIntArray(R.array.imprintPhoneColors);
                    if (imprintlevel > 4) {
                        imprintlevel = 4;
                    }

                    if (imprintlevel == 0) {
                        holder.titleView.setTypeface(MyGlobalApp.mOpenSanstf);
                    } else {
                        holder.titleView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                    }

                    holder.imprintExtralineView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                    holder.imprintListSloganView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                    holder.imprintStreetView.setTypeface(MyGlobalApp.mOpenSanstf);
                    holder.imprintCityView.setTypeface(MyGlobalApp.mOpenSanstf);
                    holder.imprintPhoneButton.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                    holder.imprintDistanceView.setTypeface(MyGlobalApp.mOpenSanstf);
                    holder.imprintMoreView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                    holder.firstLineDescription.setTypeface( MyGlobalApp.mOpenSanstf );

                    // Title, address, distance and phone colours all depend on the level. Only the
                    // "more" and description colours come from fixed settings.
                    holder.titleView.setTextColor(addressColors[imprintlevel]);
                    holder.imprintStreetView.setTextColor(addressColors[imprintlevel]);
                    holder.imprintCityView.setTextColor(addressColors[imprintlevel]);
                    holder.imprintPhoneButton.setTextColor( phoneColors[imprintlevel] );
                    holder.imprintDistanceView.setTextColor(addressColors[imprintlevel]);

                    holder.imprintMoreView.setTextColor( Color.parseColor( MyGlobalApp.SETTING_BOOTTRAP_COLOR_BRAND_WARNING ) );
                    holder.firstLineDescription.setTextColor( Color.parseColor( MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER ) );
                }catch(Exception ex){}
            } else {
                // Outside that package the title is always bold. Publisher 1020 also bolds the
                // street and city lines.
                holder.titleView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

                holder.imprintExtralineView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                holder.imprintListSloganView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                if( 1020 == MyGlobalApp.PUB_ID ){
                    holder.imprintStreetView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                    holder.imprintCityView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

                }else {
                    holder.imprintStreetView.setTypeface(MyGlobalApp.mOpenSanstf);
                    holder.imprintCityView.setTypeface(MyGlobalApp.mOpenSanstf);
                }
                holder.imprintPhoneButton.setTypeface(MyGlobalApp.mOpenSansBoldtf);
                holder.imprintDistanceView.setTypeface(MyGlobalApp.mOpenSanstf);
                holder.imprintMoreView.setTypeface(MyGlobalApp.mOpenSansBoldtf);

                // The colours are parsed from setting strings. A malformed value throws, the rest
                // of the block is skipped, and earlier colours stay.
                try {
                    holder.titleView.setTextColor(Color.parseColor( MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER ));
                    holder.imprintStreetView.setTextColor(Color.parseColor( MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER ));
                    holder.imprintCityView.setTextColor(Color.parseColor( MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARKER ));
                    holder.imprintPhoneButton.setTextColor(Color.parseColor( MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK ));
                    holder.imprintDistanceView.setTextColor(Color.parseColor( MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK ));
                    holder.imprintMoreView.setTextColor( Color.parseColor( MyGlobalApp.SETTING_BOOTTRAP_COLOR_BRAND_WARNING ) );
                }catch(Exception ex){}
            }



            RelativeLayout.LayoutParams horizontalLP =  (RelativeLayout.LayoutParams) holder.imprintTitleContainer.getLayoutParams();
            horizontalLP.topMargin = 0;
            // Levels 1 and 2 in that package get a 20dp top margin above the title. Bottom padding
            // of the same size is added at the end of this method.
            if( getPackageName().equalsIgnoreCase("com.surfyellow.www") && (1 == imprintlevel || 2 == imprintlevel) ) {
                horizontalLP.topMargin = (int)(20 * metrics.density);
            }

            holder.imprintTitleContainer.setLayoutParams( horizontalLP );

            // For these publishers and that package, levels 2 and 3 draw a coloured bar behind a
            // white title. This overrides the title colour set above.
            if( 16 == MyGlobalApp.PUB_ID || 1041 == MyGlobalApp.PUB_ID || getPackageName().equalsIgnoreCase("com.namesandnumbers.www") ) {
                if (2 == imprintlevel) {
                    holder.imprintHorizontalBar.setBackgroundColor( Color.parseColor("#007733") );
                    holder.titleView.setTextColor( Color.WHITE );
                } else if (3 == imprintlevel) {
                    holder.imprintHorizontalBar.setBackgroundColor( Color.BLACK );
                    holder.titleView.setTextColor( Color.WHITE );
                } else {
                    holder.imprintHorizontalBar.setBackgroundColor( Color.TRANSPARENT );
                    holder.titleView.setTextColor(Color.parseColor("#333333"));
                }
            }

            String imprintTitle = imprint.getName();
            holder.titleView.setText( imprintTitle );
            Paint paint = holder.titleView.getPaint();
            // The title's pixel width is measured with the view's own paint, so the cap below
            // matches what will actually be drawn.
            float textWidth = paint.measureText(imprintTitle, 0, imprintTitle.length());
            LayoutParams params = (LayoutParams) holder.titleView.getLayoutParams();
            int title_computation = title_margin;
            // These publishers ignore the logo margin when capping the title width.
            if( 16 == MyGlobalApp.PUB_ID || 1041 == MyGlobalApp.PUB_ID || getPackageName().equalsIgnoreCase("com.namesandnumbers.www") ){
                title_computation = 0;
            }
            if( imprint.is_verified() ){
                // A verified title is capped 30dp narrower to leave room for the badge. For
                // example, at 1080 px wide, density 3 and a 62dp margin, the cap is 1080 - 186 -
                // 270 - 90 = 534 px, or 624 px when not verified. A shorter title wraps its
                // content.
                float txtBound = metrics.widthPixels - title_computation - 90 * metrics.density - 30 * metrics.density;
                if(textWidth > txtBound){
                    params.width = (int)txtBound;
                }
                else{
                    params.width = LayoutParams.WRAP_CONTENT;
                }
            }
            else{
                float txtBound = metrics.widthPixels - title_computation - 90 * metrics.density;
                if(textWidth > txtBound){
                    params.width = (int)txtBound;
                }
                else{
                    params.width = LayoutParams.WRAP_CONTENT;
                }
            }

            holder.titleView.setLayoutParams(params);


            if( imprint.is_verified() ){
                holder.verifiedView.setVisibility( View.VISIBLE );

                // Only this package gives the verified badge a click action. In other packages the
                // badge is just shown.
                if (getPackageName().equalsIgnoreCase("ht.pagesjaunes.search")) {
                    holder.verifiedView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String catString= "Verified Listings";
                                ImprintAccessory weburl = new ImprintAccessory( "Online", catString, 0, "profile_web", "profile_option_bg", "http://search.directory.example/sys/images/1016/verified.htm" );
                                Intent intent = new Intent(ListMapActivity.this, ImprintWebsiteViewActivity.class);
                                Bundle bundle = weburl.toBundle();
                                bundle.putStringArrayList("WebFileURLList", null);
                                bundle.putBoolean("IsFromMapListView", true );
                                intent.putExtras(bundle);
                                // The request code 4567 identifies the web view launch when its
                                // result returns.
                                startActivityForResult(intent, 4567);

                                Bundle params = new Bundle();
                                params.putString("business_name", imprint.getName());
                                params.putString("url", "http://search.directory.example/sys/images/1016/verified.htm");
                                mFirebaseAnalytics.logEvent("web_clicks", params);


                                String deviceID = Settings.Secure.getString(ListMapActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                                // When a logger URL is configured, the event is queued in the
                                // shared event list and flushed. Otherwise it goes straight to the
                                // search server through LogEvent. Both paths use event type 7 with
                                // data2 16.
                                if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0 ){
                                    JSONObject json = new JSONObject();
                                    json.put("eventType", 7);
                                    long timestamp = System.currentTimeMillis() / 1000L;
                                    json.put("eventTime", timestamp);
                                    json.put("ipAddress", deviceID);
                                    json.put("sectionID", imprint.getSectionID() );
                                    json.put("data1", imprint.getImprintID() );
                                    json.put("data2", 16 );
                                    json.put("data3", "http://search.directory.example/sys/images/1016/verified.htm" );
                                    json.put("status", 0 );
                                    json.put("view", 21 );
                                    json.put("appid", MyGlobalApp.APP_ID );
                                    json.put("pubid", MyGlobalApp.PUB_ID );
                                    MyGlobalApp.Log_Event_List.put( json );
                                    MyGlobalApp.logDailyViewEvents( MyGlobalApp.Log_Event_List, ListMapActivity.this );
                                }else
                                    LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, imprint.getSectionID(), 7, "16", Integer.toString(imprint.getImprintID()), "http://search.directory.example/sys/images/1016/verified.htm");

                            } catch (Exception ex) { }
                        }
                    });
                }
            }
            else {
                holder.verifiedView.setVisibility( View.GONE );
            }


            // The extra line is shown only when the first element's first extra line mentions
            // "supporter of this directory", compared case-insensitively. All other extra lines
            // are hidden.
            holder.imprintExtralineView.setVisibility( View.GONE );
            if( imprint.getElementList() != null && imprint.getElementList().size() > 0 ){
                ImprintElement element = imprint.getElementList().get(0);
                if( element.getExtraLineList() != null && element.getExtraLineList().size()  > 0 ){
                    String extraLine = (String) element.getExtraLineList().get(0);
                    if( extraLine != null && extraLine.toLowerCase().contains("supporter of this directory" ) ){
                        holder.imprintExtralineView.setVisibility( View.VISIBLE );
                        holder.imprintExtralineView.setText( extraLine );
                    }
                }
            }


            holder.imprintListSloganView.setVisibility( View.GONE );
            String slogan = imprint.getListingSlogan();
            if( slogan != null && slogan.length() > 0 ){
                holder.imprintListSloganView.setVisibility( View.VISIBLE );
                holder.imprintListSloganView.setText( slogan );
            }

            String street = imprint.getStreet();
            LayoutParams lpStreet = (LayoutParams)holder.imprintStreetView.getLayoutParams();
            // Empty street and city lines are collapsed to zero height instead of set GONE. Each
            // recycled row restores WRAP_CONTENT when text is present.
            if( street != null && street.length() > 0 )
            {
                holder.imprintStreetView.setText( street );
                lpStreet.height = LayoutParams.WRAP_CONTENT;
            }else{
                lpStreet.height = 0;
            }
            holder.imprintStreetView.setLayoutParams( lpStreet );

            String csz = imprint.getCityStateZip();
            LayoutParams lpcz = (LayoutParams)holder.imprintCityView.getLayoutParams();
            if( csz != null && csz.length() > 0 )
            {
                holder.imprintCityView.setText( csz );
                lpcz.height = LayoutParams.WRAP_CONTENT;
            }else{
                lpcz.height = 0;
            }
            holder.imprintCityView.setLayoutParams( lpcz );

            final String phonestr = imprint.getPhone();
            final int secID = imprint.getSectionID();
            final int impID = imprint.getImprintID();
            holder.imprintPhoneButton.setOnTouchListener(ListMapActivity.this);
            // The phone button carries "q" plus the position under tag_touch, like the row itself.
            // The shared touch handler can then tell which row was touched.
            holder.imprintPhoneButton.setTag(R.id.tag_touch, "q"+position);

            LayoutParams verticalLP =  (LayoutParams) holder.imprintPhoneButton.getLayoutParams();

            if( phonestr != null && phonestr.length() > 0 )
            {

                holder.imprintPhoneButton.setText( phonestr );

                // A number starting with "Fax:" is displayed in black and gets no call listener. A
                // listener left on the recycled view from an earlier row is not removed here.
                if( phonestr.startsWith("Fax:") ){
                    holder.imprintPhoneButton.setTextColor( Color.BLACK );
                }
                else{
                    holder.imprintPhoneButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            try{
                            if (mEnableGoogleAnalytics) {
                                // Build and send an Event.
                                mTracker.send(new HitBuilders.EventBuilder().setCategory("Phone Call")
                                        .setAction("Click").setLabel(phonestr).build());
                            }
                            // Scrolling of the search list is turned off as soon as a call is
                            // started.
                            mIsSearchListScrollable = false;
                            if( 1015 == MyGlobalApp.PUB_ID && MyGlobalApp.APP_ID == 16 ) {
                                // The choice dialog is only built while the activity is not
                                // finishing, because showing it on a finishing activity would
                                // fail.
                                if( !isFinishing() ) {
                                    final AlertDialog alertDialog = new AlertDialog.Builder(ListMapActivity.this).create();
                                    alertDialog.setTitle("Do you want to call ?");
                                    alertDialog.setMessage(phonestr);
                                    View phoneOptionView = getLayoutInflater().inflate(R.layout.phone_option, null);
                                    Button callLocalBtn = (Button) phoneOptionView.findViewById(R.id.phone_call_local);
                                    callLocalBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                // "Mobile" is removed first, because the regex keeps
                                                // letters and drops only punctuation and spaces. For
                                                // example, "Mobile (671) 555-0123" becomes
                                                // "6715550123".
                                                String phoneNumber = phonestr.replace("Mobile", "").replaceAll("[^a-zA-Z0-9]", "");
                                                // A 10-digit number starting with the country code
                                                // has that code removed for a local call. With code
                                                // "671", "6715550123" becomes "5550123".
                                                if (MyGlobalApp.SETTING_CALL_COUNTRY_CODE != null && MyGlobalApp.SETTING_CALL_COUNTRY_CODE.length() > 0 && 10 == phoneNumber.length() && phoneNumber.startsWith(MyGlobalApp.SETTING_CALL_COUNTRY_CODE)) {
                                                    phoneNumber = phoneNumber.substring(MyGlobalApp.SETTING_CALL_COUNTRY_CODE.length());
                                                }
                                                if( MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
                                                    LorbelixTracker tracker = Lorbelix.getInstance(ListMapActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
                                                    LorbelixEvent event = new LorbelixEvent("phonecall");
                                                    event.setEventProperty("view", "ListMapActivity");
                                                    event.setEventProperty("title", imprintTitle);
                                                    event.setEventProperty("domain", "listings.example");
                                                    event.setEventProperty("version", "android");
                                                    event.setEventProperty("number", phoneNumber);
                                                    tracker.trackEvent(event);
                                                }
                                                // Intent.parseUri builds the tel: intent, and
                                                // request code 3456 marks call launches.
                                                startActivityForResult(Intent.parseUri("tel:" + phoneNumber, 0), 3456);

                                                Bundle params = new Bundle();
                                                params.putString("business_name", imprint.getName());
                                                params.putString("phone_number", phonestr);
                                                mFirebaseAnalytics.logEvent("click_to_call", params);

                                                try {
                                                    String deviceID = Settings.Secure.getString(ListMapActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                                                    if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0 ){
                                                        JSONObject json = new JSONObject();
                                                        json.put("eventType", 7);
                                                        long timestamp = System.currentTimeMillis() / 1000L;
                                                        json.put("eventTime", timestamp);
                                                        json.put("ipAddress", deviceID);
                                                        json.put("sectionID", secID);
                                                        json.put("data1", impID);
                                                        json.put("data2", 8);
                                                        json.put("data3", phonestr);
                                                        json.put("status", 0 );
                                                        json.put("view", 21 );
                                                        json.put("appid", MyGlobalApp.APP_ID );
                                                        json.put("pubid", MyGlobalApp.PUB_ID );
                                                        MyGlobalApp.Log_Event_List.put( json );
                                                        MyGlobalApp.logDailyViewEvents( MyGlobalApp.Log_Event_List, ListMapActivity.this );
                                                    }else
                                                        LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, secID, 7, "8", Integer.toString(impID), phonestr);
                                                }catch (Exception ex){}
                                                alertDialog.dismiss();
                                            } catch (Exception ex) {
                                            }
                                        }
                                    });
                                    Button callINTBtn = (Button) phoneOptionView.findViewById(R.id.phone_call_international);
                                    callINTBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                String phoneNumber = phonestr.replace("Mobile", "").replaceAll("[^a-zA-Z0-9]", "");
                                                if( MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
                                                    LorbelixTracker tracker = Lorbelix.getInstance(ListMapActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
                                                    LorbelixEvent event = new LorbelixEvent("phonecall");
                                                    event.setEventProperty("view", "ListMapActivity");
                                                    event.setEventProperty("title", imprintTitle);
                                                    event.setEventProperty("domain", "listings.example");
                                                    event.setEventProperty("version", "android");
                                                    event.setEventProperty("number", phoneNumber);
                                                    tracker.trackEvent(event);
                                                }
                                                // An international call adds the configured prefix
                                                // in front of the digits as they are, without
                                                // removing any country code.
                                                startActivityForResult(Intent.parseUri(String.format("tel:%s%s", MyGlobalApp.SETTING_CALL_INTERNATIONAL_PREFIX, phoneNumber), 0), 3456);

                                                Bundle params = new Bundle();
                                                params.putString("business_name", imprint.getName());
                                                params.putString("phone_number", phonestr);
                                                mFirebaseAnalytics.logEvent("click_to_call", params);

                                                try {
                                                    String deviceID = Settings.Secure.getString(ListMapActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                                                    if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0 ){
                                                        JSONObject json = new JSONObject();
                                                        json.put("eventType", 7);
                                                        long timestamp = System.currentTimeMillis() / 1000L;
                                                        json.put("eventTime", timestamp);
                                                        json.put("ipAddress", deviceID);
                                                        json.put("sectionID", secID);
                                                        json.put("data1", impID);
                                                        json.put("data2", 8);
                                                        json.put("data3", phonestr);
                                                        json.put("status", 0 );
                                                        json.put("view", 21 );
                                                        json.put("appid", MyGlobalApp.APP_ID );
                                                        json.put("pubid", MyGlobalApp.PUB_ID );
                                                        MyGlobalApp.Log_Event_List.put( json );
                                                        MyGlobalApp.logDailyViewEvents( MyGlobalApp.Log_Event_List, ListMapActivity.this );
                                                    }else
                                                        LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, secID, 7, "8", Integer.toString(impID), phonestr);
                                                }catch (Exception ex){}
                                                alertDialog.dismiss();
                                            } catch (Exception ex) {
                                            }
                                        }
                                    });
                                    Button callCancelBtn = (Button) phoneOptionView.findViewById(R.id.phone_call_cancel);
                                    callCancelBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                alertDialog.dismiss();
                                            } catch (Exception ex) {
                                            }
                                        }
                                    });
                                    alertDialog.setView(phoneOptionView);
                                    alertDialog.show();
                                }
                            }else {
                                String phoneNumber = phonestr.replace("Mobile", "").replaceAll("[^a-zA-Z0-9]", "");

                                // These app ids under publisher 1015 keep 10-digit numbers as they
                                // are. Every other app adds a leading 1, so "6715550123" becomes
                                // "16715550123".
                                if( 1015 == MyGlobalApp.PUB_ID && ( MyGlobalApp.APP_ID == 5 ||  MyGlobalApp.APP_ID == 2 || MyGlobalApp.APP_ID == 18 || MyGlobalApp.APP_ID == 19) ){

                                }else{
                                    if( phoneNumber.length() == 10 )
                                        phoneNumber = String.format("1%s", phoneNumber);
                                }
                                if( MyGlobalApp.mLorbelixTrackDomain != null && MyGlobalApp.mLorbelixTrackDomain.length() > 0) {
                                    LorbelixTracker tracker = Lorbelix.getInstance(ListMapActivity.this).getTracker(MyGlobalApp.mLorbelixTrackDomain);
                                    LorbelixEvent event = new LorbelixEvent("phonecall");
                                    event.setEventProperty("view", "ListMapActivity");
                                    event.setEventProperty("title", imprintTitle);
                                    event.setEventProperty("domain", "listings.example");
                                    event.setEventProperty("version", "android");
                                    event.setEventProperty("number", phoneNumber);
                                    tracker.trackEvent(event);
                                }
                                String phoneNumberUri = String.format("tel:%s", phoneNumber);
                                // When international calling is on, numbers of 10 or more digits
                                // get the international prefix. App 19 first drops one leading
                                // zero, so "0123456789" is dialled as the prefix plus "123456789".
                                if(MyGlobalApp.SETTING_CALL_ENABLE_INTERNATIONAL && phoneNumber.length() >= 10){
                                    String phoneNumberINT = phoneNumber;
                                    if( MyGlobalApp.APP_ID == 19 && phoneNumberINT.startsWith("0") ){
                                        phoneNumberINT = phoneNumberINT.substring(1);
                                    }
                                    phoneNumberUri = String.format("tel:%s%s", MyGlobalApp.SETTING_CALL_INTERNATIONAL_PREFIX, phoneNumberINT);
                                }
                                startActivityForResult(Intent.parseUri(phoneNumberUri, 0), 3456);

                                Bundle params = new Bundle();
                                params.putString("business_name", imprint.getName());
                                params.putString("phone_number", phonestr);
                                mFirebaseAnalytics.logEvent("click_to_call", params);

                                try{
                                String deviceID = Settings.Secure.getString(ListMapActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                                if(MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0 ){
                                    JSONObject json = new JSONObject();
                                    json.put("eventType", 7);
                                    long timestamp = System.currentTimeMillis() / 1000L;
                                    json.put("eventTime", timestamp);
                                    json.put("ipAddress", deviceID);
                                    json.put("sectionID", secID);
                                    json.put("data1", impID);
                                    json.put("data2", 8);
                                    json.put("data3", phonestr);
                                    json.put("status", 0 );
                                    json.put("view", 21 );
                                    json.put("appid", MyGlobalApp.APP_ID );
                                    json.put("pubid", MyGlobalApp.PUB_ID );
                                    MyGlobalApp.Log_Event_List.put( json );
                                    MyGlobalApp.logDailyViewEvents( MyGlobalApp.Log_Event_List, ListMapActivity.this );
                                }else
                                    LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, secID, 7, "8", Integer.toString(impID), phonestr);
                                }catch (Exception ex){}
                            }
                            }catch (Exception ex) { }
                        }
                    });
                }
                // The phone button is collapsed to zero height when there is no number, and
                // restored when there is one.
                verticalLP.height = LayoutParams.WRAP_CONTENT;
            }else{
                verticalLP.height = 0;
            }
            holder.imprintPhoneButton.setLayoutParams( verticalLP );

            LayoutParams verticalMoreLP = (LayoutParams) holder.imprintMoreView.getLayoutParams();
            int geolocations_count = 0;
            // This counts the elements with a street, a city/state/zip, or a geolocation index of
            // 0 or more. This assumes getElementList() is never null here, although the extra-line
            // code above checks for null.
            for(int k = 0; k < imprint.getElementList().size(); k++ ) {
                ImprintElement element = imprint.getElementList().get(k);
                if( (element.getStreet() != null && element.getStreet().length() > 0) ||
                        (element.getCityStateZip() != null && element.getCityStateZip().length() > 0) ||
                        element.getGeoLocationIndex() > -1 )
                    geolocations_count ++;
            }

            String moreText = "";
            // More than one located element shows the multiple-locations label with the total
            // element count. Several elements with at most one location show the more-details
            // label. The single-element text is set but the view is collapsed below.
            if(geolocations_count > 1){
                moreText = String.format( "[+] %s (%d)",  getApplicationContext().getString(R.string.MutipleLocations), imprint.getElementList().size() );
            }
            else if( imprint.getElementList().size() > 1){
                moreText = String.format( "[+] %s (%d)",  getApplicationContext().getString(R.string.MoreDetails), imprint.getElementList().size() );
            }
            else{
                moreText = "[+] More";
            }

            holder.imprintMoreView.setText( moreText );


            // The "more" line is visible only when there are at least two elements.
            if( imprint.getElementList().size() > 1 )
            {
                verticalMoreLP.height = LayoutParams.WRAP_CONTENT;
            }
            else{
                verticalMoreLP.height = 0;
            }

            holder.imprintMoreView.setLayoutParams( verticalMoreLP );


            double distance = imprint.getDistance();
            // Adding 0.05 before %.1f pushes the result up a tenth, so 3.26 shows "3.4 mi" and
            // 3.24 shows "3.3 mi". The cut-offs 5000 mi and 8046.72 km are the same distance.
            // Negative distances fall into the "5000+" text, but their row is hidden below.
            String distanceString = MyGlobalApp.mShowDistanceMile ?
                    (distance >= 0 && distance < 5000 ? String.format(Locale.getDefault(), "%.1f mi", distance + 0.05) : "5000+ mi") :
                    (distance >= 0 && distance < 8046.72 ? String.format(Locale.getDefault(), "%.1f km", distance + 0.05) : "8046+ km");



            // Once location is found to be off, the flag stays set, and distances stay hidden for
            // the rest of the list even if location is later turned on.
            if( !IP_Methods.isLocationEnabled( ListMapActivity.this ) ){
                MyGlobalApp.mHasShownNoLocationAlert = true;
            }

            if(MyGlobalApp.mHasShownNoLocationAlert ){
                holder.imprintDistanceView.setVisibility(View.GONE);
            } else if(MyGlobalApp.mDefaultHomeLocationLatitudeE6 == 0 && MyGlobalApp.mDefaultHomeLocationLongitudeE6 == 0){
                holder.imprintDistanceView.setVisibility(View.GONE);
            }
            else {
                holder.imprintDistanceView.setText( distanceString );
                if( distance >= 0 )
                    holder.imprintDistanceView.setVisibility(View.VISIBLE);
                else
                    holder.imprintDistanceView.setVisibility(View.GONE);
            }

            double averageRating = imprint.getAverageRating();
            int resourceId = R.drawable.star0;
            // Ratings map to half-star images with a 0.1 band around each whole number. For
            // example, 2.95 gives star3, 3.5 gives star3_5 and 0.5 gives star0_5. A rating of 0 or
            // less stays star0.
            if( averageRating > 0 ){
                if( averageRating < 0.9 ) resourceId = R.drawable.star0_5;
                else if( averageRating >= 0.9 && averageRating < 1.1) resourceId = R.drawable.star1;
                else if( averageRating >= 1.1 && averageRating < 1.9) resourceId = R.drawable.star1_5;
                else if( averageRating >= 1.9 && averageRating < 2.1) resourceId = R.drawable.star2;
                else if( averageRating >= 2.1 && averageRating < 2.9) resourceId = R.drawable.star2_5;
                else if( averageRating >= 2.9 && averageRating < 3.1) resourceId = R.drawable.star3;
                else if( averageRating >= 3.1 && averageRating < 3.9) resourceId = R.drawable.star3_5;
                else if( averageRating >= 3.9 && averageRating < 4.1) resourceId = R.drawable.star4;
                else if( averageRating >= 4.1 && averageRating < 4.9) resourceId = R.drawable.star4_5;
                else if( averageRating >= 4.9 ) resourceId = R.drawable.star5;

            }
            try {
                if( MyGlobalApp.mShowRateReviews ) {
                    // Stars appear only when reviews are enabled and either page search type 0 or
                    // the yellow/white option is 1. Otherwise the image is cleared.
                    if (MyGlobalApp.mPageSearchOptionType == 0 || 1 == MyGlobalApp.mShowYellowWhiteOption)
                        holder.rateView.setImageResource(resourceId);
                    else
                        holder.rateView.setImageResource(0);
                }else{
                    holder.rateView.setImageResource(0);
                }
            }catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError ex) {
                // Out of memory handling
                System.gc();
            }

            LayoutParams lpglobe = (LayoutParams)holder.globeView.getLayoutParams();
            LayoutParams lpad = (LayoutParams)holder.adView.getLayoutParams();

            LayoutParams lpcoupon = (LayoutParams)holder.couponView.getLayoutParams();
            LayoutParams lpmenu = (LayoutParams)holder.menuView.getLayoutParams();
            LayoutParams lpvideo = (LayoutParams)holder.videoView.getLayoutParams();
            LayoutParams lpemail = (LayoutParams)holder.emailView.getLayoutParams();

            LayoutParams lpdailySpecial = (LayoutParams)holder.dailySpecialView.getLayoutParams();
            LayoutParams lphappy_hours = (LayoutParams)holder.happyHourView.getLayoutParams();
            LayoutParams lpdrivingCar = (LayoutParams)holder.drvingDirectionView.getLayoutParams();


            // Each icon is shown by giving it WRAP_CONTENT size and hidden by giving it zero size.
            // The params are applied together once all of them are decided.
            if( imprint.isWebsite() )
            {
                lpglobe.width = LayoutParams.WRAP_CONTENT;
                lpglobe.height = LayoutParams.WRAP_CONTENT;
            }
            else{
                lpglobe.height = 0;
                lpglobe.width = 0;
            }

            if (imprint.hasCoupon()) {
                lpcoupon.width = LayoutParams.WRAP_CONTENT;
                lpcoupon.height = LayoutParams.WRAP_CONTENT;
            }
            else{
                lpcoupon.height = 0;
                lpcoupon.width = 0;
            }

            ArrayList<String> menuList = imprint.getMenuList();
            if (menuList != null && menuList.size() > 0) {
                lpmenu.width = LayoutParams.WRAP_CONTENT;
                lpmenu.height = LayoutParams.WRAP_CONTENT;
            }
            else{
                lpmenu.height = 0;
                lpmenu.width = 0;
            }


            String videoUrl = imprint.getVideoUrl();
            if (videoUrl != null && videoUrl.length() > 0) {
                lpvideo.width = LayoutParams.WRAP_CONTENT;
                lpvideo.height = LayoutParams.WRAP_CONTENT;
            }
            else {
                lpvideo.height = 0;
                lpvideo.width = 0;
            }

            ArrayList<String> adList = imprint.getADImageList();
            if( adList != null && adList.size() != 0 )
            {
                // The "GuamFoodie" start location shows a menu icon for the ad list. All others
                // show the ad icon.
                if( MyGlobalApp.START_SEARCH_LOCATION != null && MyGlobalApp.START_SEARCH_LOCATION.equalsIgnoreCase("GuamFoodie")){
                    holder.adView.setImageResource(R.drawable.listing_menu);
                }
                else{
                    holder.adView.setImageResource(R.drawable.listing_ad);
                }

                lpad.width = LayoutParams.WRAP_CONTENT;
                lpad.height = LayoutParams.WRAP_CONTENT;
            }
            else
            {
                lpad.height = 0;
                lpad.width = 0;
            }


            String emailAddress = imprint.getEmailAddress();
            if( emailAddress != null && emailAddress.length() != 0 )
            {
                lpemail.width = LayoutParams.WRAP_CONTENT;
                lpemail.height = LayoutParams.WRAP_CONTENT;
            }
            else
            {
                lpemail.height = 0;
                lpemail.width = 0;
            }
            // The directions icon appears only when the flag is on and the business has a street,
            // a city/state/zip or a geolocation index.
            lpdrivingCar.width = 0; lpdrivingCar.height = 0;
            if( MyGlobalApp.mShowDrivingCarInListView){
                if( (imprint.getStreet() != null && imprint.getStreet().length() > 0) ||
                        (imprint.getCityStateZip() != null && imprint.getCityStateZip().length() > 0) ||
                        imprint.getGeoLocationIndex() > -1 ){
                    lpdrivingCar.width = LayoutParams.WRAP_CONTENT;
                    lpdrivingCar.height = LayoutParams.WRAP_CONTENT;
                }
            }
            holder.globeView.setLayoutParams( lpglobe );
            holder.couponView.setLayoutParams( lpcoupon );
            holder.menuView.setLayoutParams( lpmenu );
            holder.videoView.setLayoutParams( lpvideo );
            holder.adView.setLayoutParams( lpad );
            holder.emailView.setLayoutParams( lpemail );
            holder.drvingDirectionView.setLayoutParams( lpdrivingCar );

            LayoutParams lpfacebook = (LayoutParams)holder.facebookView.getLayoutParams();
            LayoutParams lptwitter = (LayoutParams)holder.twitterView.getLayoutParams();
            LayoutParams lplinked = (LayoutParams)holder.linkedView.getLayoutParams();
            LayoutParams lpinstagram = (LayoutParams)holder.instagramView.getLayoutParams();

            // All social and special icons are reset to zero first. Only profile entries found
            // below re-enable them, so recycled rows cannot keep icons from another business.
            lpfacebook.height = 0; lpfacebook.width = 0;
            lptwitter.height = 0; lptwitter.width = 0;
            lplinked.height = 0; lplinked.width = 0;
            lpinstagram.height = 0; lpinstagram.width = 0;

            lpdailySpecial.width = 0; lpdailySpecial.height = 0;
            lphappy_hours.width = 0; lphappy_hours.height = 0;

            ArrayList<String> profileList = imprint.getProfileList();
            if( profileList != null && profileList.size() > 0 ){

                for(int k = 0; k < profileList.size(); k++ ) {
                    String item = profileList.get(k);
                    // Profile entries are "title: value" strings. Entries without a colon are
                    // skipped, one trailing semicolon is dropped, and other semicolons become " |
                    // ". For example, "Happy Hour: 4-6pm;" gives the title "Happy Hour" and the
                    // value "4-6pm".
                    int pos = item.indexOf(":");
                    if( pos < 0 )
                        continue;

                    String title = item.substring(0, pos).trim();
                    item = item.substring(pos + 1).trim();
                    if( item.endsWith(";") ){
                        item = item.substring(0, item.length() - 1).trim();
                    }
                    item = item.replaceAll(";", " | ");
                    if (item != null && item.length() > 0) {
                        if (title.equalsIgnoreCase("daily specials")) {
                            lpdailySpecial.width = LayoutParams.WRAP_CONTENT;
                            lpdailySpecial.height = LayoutParams.WRAP_CONTENT;
                        }
                        else if (title.equalsIgnoreCase("happy hour")) {
                            lphappy_hours.width = LayoutParams.WRAP_CONTENT;
                            lphappy_hours.height = LayoutParams.WRAP_CONTENT;
                        }
                        else if ( title.equalsIgnoreCase(getApplicationContext().getString(R.string.SocialMediaSites)) ) {
                            String[] links = item.split("[|\n]");
                            for (int i = 0; i < links.length; i++) {
                                String link = links[i];
                                link = link.replaceAll("&nbsp;", " ").trim();
                                if (link != null && link.length() > 0) {
                                    if (link.contains("facebook")) {
                                        lpfacebook.height = (int)( 20 * metrics.density );
                                        lpfacebook.width = (int)( 20 * metrics.density );
                                    }
                                    else if (link.contains("twitter")) {
                                        lptwitter.height = (int)( 20 * metrics.density );
                                        lptwitter.width = (int)( 20 * metrics.density );
                                    }
                                    else if (link.contains("linkedin")) {
                                        lplinked.height = (int)( 20 * metrics.density );
                                        lplinked.width = (int)( 20 * metrics.density );
                                    }
                                    else if (link.contains("instagram")){
                                        lpinstagram.height = (int)( 20 * metrics.density );
                                        lpinstagram.width = (int)( 20 * metrics.density );
                                    }
                                }
                            }
                        }
                    }
                }
            }

            holder.facebookView.setLayoutParams( lpfacebook );
            holder.twitterView.setLayoutParams( lptwitter );
            holder.linkedView.setLayoutParams( lplinked );
            holder.instagramView.setLayoutParams(lpinstagram);

            holder.dailySpecialView.setLayoutParams( lpdailySpecial );
            holder.happyHourView.setLayoutParams( lphappy_hours );


            LayoutParams lpdecal = (LayoutParams)holder.decalView.getLayoutParams();
            String decals = imprint.getMMPDecals();
            if( decals != null && decals.length() > 0 ){
                lpdecal.width = LayoutParams.WRAP_CONTENT;
                lpdecal.height = LayoutParams.WRAP_CONTENT;
            }
            else
            {
                lpdecal.height = 0;
                lpdecal.width = 0;
            }
            holder.decalView.setLayoutParams( lpdecal );

            String description = imprint.getDescription();
            LayoutParams lpfirstline = (LayoutParams)holder.firstLineDescription.getLayoutParams();
            // A first line of description shows only for premium levels above 0 when the setting
            // is on. The clamped level is used here.
            if( MyGlobalApp.mIncludeFirstLineDescriptionInList && imprintlevel > 0 && description != null && description.length() > 0 ){
                holder.firstLineDescription.setText( description );
                lpfirstline.height = LayoutParams.WRAP_CONTENT;
            }
            else{
                lpfirstline.height = 0;
            }
            holder.firstLineDescription.setLayoutParams( lpfirstline );

            int headerBannerTopMargin = 0;
            // The first row is padded down by 44dp plus the header banner height, and by 22dp more
            // when a data provider name is shown. At density 3 with a 150 px banner, that is 132 +
            // 150 = 282 px, or 348 px with a provider.
            if (position == 0) {
                headerBannerTopMargin = (int)(44 * metrics.density + mHeaderbannerheight);
                if( mDataProviderName != null && mDataProviderName.length() > 0 ){
                    headerBannerTopMargin += (int)(22 * metrics.density);
                }
            }

            int biz_id_size = 0;
            if( getPackageName().equalsIgnoreCase("com.surfyellow.www") && (1 == imprintlevel || 2 == imprintlevel) ) {
                biz_id_size = (int)( 20 * metrics.density );
            }


            // Every bind resets all four padding values, so non-first rows of a recycled view lose
            // any top padding they had before.
            view.setPadding(0, headerBannerTopMargin, 0, biz_id_size);

            // The row shares the activity's touch listener and carries "q" plus the position, the
            // same format used for the phone button.
            view.setOnTouchListener(ListMapActivity.this);
            view.setTag(R.id.tag_touch, "q"+position);
            return view;
        }
    }

}
