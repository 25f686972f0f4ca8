/*
 * Keeps a deadline queue in static fields, so every user shares one queue, one lock and one
 * condition; each node carries only its successor and its deadline.
 */
package timing;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A node of a queue ordered by deadline (System.nanoTime), behind the sentinel head. Whoever
 * reads or changes the queue holds lock.
 */
public final class DelayedItemNode {

    public static final ReentrantLock lock = new ReentrantLock();
    public static final Condition condition = lock.newCondition();
    public static DelayedItemNode head = new DelayedItemNode();
    public static long emptyWaitMillis = 60_000L;
    /**
     * Computed once, when the class loads: 60,000 ms gives 60,000,000,000 ns. Changing
     * emptyWaitMillis later does not update this value, so both must be set, as the test does.
     */
    public static long emptyWaitNanos = TimeUnit.MILLISECONDS.toNanos(emptyWaitMillis);

    public DelayedItemNode next;
    public long deadline;
}
