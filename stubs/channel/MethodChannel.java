// Stand-in for Flutter's MethodChannel: a named channel between the Dart UI and this side.
// invoke plays the Dart side's call.
package channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import messaging.MethodReply;

public final class MethodChannel {
    private static final Map<String, MethodCallHandler> handlers = new ConcurrentHashMap<>();
    public final String name;

    public MethodChannel(String name) {
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        // A null handler throws here, while Flutter's MethodChannel takes null to clear it.
        handlers.put(name, handler);
    }

    /** Sends a call from the Dart side; the reply may be answered now or later. */
    public static MethodReply invoke(String name, String method, Object arguments) {
        MethodReply reply = new MethodReply();
        MethodCallHandler handler = handlers.get(name);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }
}
