/*
 * Holds a ByteSource and a read position starting at zero; both fields are public and mutable.
 */
package codec;

import data.ByteSource;

public final class StreamReader {

    public ByteSource source;
    public int position = 0;

    public StreamReader() {}

}
