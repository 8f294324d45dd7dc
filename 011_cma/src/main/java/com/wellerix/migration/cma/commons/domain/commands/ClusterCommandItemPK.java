package com.wellerix.migration.cma.commons.domain.commands;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of ClusterCommandItem: the command's key and the item's 1-based position.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClusterCommandItemPK implements Serializable {
    private String commandTypeId;
    private String clusterTypeId;
    private String clusterClassId;
    private Integer commandId;
}
