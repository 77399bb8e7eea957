/*
 * Pairs the listed licenses with the templates their license_template keys name.
 */
package com.alvavex.designd.license

class LicenseInfo(
    var templates: Map<String, LicenseTemplate>,
    var licenses: List<License>
)
