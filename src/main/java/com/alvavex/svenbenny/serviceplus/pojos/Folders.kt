/*
 * Serializable folder tree in which each node has a name, an id, issue ids and sub-folders. A
 * private list of nested Folders is exposed only through a getter that copies it.
 */
package com.alvavex.svenbenny.serviceplus.pojos

import java.io.Serializable

class Folders : Serializable{

    var name: String? = null
    var id: Long = 0
    var issue_ids: List<Long>? = null
    var sub_folders: List<SubFolders>? = null
    private var folders: List<Folders>? = null

    /**
     * Returns a new list of new Folders copied from folders, or null when folders is null. Each
     * copy shares its issue_ids and sub_folders lists with the source, and its own folders list
     * stays null.
     */
    fun getFoldersData() : List<Folders>?{
        if(folders != null){
            val foldersArray = ArrayList<Folders>()
            for( obj in folders!!){
                val folders = Folders()
                folders.id = obj.id
                folders.name = obj.name
                folders.issue_ids = obj.issue_ids
                folders.sub_folders = obj.sub_folders
                foldersArray.add(folders)
            }
            return foldersArray
        }
        return null
    }

    /**
     * Copies each sub-folder one level deep; the nested sub_folders lists are the same objects as
     * in the source.
     */
    fun getSubFoldersData() : List<SubFolders>?{
        if(sub_folders != null) {
            val subFoldersArray = ArrayList<SubFolders>()
            for( obj in sub_folders!!){
                val folders = SubFolders()
                folders.id = obj.id
                folders.name = obj.name
                folders.issue_ids = obj.issue_ids
                folders.sub_folders = obj.sub_folders
                subFoldersArray.add(folders)
            }
            return subFoldersArray
        }
        return null
    }

    constructor(){

    }

    constructor(name: String, id: Long, issue_ids: List<Long>, sub_folders: List<SubFolders>) : this(){
        this.name = name
        this.id = id
        this.issue_ids = issue_ids
        this.sub_folders = sub_folders
    }

    /**
     * SubFolders nests recursively through its own sub_folders list and has no folders list of its
     * own.
     */
    class SubFolders : Serializable{

        var name: String? = null
        var id: Long = 0
        var issue_ids: List<Long>? = null
        var sub_folders: List<SubFolders>? = null

        constructor(){

        }

        constructor(name: String, id: Long, issue_ids: List<Long>, sub_folders: List<SubFolders>): this(){
            this.name = name
            this.id = id
            this.issue_ids = issue_ids
            this.sub_folders = sub_folders
        }
    }
}
