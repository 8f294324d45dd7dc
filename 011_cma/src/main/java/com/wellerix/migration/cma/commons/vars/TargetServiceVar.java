package com.wellerix.migration.cma.commons.vars;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.RequiredArgsConstructor;

/**
 * A service type of the target cluster as expressions see it: its name and whether the cluster
 * runs it. An unknown type gives a var with exist false.
 */
@Data
@AllArgsConstructor
@Builder
@RequiredArgsConstructor
public class TargetServiceVar {
    private final String type;
    private String name;
    private boolean exist;
}
