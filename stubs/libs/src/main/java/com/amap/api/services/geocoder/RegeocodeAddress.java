/*
 * Stand-in for the AMap search SDK: an address found for a point (the stand-in finds none).
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

    private String formatAddress;

    public String getFormatAddress() {
        return formatAddress;
    }
}
