/*
 * Stand-in for the AMap 2D map SDK: one change to the map's camera.
 */
package com.amap.api.maps2d;

public abstract class CameraUpdate {

    abstract void applyTo(AMap map);
}
