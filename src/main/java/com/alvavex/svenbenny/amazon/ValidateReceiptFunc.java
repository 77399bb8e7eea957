/*
 * Builds the server validation call for one purchase receipt, and it runs lazily through
 * Observable.defer in AmazonBillingHandler.validateReceipt. The receipt json is base64 encoded and
 * sent to a FulfillmentService endpoint chosen by product type. Subscriptions first get their
 * subscription period added. JSON failures are returned as error observables instead of being
 * thrown.
 */
package com.alvavex.svenbenny.amazon;

import android.util.Base64;

import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func0;

public final class ValidateReceiptFunc implements Func0<Observable<Response<Void>>> {
    public final Receipt receipt;
    public final UserData data;

    public ValidateReceiptFunc(Receipt receipt, UserData data) {
        this.receipt = receipt;
        this.data = data;
    }

    @Override
    public Observable<Response<Void>> call() {
        JSONObject jsonBody;
        try {
            jsonBody = AmazonBillingHandler.receiptToJson2(receipt, data);
        } catch (JSONException e) {
            // The error reaches the subscriber's error action in onPurchaseResponse, which reports
            // code 3.
            return Observable.error(e);
        }

        if (receipt.getProductType() == ProductType.ENTITLED) {
            String token = Base64.encodeToString(jsonBody.toString().getBytes(), Base64.DEFAULT);
            return FulfillmentService.Companion.getService().verifyAmazonIssuePurchase(receipt.getSku(), token);
        } else if (receipt.getProductType() == ProductType.SUBSCRIPTION) {
            try {
                jsonBody = AmazonBillingHandler.addSubscriptionPeriod(jsonBody, receipt);
            } catch (JSONException e) {
                return Observable.error(e);
            }

            String token = Base64.encodeToString(jsonBody.toString().getBytes(), Base64.DEFAULT);
            return FulfillmentService.Companion.getService().verifyAmazonSubscriptionPurchase(receipt.getSku(), token);
        }

        // Consumables and other types get an observable that completes without emitting, so
        // neither subscriber action in onPurchaseResponse is invoked for them.
        return Observable.empty();
    }
}
