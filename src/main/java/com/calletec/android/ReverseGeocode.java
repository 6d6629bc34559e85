/*
 * Turns coordinates into short place labels, and place names into coordinates, by calling a JSON
 * geocoding web service and picking fields out of the reply. The two retrieveLocation overloads
 * read the first result's address_components and keep the last street number, route, locality,
 * first-level administrative area and country seen, then build a label whose shape depends on the
 * country code. The two getFromLocation overloads walk a Placemark array instead and fill up to
 * maxResult android.location.Address objects. The key, timeout and charset come from static fields
 * of MyGlobalApp. Network, JSON and encoding failures are caught, printed and turned into a null
 * result or a shorter list.
 */
package com.calletec.android;

import android.location.Address;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReverseGeocode {
	
	/**
	 * Reverse-geocodes lat/lon into "details~~place", where details is the street number and route
	 * joined by a space and place is the country-dependent label. It returns null if the
	 * connection cannot be opened, the results array is empty or parsing fails. Example:
	 * components 12, Main St, Springfield, IL and US give "12 Main St~~Springfield, IL".
	 */
	public static String retrieveLocation(double lat, double lon){
        // Locale.US keeps a dot as the decimal separator in %f, so coordinates appear as 40.712800
        // rather than 40,712800 under a comma locale; %f also rounds them to six decimal places.
        String url = String.format(Locale.US, "https://maps.googleapis.com/maps/api/geocode/json?latlng=%f,%f&sensor=false&key=%s", lat, lon, MyGlobalApp.mGeoLocationKey);
        URLConnection urlc = null;
    	try {
    		// openConnection only builds the connection object; the connection is made when
    		// getInputStream is called below, which is why the timeouts are set here first.
    		urlc = new URL(url).openConnection();
			urlc.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			urlc.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
    	} catch (MalformedURLException e) {
            e.printStackTrace();
    		return null;
        } catch (IOException e) {
            e.printStackTrace();
    		return null;
        }
    	
        StringBuilder response = new StringBuilder();
        BufferedReader reader = null;
        String line = null;
		try {
			// The reply is read as UTF-8, and a newline is appended after each line; the JSON
			// parse below then decides whether the text is usable.
			reader = new BufferedReader(new InputStreamReader(urlc.getInputStream(), "UTF-8"));
	        while((line = reader.readLine()) != null) {
	            response.append(line+"\n");
	        }
		} catch (IOException e1) {
			// read errors leave the response partial or empty
        } 
			
        String addr = null;
        // The parts start as empty strings rather than null, so String.format and the
        // equalsIgnoreCase checks below still work when a component type never appears.
        String addrStreetNumber = "";
        String addrStreet = "";
        String addrCity = "";
        String addrState = "";
        String addrCountryCode = "";
        String addrCountry = "";
        
    	try {
    		JSONObject response_jsonObject = new JSONObject(response.toString());
    		// A missing results key throws JSONException into the handler below; an empty array
    		// skips straight to the null return.
    		JSONArray jsonArray_results = response_jsonObject.getJSONArray("results");
    		if(jsonArray_results.length()>0) {
        		JSONObject jsonObject_addrresult = (JSONObject) jsonArray_results.get(0);
    			JSONArray jsonArray_addr_components = jsonObject_addrresult.getJSONArray("address_components");
    			// Every type of every component is checked, so a later component with the same
    			// type overwrites an earlier one; short_name is kept for all parts except the
    			// country, which keeps both long_name and the short code.
    			for(int i=0; i<jsonArray_addr_components.length(); i++){
    				JSONObject jsonObject_addr_component = (JSONObject) jsonArray_addr_components.get(i);
    				JSONArray jsonArray_types = jsonObject_addr_component.getJSONArray("types");
    				for(int j=0; j<jsonArray_types.length(); j++) {
    					String component_type = jsonArray_types.getString(j);
    					if(component_type.equalsIgnoreCase("street_number")) {
    						addrStreetNumber = jsonObject_addr_component.getString("short_name");
    					}
    					else if(component_type.equalsIgnoreCase("route")) {
    						addrStreet = jsonObject_addr_component.getString("short_name");
    					}
    					else if(component_type.equalsIgnoreCase("locality")) {
    						addrCity = jsonObject_addr_component.getString("short_name");
    					}
    					else if(component_type.equalsIgnoreCase("administrative_area_level_1")) {
    						addrState = jsonObject_addr_component.getString("short_name");
    					}
    					else if(component_type.equalsIgnoreCase("country")) {
    						addrCountry = jsonObject_addr_component.getString("long_name");
    						addrCountryCode = jsonObject_addr_component.getString("short_name");
    					}
    				}
    			}
            	// trim drops the joining space when one part is empty, e.g. no street number gives
            	// "Main St".
            	String addrDetails = String.format("%s %s", addrStreetNumber, addrStreet).trim();
    			// HT and GU use city plus country code, and US and CA use city plus state; both
    			// branches replace the listed characters in the city with a or n. Any other
    			// country uses the city, else the state, followed by the full country name, or
    			// else the country name alone, e.g. locality Paris in France gives "Paris,
    			// France".
    			if(addrCountryCode.equalsIgnoreCase("HT") || addrCountryCode.equalsIgnoreCase("GU")) { addrCity = addrCity.replaceAll("å", "a").replaceAll("ñ", "n").replaceAll("Ã¥", "a").replaceAll("Ã±", "n"); addr = String.format("%s, %s", addrCity, addrCountryCode);}
    			else if(addrCountryCode.equalsIgnoreCase("US") || addrCountryCode.equalsIgnoreCase("CA")) { 
    				addrCity = addrCity.replaceAll("å", "a").replaceAll("ñ", "n").replaceAll("Ã¥", "a").replaceAll("Ã±", "n"); 
    				addr = String.format("%s, %s", addrCity, addrState);
    				}
    			else if(addrCity!=null && addrCity.length()>0){
    				addr = String.format("%s, %s", addrCity, addrCountry);
    			}
    			else if(addrState!=null && addrState.length()>0){
    				addr = String.format("%s, %s", addrState, addrCountry);
    			}
    			else {
    				addr = addrCountry;
    			}
    			// Only outer whitespace is removed, so a US result with no locality still yields
    			// ", IL".
    			addr = addr.trim();
    			
    			// The ~~ marker lets a caller split the street details from the place label, and
    			// it is kept even when details is empty, e.g. "~~Springfield, IL".
    			return String.format("%s~~%s", addrDetails, addr).trim();
    		}
    	} catch (Exception e) {
    		// Missing keys and ClassCastException from the casts above end here, and the method
    		// returns null.
    		e.printStackTrace();
    	}
    	
		return null;
	}

	/**
	 * Forward-geocodes free text into a GeoLocation built from a label (same country rules as the
	 * coordinate overload) and the first result's geometry.location lat and lng. It returns null
	 * when encoding, connecting or parsing fails or there are no results.
	 */
	public static GeoLocation retrieveLocation(String address){
		String url = null;
		try {
			// URLEncoder emits + for spaces, so each + is rewritten to %20; a literal + in the
			// address was already encoded as %2B and is untouched. Example: "10 Main St" becomes
			// 10%20Main%20St.
			url = String.format("https://maps.googleapis.com/maps/api/geocode/json?address=%s&sensor=false&key=%s", URLEncoder.encode(address, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20"), MyGlobalApp.mGeoLocationKey);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		}

        URLConnection urlc = null;
    	try {
    		urlc = new URL(url).openConnection();
			urlc.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
			urlc.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
    	} catch (MalformedURLException e) {
            e.printStackTrace();
    		return null;
        } catch (IOException e) {
            e.printStackTrace();
    		return null;
        }
    	
        StringBuilder response = new StringBuilder();
        BufferedReader reader = null;
        String line = null;
		try {
			reader = new BufferedReader(new InputStreamReader(urlc.getInputStream(), "UTF-8"));
	        while((line = reader.readLine()) != null) {
	            response.append(line+"\n");
	        }
		} catch (IOException e1) {
			e1.printStackTrace();
        } 
		
		GeoLocation geoLocation = null;
		double lat = 0;
		double lng = 0;
        String addrStreetNumber = "";
        String addrStreet = "";
        String addrCity = "";
        String addrState = "";
        String addrCountryCode = "";
        String addrCountry = "";
				
    	try {
    		JSONObject response_jsonObject = new JSONObject(response.toString());
    		JSONArray jsonArray_results = response_jsonObject.getJSONArray("results");
    		if(jsonArray_results.length() > 0) {
        		JSONObject jsonObject_addrresult = (JSONObject) jsonArray_results.get(0);
        		JSONArray jsonArray_addr_components = jsonObject_addrresult.getJSONArray("address_components");
        		
        		// A result without geometry.location, lat or lng throws here, and the method
        		// returns null even if address_components was present.
        		JSONObject jsonObject_geometry = jsonObject_addrresult.getJSONObject("geometry");
        		JSONObject jsonObject_geometry_location = jsonObject_geometry.getJSONObject("location");
        		lat = jsonObject_geometry_location.getDouble("lat");
        		lng = jsonObject_geometry_location.getDouble("lng");
        				
    			for(int i=0; i<jsonArray_addr_components.length(); i++){
    				JSONObject jsonObject_addr_component = (JSONObject) jsonArray_addr_components.get(i);
    				JSONArray jsonArray_types = jsonObject_addr_component.getJSONArray("types");
    				for(int j=0; j<jsonArray_types.length(); j++) {
    					String component_type = jsonArray_types.getString(j);
    					if(component_type.equalsIgnoreCase("street_number")) {
    						addrStreetNumber = jsonObject_addr_component.getString("short_name");
    					}
    					else if(component_type.equalsIgnoreCase("route")) {
    						addrStreet = jsonObject_addr_component.getString("short_name");
    					}
    					else if(component_type.equalsIgnoreCase("locality")) {
    						addrCity = jsonObject_addr_component.getString("short_name");
    					}
    					else if(component_type.equalsIgnoreCase("administrative_area_level_1")) {
    						addrState = jsonObject_addr_component.getString("short_name");
    					}
    					else if(component_type.equalsIgnoreCase("country")) {
    						addrCountry = jsonObject_addr_component.getString("long_name");
    						addrCountryCode = jsonObject_addr_component.getString("short_name");
    					}
    				}
    			}
            	String addrDetails = String.format("%s %s", addrStreetNumber, addrStreet).trim();	//skip details
    			
            	String addrName = null;
    			
    			// Each branch trims its own label here, rather than trimming once afterwards as
    			// the coordinate overload does.
    			if(addrCountryCode.equalsIgnoreCase("HT") || addrCountryCode.equalsIgnoreCase("GU")) { addrCity = addrCity.replaceAll("å", "a").replaceAll("ñ", "n").replaceAll("Ã¥", "a").replaceAll("Ã±", "n"); addrName = String.format("%s, %s", addrCity, addrCountryCode).trim();}
    			else if(addrCountryCode.equalsIgnoreCase("US") || addrCountryCode.equalsIgnoreCase("CA")) { 
    				addrCity = addrCity.replaceAll("å", "a").replaceAll("ñ", "n").replaceAll("Ã¥", "a").replaceAll("Ã±", "n"); 
    				addrName = String.format("%s, %s", addrCity, addrState).trim();
    				}
    			else if(addrCity!=null && addrCity.length()>0){
    				addrName = String.format("%s, %s", addrCity, addrCountry).trim();
    			}
    			else if(addrState!=null && addrState.length()>0){
    				addrName = String.format("%s, %s", addrState, addrCountry).trim();
    			}
    			else {
    				addrName = addrCountry.trim();
    			}
    			
    			geoLocation = new GeoLocation(addrName, lat, lng);

    			return geoLocation;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
		// Reached only when results is empty or an exception was caught, so geoLocation is still
		// null.
		return geoLocation;
	}
	
	/**
	 * Parses a Placemark reply into up to maxResult Address objects in the default locale. A reply
	 * that is not JSON or has no Placemark array gives an empty list, and a placemark missing a
	 * required field is left out, so the list can be shorter than maxResult even when more
	 * placemarks exist.
	 */
	public static List<Address> getFromLocation(double lat, double lng, int maxResult) 
	{ 
		// String concatenation uses Double.toString, which ignores the locale, e.g.
		// 40.7128,-74.006.
		String address = "http://maps.google.com/maps/geo?q=" + lat + "," + lng + "&output=json&sensor=false"; 
	    String ret = ""; 
	    List<Address> retList = new ArrayList<Address>();

		HttpClient client = new DefaultHttpClient(); 

	    HttpGet request = new HttpGet(address); 
	    HttpResponse response; 
	    try 
	    { 
	        response = client.execute(request); 
	        HttpEntity entity = response.getEntity(); 
	        BufferedReader in = null; 
	        String line; 
			in = new BufferedReader(new InputStreamReader(entity.getContent())); 
	         
	        // Lines are joined with no separator. An IOException leaves ret as whatever was read,
	        // possibly empty, and the Placemark lookup then returns an empty list.
	        while ((line = in.readLine()) != null) 
	            ret += line;
	    } 
	    catch (IOException e)
	    { 
	        e.printStackTrace(); 
	    } 

	    JSONArray jsonPlacemarks; 
	     
	    try 
	    { 
	        // Get the "Placemark" array 
	        jsonPlacemarks = new JSONObject(ret).getJSONArray("Placemark"); 
	    } 
	    catch (JSONException e) 
	    { 
	        return retList; 
	    } 
	     
	    // The loop stops at the smaller of the placemark count and maxResult; zero or a negative
	    // value gives an empty list.
	    for (int i=0; i < jsonPlacemarks.length() && i < maxResult; i++) 
	    { 
	        Address tempAddress = new Address(Locale.getDefault()); 
	        try 
	        { 
	            JSONObject jsonPlacemark = jsonPlacemarks.getJSONObject(i); 
	             
	            String line0 = jsonPlacemark.getString("address"); 
	            String[] addressLines = null; 
	            if (line0.contains(",")) 
	            { 
	                addressLines = line0.split(","); 
	                tempAddress.setAddressLine(0, addressLines[0]); 
	            } 
	            else 
	                tempAddress.setAddressLine(0, line0); 
	             
	            JSONObject jsonXY = jsonPlacemark.getJSONObject("Point"); 
	            JSONArray xyArray = jsonXY.getJSONArray("coordinates"); 
	            // The coordinates array is longitude first, so index 1 is the latitude; with fewer
	            // than two entries, neither value is set.
	            if (xyArray.length() > 1) 
	            { 
	                tempAddress.setLatitude(xyArray.getDouble(1)); 
	                tempAddress.setLongitude(xyArray.getDouble(0)); 
	            } 
	             
	            JSONObject jsonAddressDetails = jsonPlacemark.getJSONObject("AddressDetails"); 
	            JSONObject jsonCountry = jsonAddressDetails.getJSONObject("Country"); 
	             
	            tempAddress.setCountryName(jsonCountry.getString("CountryName")); 
	            tempAddress.setCountryCode(jsonCountry.getString("CountryNameCode")); 
	             
	            // When SubAdministrativeArea exists, tempJson moves down into it, so Locality is
	            // then looked up under the sub-area and not under the area.
	            JSONObject tempJson = jsonCountry.getJSONObject("AdministrativeArea"); 
	            tempAddress.setAdminArea(tempJson.getString("AdministrativeAreaName")); 
	             
	            if (tempJson.has("SubAdministrativeArea")) 
	            { 
	                tempJson = tempJson.getJSONObject("SubAdministrativeArea"); 
	                tempAddress.setSubAdminArea(tempJson.getString("SubAdministrativeAreaName")); 
	            } 
	             
	            // Locality and its PostalCode are required, and a missing one drops the placemark;
	            // Thoroughfare is optional.
	            tempJson = tempJson.getJSONObject("Locality"); 
	            tempAddress.setLocality(tempJson.getString("LocalityName")); 
	            tempAddress.setPostalCode(tempJson.getJSONObject("PostalCode").getString("PostalCodeNumber")); 
	             
	            if (tempJson.has("Thoroughfare")) 
	                tempAddress.setThoroughfare(tempJson.getJSONObject("Thoroughfare").getString("ThoroughfareName")); 
	        } 
	        catch (JSONException e) 
	        { 
	            // skip placemarks that lack any of the expected fields 
	            e.printStackTrace(); 
	            continue; 
	        } 
	        retList.add(tempAddress); 
	    } 
	     
	    return retList; 
	}
	 
	/**
	 * Queries by place name but parses the same way as the coordinate overload. The URL is built
	 * inside the try, so an encoding failure is caught as an IOException, and with ret still empty
	 * the method returns an empty list.
	 */
	public static List<Address> getFromLocation(String locationName, int maxResult) { 
		String address;
	    String ret = ""; 
	    List<Address> retList = new ArrayList<Address>();

		HttpClient client = new DefaultHttpClient(); 

	    try 
	    { 
	    	// Spaces are sent as %20 rather than the + that URLEncoder produces.
	    	address = String.format("http://maps.google.com/maps/geo?q=%s&output=json&sensor=false", URLEncoder.encode(locationName, MyGlobalApp.ENCODING_CHARSET).replaceAll("\\+", "%20")); 

			HttpGet request = new HttpGet(address); 
		    HttpResponse response; 
	        response = client.execute(request); 
	        HttpEntity entity = response.getEntity(); 
	        BufferedReader in = null; 
	        String line; 
			in = new BufferedReader(new InputStreamReader(entity.getContent())); 
	         
	        while ((line = in.readLine()) != null) 
	            ret += line;
	    } 
	    catch (IOException e)
	    { 
	        e.printStackTrace(); 
	    } 
	     
	    JSONArray jsonPlacemarks; 
	     
	    try { 
	        // Get the "Placemark" array 
	        jsonPlacemarks = new JSONObject(ret).getJSONArray("Placemark"); 
	    } 
	    catch (JSONException e) 
	    { 
	        return retList; 
	    } 
	     
	    // The fields are read exactly as in the coordinate overload, with the same required and
	    // optional keys.
	    for (int i=0; i < jsonPlacemarks.length() && i < maxResult; i++) 
	    { 
	        Address tempAddress = new Address(Locale.getDefault()); 
	        try { 
	            JSONObject jsonPlacemark = jsonPlacemarks.getJSONObject(i); 
	             
	            String line0 = jsonPlacemark.getString("address"); 
	            String[] addressLines = null; 
	            if (line0.contains(",")) { 
	                addressLines = line0.split(","); 
	                tempAddress.setAddressLine(0, addressLines[0]); 
	            } 
	            else 
	                tempAddress.setAddressLine(0, line0); 
	             
	            JSONObject jsonXY = jsonPlacemark.getJSONObject("Point"); 
	            JSONArray xyArray = jsonXY.getJSONArray("coordinates"); 
	            if (xyArray.length() > 1) { 
	                tempAddress.setLatitude(xyArray.getDouble(1)); 
	                tempAddress.setLongitude(xyArray.getDouble(0)); 
	            } 
	             
	            JSONObject jsonAddressDetails = jsonPlacemark.getJSONObject("AddressDetails"); 
	            JSONObject jsonCountry = jsonAddressDetails.getJSONObject("Country"); 
	             
	            tempAddress.setCountryName(jsonCountry.getString("CountryName")); 
	            tempAddress.setCountryCode(jsonCountry.getString("CountryNameCode")); 
	             
	            JSONObject tempJson = jsonCountry.getJSONObject("AdministrativeArea"); 
	            tempAddress.setAdminArea(tempJson.getString("AdministrativeAreaName")); 
	             
	            if (tempJson.has("SubAdministrativeArea")) { 
	                tempJson = tempJson.getJSONObject("SubAdministrativeArea"); 
	                tempAddress.setSubAdminArea(tempJson.getString("SubAdministrativeAreaName")); 
	            } 
	             
	            tempJson = tempJson.getJSONObject("Locality"); 
	            tempAddress.setLocality(tempJson.getString("LocalityName")); 
	            tempAddress.setPostalCode(tempJson.getJSONObject("PostalCode").getString("PostalCodeNumber")); 
	             
	            if (tempJson.has("Thoroughfare")) 
	                tempAddress.setThoroughfare(tempJson.getJSONObject("Thoroughfare").getString("ThoroughfareName")); 
	        } 
	        catch (JSONException e) 
	        { 
	            // skip placemarks that lack any of the expected fields 
	            e.printStackTrace(); 
	            continue; 
	        } 
	        retList.add(tempAddress); 
	    } 
	     
	    return retList; 
	}
}
