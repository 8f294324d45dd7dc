/*
 * Carries one target service as a variable; its type is fixed when built, while name and exist
 * have setters.
 */
package com.wellerix.migration.cma.master.commons.vars;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.RequiredArgsConstructor;

/**
 * TargetServiceVar
 **/
@Data
@AllArgsConstructor
@Builder
@RequiredArgsConstructor
public class TargetServiceVar {
    private final String type;
    private String name;
    private boolean exist;
}
