/*
 * A singleton location listener. It picks the GPS provider when enabled and otherwise the network
 * provider, registers itself for updates, and keeps the latest fix. getInstance refreshes that fix
 * from the provider's last known location on each call, but only after setupLocation has created
 * the LocationManager. The latitude and longitude getters save each live coordinate to AppSession
 * and fall back to the saved value, or NaN, when there is no fix.
 */
package com.ixbevio.services.children.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.services.parents.android.BaseService;

public class LocationService extends BaseService implements LocationListener {
    private static String TAG = LocationService.class.getName();
    /**
     * Created on the first getInstance call; that first context is kept and contexts passed later
     * are ignored.
     */
    private static LocationService shared;
    /**
     * Distance threshold in metres for update callbacks.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    /**
     * 1000 * 60 = 60000 ms, so one minute between updates.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    private Context context;
    private boolean isEnabled = false;

    private boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false;
    private Location location;

    protected LocationManager locationManager;
    private String providerInfo;

    public void setupLocation() {
        try {
            this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // GPS wins when both providers are enabled; the network provider is used only when GPS
            // is off.
            if (isGPSEnabled) {
                this.isEnabled = true;
                AppLog.d(TAG, "Application use GPS Service");
                this.providerInfo = LocationManager.GPS_PROVIDER;

            } else if (isNetworkEnabled) {
                this.isEnabled = true;
                AppLog.d(TAG, "Application use Network State to get GPS coordinates");
                this.providerInfo = LocationManager.NETWORK_PROVIDER;
            }
            locationManager.requestLocationUpdates(this.providerInfo, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

        } catch (SecurityException ex) {
            AppLog.e(TAG, "Security violation. Impossible to connect to LocationManager", ex);
            this.isEnabled = false;
        } catch (Exception ex) {
            AppLog.e(TAG, "Impossible to connect to LocationManager", ex);
            this.isEnabled = false;
        }
    }

    private void updateLocation() {
        try {

            // Before setupLocation runs there is no manager, so the current fix is left as it is.
            if (locationManager == null)
                return;

            //noinspection ResourceType
            location = locationManager.getLastKnownLocation(this.providerInfo);
        } catch (Exception ignored) {
        }
    }

    public Double getLatitude() {
        if (this.location != null) {
            double latitude = this.location.getLatitude();
            // Saves the live value so a later call without a fix can return it.
            AppSession.putDouble(AppSession.Key.UserLocationLatitude, latitude);
            return latitude;
        }

        // NaN when no latitude has ever been saved.
        return AppSession.getDouble(AppSession.Key.UserLocationLatitude, Double.NaN);
    }

    public Double getLongitude() {
        if (this.location != null) {
            double longitude = this.location.getLongitude();
            AppSession.putDouble(AppSession.Key.UserLocationLongitude, longitude);
            return longitude;
        }

        return AppSession.getDouble(AppSession.Key.UserLocationLongitude, Double.NaN);
    }

    private LocationService(Context context) {
        this.context = context;
    }

    public static LocationService getInstance(Context context) {
        if (shared == null) {
            shared = new LocationService(context);
        }
        // Runs on every call, not only when the instance is created.
        shared.updateLocation();
        return shared;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    public boolean isEnabled() {
        return false;
    }
}
