package com.alvavex.fulfillmentkit.apicontrol.model

/**
 * Body of the user report call (BackendService.user_reports).
 */
class UserReport
