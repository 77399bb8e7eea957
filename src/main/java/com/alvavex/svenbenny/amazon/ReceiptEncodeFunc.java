package com.alvavex.svenbenny.amazon;

import android.util.Base64;

import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;

import org.json.JSONException;
import org.json.JSONObject;

import rx.exceptions.Exceptions;
import rx.functions.Func1;

/**
 * Maps a {@link Receipt} to its base64 encoded json, with the subscription period
 * added for subscriptions.
 */
public final class ReceiptEncodeFunc implements Func1<Receipt, String> {
    /**
     * Shared by every receipt of the page; it supplies the user id for each one.
     */
    public final PurchaseUpdatesResponse response;

    public ReceiptEncodeFunc(PurchaseUpdatesResponse response) {
        this.response = response;
    }

    @Override
    public String call(Receipt receipt) {
        try {
            final JSONObject jsonBody = AmazonBillingHandler.receiptToJson2(receipt, response.getUserData());
            // Only subscriptions get a subscriptionPeriod; ENTITLED and CONSUMABLE receipts are
            // sent with the basic fields alone.
            if (receipt.getProductType() == ProductType.SUBSCRIPTION) {
                AmazonBillingHandler.addSubscriptionPeriod(jsonBody, receipt);
            }
            // getBytes uses the platform default charset; the result is base64 text with line
            // breaks.
            return new String(Base64.encode(jsonBody.toString().getBytes(), Base64.DEFAULT));

        } catch (JSONException e) {
            // An unchecked exception is thrown in case of JSONException, and it should
            // be handled with rx.Observable.onError if still not handle by the client
            throw Exceptions.propagate(e);
        }
    }
}
