package com.calletec.android;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListMapActivity extends FragmentActivity implements View.OnTouchListener, TouchableWrapper.UpdateMapAfterUserInterection, OnMapReadyCallback
{
	ArrayList<ImprintADDeal> mImprintADBannerList;

	int dataAnnotationNumber;

	/**
	 * Fetches one ad by id and appends it to mImprintADBannerList. This runs network I/O on the
	 * calling thread. Any failure, including a missing "ads" key, is printed and swallowed, which
	 * leaves the list unchanged.
	 */
	public void getADBannerForID(int aAdID)
	{
		try
		{
			String deviceIdStr = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

			// Fetch ad data
			String userIdStr = "";
			if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0)
				userIdStr = String.format("&userid=%d", MyGlobalApp.mLoginGlobalUser.getUserID());
			// The view parameter is the current view mode offset by 2. devicetype is sent as a
			// fixed 21, and userid is appended only for a logged-in user with a positive id.
			String strUrl = String.format("%s?action=get&pubid=%d&appid=%d&adid=%d&key=%s&deviceid=%s&devicetype=21%s&view=%d", "https://apiv2.adserver.example/api/ads/index.php", MyGlobalApp.PUB_ID, MyGlobalApp.SEARCH_APP_ID, aAdID, MyGlobalApp.mDealSearchKey, deviceIdStr, userIdStr, MyGlobalApp.mImprintViewModeType + 2);

			URL url = new URL(strUrl);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

	        urlConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
	        urlConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setRequestMethod("GET");

	        urlConnection.connect();
		    	
	        String response = IP_Methods.convertStreamToString(urlConnection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);

			JSONObject jsonResult = new JSONObject(response);
			JSONArray jsonAdArray = jsonResult.getJSONArray("ads");
			// Only the first ad in the response is used, even if the server returns several for
			// this id.
			if (jsonAdArray != null && jsonAdArray.length() > 0)
			{
				JSONObject adObject = jsonAdArray.getJSONObject(0);

				int entID = 0;
				if (adObject.has("id"))
					entID = adObject.getInt("id");

				int headingID = 0;
				if (adObject.has("headingid"))
					headingID = adObject.getInt("headingid");
				int bookID = 0;
				if (adObject.has("bookid"))
					bookID = adObject.getInt("bookid");

				String name = null;
				if (adObject.has("name"))
					name = adObject.getString("name").replaceAll("&nbsp;", "").trim();

				String heading = null;
				if (adObject.has("heading"))
					heading = adObject.getString("heading").replaceAll("&nbsp;", "").trim();

				String phone = null;
				if (adObject.has("phone"))
					phone = adObject.getString("phone");

				String headline = null;
				if (adObject.has("headline"))
					headline = adObject.getString("headline");
				
				String copyText = null;
				if (adObject.has("copytext"))
					copyText = adObject.getString("copytext");
				
				String startdate = null;
				if (adObject.has("startdate"))
					startdate = adObject.getString("startdate");
				
				String expirationdate = null;
				if (adObject.has("enddate"))
					expirationdate = adObject.getString("enddate");

				// "adid", "adtype" and "lastmodified" are read without a has check. If any is
				// missing, getInt or getString throws and no entry is added for this ad.
				int adid = adObject.getInt("adid");

				int adtypeid = -1;
				if (adObject.has("adtypeid"))
					adtypeid = adObject.getInt("adtypeid");

				String adtype = adObject.getString("adtype");

				boolean hasQR = false;
				// Any positive integer counts as true. A non-numeric value throws and drops this
				// ad.
				if (adObject.has("hasqr"))
					hasQR = adObject.getInt("hasqr") > 0;

				boolean isSponsored = false;
				if (adObject.has("sponsored"))
					isSponsored = adObject.getInt("sponsored") > 0;

				String bookName = null;
				if (adObject.has("searchcities"))
					bookName = adObject.getString("searchcities");
				// "searchcities" takes priority. "book" is used only when it is missing or empty,
				// and the value "NONE" in any case is treated as no book.
				if ((bookName == null || bookName.length() == 0) && adObject.has("book"))
				{
					bookName = adObject.getString("book");
					if (bookName != null && bookName.equalsIgnoreCase("NONE"))
						bookName = null;
				}
				String lastModified = adObject.getString("lastmodified");

				double distance = -1;
				if (adObject.has("distance"))
					distance = adObject.getDouble("distance");

				String address = null;
				if (adObject.has("address"))
					address = adObject.getString("address");

				String city = null;
				if (adObject.has("city"))
					city = adObject.getString("city");
				String state = null;
				if (adObject.has("state"))
					state = adObject.getString("state");
				
				// Concatenate city and state
				String cityState = city;
				// City and state are joined with a single space, so "Austin" and "TX" give "Austin
				// TX". An empty or missing city falls back to the state alone, which may itself be
				// null.
				if (cityState == null || cityState.length() == 0)
					cityState = state;
				else
				{
					if (state != null && state.length() > 0)
						cityState = String.format("%s %s", cityState, state);
				}

				double lat = Double.NaN;
				if (adObject.has("lat"))
					lat = adObject.getDouble("lat");
				double lng = Double.NaN;
				if (adObject.has("lng"))
					lng = adObject.getDouble("lng");

				String location = null;
				// This local shadows the field of the same name. Only ads that have a non-negative
				// distance and both coordinates take the next number from the field, so numbers
				// stay consecutive across the ads that can be placed on the map. Every other ad
				// keeps -1.
				int dataAnnotationNumber = -1;
				if (distance >= 0 && !Double.isNaN(lat) && !Double.isNaN(lng))
				{
					// Locale.US makes the separator '.', so the comma between the two values stays
					// the only comma. For example, lat 30.2672 and lng -97.7431 give
					// "30.267200,-97.743100".
					location = String.format(Locale.US, "%f,%f", lat, lng);
					dataAnnotationNumber = this.dataAnnotationNumber++;
				}

				boolean isLoginRequired = false;
				if (adObject.has("loginrequired"))
					isLoginRequired = adObject.getInt("loginrequired") > 0;

				// "level" feeds both values. They differ only when the key is absent: level then
				// defaults to 1 and userLevel to 0.
				int level = 1;
				if (adObject.has("level"))
					level = adObject.getInt("level");
				int userLevel = 0;
				if (adObject.has("level"))
					userLevel = adObject.getInt("level");
				
				String imageHref = null;
				if (adObject.has("imagehref"))
				{
					imageHref = adObject.getString("imagehref");
					if (!imageHref.startsWith("https://") && !imageHref.startsWith("http://"))
						imageHref = String.format("https://apiv2.adserver.example/%s", imageHref);
					else
					{
						imageHref = imageHref.replace("http://www.legacy-listings.example", "https://apiv2.adserver.example");
						imageHref = imageHref.replace("https://www.legacy-listings.example", "https://apiv2.adserver.example");
						imageHref = imageHref.replace("http://legacy-listings.example", "https://apiv2.adserver.example");
					}
				}

				int adwidth = -1;
				if (adObject.has("width"))
					adwidth = adObject.getInt("width");
				
				int adheight = -1;
				if (adObject.has("height"))
					adheight = adObject.getInt("height");

				String action = null;
				if (adObject.has("action"))
					action = adObject.getString("action");
				
				String actionURL = null;
				if (adObject.has("url"))
					actionURL = adObject.getString("url");
				
				ImprintADDeal entry = new ImprintADDeal(name, heading, phone, address, cityState, location, adid, adtypeid, headline, copyText, startdate, expirationdate, adwidth, adheight, imageHref, adtype, hasQR, bookName, lastModified, isSponsored, distance, level, isLoginRequired, userLevel, entID, headingID, bookID, lat, lng, dataAnnotationNumber, action, actionURL);
				mImprintADBannerList.add(entry);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches up to aNumberOfADEachTime ads for the current keyword and book, and appends them to
	 * mImprintADBannerList in server order. Failures are printed and swallowed.
	 */
	public void getADBannerFromCMS(int aNumberOfADEachTime)
	{
		// Returns before any request is made when zero or a negative count is asked for.
		if (aNumberOfADEachTime <= 0)
			return;
		
		try
		{
			String deviceIdStr = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

			// Fetch ad data
			String userIdStr = "";
			if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0)
				userIdStr = String.format("&userid=%d", MyGlobalApp.mLoginGlobalUser.getUserID());
			String bookIdStr = "";
			if (MyGlobalApp.PUB_BOOK_ID > 0)
				bookIdStr = String.format("&bookid=%d", MyGlobalApp.PUB_BOOK_ID);
			String headingStr = "";
			if (MyGlobalApp.mSearchKeyword != null && MyGlobalApp.mSearchKeyword.length() > 0)
				headingStr = String.format("&heading=%s", URLEncoder.encode(MyGlobalApp.mSearchKeyword, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
			String adTypeIdStr = "&adtypeid=4";
			// The ad type list is separated by semicolons. When the setting is off, only type 4 is
			// requested.
			if (MyGlobalApp.SETTING_BANNER_SHOWN_OPTION_WITH_SEARCH_FROM_CMS)
				adTypeIdStr = "&adtypeid=3;4;13";
			String strUrl = String.format("%s?action=get&pubid=%d&appid=%d%s&key=%s&deviceid=%s&devicetype=21%s&view=2&n=%d%s%s", "https://apiv2.adserver.example/api/ads/index.php", MyGlobalApp.PUB_ID, MyGlobalApp.SEARCH_APP_ID, adTypeIdStr, MyGlobalApp.mDealSearchKey, deviceIdStr, userIdStr, aNumberOfADEachTime, bookIdStr, headingStr);

			URL url = new URL(strUrl);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

	        urlConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
	        urlConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setRequestMethod("GET");

	        urlConnection.connect();
		    	
	        String response = IP_Methods.convertStreamToString(urlConnection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);

	        JSONObject jsonResult = new JSONObject(response);
			JSONArray jsonAdArray = jsonResult.getJSONArray("ads");
			if (jsonAdArray != null)
			{
				for (int iArray = 0; iArray < jsonAdArray.length(); ++iArray)
				{
		        	JSONObject adObject = jsonAdArray.getJSONObject(iArray);

					int entID = 0;
					if (adObject.has("id"))
						entID = adObject.getInt("id");

					int headingID = 0;
					if (adObject.has("headingid"))
						headingID = adObject.getInt("headingid");
					int bookID = 0;
					if (adObject.has("bookid"))
						bookID = adObject.getInt("bookid");

					String name = null;
					if (adObject.has("name"))
						name = adObject.getString("name").replaceAll("&nbsp;", "").trim();

					String heading = null;
					if (adObject.has("heading"))
						heading = adObject.getString("heading").replaceAll("&nbsp;", "").trim();

					String phone = null;
					if (adObject.has("phone"))
						phone = adObject.getString("phone");

					String headline = null;
					if (adObject.has("headline"))
						headline = adObject.getString("headline");
					
					String copyText = null;
					if (adObject.has("copytext"))
						copyText = adObject.getString("copytext");
					
					String startdate = null;
					if (adObject.has("startdate"))
						startdate = adObject.getString("startdate");
					
					String expirationdate = null;
					if (adObject.has("enddate"))
						expirationdate = adObject.getString("enddate");

					// "adid", "adtype" and "lastmodified" are read without a has check. If any is
					// missing, the exception ends the loop, but ads added earlier in it stay in
					// mImprintADBannerList.
					int adid = adObject.getInt("adid");

					int adtypeid = -1;
					if (adObject.has("adtypeid"))
						adtypeid = adObject.getInt("adtypeid");

					String adtype = adObject.getString("adtype");

					boolean hasQR = false;
					if (adObject.has("hasqr"))
						hasQR = adObject.getInt("hasqr") > 0;

					boolean isSponsored = false;
					if (adObject.has("sponsored"))
						isSponsored = adObject.getInt("sponsored") > 0;

					String bookName = null;
					if (adObject.has("searchcities"))
						bookName = adObject.getString("searchcities");
					if ((bookName == null || bookName.length() == 0) && adObject.has("book"))
					{
						bookName = adObject.getString("book");
						if (bookName != null && bookName.equalsIgnoreCase("NONE"))
							bookName = null;
					}
					String lastModified = adObject.getString("lastmodified");

					double distance = -1;
					if (adObject.has("distance"))
						distance = adObject.getDouble("distance");

					String address = null;
					if (adObject.has("address"))
						address = adObject.getString("address");

					String city = null;
					if (adObject.has("city"))
						city = adObject.getString("city");
					String state = null;
					if (adObject.has("state"))
						state = adObject.getString("state");
					
					// Concatenate city and state
					String cityState = city;
					if (cityState == null || cityState.length() == 0)
						cityState = state;
					else
					{
						if (state != null && state.length() > 0)
							cityState = String.format("%s %s", cityState, state);
					}

					double lat = Double.NaN;
					if (adObject.has("lat"))
						lat = adObject.getDouble("lat");
					double lng = Double.NaN;
					if (adObject.has("lng"))
						lng = adObject.getDouble("lng");

					String location = null;
					// This local shadows the field of the same name. The field counter is shared
					// with getADBannerForID, so numbering continues from earlier calls instead of
					// restarting at zero for each response.
					int dataAnnotationNumber = -1;
					if (distance >= 0 && !Double.isNaN(lat) && !Double.isNaN(lng))
					{
						location = String.format(Locale.US, "%f,%f", lat, lng);
						dataAnnotationNumber = this.dataAnnotationNumber++;
					}

					boolean isLoginRequired = false;
					if (adObject.has("loginrequired"))
						isLoginRequired = adObject.getInt("loginrequired") > 0;

					int level = 1;
					if (adObject.has("level"))
						level = adObject.getInt("level");
					int userLevel = 0;
					if (adObject.has("level"))
						userLevel = adObject.getInt("level");
					
					String imageHref = null;
					if (adObject.has("imagehref"))
					{
						imageHref = adObject.getString("imagehref");
						// This follows the same rule as the single-ad parser: relative paths are
						// prefixed with the host, and absolute URLs on the listed hosts are moved
						// to that host over https.
						if (!imageHref.startsWith("https://") && !imageHref.startsWith("http://"))
							imageHref = String.format("https://apiv2.adserver.example/%s", imageHref);
						else
						{
							imageHref = imageHref.replace("http://www.legacy-listings.example", "https://apiv2.adserver.example");
							imageHref = imageHref.replace("https://www.legacy-listings.example", "https://apiv2.adserver.example");
							imageHref = imageHref.replace("http://legacy-listings.example", "https://apiv2.adserver.example");
						}
					}

					int adwidth = -1;
					if (adObject.has("width"))
						adwidth = adObject.getInt("width");
					
					int adheight = -1;
					if (adObject.has("height"))
						adheight = adObject.getInt("height");

					String action = null;
					if (adObject.has("action"))
						action = adObject.getString("action");
					
					String actionURL = null;
					if (adObject.has("url"))
						actionURL = adObject.getString("url");
					
					ImprintADDeal entry = new ImprintADDeal(name, heading, phone, address, cityState, location, adid, adtypeid, headline, copyText, startdate, expirationdate, adwidth, adheight, imageHref, adtype, hasQR, bookName, lastModified, isSponsored, distance, level, isLoginRequired, userLevel, entID, headingID, bookID, lat, lng, dataAnnotationNumber, action, actionURL);
					mImprintADBannerList.add(entry);
		        }
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Posts the names of entries from aIndexFromWhere onward and attaches each returned coupon
	 * list to the matching entry. Entries before aIndexFromWhere are left untouched.
	 */
	public void modifyDealsImrpintList(ArrayList<Imprint> aResultArrayList, int aIndexFromWhere)
	{
		try
		{
			String data = "";
	        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
	        
	        // Join the encoded names of the entries for the deals search
	    	for (int i = aIndexFromWhere; i < aResultArrayList.size(); ++i)
	    	{
	    		Imprint aEntry = aResultArrayList.get(i);
	    		if (data.length() == 0)
	    			data = URLEncoder.encode(aEntry.getName(), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20");
	    		else
	    			data = String.format("%s;%s", data, URLEncoder.encode(aEntry.getName(), MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"));
	    	}
	    	data = String.format("names=%s", data);

			// Home coordinates are stored as millionths of a degree. For example, 37422000 / 1E6
			// gives 37.422000. Locale.US keeps '.' as the decimal separator whatever the device
			// locale is.
			String strUrl = String.format(Locale.US, "%s?action=get&adtypeid=2&pubid=%d&appid=%d&userid=%d&lat=%f&lng=%f&key=%s&n=100000", "https://apiv2.adserver.example/api/ads/index.php", MyGlobalApp.PUB_ID, MyGlobalApp.SEARCH_APP_ID, MyGlobalApp.mLoginGlobalUser.getUserID(), ((double)MyGlobalApp.mDefaultHomeLocationLatitudeE6 / 1E6), ((double)MyGlobalApp.mDefaultHomeLocationLongitudeE6 / 1E6), MyGlobalApp.mDealSearchKey);
	    	URL url = new URL(strUrl);
	    	HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

	        urlConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
	        urlConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
	        urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setRequestMethod("POST");
			// The body must be written and closed before getInputStream is called, because reading
			// the response completes the request.
			OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
			wr.write(data);
			wr.flush();
			wr.close();

	        String response = IP_Methods.convertStreamToString(urlConnection.getInputStream(), MyGlobalApp.ENCODING_CHARSET);
	        
			JSONObject jsonResult = new JSONObject(response);
			String status = jsonResult.getString("status");
			// Any status other than "success", in any case, leaves every entry untouched.
			if (status.equalsIgnoreCase("success"))
			{
				JSONArray jsonArray = jsonResult.getJSONArray("result");
				if (jsonArray.length() > 0)
				{
		    		for (int i = 0; i < jsonArray.length(); ++i)
		    		{
		    			// The server's result array is read by position. Result i belongs to the
		    			// entry at i + aIndexFromWhere, which matches the order in which names
		    			// were joined above. If the server returns more rows than names were sent,
		    			// get throws and the method stops at that row.
		    			Imprint entry = aResultArrayList.get(i + aIndexFromWhere);
		    			ImprintCouponList couponList = new ImprintCouponList();
		    			JSONArray localarray = jsonArray.getJSONArray(i);
		    			
		    			for (int iArray = 0; iArray < localarray.length(); ++iArray)
		    			{
		    				JSONObject jsonObject = localarray.getJSONObject(iArray);

		    				String name = jsonObject.getString("name").replaceAll("&nbsp;", "").trim();
		    				String heading = jsonObject.getString("heading").replaceAll("&nbsp;", "").trim();
		    				String phone = jsonObject.getString("phone");
		    				String headline = null;
		    				if (jsonObject.has("headline"))
		    					headline = jsonObject.getString("headline");
		    				String copyText = null;
		    				if (jsonObject.has("copytext"))
		    					copyText = jsonObject.getString("copytext");
		    				String startdate = jsonObject.getString("startdate");
		    				String expirationdate = jsonObject.getString("expirationdate");
		    				int dealid = -1;
		    				if (jsonObject.has("dealid"))
		    					dealid = jsonObject.getInt("dealid");
	
		    				int dealtypeid = -1;
		    				if (jsonObject.has("dealtypeid"))
		    					dealtypeid = jsonObject.getInt("dealtypeid");
		    				
		    				String dealtype = jsonObject.getString("dealtype");
	
		    				boolean hasQR = false;
		    				if (jsonObject.has("hasqr"))
		    					hasQR = jsonObject.getInt("hasqr") > 0;
	
		    				boolean isSponsored = false;
							if (jsonObject.has("sponsored"))
								isSponsored = jsonObject.getInt("sponsored") > 0;
	
		    				String searchcity = jsonObject.getString("searchcity");
		    				String lastModified = jsonObject.getString("lastmodified");

		    				double distance = -1;
		    				if (jsonObject.has("distance"))
		    					distance = jsonObject.getDouble("distance");

		    				String address = jsonObject.getString("address");

		    				String city = jsonObject.getString("city");
		    				String state = jsonObject.getString("state");
		    				
		    				// Concatenate city and state
		    				String cityState = city;
		    				if (cityState == null || cityState.length() == 0)
		    					cityState = state;
		    				else
		    				{
		    					if (state != null && state.length() > 0)
		    						cityState = String.format("%s %s", cityState, state);
		    				}

		    				String lat = jsonObject.getString("lat");
		    				String lng = jsonObject.getString("lng");

		    				String location = null;
		    				// lat and lng are used as the strings sent by the server, so the
		    				// location keeps the server's own formatting.
		    				if (distance >= 0 && lat != null && lng != null)
		    					location = String.format("%s,%s", lat, lng);

	    					boolean isLoginRequired = false;
	    					if (jsonObject.has("loginrequired"))
	    						isLoginRequired = jsonObject.getInt("loginrequired") > 0;

	    					int level = 1;
	    					if (jsonObject.has("level"))
	    						level = jsonObject.getInt("level");
	    					int userLevel = 0;
	    					if (jsonObject.has("level"))
	    						userLevel = jsonObject.getInt("level");

	    					ImprintCoupon couponEntry = new ImprintCoupon(name, heading, phone, address, cityState, location, dealid, dealtypeid, headline, copyText, startdate, expirationdate, 0.0, 0.0, "", dealtype, hasQR, searchcity, lastModified, isSponsored, distance, level, isLoginRequired, userLevel);
	    					couponList.add(couponEntry);
		    			}
		    			
		    			// hasCoupon is only ever set to true here, never cleared. The coupon list
		    			// is still replaced even when it is empty.
		    			if (couponList.size() > 0)
		    				entry.setHasCoupon(true);
		    			entry.setCouponList(couponList);
		    		}
		    	}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
