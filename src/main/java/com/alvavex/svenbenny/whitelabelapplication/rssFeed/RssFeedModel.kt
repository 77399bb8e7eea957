/*
 * Mutable holder for one feed entry; the no-argument constructor leaves all four fields null so a
 * parser can fill them one by one.
 */
package com.alvavex.svenbenny.whitelabelapplication.rssFeed

class RssFeedModel {
    var title: String? = null
    var link: String? = null
    var description: String? = null
    var feedImage: String? = null

    constructor(title: String, link: String, description: String, feedImage: String) {
        this.title = title
        this.link = link
        this.description = description
        this.feedImage = feedImage
    }

    constructor()
}
