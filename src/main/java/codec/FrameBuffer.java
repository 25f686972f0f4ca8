/*
 * Pairs a FrameInfo, created once and never reassigned, with a replaceable ByteBuffer that starts
 * out null.
 */
package codec;

import java.nio.ByteBuffer;

public final class FrameBuffer {

    public final FrameInfo info = new FrameInfo();
    public ByteBuffer data = null;

    public FrameBuffer() {}

}
