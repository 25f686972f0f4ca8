/*
 * Mutable record of a frame's type, flags, size, timestamp and count.
 */
package codec;

public final class FrameInfo {

    public int type;
    public int flags;
    public int size;
    public long timestamp;
    public int count;

    public FrameInfo() {}

    /**
     * Copies all five primitive fields from x, so later changes to either object stay separate.
     */
    public FrameInfo(final FrameInfo x) {
        type = x.type;
        flags = x.flags;
        size = x.size;
        timestamp = x.timestamp;
        count = x.count;
    }

}
