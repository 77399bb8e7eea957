package com.alvavex.svenbenny.whitelabelapplication.events

/**
 * Asks the main screen to show the subscriptions.
 */
class SubscriptionPopupEvent
