package com.ixbevio.models.children;

import com.google.android.gms.maps.model.LatLng;
import com.ixbevio.models.parents.BaseAttributableModel;

/**
 * A map point. Latitude and longitude are plain fields; title, address and image (the marker
 * icon URL) are attributes.
 */
public class Location extends BaseAttributableModel {
    private Double latitude;
    private Double longitude;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Both coordinates must be non-null, since they are unboxed.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    /**
     * The title, else the address. Null when both are missing.
     */
    public String getBestTitle() {
        String title = getAttribute("title");
        return title != null ? title : getAttribute("address");
    }

    public String getImage() {
        return getAttribute("image");
    }
}
