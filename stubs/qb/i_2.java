// Stand-in for the result that the Flutter engine hands to a handler: it keeps the reply so the host can read it.
package qb;

import rb.q_2;

public class i_2 implements q_2 {

    public Object reply;
    public boolean notImplemented;

    @Override
    public void success(Object result) {
        reply = result;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
    }
}
