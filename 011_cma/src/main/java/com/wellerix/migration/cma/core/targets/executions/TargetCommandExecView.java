/*
 * Execution view that adds the target key to the inherited cluster command execution fields;
 * @SuperBuilder lets one builder chain set both, and equals/hashCode include superclass fields.
 */
package com.wellerix.migration.cma.core.targets.executions;

import com.wellerix.migration.cma.commons.domain.targets.TargetPK;
import com.wellerix.migration.cma.core.commands.executions.ClusterCommandExecView;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class TargetCommandExecView extends ClusterCommandExecView {

  private TargetPK targetId;
}
