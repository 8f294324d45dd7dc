package com.wellerix.migration.cma.master.commons.domain.rm;

public enum RMPolicyState {
    NEW,
    SUBMITTED,
    STOPPED,
    COMPLETED,
    RUNNING,
    FAILED,
    NOT_FOUND,
    CONFLICTED;

    // Success variants map to COMPLETED; any other status must match a constant name.
    public static RMPolicyState toState(String status) {
        RMPolicyState state;

        // A null status throws NullPointerException here.
        switch (status) {
            case "SUCCESS":
            case "SUCCEEDED":
                state = COMPLETED;
                break;
            default:
                // Case-sensitive, so "running" or an unknown name throws IllegalArgumentException.
                state = RMPolicyState.valueOf(status);
        }
        return state;
    }
}
