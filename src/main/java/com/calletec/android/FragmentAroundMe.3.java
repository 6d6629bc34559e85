package com.calletec.android;

import android.provider.Settings;

import androidx.fragment.app.Fragment;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAroundMe extends Fragment {
	ArrayList<Imprint> mImprintList;
	ImprintBannerList mImprintBannerList;
	int dataAnnotationNumber;
	String mDataProviderName;
	int mSelectedImprintIndex;
	int mPrevScrolledImprintIndex;

	int mMaxTotalImprintCount;
	int currentPageNumber;
	
	/**
	 * Downloads the nearby-business search result at the given URL, fills the banner and
	 * imprint lists from the JSON response and queues the matching view events.
	 */
	public void getResponseSearchResultData(String urlString)
	{
        // Opens a blocking connection and reads the whole body, so this must run off the main
        // thread. Android throws NetworkOnMainThreadException for network calls made on the UI
        // thread.
        try 
        {
            URL url = new URL(urlString);
        	
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();      
            urlConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);      
            urlConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            
            String inputBuffer = IP_Methods.convertStreamToString(urlConnection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);

        	JSONObject mainObject = new JSONObject(inputBuffer);
        	int dataSectionID = 0;
        	if(mainObject.has("sec"))
        		dataSectionID = mainObject.getInt("sec");
        	
        	if(mainObject.isNull("notfound"))
        	{
    			mMaxTotalImprintCount = mainObject.getInt("lct");
    			// The provider name is read only on the first page, so later pages keep it.
    			if(currentPageNumber == 0)
    			{
    				mDataProviderName = "";
    				if(mainObject.has("by"))
    					mDataProviderName = mainObject.getString("by");
    			}
    				
    			// Banners are replaced on every page, not accumulated.
    			if (mImprintBannerList != null)
    				mImprintBannerList.clear();
    			else
    				mImprintBannerList = new ImprintBannerList();
            	String bannersInFeedName = getActivity().getApplicationContext().getString(R.string.bannerNameInFeed);
            	if(mainObject.has(bannersInFeedName))
            	{
        			JSONArray jbanners = mainObject.getJSONArray(bannersInFeedName);
        			for(int i = 0; i < jbanners.length(); i++)
					{
						JSONObject jBanner = jbanners.getJSONObject(i); 
						String name = null;
						if(jBanner.has("name"))
						{    					
							name = jBanner.getString("name");
							if(name != null)
								name = name.replaceAll("&nbsp;", " ").trim();
						}
    					int id = -1;
    					if(jBanner.has("id"))
    						id = jBanner.getInt("id");
						String imageUrl = null;
						if(jBanner.has("ban"))
						{
							// URLEncoder uses form encoding and writes spaces as "+". Replacing
							// "+" gives %20, so "my logo.png" becomes "my%20logo.png". "/" is also
							// encoded, as %2F.
							imageUrl = 
									String.format(Locale.getDefault(), "%s/sys/%s", 
											MyGlobalApp.SearchImageServerURL, 
											URLEncoder.encode(jBanner.getString("ban"), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
						}
						// A banner without an image is skipped entirely.
						if(imageUrl == null || imageUrl.length() == 0)
							continue;
						double width = -1;
						if(jBanner.has("w"))
							width = jBanner.getDouble("w");
						double height = -1;
						if(jBanner.has("h"))
							height = jBanner.getDouble("h");
						
		    			String link = null;
    					if(jBanner.has("link"))
    					{    					
    						link = jBanner.getString("link");
    						// Relative links are resolved against the image server. Absolute links
    						// are used unchanged.
    						if(!link.startsWith("http://") && !link.startsWith("https://"))
    	    					link = 
    	    					String.format(Locale.getDefault(), "%s/sys/%s", 
    	    							MyGlobalApp.SearchImageServerURL, 
    	    							URLEncoder.encode(link, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
    					}	
		    			String listingId = null;
    					if(jBanner.has("listingid"))
    						listingId = jBanner.getString("listingid");
    					
						ImprintBanner imprintBanner = new ImprintBanner(id, name, -1, imageUrl, width, height, link, listingId);
						mImprintBannerList.add(imprintBanner);
					
					}
            	}

            	// The publisher id is stored globally and chooses the logo host at line 288 for
            	// this and later listings.
            	if(mainObject.has("pubid") && !mainObject.isNull("pubid"))
            	{
          		   	MyGlobalApp.API_PUB_ID = mainObject.getInt("pubid");
            	}
            	
    			// Page 0 starts a new search. Later pages append to the existing list and keep the
    			// annotation numbering and selection.
    			if(currentPageNumber == 0)
    			{
    				// Clearing the old list also empties it for any holder of the previous
    				// reference.
    				if(mImprintList != null)
    					mImprintList.clear();	
    				mImprintList = new ArrayList<Imprint>();
    				dataAnnotationNumber = 0;
    				this.mSelectedImprintIndex = -1;
    				this.mPrevScrolledImprintIndex = 0;
    			}
    			try
    			{
    				if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0)
    				{
    					//an empty result is always logged, a non-empty one only for the first page
    					boolean needLog = true;
    					int hasResults = 0;
    					// A zero total always logs with data3 = 0. A non-zero total logs data3 = 1
    					// only on page 0.
    					if(mMaxTotalImprintCount > 0)
    					{
							hasResults = 1;
    						if(currentPageNumber > 0)
    							needLog = false;
    					}
    					
    					if(needLog)
    					{
    						String userID = Settings.Secure.getString(getActivity().getContentResolver(),
    	                            Settings.Secure.ANDROID_ID);
    					
    						JSONObject logger_Event = new JSONObject();
    	    	            logger_Event.put("eventType", 3);
    	    	            // Event times are in whole seconds since the epoch.
    	    	            logger_Event.put("eventTime", System.currentTimeMillis()/1000);
    	    	            logger_Event.put("ipAddress", userID);
    	    	            logger_Event.put("sectionID", dataSectionID);
    	    	            logger_Event.put("data1", "findnearbybusinesses");
    	    	            logger_Event.put("data2", "");
    	    	            logger_Event.put("data3", hasResults);
    	    	            logger_Event.put("status", 0);
    	    	            logger_Event.put("view", 21);
    	    	            logger_Event.put("appid", MyGlobalApp.APP_ID);
    	    	            logger_Event.put("pubid", MyGlobalApp.PUB_ID);
    	    	            MyGlobalApp.Log_Event_List.put(logger_Event);
    					}
    				}
    			}
    			catch (Exception e){}

    			if(mMaxTotalImprintCount > 0)
    			{
    				JSONArray jlisting = mainObject.getJSONArray("l");
    				
    				// An empty listing array sets the total to what is already loaded, so paging
    				// stops.
    				if(jlisting == null || jlisting.length() == 0)
    					mMaxTotalImprintCount = mImprintList.size();
    				
    				//false while the previous listing carried a single-letter "h" value
    				boolean isFirstIdenticalImprint = true;
    				for(int i = 0; i < jlisting.length(); i++)
    				{
    					JSONObject jtempImprint = jlisting.getJSONObject(i); 
    					
						String name = jtempImprint.getString("n").replaceAll("&nbsp;", " ").trim();
		        		
						boolean isSubListing = false;
						String id = null;
						int geoIndex = -1;
		        		if(mImprintList.size() > 0)
		        		{
		        			Imprint prevImprint = mImprintList.get(mImprintList.size()-1);
		        			// Names are compared case-insensitively with the imprint added just
		        			// before, which may come from the previous page.
		        			if(prevImprint.getName().equalsIgnoreCase(name))
		        			{
		        				// The first repeat becomes a sub-listing. A repeat that follows a
		        				// single-letter "h" instead replaces the previous imprint.
		        				if(isFirstIdenticalImprint)
		        				{
		        					isSubListing = true;
		        				}
		        				else
		        				{
		        					//remove the previous imprint which has the same name
		        					geoIndex = prevImprint.getGeoLocationIndex(); 
		        					// The removed imprint had taken an annotation number, so the
		        					// counter is stepped back to keep numbers contiguous.
		        					if(geoIndex >=0)
		        						dataAnnotationNumber--;
		        					mImprintList.remove(mImprintList.size()-1);
		        				}
		        			}
		        		}
						
						if(jtempImprint.has("h"))
						{
							id = jtempImprint.getString("h").replaceAll("&nbsp;", " ").trim();
							// A one-character "h" marks this listing as a lead-in. A following
							// listing with the same name replaces it, and any other "h" clears the
							// mark.
							if(id.length() == 1)
							{
								if(isSubListing)
								{
									//a single-letter listing repeating the previous name is skipped
									isFirstIdenticalImprint = true;
									continue;
								}
								isFirstIdenticalImprint = false;
							}
							else
								isFirstIdenticalImprint = true;
						}
						
						boolean verified = false;
						if(jtempImprint.has("verified"))
						{
							String verifiedString = jtempImprint.getString("verified");
							if(verifiedString != null && verifiedString.equals("1"))
								verified = true;
						}
						
            			String listing_id = null;
            			if(jtempImprint.has("listingid"))
            				listing_id = jtempImprint.getString("listingid");
            			
						String headingIconURL = null;
            			if(jtempImprint.has("hi"))
            			{
            				int sworldHeadingIconID = jtempImprint.getInt("hi");
            				// Only heading icon ids above 100000 produce an icon URL. Other ids
            				// leave it null.
            				if(sworldHeadingIconID > 100000)
            				{
            					headingIconURL = 
            						String.format("%s/sys/ld/%d/HEADINGS/%d.png", 
            								MyGlobalApp.SearchImageServerURL, 
            								MyGlobalApp.PUB_ID, 
            								sworldHeadingIconID);
            				}
            			}
            	
            			int expandedFieldsStartIDInFeed = -1;
            			if(jtempImprint.has("e"))
            				expandedFieldsStartIDInFeed = jtempImprint.getInt("e");
            			
            			int sectionID = 0;
            			if(jtempImprint.has("s"))
            				sectionID = jtempImprint.getInt("s");
            			
						int imprintID = 0;
            			if(jtempImprint.has("id"))
            				imprintID = jtempImprint.getInt("id");
			
            			boolean haveReviews = false;
            			if(jtempImprint.has("noreviews"))
						{
            				if(jtempImprint.getInt("noreviews")>0)
            					haveReviews = true;
						}
            			
						double distance = -1;
            	
        				if(jtempImprint.has("d"))	
        				{
        					String distanceString = jtempImprint.getString("d");
        					// A trailing "+" is dropped before parsing. For example, "25+" parses
        					// as 25 and is then scaled by mLengthFactor.
        					if(distanceString.endsWith("+"))
        						distanceString = distanceString.substring(0, distanceString.length() - 1);
        					distance = Double.parseDouble(distanceString) * MyGlobalApp.mLengthFactor;
        				}
			
				        ImprintCouponList imprintCouponList = new ImprintCouponList();
						String logoURL = null;
						if(jtempImprint.has("logo"))
						{
							String logoFileName = jtempImprint.getString("logo");
							// One leading "/" is removed so the path joins "/sys/" without a
							// double slash.
							if(logoFileName.startsWith("/"))
								logoFileName = logoFileName.substring(1);
							
							if(!logoFileName.startsWith("http://") && !logoFileName.startsWith("https://"))
								if(3 == MyGlobalApp.API_PUB_ID || 1030 == MyGlobalApp.API_PUB_ID) 
									//these publishers use their own profile image host
									logoURL = 
										String.format("http://www.profile-images.example/profileimages/%s", 
											URLEncoder.encode(logoFileName, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
								else
									logoURL = 
										String.format("%s/sys/%s", 
											MyGlobalApp.SearchImageServerURL, 
											URLEncoder.encode(logoFileName, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));									
						}
						ArrayList<String> ImprintCouponImageURLList = new ArrayList<String>();
						// "cpns" wins over "cpn" when both exist. hasImprintCouponTag is set
						// whenever at least one URL results.
						if(jtempImprint.has("cpns"))//many
						{
							JSONArray jImprintCouponList = jtempImprint.getJSONArray("cpns"); 
							for(int j = 0; j < jImprintCouponList.length(); j++)
							{
								String couponURLString = jImprintCouponList.getString(j);
								if(couponURLString != null)
								{
									// Absolute coupon URLs are percent-encoded as a whole,
									// including "://". Relative ones are placed under the image
									// server.
									if(couponURLString.startsWith("http://") || couponURLString.startsWith("https://"))
										couponURLString = 
											URLEncoder.encode(couponURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
									else
										couponURLString = String.format("%s/sys/%s", 
        									MyGlobalApp.SearchImageServerURL, 
        									URLEncoder.encode(couponURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
    			                	ImprintCouponImageURLList.add(couponURLString);
								}
							}
						}
						else if(jtempImprint.has("cpn"))//one
						{
							String couponURLString = jtempImprint.getString("cpn");
							if(couponURLString != null)
							{
								if(couponURLString.startsWith("http://") || couponURLString.startsWith("https://"))
									couponURLString = 
										URLEncoder.encode(couponURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
								else
									couponURLString = String.format("%s/sys/%s", 
											MyGlobalApp.SearchImageServerURL, 
            								URLEncoder.encode(couponURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
								ImprintCouponImageURLList.add(couponURLString);
							}
						}
						boolean hasImprintCouponTag = false;
						if(ImprintCouponImageURLList.size() > 0)
							hasImprintCouponTag = true;

						ArrayList<String> menuImageURLList = null;
            			
						if(jtempImprint.has("menus"))//many
						{
							menuImageURLList = new ArrayList<String>();
							JSONArray jmenuImageURLList = jtempImprint.getJSONArray("menus"); 
							for(int j = 0; j < jmenuImageURLList.length(); j++)
							{
								String menuURLString = jmenuImageURLList.getString(j);
								if(menuURLString != null)
								{
									if(menuURLString.indexOf("http://") > -1)
									{
										menuURLString = 
											URLEncoder.encode(menuURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
									}
									else
									{
										menuURLString = String.format("%s/sys/%s", 
												MyGlobalApp.SearchImageServerURL, 
            									URLEncoder.encode(menuURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
									}
									menuImageURLList.add(menuURLString);
								}
							}
						}
						else if(jtempImprint.has("menu"))//one
						{
											
							String menuURLString = jtempImprint.getString("menu");
							if(menuURLString != null)
							{
								menuImageURLList = new ArrayList<String>();
								if(menuURLString.indexOf("http://") > -1)
								{
									menuURLString = 
											URLEncoder.encode(menuURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
								}
								else
								{
									menuURLString = String.format("%s/sys/%s", 
										MyGlobalApp.SearchImageServerURL, 
            							URLEncoder.encode(menuURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
								}
								menuImageURLList.add(menuURLString);
							}
						}
						
			            String videoURL = null;
			            boolean isYouTubeVideo = false;
			            if(jtempImprint.has("video"))
						{
			            	videoURL = jtempImprint.getString("video");
			                // Feed videos are placed under the image server, while YouTube values
			                // are only encoded.
			                videoURL = 
								String.format("%s/sys/%s", 
										MyGlobalApp.SearchImageServerURL,
										URLEncoder.encode(videoURL, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
						}
						else if(jtempImprint.has("youtube"))
						{
							isYouTubeVideo = true;
							videoURL = jtempImprint.getString("youtube");
							videoURL = 
    							URLEncoder.encode(videoURL, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
						}
			            
						ArrayList<String> imprintAdURLList = null;
            			
						if(jtempImprint.has("ads"))//many
						{
							JSONArray jadarray = jtempImprint.getJSONArray("ads"); 
							imprintAdURLList = new ArrayList<String>();													
							for(int j = 0; j < jadarray.length(); j++)
							{
								String adImageURLString = jadarray.getString(j);
								if(adImageURLString != null)
								{
									if(adImageURLString.startsWith("http://") || adImageURLString.startsWith("https://"))
										adImageURLString = 
											URLEncoder.encode(adImageURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
									else
										adImageURLString = 
											String.format("%s/sys/%s", 
            										MyGlobalApp.SearchImageServerURL, 
            										URLEncoder.encode(adImageURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
            			
           			                imprintAdURLList.add(adImageURLString);
								}
							}
						}
						else if(jtempImprint.has("a"))//one
						{
											
							String adImageURLString = jtempImprint.getString("a");
							if(adImageURLString != null)
							{
								imprintAdURLList = new ArrayList<String>();
								if(adImageURLString.startsWith("http://") || adImageURLString.startsWith("https://"))
									adImageURLString = 
										URLEncoder.encode(adImageURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
								else
									adImageURLString = 
											String.format("%s/sys/%s", 
            										MyGlobalApp.SearchImageServerURL, 
            										URLEncoder.encode(adImageURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                        
                        		imprintAdURLList.add(adImageURLString);
							}
                    		// "a2" is read only when "a" is present. It is added even if "a" was
                    		// null.
                    		if(jtempImprint.has("a2"))
                    		{
                    			adImageURLString = jtempImprint.getString("a2");
                    			if(adImageURLString != null)
								{
                    				if(imprintAdURLList == null)
                    					imprintAdURLList = new ArrayList<String>();
                    				if(adImageURLString.startsWith("http://") || adImageURLString.startsWith("https://"))
                    					adImageURLString = 
                    						URLEncoder.encode(adImageURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
                    				else
                    					adImageURLString = 
											String.format("%s/sys/%s", 
            										MyGlobalApp.SearchImageServerURL, 
            										URLEncoder.encode(adImageURLString, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                			
                					imprintAdURLList.add(adImageURLString);
								}
                			}
						}				
        
						String description = null;
						if(jtempImprint.has("desc"))
							description = jtempImprint.getString("desc").replaceAll("&nbsp;", " ").replaceAll("\n", "<br>");
			    
						String slogan = null;
						if(jtempImprint.has("slogan"))
							slogan = jtempImprint.getString("slogan").replaceAll("&nbsp;", "");
			    
						String mobileText = null;
            			if(jtempImprint.has("mobtext"))
            					mobileText = jtempImprint.getString("mobtext").replaceAll("&nbsp;", " ").replace("|","\n");
			
						String mobileMediaPageLink = null;
						if(jtempImprint.has("mmp"))
						{
							mobileMediaPageLink = jtempImprint.getString("mmp");
							if(mobileMediaPageLink.startsWith("http://") || mobileMediaPageLink.startsWith("https://"))
									mobileMediaPageLink = URLEncoder.encode(mobileMediaPageLink, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
							else
									mobileMediaPageLink = String.format("%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(mobileMediaPageLink, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
						}
            
            			String socialMediaSites = null; 
            				
            			if(jtempImprint.has("facebook"))
            			{
            				socialMediaSites = jtempImprint.getString("facebook");
            				if (socialMediaSites != null)
            				{
            					if(!socialMediaSites.startsWith("http://") && !socialMediaSites.startsWith("https://"))
            					{
            						if(socialMediaSites.contains("facebook.com"))
            						{
            							socialMediaSites = String.format(Locale.getDefault(), "http://%s", socialMediaSites);
            						}
            						else	
            							socialMediaSites = String.format(Locale.getDefault(), "http://www.facebook.com/%s", socialMediaSites);
            					}
            				}
            			}
            
						if(jtempImprint.has("twitter"))
						{
							String twitterLink = jtempImprint.getString("twitter");
							if (twitterLink != null)
							{
								if(!twitterLink.startsWith("http://")  && !twitterLink.startsWith("https://"))
								{
									if(twitterLink.contains("twitter.com"))
									{
										twitterLink = String.format(Locale.getDefault(), "http://%s", twitterLink);
									}
									else
										twitterLink = String.format(Locale.getDefault(), "http://www.twitter.com/%s", twitterLink);
								}
								if (socialMediaSites == null)
									socialMediaSites = twitterLink;
								else
									socialMediaSites = String.format(Locale.getDefault(), "%s|%s", socialMediaSites, twitterLink);
							}
						}
						if(jtempImprint.has("linkedin"))
						{
							String linkedInLink = jtempImprint.getString("linkedin");
							if (linkedInLink != null)
							{
								if(!linkedInLink.startsWith("http://")  && !linkedInLink.startsWith("https://"))
								{
									if(linkedInLink.contains("linkedin.com"))
										linkedInLink = String.format(Locale.getDefault(), "http://%s", linkedInLink);
									else
										linkedInLink = String.format(Locale.getDefault(), "http://www.linkedin.com/%s", linkedInLink);
								}
								if (socialMediaSites == null)
									socialMediaSites = linkedInLink;
								else
									socialMediaSites = String.format(Locale.getDefault(), "%s|%s", socialMediaSites, linkedInLink);
							}
						}
						
						if(jtempImprint.has("instagram"))
						{
							String instagramLink = jtempImprint.getString("instagram");
							if (instagramLink != null)
							{
								if(!instagramLink.startsWith("http://")  && !instagramLink.startsWith("https://"))
								{
									if(instagramLink.contains("instagram.com"))
										instagramLink = String.format(Locale.getDefault(), "http://%s", instagramLink);
									else
										instagramLink = String.format(Locale.getDefault(), "http://www.instagram.com/%s", instagramLink);
								}
								if (socialMediaSites == null)
									socialMediaSites = instagramLink;
								else
									socialMediaSites = String.format(Locale.getDefault(), "%s|%s", socialMediaSites, instagramLink);
							}
						}
						
						if(jtempImprint.has("myspace"))
						{
							String myspaceLink = jtempImprint.getString("myspace");
							if (myspaceLink != null)
							{
								if(!myspaceLink.startsWith("http://")  && !myspaceLink.startsWith("https://"))
								{
									if(myspaceLink.contains("myspace.com"))
										myspaceLink = String.format(Locale.getDefault(), "http://%s", myspaceLink);
									else
										myspaceLink = String.format(Locale.getDefault(), "http://www.myspace.com/%s", myspaceLink);
								}
								if (socialMediaSites == null)
									socialMediaSites = myspaceLink;
								else
									socialMediaSites = String.format(Locale.getDefault(), "%s|%s", socialMediaSites, myspaceLink);
							}
						}
						
						// Set to non-null here because the element cases call contains and length
						// on it without a null check.
						if(socialMediaSites== null)
							socialMediaSites = "";

						ImprintElementList imprintElementList = new ImprintElementList();
        			
						ArrayList<String> extraTextLineList = new ArrayList<String>();
        			
						ImprintBannerList blueStripeList = new ImprintBannerList();
						ImprintBannerList jubiladeList = new ImprintBannerList();
						ImprintBannerList awardList = new ImprintBannerList();
            			String imprintWebsite = null; 
            			String imprintWebsites = null;
            			String imprintEmail = null;
            			String imprintEmails = null;
            			String imprintKeyWords = null;
            			String imprintSpecialty = null;
            			String imprintFacebook = null;
            			String imprintTwitter = null;
            			String imprintLinkedIn = null;
            			String imprintInstagram = null;
            			String imprintWhatsapp = null;
            	    	
            			boolean hasWebsite = false;
            			if(jtempImprint.has("el"))
            			{
            				JSONArray jelarray = jtempImprint.getJSONArray("el"); 
            				ImprintElement tempImprintElement = null;
            				String street = null;
            				String cityStateZip = null;
            				String phoneTagText = null;
            				double distanceFromPlaceId = -1;
            				double latitude = Double.NaN;
            				double longitude = Double.NaN;
            				int geoLocationIndex = -1;
                	
            				ArrayList<String> phoneList = new ArrayList<String>();
            				ArrayList<String> phoneTagList = new ArrayList<String>();
            				ArrayList<String> addressList = new ArrayList<String>();
            				boolean hasAddress = false;
					        boolean hasPhone = false;
					        boolean hasExtraLine = false;
					        
            				// Elements are grouped into ImprintElement objects by state flags. An
            				// address (3) or an extra line (12) arriving after a complete
            				// address-and-phone group closes that group and starts a new one.
            				for(int j = 0; j < jelarray.length(); j++)
            				{
            					//the last entry only closes the pending element and is not parsed itself
            					if(j == jelarray.length() -1)
            					{
									// Closes the last pending group. It becomes an element if it
									// has a street, a city line or at least one phone. Otherwise
									// any leftover extra lines go to the element inserted most
									// recently.
									if((street != null && street.trim().length() != 0) 
											|| (cityStateZip != null && cityStateZip.trim().length() != 0)
											|| phoneList.size() != 0)
									{
                    					tempImprintElement = new ImprintElement(name, street, cityStateZip, addressList, phoneList, phoneTagList, distanceFromPlaceId, 
												latitude, longitude, logoURL, -1); 
                    					
                    					// Keeps the list ordered by distance. Elements without a
                    					// distance (-1) go to the end. For example, with distances
                    					// [2.0, 5.0, -1] a new 3.0 is inserted at index 1.
                    					geoLocationIndex = imprintElementList.size();
                    					if(distanceFromPlaceId > -1)
                    					{
                    						for (int ii = 0; ii < imprintElementList.size(); ii++)
                    						{
                    							double currentElementDistance = imprintElementList.get(ii).getDistance();
                    							// The scan stops at the first unknown (-1) distance
                    							// or the first larger one. Equal distances therefore
                    							// keep their arrival order.
                    							if(currentElementDistance == -1 || currentElementDistance > distanceFromPlaceId)
                    							{
                    								geoLocationIndex = ii;
                    								break;
                    							}
                    						}
                    					}
                    					imprintElementList.add(geoLocationIndex, tempImprintElement);
									}
									else if(addressList.size() > 0)
									{
                						// geoLocationIndex still holds the position of the last
                						// element inserted by this loop. It is -1 when none was
                						// inserted, and then the trailing lines are dropped.
                						if(geoLocationIndex > -1)
                						{
                							//prepend the element's existing extra lines to the remaining lines
                							tempImprintElement = imprintElementList.get(geoLocationIndex);
                							ArrayList<String> extraLineList = tempImprintElement.getExtraLineList();
                							if(extraLineList != null)
                							{
                								// Walks backwards while inserting at index 0, so the
                								// existing lines keep their order ahead of the new
                								// ones. For example, existing [A, B] with new [C]
                								// gives [A, B, C].
                								for(int itemp = extraLineList.size() -1; itemp >= 0; itemp--)
                        						{
                        							addressList.add(0, extraLineList.get(itemp));
                        						}
                							}
                    						tempImprintElement.setExtraLineList(addressList);
                						}
									}
									else if(j > 0)
									{
            							tempImprintElement = new ImprintElement(name, street, cityStateZip, addressList, phoneList, phoneTagList, distanceFromPlaceId, 
            									latitude, longitude, logoURL, -1); 
										imprintElementList.add(tempImprintElement);
									}
									continue;
            					}
            					
            					JSONObject jelement = jelarray.getJSONObject(j); 
            					int elementType = jelement.getInt("d");
                        	
            					switch(elementType)
            					{
            						case 2://tag for the next phone entry
            							phoneTagText = jelement.getString("t");
            							break;
            						case 3://address
            						{
            							// A second address after an address or phone starts a new
            							// element. The collected lists are handed to the element,
            							// so fresh lists are created instead of being cleared.
            							if(hasAddress || hasPhone)
            							{
            								//a new address starts the next element: save the pending one
            								tempImprintElement = new ImprintElement(name, street, cityStateZip, addressList, phoneList, phoneTagList, distanceFromPlaceId, 
                									latitude, longitude, logoURL, -1);
            								geoLocationIndex = imprintElementList.size();
            								if(distanceFromPlaceId > -1)
                							{
                								for (int ii = 0; ii < imprintElementList.size(); ii++)
                								{
                									double currentElementDistance = imprintElementList.get(ii).getDistance();
                									if(currentElementDistance == -1 || currentElementDistance > distanceFromPlaceId)
                									{
                										geoLocationIndex = ii;
                										break;
                									}
                								}
                							}
            								imprintElementList.add(geoLocationIndex, tempImprintElement);
            								addressList = new ArrayList<String>();
            								phoneList = new ArrayList<String>();
            								phoneTagList = new ArrayList<String>();
            								distanceFromPlaceId = -1;
            								cityStateZip = null;
            								latitude = Double.NaN;
            								longitude = Double.NaN;
            								hasPhone = false;
            								hasExtraLine = false;
            							}
            							// The street is not reset above because it is overwritten
            							// here. hasAddress stays true for the new group.
            							street = jelement.getString("t");
            							if(street != null)
            								street = street.replaceAll("<[B|b][R|r]>", " ").replaceAll("&nbsp;", "").trim();
            							if(jelement.has("c"))
            								cityStateZip = jelement.getString("c").replaceAll("<[B|b][R|r]>", " ").replaceAll("&nbsp;", "").trim();
            							if(jelement.has("g"))
            							{
            								String geoText = jelement.getString("g").trim();
            								// Accepts "lat,lng" or "lat lng". For example, "12.5,
            								// -45.3" becomes "12.5,-45.3", and "12.5 -45.3" has
            								// its first space turned into a comma.
            								if(geoText.indexOf(",") > -1)
            									geoText = geoText.replaceAll(" ", "");
            								else if(geoText.indexOf(" ") > -1)
            									geoText = geoText.replaceFirst(" ", ",").replaceAll(" ", "");
            								String[] geoArray = geoText.split(",");
            								if(geoArray.length > 1)
            								{
            									try
            									{
            										latitude = Double.parseDouble(geoArray[0]);
            										longitude = Double.parseDouble(geoArray[1]);
            										// Zero or out-of-range coordinates leave the
            										// distance at -1. The element then sorts last and
            										// gets no map index.
            										if(latitude != 0 && longitude != 0 && latitude <= 90 && latitude >= -90
            												&& longitude <= 180 && longitude >= -180)
            										{
            											// The home location is stored in millionths of a
            											// degree. For example, 45123456 / 1E06 gives
            											// 45.123456.
            											distanceFromPlaceId = calculateDistance(MyGlobalApp.mDefaultHomeLocationLatitudeE6 / 1E06,
            													MyGlobalApp.mDefaultHomeLocationLongitudeE6 / 1E06, latitude, longitude);
            										}
            									}
            									catch(Exception e) {}
            								}
            							}
            							hasAddress = true;
            							break;
            						}
            						case 8://phone
            						{
            							// A phone only marks the group as complete once an address
            							// or an extra line came first. A leading phone therefore
            							// does not split the group.
            							if(hasAddress || hasExtraLine)
            								hasPhone = true;
            							String phoneNumber = jelement.getString("t");
							        	if(phoneNumber != null)
							        	{
							        		phoneNumber = phoneNumber.trim();
							        		if(phoneNumber.length() > 0)
							        		{
							        			// One entry can hold several numbers separated by
							        			// "," or ";", each with an optional "Tag:" prefix.
							        			// For example, "Tel: 1-555 0100; Fax: 555 0101"
							        			// yields two numbers tagged Tel and Fax.
							        			String[] phoneArray = phoneNumber.split("[,;]");
							        			int phoneStartIndex;
							        			// split returns an empty array for text made only of
							        			// separators, such as ",;". The whole text is then
							        			// used once, at index -1.
							        			if(phoneArray.length > 0)
							        				phoneStartIndex = 0;
							        			else
							        				phoneStartIndex = -1;
							        			for(int it = phoneStartIndex; it < phoneArray.length; it++)
							        			{
							        				String fullPhoneNumberString;
							        				if(it == -1)
							        					fullPhoneNumberString = phoneNumber;
							        				else
							        					fullPhoneNumberString = phoneArray[it].trim();
							        				String phone = fullPhoneNumberString;
							        				String phoneTag;
							        				int phoneTagIndex = fullPhoneNumberString.indexOf(":");
							        				if(phoneTagIndex > -1)
							        				{
						        						phoneTag = fullPhoneNumberString.substring(0, phoneTagIndex);
						        						phone = fullPhoneNumberString.substring(phoneTagIndex+1).trim();
							        				}
							        				else
							        					phoneTag = phoneTagText;
							        				if(phone.length()>0)
							        				{
							        					// Drops a leading "1-" or "1 " prefix. For example,
							        					// "1-555 0100" becomes "555 0100".
							        					if(phone.startsWith("1-") || phone.startsWith("1 "))
							        					{
							        						phone =  phone.substring(2).trim();
							        					}
							        					phoneList.add(phone);
							        					// phoneList and phoneTagList stay index-aligned.
							        					// Every number gets a tag slot, which may be null.
							        					phoneTagList.add(phoneTag);
							        				}
							        			}
							        		}
							        	}
							        	phoneTagText = null;
							        	break;
            						}
                					case 12://extra line
                					{
                						// An extra line after a complete group closes that group,
                						// and the extra line begins the next one.
                						if (hasPhone)
                						{
                							//a complete element is pending: save it first
            								tempImprintElement = new ImprintElement(name, street, cityStateZip, addressList, phoneList, phoneTagList, distanceFromPlaceId, 
                											latitude, longitude, logoURL, -1);
											geoLocationIndex = imprintElementList.size();
            								if(distanceFromPlaceId > -1)
                							{
                								for (int ii = 0; ii < imprintElementList.size(); ii++)
                								{
                									double currentElementDistance = imprintElementList.get(ii).getDistance();
                									if(currentElementDistance == -1 || currentElementDistance > distanceFromPlaceId)
                									{
                										geoLocationIndex = ii;
                										break;
                									}
                								}
                							}
            								imprintElementList.add(geoLocationIndex, tempImprintElement);
            								
                							addressList = new ArrayList<String>();
                							phoneList = new ArrayList<String>();
                							phoneTagList = new ArrayList<String>();
                							distanceFromPlaceId = -1;
                							street = null;
                							cityStateZip = null;
                							latitude = Double.NaN;
                							longitude = Double.NaN;
                							hasAddress = false;
                							hasPhone = false;
                						}
                						String extraLine = jelement.getString("t");
                						if(extraLine != null)
                						{
                							extraLine = extraLine.replaceAll("<[B|b][R|r]>", " ").replaceAll("&nbsp;", "").trim();
                							if(extraLine.length() > 0)
                								addressList.add(extraLine);
                						}
                						hasExtraLine = true;
                						break;
                					}
            						case 13:
            						case 154:
            						case 157:
            						case 228:
            						{
            							if(jelement.has("s"))
            							{
            								String bannerText = null;
            								if(jelement.has("t"))
            									bannerText = jelement.getString("t");
            								String bannerURLString = 
            									String.format("%s/sys/%s", 
            										MyGlobalApp.SearchImageServerURL, 
            										URLEncoder.encode(jelement.getString("s"), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
            								// getDouble throws when "w" or "h" is missing, and the
            								// outer catch then ends the whole parse.
            								double swidth = jelement.getDouble("w");
            								double sheight = jelement.getDouble("h");
            								blueStripeList.add(new ImprintBanner(-1, bannerText, -1, bannerURLString, swidth, sheight, null, null));
            							}
            							break;
            						}
            						case 15://email
            							// imprintEmail keeps only the first address, while
            							// imprintEmails collects all of them, one per line.
            							if(imprintEmail == null)
            								imprintEmail = jelement.getString("t");
            							if(imprintEmails == null)
            								imprintEmails = imprintEmail;
            							else
            								imprintEmails = String.format("%s\n%s", imprintEmails, jelement.getString("t"));
            							break;
            						case 16://web link or social media link
            						{
            							if(jelement.has("t"))
            							{
            								String facebookLink = jelement.getString("t");
	                						if (facebookLink != null && facebookLink.length() > 0)
	                						{
	    	                					// Links are sorted by the domain they contain.
	    	                					// Anything unmatched counts as a website, and only
	    	                					// the first website sets imprintWebsite and
	    	                					// hasWebsite.
	    	                					if(facebookLink.contains("facebook.com"))
	    	                					{
	    	                						if(!facebookLink.startsWith("http://") && !facebookLink.startsWith("https://"))
	    	                							facebookLink = String.format("http://%s", facebookLink);
	    	                						imprintFacebook = facebookLink;
	    	                					}
	    	                					else if(facebookLink.contains("twitter.com"))
	    	                					{
	    	                						if(!facebookLink.startsWith("http://") && !facebookLink.startsWith("https://"))
	    	                							facebookLink = String.format("http://%s", facebookLink);
	    	                						imprintTwitter = facebookLink;
	    	                					}
	    	                					else if(facebookLink.contains("linkedin.com"))
	    	                					{
	    	                						if(!facebookLink.startsWith("http://") && !facebookLink.startsWith("https://"))
	    	                							facebookLink = String.format("http://%s", facebookLink);
	    	                						imprintLinkedIn = facebookLink;
	    	                					}
	    	                					else if(facebookLink.contains("instagram.com"))
	    	                					{
	    	                						if(!facebookLink.startsWith("http://") && !facebookLink.startsWith("https://"))
	    	                							facebookLink = String.format("http://%s", facebookLink);
	    	                						imprintInstagram = facebookLink;
	    	                					}
	    	                					else if(facebookLink.contains("whatsapp.com") || facebookLink.contains("wa.me"))
	    	                					{
	    	                						if(!facebookLink.startsWith("http://") && !facebookLink.startsWith("https://"))
	    	                							facebookLink = String.format("http://%s", facebookLink);
	    	                						imprintWhatsapp = facebookLink;
	    	                					}
	    	                					else
	    	                					{
	    	                						if(imprintWebsite == null)
	    	                						{
	    	                							imprintWebsite = jelement.getString("t");
	    	                							hasWebsite = true;
	    	        								}
	    	                						if(imprintWebsites == null)
	    	                							imprintWebsites = imprintWebsite;
		        									else
		        										imprintWebsites = String.format("%s\n%s", imprintWebsites, jelement.getString("t"));
	    	                					}
	                						}
            							}
            							break;
            						}
            						case 30://keywords
            						{
            							String keywords = jelement.getString("t");
            							// Repeats are skipped by substring test, so a keyword
            							// already contained in a longer one is also skipped.
            							if(imprintKeyWords == null)
            								imprintKeyWords = keywords;
										else if(!imprintKeyWords.contains(keywords))
											imprintKeyWords = String.format(Locale.getDefault(), 
													"%s; %s", 
													imprintKeyWords, 
													keywords);
            							break;
            						}
            						case 31:
            						{
            							String elementText = jelement.getString("t").trim();
            							// "Slogan:" text replaces the feed slogan and loses one
            							// trailing ";". Any other text becomes an extra line.
            							if (elementText.startsWith("Slogan:"))
            							{
            								elementText = elementText.substring(elementText.indexOf(":") + 1).trim();
            								if(elementText.endsWith(";"))
                            					slogan = elementText.substring(0, elementText.length() - 1).trim();
											else
												slogan = elementText;
										}
										else
										{
											extraTextLineList.add(elementText.replaceFirst("[U|u]nique [S|s]elling [P|p]roposition:", "Specialties:"));
										}
										break;
            						}
            						case 137:
            						case 140:
            						case 159://facebook
            							imprintFacebook = jelement.getString("t");
                        				if (imprintFacebook != null && imprintFacebook.length() > 0)
                        				{
                        					// The prefix lengths (9, 8, 9, 10, 9) match the
                        					// lengths of the "name:" prefixes they strip.
                        					if(imprintFacebook.startsWith("facebook:"))
                        						imprintFacebook = imprintFacebook.substring(9).trim();
                            				if(!imprintFacebook.startsWith("http://") && !imprintFacebook.startsWith("https://"))
                        					{
            									if(imprintFacebook.startsWith("www.") || imprintFacebook.startsWith("facebook.com"))
            										imprintFacebook = String.format("http://%s", imprintFacebook);
            									else
            										imprintFacebook = String.format("http://www.facebook.com/%s", imprintFacebook);
                        					}
                        					// Each social link is added at most once, judged by
                        					// whether the joined string already contains its
                        					// domain. Entries are joined with "|".
                        					if (!socialMediaSites.contains("facebook.com"))
                        					{
                        						if(socialMediaSites.length() == 0)
                        							socialMediaSites = imprintFacebook;
                        						else
                        							socialMediaSites = String.format(Locale.getDefault(), "%s|%s", socialMediaSites, imprintFacebook);
                        					}
                        				}
                        				break;
            						case 138:
            						case 141://Twitter
            							imprintTwitter = jelement.getString("t");
                        				if (imprintTwitter != null && imprintTwitter.length() > 0)
                        				{
                        					if(imprintTwitter.startsWith("twitter:"))
                        						imprintTwitter = imprintTwitter.substring(8).trim();
                            				if(!imprintTwitter.startsWith("http://") && !imprintTwitter.startsWith("https://"))
                        					{
            									if(imprintTwitter.startsWith("www.") || imprintTwitter.startsWith("twitter.com"))
            										imprintTwitter = String.format("http://%s", imprintTwitter);
            									else
            										imprintTwitter = String.format("http://www.twitter.com/%s", imprintTwitter);
                        					}
                        					if (!socialMediaSites.contains("twitter.com"))
                        					{
                        						if(socialMediaSites.length() == 0)
                        							socialMediaSites = imprintTwitter;
                        						else
                        							socialMediaSites = String.format(Locale.getDefault(), "%s|%s", socialMediaSites, imprintTwitter);
                        					}
                        				}
                        				break;
            						case 142://LinkedIn
            							imprintLinkedIn = jelement.getString("t");
                        				if (imprintLinkedIn != null && imprintLinkedIn.length() > 0)
                        				{
                        					if(imprintLinkedIn.startsWith("linkedin:"))
                        						imprintLinkedIn = imprintLinkedIn.substring(9).trim();
                            				if(!imprintLinkedIn.startsWith("http://") && !imprintLinkedIn.startsWith("https://"))
                        					{
            									if(imprintLinkedIn.contains("linkedin.com"))
            										imprintLinkedIn = String.format("http://%s", imprintLinkedIn);
            									else
            										imprintLinkedIn = String.format("http://www.linkedin.com/%s", imprintLinkedIn);
                        					}
                        					if (!socialMediaSites.contains("linkedin.com"))
                        					{
                        						if(socialMediaSites.length() == 0)
                        							socialMediaSites = imprintLinkedIn;
                        						else
                        							socialMediaSites = String.format(Locale.getDefault(), "%s|%s", socialMediaSites, imprintLinkedIn);
                        					}
                        				}
                        				break;
            						case 145://Instagram
            							imprintInstagram = jelement.getString("t");
                        				if (imprintInstagram != null && imprintInstagram.length() > 0)
                        				{
                        					if(imprintInstagram.startsWith("instagram:"))
                        						imprintInstagram = imprintInstagram.substring(10).trim();
                            				if(!imprintInstagram.startsWith("http://") && !imprintInstagram.startsWith("https://"))
                        					{
            									if(imprintInstagram.contains("instagram.com"))
            										imprintInstagram = String.format("http://%s", imprintInstagram);
            									else
            										imprintInstagram = String.format("http://www.instagram.com/%s", imprintInstagram);
                        					}
                        					if (!socialMediaSites.contains("instagram.com"))
                        					{
                        						if(socialMediaSites.length() == 0)
                        							socialMediaSites = imprintInstagram;
                        						else
                        							socialMediaSites = String.format(Locale.getDefault(), "%s|%s", socialMediaSites, imprintInstagram);
                        					}
                        				}
                        				break;
            						case 147://WhatsApp
            							imprintWhatsapp = jelement.getString("t");
                        				if (imprintWhatsapp != null && imprintWhatsapp.length() > 0)
                        				{
                        					if(imprintWhatsapp.startsWith("whatsapp:"))
                        						imprintWhatsapp = imprintWhatsapp.substring(9).trim();
                            				if(!imprintWhatsapp.startsWith("http://") && !imprintWhatsapp.startsWith("https://"))
                        					{
            									if(imprintWhatsapp.contains("wa.me") || imprintWhatsapp.contains("whatsapp.com"))
            										imprintWhatsapp = String.format("http://%s", imprintWhatsapp);
            									else
            										imprintWhatsapp = String.format("http://wa.me/%s", imprintWhatsapp);
                        					}
                        					if (!socialMediaSites.contains("wa.me") && !socialMediaSites.contains("whatsapp.com"))
                        					{
                        						if(socialMediaSites.length() == 0)
                        							socialMediaSites = imprintWhatsapp;
                        						else
                        							socialMediaSites = String.format(Locale.getDefault(), "%s|%s", socialMediaSites, imprintWhatsapp);
                        					}
                        				}
                        				break;
            						case 153://description
            							if(jelement.has("t"))
            								description = jelement.getString("t").replaceAll("&nbsp;", " ").replaceAll("\n", "<br>");
            							break;
            						case 214:
            							if(jelement.has("t"))
            								imprintSpecialty = jelement.getString("t").replaceAll("&nbsp;", " ").replaceAll("\n", "<br>");
            							break;
           							case 229:
           							{
           								String jubiladeText = null;
                        				if(jelement.has("t"))
                        					jubiladeText = jelement.getString("t");
	                					// Unlike types 13/154/157/228, a missing "s" throws here
	                					// and ends the whole parse.
	                					String jubiladeURLString = 
											String.format("%s/sys/%s", 
        										MyGlobalApp.SearchImageServerURL,
        										URLEncoder.encode(jelement.getString("s"), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
                						double jwidth = jelement.getDouble("w");
            							double jheight = jelement.getDouble("h");
            							jubiladeList.add(new ImprintBanner(-1, jubiladeText, -1, jubiladeURLString, jwidth, jheight, null, null));
            							break;
           							}
                        			case 230:
                        			{
                        				String awardText = null;
                        				if(jelement.has("t"))
                        					awardText = jelement.getString("t");
            							String awardURLString = 
    									String.format("%s/sys/%s", 
												MyGlobalApp.SearchImageServerURL, 
                    							URLEncoder.encode(jelement.getString("s"), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
        								double awidth = jelement.getDouble("w");
            							double aheight = jelement.getDouble("h");
            							awardList.add(new ImprintBanner(-1, awardText, -1, awardURLString, awidth, aheight, null, null));
            							break;
                        			}
            						default:
										break;
            					}
            				}//end of loop through each FFG element
            			}//end of if e1 exists

            			// Web is inserted at index 0 after Email, so the final order is Web,
            			// Email, then the type-31 lines, then social media and keywords.
            			if(imprintEmails != null && imprintEmails.length() > 0)
            				extraTextLineList.add(0, String.format("Email: %s", imprintEmails));
            			if(imprintWebsites != null && imprintWebsites.length() > 0)
            				extraTextLineList.add(0, String.format("Web: %s", imprintWebsites));
            			if(socialMediaSites != null && socialMediaSites.length() > 0)
            				extraTextLineList.add(String.format("%s: %s", getActivity().getString(R.string.SocialMediaSites), socialMediaSites));
            			// A ";" means several keywords were joined at line 929, which selects the
            			// plural label.
            			if(imprintKeyWords != null && imprintKeyWords.length() > 0)
            				extraTextLineList.add(imprintKeyWords.contains(";")
            						? String.format(Locale.getDefault(), "Keywords: %s", imprintKeyWords)
            						: String.format(Locale.getDefault(), "Keyword: %s", imprintKeyWords));

            			// Top-level social fields override any values taken from the elements. The
            			// social-media summary line built above is not changed.
            			if(jtempImprint.has("facebook"))
            			{
            				imprintFacebook = jtempImprint.getString("facebook");
            				if(imprintFacebook != null && imprintFacebook.length() > 0)
            				{
            					if(imprintFacebook.startsWith("facebook:"))
            						imprintFacebook = imprintFacebook.substring(9).trim();
            					if(!imprintFacebook.startsWith("http://") && !imprintFacebook.startsWith("https://"))
            					{
            						if(!imprintFacebook.startsWith("www.") && !imprintFacebook.startsWith("facebook.com"))
            							imprintFacebook = String.format("http://www.facebook.com/%s", imprintFacebook);
            						else
            							imprintFacebook = String.format("http://%s", imprintFacebook);
            					}
            				}
            			}
            			if(jtempImprint.has("twitter"))
            			{
            				imprintTwitter = jtempImprint.getString("twitter");
            				if(imprintTwitter != null && imprintTwitter.length() > 0)
            				{
            					if(imprintTwitter.startsWith("twitter:"))
            						imprintTwitter = imprintTwitter.substring(8).trim();
            					if(!imprintTwitter.startsWith("http://") && !imprintTwitter.startsWith("https://"))
            					{
            						if(!imprintTwitter.startsWith("www.") && !imprintTwitter.startsWith("twitter.com"))
            							imprintTwitter = String.format("http://www.twitter.com/%s", imprintTwitter);
            						else
            							imprintTwitter = String.format("http://%s", imprintTwitter);
            					}
            				}
            			}
            			if(jtempImprint.has("linkedin"))
            			{
            				imprintLinkedIn = jtempImprint.getString("linkedin");
            				if(imprintLinkedIn != null && imprintLinkedIn.length() > 0)
            				{
            					if(imprintLinkedIn.startsWith("linkedin:"))
            						imprintLinkedIn = imprintLinkedIn.substring(9).trim();
            					if(!imprintLinkedIn.startsWith("http://") && !imprintLinkedIn.startsWith("https://"))
            					{
            						if(!imprintLinkedIn.startsWith("www.") && !imprintLinkedIn.startsWith("linkedin.com"))
            							imprintLinkedIn = String.format("http://www.linkedin.com/%s", imprintLinkedIn);
            						else
            							imprintLinkedIn = String.format("http://%s", imprintLinkedIn);
            					}
            				}
            			}
            			if(jtempImprint.has("instagram"))
            			{
            				imprintInstagram = jtempImprint.getString("instagram");
            				if(imprintInstagram != null && imprintInstagram.length() > 0)
            				{
            					if(imprintInstagram.startsWith("instagram:"))
            						imprintInstagram = imprintInstagram.substring(10).trim();
            					if(!imprintInstagram.startsWith("http://") && !imprintInstagram.startsWith("https://"))
            					{
            						if(!imprintInstagram.startsWith("www.") && !imprintInstagram.startsWith("instagram.com"))
            							imprintInstagram = String.format("http://www.instagram.com/%s", imprintInstagram);
            						else
            							imprintInstagram = String.format("http://%s", imprintInstagram);
            					}
            				}
            			}
            			if(jtempImprint.has("whatsapp"))
            			{
            				imprintWhatsapp = jtempImprint.getString("whatsapp");
            				if(imprintWhatsapp != null && imprintWhatsapp.length() > 0)
            				{
            					if(imprintWhatsapp.startsWith("whatsapp:"))
            						imprintWhatsapp = imprintWhatsapp.substring(9).trim();
            					if(!imprintWhatsapp.startsWith("http://") && !imprintWhatsapp.startsWith("https://"))
            					{
            						// Only bare values that do not start with a known host get the
            						// wa.me prefix.
            						if(!imprintWhatsapp.startsWith("api.whatsapp.com") && !imprintWhatsapp.startsWith("wa.me"))
            							imprintWhatsapp = String.format("http://wa.me/%s", imprintWhatsapp);
            						else
            							imprintWhatsapp = String.format("http://%s", imprintWhatsapp);
            					}
            				}
            			}

            			//number the elements that have a known distance
            			int geoLocationCount = 0;
            			// Only elements with a positive distance are numbered, so indices count 0,
            			// 1, 2 over located elements in distance order.
            			for(int k = 0; k < imprintElementList.size(); k++)
            			{
            				ImprintElement imprintElement = imprintElementList.get(k);
            				if(imprintElement.getDistance() > 0.0)
            				{
            					imprintElement.setGeoLocationIndex(geoLocationCount);
            					geoLocationCount++;
            				}
            			}

            			// A listing with no elements is never added to mImprintList and logs no
            			// view event.
            			if(imprintElementList.size() > 0)
            			{
            				ImprintElement firstElement = imprintElementList.get(0);
            				String streetAddress = firstElement.getStreet();
            				String cityStateZipText = firstElement.getCityStateZip();
            				String publicPhone = null;
            				ArrayList<String> elementPhoneList = firstElement.getPhoneList();
            				if(elementPhoneList != null && elementPhoneList.size() > 0)
            				{
            					//use the first number that is not a fax, otherwise the last fax
            					String phoneTag = null;
            					for(int k = 0; k < elementPhoneList.size(); k++)
            					{
            						publicPhone = elementPhoneList.get(k);
            						phoneTag = (String) firstElement.getPhoneTagList().get(k);
            						if(phoneTag == null || !phoneTag.equalsIgnoreCase("Fax"))
            							break;
            					}
            					// Reached when every number is tagged Fax. The last one is then
            					// shown with the "Fax: " prefix.
            					if(phoneTag != null && phoneTag.equalsIgnoreCase("Fax"))
            						publicPhone = String.format("Fax: %s", publicPhone);
            				}

            				double imprintLatitude = Double.NaN;
            				double imprintLongitude = Double.NaN;
            				int annotationIndex = -1;
            				// Only a located first element takes a map annotation number.
            				// dataAnnotationNumber counts these, and line 201 gives one back when
            				// a duplicate is removed.
            				if(firstElement.getDistance() > -1.0)
            				{
            					imprintLatitude = firstElement.getLat();
            					imprintLongitude = firstElement.getLng();
            					annotationIndex = dataAnnotationNumber++;
            				}

            				ArrayList<String> headingList = new ArrayList<String>();
            				// The "h" text is the first heading. Later headings are added only
            				// when no case-insensitive match is already in the list.
            				if(id != null && id.length() > 0)
            					headingList.add(id);
            				if(jtempImprint.has("ha"))
            				{
            					JSONArray jheadings = jtempImprint.getJSONArray("ha");
            					for(int k = 0; k < jheadings.length(); k++)
            					{
            						String heading = jheadings.getString(k).replaceAll("&nbsp;", " ").trim();
            						boolean isDuplicateHeading = false;
            						for(int kk = 0; kk < headingList.size(); kk++)
            						{
            							if(heading.equalsIgnoreCase(headingList.get(kk)))
            							{
            								isDuplicateHeading = true;
            								break;
            							}
            						}
            						if(!isDuplicateHeading)
            							headingList.add(heading);
            					}
            				}
            				if(jtempImprint.has("heads"))
            				{
            					JSONArray jheadings = jtempImprint.getJSONArray("heads");
            					for(int k = 0; k < jheadings.length(); k++)
            					{
            						String heading = jheadings.getString(k).replaceAll("&nbsp;", " ").trim();
            						boolean isDuplicateHeading = false;
            						for(int kk = 0; kk < headingList.size(); kk++)
            						{
            							if(heading.equalsIgnoreCase(headingList.get(kk)))
            							{
            								isDuplicateHeading = true;
            								break;
            							}
            						}
            						if(!isDuplicateHeading)
            							headingList.add(heading);
            					}
            				}

            				// A non-empty specialty takes priority over the slogan as the
            				// subtitle.
            				String imprintSubTitle = imprintSpecialty != null && imprintSpecialty.length() != 0 ? imprintSpecialty : slogan;
							Imprint imprint = new Imprint(name, headingList, slogan, description, logoURL, 
									distance, expandedFieldsStartIDInFeed, expandedFieldsStartIDInFeed, streetAddress, cityStateZipText, publicPhone,
									imprintLatitude, imprintLongitude, hasWebsite, hasImprintCouponTag, false, false, imprintCouponList, ImprintCouponImageURLList, 
									description, imprintAdURLList, imprintWebsite, imprintEmail, menuImageURLList, videoURL,
									isYouTubeVideo, annotationIndex, imprintElementList, extraTextLineList, blueStripeList, 
									jubiladeList, awardList, headingIconURL, listing_id, mobileMediaPageLink, verified, mobileText,
									imprintFacebook, imprintTwitter, imprintLinkedIn, imprintInstagram, imprintWhatsapp,
									sectionID, imprintID, haveReviews, imprintSubTitle);
							
							mImprintList.add(imprint);
			        		// Logs one view event for each imprint added. Logging failures are
			        		// ignored so they never stop the parse.
			        		try
			        		{
			        			if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0)
			        			{
			        				String userID = Settings.Secure.getString(getActivity().getContentResolver(),
			                                Settings.Secure.ANDROID_ID);
			        				JSONObject logger_Event = new JSONObject();
			        				logger_Event.put("eventType", 6);
			        				logger_Event.put("eventTime", System.currentTimeMillis()/1000);
			        				logger_Event.put("ipAddress", userID);
			        				logger_Event.put("sectionID", imprint.getSectionID());
			        				logger_Event.put("data1", imprint.getImprintID());
			        				logger_Event.put("data2", "");
			        				logger_Event.put("data3", "");
			        				logger_Event.put("status", 0);
			        				logger_Event.put("view", 21);
			        				logger_Event.put("appid", MyGlobalApp.APP_ID);
			        				logger_Event.put("pubid", MyGlobalApp.PUB_ID);
		    	    	            MyGlobalApp.Log_Event_List.put(logger_Event);
			        			}
			        		}
			        		catch (Exception e)
			        		{
			        		}
            			}
    				}//end of loop through each listing
    			}

        		// Queued events are handed on after every successful page, including pages that
        		// add no listings.
        		MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, getActivity());
       		}
       		else 
       		{
       			// A non-null "notfound" means no results. Only the empty-search event is logged,
       			// and the lists are left untouched.
       			try
       			{
       				if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0)
       				{
       					String userID = Settings.Secure.getString(getActivity().getContentResolver(),
       							Settings.Secure.ANDROID_ID);
       					JSONObject logger_Event;
       					logger_Event = new JSONObject();
       					logger_Event.put("eventType", 3);
       					logger_Event.put("eventTime", System.currentTimeMillis()/1000);
       					logger_Event.put("ipAddress", userID);
       					logger_Event.put("sectionID", dataSectionID);
       					logger_Event.put("data1", "findnearbybusinesses");
       					logger_Event.put("data2", "");
       					logger_Event.put("data3", 0);
       					logger_Event.put("status", 0);
       					logger_Event.put("view", 21);
       					logger_Event.put("appid", MyGlobalApp.APP_ID);
       					logger_Event.put("pubid", MyGlobalApp.PUB_ID);
       					MyGlobalApp.Log_Event_List.put(logger_Event);
       					MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, getActivity());
       				}
       			}
       			catch (Exception e) {}
       		}
    	
        } catch (Exception e)
        {
        	// Any exception ends the parse where it happened. Listings and banners added before
        	// that point stay in the lists, so a failing page can leave them partly filled.
        	e.printStackTrace();
        }
	}
    
}
