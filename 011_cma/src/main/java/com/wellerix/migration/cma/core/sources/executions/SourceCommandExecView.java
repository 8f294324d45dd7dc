/*
 * Command execution view for a source cluster, adding the source's key to the inherited cluster
 * command execution fields.
 */
package com.wellerix.migration.cma.core.sources.executions;

import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.core.commands.executions.ClusterCommandExecView;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * equals and hashCode also compare the inherited fields.
 */
@SuperBuilder
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class SourceCommandExecView extends ClusterCommandExecView {

    private SourcePK sourceId;
}
