package com.calletec.android;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.maps.OnMapReadyCallback;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileActivity extends FragmentActivity implements View.OnTouchListener, OnMapReadyCallback
{
	Imprint myImprint = null;
	ImprintRateAndReview myImprintRate = null;
	ArrayList<ImprintADDeal> myImprintCoupons;

	/**
	 * Fetches the deal ads that match the current imprint's name near the home location and
	 * rebuilds myImprintCoupons from them. It runs network I/O on the calling thread. Every
	 * failure is only logged, so the list may be left empty or partly filled.
	 */
	public void modifyDealsForCurrentImrpint()
	{
		try
		{
			myImprintCoupons.clear();
			myImprintCoupons = new ArrayList< ImprintADDeal>();

			String myImprintName = myImprint.getName();
			// The encoder turns spaces into '+', which is rewritten to "%20", so "Joe Pizza" is
			// sent as "Joe%20Pizza".
			myImprintName = URLEncoder.encode(myImprintName, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
			String userID = "";
			// The user id parameter is added only for a logged-in user, meaning an id greater than
			// zero.
			if(MyGlobalApp.mLoginGlobalUser.getUserID() > 0)
			{
				userID = String.format("&userid=%d", MyGlobalApp.mLoginGlobalUser.getUserID());
			}
			// Coordinates are stored as integer millionths of a degree and are divided by 1E6
			// here. Locale.US keeps the decimal separator a dot whatever the device language, so
			// 43651070 becomes "&lat=43.651070".
			String urlParmaters = String.format(Locale.US, "&lat=%f&lng=%f", (double)(MyGlobalApp.mDefaultHomeLocationLatitudeE6)/1E6, (double)(MyGlobalApp.mDefaultHomeLocationLongitudeE6)/1E6);
			String requestHttp = String.format(Locale.getDefault(), "%s?action=get&adtypeid=2&pubid=%d&appid=%d&key=%s%s&name=%s%s&n=100000", "https://apiv2.directory.example/api/ads/index.php", MyGlobalApp.PUB_ID, MyGlobalApp.SEARCH_APP_ID, MyGlobalApp.mDealSearchKey, urlParmaters, myImprintName, userID);
			URL url = new URL(requestHttp);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			connection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			connection.setRequestMethod("GET");
			connection.connect();

			String responseBody = IP_Methods.convertStreamToString(connection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
			JSONObject responseObj = new JSONObject(responseBody);
			String status = responseObj.getString("status");
			// Any status other than "success" returns here, which leaves the coupon list empty and
			// the hasCoupon flag unchanged.
			if(!status.equalsIgnoreCase("success"))
			{
				return;
			}
			JSONArray jsonArray = responseObj.getJSONArray("ads");
			if(jsonArray != null && jsonArray.length() > 0)
			{
				int distanceIndex = 0;
				for(int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject adObj = jsonArray.getJSONObject(i);
					int id = 0;
					if(adObj.has("id"))
					{
						id = adObj.getInt("id");
					}
					int headingID = 0;
					if(adObj.has("headingid"))
					{
						headingID = adObj.getInt("headingid");
					}
					int bookID = 0;
					if(adObj.has("bookid"))
					{
						bookID = adObj.getInt("bookid");
					}
					String name = null;
					if(adObj.has("name"))
					{
						name = adObj.getString("name");
						name = name.replaceAll("&nbsp;","").trim();
					}
					String heading = null;
					if(adObj.has("heading"))
					{
						heading = adObj.getString("heading");
						heading = heading.replaceAll("&nbsp;","").trim();
					}
					String phone = null;
					if(adObj.has("phone"))
					{
						phone = adObj.getString("phone");
					}
					String headline = null;
					if(adObj.has("headline"))
					{
						headline = adObj.getString("headline");
					}
					String copyText = null;
					if(adObj.has("copytext"))
					{
						copyText = adObj.getString("copytext");
					}
					String startDate = null;
					if(adObj.has("startdate"))
					{
						startDate = adObj.getString("startdate");
					}
					String endDate = null;
					if(adObj.has("enddate"))
					{
						endDate = adObj.getString("enddate");
					}
					// "adid", "adtype" and "lastmodified" are read without a has() check. If one
					// is missing, an exception ends the whole parse, and the ads read so far stay
					// in the list.
					int adID = adObj.getInt("adid");
					int adTypeID = -1;
					if(adObj.has("adtypeid"))
					{
						adTypeID = adObj.getInt("adtypeid");
					}
					String adType = adObj.getString("adtype");
					boolean hasQR = false;
					if(adObj.has("hasqr"))
					{
						hasQR = (adObj.getInt("hasqr") > 0);
					}
					boolean sponsored = false;
					if(adObj.has("sponsored"))
					{
						sponsored = (adObj.getInt("sponsored") > 0);
					}
					String searchCities = null;
					if(adObj.has("searchcities"))
					{
						searchCities = adObj.getString("searchcities");
					}
					// When "searchcities" is missing or empty, the "book" value is used in its
					// place, and "NONE" there means no cities.
					if((searchCities == null || searchCities.length() == 0) && adObj.has("book"))
					{
						searchCities = adObj.getString("book");
						if(searchCities != null && searchCities.equalsIgnoreCase("NONE"))
						{
							searchCities = null;
						}
					}
					String lastModified = adObj.getString("lastmodified");
					// A distance of -1 marks an ad whose distance was not sent. The location index
					// below needs a distance of zero or more.
					double distance = -1.0f;
					if(adObj.has("distance"))
					{
						distance = adObj.getDouble("distance");
					}
					String address = null;
					if(adObj.has("address"))
					{
						address = adObj.getString("address");
					}
					String city = null;
					if(adObj.has("city"))
					{
						city = adObj.getString("city");
					}
					String state = null;
					if(adObj.has("state"))
					{
						state = adObj.getString("state");
					}
					// The city is joined with the state by a space when both are present. With no
					// city, the state alone is used, and that may be null.
					if(city != null && city.length() != 0)
					{
						if(state != null && state.length() > 0)
						{
							city = String.format("%s %s", city, state);
						}
					}
					else
					{
						city = state;
					}
					// NaN marks a missing coordinate. Such ads get no "lat,lng" string and no
					// location index.
					double latitude = Double.NaN;
					if(adObj.has("lat"))
					{
						latitude = adObj.getDouble("lat");
					}
					double longitude = Double.NaN;
					if(adObj.has("lng"))
					{
						longitude = adObj.getDouble("lng");
					}
					String lat_long = null;
					// position among the ads that have a location, -1 for the others
					int locationIndex = -1;
					if(distance >= 0 && !Double.isNaN(latitude) && !Double.isNaN(longitude))
					{
						// Locale.US keeps the dot as the decimal separator in the "lat,lng"
						// string.
						lat_long = String.format(Locale.US, "%f,%f", latitude, longitude);
						locationIndex = distanceIndex;
						distanceIndex++;
					}
					boolean loginRequired = false;
					if(adObj.has("loginrequired"))
					{
						loginRequired = (adObj.getInt("loginrequired") > 0);
					}
					int featureLevel = 1;
					if(adObj.has("level"))
					{
						featureLevel = adObj.getInt("level");
					}
					int adLevel = 0;
					if(adObj.has("level"))
					{
						adLevel = adObj.getInt("level");
					}
					String imageHref = null;
					if(adObj.has("imagehref"))
					{
						imageHref = adObj.getString("imagehref");
						// Relative image paths are put under the API host. Absolute URLs on the
						// listed old hosts are moved to that host, and any other absolute URL is
						// kept as it is.
						if(!imageHref.startsWith("https://") && !imageHref.startsWith("http://"))
						{
							imageHref = String.format("https://apiv2.directory.example/%s", imageHref);
						}
						else
						{
							imageHref = imageHref.replace("http://www.oldsite.example", "https://apiv2.directory.example").replace("https://www.oldsite.example", "https://apiv2.directory.example").replace("http://oldsite.example", "https://apiv2.directory.example");
						}
					}
					int width = -1;
					if(adObj.has("width"))
					{
						width = adObj.getInt("width");
					}
					int height = -1;
					if(adObj.has("height"))
					{
						height = adObj.getInt("height");
					}
					String action = null;
					if(adObj.has("action"))
					{
						action = adObj.getString("action");
					}
					String adUrl = null;
					if(adObj.has("url"))
					{
						adUrl = adObj.getString("url");
					}
					ImprintADDeal imprintACAdDeal = new ImprintADDeal(name, heading, phone, address, city, lat_long, adID, adTypeID, headline, copyText, startDate, endDate, width, height, imageHref, adType, hasQR, searchCities, lastModified, sponsored, distance, featureLevel, loginRequired, adLevel, id, headingID, bookID, latitude, longitude, locationIndex, action, adUrl);
					myImprintCoupons.add(imprintACAdDeal);
				}
				// The flag is only ever set to true here. It is never cleared when no deals come
				// back.
				if(myImprintCoupons.size() > 0)
				{
					myImprint.setHasCoupon(true);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Fetches reviews matched by name, and by phone when one is given, then builds myImprintRate
	 * from the imprint's stored average and count together with the parsed list. Any failure
	 * before that last step leaves myImprintRate as it was.
	 */
	private void getImprintRateAndReview(String name, String phone, String city)
	{
		try
		{
			String http_url = null;
			if(phone == null)
			{
				// Everything but ASCII letters and digits is stripped, so "Joe's Café" is sent as
				// "JoesCaf" and no URL encoding is needed.
				http_url = String.format(Locale.getDefault(), "%sreviews.php?pubid=%d&appid=%d&name=%s", "https://api.directory.example/wyldreviews/", MyGlobalApp.API_PUB_ID, MyGlobalApp.SEARCH_APP_ID, name.replaceAll("[^a-zA-Z0-9]",""));
			}
			else
			{
				http_url = String.format(Locale.getDefault(), "%sreviews.php?pubid=%d&appid=%d&name=%s&phone=%s", "https://api.directory.example/wyldreviews/", MyGlobalApp.API_PUB_ID, MyGlobalApp.SEARCH_APP_ID, name.replaceAll("[^a-zA-Z0-9]",""), phone.replaceAll("[^a-zA-Z0-9]",""));
			}

			URL url = new URL(http_url);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			connection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			connection.setRequestMethod("GET");
			connection.connect();

			String result = IP_Methods.convertStreamToString(connection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat output_simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss a");
			// The response must be a bare JSON array. An object here throws, and myImprintRate is
			// not set.
			JSONArray jsonArray = new JSONArray(result);
			int totalCounts = jsonArray.length();
			ImprintRateElementList rateList = new ImprintRateElementList();
			if(totalCounts > 0)
			{
				for(int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject tempObj = jsonArray.getJSONObject(i);
					double rating = -1.0f;
					if(tempObj.has("rating"))
					{
						rating = tempObj.getDouble("rating");
					}
					String review = null;
					if(tempObj.has("review"))
					{
						review = tempObj.getString("review");
						if(review != null && review.length() > 0)
						{
							review = review.replaceAll("<[Bb][Rr]>|<[Bb][Rr] >|<[Bb][Rr] />|<[Bb][Rr]/>","\n").replaceAll("&nbsp;"," ").trim();
						}
					}
					String date = null;
					if(tempObj.has("date"))
					{
						date = tempObj.getString("date");
						// Only strings exactly as long as the input pattern (19 characters) are
						// reformatted. Any other length, or a parse failure, leaves the server's
						// text unchanged.
						if(date != null && date.length() == "yyyy-MM-dd HH:mm:ss".length())
						{
							try
							{
								Date tdt = simpleDateFormat.parse(date);
								date = output_simpleDateFormat.format(tdt);
								// The output pattern gives, for example, "Mar 05, 2021 14:30:00
								// PM", and the app helper then adds the day suffix to it.
								date = MyGlobalApp.addSuffixForDay(date);
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
							}
						}
					}
					String reviewerCity = null;
					if(tempObj.has("city"))
					{
						reviewerCity = tempObj.getString("city");
					}
					String address = null;
					if(tempObj.has("subject"))
					{
						address = tempObj.getString("subject");
					}
					String submit_name = null;
					if(tempObj.has("name"))
					{
						submit_name = tempObj.getString("name");
					}
					String businessName = null;
					if(tempObj.has("businessname"))
					{
						businessName = tempObj.getString("businessname");
						// An empty business name or phone falls back to the one used in the query.
						// A missing key, though, leaves the value null.
						if(businessName == null || businessName.length() == 0)
						{
							businessName = name;
						}
					}
					String businessPhone = null;
					if(tempObj.has("businessphone"))
					{
						businessPhone = tempObj.getString("businessphone");
						if(businessPhone == null || businessPhone.length() == 0)
						{
							businessPhone = phone;
						}
					}
					int id = 0;
					if(tempObj.has("reviewid"))
					{
						id = tempObj.getInt("reviewid");
					}
					int stateID = 0;
					if(tempObj.has("stateid"))
					{
						stateID = tempObj.getInt("stateid");
					}
					boolean isApproved = false;
					if(tempObj.has("approved"))
					{
						isApproved = (tempObj.getInt("approved") > 0);
					}
					String facebookUserID = null;
					if(tempObj.has("facebookuserid"))
					{
						facebookUserID = tempObj.getString("facebookuserid");
					}
					String googleUserID = null;
					if(tempObj.has("googleuserid"))
					{
						googleUserID = tempObj.getString("googleuserid");
					}
					String twitterUserID = null;
					if(tempObj.has("twitteruserid"))
					{
						twitterUserID = tempObj.getString("twitteruserid");
					}
					String responseTimestamp = null;
					if(tempObj.has("responsetimestamp"))
					{
						responseTimestamp = tempObj.getString("responsetimestamp");
						if(responseTimestamp != null && responseTimestamp.length() == "yyyy-MM-dd HH:mm:ss".length())
						{
							try
							{
								Date tdt = simpleDateFormat.parse(responseTimestamp);
								responseTimestamp = output_simpleDateFormat.format(tdt);
								responseTimestamp = MyGlobalApp.addSuffixForDay(responseTimestamp);
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
							}
						}
					}
					String response = null;
					if(tempObj.has("response"))
					{
						response = tempObj.getString("response");
					}
					String responseEmail = null;
					if(tempObj.has("responseemail"))
					{
						responseEmail = tempObj.getString("responseemail");
					}
					boolean isAdvertiser = false;
					if(tempObj.has("isadvertiser"))
					{
						isAdvertiser = (tempObj.getInt("isadvertiser") > 0);
					}
					boolean topReviewer = false;
					if(tempObj.has("topreview"))
					{
						topReviewer = (tempObj.getInt("topreview") > 0);
					}
					boolean promoted = false;
					if(tempObj.has("promoted"))
					{
						promoted = (tempObj.getInt("promoted") > 0);
					}
					int thumbs_up = 0;
					if(tempObj.has("thumbsup"))
					{
						thumbs_up = tempObj.getInt("thumbsup");
					}
					int thumbs_down = 0;
					if(tempObj.has("thumbsdown"))
					{
						thumbs_down = tempObj.getInt("thumbsdown");
					}

					// The city passed here is the query's city, not the reviewer's city.
					ImprintRateElement imprintACRateAndReview = new ImprintRateElement(review, rating, date, submit_name, address, reviewerCity, businessName, businessPhone, city, id, stateID, isApproved, facebookUserID, googleUserID, twitterUserID, responseTimestamp, response, responseEmail, isAdvertiser, topReviewer, promoted, thumbs_up, thumbs_down);
					rateList.add(imprintACRateAndReview);
				}
			}
			// The average and count come from the imprint itself, not from the reviews fetched
			// above.
			myImprintRate = new ImprintRateAndReview(myImprint.getAverageRating(), myImprint.getRateReviewCount(), rateList);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}


	/**
	 * Builds the profile option entries in a fixed order: coupon, website, email, ad images, menu,
	 * video, decals. Image groups with more than one image become one HTML page.
	 */
	private ArrayList<ImprintAccessory> createAccesoryList()
	{
		ArrayList<ImprintAccessory> accessoryList = new ArrayList< ImprintAccessory>();
		boolean hasCoupon = myImprint.hasCoupon();
		if(hasCoupon == true)
		{
			ArrayList<String> couponList = myImprint.getPageserverCouponList();
			if(couponList != null && couponList.size() > 0)
			{
				if(couponList.size() == 1)
				{
					int width = ImprintAccessory.getBitmapImageWidth(couponList.get(0));
					ImprintAccessory imprintAC = new ImprintAccessory(getApplicationContext().getString(R.string.Coupon), couponList.get(0), width, "profile_coupon", "profile_option_bg", couponList.get(0));
					accessoryList.add(imprintAC);
				}
				else
				{
					String imageTag = null;
					int totalWidth = 0;
					for(int i = 0; i < couponList.size(); i++)
					{
						int width = ImprintAccessory.getBitmapImageWidth(couponList.get(i));
						// For stacked images, the widest image sets the entry width, since each
						// image fills the full width.
						if(width > totalWidth)
						{
							totalWidth = width;
						}
						if(imageTag == null)
						{
							imageTag = String.format(Locale.getDefault(), "<div style=\"margin-bottom:10px;\"><img src=\"%s\" style=\"border:0;width:100%%25;\" /></div>", couponList.get(i));

						}
						else
						{
							imageTag = String.format(Locale.getDefault(), "%s<div style=\"margin-bottom:10px;\"><img src=\"%s\" style=\"border:0;width:100%%25;\"/></div>", imageTag, couponList.get(i));
						}
					}
					ImprintAccessory imprintAC = new ImprintAccessory(getApplicationContext().getString(R.string.Coupon), couponList.get(0), totalWidth, "profile_coupon", "profile_option_bg", String.format(Locale.getDefault(), "<!DOCTYPE html><html><body style=\"margin:0; padding:0;width:100%%25;\">%s</body></html>", imageTag));
					accessoryList.add(imprintAC);
				}
			}
		}
		boolean isWebsite = myImprint.isWebsite();
		if(isWebsite == true)
		{
			ImprintAccessory imprintAC = new ImprintAccessory("Online", myImprint.getWebSiteUrl(), 0, "profile_web", "profile_option_bg", myImprint.getWebSiteUrl());
			accessoryList.add(imprintAC);
		}
		String email = myImprint.getEmailAddress();
		// An email entry is added for any non-null address, even an empty one.
		if(email != null)
		{
			ImprintAccessory imprintAC = new ImprintAccessory("Email", "Send now!", 0, "profile_mail", "profile_option_bg", myImprint.getEmailAddress());
			accessoryList.add(imprintAC);
		}
		ArrayList<String> adImageList = myImprint.getADImageList();
		if(adImageList != null)
		{
			adImageList = myImprint.getADImageList();
			if(adImageList != null && adImageList.size() > 0)
			{
				if(adImageList.size() == 1)
				{
					int width = ImprintAccessory.getBitmapImageWidth(adImageList.get(0));
					ImprintAccessory imprintAC = new ImprintAccessory(getApplicationContext().getString(R.string.Advertisement), adImageList.get(0), width, "profile_ad", "profile_option_bg", adImageList.get(0));
					accessoryList.add(imprintAC);
				}
				else
				{
					String imageTag = null;
					int totalWidth = 0;
					for(int i = 0; i < adImageList.size(); i++)
					{
						int width = ImprintAccessory.getBitmapImageWidth(adImageList.get(i));
						if(width > totalWidth)
						{
							totalWidth = width;
						}
						if(imageTag == null)
						{
							imageTag = String.format(Locale.getDefault(), "<div style=\"margin-bottom:10px;\"><img src=\"%s\" style=\"border:0; width:100%%25;\" /></div>", adImageList.get(i));
						}
						else
						{
							imageTag = String.format(Locale.getDefault(), "%s<div style=\"margin-bottom:10px;\"><img src=\"%s\" style=\"border:0; width:100%%25;\"/></div>", imageTag, adImageList.get(i));
						}
					}
					ImprintAccessory imprintAC = new ImprintAccessory(getApplicationContext().getString(R.string.Advertisement), adImageList.get(0), totalWidth, "profile_ad", "profile_option_bg", String.format(Locale.getDefault(), "<!DOCTYPE html><html><body style=\"margin:0; padding:0; width:100%%25;\">%s</body></html>", imageTag));
					accessoryList.add(imprintAC);
				}
			}
		}
		ArrayList<String> restMenuList = myImprint.getMenuList();
		if(restMenuList != null)
		{
			restMenuList = myImprint.getMenuList();
			if(restMenuList != null && restMenuList.size() > 0)
			{
				if(restMenuList.size() == 1)
				{
					int width = ImprintAccessory.getBitmapImageWidth(restMenuList.get(0));
					ImprintAccessory imprintAC = new ImprintAccessory(getApplicationContext().getString(R.string.Menu), restMenuList.get(0), width, "profile_menu", "profile_option_bg", restMenuList.get(0));
					accessoryList.add(imprintAC);
				}
				else if(restMenuList.size() == 2)
				{
					// Two menu images are laid side by side in a table, so their widths are added.
					// For example, images 300 and 250 wide give 550.
					int totalWidth = 0;
					String image1Tag = restMenuList.get(0);
					String image2Tag = restMenuList.get(1);
					int width = ImprintAccessory.getBitmapImageWidth(image1Tag);
					totalWidth += width;
					width = ImprintAccessory.getBitmapImageWidth(image2Tag);
					totalWidth += width;
					String imageTag = String.format(Locale.getDefault(), "<table style=\"margin-bottom:10px;\"><tr><td><img src=\"%s\" style=\"border:0;width:100%%25;  \" /></td><td><img src=\"%s\" style=\"border:0;width:100%%25;\"/></td></tr></table>", image1Tag, image2Tag);
					ImprintAccessory imprintAC = new ImprintAccessory(getApplicationContext().getString(R.string.Menu), restMenuList.get(0), totalWidth, "profile_menu", "profile_option_bg", String.format(Locale.getDefault(), "<!DOCTYPE html><html><body style=\"margin:0; padding:0;width:100%%25; \">%s</body></html>", imageTag));
					accessoryList.add(imprintAC);
				}
				else
				{
					String imageTag = null;
					int totalWidth = 0;
					for(int i = 0; i < restMenuList.size(); i++)
					{
						int width = ImprintAccessory.getBitmapImageWidth(restMenuList.get(i));
						if(width > totalWidth)
						{
							totalWidth = width;
						}
						if(imageTag == null)
						{
							imageTag = String.format(Locale.getDefault(), "<div style=\"margin-bottom:10px;\"><img src=\"%s\" style=\"border:0;width:100%%25;\" /></div>", restMenuList.get(i));
						}
						else
						{
							imageTag = String.format(Locale.getDefault(), "%s<div style=\"margin-bottom:10px;\"><img src=\"%s\" style=\"border:0;width:100%%25;\"/></div>", imageTag, restMenuList.get(i));
						}
					}
					ImprintAccessory imprintAC = new ImprintAccessory(getApplicationContext().getString(R.string.Menu), restMenuList.get(0), totalWidth, "profile_menu", "profile_option_bg", String.format(Locale.getDefault(), "<!DOCTYPE html><html><body style=\"margin:0; padding:0;width:100%%25; \">%s</body></html>", imageTag));
					accessoryList.add(imprintAC);
				}
			}
		}
		String videoUrl = myImprint.getVideoUrl();
		if(videoUrl != null)
		{
			ImprintAccessory imprintAC = new ImprintAccessory("Video", "Play now!", 0, "profile_video", "profile_option_bg", myImprint.getVideoUrl());
			accessoryList.add(imprintAC);
		}
		// The decals entry reuses the menu icon.
		if(myImprint.getMMPDecals() != null && myImprint.getMMPDecals().length() > 0)
		{
			String imageUrl = myImprint.getMMPDecals();
			int width = ImprintAccessory.getBitmapImageWidth(imageUrl);
			String imageTag = String.format("<div style=\"margin-bottom:10px;\"><img src=\"%s\" style=\"border:0;width:100%%25;\" /></div>", myImprint.getMMPDecals());
			ImprintAccessory imprintAC = new ImprintAccessory("Decals", "Decals", width, "profile_menu", "profile_option_bg", String.format("<!DOCTYPE html><html><body style=\"margin:0; padding:0; width:100%%25; \">%s</body></html>", imageTag));
			accessoryList.add(imprintAC);
		}
		return accessoryList;
	}


}
