// Stand-in for the Baidu location SDK's BDLocation: a location result holding what its callers
// set and read; a result text is not parsed.
package com.baidu.location;

import java.util.List;

/**
 * A location result.
 */
public class BDLocation {

    /**
     * A new result has latitude and longitude 0.0 here, whereas the Baidu SDK starts them at
     * Double.MIN_VALUE, the 4.9E-324 it reports for a failed fix.
     */
    private double latitude;
    private double longitude;
    private int locType;
    private float direction;
    private Address address;
    private String locationDescribe;
    private List<Poi> poiList;
    private String networkLocationType;
    /** -1: indoor state unknown. */
    private int userIndoorState = -1;

    public BDLocation() {
    }

    /** The stand-in reads nothing from the result text. */
    public BDLocation(String result) {
    }

    public BDLocation(BDLocation other) {
        if (other != null) {
            latitude = other.latitude;
            longitude = other.longitude;
            locType = other.locType;
            direction = other.direction;
            address = other.address;
            locationDescribe = other.locationDescribe;
            poiList = other.poiList;
            networkLocationType = other.networkLocationType;
            userIndoorState = other.userIndoorState;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public boolean hasAddr() {
        return address != null;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddr(Address address) {
        this.address = address;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    public void setLocationDescribe(String locationDescribe) {
        this.locationDescribe = locationDescribe;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }

    public void setPoiList(List<Poi> poiList) {
        this.poiList = poiList;
    }

    public String getNetworkLocationType() {
        return networkLocationType;
    }

    public int getUserIndoorState() {
        return userIndoorState;
    }
}
