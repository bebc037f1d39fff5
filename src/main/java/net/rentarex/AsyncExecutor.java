/*
 * Wraps a Callable so its outcome goes both to an optional callback on the executor's thread and
 * to the returned Future. Each branch calls the callback first and only then returns or rethrows,
 * so onSuccess or onException has finished before get() returns on another thread.
 */
package net.rentarex;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Runs a blocking call on the given executor and reports its outcome to the callback from that
 * worker thread. Any other exception than KSException reaches the callback as a KSException with
 * code -1. The Future gives the same result or exception.
 */
public class AsyncExecutor {
    private final ExecutorService executor;

    public AsyncExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * callback may be null, and then only the Future carries the outcome.
     */
    public <T> Future<T> submit(final Callable<T> callable, final ResponseCallback<T> callback) {
        return executor.submit(new Callable<T>() {
            @Override
            public T call() throws Exception {
                T result;
                try {
                    result = callable.call();
                } catch (KSException e) {
                    if (callback != null)
                        callback.onException(e);
                    // Rethrowing keeps the failure in the Future, where get() throws it wrapped in
                    // ExecutionException.
                    throw e;
                } catch (Exception e) {
                    // Only Exception subclasses are caught, so a thrown Error reaches neither
                    // callback.
                    KSException exception = new KSException(new KSDefaultResponse(e, -1));
                    if (callback != null)
                        callback.onException(exception);
                    throw exception;
                }
                // onSuccess runs outside the try, so an exception it throws goes to the Future as
                // it is and no onException follows.
                if (callback != null)
                    callback.onSuccess(result);
                return result;
            }
        });
    }
}
