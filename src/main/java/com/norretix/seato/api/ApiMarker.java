package com.norretix.seato.api;

/**
 * @desc：api标志
 */
public interface ApiMarker {
}
