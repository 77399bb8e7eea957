/*
 * Bridges the Amazon in-app PurchasingService to the app's IBillingHandler interface. Requests
 * such as getProductDetails, purchaseItem and updatePurchases go out through PurchasingService,
 * and the answers arrive later on the PurchasingListener callbacks here, which turn them into
 * integer codes for the IBillingHandlerListener. init must run first, because it stores the
 * listener that every callback dereferences and registers this object with PurchasingService.
 * Successful purchases and purchase updates are not reported straight away: their receipts are
 * serialized to json, base64 encoded and sent to FulfillmentService through the Rx helper
 * functions, and the server response picks the code the listener gets.
 */
package com.alvavex.svenbenny.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.android.billingclient.api.Purchase;
import com.alvavex.svenbenny.billingmanager.BillingProduct;
import com.alvavex.svenbenny.billingmanager.IBillingHandler;
import com.alvavex.svenbenny.billingmanager.IBillingHandlerListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Amazon implementation of the {@link IBillingHandler}.
 */
public class AmazonBillingHandler implements IBillingHandler, PurchasingListener {

    /**
     * Receives every result; it stays null until init has been called.
     */
    private IBillingHandlerListener mListener;

    /**
     * Maps a purchase request id to the product SKU.
     */
    private Map<RequestId, String> mRequestIdSKUMap = new HashMap<>();

    /**
     * Formats a period date as {@code "yyyy-MM-dd"}, or returns null for a null date.
     */
    private static @Nullable
    String formatPeriodDate(@Nullable Date date) {
        // A new formatter is built on each call, so no SimpleDateFormat state is shared between
        // threads. Locale.US keeps the digits ASCII, giving ten characters: year, month and day
        // joined by hyphens.
        if (date == null) return null;
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * Adds a subscriptionPeriod object with the startDate and endDate of the receipt to the jsonBody.
     *
     * @param jsonBody presumably the result of {@link #receiptToJson(Receipt, UserData)}
     * @param receipt  valid as long as {@link Receipt#getProductType()} is {@link ProductType#SUBSCRIPTION}
     * @return the same jsonBody with a subscriptionPeriod added
     */
    private static JSONObject addSubscriptionPeriodToJson(JSONObject jsonBody, Receipt receipt) throws JSONException {
        JSONObject subscriptionPeriod = new JSONObject();
        subscriptionPeriod.put("startDate", formatPeriodDate(receipt.getPurchaseDate()));
        // The end date comes from the cancel date; while that is null, Android's JSONObject.put
        // with a null value removes the key, so endDate is left out.
        subscriptionPeriod.put("endDate", formatPeriodDate(receipt.getCancelDate()));
        jsonBody.put("subscriptionPeriod", subscriptionPeriod);
        return jsonBody;
    }

    /**
     * Serializes a receipt and its user to a json object.
     */
    private static JSONObject receiptToJson(Receipt receipt, UserData userData) throws JSONException {
        JSONObject json = new JSONObject();
        // The receipt id travels under "token", and itemType is the enum name, for example
        // "SUBSCRIPTION".
        json.put("userId", userData.getUserId());
        json.put("token", receipt.getReceiptId());
        json.put("itemType", receipt.getProductType().toString());
        json.put("sku", receipt.getSku());
        return json;
    }

    @Override
    public void init(Context applicationContext, String base64EncodedPublicKey, IBillingHandlerListener listener) {
        mListener = listener;
        // Registers with the application context even if an Activity was passed, so the long-lived
        // registration does not hold an Activity.
        PurchasingService.registerListener(applicationContext.getApplicationContext(), this);
        // Reports code 0 at once, because registration gives no result of its own to wait for.
        mListener.onInitialized(0);
    }

    @Override
    public void getProductDetails(@NonNull Collection<BillingProduct> products) {
        if (products.isEmpty()) {
            mListener.onProductDetailsResponse(1, products);
        }

        // A Set removes duplicate SKUs, and it is the collection type
        // PurchasingService.getProductData takes.
        Set<String> productSKUs = new HashSet<>();
        for (BillingProduct product : products) {
            productSKUs.add(product.getSku());
        }

        // The answer comes asynchronously in onProductDataResponse.
        PurchasingService.getProductData(productSKUs);
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        // Any status other than SUCCESSFUL is reported as code 1 with a null list.
        if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) {
            mListener.onProductDetailsResponse(1, null);
        } else {
            int responseCode;
            if (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) {
                responseCode = 0;
            } else {
                responseCode = 1;
            }

            Map<String, Product> productData = response.getProductData();
            List<BillingProduct> billingProducts = new ArrayList<>();
            // Each returned entry becomes a BillingProduct made of the SKU key, the mapped type
            // and Amazon's price string. SKUs Amazon does not return are left out of the list.
            for (Map.Entry<String, Product> entry : productData.entrySet()) {
                int productType = getBillingType(entry.getValue().getProductType());
                billingProducts.add(new BillingProduct(entry.getKey(), productType, entry.getValue().getPrice()));
            }
            mListener.onProductDetailsResponse(responseCode, billingProducts);
        }
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        Receipt receipt = response.getReceipt();
        if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            // Built before the async validation, so the success and error actions report the same
            // product.
            BillingProduct purchase = new BillingProduct(receipt.getSku(), getBillingType(receipt.getProductType()));
            // Validation runs on the io scheduler and its result is delivered on the main thread,
            // so the listener is called on the main thread here.
            validateReceipt(receipt, response.getUserData())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Response<Void>>() {
                                   @Override
                                   public void call(Response<Void> response) {
                                       int responseCode;
                                       if (response.isSuccessful()) {
                                           responseCode = 0;
                                           // Amazon is told the item is fulfilled only after the
                                           // server accepted the receipt. A rejected receipt is
                                           // never marked fulfilled.
                                           PurchasingService.notifyFulfillment(receipt.getSku(), FulfillmentResult.FULFILLED);
                                       } else {
                                           responseCode = 3;
                                       }
                                       mListener.onPurchaseComplete(responseCode, purchase);
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // A network or json error is reported with the same code 3 as
                                    // a server rejection.
                                    mListener.onPurchaseComplete(3, purchase);
                                }
                            });
        } else {
            // Without a receipt, the SKU recorded by purchaseItem is taken from the map and
            // removed from it; an unknown request id gives a null SKU.
            String sku = receipt != null ? receipt.getSku() : mRequestIdSKUMap.remove(response.getRequestId());
            mListener.onPurchaseComplete(1, new BillingProduct(sku));
        }
    }

