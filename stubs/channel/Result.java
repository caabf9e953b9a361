// Stand-in for Flutter's platform-channel Result: the one answer to a call.
package channel;

public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
