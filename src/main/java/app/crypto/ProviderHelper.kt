/*
 * Static helpers that register algorithm entries on a BouncyCastle ConfigurableProvider, using
 * text built in StringBuilders, plus small map, elliptic-curve field and resource utilities.
 */
package app.crypto

import android.content.Context
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.jcajce.provider.config.ConfigurableProvider
import org.bouncycastle.math.ec.ECFieldElement
import java.util.HashMap

object ProviderHelper {

    /**
     * Registers algoName with the builder's text after algoPrefix is appended, then returns a new
     * builder seeded with algo for the next entry; str itself stays mutated.
     */
    @JvmStatic
    fun addAndStart(str: StringBuilder, algoPrefix: String?, provider: ConfigurableProvider, algoName: String?, algo: String?): StringBuilder {
        val algorithm = str.append(algoPrefix).toString()
        provider.addAlgorithm(algoName, algorithm)
        return StringBuilder().append(algo)
    }

    @JvmStatic
    fun <T, F> hashMap(key: T, value: F): HashMap<T, F> {
        val map = HashMap<T, F>()
        map.put(key, value)
        return map
    }

    /**
     * Squares the receiver, then adds value and other, giving x² + value + other in the field.
     */
    @JvmStatic
    fun ECFieldElement.addOther(value: ECFieldElement, other: ECFieldElement) = square().add(value).add(other)

    /**
     * The key is the builder's existing text followed by the OID's string form.
     */
    @JvmStatic
    fun addOid(str: StringBuilder, oid: ASN1ObjectIdentifier, provider: ConfigurableProvider, algo: String?) {
        str.append(oid)
        provider.addAlgorithm(str.toString(), algo)
    }

    /**
     * Throws NullPointerException when the receiver context is null.
     */
    @JvmStatic
    fun Context?.getBoolByResourceId(resId: Int) = this!!.resources.getBoolean(resId)

}
