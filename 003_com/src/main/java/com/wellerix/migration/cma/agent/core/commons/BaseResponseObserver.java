/*
 * Base gRPC response observer that records how a stream ended and lets another thread block until
 * it does. Subclasses supply onNext, while onError and onCompleted both set the completed flag
 * under the shared lock and wake every waiter through notifyAll. A caller usually starts the call
 * with this observer and then invokes one of the awaitCompletion methods, checking getError
 * afterwards to tell failure from success.
 */
package com.wellerix.migration.cma.agent.core.commons;

import io.grpc.stub.StreamObserver;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseResponseObserver<T> implements StreamObserver<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseResponseObserver.class);
    /**
     * Private monitor for completed, so outside code that synchronizes on the observer cannot take
     * part in the wait/notify handshake.
     */
    private final Object lock = new Object();
    @Getter
    private boolean completed = false;
    @Getter
    private Throwable error;

    @Override
    public void onError(Throwable throwable) {
        LOGGER.error("Error occurred: {}", throwable.getMessage());
        // Stored before the lock is taken, so a waiter that wakes up and sees completed already
        // sees the error too.
        this.error = throwable;
        synchronized (lock) {
            completed = true;
            lock.notifyAll();
        }
    }

    @Override
    public void onCompleted() {
        LOGGER.trace("Response completed successfully.");
        synchronized (lock) {
            completed = true;
            lock.notifyAll();
        }
    }

    public void awaitCompletion() {
        synchronized (lock) {
            // The loop re-checks the flag after each wake-up, which covers spurious wake-ups and a
            // completion that happened before the wait began.
            while (!completed) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // The interrupt flag is restored before the unchecked exception so callers
                    // further up can still see the interruption.
                    Thread.currentThread().interrupt();
                    throw new RuntimeException("Interrupted while awaiting completion", e);
                }
            }
        }
    }

    /**
     * Bounded wait — returns when the stream completes, or throws TimeoutException
     * if the timeout expires first.
     */
    public void awaitCompletion(long timeout, TimeUnit unit) throws TimeoutException {
        // The deadline is fixed once, so repeated wake-ups do not stretch the total wait beyond
        // the timeout.
        final long deadlineNanos = System.nanoTime() + unit.toNanos(timeout);
        synchronized (lock) {
            while (!completed) {
                final long remainingNanos = deadlineNanos - System.nanoTime();
                if (remainingNanos <= 0) {
                    throw new TimeoutException(
                        "gRPC stream did not complete within " + timeout + " " + unit);
                }
                try {
                    // For example, 2,500,000 ns left gives 2 ms, while 400,000 ns left rounds down
                    // to 0 and is then raised to 1.
                    final long remainingMillis = TimeUnit.NANOSECONDS.toMillis(remainingNanos);
                    // wait(0) blocks forever, so floor at 1 ms
                    lock.wait(Math.max(1L, remainingMillis));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new RuntimeException("Interrupted while awaiting completion", e);
                }
            }
        }
    }

}