    public Observable<Response<Void>> validateReceipt(
            final @NonNull Receipt receipt,
            final @NonNull UserData userData) {
        // defer builds the json and calls the service only at subscription time, so the work runs
        // on whatever scheduler subscribeOn picks.
        return Observable.defer(new ValidateReceiptFunc(receipt, userData));
    }

    @Override
    public void onUserDataResponse(UserDataResponse userDataResponse) {
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        // Purchase data response has the request status, list of receipts and
        // flag to tell if there is more data to fetch
        if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            // A failed status is reported with code 1 and no further data flag.
            mListener.onUpdatePurchaseResponse(1, false);
        }

        // Each receipt becomes a base64 json string, the strings are gathered into one list,
        // wrapped as {"receipts": [...]} and base64 encoded again, then sent in a single
        // FulfillmentService call. An empty receipt list still produces one call with an empty
        // array.
        Observable
                .from(response.getReceipts())
                .map(new ReceiptEncodeFunc(response))
                .toList()
                .map(new ReceiptsEncodeFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new SkuUpdateFunc())
                .subscribe(new Action1<Response<Void>>() {
                               @Override
                               public void call(Response<Void> voidResponse) {
                                   if (voidResponse.isSuccessful()) {
                                       mListener.onUpdatePurchaseResponse(0, true);
                                   } else {
                                       mListener.onUpdatePurchaseResponse(3, false);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                mListener.onUpdatePurchaseResponse(1, false);
                            }
                        });
        // We have more data, continue fetching.
        if (response.hasMore()) {
            // Passing false asks for the next page instead of restarting. Each page calls this
            // method again and triggers its own upload.
            PurchasingService.getPurchaseUpdates(false);
        }
    }

    @Override
    public void purchaseItem(
            final @NonNull Activity activity,
            final @NonNull BillingProduct product,
            final String extraData) {
        String sku = product.getSku();
        // The request id is returned right away, and it is stored so that onPurchaseResponse can
        // recover the SKU when no receipt comes back.
        RequestId requestId = PurchasingService.purchase(sku);
        mRequestIdSKUMap.put(requestId, sku);
    }

    @Override
    public void updatePurchases(FragmentActivity activity) {

    }

    @Override
    public void updatePurchases() {
        // true resets the offset, so Amazon returns the full purchase history starting from the
        // first page.
        PurchasingService.getPurchaseUpdates(true);
    }

    /**
     * Always throws, so callers must catch the exception or use the overload below.
     */
    @Override
    public boolean isProductOwned(final @NonNull BillingProduct product) throws UnsupportedOperationException {
        // Not available on Amazon
        throw new UnsupportedOperationException();
    }

    /**
     * Ownership cannot be queried through this handler, so the answer is always false.
     */
    @Override
    public boolean isProductOwned(
            final @NonNull BillingProduct product,
            final @NonNull MutableLiveData<List<Purchase>> availableProductsData) throws UnsupportedOperationException {
        // Not available on Amazon
        return false;
    }

    @Override
    public void notifyApplicationDestroy() {

    }

    @Override
    public void handlePurchaseResponse(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Converts the Amazon product type into the billing type used by the adapter.
     *
     * @param type Type to map
     * @return Mapped type
     */
    private static int getBillingType(final @NonNull ProductType type) {
        // CONSUMABLE maps to 2, ENTITLED to 0, SUBSCRIPTION to 1, and any other type to -1.
        switch (type) {
            case CONSUMABLE:
                return 2;
            case ENTITLED:
                return 0;
            case SUBSCRIPTION:
                return 1;
            default:
                return -1;
        }
    }

    /**
     * Converts the request status into a response code used by the adapter.
     *
     * @param type Status to map
     * @return Mapped response code
     */
    private static int getResponseCode(final @NonNull PurchaseResponse.RequestStatus type) {
        // SUCCESSFUL maps to 0, ALREADY_PURCHASED to 6, INVALID_SKU to 5, and every other status,
        // such as FAILED or NOT_SUPPORTED, to 1.
        switch (type) {
            case SUCCESSFUL:
                return 0;
            case ALREADY_PURCHASED:
                return 6;
            case INVALID_SKU:
                return 5;
            default:
                return 1;
        }
    }

    /**
     * Public access to {@link #addSubscriptionPeriodToJson(JSONObject, Receipt)}.
     */
    public static JSONObject addSubscriptionPeriod(
            final @NonNull JSONObject jsonBody,
            final @NonNull Receipt receipt) throws JSONException {
        // Lets the Rx function classes in this package reuse the private builder.
        return addSubscriptionPeriodToJson(jsonBody, receipt);
    }

    /**
     * Public access to {@link #receiptToJson(Receipt, UserData)}.
     */
    public static JSONObject receiptToJson2(
            final @NonNull Receipt receipt,
            final @NonNull UserData userData) throws JSONException {
        // Same as the method above, but for the private receipt serializer.
        return receiptToJson(receipt, userData);
    }
}
