// Stand-in for the Flutter engine's method call (the engine is not served by any registry here).
package rb;

import java.util.Map;

public class o_2 {

    /** The method name. */
    public final String a;
    /** The call's arguments: a map of names to values, or null. */
    public final Object b;

    public o_2(String method, Object arguments) {
        this.a = method;
        this.b = arguments;
    }

    /** The argument of that name, or null when there is none. */
    public Object a(String key) {
        return b instanceof Map ? ((Map<?, ?>) b).get(key) : null;
    }
}
