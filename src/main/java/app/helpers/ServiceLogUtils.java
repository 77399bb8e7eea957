/*
 * Helpers that box one element of a Kotlin unsigned-short array as a UShort before handing it to a
 * Kotlin function, and that pass a string to host.zzay().zzd().zza.
 */
package app.helpers;

import com.google.android.gms.measurement.internal.zzgk;

import kotlin.UShort;
import kotlin.UShortArray;
import kotlin.jvm.functions.Function1;

public final class ServiceLogUtils {

    public static Object applyToUShort(short[] sh, int num, Function1 fun) {
        int rawVal = UShortArray.get_Mh2AYeg(sh, num);
        UShort uSh = UShort.box_impl((short) rawVal);
        // Returns whatever the function returns for the boxed element.
        return fun.invoke(uSh);
    }

    public static void logDebug(zzgk host, String builderString) {
        host.zzay().zzd().zza(builderString);
    }
}
