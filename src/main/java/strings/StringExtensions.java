/*
 * Static helpers over java.lang.String: a prefix test with optional case folding, a substring
 * test, and literal replacement.
 */
package strings;

import java.util.Locale;

public final class StringExtensions {

    private StringExtensions() {}

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        // regionMatches returns false when the prefix is longer than the text, so no length check
        // is needed; an empty prefix always matches.
        return text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean contains(String text, String part) {
        return contains(text, part, false);
    }

    public static boolean contains(String text, String part, boolean ignoreCase) {
        if (ignoreCase) {
            // Both sides are lowercased with Locale.ROOT, so the result does not depend on the
            // device language.
            return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
        }
        return text.contains(part);
    }

    public static String replace(String text, String oldValue, String newValue) {
        // Replaces every occurrence literally, with no regular expressions.
        return text.replace(oldValue, newValue);
    }
}
