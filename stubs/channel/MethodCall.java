// Stand-in for Flutter's platform-channel MethodCall: a method name and its arguments.
package channel;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under key, when the arguments are a map; else null. */
    public Object argument(String key) {
        // Non-map arguments give null here, while Flutter's MethodCall throws ClassCastException.
        return arguments instanceof Map ? ((Map<?, ?>) arguments).get(key) : null;
    }
}
