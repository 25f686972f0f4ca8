package xc;

/**
 * An inclusive int range.
 */
public final class f_2 {

    public final int first;
    public final int last;

    public f_2(int first, int last) {
        this.first = first;
        this.last = last;
    }

    public boolean g(int value) {
        return first <= value && value <= last;
    }
}
