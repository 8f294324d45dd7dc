package com.wellerix.migration.cma.master.grpc.utils;

import com.google.protobuf.Timestamp;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * Converts between the protobuf Timestamp of the agent API and the LocalDateTime of the entities.
 * Entity times are kept in UTC. An absent time travels as the default (zero) Timestamp, because
 * protobuf setters reject null.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Null or the default Timestamp give null.
     */
    public static LocalDateTime toLocalDateTime(Timestamp timestamp) {
        if (timestamp == null || Timestamp.getDefaultInstance().equals(timestamp)) {
            return null;
        }
        return LocalDateTime.ofEpochSecond(timestamp.getSeconds(), timestamp.getNanos(), ZoneOffset.UTC);
    }

    /**
     * Null gives the default Timestamp.
     */
    public static Timestamp toGrpcTimestamp(LocalDateTime localDateTime) {
        if (localDateTime == null) {
            return Timestamp.getDefaultInstance();
        }
        Instant instant = localDateTime.toInstant(ZoneOffset.UTC);
        return Timestamp.newBuilder()
                .setSeconds(instant.getEpochSecond())
                .setNanos(instant.getNano())
                .build();
    }
}
