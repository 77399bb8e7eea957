/*
 * Deletes a downloaded issue file on its own thread, then posts two events on the default EventBus
 * so subscribers can refresh their removed-issue and downloaded-issue views.
 */
package com.alvavex.svenbenny.whitelabelapplication

import com.alvavex.svenbenny.mibkit.events.DownloadedIssuesEvent
import com.alvavex.svenbenny.whitelabelapplication.events.RemoveIssuesEvent
import de.greenrobot.event.EventBus
import java.io.File
import org.apache.commons.io.FileUtils

/**
 * Deletes mibToBeDeleted mib file from the phone.
 */
class DeleteIssueThread(
    private val mibToBeDeleted: File,
    private val issueManager: IssueManager
) : Thread() {

    override fun run() {
        // deleteQuietly swallows errors, so the flag reset and events below run even if the file
        // could not be removed.
        FileUtils.deleteQuietly(mibToBeDeleted)
        // The auto-delete executing flag is cleared only when auto-remove is enabled for the
        // brand.
        if (issueManager.mContext!!.resources.getBoolean(R.bool.brand_enable_auto_remove_issue)) {
            issueManager.setAutoDeleteExecuting(false)
        }
        val event = RemoveIssuesEvent()
        event.mRemoveIssuesButton = 1
        EventBus.getDefault().post(event)
        val downloadIssuesEvent = DownloadedIssuesEvent()
        downloadIssuesEvent.mDownloadedIssuesButton = 1
        EventBus.getDefault().post(downloadIssuesEvent)
    }
}
