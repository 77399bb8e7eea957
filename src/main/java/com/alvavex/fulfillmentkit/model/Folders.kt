/*
 * Models a serializable folder tree in which a Folders node has a name, an id, issue ids and
 * SubFolders children, and each SubFolders can hold further SubFolders. Both classes define value
 * equality over those four fields. The Folders node also keeps a private list of further Folders
 * that only getFoldersData reads. getFoldersData and getSubFoldersData return one level of fresh
 * copies rather than the stored nodes.
 */
package com.alvavex.fulfillmentkit.model

import java.io.Serializable

class Folders @JvmOverloads constructor() : Serializable {
    var name: String? = null
    var id: Long = 0
    var issue_ids: List<Long>? = null
    var sub_folders: List<SubFolders>? = null
    /**
     * Has no setter in this class and is left out of equals and hashCode, so two nodes that differ
     * only here compare equal.
     */
    private var folders: List<Folders>? = null
    fun getFoldersData(): List<Folders>? {
        // Each copy takes id, name, issue_ids and sub_folders by reference, so those lists are
        // shared with the original, but the copy's own folders field stays null; a null source
        // list gives null and an empty one gives an empty list.
        folders?.let { folders ->
            val foldersTempList: MutableList<Folders> = ArrayList()
            for (fp in folders) {
                val fpTemp = Folders()
                fpTemp.id = fp.id
                fpTemp.name = fp.name
                fpTemp.issue_ids = fp.issue_ids
                fpTemp.sub_folders = fp.sub_folders
                foldersTempList.add(fpTemp)
            }
            return foldersTempList

        } ?: return null


    }

    fun getSubFoldersData(): List<SubFolders>? {
        // Copies one level only: each copy shares the original's issue_ids and sub_folders lists,
        // so changes to those nested lists show through both.
        sub_folders?.let { sub_folders ->
            val subFoldersTempList: MutableList<SubFolders> = ArrayList()
            for (sub in sub_folders) {
                val subTemp = SubFolders()
                subTemp.id = sub.id
                subTemp.name = sub.name
                subTemp.issue_ids = sub.issue_ids
                subTemp.sub_folders = sub.sub_folders
                subFoldersTempList.add(subTemp)
            }

            return subFoldersTempList

        } ?: return null


    }



    /**
     * Fills all four public fields at once; the private folders list stays null when a node is
     * built this way.
     */
    constructor(
        name: String,
        id: Long,
        issue_ids: List<Long>,
        sub_folders: List<SubFolders>
    ) : this() {
        this.name = name
        this.id = id
        this.issue_ids = issue_ids
        this.sub_folders = sub_folders
    }

    class SubFolders @JvmOverloads constructor() : Serializable {
        var name: String? = null
        var id: Long = 0
        var issue_ids: List<Long>? = null
        var sub_folders: List<SubFolders>? = null

        constructor(
            name: String,
            id: Long,
            issue_ids: List<Long>,
            sub_folders: List<SubFolders>
        ) : this() {
            this.name = name
            this.id = id
            this.issue_ids = issue_ids
            this.sub_folders = sub_folders
        }

        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o == null || javaClass != o.javaClass) return false
            val that = o as SubFolders
            if (id != that.id) return false
            if (if (name != null) name != that.name else that.name != null) return false
            if (if (issue_ids != null) issue_ids != that.issue_ids else that.issue_ids != null) return false
            // Comparing the sub_folders lists recurses through each nested SubFolders.equals, so
            // the cost grows with the depth and size of the tree.
            return if (sub_folders != null) sub_folders == that.sub_folders else that.sub_folders == null
        }

        override fun hashCode(): Int {
            // A null name, as it is after the no-argument constructor, contributes 0 to the hash.
            var result = name?.hashCode() ?: 0
            result = 31 * result + (id xor (id ushr 32)).toInt()
            result = 31 * result + if (issue_ids != null) issue_ids.hashCode() else 0
            result = 31 * result + if (sub_folders != null) sub_folders.hashCode() else 0
            return result
        }
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val folders = o as Folders
        if (id != folders.id) return false
        if (if (name != null) name != folders.name else folders.name != null) return false
        if (if (issue_ids != null) issue_ids != folders.issue_ids else folders.issue_ids != null) return false
        return if (sub_folders != null) sub_folders == folders.sub_folders else folders.sub_folders == null
    }

    override fun hashCode(): Int {
        // A null name contributes 0 to the hash, so an unnamed folder can still go in a HashSet or
        // be a HashMap key.
        var result = name?.hashCode() ?: 0
        result = 31 * result + (id xor (id ushr 32)).toInt()
        result = 31 * result + if (issue_ids != null) issue_ids!!.hashCode() else 0
        result = 31 * result + if (sub_folders != null) sub_folders!!.hashCode() else 0
        return result
    }
}
