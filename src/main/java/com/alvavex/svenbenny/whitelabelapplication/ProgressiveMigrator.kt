/*
 * Marks downloaded content from a background AsyncTask. It lists the issue directories under the
 * library path, then touches an empty .downloaded file inside each subdirectory of every issue's
 * verticals folder. An issue directory is any directory that holds an issue.xml file.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.os.AsyncTask
import android.support.v4.media.TextJoiner
import java.io.File
import java.io.FileFilter
import java.io.IOException
import org.apache.commons.io.FileUtils

class ProgressiveMigrator(private val mLibraryPath: String) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg params: Void): Void? {
        // Stops without doing anything when the library path is missing, is not a directory, or
        // cannot be listed.
        val downloadedIssues = localIssueDirectories ?: return null
        for (issueDirectory in downloadedIssues) {
            createVerticalDownloadMarkers(issueDirectory)
        }
        return null
    }


    private val localIssueDirectories: Array<File>?
        private get() {
            val dir = File(mLibraryPath)
            return if (dir.exists() && dir.isDirectory) {
                dir.listFiles(FileFilter { pathname: File ->
                    Companion.hasIssueXml(
                        pathname
                    )
                })
            } else null
        }

    fun createVerticalDownloadMarkers(issueDirectory: File) {
        // listFiles returns null when an issue has no verticals folder, and the null check below
        // treats that as nothing to mark.
        val verticals = File(issueDirectory, "verticals").listFiles(FileFilter { pathname: File ->
            Companion.acceptDirectory(pathname)
        })
        if (verticals != null) {
            for (vertical in verticals) {
                try {
                    // touch creates the marker or only updates its timestamp, so a second run
                    // changes nothing else. An IOException for one vertical does not stop the
                    // remaining ones.
                    FileUtils.touch(File(vertical, ".downloaded"))
                } catch (e: IOException) {
                    // don't care
                }
            }
        }
    }

    companion object {
        private fun hasIssueXml(directory: File): Boolean {
            if (directory.exists() && directory.isDirectory) {
                val issueXml = File(TextJoiner.join(StringBuilder().append(directory.path), File.separator, "issue.xml"))
                return issueXml.exists()
            }
            return false //It is not a issue directory.
        }

        fun acceptDirectory(pathname: File): Boolean {
            return Companion.isDirectoryEntry(pathname)
        }

        private fun isDirectoryEntry(pathname: File): Boolean {
            return pathname.isDirectory
        }
    }
}
