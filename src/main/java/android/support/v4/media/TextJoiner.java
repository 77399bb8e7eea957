package android.support.v4.media;

/**
 * String joining helper of the compiled app code (ProgressiveMigrator): appends both parts to the
 * builder and returns its text.
 */
public final class TextJoiner {
    private TextJoiner() {
    }

    public static String join(StringBuilder builder, String first, String second) {
        // Appends to the given builder, so whatever it already holds comes first in the result.
        return builder.append(first).append(second).toString();
    }
}
