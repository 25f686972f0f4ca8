package tc;

/**
 * A mutable holder of one value.
 */
public final class p_2 {

    public Object a;
}
