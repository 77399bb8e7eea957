package com.alvavex.designd.license

data class LicenseTemplate(var text: String)
