/*
 * Holds three separate helpers: an RxJava Action1 singleton that hands each error to
 * IssuesFragment.d, a string concatenation helper, and a helper that stores a new empty list in a
 * LinkedHashMap.
 */
package app.helpers;

import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import rx.functions.Action1;

public final class ErrorLogger implements Action1 {
    public static final ErrorLogger instance = new ErrorLogger();

    /**
     * The argument must be a Throwable; any other type fails the cast with ClassCastException.
     */
    @Override public final void call(Object error) {
        IssuesFragment.d((Throwable) error);
    }

    /**
     * num1 only sets the builder's initial capacity; (16, "a", 1, "b", 2) gives "a1b2".
     */
    public static String concat(int num1, String builderString1, int num2,
                                     String builderString2, int num3) {
        StringBuilder stringBuilder =
                new StringBuilder(num1).append(builderString1).append(num2).append(builderString2)
                        .append(num3);
        return stringBuilder.toString();
    }

    /**
     * Any list already stored under o is replaced; the caller gets the new empty list to fill.
     */
    public static ArrayList putNewList(LinkedHashMap lhm,
                                       Object o) {
        ArrayList arrayList = new ArrayList();
        lhm.put(o, arrayList);
        return arrayList;
    }

}
