// Stand-in for Flutter's platform-channel handler: serves the calls of one channel.
package channel;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
}
