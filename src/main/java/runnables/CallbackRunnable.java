package runnables;

import messaging.MethodReply;

/**
 * Answers a call with a value on the thread that runs it.
 */
public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final MethodReply result;
    public final Object value;

    public CallbackRunnable(int kind, MethodReply result, Object value) {
        this.kind = kind;
        this.result = result;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each instance must run only once, because a reply takes one answer.
        this.result.success(this.value);
    }
}
