/*
 * One ImageCompressor run reports its start, then either the result file or the failure.
 */
package com.norretix.seato.util.compress

import java.io.File

/** ImageCompressor callbacks, all on the main thread. */
interface CompressListener {
    fun onStart()
    fun onSuccess(file: File?)
    fun onError(e: Throwable?)
}
