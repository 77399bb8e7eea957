/*
 * Builds intents that open an issue or a content file in the reader activities, each with
 * CLEAR_TOP and NEW_TASK flags. Also unpacks an issue archive as an Observable that emits progress
 * pairs of (entries done, total). Every entry path goes through resolveZipEntry before anything is
 * written. UnzipPdfData runs on the destination after extraction on both the success and error
 * paths.
 */
package com.alvavex.designd.util

import android.content.Context
import android.content.Intent
import com.alvavex.designd.reader.activity.ContentReaderActivity
import com.alvavex.designd.reader.activity.MibReaderActivity
import com.alvavex.svenbenny.mibkit.utils.UnzipPdfData
import org.apache.commons.compress.archivers.zip.ZipFile
import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils
import rx.Observable
import rx.exceptions.Exceptions
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections

fun createOpenIssueIntent(context: Context, issuePath: String): Intent {
    return Intent(context, MibReaderActivity::class.java)
        .putExtra("mib-path", issuePath)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}

fun createOpenContentIntent(
    context: Context, filePath: String, fileName: String,
    filePagePos: Int, contentType: String
): Intent? {
    return Intent(context, ContentReaderActivity::class.java)
        .putExtra("file_path", filePath)
        .putExtra("file_name", fileName)
        .putExtra("file_page_pos", filePagePos)
        .putExtra("content-type", contentType)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}

/**
 * Both paths are made canonical, which resolves "..", and the target must be the destination
 * itself or lie under it. Example: destination /d with entry "../x" resolves to /x, which lacks
 * the "/d/" prefix, so an IOException is thrown. The returned File is the non-canonical form.
 */
@Throws(IOException::class)
private fun resolveZipEntry(destination: File, entryName: String): File {
    val base = destination.canonicalFile
    val target = File(destination, entryName).canonicalFile
    // The trailing separator keeps a sibling such as /d2 from passing as inside /d.
    val prefix = if (base.path.endsWith(File.separator)) base.path else base.path + File.separator
    if (target != base && !target.path.startsWith(prefix)) {
        throw IOException("Zip entry outside of destination: $entryName")
    }
    return File(destination, entryName)
}

/**
 * Emits (0, total) first, then one pair per entry, counting directories too. Three entries give
 * (0,3), (1,3), (2,3) and (3,3).
 */
fun extractMib(context: Context, mib: File, destination: File): Observable<Pair<Int, Int>> {
    return Observable.create<Pair<Int, Int>> { subscriber ->
        var zipFile: ZipFile? = null
        try {
            zipFile = ZipFile(mib)
            val entries = zipFile.entries
            // Copying the enumeration into a list gives the total before any entry is extracted.
            val asList = Collections.list(entries)
            var current = 0
            val total = asList.size
            subscriber.onNext(Pair(current, total))
            for (entry in asList) {
                if (entry.isDirectory) {
                    FileUtils.forceMkdir(resolveZipEntry(destination, entry.name))
                } else {
                    val outputFile = resolveZipEntry(destination, entry.name)
                    // Parent folders are created here because a file entry can appear without its
                    // own directory entry.
                    outputFile.parentFile.mkdirs()

                    val inputStream = zipFile.getInputStream(entry)
                    val outputStream = FileOutputStream(outputFile)
                    try {
                        IOUtils.copy(inputStream, outputStream)
                    } catch (e: IOException) {
                        // Wraps the copy failure in an unchecked exception, so it bypasses the
                        // IOException handler below and leaves through the finally block.
                        throw Exceptions.propagate(e)
                    } finally {
                        IOUtils.closeQuietly(inputStream)
                        IOUtils.closeQuietly(outputStream)
                    }
                }
                subscriber.onNext(Pair(++current, total))
            }
        } catch (e: IOException) {
            subscriber.onError(e)
            return@create
        } finally {
            IOUtils.closeQuietly(zipFile)
            // Runs after the archive is closed, on both success and error paths.
            UnzipPdfData.UnzipPdfData(context, destination.toString())
        }
        subscriber.onCompleted()
    }
}
