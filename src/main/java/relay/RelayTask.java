/*
 * Runnable that reports an empty UPI app list by running a DispatchTask with "[]" on the current
 * thread, so the page receives an upiApps message whose data is an empty array.
 */
package relay;

import dispatch.DispatchTask;

import upi.UpiIntentHelper;

/**
 * Tells the page that asked for the UPI apps that there are none.
 */
public final class RelayTask implements Runnable {

    private final UpiIntentHelper helper;

    public RelayTask(UpiIntentHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        new DispatchTask(helper, "[]").run();
    }
}
