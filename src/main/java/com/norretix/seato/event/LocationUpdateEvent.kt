package com.norretix.seato.event

/**
 * The chosen ports changed: the tabs reload.
 */
class LocationUpdateEvent
