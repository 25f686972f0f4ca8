/*
 * Appends the parts in order into a new StringBuilder for the caller to extend; a null part
 * appends the text "null".
 */
package text;

public final class StringConcat {

    private StringConcat() {}

    public static StringBuilder builderOf(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }
}
