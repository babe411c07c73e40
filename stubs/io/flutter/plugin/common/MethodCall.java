// Stand-in for the Flutter engine's MethodCall (the engine is not available here): called members only.
package io.flutter.plugin.common;

import java.util.Map;

/** A method invocation received on a {@link MethodChannel}: a method name plus its arguments. */
public class MethodCall {

    /** The name of the called method. */
    public final String method;

    /** The arguments of the call: typically a Map, or null. */
    public final Object arguments;

    /** Creates a call of {@code method} with the given (possibly null) arguments. */
    public MethodCall(String method, Object arguments) {
        if (method == null) {
            throw new IllegalArgumentException("method must not be null");
        }
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * Returns the argument stored under {@code key}, or null when absent or when there are
     * no arguments.
     *
     * @throws ClassCastException if the arguments are neither null nor a Map
     */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        return (T) asMap().get(key);
    }

    private Map<?, ?> asMap() {
        if (arguments instanceof Map<?, ?> map) {
            return map;
        }
        throw new ClassCastException("Arguments are not a Map: " + arguments.getClass().getName());
    }
}
