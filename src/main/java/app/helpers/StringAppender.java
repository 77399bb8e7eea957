/*
 * Appends four strings to the caller's builder in argument order, changing it in place and
 * returning nothing.
 */
package app.helpers;

public final class StringAppender {

    public static void appendAll (StringBuilder stringBuilder, String builderStr1,
                                  String builderStr2, String builderStr3, String builderStr4) {
        // A null argument is appended as the text "null".
        stringBuilder.append(builderStr1);
        stringBuilder.append(builderStr2);
        stringBuilder.append(builderStr3);
        stringBuilder.append(builderStr4);
    }
}
