/*
 * Makes sure directories exist and old files are gone before writing.
 */
package com.norretix.seato.util

import java.io.File

object DirectoryUtil {

    /** Creates the directory and its parents if missing; true if it exists afterwards. */
    fun prepareDirectory(path: String): Boolean {
        val dir = File(path)
        // False when mkdirs fails, including when a regular file already sits at path.
        return dir.isDirectory || dir.mkdirs()
    }

    /** Removes an old file at path so a download can write there under the same name. */
    fun prepareFile(path: String) {
        val file = File(path)
        if (file.exists()) file.delete()
        file.parentFile?.let { prepareDirectory(it.absolutePath) }
    }
}
