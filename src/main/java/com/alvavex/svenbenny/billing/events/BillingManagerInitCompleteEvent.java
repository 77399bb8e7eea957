package com.alvavex.svenbenny.billing.events;

/**
 * Posted on the default EventBus once the billing handler has started; mResponscode 0 means the
 * store can be used.
 */
public class BillingManagerInitCompleteEvent {
    /**
     * Any other value means the store cannot be used.
     */
    public int mResponscode;
}
