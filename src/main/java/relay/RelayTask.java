package relay;

import dispatch.DispatchTask;

import upi.UpiIntentHelper;

/**
 * Tells the page that asked for the UPI apps that there are none. Kind 23 is the only one.
 */
public final class RelayTask implements Runnable {

    private final UpiIntentHelper helper;

    public RelayTask(UpiIntentHelper helper, int kind) {
        this.helper = helper;
    }

    @Override
    public void run() {
        new DispatchTask(8, helper, "[]").run();
    }
}
