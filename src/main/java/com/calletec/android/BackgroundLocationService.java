/*
 * Tracks device location in the background by connecting a Google Play services client and asking
 * the fused location provider to send position updates, through a PendingIntent, to
 * LocationReceiver broadcasts. onCreate builds the LocationRequest and the notification channel
 * and creates the client. onStartCommand, given the start action or a null intent, calls
 * connect(). onConnected then registers the updates, and onDestroy removes them and disconnects.
 * mLocationClient is static, so every instance shares it. It is set to null on destroy and on
 * suspension, and setUpLocationClientIfNeeded builds a new one when it is next needed.
 */
package com.calletec.android;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * The service is its own connection-callback and failure listener, so connect() on a client it
 * built reports back to this instance's onConnected or onConnectionFailed.
 */
public class BackgroundLocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final int FOREGROUND_SERVICE_TAG = 1015;
    /**
     * Static, so the client outlives any single service instance; null means no client exists, and
     * the next setUpLocationClientIfNeeded call builds one.
     */
    public static GoogleApiClient mLocationClient = null;
    public static String NOTIFICATION_CHANNEL_ID = "com.calletec.android.channel";
    public static String Service_Channel_Name = "Notification Service Channel";
    public static final String TAG = "CalleTecBackgroundLocationServiceTag";
    public static String STARTFOREGROUND_ACTION = "com.calletec.android.startforeground";
    public static String STOPFOREGROUND_ACTION = "com.calletec.android.stopforeground";
    IBinder mBinder = new LocalBinder();
    /**
     * Set once in onCreate; when false, onStartCommand never connects and onDestroy skips all
     * client cleanup.
     */
    private Boolean servicesAvailable = false;
    /**
     * Set true when connect() is called and cleared by onConnectionFailed, onConnectionSuspended
     * and onDestroy, so a second connect is not issued while one is outstanding.
     */
    private boolean mInProgress = false;
    private LocationRequest mLocationRequest;

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        this.mInProgress = false;
        this.mLocationRequest = LocationRequest.create();
        // The polling interval comes from app settings, and updates are never delivered more often
        // than every 10000 ms (10 s).
        this.mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        this.mLocationRequest.setInterval(MyGlobalApp.gpspollingfrequency);
        this.mLocationRequest.setFastestInterval(10000L);
        this.servicesAvailable = servicesConnected();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26 on.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, Service_Channel_Name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.enableLights(true);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        }
        // Builds the shared client only if none exists yet; it is not connected here.
        setUpLocationClientIfNeeded();
    }

    private boolean servicesConnected() {
        // Any status other than SUCCESS counts as unavailable, and the service then never
        // connects.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            Log.e("debug ===== Service", "Google Service Connected");
            return true;
        }
        Log.e("debug ===== Service", "Google Service not Connected");
        return false;
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        try {
            // A null intent, as on a sticky restart, starts tracking. A null action throws below
            // and is swallowed by the catch, so that start does nothing.
            if (intent == null || STARTFOREGROUND_ACTION.equals(intent.getAction())) {
                setUpLocationClientIfNeeded();
                // Connects only when Play services are available, the client is not connected and
                // no connect is pending; the result arrives in onConnected or onConnectionFailed.
                if (this.servicesAvailable.booleanValue() && !mLocationClient.isConnected() && !this.mInProgress) {
                    if (!mLocationClient.isConnected() || (!mLocationClient.isConnecting() && !this.mInProgress)) {
                        this.mInProgress = true;
                        mLocationClient.connect();
                    }
                }
            } else if (intent.getAction().equals(STOPFOREGROUND_ACTION)) {
                // Drops foreground status and removes its notification, then stops the service,
                // which leads to onDestroy.
                stopForeground(true);
                stopSelf();
            }
        } catch (Exception unused) {
        }
        // The system restarts the service after it is killed.
        return START_STICKY;
    }

    private void setUpLocationClientIfNeeded() {
        if (mLocationClient == null) {
            // Registers this instance for connection events and failures.
            mLocationClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        }
    }

    @Override // com.google.android.gms.location.LocationListener
    public void onLocationChanged(Location location) {
        // requestLocationPermission registers a PendingIntent rather than this listener, so those
        // fixes go to LocationReceiver; this callback only logs a fix it receives.
        Log.e("debug ======= Location", Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude()));
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        // Returns the same LocalBinder on every bind, which gives bound clients this service
        // instance.
        return this.mBinder;
    }

    @Override // android.app.Service
    public void onDestroy() {
        this.mInProgress = false;
        try {
            // Both the listener registration and the PendingIntent registration are removed before
            // disconnecting.
            if (this.servicesAvailable.booleanValue() && mLocationClient != null) {
                if (mLocationClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
                    Intent intent = new Intent(this, LocationReceiver.class);
                    // Same target class and request code 147182 as in requestLocationPermission,
                    // so this matches the PendingIntent registered there and its updates can be
                    // removed.
                    PendingIntent broadcast = PendingIntent.getBroadcast(getApplicationContext(), 147182, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                    LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, broadcast);
                }
                mLocationClient.disconnect();
                // Clearing the static field lets the next start build a fresh client.
                mLocationClient = null;
                Log.e("Destroy Location", "=======================================");
            }
        } catch (Exception unused) {
        }
        ((NotificationManager) MyGlobalApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        super.onDestroy();
    }

    @Override // com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
    public void onConnected(Bundle bundle) {
        try {
            // onConnected can run after onConnectionSuspended or onDestroy has cleared the field.
            // setUpLocationClientIfNeeded then builds a new client that is not connected, so the
            // else branch connects it.
            setUpLocationClientIfNeeded();
            GoogleApiClient googleApiClient = mLocationClient;
            if (googleApiClient != null && googleApiClient.isConnected()) {
                Log.e("onConnected = Location", "Background Service");
                // The client is connected, so the location updates are registered now.
                requestLocationPermission();
            } else {
                mLocationClient.connect();
            }
        } catch (Exception unused) {
        }
    }

    /**
     * From API 23 on, updates are requested only when fine location is granted; otherwise the
     * method returns without registering anything. Below API 23 it registers without checking.
     */
    void requestLocationPermission() {
        PendingIntent broadcast;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, LocationReceiver.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // From API 31 on, a PendingIntent must state its mutability. It is mutable,
                    // so the location service can add its extras. The fixed request code 147182
                    // means each call replaces the same PendingIntent instead of adding another.
                    broadcast = PendingIntent.getBroadcast(getApplicationContext(), 147182, intent, PendingIntent.FLAG_MUTABLE);
                } else {
                    broadcast = PendingIntent.getBroadcast(getApplicationContext(), 147182, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // Fixes go to LocationReceiver as broadcasts at the interval set in onCreate.
                LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, this.mLocationRequest, broadcast);
                return;
            }
            return;
        }
        Intent intent2 = new Intent(this, LocationReceiver.class);
        PendingIntent broadcast2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.getBroadcast(getApplicationContext(), 147182, intent2, PendingIntent.FLAG_MUTABLE) : PendingIntent.getBroadcast(getApplicationContext(), 147182, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, this.mLocationRequest, broadcast2);
    }

    @Override // com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Clears the pending flag and retries connect() at once; the retry's outcome comes back to
        // onConnected or to this method again.
        this.mInProgress = false;
        connectionResult.hasResolution();
        try {
            setUpLocationClientIfNeeded();
            mLocationClient.connect();
        } catch (Exception unused) {
        }
    }

    @Override // com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
    public void onConnectionSuspended(int cause) {
        this.mInProgress = false;
        // Drops the shared client; a later onStartCommand or onConnected builds a new one.
        mLocationClient = null;
    }

    /**
     * Lets a component bound in the same process call getServerInstance and use the service
     * directly.
     */
    public class LocalBinder extends Binder {
        public LocalBinder() {
        }

        public BackgroundLocationService getServerInstance() {
            return BackgroundLocationService.this;
        }
    }
}
