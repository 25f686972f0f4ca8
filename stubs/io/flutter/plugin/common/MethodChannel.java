// Stand-in for the Flutter engine's method channel, its call handler and its result (the engine is not served by any registry here).
package io.flutter.plugin.common;

import java.security.InvalidKeyException;

import javax.crypto.IllegalBlockSizeException;

public class MethodChannel {

    public interface MethodCallHandler {

        /**
         * Unlike Flutter's handler, this declares checked crypto exceptions; Result here also
         * lacks error.
         */
        void onMethodCall(MethodCall call, Result result) throws InvalidKeyException, IllegalBlockSizeException;
    }

    public interface Result {

        void success(Object result);

        void notImplemented();
    }
}
