package com.calletec.android;

import android.provider.Settings;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.maps.OnMapReadyCallback;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileActivity extends FragmentActivity implements View.OnTouchListener, OnMapReadyCallback {

	/**
	 * The imprint being filled in. It must be set before getResponseCategoryListData is called,
	 * because its name is read for matching and for logging.
	 */
	Imprint myImprint = null;
	ImprintRateAndReview myImprintRate = null;
	int loadingCategoryPageNumber = 0;
	
	

	
	public void getResponseCategoryListData(String categoryURLString) {
		int sectionId = 0;
		int categoryHeadId = 0;
		String categoryTxtHead = "";
		try {
			URL url = new URL(categoryURLString);
			
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();	
			conn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			conn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			conn.setRequestMethod("GET");
			
			conn.connect();
			
			InputStream in = conn.getInputStream();
			String eventJsonStr = IP_Methods.convertStreamToString(in, MyGlobalApp.ENCODING_CHARSET);
		    JSONObject response = new JSONObject(eventJsonStr);
			if (response.has("sec")) {
		    	sectionId = response.getInt("sec");
		    }
		    if (response.has("head")) {
		    	categoryHeadId = response.getInt("head");
		    }
		    if (response.has("hname")) {
		    	categoryTxtHead = response.getString("hname");
		    }
		    
			// isNull is true both when "notfound" is absent and when it is JSON null, so a
			// response without that key takes this branch; any other value for "notfound" goes to
			// the no-result branch below.
			if (response.isNull("notfound")) {
				  int notFoundFlag = response.getInt("lct");
				  try {
					  // Events are queued only when a logger URL is configured. Any error while
					  // building them is swallowed.
					  if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
					       String deviceId = Settings.Secure.getString(this.getContentResolver(),
							        Settings.Secure.ANDROID_ID);
					       // Query Notfound Event
						   boolean needsaveQueryNotFoundEvent = true;
						   // When results exist and this is a follow-up page (page number above
						   // 0), the not-found event is skipped. That way paging through one
						   // imprint queues it at most once.
						   if(notFoundFlag>0 && this.loadingCategoryPageNumber>0) {
							   needsaveQueryNotFoundEvent = false; 
						   }
						   if(needsaveQueryNotFoundEvent) {
			       		       JSONObject eventClick = new JSONObject();
						       eventClick.put("eventType", 3);
							   // The event time is in whole seconds since the epoch, not
							   // milliseconds.
							   eventClick.put("eventTime", System.currentTimeMillis() / 1000);	
							   eventClick.put("ipAddress", deviceId);	
							   eventClick.put("sectionID", sectionId);
							   eventClick.put("data1", myImprint.getName());
							   eventClick.put("data2", "");
							   // data3 is 1 when the server reported results (lct > 0) and 0
							   // otherwise.
							   eventClick.put("data3", (notFoundFlag>0?1:0));
							   eventClick.put("status", 0);
							   eventClick.put("view", 21);
							   eventClick.put("appid", MyGlobalApp.APP_ID);
							   eventClick.put("pubid", MyGlobalApp.PUB_ID);
							   MyGlobalApp.Log_Event_List.put(eventClick);
							   // Header
							   if(categoryHeadId>0) {
							        JSONObject eventHeader = new JSONObject();
							        eventHeader.put("eventType", 2);
								    eventHeader.put("eventTime", System.currentTimeMillis() / 1000);	
								    eventHeader.put("ipAddress", deviceId);	
								    eventHeader.put("sectionID", sectionId);
								    eventHeader.put("data1", categoryTxtHead!=null?categoryTxtHead:"");
								    eventHeader.put("data2", categoryHeadId);
								    eventHeader.put("data3", "");
								    eventHeader.put("status", 0);
								    eventHeader.put("view", 21);
								    eventHeader.put("appid", MyGlobalApp.APP_ID);
								    eventHeader.put("pubid", MyGlobalApp.PUB_ID);
								    MyGlobalApp.Log_Event_List.put(eventHeader);
							   }
						   }
					  }
				  } catch (Exception e) {
					  // Nothing Todo
				  }
		    
		    if ((notFoundFlag > 0)) {
		        // result found
		    	JSONArray jsonArray = response.getJSONArray("l");		

				// The publisher id from the response replaces the global value only when it is
				// present and not null.
				if (response.has("pubid") && !response.isNull("pubid"))
					MyGlobalApp.API_PUB_ID = response.getInt("pubid");
				
				// The category and ad lists are created only when the page has entries. The loop
				// below relies on them being non-null once a name matches.
				if (jsonArray != null && jsonArray.length() > 0) {
					if (myImprint.getCategoryList() == null) {
						myImprint.setCategoryList(new ArrayList<String>());
					}
					if (myImprint.getADImageList() == null) {
						myImprint.setADImageList(new ArrayList<String> ());
					}
				}
				int imprintCount = 0;
				for (int i = 0; i < jsonArray.length(); i++) {
					
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					
					String name = "";
					name = jsonObj.getString("n"); // Name
					name = name.replaceAll("&nbsp;", " ").trim();
					// Only entries whose name, with &nbsp; turned into spaces and trimmed, equals
					// the imprint name (ignoring case) add data or count toward paging.
					if (name.equalsIgnoreCase(myImprint.getName())) {
						imprintCount += 1;
					} else {
						continue;
					}
					
					JSONArray headArray = null;
					String head = null;
					if (jsonObj.has("h")) {
						head = jsonObj.getString("h"); // Category
						head = head.replaceAll("&nbsp;", " ").trim();
					}
					if (jsonObj.has("ha")) {
						headArray = jsonObj.getJSONArray("ha"); // Category
					}
					
					JSONArray headerArray = null;
					if (jsonObj.has("heads")) {
						headerArray = jsonObj.getJSONArray("heads");
					}
					if (head != null) {
						boolean isSameHeader = false;
						// Categories are merged without duplicates, compared ignoring case. The
						// first spelling seen is the one kept.
						for (int k = 0; k < myImprint.getCategoryList().size(); k++) {
							String headValue = myImprint.getCategoryList().get(k);
							if (head.equalsIgnoreCase(headValue)) {
								isSameHeader = true;
								break;
							}
						}
						if (!isSameHeader)
							myImprint.getCategoryList().add(head);
					}
					
					if (headArray != null) { //headArray
						for (int k = 0; k < headArray.length(); k++) {
							String headerValue = headArray.getString(k);
							// Here &nbsp; is removed outright rather than replaced with a space,
							// so "Auto&nbsp;Repair" is stored as "AutoRepair".
							headerValue = headerValue.replaceAll("&nbsp;", "").trim();

							boolean isSameHeader = false;
							for (int m = 0; m < myImprint.getCategoryList().size(); m++) {
								if (headerValue.equalsIgnoreCase(myImprint.getCategoryList().get(m))) {
									isSameHeader = true;
									break;
								}
							}
							if (isSameHeader == false) {
								myImprint.getCategoryList().add(headerValue);
							}//End of isSameHeader for addItem to display list functionality.
						}
					}
					
					if (headerArray != null) {  //headerArray
						for (int k = 0; k < headerArray.length(); k++) {
							String headerValue = headerArray.getString(k);
							headerValue = headerValue.replaceAll("&nbsp;", "").trim();
							
							boolean isSameHeader = false;
							for (int m = 0; m < myImprint.getCategoryList().size(); m++) {								
								if (headerValue.equalsIgnoreCase(myImprint.getCategoryList().get(m))) {
									isSameHeader = true;
									break;
								}
							}
							if (isSameHeader == false) {
								myImprint.getCategoryList().add(headerValue);
							}//End of isSameHeader for addItem to display list functionality.
						}
					}
					//Add Images
					ArrayList<String> adImageArray = null;
					// A "ads" array takes precedence. The single "a"/"a2" fields are read only
					// when "ads" is absent.
					if (jsonObj.has("ads")) {
						JSONArray adArray = jsonObj.getJSONArray("ads");
						adImageArray = new ArrayList<String>();
						
						for (int k = 0; k < adArray.length(); k++) {
							
							String adImgName = adArray.getString(k);
							String adImgFullUrl = null;
							
							if (adImgName != null) {
								if ((adImgName.startsWith("http://") || adImgName
										.startsWith("https://"))) {
									adImgFullUrl = URLEncoder.encode(adImgName,
											MyGlobalApp.ENCODING_CHARSET)
											.replaceAll("\\+", "%20");
								} else {
									// Names without an http/https prefix are treated as files
									// under the image server's /sys/ path.
									adImgFullUrl = String.format(Locale.getDefault(), "%s/sys/%s",
											MyGlobalApp.SearchImageServerURL,
											URLEncoder.encode(adImgName,
													MyGlobalApp.ENCODING_CHARSET)
													.replaceAll("\\+", "%20"));
								}
								adImageArray.add(adImgFullUrl);
							}

						}//End of for (int k = 0; k < adArray.length(); k++) {
					} else if (jsonObj.has("a")) {
						String adImgName = jsonObj.getString("a");
						String adImgFullUrl = null;
						if (adImgName != null) {
							adImageArray = new ArrayList<String>();
							
							if ((adImgName.startsWith("http://") || adImgName
									.startsWith("https://"))) {
								adImgFullUrl = URLEncoder.encode(adImgName,
										MyGlobalApp.ENCODING_CHARSET)
										.replaceAll("\\+", "%20");
							} else {
								adImgFullUrl = String.format(Locale.getDefault(), "%s/sys/%s",
										MyGlobalApp.SearchImageServerURL,
										URLEncoder.encode(adImgName,
												MyGlobalApp.ENCODING_CHARSET)
												.replaceAll("\\+", "%20"));
							}
							adImageArray.add(adImgFullUrl);
						}

						if (jsonObj.has("a2")) {
							adImgName = jsonObj.getString("a2");
							adImgFullUrl = null;
					
							if (adImgName != null) {
								
								if(adImageArray == null) {
									adImageArray = new ArrayList<String>();
								}
								
								if ((adImgName.startsWith("http://") || adImgName
										.startsWith("https://"))) {
									adImgFullUrl = URLEncoder.encode(adImgName,
											MyGlobalApp.ENCODING_CHARSET)
											.replaceAll("\\+", "%20");
								} else {
									adImgFullUrl = String.format(Locale.getDefault(), "%s/sys/%s",
											MyGlobalApp.SearchImageServerURL,
											URLEncoder.encode(adImgName,
													MyGlobalApp.ENCODING_CHARSET)
													.replaceAll("\\+", "%20"));
								}
								adImageArray.add(adImgFullUrl);
							}
						}
						
					}
					
					// Ad URLs are added only if not already present, compared ignoring case, so
					// repeated pages or entries do not duplicate images.
					if(adImageArray != null) {
						for(int k = 0; k < adImageArray.size(); k++) {
							String item = adImageArray.get(k);
							boolean isSameImage = false;
							for (int m = 0; m < myImprint.getADImageList().size(); m++) {
								String value = myImprint.getADImageList().get(m);
								if (item.equalsIgnoreCase(value)) {
									isSameImage = true;
									break;
								}
							}
							if (!isSameImage)
								myImprint.getADImageList().add(item);
						}
					}
					int profile = 0;
					if (jsonObj.has("e")) {
						profile = jsonObj.getInt("e"); // Profile Level
					}
					// The profile level is overwritten for every matching entry, so the last match
					// wins. It becomes 0 when that entry lacks "e".
					myImprint.setProfileLevel(profile);
					
					if (jsonObj.has("desc")) {
						String desc = jsonObj.getString("desc"); // Description
						desc = desc.replaceAll("&nbsp;", " ");
						// Newlines become <br>, so the description is meant to be shown as HTML.
						desc = desc.replaceAll("\n", "<br>");
						myImprint.setDescription(desc);
					}
					
					// This list is rebuilt for each entry, then merged into the imprint's list
					// without duplicates (ignoring case). It assumes getPageserverCouponList()
					// never returns null.
					ArrayList<String> couponUrls = new ArrayList<String>();
					if (jsonObj.has("cpns")) {
						JSONArray couponArray = jsonObj.getJSONArray("cpns");
						
						for (int k = 0; k < couponArray.length(); k++) {
							
							String couponImgName = couponArray.getString(k);
							String couponImgFullUrl = null;
							
							if (couponImgName != null) {
								if ((couponImgName.startsWith("http://") || couponImgName.startsWith("https://"))) {
									couponImgFullUrl = URLEncoder.encode(couponImgName, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
								} else {
									couponImgFullUrl = String.format(Locale.getDefault(), "%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(couponImgName, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
								}
								couponUrls.add(couponImgFullUrl);
							}	
						}
					} else if (jsonObj.has("cpn")) {
						String couponImgName = jsonObj.getString("cpn");
						String couponImgFullUrl = null;
						if (couponImgName != null) {
							if ((couponImgName.startsWith("http://") || couponImgName.startsWith("https://"))) {
								couponImgFullUrl = URLEncoder.encode(couponImgName, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
							} else {
								couponImgFullUrl = String.format(Locale.getDefault(), "%s/sys/%s", MyGlobalApp.SearchImageServerURL, URLEncoder.encode(couponImgName, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
							}
							couponUrls.add(couponImgFullUrl);
						}
					}
					
					for (int k = 0; k < couponUrls.size(); k++) {
						String item = couponUrls.get(k);
						boolean isSameCoupon = false;
						for (int m = 0; m < myImprint.getPageserverCouponList().size(); m++) {
							String value = myImprint.getPageserverCouponList().get(m);
							if (item.equalsIgnoreCase(value)) {
								isSameCoupon = true;
								break;
							}
						}
						if (!isSameCoupon) {
							myImprint.getPageserverCouponList().add(item);
						}
					}
					
					// The flag is only ever set to true here, never cleared, so it stays true once
					// any page contributed a coupon.
					if ((myImprint.getPageserverCouponList() != null) && (myImprint.getPageserverCouponList().size() > 0)) {
						myImprint.setHasCoupon(true);
					}
					// Query Browse
					try {
						 if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
						       String deviceId = Settings.Secure.getString(this.getContentResolver(),
								        Settings.Secure.ANDROID_ID);
						       JSONObject eventClick = new JSONObject();
					           eventClick.put("eventType", 6);
						       eventClick.put("eventTime", System.currentTimeMillis() / 1000);	
						       eventClick.put("ipAddress", deviceId);	
						       eventClick.put("sectionID", myImprint.getSectionID());
						       eventClick.put("data1", myImprint.getImprintID());
						       eventClick.put("data2", "");
						       eventClick.put("data3", "");
						       eventClick.put("status", 0);
						       eventClick.put("view", 21);
						       eventClick.put("appid", MyGlobalApp.APP_ID);
						       eventClick.put("pubid", MyGlobalApp.PUB_ID);
						       MyGlobalApp.Log_Event_List.put(eventClick);
						 }
					} catch (Exception ie) {								
					}
					// Query Browse end
				}
				
				// When every entry on this page matched the imprint name, more of its entries may
				// be on the next page, so the same URL is fetched again with the page number
				// raised. For example, "&p=0" becomes "&p=1". Steps after this block run only
				// once, on the first page that has a non-matching entry.
				if ((imprintCount > 0) && (imprintCount == jsonArray.length())) {
					
					// The URL is assumed to carry "&p=" followed by the current
					// loadingCategoryPageNumber. If it does not, replaceAll changes nothing and
					// the identical URL is requested again.
					String currentPageString = "&p=" + this.loadingCategoryPageNumber;
					// The counter is only increased here and is not reset in this method, so it
					// carries over between calls.
					this.loadingCategoryPageNumber += 1;
					
					String nextPageString = "&p=" + this.loadingCategoryPageNumber;
					
					String nextPageURLString = categoryURLString.replaceAll(currentPageString, nextPageString);
					
					getResponseCategoryListData(nextPageURLString);

					return;
				}
				
				// The recommended-results, deals and rating lookups run only after all pages of
				// matching entries have been merged.
				retrieveRecommendedResponseSearchResultData();
				
				modifyDealsForCurrentImrpint();
				
				// The rating is cleared first so that a skipped or failed lookup falls through to
				// the placeholder below.
				myImprintRate = null;
				if (MyGlobalApp.mShowRateReviews) {
					if (!myImprint.isHideReview()) {
						String fmtPhoneNumber = "";
						if (myImprint.getPhone() != null) {
							fmtPhoneNumber = myImprint.getPhone();
						}
						
						getImprintRateAndReview(myImprint.getName(), fmtPhoneNumber, myImprint.getImageLogo());
					}
				}
				
				// The placeholder uses a rating of -1.0 and a count of 0, which marks that no
				// rating is available.
				if (null == myImprintRate)
					myImprintRate = new ImprintRateAndReview(-1.0, 0, new ImprintRateElementList());
				
		    }
			} else { 
		    	// no result found
				
				
					try {
						if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
						       String deviceId = Settings.Secure.getString(this.getContentResolver(),
							        Settings.Secure.ANDROID_ID);
					           JSONObject eventClick = new JSONObject();
				               eventClick.put("eventType", 3);
					           eventClick.put("eventTime", System.currentTimeMillis() / 1000);	
					           eventClick.put("ipAddress", deviceId);	
					           eventClick.put("sectionID", sectionId);
					           eventClick.put("data1", myImprint.getName());
					           eventClick.put("data2", "");
					           eventClick.put("data3", "");
					           eventClick.put("status", 0);
					           eventClick.put("view", 21);
					           eventClick.put("appid", MyGlobalApp.APP_ID);
					           eventClick.put("pubid", MyGlobalApp.PUB_ID);
					           MyGlobalApp.Log_Event_List.put(eventClick);
					           // Header
					           if(categoryHeadId>0) {
							        JSONObject eventHeader = new JSONObject();
							        eventHeader.put("eventType", 2);
								    eventHeader.put("eventTime", System.currentTimeMillis() / 1000);	
								    eventHeader.put("ipAddress", deviceId);	
								    eventHeader.put("sectionID", sectionId);
								    eventHeader.put("data1", categoryTxtHead!=null?categoryTxtHead:"");
								    eventHeader.put("data2", categoryHeadId);
								    eventHeader.put("data3", "");
								    eventHeader.put("status", 0);
								    eventHeader.put("view", 21);
								    eventHeader.put("appid", MyGlobalApp.APP_ID);
								    eventHeader.put("pubid", MyGlobalApp.PUB_ID);
								    MyGlobalApp.Log_Event_List.put(eventHeader);
					           }
						       // persist all events
				               MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, ProfileActivity.this);
						}
					} catch (Exception ie) {								
					}
				
		    }

		} catch (Exception e) {
			// Any network or parse failure ends the method here. Whatever was merged into
			// myImprint before the failure stays in place.
			e.printStackTrace();
		}	
	}
	

}
