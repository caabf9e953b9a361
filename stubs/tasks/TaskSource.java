// Stand-in for Play services' TaskCompletionSource: keeps the outcome of a task for its caller.
package tasks;

public final class TaskSource {
    public Object result;
    public Exception exception;

    public void setResult(Object result) {
        // A second outcome overwrites here, while TaskCompletionSource throws.
        this.result = result;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
