/*
 * Holds five required mutable values: fragment, pdfPath, pdfName, pagePosition and the isUpdated
 * flag.
 */
package com.alvavex.svenbenny.whitelabelapplication.events

class OpenPdfContent(
    var fragment: String,
    var pdfPath: String,
    var pdfName: String,
    var pagePosition: Int,
    var isUpdated: Boolean
)
