/*
 * Holds one job: the strategy applied to each table, its configuration and dataset references, and
 * the connection references of the left and right sides.
 */
package com.wellerix.utils.hms.mirror.domain;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class JobDto {
    private String key;
    private String name;
    private String description;
    private DataStrategyEnum strategy;
    private String configReference;
    private String datasetReference;
    private String leftConnectionReference;
    private String rightConnectionReference;
    private LocalDateTime created;
    private LocalDateTime modified;
}
