package com.wellerix.migration.cma.master.commons.utils;

/**
 * Centralized helper to convert between Java nullable types and gRPC proto scalar types (which cannot be null). Null
 * values are represented by a sentinel long value.
 */
public final class GrpcUtils {

    /**
     * A genuine value of -2 cannot round-trip: it comes back as null. This value must therefore
     * never occur as real data in these fields.
     */
    public static final long NULL_SENTINEL = -2L;

    private GrpcUtils() {}

    /**
     * Converts a nullable {@link Long} to a gRPC-safe {@code long}. null becomes {@link #NULL_SENTINEL}.
     */
    public static long javaToGrpc(final Long value) {
        return value == null ? NULL_SENTINEL : value;
    }

    /**
     * Converts a gRPC {@code long} back to a nullable {@link Long}. {@link #NULL_SENTINEL} becomes null.
     */
    public static Long grpcToJava(final long grpcValue) {
        return (grpcValue == NULL_SENTINEL) ? null : grpcValue;
    }
}
