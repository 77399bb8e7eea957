package com.alvavex.fulfillmentkit.apicontrol.model

/**
 * Answer of the report calls.
 */
class ReportResponse
