/*
 * Handles location updates that Google Play services delivers as broadcast Intents. Each usable
 * fix refreshes a home location kept in MyGlobalApp and, when polling rules allow, starts an
 * IxsaTro ad load around that point. A fix is dropped when its accuracy radius is above the app's
 * coarse limit. Otherwise notification display is set from the permission flag, and only when
 * IxsaTro.hasScreenSet() is true does the code compare, store and possibly load. All state shared
 * with the rest of the app sits in static MyGlobalApp fields, including the time of the last load.
 */
package com.calletec.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationResult;

import ixsatro.IxsaTro;

public class LocationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (!LocationResult.hasResult(intent))
		{
			return;
		}
		LocationResult locationResult = LocationResult.extractResult(intent);
		Location location = locationResult.getLastLocation();

		if (location != null)
		{
			// getAccuracy is a radius in meters, so a larger value means a less precise fix.
			if (location.getAccuracy() > MyGlobalApp.locationMaxCoarseAccuracy) {
				return;
			}
			// The cast truncates toward zero: 40.7128 becomes 40712800 and -73.9351234 becomes
			// -73935123.
			int JLatitudeE6 = (int)(location.getLatitude()*1000000.0);
			int JLongtitudeE6 = (int)(location.getLongitude()*1000000.0);

			MyGlobalApp.mHasShownNoLocationAlert = false;
			int[] channels = {3, 13, 2};
			IxsaTro searchAds = new IxsaTro(channels, MyGlobalApp.PUB_ID, MyGlobalApp.SEARCH_APP_ID, MyGlobalApp.mDealSearchKey,
					location.getLatitude(), location.getLongitude(), MyGlobalApp.dealssearchradius,
					MyGlobalApp.SETTING_BANNER_DISPLAY_TIME_LIMIT, MyGlobalApp.SETTING_BANNER_MAPVIEW_POSITION);
			if(!MyGlobalApp.mHasNotificationPermission)
			{
				IxsaTro.setDoShowNotifications(false);
			}
			else
				IxsaTro.setDoShowNotifications(true);


			if (IxsaTro.hasScreenSet())
			{
				Log.e("Location Receiver Location :", "BackgroundLocationService" + location);
				long   currentTime = System.currentTimeMillis();

				boolean isNearHome = false;
				// The first fix only marks a home as known and leaves isNearHome false. Later
				// fixes are measured against the previous stored fix, which is overwritten just
				// below.
				if(MyGlobalApp.mRetriveHomeLovcationBefore)
				{
					double fDistance=  IP_Methods.calculateDistance(location.getLatitude(), location.getLongitude(),
							(double)MyGlobalApp.mDefaultHomeLocationLatitudeE6/1E6, (double)MyGlobalApp.mDefaultHomeLocationLongitudeE6/1E6, 1.0);
					if ( fDistance < MyGlobalApp.dealsdistanceminthreshold )
						isNearHome = true;
				}
				else
					MyGlobalApp.mRetriveHomeLovcationBefore=true;

				MyGlobalApp.mDefaultHomeLocationLatitudeE6 =JLatitudeE6;
				MyGlobalApp.mDefaultHomeLocationLongitudeE6=JLongtitudeE6;
				MyGlobalApp.setCurrentHomeLocation();
				MyGlobalApp.mCurrentDefaultBestLocation=location;

				if (location.getSpeed() > MyGlobalApp.dealsspeedmaxthreshold) {
					// moving too fast; no ads for now.
					return;
				}

				if (MyGlobalApp.dealssearchradius<0)
					return;


				// The delay is in minutes and is capped by dealrefreshfrequency. For example, a
				// max delay of 30 and a frequency of 15 give 15 minutes, which the multiply turns
				// into 900000 ms.
				int ndelay=0;
				if (isNearHome)
					ndelay = Math.min(MyGlobalApp.dealspollingmaxdelay, MyGlobalApp.dealrefreshfrequency);
				else
					ndelay = Math.min(MyGlobalApp.dealspollingmindelay, MyGlobalApp.dealrefreshfrequency);

				ndelay*=60*1000;
				if ( (MyGlobalApp.NOTIFICATION_LAST_DATE + ndelay ) <= currentTime )
				{
					MyGlobalApp.NOTIFICATION_LAST_DATE	= currentTime;
					searchAds.loadAds();
				}
			}


		}
	}
}
