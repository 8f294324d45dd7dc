/*
 * Holds mutable policy creation options; the fluent setter returns the same instance, so calls can
 * be chained.
 */
package com.wellerix.migration.cma.master.commons.replicationmanager;

import lombok.Getter;

public class RMPolicyOptions {
    @Getter
    private boolean isNonRmHbase;

    public RMPolicyOptions withNonRmHbase(boolean isNonRmHbase) {
        this.isNonRmHbase = isNonRmHbase;

        return this;
    }
}
