package com.google.android.gms.tasks;

/** Stand-in for Google Play services' Task, already finished with a result or an exception. */
public class Task<T> {

    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    /** The result, or the exception it failed with when that is an X. */
    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            // Google's Task wraps such an exception in RuntimeExecutionException instead.
            throw new IllegalStateException(exception);
        }
        return result;
    }
}
