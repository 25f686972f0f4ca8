// Stand-in for the Flutter engine's method-call result (the engine is not served by any registry here).
package rb;

public interface q_2 {

    void success(Object result);

    void notImplemented();
}
