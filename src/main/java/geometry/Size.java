/*
 * Immutable width and height pair with value equality, a matching hash and a "WxH" string form
 * such as "640x480".
 */
package geometry;

public final class Size {

    public final int width;
    public final int height;

    public Size(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        if (obj instanceof Size) {
            Size x = (Size) obj;
            return (width == x.width && height == x.height);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Rotates width by 16 bits, then XORs in height; width 1, height 2 gives 65536 ^ 2 =
        // 65538, while 2x1 gives 131072 ^ 1 = 131073, so swapped sizes usually hash apart.
        return (width << 16 | width >>> 16) ^ height;
    }

    @Override
    public final String toString() {
        return width + "x" + height;
    }

}
