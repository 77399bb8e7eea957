package com.alvavex.svenbenny.amazon;

import android.util.Base64;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.exceptions.Exceptions;
import rx.functions.Func1;

/**
 * Puts the encoded receipts into a json object under "receipts" and base64 encodes it.
 */
public final class ReceiptsEncodeFunc implements Func1<List<String>, String> {
    @Override
    public String call(List<String> receiptJsonList) {
        final JSONObject jsonBody = new JSONObject();
        final JSONArray receipts = new JSONArray();
        for (String jsonString : receiptJsonList) {
            // Each receipt is added as a string, so the array holds the already base64 encoded
            // receipts, not nested objects.
            receipts.put(jsonString);
        }
        // An unchecked exception is thrown in case of JSONException, and it should
        // be handled with rx.Observable.onError if still not handle by the client
        try {
            jsonBody.put("receipts", receipts);
        } catch (JSONException e) {
            // Func1 cannot throw checked exceptions, so the JSONException is wrapped and surfaces
            // through onError.
            throw Exceptions.propagate(e);
        }
        // Base64.DEFAULT inserts line breaks, so the result can span several lines.
        return Base64.encodeToString(jsonBody.toString().getBytes(), Base64.DEFAULT);
    }
}
