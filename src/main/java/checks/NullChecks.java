/*
 * Static guards that end the caller's path with an exception: a bare or a named
 * NullPointerException, or an IllegalStateException for a property read before it was set.
 * areEqual delegates to Objects.equals, which is true when both are null.
 */
package checks;

import java.util.Objects;

/**
 * Null checks that throw, and a null-safe equality.
 */
public final class NullChecks {

    private NullChecks() {}

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void checkExpressionNotNull(Object value, String expression) {
        if (value == null) {
            // For the expression "amount" the message reads "amount must not be null".
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void throwUninitialized(String propertyName) {
        // Always throws, whatever the name; a null name gives "property null has not been
        // initialized".
        throw new IllegalStateException("property " + propertyName + " has not been initialized");
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
