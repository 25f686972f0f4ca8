// Stand-in for the Flutter engine's method call (the engine is not served by any registry here).
package io.flutter.plugin.common;

import java.util.Map;

public class MethodCall {

    /** The method name. */
    public final String method;
    /** The call's arguments: a map of names to values, or null. */
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument of that name, or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // Non-map arguments give null here, unlike Flutter, which also reads a JSONObject and
        // throws for other types.
        return arguments instanceof Map ? (T) ((Map<?, ?>) arguments).get(key) : null;
    }
}
