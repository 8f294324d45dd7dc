/*
 * Key class that identifies a ClusterCommand row.
 */
package com.wellerix.migration.cma.commons.domain.commands;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of ClusterCommand: its @Id fields.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClusterCommandPK implements Serializable {
    private String commandTypeId;
    private String clusterTypeId;
    private String clusterClassId;
}
