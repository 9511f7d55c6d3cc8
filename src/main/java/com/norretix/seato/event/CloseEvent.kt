package com.norretix.seato.event

/**
 * Finishes every open activity.
 */
class CloseEvent
