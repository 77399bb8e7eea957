/*
 * Adds an AssetManager extension that copies one asset into a directory, keeping only the asset's
 * file name and passing IOExceptions from opening or copying to the caller.
 */
package com.alvavex.designd.util

import android.content.res.AssetManager
import org.apache.commons.io.IOUtils
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

@Throws(IOException::class)
fun AssetManager.copyFile(sourceFile: String, destinationDirectory: File) {
    var sourceInputStream: InputStream? = null
    var destinationOutputStream: FileOutputStream? = null
    try {
        sourceInputStream = this.open(sourceFile)
        // Subfolders in the asset path are dropped: "docs/a.pdf" copied into dir becomes
        // dir/a.pdf. forceMkdir creates dir if it is missing.
        val destinationFile = File(destinationDirectory, File(sourceFile).name)
        FileUtils.forceMkdir(destinationFile.parentFile)
        destinationOutputStream = FileOutputStream(destinationFile)
        IOUtils.copy(sourceInputStream, destinationOutputStream)
    } finally {
        IOUtils.closeQuietly(sourceInputStream)
        IOUtils.closeQuietly(destinationOutputStream)
    }
}
