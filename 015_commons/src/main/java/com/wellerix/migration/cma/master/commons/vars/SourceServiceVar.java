/*
 * Carries one source service as a variable; its type is fixed when built, while name and exist
 * have setters.
 */
package com.wellerix.migration.cma.master.commons.vars;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.RequiredArgsConstructor;

/**
 * SourceServiceVar
 **/
@Data
@AllArgsConstructor
@Builder
@RequiredArgsConstructor
public class SourceServiceVar {
    private final String type;
    private String name;
    private boolean exist;
}
