package com.alvavex.fulfillmentkit.apicontrol.model

/**
 * Body of the publication report call (BackendService.publication_reports).
 */
class PublicationReport
