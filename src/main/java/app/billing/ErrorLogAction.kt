/*
 * Rx error action that passes each received throwable, which may be null, to
 * WhiteLabelActivity.logError; the object also carries small static string helpers.
 */
package app.billing

import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity
import org.bouncycastle.asn1.ASN1Sequence
import rx.functions.Action1

object ErrorLogAction : Action1<Throwable?> {

    /**
     * Returns only the sequence's length; the name and function arguments are ignored.
     */
    @JvmStatic
    fun lengthOf(sequence: CharSequence, sequenceName: String?, function: Function1<*, *>, functionName: String?): Int =
        sequence.length

    /**
     * Mutates the caller's builder and returns all of its accumulated text, not just the message;
     * a null message is appended as "null".
     */
    @JvmStatic
    fun appendMessage(e: Exception, builder: StringBuilder): String {
        builder.append(e.message)
        return builder.toString()
    }

    @JvmStatic
    fun concatChar(s: String?, c: Char): String = s + c

    @JvmStatic
    fun appendSize(sequence: ASN1Sequence, builder: StringBuilder): String {
        builder.append(sequence.size())
        return builder.toString()
    }

    override fun call(throwable: Throwable?) {
        WhiteLabelActivity.logError(throwable)
    }
}
