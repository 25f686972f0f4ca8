// Stand-in for the Flutter engine's method-call handler (the engine is not served by any registry here).
package rb;

import java.security.InvalidKeyException;

import javax.crypto.IllegalBlockSizeException;

public interface p_2 {

    void onMethodCall(o_2 call, q_2 result) throws InvalidKeyException, IllegalBlockSizeException;
}
