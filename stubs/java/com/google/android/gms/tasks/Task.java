/* Stand-in for Google Play services' Task (see GoogleSignIn): a task that is already complete. */
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * A failure of another type throws IllegalStateException here; Google's Task throws
 * RuntimeExecutionException.
 */
public final class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
