/*
 * Serves as the flatMap step of the purchase-updates pipeline: the emitted string, already the
 * base64 receipts json, is sent unchanged to FulfillmentService.
 */
package com.alvavex.svenbenny.amazon;

import com.alvavex.svenbenny.serviceplus.FulfillmentService;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

/**
 * Calls {@link FulfillmentService#updateAmazonPurchases(String)} with the String
 * emitted.
 */
public final class SkuUpdateFunc implements Func1<String, Observable<Response<Void>>> {

    @Override
    public Observable<Response<Void>> call(String token) {
        return FulfillmentService.Companion.getService().updateAmazonPurchases(token);
    }
}
