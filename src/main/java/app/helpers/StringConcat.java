/*
 * Builds builderString followed by number's decimal digits, with buffer used only as initial
 * capacity: (8, "id", 5) gives "id5".
 */
package app.helpers;

public final class StringConcat {

    public static String concatWithInt(int buffer, String builderString, int number) {
        StringBuilder sb = new StringBuilder(buffer);
        sb.append(builderString);
        sb.append(number);
        return sb.toString();
    }
}
