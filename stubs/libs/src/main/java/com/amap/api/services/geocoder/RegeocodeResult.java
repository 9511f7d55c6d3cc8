/*
 * Stand-in for the AMap search SDK: the answer to a point-to-address lookup.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {

    private final RegeocodeQuery query;
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
        this.query = query;
        this.address = address;
    }

    /** The address found, or null when there is none. */
    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
