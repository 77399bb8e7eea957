/*
 * Appends the runtime class name of value to the builder and returns the builder's whole text,
 * including anything it already held.
 */
package app.helpers;

import org.bouncycastle.crypto.a_2;

public final class ClassNameHelper {

    public static String getClassName(a_2 value, StringBuilder stringBuilder) {
       return stringBuilder.append(value.getClass().getName()).toString();
    }
}
