/*
 * Sizes a HashMap from an expected entry count by dividing by the default load factor 0.75 and
 * rounding up.
 */
package maps;

public final class MapSizing {

    private MapSizing() {}

    /**
     * The initial HashMap capacity that holds this many entries at the default load factor
     * without rehashing.
     */
    public static int capacityFor(int expectedSize) {
        // Example: 10 entries gives ceil(13.33) = 14, which HashMap rounds to 16 with a threshold
        // of 12, so all 10 fit. A result above Integer.MAX_VALUE is clamped by the int cast.
        return (int) Math.ceil(expectedSize / 0.75);
    }
}
