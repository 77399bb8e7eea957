/*
 * Receives folder data from the fulfillment service, stores it on the IssueManager and rebuilds
 * the manager's folder list from its products and folders.
 */
package com.alvavex.svenbenny.whitelabelapplication

import com.alvavex.svenbenny.serviceplus.Listeners
import com.alvavex.svenbenny.serviceplus.pojos.Folders

class FolderRequestListener(private val issueManager: IssueManager) :
    Listeners.FoldersRequestListener  {

    override fun onResult(folders: Folders?) {
        // Replies that arrive before the manager is initialized are dropped.
        if(!issueManager.isInitialized)
            return
        if(folders!=null) {
            issueManager.foldersData = folders.getFoldersData()
            // The list is rebuilt only once the service holds a library; otherwise just
            // foldersData is updated.
            if(issueManager.mFulfillmentBinder!!.service.mLibrary!=null) {
                issueManager.folderList.clear()
                issueManager.folderList.addAll(issueManager.folderAllData(issueManager.productList, issueManager.foldersData))
                issueManager.folderList.notifyDataSetChanged()
            }
        }

    }
}
