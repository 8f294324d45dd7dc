/*
 * Holds a code, name and description; outside this package it can only be built through the
 * builder.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hive;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public class HiveSreDefView {
    private Long sreCode;
    private String name;
    private String description;
}
