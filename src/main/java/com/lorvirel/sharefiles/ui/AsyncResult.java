/*
 * Carries either a value or an exception from background work, and getResult rethrows a stored
 * exception instead of returning the value.
 */
package com.lorvirel.sharefiles.ui;

public class AsyncResult<T> {
    public Exception exception = null;
    public T result = null;

    public AsyncResult(Exception exception) {
        this.exception = exception;
    }

    public AsyncResult(T result) {
        this.result = result;
    }

    public T getResult() throws Exception {
        if (exception != null) {
            throw exception;
        }
        return result;
    }
}
