/*
 * Keeps four process-wide lists of strings (product ids, purchase data, signatures and purchase
 * tokens) in one instance that getInstance creates lazily. Callers append to each list through its
 * add method and empty all four at once with clearLists. The getters return the live lists rather
 * than copies, so edits made through them change the shared instance. The lists stay aligned by
 * index only if callers add to them in matching order, because nothing here checks their lengths.
 */
package com.alvavex.svenbenny.googlebilling;

import java.util.ArrayList;

/**
 * Class that handles Subscription Details like
 * lists of product id, sigs and purchase tokens
 */
public class GoogleBillingSubsDetails {
    private ArrayList<String> skuList = null;
    private ArrayList<String> purchaseDataList = null;
    private ArrayList<String> signatureList = null;
    private ArrayList<String> purchaseTokenList = null;

    /**
     * This is created on the first getInstance call and then kept for as long as the class stays
     * loaded.
     */
    private static GoogleBillingSubsDetails mInstance;

    private GoogleBillingSubsDetails() {
        skuList = new ArrayList<>();

        purchaseDataList = new ArrayList<>();

        signatureList = new ArrayList<>();

        purchaseTokenList = new ArrayList<>();

    }

    public static GoogleBillingSubsDetails getInstance() {
        if (mInstance == null) {
            mInstance = new GoogleBillingSubsDetails();
        }
        return mInstance;
    }

    /**
     * The same list objects are emptied rather than replaced, so any list a caller got earlier
     * from a getter becomes empty too.
     */
    public void clearLists() {
        skuList.clear();
        purchaseDataList.clear();
        signatureList.clear();
        purchaseTokenList.clear();
    }

    public void addToPurchaseDataList(String purchases) {
        purchaseDataList.add(purchases);
    }

    public void addToPurchaseTokenList(String purchaseToken) {
        purchaseTokenList.add(purchaseToken);
    }

    public void addToSignatureList(String signature) {
        signatureList.add(signature);
    }

    public void addToSkuList(String skuLine) {
        skuList.add(skuLine);
    }

    public ArrayList<String> getPurchaseDataList() {
        return purchaseDataList;
    }

    public ArrayList<String> getPurchaseTokenList() {
        return purchaseTokenList;
    }

    public ArrayList<String> getSignatureList() {
        return signatureList;
    }

    public ArrayList<String> getSkuList() {
        return skuList;
    }
}
