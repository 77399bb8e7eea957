package com.alvavex.designd.license

/**
 * license_template must be a key in LicenseInfo.templates, or binding fails.
 */
data class License(
    val title: String,
    val url: String,
    val license_template: String,
    val template_copyright: String,
)
