package com.wellerix.migration.cma.commons.core;

import java.util.function.Supplier;

/**
 * Asks the wrapped supplier once, on the first get, and returns that value (null included) from
 * then on.
 */
public class MemoizedSupplier<T> implements Supplier<T> {

    private final Supplier<T> delegate;
    private volatile boolean computed;
    private T value;

    public MemoizedSupplier(Supplier<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public T get() {
        if (!computed) {
            synchronized (this) {
                if (!computed) {
                    value = delegate.get();
                    computed = true;
                }
            }
        }
        return value;
    }
}
