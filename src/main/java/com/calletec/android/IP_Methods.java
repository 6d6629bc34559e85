/*
 * Static helpers for the app: HTTP GET calls that parse JSON replies (short-link expansion,
 * location and keyword lists, a per-city check), a stream reader all of them use, city lookups by
 * coordinates or by name, and geometry, list-sizing, text-wrapping and device checks. Each network
 * helper opens its own connection, applies MyGlobalApp's timeout to both connect and read, and
 * reads the body through convertStreamToString. Failures are caught and turned into a fallback
 * result rather than thrown. No method keeps state between calls.
 */
package com.calletec.android;

import android.content.Context;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class IP_Methods {
  public static String getURLShorteningServiceData(String shorteningURL) {
    String longURL = shorteningURL;
    HttpURLConnection conn = null;
    try
    {
      // The request goes to the short URL with ".json" appended, and the reply must be a JSON
      // array.
      URL url = new URL(shorteningURL + ".json");
      conn = (HttpURLConnection)url.openConnection();
      conn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
      conn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
      conn.setRequestMethod("GET");
      conn.connect();
      // The charset is fixed here. It is not taken from the response headers.
      String text = convertStreamToString(conn.getInputStream(), "ISO-8859-1");
      String output = text;
      JSONArray jsonArray = new JSONArray(output);
      JSONObject jsonObj = null;
      jsonObj = jsonArray.getJSONObject(0);
      // Only the "destination" field of the first array element is read.
      longURL = jsonObj.getString("destination");
      longURL = longURL.replaceAll("&nbsp;", " ").trim();
      int urlLen = longURL.length();
      // If the destination is blank after the "&nbsp;" replacement and trimming, the input URL is
      // returned. Any exception also leaves longURL as the input, so callers always get a usable
      // string.
      if (urlLen == 0) {
        longURL = shorteningURL;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return longURL;
  }

  /**
   * Expects a JSON array of inner arrays shaped [title, lat, lng], each turned into a GeoLocation.
   */
  public static ArrayList<GeoLocation> getResponseLocationData(String url, String encoding)
  {
    ArrayList<GeoLocation> responseLocArray = new ArrayList<GeoLocation>();
    ArrayList<GeoLocation> resultArray = null;
    HttpURLConnection conn = null;
    try {
      URL uUrl = new URL(url);
      conn = (HttpURLConnection)uUrl.openConnection();
      conn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
      conn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
      conn.setRequestMethod("GET");
      conn.connect();
      String text = convertStreamToString(conn.getInputStream(), encoding);
      JSONArray jsonArr = new JSONArray(text);

      // The list is created only after the body parses as an array. A failure before this point
      // gives an empty list, while a bad inner entry keeps the entries parsed before it.
      resultArray = new ArrayList<GeoLocation>();
      for (int i = 0; i < jsonArr.length(); i++) {
        JSONArray jsonArrSub = jsonArr.getJSONArray(i);
        GeoLocation geoLoc = new GeoLocation(jsonArrSub.getString(0), jsonArrSub.getDouble(1), jsonArrSub.getDouble(2));
        resultArray.add(geoLoc);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (resultArray != null) {
      responseLocArray = resultArray;
    }
    return responseLocArray;
  }

  /**
   * Returns the string elements of a top-level JSON array. Items go straight into the result, so a
   * failure partway returns the items read so far, and an early failure returns an empty list.
   */
  public static ArrayList<String> getResponseKeywordData(String url, String encoding)
  {
    ArrayList<String> responseLocArray = new ArrayList<String>();
    HttpURLConnection conn = null;
    try {
      URL uUrl = new URL(url);
      conn = (HttpURLConnection)uUrl.openConnection();
      conn.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
      conn.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
      conn.setRequestMethod("GET");
      conn.connect();
      String text = convertStreamToString(conn.getInputStream(), encoding);
      JSONArray jsonArr = new JSONArray(text);

      for (int i = 0; i < jsonArr.length(); i++) {
        responseLocArray.add(jsonArr.getString(i));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return responseLocArray;
  }

  /**
   * Reads the whole stream as text in the given charset. An unsupported charset or read error is
   * logged and returns what was read so far, possibly "".
   */
  public static String convertStreamToString(InputStream isUrl, String charset) {
    StringBuilder sb = new StringBuilder();
    String line = null;
    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(isUrl, charset));

      while ((line = reader.readLine()) != null) {
        // Each line gets "\n" appended. CRLF endings therefore come out as "\n", and the result
        // ends with a newline whenever any line was read.
        sb.append(line + "\n");
      }
    } catch (Exception e) {
      Log.e("Error=====", e.toString());
      e.printStackTrace();
    } catch (OutOfMemoryError outOfMemErr) {
      // On OutOfMemoryError the partial text is still returned after asking for a collection.
      System.gc();
    } finally {
      try {
        // The stream is always closed here, even on error, so callers need not close it. Close
        // failures are ignored.
        isUrl.close();
      } catch (IOException e) {
      }
    }
    return sb.toString();
  }

  /**
   * Resolves coordinates to "City, ST" text. It tries the bounding-box shortcut, then
   * ReverseGeocode.retrieveLocation, then the platform Geocoder (falling back to ReverseGeocode on
   * IOException), then the server callback. Returns null when every source fails.
   */
  public static String findCityAddress(double lat, double lng, Context context, String hintCountryCode, String serverAddress, String gp)
  {
    // Fixed answer for coordinates inside The Woodlands, TX bounding box
    if ((lat >= 30.1093D) && (lat <= 30.2337D) && (lng >= -95.5975D) && (lng <= -95.4355D)) {
      return "The Woodlands, TX";
    }
    String address = null;
    address = ReverseGeocode.retrieveLocation(lat, lng);
    if (address != null) {
      return address;
    }
    List<Address> foundAdresses = new ArrayList<Address>();
    try
    {
      Geocoder geocoder = new Geocoder(context, Locale.getDefault());
      try {
        foundAdresses = geocoder.getFromLocation(lat, lng, 1);
      } catch (IOException ex) {
        foundAdresses = ReverseGeocode.getFromLocation(lat, lng, 1);
      }
      // Runs up to four more lookups, each only while the list is still empty, so at most five
      // attempts happen in total.
      int i = 0;
      while (i < 4)
      {
        if (foundAdresses.isEmpty()) {
          try
          {
            foundAdresses = geocoder.getFromLocation(lat, lng, 1);
          } catch (IOException ex) {
            foundAdresses = ReverseGeocode.getFromLocation(lat, lng, 1);
          }
        }
        i++;
      }
      if (foundAdresses.isEmpty()) {
        // Coordinates are sent as integer micro-degrees, truncated toward zero. For example, lat
        // 29.5 becomes y=29500000 and lng -95.25 becomes x=-95250000.
        String callbackURL = String.format(Locale.US, "%s/callback?gp=%s&pa=latlong&y=%d&x=%d&s=-20", new Object[] { 
          serverAddress, gp, Integer.valueOf((int)(lat * 1000000.0D)), Integer.valueOf((int)(lng * 1000000.0D)) });
        HttpURLConnection urlConnection = null;
        try {
          URL url = new URL(callbackURL);
          urlConnection = (HttpURLConnection)url.openConnection();
          urlConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
          urlConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
          urlConnection.setRequestMethod("GET");
          urlConnection.connect();
          String text = convertStreamToString(urlConnection.getInputStream(), "ISO-8859-1");
          JSONObject json = new JSONObject(text);
          JSONArray jArray = json.getJSONArray("city");
          // Only the first entry of the "city" array is used. An empty array leaves the result
          // null.
          if (jArray.length() > 0)
            address = jArray.getString(0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        Address retrievedAddress = foundAdresses.get(0);
        String countryCode = retrievedAddress.getCountryCode();
        if (countryCode != null) {
          // Results outside US, CA and hintCountryCode are dropped, and null is returned.
          if ((countryCode.equalsIgnoreCase("US")) || (countryCode.equalsIgnoreCase("CA")) || (countryCode.equalsIgnoreCase(hintCountryCode)))
          {
            String addrName = null;
            String cityName = null;

            // The first address line is used only when the address has at least two lines (max
            // index above 0).
            if (retrievedAddress.getMaxAddressLineIndex() > 0) {
              addrName = retrievedAddress.getAddressLine(0);
            }

            cityName = retrievedAddress.getLocality();
            if (cityName == null) {
              return null;
            }

            // The AU check passes only when hintCountryCode is "AU", because the country filter
            // above admits nothing else outside US and CA.
            boolean isGoldCoast = (countryCode.equalsIgnoreCase("AU")) && (cityName.equalsIgnoreCase("gold coast south")) ? true : (countryCode.equalsIgnoreCase("AU")) && (cityName.equalsIgnoreCase("gold coast north")) ? true : false;

            if (isGoldCoast) {
              cityName = "Gold Coast";
            }

            if (addrName != null) {
              // The street part is joined to the city with "~~". For example, line "1 Main St",
              // locality "Springfield" and admin area "IL" give "1 Main St~~Springfield, IL".
              cityName = addrName + "~~" + cityName;
            }

            String stateName = retrievedAddress.getAdminArea();

            if (stateName != null) {
              // Admin areas of three characters or fewer are used as they are. Longer names are
              // replaced by their STATE_DICTIONARY value if one exists, and otherwise kept.
              if (stateName.length() > 3) {
                String cnvtedStateName = IP_Constants.STATE_DICTIONARY.get(stateName);
                if (cnvtedStateName != null) {
                  stateName = cnvtedStateName;
                }
              }
              cityName = cityName + ", " + stateName;
            }
            address = cityName;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return address;
  }

  /**
   * Forward-geocodes a city name to a GeoLocation titled "City, ST", using the same source chain
   * and retry loop as findCityAddress.
   */
  public static GeoLocation findCityGeoLocation(String hintCityName, Context context, String hintCountryCode)
  {
    GeoLocation resultGeoLoc = null;
    resultGeoLoc = ReverseGeocode.retrieveLocation(hintCityName);
    if (resultGeoLoc != null) {
      return resultGeoLoc;
    }
    List<Address> foundAdresses = new ArrayList<Address>();
    try
    {
      Geocoder geocoder = new Geocoder(context, Locale.getDefault());
      try {
        foundAdresses = geocoder.getFromLocationName(hintCityName, 1);
      } catch (IOException ex) {
        foundAdresses = ReverseGeocode.getFromLocation(hintCityName, 1);
      }
      int i = 0;
      while (i < 4)
      {
        if (foundAdresses.isEmpty()) {
          try {
            foundAdresses = geocoder.getFromLocationName(hintCityName, 1);
          } catch (IOException ex) {
            foundAdresses = ReverseGeocode.getFromLocation(hintCityName, 1);
          }
        }
        i++;
      }
      if (foundAdresses.isEmpty()) {
        return null;
      }
      Address retrievedAddress = foundAdresses.get(0);
      String countryCode = retrievedAddress.getCountryCode();

      if (countryCode == null) {
        return null;
      }
      // A null country code or one outside US, CA and hintCountryCode returns null.
      if ((!countryCode.equalsIgnoreCase("US")) && (!countryCode.equalsIgnoreCase("CA")) && (!countryCode.equalsIgnoreCase(hintCountryCode)))
      {
        return null;
      }

      String cityName = retrievedAddress.getLocality();
      if (cityName == null) {
        return null;
      }
      String shrinkedCityOnly = cityName;
      String shrinkedHintCityOnly = hintCityName;
      // Matches are rejected unless the hint contains the found locality, ignoring case. For
      // example, hint "Austin, TX" accepts locality "Austin" but rejects "Round Rock".
      if (!shrinkedHintCityOnly.toLowerCase(Locale.getDefault()).contains(shrinkedCityOnly.toLowerCase(Locale.getDefault()))) {
        return null;
      }
      String stateName = retrievedAddress.getAdminArea();

      if (stateName != null) {
        if (stateName.length() > 3) {
          String cnvtedStateName = IP_Constants.STATE_DICTIONARY.get(stateName);
          if (cnvtedStateName != null) {
            stateName = cnvtedStateName;
          }
        }
        cityName = cityName + ", " + stateName;
      }

      resultGeoLoc = new GeoLocation();
      resultGeoLoc.setTitle(cityName);
      resultGeoLoc.setLat(retrievedAddress.getLatitude());
      resultGeoLoc.setLng(retrievedAddress.getLongitude());
    }
    catch (Exception e)
    {
    }
    // Exceptions are swallowed, so callers see null unless a GeoLocation was built.
    return resultGeoLoc;
  }

  /**
   * Returns true if strName contains any STATE_DICTIONARY key in lowercase. strName itself is not
   * lowercased, so callers must pass lowercase text to match.
   */
  public static boolean isStateNameInside(String strName) {
    Enumeration<String> stateNames = IP_Constants.STATE_DICTIONARY.keys();
    while (stateNames.hasMoreElements()) {
      String stateName = stateNames.nextElement();
      if (strName.indexOf(stateName.toLowerCase(Locale.getDefault())) > -1) {
        return true;
      }
    }
    return false;
  }

  public static double calculateDistance(double lat1, double lng1, double lat2, double lng2, double statuteMilesUnit)
  {
    double resultDistance = 0.0D;
    // Uses a flat-earth approximation. The longitude difference is scaled by cos(lat2), the result
    // is combined with the latitude difference by Pythagoras, and degrees are multiplied by 69.172
    // miles. For example, a 1° longitude gap at the equator gives 69.172. Intermediate values pass
    // through float.
    resultDistance = Math.sqrt((float)((lat2 - lat1) * (lat2 - lat1) + (lng2 - lng1) * Math.cos((float)(lat2 * 3.141592653589793D / 180.0D)) * ((lng2 - lng1) * Math.cos((float)(lat2 * 3.141592653589793D / 180.0D))))) * 69.172D;

    // statuteMilesUnit converts the result out of miles. A value of 1.0 keeps miles.
    resultDistance *= statuteMilesUnit;
    return resultDistance;
  }

  /**
   * Sizes the ListView to show every row at once by measuring each adapter view. With no adapter,
   * the height becomes 0.
   */
  public static void setListViewHeightBasedOnChildren(ListView listView) {
    ListAdapter adapter = listView.getAdapter();
    if (adapter == null) {
      ViewGroup.LayoutParams params = listView.getLayoutParams();
      params.height = 0;
      listView.setLayoutParams(params);
      return;
    }
    int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
    // Each row is measured with the list's current width as an upper bound and an unspecified
    // height, so the list needs a width before this is called.
    int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
    for (int i = 0; i < adapter.getCount(); i++) {
      View listItem = adapter.getView(i, null, listView);
      listItem.measure(desiredWidth, 0);
      totalHeight += listItem.getMeasuredHeight();
    }

    ViewGroup.LayoutParams params = listView.getLayoutParams();
    // Adds one divider between each pair of rows. For example, three 40px rows with 8px total
    // padding and a 1px divider give 130px.
    params.height = (totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1));
    listView.setLayoutParams(params);
  }

  public static int getResId(Context context, String type, String variableName) {
    // Looks up a resource by name and type in the app's own package. The platform returns 0 when
    // no such resource exists.
    return context.getResources().getIdentifier(variableName, type, context.getPackageName());
  }

  // Encodes a numeric id into a base-62 hash string using a scrambled alphabet
  public static String getHashId(String encodedId) {
    String alphabet = "Nr8fH3buMVoQAqemk1CcXzOI6Upw5GB9LxhWtPgTa2FiRlJ4dnZvDEs7YjK0yS";
    String nHashId = "";
    int j = 0;

    // A non-numeric id throws NumberFormatException, and zero or a negative id gives an empty
    // string.
    int i = Integer.valueOf(encodedId).intValue();
    while (i > 0) {
      // j carries state from earlier digits, so equal digits can map to different characters. For
      // example, id 63 picks position 1, then position 14, giving two characters.
      int pos = (i + j) % 62;
      char currAlphaCh = alphabet.charAt(pos);

      nHashId = String.format("%s%c", new Object[] { nHashId, Character.valueOf(currAlphaCh) });

      j = (j * j + i % 62 * 13) % 62;
      // Integer division already truncates, so Math.floor leaves i / 62 unchanged.
      i = (int)Math.floor(i / 62);
    }
    return nHashId;
  }

  public static boolean isTablet(Context context) {
    // Masks the screen-size bits and treats large (3) or extra-large (4) screens as tablets.
    return (context.getResources().getConfiguration().screenLayout & 0xF) >= 3;
  }

  public static boolean hasFrontCamera(Context context)
  {
    boolean result = false;
    if (context.getPackageManager().hasSystemFeature("android.hardware.camera"))
      result = true;
    return result;
  }

  public static boolean hasCityWhitePages(final String cityStateStr, final String serverAddress, final String gp, final String encoding)
  {
    boolean hasWP = false;
    // A fixed start location disables the check and returns false with no request.
    if (MyGlobalApp.START_SEARCH_LOCATION.equalsIgnoreCase("GuamFoodie")) {
      return false;
    }
    HttpURLConnection urlConnection = null;
    try
    {
      // URLEncoder produces "+" for spaces, which is rewritten to "%20" for the query string.
      String strUrl = String.format(Locale.getDefault(), "%s/callback?gp=%s&pa=%s&s=-20", new Object[] { serverAddress, gp, URLEncoder.encode(cityStateStr, encoding).replaceAll("\\+", "%20") });
      URL url = new URL(strUrl);
      urlConnection = (HttpURLConnection)url.openConnection();
      urlConnection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
      urlConnection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
      urlConnection.setRequestMethod("GET");
      urlConnection.connect();

      String text = convertStreamToString(urlConnection.getInputStream(), encoding);
      JSONObject json = new JSONObject(text);
      // A non-null "notfound" means no result.
      if (!json.isNull("notfound")) {
        return false;
      }
      // Pages count as present when "nowhite" is missing, null or 0. Any exception leaves the
      // result false.
      if ((!json.has("nowhite")) || (json.isNull("nowhite")) || (json.getInt("nowhite") == 0))
      {
        hasWP = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return hasWP;
  }

  public static boolean isLocationEnabled(Context context)
  {
    // From API 19 on, location is on when location_mode is anything but 0 (off). Older releases
    // check that some provider is allowed.
    if (Build.VERSION.SDK_INT >= 19) {
      try {
        return Settings.Secure.getInt(context.getContentResolver(), "location_mode") != 0;
      } catch (Settings.SettingNotFoundException e) {
        e.printStackTrace();
        return false;
      }
    }
    String locationProviders = Settings.Secure.getString(context.getContentResolver(), "location_providers_allowed");
    return !TextUtils.isEmpty(locationProviders);
  }

  /**
   * Shrinks the substring end until the text from start fits renderWidth, and returns the
   * character count. The result is 0 if even one character overflows.
   */
  public static int getCharacterNumbersWithinWidth(String str, int start, float renderWidth, Paint mPaint)
  {
    int end = str.length();
    float textWidth = mPaint.measureText(str, start, end);
    while (textWidth > renderWidth) {
      end--;
      textWidth = mPaint.measureText(str, start, end);
    }
    return end - start;
  }

  /**
   * Word-wraps str into lines narrower than renderWidth, using a single space between words. Words
   * too wide on their own are first cut into character chunks.
   */
  public static List<String> splitWordsIntoStringsThatFit(String str, float renderWidth, Paint mPaint) {
    ArrayList<String> outputStrings = new ArrayList<String>();
    ArrayList<String> subwordStrings = new ArrayList<String>();

    // Splitting on single whitespace characters turns repeated spaces into empty words, which are
    // joined back as extra spaces.
    String[] words = str.split("\\s");
    for (String word : words) {
      if (mPaint.measureText(word) < renderWidth) {
        processFitChunk(renderWidth, mPaint, outputStrings, subwordStrings, word);
      }
      else {
        List<String> subwords = splitIntoStringsThatFit(word, renderWidth, mPaint);
        for (String subword : subwords) {
          processFitChunk(renderWidth, mPaint, outputStrings, subwordStrings, subword);
        }
      }
    }
    // Flushes the last line still being built.
    if (!subwordStrings.isEmpty()) {
      outputStrings.add(TextUtils.join(" ", subwordStrings));
    }
    return outputStrings;
  }

  /**
   * Cuts str into pieces each narrower than renderWidth. Empty or already-fitting text returns as
   * a single element.
   */
  private static List<String> splitIntoStringsThatFit(String str, float renderWidth, Paint mPaint)
  {
    if ((TextUtils.isEmpty(str)) || (mPaint.measureText(str) <= renderWidth)) {
      return Arrays.asList(new String[] { str });
    }

    ArrayList<String> result = new ArrayList<String>();

    int start = 0;
    int end = 1;
    for (; end <= str.length(); end++) {
      float width = mPaint.measureText(str.substring(start, end));
      // When adding a character reaches the width, the piece up to the previous character is
      // emitted, and the next piece starts at that character. For example, "abcde" at 10px per
      // character with width 25 gives "ab", "cd", "e".
      if (width >= renderWidth) {
        result.add(str.substring(start, end - 1));
        start = end - 1;
      }
      // The remaining tail is added once the last character has been measured.
      if (end == str.length()) {
        result.add(str.substring(start, end));
      }
    }
    return result;
  }

  /**
   * Appends a chunk to the line being built in subwordStrings. Once the joined line would no
   * longer be narrower than renderWidth, the chunk is taken back off, the line is moved to
   * outputStrings, and a new line starts with that chunk.
   */
  private static void processFitChunk(float renderWidth, Paint mPaint, ArrayList<String> outputStrings, ArrayList<String> subwordStrings, String subword)
  {
    subwordStrings.add(subword);
    if (mPaint.measureText(TextUtils.join(" ", subwordStrings)) < renderWidth)
      return;
    subwordStrings.remove(subwordStrings.size() - 1);
    outputStrings.add(TextUtils.join(" ", subwordStrings));
    subwordStrings.clear();
    subwordStrings.add(subword);
  }
}
