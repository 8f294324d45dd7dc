/*
 * Flat, serialisable copy of a label in which links to other entities are reduced to lists of
 * their identifiers.
 */
package com.wellerix.migration.cma.plugins.pc.label.domain;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MasterTableLabelView {
    private Long id;
    private String name;
    private String color;
    private Long sourceServerId;
    private String clusterId;
    private List<Long> hiveTableIds;
    private List<Long> hdfsLocationIds;
    /**
     * Holds file paths, not numeric IDs.
     */
    private List<String> hiveSQLFiles;
}
