/*
 * Billing acknowledgement listener that hands each BillingResult to
 * GoogleBillingHandler.onPurchaseAcknowledged, alongside static helpers for string concatenation,
 * sequence iteration and reading ASN.1 octet strings.
 */
package app.billing

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult
import com.alvavex.svenbenny.googlebilling.GoogleBillingHandler
import org.bouncycastle.asn1.ASN1OctetString
import org.bouncycastle.asn1.ASN1Sequence

object PurchaseAckListener : AcknowledgePurchaseResponseListener {

    /**
     * Null arguments are appended as the text "null", so ("a", null, "b", "c") gives "anullbc".
     */
    @JvmStatic
    fun appendAll(first: String?, second: String?, third: String?, fourth: String?): StringBuilder =
        StringBuilder().append(first).append(second).append(third).append(fourth)

    @JvmStatic
    fun iteratorOf(sequence: Sequence<*>, sequenceName: String?, function: Function1<*, *>, functionName: String?): Iterator<*> =
        sequence.iterator()

    /**
     * Throws if index is out of range or if the element at index cannot be read as an octet
     * string.
     */
    @JvmStatic
    fun octetsAt(sequence: ASN1Sequence, index: Int): ByteArray =
        ASN1OctetString.getInstance(sequence.getObjectAt(index)).octets

    override fun onAcknowledgePurchaseResponse(result: BillingResult) = GoogleBillingHandler.onPurchaseAcknowledged(result)

}
