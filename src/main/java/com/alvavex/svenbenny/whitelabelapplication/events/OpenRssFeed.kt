/*
 * Holds a nullable url, which the only constructor requires even when it is null.
 */
package com.alvavex.svenbenny.whitelabelapplication.events

class OpenRssFeed {

    var url:String? = null

    constructor(url:String?){
        this.url = url
    }
}
