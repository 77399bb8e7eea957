/*
 * Runs each extraction as a task on one worker thread, so calls are unpacked one after another in
 * the order made. Each ZIP entry is resolved against the canonical destination and written there.
 * Each step posts a fresh copy of one shared DecompressEvent: a start event with the entry count,
 * one progress event per entry, and a final done event with the result. isDecompressing is raised
 * on the caller's thread and lowered by the worker just before the done event.
 */
package com.alvavex.svenbenny.whitelabelapplication

import com.alvavex.svenbenny.mibkit.events.DecompressEvent
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import de.greenrobot.event.EventBus
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors
import java.util.zip.ZipFile

/**
 * Unpacks a downloaded issue file (a ZIP) into a folder on a worker thread, one at a time, and
 * reports start, progress and result as [DecompressEvent]s.
 */
class MIBDecompressor {
    private val mExecutor = Executors.newSingleThreadExecutor()

    @Volatile
    var isDecompressing = false
        private set

    val isShutdown: Boolean
        get() = mExecutor.isShutdown

    /**
     * @param deleteMib whether the issue file goes once it is unpacked
     */
    fun extractMibToFolder(mibPath: String?, destination: String?, deleteMib: Boolean) {
        // Raised before the task is queued, so a check right after this call already sees true.
        isDecompressing = true
        mExecutor.execute {
            val event = DecompressEvent()
            event.mMIBPath = mibPath
            event.mDecompressPath = destination
            try {
                ZipFile(mibPath).use { zip ->
                    val target = File(destination!!).canonicalFile
                    event.mNumOfEntries = zip.size()
                    post(event) { it.isStarted = true }
                    for ((index, entry) in zip.entries().toList().withIndex()) {
                        val file = File(target, entry.name).canonicalFile
                        // An entry whose name climbs out, such as ../x, resolves outside target
                        // and ends the whole extraction with result false; entries written before
                        // it stay on disk.
                        if (file.path != target.path && !file.path.startsWith(target.path + File.separator)) {
                            throw IOException("Entry outside of the destination: " + entry.name)
                        }
                        if (entry.isDirectory) {
                            file.mkdirs()
                        } else {
                            file.parentFile?.mkdirs()
                            zip.getInputStream(entry).use { input -> file.outputStream().use { input.copyTo(it) } }
                        }
                        // mProgress counts finished entries, from 1 up to mNumOfEntries.
                        post(event) { it.isStarted = false; it.mProgress = index + 1 }
                    }
                }
                if (deleteMib) {
                    // The issue file is deleted only after every entry was written without an
                    // IOException.
                    File(mibPath!!).delete()
                }
                event.result = true
            } catch (e: IOException) {
                LogUtils.e(LOG_TAG, "Unable to decompress $mibPath", e)
                event.result = false
            }
            isDecompressing = false
            post(event) { it.isStarted = false; it.isDone = true }
        }
    }

    fun shutdown() {
        mExecutor.shutdown()
    }

    /**
     * Posts a copy, so the receivers on the main thread see the state of this moment.
     */
    private fun post(event: DecompressEvent, change: (DecompressEvent) -> Unit) {
        change(event)
        val copy = DecompressEvent()
        copy.mNumOfEntries = event.mNumOfEntries
        copy.mProgress = event.mProgress
        copy.isStarted = event.isStarted
        copy.isDone = event.isDone
        copy.mDecompressPath = event.mDecompressPath
        copy.mMIBPath = event.mMIBPath
        copy.result = event.result
        EventBus.getDefault().post(copy)
    }

    companion object {
        private const val LOG_TAG = "MIBDecompressor"
    }
}
