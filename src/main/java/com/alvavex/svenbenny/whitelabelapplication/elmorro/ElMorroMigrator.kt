package com.alvavex.svenbenny.whitelabelapplication.elmorro

import android.content.Context
import java.io.File

/**
 * Moves the issues that older versions of the app kept in the app's internal library folder
 * (files/my_issues) into the library path, where the library and the favourites look for them.
 * An issue already in the library path stays as it is; with nothing to move it does nothing.
 */
class ElMorroMigrator(private val mContext: Context, private val mLibraryPath: String) {

    fun migrate() {
        val oldLibrary = File(mContext.filesDir, OLD_LIBRARY_FOLDER)
        val library = File(mLibraryPath)
        // When the library path is the old folder itself, the issues are already where they
        // belong.
        if (oldLibrary.absoluteFile == library.absoluteFile) {
            return
        }
        // listFiles gives null when the old folder does not exist or is not a folder; then there
        // is nothing to move.
        val issues = oldLibrary.listFiles() ?: return
        library.mkdirs()
        for (issue in issues) {
            val target = File(library, issue.name)
            // An issue already in the library keeps its copy there and the old one stays behind; a
            // failed rename leaves the issue in the old folder.
            if (!target.exists()) {
                issue.renameTo(target)
            }
        }
    }

    companion object {
        private const val OLD_LIBRARY_FOLDER = "my_issues"
    }
}
