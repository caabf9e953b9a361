// Stand-in for Flutter's reply to one incoming channel call: it takes one answer and keeps it
// for the Dart side; a second answer is refused.
package messaging;

import java.util.Arrays;
import java.util.List;

import channel.Result;

public final class MethodReply implements Result {
    // ["success", value], ["error", code, message, details] or ["notImplemented"]; null until answered.
    public volatile List<Object> answer;

    private synchronized void answer(Object... parts) {
        if (answer != null) {
            throw new IllegalStateException("Reply already submitted");
        }
        answer = Arrays.asList(parts);
    }

    @Override
    public void success(Object result) {
        answer("success", result);
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        answer("error", errorCode, errorMessage, errorDetails);
    }

    @Override
    public void notImplemented() {
        answer("notImplemented");
    }
}
