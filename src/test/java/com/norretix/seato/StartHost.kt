/*
 * Plays the system's part in a cold start: grants READ_PHONE_STATE, opens the manifest's launcher
 * activity, then keeps advancing the main looper and opening each activity the app starts. It
 * returns the last screen opened once 80 rounds in a row start nothing.
 */
package com.norretix.seato

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Does the host's part of a start: grants what the splash asks, launches the manifest's launcher
 * intent and follows every screen the app starts, letting time pass, until one stays.
 */
object StartHost {

    fun start(): Activity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        var current = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        var quiet = 0
        // Each round moves the clock 100 ms and sleeps 10 ms so io threads can post back. A new
        // start resets the count, so the result comes only after 8 s of clock with no start.
        while (quiet < 80) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
            val next = shadowOf(app).nextStartedActivity
            if (next == null) {
                quiet++
            } else {
                current = open(next)
                quiet = 0
            }
        }
        return current
    }

    /**
     * Loads the class the intent names; an intent with no explicit component throws.
     */
    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity =
        TestBackend.open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
}
