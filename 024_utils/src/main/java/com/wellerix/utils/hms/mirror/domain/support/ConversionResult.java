/*
 * Carries the settings, job, dataset and per-side connections of one conversion;
 * ExecutionContextService holds one per thread, and ConversionResultService reads a side's
 * connection here to resolve its namespace.
 */
package com.wellerix.utils.hms.mirror.domain.support;

import com.wellerix.utils.hms.mirror.domain.ConfigLiteDto;
import com.wellerix.utils.hms.mirror.domain.ConnectionDto;
import com.wellerix.utils.hms.mirror.domain.DatasetDto;
import com.wellerix.utils.hms.mirror.domain.Environment;
import com.wellerix.utils.hms.mirror.domain.JobDto;

import java.time.LocalDateTime;
import java.util.EnumMap;
import java.util.Map;

import lombok.Data;

/**
 * Everything one conversion runs with: its settings, job, dataset and the connection of each side.
 */
@Data
public class ConversionResult {
    private String key;
    private LocalDateTime created;
    private ConfigLiteDto config;
    private JobDto job;
    private DatasetDto dataset;
    /**
     * Keyed by Environment; setting a side again replaces its connection, and getConnection gives
     * null for a side never set.
     */
    private final Map<Environment, ConnectionDto> connections = new EnumMap<>(Environment.class);

    public void setConnection(Environment environment, ConnectionDto connection) {
        connections.put(environment, connection);
    }

    public ConnectionDto getConnection(Environment environment) {
        return connections.get(environment);
    }
}
