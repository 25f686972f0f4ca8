/*
 * Decodes standard Base64 text, throwing IllegalArgumentException on malformed input.
 */
package encoding;

import java.util.Base64;

public final class Base64Codec {

    private Base64Codec() {}

    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
