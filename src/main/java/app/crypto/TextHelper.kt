/*
 * Rx transformer whose call delegates directly to RxUtils.transform, bundled with string helpers
 * and helpers that register algorithms on a ConfigurableProvider from StringBuilder text.
 */
package app.crypto

import com.alvavex.svenbenny.applib.util.RxUtils
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity
import org.bouncycastle.jcajce.provider.config.ConfigurableProvider
import rx.Observable

object TextHelper : Observable.Transformer<Any?, Any?> {

    /**
     * A null receiver becomes the text "null".
     */
    @JvmStatic
    fun String?.toText() = "" + this

    /**
     * Example: "a".then('-', "b") gives "a-b"; a null part shows as "null".
     */
    @JvmStatic
    fun String?.then(char: Char, other: String?) = "$this$char$other"

    /**
     * key is the registered name, and its value is the builder's text plus algoPrefix and
     * algoName; returns a fresh empty builder while str stays mutated.
     */
    @JvmStatic
    fun add(str: StringBuilder, algoPrefix: String?, algoName: String?, provider: ConfigurableProvider, key: String?): StringBuilder {
        val algo = str.append(algoPrefix).append(algoName).toString()
        provider.addAlgorithm(key, algo)
        return StringBuilder()
    }

    /**
     * Registers key with value, then starts a new builder holding next so the caller can chain the
     * following entry.
     */
    @JvmStatic
    fun register(provider: ConfigurableProvider, key: String?, value: String?, next: String?): StringBuilder {
        provider.addAlgorithm(key, value)
        return StringBuilder().append(next)
    }

    @JvmStatic
    fun WhiteLabelActivity.stringEquals(resId: Int, value: String?) = resources.getString(resId) == value

    override fun call(observable: Observable<Any?>?): Observable<Any?>? = RxUtils.transform(observable)

}
