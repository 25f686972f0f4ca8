// Stand-in for the result that the Flutter engine hands to a handler: it keeps the reply so the host can read it.
package engine;

import io.flutter.plugin.common.MethodChannel;

public class EngineResult implements MethodChannel.Result {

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
