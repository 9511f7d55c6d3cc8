/*
 * A Robolectric test with native graphics: it prepares the backend, optionally logs in, starts the
 * app through StartHost, then draws the decor view into a PNG and writes the visible text beside
 * it. The text file starts with the reached activity's simple name, followed by non-blank TextView
 * texts in depth-first order.
 */
package com.norretix.seato

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start example (README, "The start"): the backend stand-in, the app launched as Android
 * would launch it, and the screen it reaches saved as target/start/screen.png and screen.txt.
 * With -Dstart.login=true a saved login is there first. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {

    @Test
    fun start() {
        // The value is dropped; the line is evaluated only for its effect, before login and
        // launch.
        TestBackend.server
        if (System.getProperty("start.login") == "true") TestBackend.login()
        val activity = StartHost.start()
        val root = activity.window.decorView
        // The decor view must already be laid out; createBitmap rejects a zero width or height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val dir = File("target/start").apply { mkdirs() }
        File(dir, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = mutableListOf(activity.javaClass.simpleName)
        collect(root, texts)
        File(dir, "screen.txt").writeText(texts.joinToString("\n") + "\n")
        println("Reached ${activity.javaClass.name}; screenshot ${File(dir, "screen.png").absolutePath}")
        texts.forEach { println("  $it") }
    }

    private fun collect(view: View, texts: MutableList<String>) {
        // isShown is false when this view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown) return
        // Buttons and EditTexts are TextViews, so their labels and contents count too.
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}
